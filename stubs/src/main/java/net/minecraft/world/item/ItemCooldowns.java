// Stand-in for Minecraft 1.20.1 (stubs/): items a player has to wait on.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

public class ItemCooldowns {
    private final Set<Item> cooling = new HashSet<>();

    /** isOnCooldown */
    public boolean m_41519_(Item item) { return cooling.contains(item); }

    public void addCooldown(Item item) { cooling.add(item); }
}
