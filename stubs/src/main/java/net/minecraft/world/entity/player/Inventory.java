// Stand-in for Minecraft 1.20.1 (stubs/): a player's 36 slots and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final ItemStack[] items = new ItemStack[36];
    public int selected;

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    @Override public ItemStack m_8020_(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    /** getSelected */
    public ItemStack m_36056_() { return items[selected]; }

    /** getSlotWithRemainingSpace: the selected slot first, then the first fitting one; -1 if none */
    public int m_36050_(ItemStack stack) {
        if (hasRoom(items[selected], stack)) return selected;
        for (int i = 0; i < items.length; i++) if (hasRoom(items[i], stack)) return i;
        return -1;
    }

    private boolean hasRoom(ItemStack in, ItemStack stack) {
        return !in.m_41619_() && in.isSameItemSameTags(stack) && in.m_41613_() < Math.min(in.m_41741_(), m_6893_());
    }

    /** getFreeSlot */
    public int m_36062_() {
        for (int i = 0; i < items.length; i++) if (items[i].m_41619_()) return i;
        return -1;
    }

    /** add: as much of the stack as fits; true when all of it went in */
    public boolean m_36054_(ItemStack stack) {
        while (!stack.m_41619_()) {
            int slot = m_36050_(stack);
            if (slot == -1) slot = m_36062_();
            if (slot == -1 || !m_36040_(slot, stack)) return false;
        }
        return true;
    }

    /** add(slot, stack): moves what fits into the slot out of the stack; true when any moved */
    public boolean m_36040_(int slot, ItemStack stack) {
        if (stack.m_41619_()) return false;
        ItemStack in = items[slot];
        if (in.m_41619_()) {
            int n = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), m_6893_()));
            items[slot] = stack.m_41620_(n);
            return true;
        }
        if (!in.isSameItemSameTags(stack)) return false;
        int n = Math.min(stack.m_41613_(), Math.min(in.m_41741_(), m_6893_()) - in.m_41613_());
        if (n <= 0) return false;
        in.m_41769_(n);
        stack.shrink(n);
        return true;
    }

    /** Takes the selected stack, or one item of it. */
    public ItemStack removeFromSelected(boolean all) {
        ItemStack in = items[selected];
        if (in.m_41619_()) return ItemStack.EMPTY;
        ItemStack out = in.m_41620_(all ? in.m_41613_() : 1);
        if (in.m_41619_()) items[selected] = ItemStack.EMPTY;
        return out;
    }

    public int count(net.minecraft.world.item.Item item) {
        int n = 0;
        for (ItemStack s : items) if (s.m_41720_() == item) n += s.m_41613_();
        return n;
    }
}
