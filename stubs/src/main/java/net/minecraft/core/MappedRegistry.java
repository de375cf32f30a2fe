// Stand-in for Minecraft 1.20.1 (stubs/): a registry kept in insertion order.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Never freezes, unlike Minecraft's registry, which refuses registration after freezing.
 */
public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    @Override public Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    @Override public ResourceLocation m_7981_(T value) { return byValue.get(value); }

    @Override
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }
}
