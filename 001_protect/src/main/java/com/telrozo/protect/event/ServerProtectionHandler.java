/*
 * Filters chat and command execution by the flags of the zone at the player's block position. Chat
 * is passed to Guard.checkAllow. Commands resolve the zone here instead, so a player who bypasses
 * the zone skips both the general command flag and the blacklist. Commands whose source entity is
 * not a ServerPlayer are never filtered.
 */
package com.telrozo.protect.event;

import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.guard.Guard;
import com.telrozo.protect.zone.FlagResolver;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

/**
 * 通用服务器侧事件处理器：聊天与命令执行的 flag 检查。
 */
@EventBusSubscriber(modid = "tmpprotect")
public final class ServerProtectionHandler {
    private ServerProtectionHandler() {}

    // ---- 聊天 ----
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!Guard.checkAllow(player, level, player.blockPosition(), Flags.SEND_CHAT)) {
            event.setCanceled(true);
        }
    }

    // ---- 命令执行 ----
    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // Sources without a player entity, such as the console or a command block, return at the
        // next line and run unchecked.
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        ZoneManager mgr = ZoneManager.get(level);
        String dim = level.dimension().location().toString();
        BlockPos pos = player.blockPosition();
        Zone zone = mgr.primaryZoneAt(dim, pos.getX(), pos.getY(), pos.getZ());
        if (Guard.bypasses(mgr, player, zone)) return;

        // When EXEC_COMMAND resolves false, every command is cancelled and the blacklist is never
        // consulted.
        if (!FlagResolver.resolveBool(mgr, zone, dim, Flags.EXEC_COMMAND)) {
            event.setCanceled(true);
            Guard.sendDenied(player, Flags.EXEC_COMMAND);
            return;
        }
        List<String> bl = FlagResolver.resolveList(mgr, zone, dim, Flags.EXEC_COMMAND_BLACKLIST);
        // Only the top-level command name from commandName is matched against the blacklist, not
        // its arguments.
        if (bl != null && !bl.isEmpty()) {
            String head = commandName(event);
            if (FlagResolver.listContains(bl, head)) {
                event.setCanceled(true);
                player.displayClientMessage(
                        Component.translatable("tmpprotect.message.exec_command_blacklist", head), true);
            }
        }
    }

    /** 从 ParseResults 里提取顶层命令名（去掉前导 /、只取第一个 token）。 */
    private static String commandName(CommandEvent event) {
        // Example: "  /tp @s 0 64 0" is trimmed to "/tp @s 0 64 0", loses the slash, and yields
        // "tp"; a single token such as "/spawn" yields "spawn".
        String raw = event.getParseResults().getReader().getString().trim();
        if (raw.startsWith("/")) raw = raw.substring(1);
        int sp = raw.indexOf(' ');
        return sp < 0 ? raw : raw.substring(0, sp);
    }
}
