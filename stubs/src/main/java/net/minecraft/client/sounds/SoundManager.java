// Stand-in for Minecraft 1.20.1 (stubs/): no audio; a played sound goes nowhere.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void m_120367_(SoundInstance sound) { // play
    }
}
