// Stand-in for Minecraft 1.20.1 (stubs/): what a component says before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
