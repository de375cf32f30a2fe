// Stand-in for Forge 1.20.1 (stubs/): the Forge registries the mod registers into.
package net.minecraftforge.registries;

import net.minecraft.world.item.Item;

public final class ForgeRegistries {

    // Items: registered into BuiltInRegistries.f_257033_.
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>() {
    };

    private ForgeRegistries() {
    }
}
