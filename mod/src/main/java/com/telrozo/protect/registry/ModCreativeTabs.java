/*
 * Registers one creative-mode tab under the mod's id that shows the zone editor and zone viewer
 * items. The tab is built lazily through a DeferredRegister, so register must be called with the
 * mod event bus before the tab exists.
 */
package com.telrozo.protect.registry;

import com.telrozo.protect.Constants;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The creative tab.
 */
public final class ModCreativeTabs {

    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, Constants.MOD_ID);

    /**
     * The icon and item-list lambdas run only when the tab is built or filled, by which point the
     * ModItems entries are registered and their get calls can resolve; the tab lists the editor
     * first, then the viewer.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.tmpprotect"))
                    .m_257737_(() -> new ItemStack(ModItems.ZONE_EDITOR.get()))
                    .m_257501_((params, output) -> {
                        output.m_246326_(ModItems.ZONE_EDITOR.get());
                        output.m_246326_(ModItems.ZONE_VIEWER.get());
                    })
                    .m_257652_());

    private ModCreativeTabs() {
    }

    public static void register(IEventBus modBus) {
        // Without this call, MAIN is never registered and the tab never appears.
        TABS.register(modBus);
    }
}
