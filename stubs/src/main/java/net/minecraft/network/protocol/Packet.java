// Stand-in for Minecraft 1.20.1 (stubs/): a game packet handled by a listener of type T.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
