// Stand-in for Minecraft 1.20.1 (stubs/): a block that can hold a fluid (waterloggable).
package net.minecraft.world.level.block;

public interface LiquidBlockContainer {
}
