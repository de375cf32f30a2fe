package com.telrozo.protect.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs
{
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "tmpprotect");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.tmpprotect"))
                    .icon(() -> new ItemStack((ItemLike) ModItems.ZONE_EDITOR.get()))
                    .displayItems((params, output) -> {
                        output.accept((ItemLike) ModItems.ZONE_EDITOR.get());
                        output.accept((ItemLike) ModItems.ZONE_VIEWER.get());
                    })
                    .build());

    private ModCreativeTabs() {}

    public static void register(IEventBus bus)
    {
        TABS.register(bus);
    }
}
