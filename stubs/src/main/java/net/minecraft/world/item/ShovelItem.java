// Stand-in for Minecraft 1.20.1 (stubs/): a tool the mod tells apart with instanceof.
package net.minecraft.world.item;

public class ShovelItem extends DiggerItem {
    public ShovelItem(Item.Properties properties) { super(properties); }
}
