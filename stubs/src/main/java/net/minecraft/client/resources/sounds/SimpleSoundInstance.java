// Stand-in for Minecraft 1.20.1 (stubs/): a sound event with volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final Holder<SoundEvent> sound;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(Holder<SoundEvent> sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance m_263171_(Holder<SoundEvent> sound, float pitch) { // forUI
        return new SimpleSoundInstance(sound, 0.25F, pitch);
    }

    public Holder<SoundEvent> sound() {
        return sound;
    }

    public float volume() {
        return volume;
    }

    public float pitch() {
        return pitch;
    }
}
