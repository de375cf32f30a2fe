// Stand-in for Minecraft 1.20.1 (stubs/): a frustum that sees everything.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean m_113029_(AABB box) {
        return true;
    }
}
