// Stand-in for Minecraft 1.20.1 (stubs/): a dropped item stack.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(Level level) { super(EntityType.ITEM, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(level);
        setPos(x, y, z);
        // Unlike Minecraft, no random starting motion is given to the dropped item.
        this.item = item;
    }

    public ItemStack getItem() { return item; }
}
