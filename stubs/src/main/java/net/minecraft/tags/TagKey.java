// Stand-in for Minecraft 1.20.1 (stubs/): a named tag of registry entries.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/**
 * No registry key here, so equal names give equal tags, unlike Minecraft.
 */
public record TagKey<T>(ResourceLocation location) {
}
