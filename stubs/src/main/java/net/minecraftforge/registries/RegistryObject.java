// Stand-in for Forge 1.20.1 (stubs/): a registry entry that exists once the registration has run.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {

    private final ResourceLocation name;
    private T value;

    RegistryObject(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Registry Object not present: " + name);
        }
        return value;
    }

    ResourceLocation getId() {
        return name;
    }

    void set(T registered) {
        value = registered;
    }
}
