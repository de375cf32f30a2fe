/*
 * Registers the mod with NeoForge: the loader builds it with the mod event bus, and the
 * constructor bootstraps the flags, registers data components, items and creative tabs on that
 * bus, then hooks network registration onto it.
 */
package com.telrozo.protect;

import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.network.Network;
import com.telrozo.protect.registry.ModCreativeTabs;
import com.telrozo.protect.registry.ModDataComponents;
import com.telrozo.protect.registry.ModItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/** Entry point for the NeoForge build. */
@Mod(Constants.MOD_ID)
public final class TmpProtect {

    public TmpProtect(IEventBus modBus) {
        Flags.bootstrap();

        ModDataComponents.register(modBus);
        ModItems.register(modBus);
        ModCreativeTabs.register(modBus);

        modBus.addListener(Network::register);

        // Logged last, after Flags.bootstrap(), so the count reads the bootstrapped flag list.
        Constants.LOG.info("{} loaded with {} protection flags.",
                Constants.MOD_NAME, Flags.allList().size());
    }
}
