// Stand-in for Minecraft 1.20.1 (stubs/): the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    /** UI_BUTTON_CLICK */
    public static final Holder.Reference<SoundEvent> f_12490_ =
            new Holder.Reference<>(new SoundEvent(new ResourceLocation("ui.button.click")));
}
