// Stand-in for Minecraft 1.20.1 (stubs/): the client's handler of game packets (a type only).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
