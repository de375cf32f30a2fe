// Stand-in for Minecraft 1.20.1 (stubs/): an item kind the mod tells apart with instanceof.
package net.minecraft.world.item;

public class DiggerItem extends Item {
    public DiggerItem(Item.Properties properties) { super(properties); }
}
