package com.telrozo.protect.item;

import net.minecraft.world.item.Item;

/**
 * The zone viewer: a passive tool. Holding it streams zone outlines to operators and shows
 * the HUD in view mode; it never edits a selection.
 */
public class ZoneViewerItem extends Item {

    public ZoneViewerItem(Item.Properties props) {
        // Properties pass through unchanged. Unlike the editor, stack size and rarity are left to
        // the caller.
        super(props);
    }
}
