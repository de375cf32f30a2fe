/*
 * Takes a command string from a client and, on the server, runs it as the sending player, but only
 * for an operator and only when the string is the tmpprotect root command or one of its
 * subcommands. It then answers with a full state snapshot through ZoneSync.sendSnapshot, so the
 * client sees the result. The checks, the command and the reply all happen in one queued task, in
 * that order.
 */
package com.telrozo.protect.network;

import com.telrozo.protect.Constants;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: execute a {@code /tmpprotect ...} command on the server.
 * After running it replies with a fresh zone snapshot so both ends stay in sync.
 */
public record RunActionC2S(String command) implements CustomPacketPayload {

    /**
     * Every accepted command must equal this word or start with it followed by a space.
     */
    private static final String ROOT = "tmpprotect";

    public static final CustomPacketPayload.Type<RunActionC2S> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(Constants.MOD_ID, "run_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RunActionC2S> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, RunActionC2S::command,
                    RunActionC2S::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Server-side handler. */
    public static void handle(RunActionC2S msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Players below permission level 2 are dropped silently and get no snapshot back.
            if (!player.hasPermissions(2)) return;

            // A null command becomes empty and is then rejected. After trimming, "  tmpprotect
            // list " passes as "tmpprotect list", while "tmpprotectx" and "/tmpprotect list" fail
            // both tests and are ignored.
            String cmd = msg.command() == null ? "" : msg.command().trim();
            // Only allow our own commands.
            if (!cmd.equals(ROOT) && !cmd.startsWith(ROOT + " ")) return;

            MinecraftServer server = player.server;
            // The player's own source is raised to level 4 and has its feedback suppressed, so the
            // client learns the outcome from the snapshot.
            CommandSourceStack source = player.createCommandSourceStack()
                    .withPermission(4)
                    .withSuppressedOutput();
            server.getCommands().performPrefixedCommand(source, cmd);

            // Sync the new state back to the client.
            ZoneSync.sendSnapshot(player);
        });
    }
}
