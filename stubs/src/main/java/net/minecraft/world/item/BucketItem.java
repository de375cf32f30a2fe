// Stand-in for Minecraft 1.20.1 (stubs/): an item kind the mod tells apart with instanceof.
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Item.Properties properties) { super(properties); }
}
