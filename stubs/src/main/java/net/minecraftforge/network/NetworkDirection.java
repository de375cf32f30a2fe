// Stand-in for Forge 1.20.1 (stubs/): which way a message travels.
package net.minecraftforge.network;

/**
 * No login directions here, unlike Forge.
 */
public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
