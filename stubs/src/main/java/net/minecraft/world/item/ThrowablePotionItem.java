// Stand-in for Minecraft 1.20.1 (stubs/): an item kind the mod tells apart with instanceof.
package net.minecraft.world.item;

public class ThrowablePotionItem extends Item {
    public ThrowablePotionItem(Item.Properties properties) { super(properties); }
}
