// Stand-in for Minecraft 1.20.1 (stubs/): a block kind the mod tells apart with instanceof.
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock(String name) { super(name); }
}
