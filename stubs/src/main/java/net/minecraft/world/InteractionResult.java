// Stand-in for Minecraft 1.20.1 (stubs/): how an interaction ended.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, PASS, FAIL }
