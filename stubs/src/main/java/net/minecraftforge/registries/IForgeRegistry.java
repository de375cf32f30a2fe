// Stand-in for Forge 1.20.1 (stubs/): a Forge registry, named only as the target of a DeferredRegister.
package net.minecraftforge.registries;

public interface IForgeRegistry<T> {
}
