/*
 * Declares the zone editor and zone viewer items in a deferred item register keyed by the mod id.
 * Neither DeferredItem can be resolved with get() until register has attached ITEMS to an event
 * bus.
 */
package com.telrozo.protect.registry;

import com.telrozo.protect.Constants;
import com.telrozo.protect.item.ZoneEditorItem;
import com.telrozo.protect.item.ZoneViewerItem;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems
{
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(Constants.MOD_ID);

    /**
     * registerItem passes fresh item properties to the constructor reference when the registry is
     * populated, so each item class must accept Item.Properties.
     */
    public static final DeferredItem<Item> ZONE_EDITOR =
            ITEMS.registerItem("zone_editor", ZoneEditorItem::new);

    public static final DeferredItem<Item> ZONE_VIEWER =
            ITEMS.registerItem("zone_viewer", ZoneViewerItem::new);

    private ModItems() {}

    public static void register(IEventBus bus)
    {
        ITEMS.register(bus);
    }
}
