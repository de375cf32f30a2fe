// Stand-in for Minecraft 1.20.1 (stubs/): a spawn egg, one per entity type.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;

/**
 * Unlike Minecraft, the constructor takes no egg colours, and getType ignores any item tag.
 */
public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_TYPE = new HashMap<>();
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<?> type, Item.Properties properties) {
        super(properties);
        this.type = type;
        BY_TYPE.put(type, this);
    }

    public EntityType<?> getType() { return type; }

    /** byId */
    @Nullable
    public static SpawnEggItem m_43213_(EntityType<?> type) { return BY_TYPE.get(type); }
}
