// Stand-in for Minecraft 1.20.1 (stubs/): render state switches; painting always blends, so these do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {

    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }
}
