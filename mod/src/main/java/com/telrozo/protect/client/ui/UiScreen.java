package com.telrozo.protect.client.ui;

import com.telrozo.protect.client.ClientPacketHandler;
import com.telrozo.protect.client.ClientState;
import com.telrozo.protect.client.TmpScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Base for the redesigned screens: owns the recraft panel frame, fade-in, header, toasts, the shared
 * tooltip path and an in-screen confirmation dialog. A screen lays out its widgets in
 * {@link #build()} and draws its body in {@link #renderContent}.
 */
public abstract class UiScreen extends Screen implements TmpScreen {
    /**
     * Not final: refresh() and a child screen's back() both swap in a newer snapshot.
     */
    protected ClientState state;
    @Nullable
    protected final Screen parent;

    /** Panel rectangle, recomputed in {@link #m_7856_()} from the GUI size. */
    protected int px, py, pw, ph;

    protected final UiToasts toasts = new UiToasts();
    /**
     * Taken once at construction, so the fade-in plays once per screen object and does not restart
     * on resize.
     */
    private final long openedAt = Util.m_137550_();

    @Nullable
    private List<Component> hoverTooltip;

    /** The pending confirmation dialog drawn over the screen; null when none is shown. */
    @Nullable
    private Confirm confirm;

    /**
     * shownAt drives the dialog's slide-in. onConfirm is kept so it can be detached from the
     * overlay before it runs.
     */
    private record Confirm(Component title, Component body, Component action, Runnable onConfirm, long shownAt) {}

    protected UiScreen(Component title, ClientState state, @Nullable Screen parent) {
        super(title);
        this.state = state;
        this.parent = parent;
    }

    /** Subclasses may override to be wider (lists) or tighter (forms). */
    protected int maxPanelWidth() {
        return 620;
    }

    protected int maxPanelHeight() {
        return 360;
    }

    /** Start of a screen's body: just below the header band plus a small gap. */
    protected int contentTop() {
        return py + UiTheme.HEADER_HEIGHT + UiTheme.GAP;
    }

    @Override
    protected final void m_7856_() {
        // Keeps a 6 px margin on each side and caps at the subclass maximum. A 400-wide GUI gives
        // pw = min(388, 620) = 388 and px = 6.
        pw = Math.min(f_96543_ - 12, maxPanelWidth());
        ph = Math.min(f_96544_ - 12, maxPanelHeight());
        px = (f_96543_ - pw) / 2;
        py = (f_96544_ - ph) / 2;
        // Runs after the panel rectangle is set, so build() can place widgets relative to
        // px/py/pw/ph.
        build();
    }

    /** Add widgets via {@code m_142416_}. Called on init and on resize. */
    protected abstract void build();

    /** Draw the screen body below the header; {@code px/py/pw/ph} are valid. */
    protected abstract void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    /** Header subtitle; null when the screen has none. */
    @Nullable
    protected Component subtitle() {
        return null;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Reset per-frame; re-collected from hovered widgets below.
        hoverTooltip = null;
        // A modal dialog owns the screen: everything underneath must not react to the cursor
        // until dismissed.
        boolean modal = confirm != null;
        // While the dialog is open, content and widgets get (-1, -1), which lies outside every
        // widget, so nothing underneath shows hover.
        int mx = modal ? -1 : mouseX;
        int my = modal ? -1 : mouseY;
        // Eased 0→1 over the first 200 ms after the screen was created.
        float fade = UiAnim.easeOutCubic(UiAnim.progress(openedAt, 200L));

        UiDraw.backdrop(g, f_96543_, f_96544_, fade);
        UiDraw.shadow(g, px, py, pw, ph, 6);
        UiDraw.recraftFrame(g, px, py, pw, ph, UiTheme.PANEL);

        renderHeader(g, fade);
        renderContent(g, mx, my, partialTick);
        super.m_88315_(g, mx, my, partialTick);
        renderOverlay(g, mx, my, partialTick);
        // Uses the real cursor but skips this while modal. When several hovered children provide
        // lines, the last one in child order wins. It also overrides any tooltip() call made from
        // renderContent or renderOverlay.
        if (!modal) for (GuiEventListener child : m_6702_()) {
            if (child instanceof UiTooltipProvider tp && child.m_5953_(mouseX, mouseY)) {
                List<Component> lines = tp.uiTooltip();
                if (lines != null && !lines.isEmpty()) hoverTooltip = lines;
            }
        }

        // Toasts hang from the right edge just below the header.
        toasts.render(g, f_96547_, px + pw - 8, py + UiTheme.HEADER_HEIGHT + UiTheme.GAP);
        // Modal overlay draws after page content and the toasts so both read as background.
        if (modal) renderConfirm(g, mouseX, mouseY);
        // Last, so a tooltip is never covered by other content.
        if (hoverTooltip != null) renderUiTooltip(g, hoverTooltip, mouseX, mouseY);
    }

    /** Drawn after content and widgets, before toasts and the tooltip. */
    protected void renderOverlay(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    private void renderHeader(GuiGraphics g, float fade) {
        int h = UiTheme.HEADER_HEIGHT;
        UiDraw.rect(g, px + 4, py + 4, pw - 8, h - 4, UiTheme.PANEL_HEADER);
        // Symmetric centered ornament under the header bar.
        UiDraw.ornament(g, px + 8, py + h, pw - 16, fade);
        // Brand glyph + outlined title, with the subtitle below it.
        UiDraw.logo(g, px + 8, py + 6, 20);
        // With pw = 388 the title and subtitle are cut to 154 px.
        int limit = headerTextWidth();
        UiDraw.titleText(g, f_96547_, UiDraw.ellipsize(f_96547_, f_96539_.getString(), limit),
                px + 34, py + 8, 0xFFFFE06B);
        Component sub = subtitle();
        if (sub != null) {
            // A subtitle that fits is drawn as a Component and keeps its styling. One that
            // overflows is flattened to a plain string before it is ellipsized.
            if (f_96547_.m_92852_(sub) <= limit) {
                g.m_280614_(f_96547_, sub, px + 34, py + 19, UiTheme.TEXT_DIM, false);
            } else {
                String s = UiDraw.ellipsize(f_96547_, sub.getString(), limit);
                g.m_280056_(f_96547_, s, px + 34, py + 19, UiTheme.TEXT_DIM, false);
            }
        }
    }

    /** Width the header title and subtitle are truncated to. */
    protected int headerTextWidth() {
        // Half the panel minus 40 px, so the header text stays clear of the toasts on the right
        // edge.
        return pw / 2 - 40;
    }

    // --- Tooltips ------------------------------------------------------------------------------

    /** Sets the tooltip drawn beside the cursor this frame, above all content. */
    public void tooltip(List<Component> lines) {
        // Lasts one frame only, because render clears it first. Call it from renderContent or
        // renderOverlay, not from event handlers.
        hoverTooltip = lines;
    }

    public void tooltip(Component... lines) {
        hoverTooltip = List.of(lines);
    }

    private void renderUiTooltip(GuiGraphics g, List<Component> lines, int mouseX, int mouseY) {
        // Lines wrap at 220 px. One Component can become several rows.
        final int maxTextW = 220;
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            wrapped.addAll(f_96547_.m_92923_(lines.get(i), maxTextW));
        }
        int w = 0;
        for (FormattedCharSequence l : wrapped) {
            w = Math.max(w, f_96547_.m_92724_(l));
        }
        // 6 px padding each side. Height is 10 px per wrapped row plus 8, so 3 rows give 38.
        w += 12;
        int h = wrapped.size() * 10 + 8;
        int x = mouseX + 10;
        int y = mouseY + 10;
        // Flips to the left of the cursor when it would pass 4 px from the right edge. The bottom
        // is clamped instead of flipped.
        if (x + w > f_96543_ - 4) {
            x = mouseX - w - 6;
        }
        if (y + h > f_96544_ - 4) {
            y = f_96544_ - 4 - h;
        }
        g.m_280168_().m_85836_();
        // z 500 keeps it over widgets. The dialog uses 600, and a tooltip is never computed while
        // modal.
        g.m_280168_().m_252880_(0, 0, 500); // above page content
        UiDraw.shadow(g, x, y, w, h, 3);
        UiDraw.panel(g, x, y, w, h, 3, 0xF82A1D3A, UiDraw.mix(UiTheme.BORDER, UiTheme.ACCENT, 0.35F));
        int ly = y + 5;
        boolean first = true;
        for (FormattedCharSequence l : wrapped) {
            // Only the first wrapped row is bright. Continuation rows of a long first line are
            // dim.
            g.m_280649_(f_96547_, l, x + 6, ly, first ? UiTheme.TEXT : UiTheme.TEXT_DIM, false);
            ly += 10;
            first = false;
        }
        g.m_280168_().m_85849_();
    }

    // --- Confirmation overlay -------------------------------------------------------------------

    /** Opens the overlay; {@code onConfirm} runs only when the action is chosen. */
    protected void confirm(Component title, Component body, Component action, Runnable onConfirm) {
        // Replaces any pending dialog without running its action, and restarts the slide-in.
        confirm = new Confirm(title, body, action, onConfirm, Util.m_137550_());
    }

    /** Panel metrics shared by the overlay's layout, rendering and hit-testing. */
    private int[] confirmBox() {
        // Both rendering and click handling read this, so the buttons are hit exactly where they
        // are drawn. Only valid while confirm is non-null. Height is 56 plus 10 px per body row,
        // so a 3-row body gives 86.
        int w = Math.min(260, pw - 40);
        List<FormattedCharSequence> body = f_96547_.m_92923_(confirm.body(), w - 24);
        int h = 56 + body.size() * 10;
        return new int[] {(f_96543_ - w) / 2, (f_96544_ - h) / 2, w, h};
    }

    private void renderConfirm(GuiGraphics g, int mouseX, int mouseY) {
        float t = UiAnim.easeOutCubic(UiAnim.progress(confirm.shownAt(), 160L));
        g.m_280168_().m_85836_();
        // Above the 500 used by tooltips.
        g.m_280168_().m_252880_(0, 0, 600);
        // Translucent wash over the panel: the page dims without blacking out.
        g.m_280509_(px, py, px + pw, py + ph, UiDraw.alpha(0xA0140A1E, t));
        int[] b = confirmBox();
        // Starts 8 px low and rises into place over 160 ms. Hit-testing in m_6375_ uses the final
        // position, without this offset.
        int x = b[0], y = b[1] + Math.round((1f - t) * 8), w = b[2], h = b[3];
        UiDraw.shadow(g, x, y, w, h, 4);
        UiDraw.panel(g, x, y, w, h, 4, 0xFF2A1D3A, UiTheme.DANGER);
        UiDraw.icon(g, UiIcon.WARNING, x + 8, y + 7, UiIcon.SIZE, UiTheme.DANGER);
        g.m_280614_(f_96547_, confirm.title(), x + 28, y + 11, UiTheme.TEXT, false);
        int ly = y + 28;
        for (FormattedCharSequence l : f_96547_.m_92923_(confirm.body(), w - 24)) {
            g.m_280649_(f_96547_, l, x + 12, ly, UiTheme.TEXT_DIM, false);
            ly += 10;
        }
        // Two 16 px buttons with 10 px side margins and a 10 px gap. When w = 260, bw = 115,
        // Cancel starts at x+10 and the action at x+135.
        int by = y + h - 24;
        int bw = (w - 30) / 2;
        boolean overCancel = inside(mouseX, mouseY, x + 10, by, bw, 16);
        boolean overOk = inside(mouseX, mouseY, x + 20 + bw, by, bw, 16);
        // Cancel (safe default, left): neutral fill. Action (right): warning-tinted.
        UiDraw.panel(g, x + 10, by, bw, 16, 3, overCancel ? UiTheme.SURFACE_HOVER : UiTheme.SURFACE,
                UiTheme.BORDER);
        UiDraw.panel(g, x + 20 + bw, by, bw, 16, 3, overOk ? UiTheme.DANGER : 0xFF5A1E30,
                UiDraw.lighten(UiTheme.DANGER, 0.2f));
        Component cancel = Component.m_237115_("tmpprotect.ui.cancel");
        UiDraw.textCentered(g, f_96547_, cancel, x + 10 + bw / 2, by + 4, UiTheme.TEXT);
        UiDraw.textCentered(g, f_96547_, confirm.action(), x + 20 + bw + bw / 2, by + 4, 0xFFFFFFFF);
        g.m_280168_().m_85849_();
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open on the right and bottom edges, matching how the rectangles are filled.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (confirm != null) {
            int[] b = confirmBox();
            int bw = (b[2] - 30) / 2;
            int by = b[1] + b[3] - 24;
            if (inside(mouseX, mouseY, b[0] + 20 + bw, by, bw, 16)) {
                // Detach before running: the action may swap or pop the screen, so the
                // overlay must not linger into it.
                Runnable r = confirm.onConfirm();
                confirm = null;
                click();
                r.run();
            } else if (inside(mouseX, mouseY, b[0] + 10, by, bw, 16)
                    || !inside(mouseX, mouseY, b[0], b[1], b[2], b[3])) {
                // Cancel button or click outside the dialog box dismisses it; clicks inside
                // the box that miss both buttons are absorbed so the page behind stays inert.
                confirm = null;
                click();
            }
            // Every click is consumed while the dialog is open, whatever it hit.
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling the page behind the dialog is blocked while it is open.
        if (confirm != null) return true;
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (confirm != null) {
            // Escape dismisses the dialog.
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                // Consuming Escape here keeps it from reaching m_7379_ and leaving the screen. No
                // click sound is played.
                confirm = null;
                return true;
            }
            // Enter or keypad Enter confirms, matching the dialog's action button.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                // Same detach-then-run order as the mouse path, but without the click sound.
                Runnable r = confirm.onConfirm();
                confirm = null;
                r.run();
            }
            // Only the key-press event is consumed. Character input follows its own path.
            return true; // swallow everything else so the page behind stays inert
        }
        return super.m_7933_(key, scan, modifiers);
    }

    /** Plays the UI button click sound. */
    protected void click() {
        if (f_96541_ != null) {
            f_96541_.m_91106_().m_120367_(
                    SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
        }
    }

    @Override
    public void refresh(ClientState newState) {
        // The new state is set and onStateChanged runs before the rebuild, so build() sees fresh
        // rows.
        state = newState;
        onStateChanged();
        // Rebuild the widgets, keeping focus on the focused widget if it is still present.
        GuiEventListener focused = m_7222_();
        m_232761_();
        // Focus comes back only if build() re-adds the same widget object. A freshly created
        // widget is not matched.
        if (focused != null && m_6702_().contains(focused)) m_7522_(focused);
        // Drain queued feedback into toasts.
        for (ClientState.Feedback f : newState.feedback) {
            if (f.ok()) toasts.success(f.message());
            else toasts.error(f.message());
        }
        newState.feedback.clear();
    }

    /** Hook after {@link #refresh}; recompute rows/labels from {@code state}. */
    protected void onStateChanged() {
    }

    /** Returns to the parent screen, resyncing it against the latest snapshot first. */
    protected void back() {
        // Only a UiScreen parent is resynced, and only when a snapshot exists. Other parents are
        // shown unchanged.
        if (parent instanceof UiScreen ui) {
            ClientState latest = ClientPacketHandler.current();
            if (latest != null) {
                ui.state = latest;
                ui.onStateChanged();
            }
        }
        // With a null parent this shows no screen at all.
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    @Override
    public void m_7379_() {
        // Closing returns to the parent instead of leaving the whole GUI. Only a root screen
        // closes normally.
        if (parent != null) back();
        else super.m_7379_();
    }

    // Ticks the text fields so their cursors blink.
    @Override
    public void m_86600_() {
        // Only EditBox children are ticked. Other widgets get no tick from this screen.
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof EditBox box) box.m_94120_();
        }
    }

    /**
     * Left empty because the backdrop is drawn inside m_88315_ with the fade. The default
     * background would cover it.
     */
    @Override
    public void m_280273_(GuiGraphics g) { // the background is drawn by the render pass
    }

    @Override
    public boolean m_7043_() { // does not pause the game
        // The game keeps running while these screens are open.
        return false;
    }
}
