// Stand-in for Minecraft 1.20.1 (stubs/): a chest's slots.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * In this stub, slots are only read: there are 27, all empty, and none is ever set.
 */
public class ContainerBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[27];

    public ContainerBlockEntity(BlockPos pos) {
        super(pos);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override public ItemStack m_8020_(int slot) { return items[slot]; }
}
