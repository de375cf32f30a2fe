// Stand-in for Minecraft 1.20.1 (stubs/): items a player has to wait on.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> cooling = new HashMap<>();

    /** isOnCooldown */
    public boolean m_41519_(Item item) { return cooling.containsKey(item); }

    public void addCooldown(Item item, int ticks) { cooling.put(item, ticks); }

    // A tick of the player: each cooldown counts down, and ends at zero.
    public void tick() {
        cooling.replaceAll((item, ticks) -> ticks - 1);
        cooling.values().removeIf(ticks -> ticks <= 0);
    }
}
