// Stand-in for Minecraft 1.20.1 (stubs/): a count of an item, with an optional NBT tag.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item.m_5456_();
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() { return this == EMPTY || item == Items.AIR || count <= 0; }
    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    /** getMaxStackSize */
    public int m_41741_() { return item.getMaxStackSize(); }
    /** split: removes and returns up to n */
    public ItemStack m_41620_(int n) {
        int taken = Math.min(n, m_41613_());
        ItemStack part = copyWithCount(taken);
        count -= taken;
        return part;
    }
    /** grow */
    public void m_41769_(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    /** getHoverName */
    public Component m_41786_() { return item.m_41466_(); }

    public ItemStack copyWithCount(int n) {
        ItemStack copy = new ItemStack(item, n);
        // The copy shares the same tag object here, so changing one stack's tag changes the
        // other's, while Minecraft copies the tag.
        copy.tag = tag;
        return copy;
    }

    public ItemStack copy() { return copyWithCount(count); }

    public boolean isSameItemSameTags(ItemStack other) {
        // Any tag on either stack makes this false here, even equal tags, while Minecraft compares
        // the tags for equality.
        return m_41720_() == other.m_41720_() && tag == null && other.tag == null;
    }

    @Nullable public CompoundTag getTag() { return tag; }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public boolean hasFoil() { return item.isFoil(this); }

    /** Forge: whether sneaking lets the block's use run with this item. */
    public boolean doesSneakBypassUse(LevelReader level, BlockPos pos, Player player) { return false; }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
