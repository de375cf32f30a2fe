// Stand-in for Minecraft 1.20.1 (stubs/): a registry of ids to entries.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    /** keySet */
    Set<ResourceLocation> m_6566_();

    /** getOptional */
    Optional<T> m_6612_(ResourceLocation id);

    /** getKey */
    @Nullable ResourceLocation m_7981_(T value);

    /** Registers an entry (done by the game, and by DeferredRegister for mods). */
    <V extends T> V register(ResourceLocation id, V value);
}
