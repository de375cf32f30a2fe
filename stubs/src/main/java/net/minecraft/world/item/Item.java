// Stand-in for Minecraft 1.20.1 (stubs/): an item kind.
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    @Override public Item m_5456_() { return this; }

    public int getMaxStackSize() { return maxStackSize; }

    /** getDescription: item.<namespace>.<path> */
    public Component m_41466_() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return Component.m_237115_(id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_());
    }

    /**
     * This always gives false here, while Minecraft gives true for enchanted stacks so they show
     * the glint.
     */
    public boolean isFoil(ItemStack stack) { return false; }

    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this)); }

    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        // Nothing here shows rarity, so it is not kept.
        public Properties rarity(Rarity r) {
            return this;
        }
    }
}
