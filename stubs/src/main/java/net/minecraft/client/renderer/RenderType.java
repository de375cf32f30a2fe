// Stand-in for Minecraft 1.20.1 (stubs/): named render types; buffers keep their vertices per type.
package net.minecraft.client.renderer;

public abstract class RenderType {
    private static final RenderType LINES = new RenderType("lines") { };
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads") { };
    private static final RenderType TEXT_BACKGROUND = new RenderType("text_background") { };
    private static final RenderType TEXT_BACKGROUND_SEE_THROUGH = new RenderType("text_background_see_through") { };

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    public static RenderType m_110504_() {
        return LINES;
    }

    public static RenderType m_269166_() {
        return DEBUG_QUADS;
    }

    // World labels (Font.m_272077_): their background plates and texts.
    public static RenderType textBackground() {
        return TEXT_BACKGROUND;
    }

    public static RenderType textBackgroundSeeThrough() {
        return TEXT_BACKGROUND_SEE_THROUGH;
    }

    @Override
    public String toString() {
        return name;
    }
}
