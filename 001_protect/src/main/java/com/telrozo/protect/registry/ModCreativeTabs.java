/*
 * Declares one creative-mode tab through a NeoForge deferred register. The tab is titled by a
 * translation key, uses the zone editor as its icon, and lists the editor and then the viewer. The
 * tab reaches the game registry only once register has attached TABS to the bus passed in.
 */
package com.telrozo.protect.registry;

import com.telrozo.protect.Constants;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs
{
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, Constants.MOD_ID);

    /**
     * The builder runs when the registry is populated, and the icon supplier and display lambda
     * run later still, so both item holders are resolved only after the items are registered.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.tmpprotect"))
                    .icon(() -> new ItemStack(ModItems.ZONE_EDITOR.get()))
                    .displayItems((params, output) -> {
                        output.accept(ModItems.ZONE_EDITOR.get());
                        output.accept(ModItems.ZONE_VIEWER.get());
                    })
                    .build());

    private ModCreativeTabs() {}

    public static void register(IEventBus bus)
    {
        TABS.register(bus);
    }
}
