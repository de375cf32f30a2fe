// Stand-in for Minecraft 1.20.1 (stubs/): a screen holding widgets; passes clicks, keys and typed characters to
// them (focus follows the clicked child), closes on Escape, and renders its background and widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * Keeps widgets, routes input to them and draws them largely as Minecraft 1.20.1 does; the lines
 * below note where it does less or otherwise.
 */
public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_; // title
    protected Minecraft f_96541_;
    protected Minecraft minecraft;
    public int f_96543_;
    public int width;
    public int f_96544_;
    public int height;
    protected Font f_96547_;
    protected Font font;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    // --- layout ----------------------------------------------------------------------------

    // Called by Minecraft.setScreen (and by the host on a resize): sets the size, then lays the widgets out anew.
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.minecraft = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.font = minecraft.f_91062_;
        this.f_96543_ = width;
        this.width = width;
        this.f_96544_ = height;
        this.height = height;
        m_232761_();
    }

    protected void m_7856_() {
        init();
    }

    protected void init() {
    }

    protected void m_232761_() { // rebuildWidgets
        children.clear();
        renderables.clear();
        m_7522_(null);
        m_7856_();
    }

    protected void rebuildWidgets() {
        m_232761_();
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        return m_142416_(widget);
    }

    protected <T extends GuiEventListener & NarratableEntry> T m_7787_(T widget) { // addWidget (input only)
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> m_6702_() {
        return Collections.unmodifiableList(children);
    }

    public GuiEventListener m_7222_() {
        return focused;
    }

    public void m_7522_(GuiEventListener listener) {
        if (focused == listener) {
            return;
        }
        if (focused != null) {
            focused.m_93692_(false);
        }
        focused = listener;
        if (listener != null) {
            listener.m_93692_(true);
        }
    }

    // --- rendering -------------------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        render(graphics, mouseX, mouseY, partialTick);
    }

    // Background, then every widget added with addRenderableWidget, in order.
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Minecraft 1.20.1 Screen.render draws only the renderables and leaves the background to
        // subclasses, but this stub always paints the background first.
        m_280273_(graphics);
        for (Renderable r : new ArrayList<>(renderables)) {
            r.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void m_280273_(GuiGraphics graphics) { // renderBackground
        // This stub always draws the translucent gradient, whereas Minecraft draws the dirt
        // backdrop when no world is loaded.
        graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
    }

    // --- lifecycle -------------------------------------------------------------------------

    public boolean m_7043_() {
        return isPauseScreen();
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean m_6913_() { // shouldCloseOnEsc
        return true;
    }

    public void m_7379_() { // onClose
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    public void onClose() {
        m_7379_();
    }

    public void m_86600_() { // tick
    }

    // --- input -----------------------------------------------------------------------------

    // The first child (in the order added) that takes the click wins and becomes focused.
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                if (children.contains(child)) {
                    m_7522_(child);
                }
                if (button == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0
                && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.m_6050_(mouseX, mouseY, delta);
    }

    // Escape closes the screen (when it closes on Escape); other keys go to the focused child.
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Only Escape is handled here, whereas Minecraft's Screen also moves focus with Tab and
        // the arrow keys.
        if (key == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    private GuiEventListener childAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children) {
            if (child.m_5953_(mouseX, mouseY)) {
                return child;
            }
        }
        return null;
    }

    // --- modifier keys (as the host holds them on Minecraft's keyboard handler) -------------

    public static boolean m_96637_() { // hasControlDown
        var keys = Minecraft.m_91087_().f_91068_;
        // Left or right Control counts on every platform here, whereas Minecraft checks the
        // Command keys 343 and 347 on macOS.
        return keys.isKeyDown(341) || keys.isKeyDown(345);
    }

    public static boolean m_96638_() { // hasShiftDown
        var keys = Minecraft.m_91087_().f_91068_;
        return keys.isKeyDown(340) || keys.isKeyDown(344);
    }
}
