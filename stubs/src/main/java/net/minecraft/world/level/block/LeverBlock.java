// Stand-in for Minecraft 1.20.1 (stubs/): a block kind the mod tells apart with instanceof.
package net.minecraft.world.level.block;

public class LeverBlock extends Block {
    public LeverBlock(String name) { super(name); }
}
