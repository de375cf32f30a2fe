/*
 * Declares the mod's two items, the zone editor and the zone viewer, through a DeferredRegister
 * keyed by the mod id. Register must be called with the mod event bus; until then, ZONE_EDITOR and
 * ZONE_VIEWER cannot be resolved.
 */
package com.telrozo.protect.registry;

import com.telrozo.protect.Constants;
import com.telrozo.protect.item.ZoneEditorItem;
import com.telrozo.protect.item.ZoneViewerItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers TMPProtect's items.
 */
public final class ModItems {

    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, Constants.MOD_ID);

    /**
     * The suppliers run at registration time, so each item instance is created once by Forge
     * rather than when this class loads.
     */
    public static final RegistryObject<Item> ZONE_EDITOR = ITEMS.register(
            "zone_editor",
            () -> new ZoneEditorItem(new Item.Properties()));

    public static final RegistryObject<Item> ZONE_VIEWER = ITEMS.register(
            "zone_viewer",
            () -> new ZoneViewerItem(new Item.Properties()));

    private ModItems() {
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
