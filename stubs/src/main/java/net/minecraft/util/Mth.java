// Stand-in for Minecraft 1.20.1 (stubs/): maths helpers.
package net.minecraft.util;

import java.awt.Color;

public final class Mth {
    private Mth() {}

    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    public static float m_14089_(float v) { return (float) Math.cos(v); }
    public static float m_14031_(float v) { return (float) Math.sin(v); }
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }

    /** hsvToRgb */
    public static int m_14169_(float hue, float saturation, float value) {
        // java.awt.Color rounds each channel, while Minecraft truncates, so a channel can come out
        // one higher.
        return Color.HSBtoRGB(hue, saturation, value) & 0xFFFFFF;
    }
}
