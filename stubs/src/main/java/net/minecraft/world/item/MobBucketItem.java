// Stand-in for Minecraft 1.20.1 (stubs/): a bucket holding a mob.
package net.minecraft.world.item;

public class MobBucketItem extends BucketItem {
    public MobBucketItem(Item.Properties properties) { super(properties); }
}
