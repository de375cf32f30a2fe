// Stand-in for Minecraft 1.20.1 (stubs/): a hit: its type, the direct entity and the attacker.
package net.minecraft.world.damagesource;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    @Nullable private final Entity direct;
    @Nullable private final Entity causing;

    /**
     * This stub takes a ResourceKey, while Minecraft's constructor takes a Holder of the damage
     * type.
     */
    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    /** is(tag) */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return DamageTypes.TAGS.getOrDefault(type, Set.of()).contains(tag);
    }
    /** is(type) */
    public boolean m_276093_(ResourceKey<DamageType> key) { return type == key; }
    /** getEntity */
    @Nullable public Entity m_7639_() { return causing; }
    /** getDirectEntity */
    @Nullable public Entity m_7640_() { return direct; }

    @Override public String toString() { return "DamageSource(" + type.location().m_135815_() + ")"; }
}
