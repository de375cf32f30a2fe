// Stand-in for Minecraft 1.20.1 (stubs/): draws a player's face (and hat layer) from a 64x64 skin texture.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class PlayerFaceRenderer {
    public static void m_280354_(GuiGraphics g, ResourceLocation skin, int x, int y, int size) {
        float s = size / 8.0F;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(s, s, 1.0F);
        g.m_280163_(skin, 0, 0, 8, 8, 8, 8, 64, 64);   // face
        g.m_280163_(skin, 0, 0, 40, 8, 8, 8, 64, 64);  // hat
        g.m_280168_().m_85849_();
    }
}
