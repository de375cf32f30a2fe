// Stand-in for Minecraft 1.20.1 (stubs/): the local difficulty a mob is finalized with.
package net.minecraft.world;

/**
 * Empty here, while Minecraft's carries the local difficulty values.
 */
public class DifficultyInstance {
}
