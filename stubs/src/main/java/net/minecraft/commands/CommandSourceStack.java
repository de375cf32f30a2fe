// Stand-in for Minecraft 1.20.1 (stubs/): who runs a command: feedback target, permission level, entity, server, level, position.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import javax.annotation.Nullable;
import java.util.function.Supplier;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    // Host constructor (Minecraft's, without the rotation): feedback target, position, level,
    // permission level (0 player .. 4 console/owner), name, display name, server, entity (null for the console).
    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server,
                              @Nullable Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    // getServer
    public MinecraftServer m_81377_() {
        return server;
    }

    // getPlayerOrException
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    // getPlayer
    @Nullable
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    // getEntity
    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    // hasPermission
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    // sendSuccess; broadcastToAdmins is not carried out (no operator broadcast in the stand-in)
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (source.m_6999_()) {
            source.m_213846_(message.get());
        }
    }

    // sendFailure: the message in red
    public void m_81352_(Component message) {
        if (source.m_7028_()) {
            source.m_213846_(Component.m_237119_().m_7220_(message).withStyle(ChatFormatting.RED));
        }
    }

    // withSource
    public CommandSourceStack m_165484_(CommandSource source) {
        return new CommandSourceStack(source, worldPosition, level, permissionLevel, textName, displayName,
                server, entity);
    }

    // withPermission
    public CommandSourceStack m_81325_(int permissionLevel) {
        return new CommandSourceStack(source, worldPosition, level, permissionLevel, textName, displayName,
                server, entity);
    }
}
