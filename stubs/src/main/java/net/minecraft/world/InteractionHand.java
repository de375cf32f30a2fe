// Stand-in for Minecraft 1.20.1 (stubs/): the hand used.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
