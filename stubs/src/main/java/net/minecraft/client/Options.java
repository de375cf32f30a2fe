// Stand-in for Minecraft 1.20.1 (stubs/): the client options the mod reads.
package net.minecraft.client;

public class Options {
    public boolean f_92062_; // hideGui
    public boolean f_92063_; // renderDebug (F3 overlay shown)
}
