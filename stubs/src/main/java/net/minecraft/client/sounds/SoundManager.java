// Stand-in for Minecraft 1.20.1 (stubs/): no audio; keeps the sounds played so a run can count them.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void m_120367_(SoundInstance sound) { // play
        played.add(sound);
    }

    // For the host: sounds played so far (clear() it between checks).
    public List<SoundInstance> played() {
        return played;
    }
}
