// Stand-in for Minecraft 1.20.1 (stubs/): a kind of damage and the tags it carries.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

/**
 * Tags sit on the type here; Minecraft reads them from registry holders.
 */
public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
}
