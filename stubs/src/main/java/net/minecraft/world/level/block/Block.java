// Stand-in for Minecraft 1.20.1 (stubs/): a block kind; some hold items, some open a menu.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public enum Kind { PLAIN, CONTAINER, MENU }

    private final String name;
    private final Kind kind;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name) { this(name, Kind.PLAIN); }

    public Block(String name, Kind kind) {
        this.name = name;
        this.kind = kind;
    }

    public String name() { return name; }
    public BlockState defaultBlockState() { return defaultState; }

    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos) { return kind == Kind.CONTAINER ? new ContainerBlockEntity(pos) : null; }

    @Nullable
    public MenuProvider getMenuProvider() { return kind == Kind.MENU ? new MenuProvider() {} : null; }

    /**
     * Minecraft prints a block as Block{id}, while this prints only the id, with the namespace
     * always minecraft.
     */
    @Override public String toString() { return "minecraft:" + name; }
}
