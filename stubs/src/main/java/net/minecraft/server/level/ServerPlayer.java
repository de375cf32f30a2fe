// Stand-in for Minecraft 1.20.1 (stubs/): a connected player; what they are sent is kept for the host to show.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;

public class ServerPlayer extends Player {
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    /** server */
    public final MinecraftServer f_8924_;
    private int permissionLevel;
    private boolean disconnected;
    /** Chat and action bar lines the player was sent, in order (action bar lines start with "[bar] "). */
    public final List<String> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(new Connection(this));
    }

    public void setPermissionLevel(int level) { permissionLevel = level; }
    @Override public int getPermissionLevel() { return permissionLevel; }
    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** hasDisconnected */
    public boolean m_9232_() { return disconnected; }
    public void disconnect() { disconnected = true; }

    @Override public void m_213846_(Component message) { received.add(message.getString()); }
    @Override public boolean m_6999_() { return true; }
    @Override public boolean m_7028_() { return true; }
    @Override public void m_5661_(Component message, boolean actionBar) {
        received.add((actionBar ? "[bar] " : "") + message.getString());
    }

    /** teleportTo(level, ...): moves to another level when it differs */
    public void m_8999_(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        if (to != level) {
            level.entities().remove(this);
            level = to;
            to.entities().add(this);
        }
        setRot(yRot, xRot);
        m_6021_(x, y, z);
    }

    /** drop(boolean): the drop key drops the selected stack (or one item of it). Mixin target. */
    public boolean m_182294_(boolean all) {
        ItemStack stack = m_150109_().removeFromSelected(all);
        return !stack.m_41619_() && drop(stack) != null;
    }

    /** Tosses a stack in front of the player; Forge's ItemTossEvent may cancel it. */
    @Nullable
    public ItemEntity drop(ItemStack stack) {
        ItemEntity item = new ItemEntity(level, m_20185_(), m_146892_().f_82480_ - 0.3, m_20189_(), stack);
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) return null;
        level.entities().add(item);
        return item;
    }
}
