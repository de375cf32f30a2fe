// Stand-in for Minecraft 1.20.1 (stubs/): a block that opens a menu.
package net.minecraft.world;

public interface MenuProvider {
}
