// Stand-in for Minecraft 1.20.1 (stubs/): the game window's gui-scaled size (1280x720 at gui scale 3).
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiScaledWidth = 427;
    private final int guiScaledHeight = 240;

    public int m_85445_() {
        return guiScaledWidth;
    }

    public int m_85446_() {
        return guiScaledHeight;
    }
}
