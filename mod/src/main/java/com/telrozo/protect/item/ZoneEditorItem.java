/*
 * Defines the zone editor item, which stacks to 1 and is rare. Its view/edit mode lives as a
 * boolean under "ViewMode" in the stack's tag. isViewMode reads that boolean, toggleViewMode flips
 * it, and isFoil and the tooltip both show the current mode.
 */
package com.telrozo.protect.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The zone editor wand. Its view/edit mode is stored in the stack's NBT;
 * view mode makes the item glint.
 */
public class ZoneEditorItem extends Item {

    private static final String VIEW_MODE = "ViewMode";

    public ZoneEditorItem(Item.Properties props) {
        super(props.stacksTo(1).rarity(Rarity.RARE));
    }

    public static boolean isViewMode(ItemStack stack) {
        // A stack with no tag, or a tag without the key, reads as edit mode.
        return stack.getTag() != null && stack.getTag().getBoolean(VIEW_MODE);
    }

    public static void toggleViewMode(ItemStack stack) {
        // The tag is created on the first toggle, so a fresh stack goes from edit to view. The
        // current mode is read before the new value is written.
        stack.getOrCreateTag().putBoolean(VIEW_MODE, !isViewMode(stack));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return isViewMode(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.tmpprotect.zone_editor.desc").withStyle(ChatFormatting.GRAY));
        tip.add(Component.translatable("item.tmpprotect.zone_editor.left").withStyle(ChatFormatting.DARK_GRAY));
        tip.add(Component.translatable("item.tmpprotect.zone_editor.right").withStyle(ChatFormatting.DARK_GRAY));
        tip.add(Component.translatable("item.tmpprotect.zone_editor.use").withStyle(ChatFormatting.DARK_GRAY));

        // The last tooltip line names the mode, aqua for view and green for edit.
        Component mode = isViewMode(stack)
                ? Component.translatable("tmpprotect.wand.mode.view").withStyle(ChatFormatting.AQUA)
                : Component.translatable("tmpprotect.wand.mode.edit").withStyle(ChatFormatting.GREEN);
        tip.add(mode);
    }
}
