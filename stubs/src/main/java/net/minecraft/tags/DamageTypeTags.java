// Stand-in for Minecraft 1.20.1 (stubs/): damage type tags.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    /** BYPASSES_INVULNERABILITY */
    TagKey<DamageType> f_268738_ = new TagKey<>(new ResourceLocation("bypasses_invulnerability"));
    /** IS_EXPLOSION */
    TagKey<DamageType> f_268415_ = new TagKey<>(new ResourceLocation("is_explosion"));
}
