// Stand-in for Minecraft 1.20.1 (stubs/): a sound to play.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
