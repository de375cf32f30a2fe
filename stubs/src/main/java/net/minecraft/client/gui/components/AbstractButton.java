// Stand-in for Minecraft 1.20.1 (stubs/): a widget pressed by a click or by Enter/Space while focused; draws a plain button.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void m_5691_(); // onPress

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (f_93623_ && f_93624_ && (key == 257 || key == 32 || key == 335)) {
            m_7435_(Minecraft.m_91087_().m_91106_());
            m_5691_();
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Flat fills stand in for the textured button that Minecraft draws from its widget sheet.
        // A label too long for the width is cut here, where Minecraft scrolls it.
        int x = m_252754_(), y = m_252907_(), w = m_5711_(), h = m_93694_();
        int border = m_93696_() ? 0xFFFFFFFF : 0xFF000000;
        int fill = !f_93623_ ? 0xFF3A3A3A : m_274382_() ? 0xFF7A86C0 : 0xFF6F6F6F;
        g.m_280509_(x, y, x + w, y + h, border);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x40FFFFFF);
        Font font = Minecraft.m_91087_().f_91062_;
        String text = font.m_92834_(m_6035_().getString(), w - 4);
        g.m_280056_(font, text, x + (w - font.m_92895_(text)) / 2, y + (h - 8) / 2,
                f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
