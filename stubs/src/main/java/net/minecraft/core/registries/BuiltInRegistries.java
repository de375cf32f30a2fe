// Stand-in for Minecraft 1.20.1 (stubs/): the game's item and entity type registries.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** ITEM */
    public static final DefaultedRegistry<Item> f_257033_ = new MappedRegistry<>();
    /** ENTITY_TYPE */
    public static final DefaultedRegistry<EntityType<?>> f_256780_ = new MappedRegistry<>();
}
