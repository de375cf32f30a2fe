// Stand-in for Minecraft 1.20.1 (stubs/): damage type keys, and their tags.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public interface DamageTypes {
    ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("damage_type"));

    /** FALL */
    ResourceKey<DamageType> f_268671_ = key("fall");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player");
    ResourceKey<DamageType> MOB_ATTACK = key("mob");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");

    /**
     * Tags are fixed in this map here, while Minecraft loads damage type tags from data-pack tag
     * files into the registry.
     */
    Map<ResourceKey<DamageType>, Set<TagKey<DamageType>>> TAGS = Map.of(
            EXPLOSION, Set.of(DamageTypeTags.f_268415_),
            GENERIC_KILL, Set.of(DamageTypeTags.f_268738_));

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(REGISTRY, new ResourceLocation(name));
    }
}
