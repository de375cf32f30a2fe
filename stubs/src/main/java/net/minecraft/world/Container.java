// Stand-in for Minecraft 1.20.1 (stubs/): something that holds item stacks in slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** getMaxStackSize */
    default int m_6893_() { return 64; }

    /** getItem */
    ItemStack m_8020_(int slot);
}
