// Stand-in for Minecraft 1.20.1 (stubs/): render state switches; painting always blends, so these only record the state.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean blend;

    private RenderSystem() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static boolean isBlendEnabled() {
        return blend;
    }
}
