// Stand-in for Minecraft 1.20.1 (stubs/): the game window's gui-scaled size (default 1280x720 at gui scale 3).
package com.mojang.blaze3d.platform;

public class Window {
    private int guiScaledWidth = 427;
    private int guiScaledHeight = 240;

    public int m_85445_() {
        return guiScaledWidth;
    }

    public int m_85446_() {
        return guiScaledHeight;
    }

    // For the host.
    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }
}
