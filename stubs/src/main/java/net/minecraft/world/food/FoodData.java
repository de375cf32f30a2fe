// Stand-in for Minecraft 1.20.1 (stubs/): a player's hunger.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    /** getFoodLevel */
    public int m_38702_() { return foodLevel; }
    /** setFoodLevel */
    public void m_38705_(int level) { foodLevel = level; }
}
