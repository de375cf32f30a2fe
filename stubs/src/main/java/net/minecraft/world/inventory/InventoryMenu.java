// Stand-in for Minecraft 1.20.1 (stubs/): the player's own inventory menu.
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
}
