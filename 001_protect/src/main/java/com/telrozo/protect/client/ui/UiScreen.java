package com.telrozo.protect.client.ui;

import com.telrozo.protect.client.ClientPacketHandler;
import com.telrozo.protect.client.ClientState;
import com.telrozo.protect.client.TmpScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Skeleton every client screen builds on: a framed panel with the logo and
 * title in the header, an optional subtitle, a toast stack, hover tooltips and
 * a modal confirm box (see {@link UiDraw} for the pixel art). Subclasses lay
 * out widgets in {@link #build()} and paint the area below
 * {@link #contentTop()} in {@link #renderContent}.
 */
public abstract class UiScreen extends class_437 implements TmpScreen {

    /**
     * Not final: refresh and a child's back() replace it.
     */
    protected ClientState state;
    protected final @Nullable class_437 parent;

    protected int px;
    protected int py;
    protected int pw;
    protected int ph;

    /** Expiring notices rendered under the header; subclasses push feedback/errors here. */
    protected final UiToasts toasts = new UiToasts();

    /**
     * The open time on the millisecond clock drives the 200 ms backdrop and ornament fade.
     */
    private final long openedAt = class_156.method_658();

    /** Tooltip resolved during {@link #method_25394}, drawn on top of everything else. */
    private @Nullable List<class_2561> hoverTooltip;

    private @Nullable Confirm confirm;

    private record Confirm(class_2561 title, class_2561 body, class_2561 action, Runnable onConfirm, long shownAt) {}

    protected UiScreen(class_2561 title, ClientState state, @Nullable class_437 parent) {
        super(title);
        this.state = state;
        this.parent = parent;
    }

    /** Subclasses clamp this when they want a smaller panel instead of a near-fullscreen one. */
    protected int maxPanelWidth() { return 620; }

    protected int maxPanelHeight() { return 360; }

    /** First Y below the header where content may start. */
    protected int contentTop() { return py + UiTheme.HEADER_HEIGHT + UiTheme.GAP; }

    @Override
    protected final void method_25426() {
        // Keeps a 6px margin on every side and centres the panel. Because this runs on every init,
        // including resize and refresh, build() always sees fresh bounds.
        pw = Math.min(field_22789 - 12, maxPanelWidth());
        ph = Math.min(field_22790 - 12, maxPanelHeight());
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2;
        build();
    }

    /** Lay out widgets. {@link #px}, {@link #py}, {@link #pw}, {@link #ph} are already set. */
    protected abstract void build();

    /** Paint panel content (below the header, above vanilla widgets). */
    protected abstract void renderContent(class_332 g, int mouseX, int mouseY, float partialTick);

    // -------------------------------------------------------------------
    // Render pipeline
    // -------------------------------------------------------------------

    /** Pixels the header title and subtitle may span before they are ellipsized. */
    protected int headerTextWidth() { return pw / 2 - 40; }

    /** Optional small text under the header title (e.g. a breadcrumb or count). */
    protected @Nullable class_2561 subtitle() { return null; }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Cleared every frame, so a tooltip must be set again each frame to stay visible.
        hoverTooltip = null;

        boolean modal = confirm != null;
        // While the prompt is open, content and widgets get -1,-1, so nothing under the box shows
        // hover.
        int mx = modal ? -1 : mouseX;
        int my = modal ? -1 : mouseY;

        float fade = UiAnim.easeOutCubic(UiAnim.progress(openedAt, 200L));
        // Paint order is the layering: backdrop, frame, header, content, widgets, overlay, toasts,
        // prompt, tooltip.
        UiDraw.backdrop(g, field_22789, field_22790, fade);
        UiDraw.shadow(g, px, py, pw, ph, 6);
        UiDraw.recraftFrame(g, px, py, pw, ph, UiTheme.PANEL);
        renderHeader(g, fade);
        renderContent(g, mx, my, partialTick);
        super.method_25394(g, mx, my, partialTick);
        renderOverlay(g, mx, my, partialTick);

        if (!modal) {
            // Hovered widgets that provide their own tooltip; the last one wins.
            for (class_364 child : method_25396()) {
                // Uses the real mouse position, and only when no prompt is open.
                if (child instanceof UiTooltipProvider tp && child.method_25405(mouseX, mouseY)) {
                    List<class_2561> lines = tp.uiTooltip();
                    if (lines != null && !lines.isEmpty()) hoverTooltip = lines;
                }
            }
        }

        toasts.render(g, field_22793, px + pw - 8, py + UiTheme.HEADER_HEIGHT + UiTheme.GAP);

        if (modal) renderConfirm(g, mouseX, mouseY);

        // Our tooltip wins over vanilla's so it always matches the panel theme.
        if (hoverTooltip != null) {
            renderUiTooltip(g, hoverTooltip, mouseX, mouseY);
        }
    }

    /** Hook for subclasses to paint content above widgets but below tooltips/modals. */
    protected void renderOverlay(class_332 g, int mouseX, int mouseY, float partialTick) {}

    private void renderHeader(class_332 g, float fade) {
        int h = UiTheme.HEADER_HEIGHT;
        UiDraw.rect(g, px + 4, py + 4, pw - 8, h - 4, UiTheme.PANEL_HEADER); // header band inside the rim
        // Gold jewel-line divider that grows from the centre.
        UiDraw.ornament(g, px + 8, py + h, pw - 16, fade);
        UiDraw.logo(g, px + 8, py + 6, 20);
        int tx = px + 34;
        int tw = headerTextWidth();
        // The title is ellipsized to the same width budget as the subtitle.
        UiDraw.titleText(g, field_22793, UiDraw.ellipsize(field_22793, field_22785.getString(), tw), tx, py + 8, 0xFFFFE06B);
        class_2561 sub = subtitle();
        if (sub != null) {
            // A subtitle that fits keeps its component styling. A long one is flattened to a plain
            // string to be ellipsized and loses that styling.
            if (field_22793.method_27525(sub) <= tw) {
                g.method_51439(field_22793, sub, tx, py + 19, UiTheme.TEXT_DIM, false);
            } else {
                UiDraw.textFit(g, field_22793, sub.getString(), tx, py + 19, tw, UiTheme.TEXT_DIM);
            }
        }
    }

    /** Set a tooltip explicitly (useful from composite widgets). */
    public void tooltip(List<class_2561> lines) {
        // This only lasts for the current frame, and a hovered tooltip provider found later in
        // render overrides it.
        hoverTooltip = lines;
    }

    public void tooltip(class_2561... lines) {
        hoverTooltip = List.of(lines);
    }

    private void renderUiTooltip(class_332 g, List<class_2561> lines, int mouseX, int mouseY) {
        List<class_5481> wrapped = new ArrayList<>();
        // Lines are wrapped at 220px, and each wrapped row costs 10px of height.
        for (class_2561 c : lines) wrapped.addAll(field_22793.method_1728(c, 220));
        int w = 0;
        for (class_5481 s : wrapped) w = Math.max(w, field_22793.method_30880(s));
        w += 12;
        int h = wrapped.size() * 10 + 8;

        int x = mouseX + 10;
        int y = mouseY + 10;
        // The tooltip flips to the left of the cursor when it would overflow the right edge;
        // vertically it is clamped 4px above the bottom.
        if (x + w > field_22789 - 4) x = mouseX - w - 6;
        if (y + h > field_22790 - 4) y = field_22790 - 4 - h;

        g.method_51448().method_22903();
        // Raised to z 500 so it covers widgets. The prompt uses 600.
        g.method_51448().method_46416(0f, 0f, 500f);
        UiDraw.shadow(g, x, y, w, h, 3);
        UiDraw.panel(g, x, y, w, h, 3, 0xF82A1D3A, UiDraw.mix(UiTheme.BORDER, UiTheme.ACCENT, 0.35f));
        int ly = y + 5;
        boolean first = true;
        for (class_5481 s : wrapped) {
            // First line reads like a title; the rest are body text.
            g.method_51430(field_22793, s, x + 6, ly, first ? UiTheme.TEXT : UiTheme.TEXT_DIM, false);
            ly += 10;
            first = false;
        }
        g.method_51448().method_22909();
    }

    // -------------------------------------------------------------------
    // Confirm box
    // -------------------------------------------------------------------

    /** Open a modal yes/no prompt. Escape cancels, Enter confirms. */
    protected void confirm(class_2561 title, class_2561 body, class_2561 action, Runnable onConfirm) {
        // Replaces any prompt already open; shownAt restarts its slide-in.
        confirm = new Confirm(title, body, action, onConfirm, class_156.method_658());
    }

    /**
     * Shared by render and click so the hit areas match what is drawn. It requires confirm to be
     * non-null.
     */
    private int[] confirmBox() {
        int w = Math.min(260, pw - 40);
        List<class_5481> body = field_22793.method_1728(confirm.body(), w - 24);
        // 56px of chrome plus 10px per wrapped body line: three lines give 86.
        int h = 56 + body.size() * 10;
        return new int[] {(field_22789 - w) / 2, (field_22790 - h) / 2, w, h};
    }

    private void renderConfirm(class_332 g, int mouseX, int mouseY) {
        // Fade in the scrim and slide the box into place.
        float t = UiAnim.easeOutCubic(UiAnim.progress(confirm.shownAt(), 160L));
        g.method_51448().method_22903();
        g.method_51448().method_46416(0f, 0f, 600f);
        // The scrim covers only the panel, not the whole screen.
        g.method_25294(px, py, px + pw, py + ph, UiDraw.alpha(0xA0140A1E, t));

        int[] b = confirmBox();
        int x = b[0];
        // The box slides up 8px into place as t goes from 0 to 1.
        int y = b[1] + Math.round((1f - t) * 8);
        int w = b[2];
        int h = b[3];
        UiDraw.shadow(g, x, y, w, h, 4);
        UiDraw.panel(g, x, y, w, h, 4, 0xFF2A1D3A, UiTheme.DANGER);
        UiDraw.icon(g, UiIcon.WARNING, x + 8, y + 7, UiIcon.SIZE, UiTheme.DANGER);
        g.method_51439(field_22793, confirm.title(), x + 28, y + 11, UiTheme.TEXT, false);
        int ly = y + 28;
        for (class_5481 s : field_22793.method_1728(confirm.body(), w - 24)) {
            g.method_51430(field_22793, s, x + 12, ly, UiTheme.TEXT_DIM, false);
            ly += 10;
        }

        int by = y + h - 24;
        // 10px margins on both sides and 10px between the buttons: w = 260 gives bw = 115.
        int bw = (w - 30) / 2;
        boolean overCancel = inside(mouseX, mouseY, x + 10, by, bw, 16);
        boolean overOk = inside(mouseX, mouseY, x + 20 + bw, by, bw, 16);
        UiDraw.panel(g, x + 10, by, bw, 16, 3, overCancel ? UiTheme.SURFACE_HOVER : UiTheme.SURFACE, UiTheme.BORDER);
        UiDraw.panel(g, x + 20 + bw, by, bw, 16, 3,
                overOk ? UiTheme.DANGER : 0xFF5A1E30, UiDraw.lighten(UiTheme.DANGER, 0.2f));
        class_2561 cancel = class_2561.method_43471("tmpprotect.ui.cancel");
        UiDraw.textCentered(g, field_22793, cancel, x + 10 + bw / 2, by + 4, UiTheme.TEXT);
        UiDraw.textCentered(g, field_22793, confirm.action(), x + 20 + bw + bw / 2, by + 4, 0xFFFFFFFF);
        g.method_51448().method_22909();
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // The bounds are half-open: the right and bottom edges are outside.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    // -------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (confirm != null) {
            int[] b = confirmBox();
            int bw = (b[2] - 30) / 2;
            // Must mirror the button layout in renderConfirm.
            int by = b[1] + b[3] - 24;
            if (inside(mouseX, mouseY, b[0] + 20 + bw, by, bw, 16)) {
                // The prompt is cleared before the action runs, so the action may open another
                // prompt or change screen without it being wiped.
                Runnable r = confirm.onConfirm();
                confirm = null;
                click();
                r.run();
            } else if (inside(mouseX, mouseY, b[0] + 10, by, bw, 16)
                    || !inside(mouseX, mouseY, b[0], b[1], b[2], b[3])) {
                confirm = null;
                click();
            }
            return true; // modal swallows the click
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        if (confirm != null) return true;
        return super.method_25401(mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25404(int key, int scan, int modifiers) {
        if (confirm != null) {
            // Escape closes only the prompt, not the screen.
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                confirm = null;
                return true;
            }
            // Enter confirms without the click sound; every other key is swallowed so widgets
            // underneath get no input.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                Runnable r = confirm.onConfirm();
                confirm = null;
                r.run();
                return true;
            }
            return true;
        }
        return super.method_25404(key, scan, modifiers);
    }

    // -------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------

    protected void click() {
        if (field_22787 != null) {
            field_22787.method_1483().method_4873(class_1109.method_47978(
                    class_3417.field_15015, 1.0f));
        }
    }

    @Override
    public void refresh(ClientState newState) {
        // The new state is stored before the hook runs and before the rebuild, so both see it.
        state = newState;
        onStateChanged();
        // Rebuild the widgets so adds/removes from a server refresh show up,
        // but keep keyboard focus wherever it was instead of losing it.
        class_364 focused = method_25399();
        method_41843();
        // Focus comes back only if the same widget instance survives build().
        if (focused != null && method_25396().contains(focused)) {
            method_25395(focused);
        }
        // Convert feedback/errors queued by the packet handler into auto-expiring toasts.
        for (ClientState.Feedback f : newState.feedback) {
            if (f.ok()) toasts.success(f.message());
            else toasts.error(f.message());
        }
        // Clearing the list makes each message toast only once; the list must be mutable.
        newState.feedback.clear();
    }

    /** Hook for subclasses to react to a server-pushed refresh. */
    protected void onStateChanged() {}

    protected void back() {
        // A UiScreen parent gets the latest state before it is shown again. A null latest leaves
        // its state as it was.
        if (parent instanceof UiScreen ui) {
            ClientState latest = ClientPacketHandler.current();
            if (latest != null) {
                ui.state = latest;
                ui.onStateChanged();
            }
        }
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public void method_25419() {
        // Closing returns to the parent screen rather than leaving the menu.
        if (parent != null) {
            back();
        } else {
            super.method_25419();
        }
    }

    /** Tick every text box so its cursor keeps blinking. */
    @Override
    public void method_25393() {
        for (class_364 child : method_25396()) {
            if (child instanceof class_342 box) {
                box.method_1865();
            }
        }
    }

    @Override
    public void method_25420(class_332 g) {
        // deliberate no-op: the panel paints its own dim backdrop
    }

    @Override
    public boolean method_25421() {
        // The game keeps running while this screen is open.
        return false;
    }
}
