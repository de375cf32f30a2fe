package com.telrozo.protect.network;

import com.telrozo.protect.Constants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client → server: run a /tmpprotect command line from the zone GUI. It is
 * executed at permission level 4 with its chat feedback captured and sent back
 * together with a fresh snapshot.
 */
public record RunActionC2S(String command) {

    /** Root literal every runnable command must start with. */
    private static final String ROOT = "tmpprotect";

    public static final ResourceLocation ID = new ResourceLocation(Constants.MOD_ID, "run_action");

    public void write(FriendlyByteBuf buf) {
        // A null command goes on the wire as an empty string.
        buf.m_130070_(command == null ? "" : command);
    }

    public static RunActionC2S read(FriendlyByteBuf buf) {
        return new RunActionC2S(buf.m_130277_());
    }

    public static void handle(RunActionC2S msg, ServerPlayer player) {
        if (player == null || !player.m_20310_(2)) {
            return;
        }
        // The command is trimmed first, so leading spaces cannot slip past the prefix check below.
        String command = msg.command() == null ? "" : msg.command().trim();
        // Only the mod's own commands are runnable from a panel: a forged packet
        // must not turn this into a general command runner.
        if (!command.equals(ROOT) && !command.startsWith(ROOT + " ")) {
            return;
        }

        MinecraftServer server = player.f_8924_;
        List<Component> messages = new ArrayList<>();
        // Command feedback is collected into messages here, in order, rather than shown in chat.
        CommandSource capture = new CommandSource() {
            @Override
            public void m_213846_(Component message) {
                messages.add(message);
            }

            @Override
            public boolean m_6999_() {
                return true;
            }

            @Override
            public boolean m_7028_() {
                return true;
            }

            @Override
            public boolean m_6102_() {
                return false;
            }
        };

        // The source starts from the player's own, so position and dimension stay the player's.
        // Only the output and the permission level are replaced.
        CommandSourceStack source = player.m_20203_()
                .m_165484_(capture)
                .m_81325_(4);

        int result = server.m_129892_().m_230957_(source, command);

        // Send the captured feedback back with a fresh snapshot.
        List<ZoneSync.Feedback> feedback = new ArrayList<>();
        for (Component m : messages) {
            // Every message gets the same ok flag, taken from the command's overall result.
            // Anything above zero counts as success.
            feedback.add(new ZoneSync.Feedback(m, result > 0));
        }
        // A snapshot is sent even when no feedback was captured.
        ZoneSync.sendSnapshot(player, feedback);
    }
}
