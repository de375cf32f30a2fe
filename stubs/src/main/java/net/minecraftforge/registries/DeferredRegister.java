// Stand-in for Forge 1.20.1 (stubs/): collects a mod's entries and registers them when the host fires
// RegisterEvent on the mod bus: items into BuiltInRegistries.f_257033_, anything else (creative tabs)
// into a plain map per registry key.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {

    // Entries of the registries kept here (not items), by registry key, in registration order.
    private static final Map<ResourceKey<?>, Map<ResourceLocation, Object>> OTHER = new LinkedHashMap<>();

    private record Entry<T>(RegistryObject<T> object, Supplier<? extends T> supplier) {
    }

    private final String modid;
    private final ResourceKey<?> registryKey;
    private final List<Entry<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modid, ResourceKey<?> registryKey) {
        this.modid = modid;
        this.registryKey = registryKey;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(modid, null);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(modid, key);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent");
        }
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.add(new Entry<>(object, supplier));
        return object;
    }

    public void register(IEventBus bus) {
        bus.addListener((RegisterEvent event) -> addEntries());
    }

    // The entries registered under a registry key that is not the item registry (e.g. creative tabs).
    @SuppressWarnings("unchecked")
    public static <B> Map<ResourceLocation, B> getEntries(ResourceKey<? extends Registry<B>> key) {
        Map<ResourceLocation, Object> map = OTHER.getOrDefault(key, Map.of());
        return Collections.unmodifiableMap((Map<ResourceLocation, B>) map);
    }

    private void addEntries() {
        if (registered) {
            return;
        }
        registered = true;
        for (Entry<? extends T> entry : entries) {
            add(entry);
        }
    }

    private <I extends T> void add(Entry<I> entry) {
        I value = entry.supplier().get();
        ResourceLocation id = entry.object().getId();
        if (value instanceof Item item) {
            BuiltInRegistries.f_257033_.register(id, item);
        } else {
            Map<ResourceLocation, Object> map = OTHER.computeIfAbsent(registryKey, k -> new LinkedHashMap<>());
            if (map.containsKey(id)) {
                throw new IllegalStateException("Duplicate registration " + id);
            }
            map.put(id, value);
        }
        entry.object().set(value);
    }
}
