/*
 * Mod entry point that wires everything up in its constructor, in a fixed order: flag bootstrap,
 * item and creative-tab registration on the mod event bus, network channel and outline sync,
 * command registration, the gameplay protection handlers, and the ZoneManager lifecycle listeners.
 * Client-only setup goes through DistExecutor, so TmpProtectClient is only reached on a client
 * distribution. The closing log line reports Flags.allList().size(), so it reflects whatever the
 * bootstrap registered.
 */
package com.telrozo.protect;

import com.telrozo.protect.client.TmpProtectClient;
import com.telrozo.protect.command.ProtectCommand;
import com.telrozo.protect.event.BlockProtectionHandler;
import com.telrozo.protect.event.CombatProtectionHandler;
import com.telrozo.protect.event.InteractionProtectionHandler;
import com.telrozo.protect.event.ItemProtectionHandler;
import com.telrozo.protect.event.MovementProtectionHandler;
import com.telrozo.protect.event.ServerProtectionHandler;
import com.telrozo.protect.event.SpawnProtectionHandler;
import com.telrozo.protect.event.WandHandler;
import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.network.Network;
import com.telrozo.protect.network.OutlineSync;
import com.telrozo.protect.registry.ModCreativeTabs;
import com.telrozo.protect.registry.ModItems;
import com.telrozo.protect.zone.ZoneManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(Constants.MOD_ID)
public final class TmpProtect {

    public TmpProtect() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Runs before everything else in the constructor; the final log line counts
        // Flags.allList(), so the count depends on this call having happened first.
        Flags.bootstrap();

        ModItems.register(modBus);
        ModCreativeTabs.register(modBus);

        Network.register();
        OutlineSync.register();

        // ProtectCommand.register is called again for each RegisterCommandsEvent, with that
        // event's dispatcher.
        MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> ProtectCommand.register(e.getDispatcher()));

        WandHandler.register();
        BlockProtectionHandler.register();
        CombatProtectionHandler.register();
        InteractionProtectionHandler.register();
        ItemProtectionHandler.register();
        MovementProtectionHandler.register();
        ServerProtectionHandler.register();
        SpawnProtectionHandler.register();

        registerZoneManagerLifecycle();

        // The supplier-of-runnable form keeps TmpProtectClient from being loaded unless the Dist
        // check passes.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> TmpProtectClient::init);

        Constants.LOG.info("{} loaded with {} protection flags.", Constants.MOD_NAME, Flags.allList().size());
    }

    private static void registerZoneManagerLifecycle() {
        MinecraftForge.EVENT_BUS.addListener((LevelEvent.Load e) -> {
            // Only a ServerLevel whose m_46472_() equals Level.f_46428_ triggers the call, so
            // other loaded levels do nothing here; the return value of ZoneManager.get is dropped,
            // so it is called only for its effect.
            if (e.getLevel() instanceof ServerLevel level && level.m_46472_() == Level.f_46428_) {
                ZoneManager.get(level.m_7654_());
            }
        });
        // Runs after the server has stopped and passes that server instance to
        // ZoneManager.clearCache.
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> ZoneManager.clearCache(e.getServer()));
    }

}
