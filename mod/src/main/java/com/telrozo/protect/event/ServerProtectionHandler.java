/*
 * Cancels player chat messages and commands according to the flags of the zone the player stands
 * in. Chat uses Guard.checkAllow with send_chat at the player's block position. Commands resolve
 * the player's primary zone, skip all checks for bypassing players, then apply exec_command as a
 * full block and exec_command_blacklist against the root command name.
 */
package com.telrozo.protect.event;

import com.mojang.brigadier.ParseResults;
import com.telrozo.protect.Msg;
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
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.ServerChatEvent;

/** Chat and command enforcement. */
public final class ServerProtectionHandler {

    private ServerProtectionHandler() { }

    /**
     * Each listener cancels its event whenever the matching allow method returns false.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener((ServerChatEvent e) -> {
            if (!allowChat(e.getPlayer())) e.setCanceled(true);
        });
        MinecraftForge.EVENT_BUS.addListener((CommandEvent e) -> {
            if (!allowCommand(e.getParseResults())) e.setCanceled(true);
        });
    }

    private static boolean allowChat(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return true;
        return Guard.checkAllow(player, level, player.m_20183_(), Flags.SEND_CHAT);
    }

    /** Returns false when the executed command is blocked. */
    public static boolean allowCommand(ParseResults<CommandSourceStack> parse) {
        CommandSourceStack source = parse.getContext().getSource();
        Entity executor = source.m_81373_();
        // A source without a ServerPlayer entity, including a null one, passes every check.
        if (!(executor instanceof ServerPlayer player)) return true;   // non-player sources
        if (!(player.m_9236_() instanceof ServerLevel level)) return true;

        ZoneManager mgr = ZoneManager.get(level);
        String dim = level.m_46472_().m_135782_().toString();
        BlockPos pos = player.m_20183_();
        Zone zone = mgr.primaryZoneAt(dim, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        if (Guard.bypasses(mgr, player, zone)) return true;

        // A denied exec_command blocks every command, so the blacklist is only consulted when
        // commands are allowed at all.
        if (!FlagResolver.resolveBool(mgr, zone, dim, Flags.EXEC_COMMAND)) {
            Guard.sendDenied(player, Flags.EXEC_COMMAND);
            return false;
        }
        // A null or empty list means no blacklist, and the command name is only parsed when there
        // is something to match against.
        List<String> blacklist = FlagResolver.resolveList(mgr, zone, dim, Flags.EXEC_COMMAND_BLACKLIST);
        if (blacklist != null && !blacklist.isEmpty()) {
            String command = commandName(parse);
            if (FlagResolver.listContains(blacklist, command)) {
                player.m_5661_(Msg.info(Component.m_237110_(
                        "tmpprotect.message.exec_command_blacklist", "/" + command)), true);
                return false;
            }
        }
        return true;
    }

    /** Root command token (everything up to the first space). */
    private static String commandName(ParseResults<CommandSourceStack> parse) {
        // Example: "  /tp @s 0 64 0" trims to "/tp @s 0 64 0", loses the slash and yields "tp";
        // input without a space, such as "/help", yields "help".
        String text = parse.getReader().getString().trim();
        if (text.startsWith("/")) text = text.substring(1);
        int space = text.indexOf(' ');
        return space < 0 ? text : text.substring(0, space);
    }
}
