// Stand-in for Minecraft 1.20.1 (stubs/): a sound to play; nothing plays it, so it keeps nothing.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {

    public static SimpleSoundInstance m_263171_(Holder<SoundEvent> sound, float pitch) { // forUI
        return new SimpleSoundInstance();
    }
}
