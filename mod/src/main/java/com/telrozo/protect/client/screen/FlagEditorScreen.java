/*
 * Builds a client screen that edits protection flag values for one named zone or, when no zone
 * name is given, for one dimension's defaults. Each build reads the flag catalog and the overrides
 * from ClientState, then lays out header buttons, a category sidebar and a filtered, scrollable
 * flag list. Row painting and click hit-testing share one memoized Controls geometry, so a click
 * lands on the control that was drawn. Clicks become text commands sent through ClientNet, and the
 * affected flag pulses in the pending map until onStateChanged clears it. List-typed flags open a
 * popup editor; while it is open the page widgets are parked in a paint-only list, and the popup
 * takes mouse, scroll and key input until it closes.
 */
package com.telrozo.protect.client.screen;

import com.telrozo.protect.client.ClientNet;
import com.telrozo.protect.client.ClientState;
import com.telrozo.protect.client.ui.UiAnim;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiIcon;
import com.telrozo.protect.client.ui.UiScreen;
import com.telrozo.protect.client.ui.UiTheme;
import com.telrozo.protect.client.ui.UiTooltipProvider;
import com.telrozo.protect.client.ui.widget.UiButton;
import com.telrozo.protect.client.ui.widget.UiScrollList;
import com.telrozo.protect.client.ui.widget.UiTextField;
import com.telrozo.protect.client.ui.widget.UiToggle;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The flag editor for one zone or for one dimension's defaults.
 *
 * A categories sidebar sits beside a searchable flag list, optionally filtered
 * to overridden flags. Every row shows its resolved value and where it comes
 * from, with controls to set it or fall back to the layer beneath. List flags
 * open a chip editor popup. Changes are sent as commands and pulse as pending
 * until the next state update arrives through [ClientState].
 */
public final class FlagEditorScreen extends UiScreen {
    /**
     * Flag rows are ROW_H tall with ROW_GAP between them. CAT_H is the sidebar row height. CTRL_H
     * is the height of a row's control strip and also the space kept for the search row above the
     * list and for the reset-all button at the bottom.
     */
    private static final int ROW_H = 28;
    private static final int ROW_GAP = 3;
    private static final int CAT_H = 20;
    private static final int CTRL_H = 16;
    /**
     * Rows at least this wide get text-labelled segments. Narrower rows fall back to a 20 px icon
     * cell and a 60 px body, as chosen in controls.
     */
    private static final int WIDE_ROW = 300;
    /**
     * Chip height in the list editor; layoutChips spaces chip rows CHIP_H + 4 apart, and chipAt
     * and drawChips use the same height for hits and clipping.
     */
    private static final int CHIP_H = 18;

    /**
     * Pixel budget for the zone or dimension name inside the screen title; a longer name is
     * ellipsized to fit.
     */
    private static final int TITLE_NAME_MAX = 150;
    /** How long a sent change keeps pulsing. */
    private static final long PENDING_MS = 4000L;
    /** How long the list reset stays armed for its confirming second click. */
    private static final long ARM_MS = 3000L;

    /**
     * Text color for the selected, filled segment of a boolean control and for the selected
     * inherit cell.
     */
    private static final int SELECTED_TEXT = UiTheme.TEXT_ON_ACCENT;
    /**
     * Color of the false value for flags whose catalog default is false; valueColor picks it.
     */
    private static final int INACTIVE = -5730112;

    /** Background of the list editor popup. */
    private static final int EDITOR_BG = -14017222;

    /** The "All" pseudo-category. */
    private static final String ALL = "";

    /**
     * Every label a boolean segment can show. valueSegmentWidth measures all four, so both label
     * pairs fit one shared segment width.
     */
    private static final String[] VALUE_KEYS = {
        "tmpprotect.ui.flags.value.allowed",
        "tmpprotect.ui.flags.value.refused",
        "tmpprotect.ui.flags.value.active",
        "tmpprotect.ui.flags.value.inactive"
    };

    /**
     * Result of a hit-test on a row's controls. INHERIT is the reset cell, FIRST and SECOND are
     * the true and false segments of a boolean, MINUS, VALUE and PLUS form the integer stepper,
     * and LIST and EDIT are a list's summary and its edit button. NONE is anywhere else.
     */
    private enum Part { NONE, INHERIT, FIRST, SECOND, MINUS, VALUE, PLUS, LIST, EDIT }

    /**
     * The list-entry vocabularies the editor knows, chosen by exact flag id;
     * every other list flag is plain text.
     */
    private enum EntryKind { ITEM, MOB, COMMAND, TEXT }

    /**
     * Row-local control rectangle: x and y are offsets from the row's left and top. The inherit
     * cell of width inheritW comes first and the body of width bodyW follows. firstW splits a
     * boolean body into halves, e.g. bodyW 120 gives 60 and 60, while an odd 61 gives 30 and 31.
     */
    private record Controls(int x, int y, int h, int inheritW, int bodyW, boolean wide) {
        int bodyX() { return x + inheritW; }
        int width() { return inheritW + bodyW; }
        int firstW() { return bodyW / 2; }
    }

    /** One laid-out list chip: entry, position, and width. */
    private record Chip(String entry, int x, int y, int w) {}

    /** Editor geometry shared by painting and hit-tests. */
    private record EditorLayout(int x, int y, int w, int h, List<FormattedCharSequence> info, int infoLines,
                                int areaX, int areaY, int areaW, int areaH, List<Chip> chips, int contentH,
                                List<String> entries, boolean own) {}

    /** Zone name the screen acts on; {@code null} edits a dimension's defaults. */
    @Nullable
    private final String zoneName;

    /** Dimension edited in dimension mode; {@code null} in zone mode. */
    @Nullable
    private final String dimension;

    /** Active category key ({@link #ALL} = everything). */
    private String category = ALL;
    /**
     * Raw search text as last passed to the field's responder; filteredFlags and emptyText trim
     * it, and filteredFlags folds it, on each use.
     */
    private String search = "";
    /**
     * When set, filteredFlags keeps only flags whose id is a key of ownFlags.
     */
    private boolean onlyOverridden;

    /**
     * The page widgets are created on the first build and only repositioned on later builds, so
     * typed text, toggle state and scroll positions survive a rebuild.
     */
    private UiTextField searchField;
    private UiToggle onlyToggle;
    private ToggleLabel onlyLabel;
    private UiScrollList<String> categoryList;
    private UiScrollList<ClientState.FlagInfo> flagList;
    /**
     * Width of the last painted flag row. clickFlagRow hit-tests against controls at this width
     * because its callback gets no row width. It holds 240 until a row has painted.
     */
    private int lastRowW = 240;

    /**
     * Body geometry computed in build from px, py, pw and ph; renderContent reuses it for the
     * separators and the empty-state glyph.
     */
    private int bodyTop;
    private int bodyBottom;
    private int sideX;
    private int sideW;
    private int mainX;
    private int mainW;
    private int listTop;

    /** Controls-rect memo; rows and clicks at one width share it. */
    @Nullable
    private Controls controlsCache;

    /**
     * Flag id to category, refilled from the catalog on every build. overrideCount uses it, so
     * override ids absent from the catalog are not counted in any badge.
     */
    private final Map<String, String> categoryOf = new HashMap<>();
    /**
     * Memo for categoryIcon, so each category's ItemStack is built once per screen instance.
     */
    private final Map<String, ItemStack> categoryIcons = new HashMap<>();
    /** Sliding highlight of each boolean flag's selected segment. */
    private final Map<String, UiAnim.Smooth> slides = new HashMap<>();

    /** Flags with a sent change awaiting the state's update, by send time. */
    private final Map<String, Long> pending = new HashMap<>();

    /** Chip-removal sends whose confirming state update has not landed, keyed by lowercase entry. */
    private final Set<String> pendingRemoval = new HashSet<>();

    /**
     * While the list editor is open every page widget is parked here: painted
     * by {@link #renderContent} only, never registered for input, so the
     * editor alone takes clicks and keys.
     */
    private final List<Renderable> frozen = new ArrayList<>();

    /**
     * Id of the list flag whose popup is open, or null. page reads it to choose between live and
     * parked widgets, and openEditor and closeEditor set it before calling m_232761_.
     */
    @Nullable
    private String editing;
    /**
     * The popup's add field. openEditor creates a new one each time, so its responder captures the
     * flag being edited.
     */
    private UiTextField editorField;
    /**
     * The popup's buttons, cleared and refilled by buildEditor; renderOverlay paints them itself
     * inside the raised overlay pose.
     */
    private final List<UiButton> editorButtons = new ArrayList<>();
    /**
     * Scroll offset of the chip area in pixels, smoothed over time; openEditor snaps it back to 0.
     */
    private final UiAnim.Smooth editorScroll = new UiAnim.Smooth(0f, 18f);
    /**
     * Time the popup opened; renderOverlay derives the scrim fade and the 8 px lift of the box
     * from it.
     */
    private long editorOpenedAt;
    /** Zero when disarmed. */
    private long resetArmedAt;

    public FlagEditorScreen(ClientState state, Screen parent, @Nullable String zoneName,
                            @Nullable String dimension) {
        // The title is built from the raw arguments before any field is set, because the super
        // call must come first.
        super(makeTitle(zoneName, dimension), state, parent);
        this.zoneName = zoneName;
        // A zone carries its own dimension; without a zone the dimension defaults to the overworld.
        this.dimension = zoneName != null ? null : (dimension != null ? dimension : "minecraft:overworld");
    }

    /**
     * Static so it can run inside the super call, which is why it reads the font from the
     * Minecraft instance rather than from the screen. In dimension mode it falls back to the
     * overworld, as the constructor does.
     */
    private static Component makeTitle(@Nullable String zoneName, @Nullable String dimension) {
        Font font = Minecraft.m_91087_().f_91062_;
        if (zoneName != null) {
            return Component.m_237110_("tmpprotect.ui.flags.title.zone", UiDraw.ellipsize(font, zoneName, TITLE_NAME_MAX));
        }
        String dim = dimension != null ? dimension : "minecraft:overworld";
        return Component.m_237110_("tmpprotect.ui.flags.title.dim",
            UiDraw.ellipsize(font, ControlCenterScreen.dimName(dim).getString(), TITLE_NAME_MAX));
    }

    /**
     * Joins the location (the zone's dimension, a zone-gone notice, or the dimension label) with
     * the override count, and colors the count by whether any override exists. The count picks the
     * none, one or plural key, e.g. 3 uses the plural key with 3. If the text would run into the
     * header buttons it is ellipsized as plain text.
     */
    @Override
    @Nullable
    protected Component subtitle() {
        int n = ownFlags().size();
        Component count = n == 0 ? Component.m_237115_("tmpprotect.ui.flags.overrides.none")
            : Component.m_237110_(n == 1 ? "tmpprotect.ui.flags.overrides.one" : "tmpprotect.ui.flags.overrides", n);
        Component lead;
        if (zoneMode()) {
            ClientState.ZoneInfo z = zone();
            lead = z == null ? Component.m_237115_("tmpprotect.ui.flags.zone_gone") : ControlCenterScreen.dimName(z.dimension);
        } else {
            lead = Component.m_237115_("tmpprotect.ui.flags.subtitle.dim");
        }
        // Keeps only the low 24 bits of the theme color, dropping its alpha byte before it is used
        // as the count's style color.
        int countColor = (n > 0 ? UiTheme.OVERRIDE : UiTheme.TEXT_MUTED) & 0xFFFFFF;
        MutableComponent full = lead.m_6881_().m_130946_("  \u00B7  ")
            .m_7220_(count.m_6881_().m_130938_(s -> s.m_178520_(countColor)));
        // The room runs from 34 px past the panel's left edge to 8 px short of the header buttons;
        // e.g. px 0 with the buttons starting at 300 leaves 300 - 8 - 34 = 258 px.
        int max = headerButtonsLeft() - 8 - (px + 34);
        if (f_96547_.m_92852_(full) <= max) {
            return full;
        }
        // The shortened form is plain text, so the count loses its color when the subtitle has to
        // be cut.
        return Component.m_237113_(UiDraw.ellipsize(f_96547_, full.getString(), max));
    }

    /** Left edge of the header button cluster. */
    private int headerButtonsLeft() {
        // The cluster is 38 px wide with only close and back, or 82 px with a zone's logs and
        // members buttons; e.g. px 0 and pw 400 in zone mode give 400 - 8 - 82 = 310.
        return px + pw - 8 - (zoneMode() ? 82 : 38);
    }

    private boolean zoneMode() {
        return zoneName != null;
    }

    @Nullable
    private ClientState.ZoneInfo zone() {
        // Looked up by name on every call, so once a state update removes the zone, this returns
        // null from then on.
        return zoneName == null ? null : state.zone(zoneName);
    }

    /** Dimension this screen acts on (the zone's own in zone mode). */
    private String dim() {
        // In zone mode this returns the zone's dimension, or an empty string once the zone is
        // gone.
        if (dimension != null) {
            return dimension;
        }
        ClientState.ZoneInfo z = zone();
        return z != null ? z.dimension : "";
    }

    /** True when the target exists (a zone can vanish). */
    private boolean hasTarget() {
        return !zoneMode() || zone() != null;
    }

    /** The flags this screen directly sets: zone overrides, or dimension defaults. */
    private Map<String, Object> ownFlags() {
        // Returns an empty immutable map when the zone is gone or the dimension has no overrides,
        // so callers can count and test keys without null checks.
        if (zoneMode()) {
            ClientState.ZoneInfo z = zone();
            return z != null ? z.flags : Map.of();
        }
        Map<String, Object> m = state.dimensionFlags.get(dimension);
        return m != null ? m : Map.of();
    }

    /**
     * A flag counts as overridden when its id is a key of ownFlags, whatever value is stored under
     * it.
     */
    private boolean isOverridden(ClientState.FlagInfo f) {
        return ownFlags().containsKey(f.id());
    }

    /**
     * The resolution order lives in ClientState.resolve; in dimension mode zone() is null, so only
     * the dimension and the default take part.
     */
    private ClientState.Resolved effective(ClientState.FlagInfo f) {
        return state.resolve(zone(), dim(), f);
    }

    /** Where Reset lands in zone mode — the layer beneath the override, not the flag default. */
    private ClientState.Resolved inherited(ClientState.FlagInfo f) {
        // With a parent zone, this resolves against the parent. Otherwise it takes the dimension's
        // override if there is one, and finally the catalog default. In dimension mode it skips
        // both checks and returns the default, which is where a dimension reset lands.
        if (zoneMode()) {
            ClientState.ZoneInfo z = zone();
            // A parent name that no longer resolves to a zone is treated as no parent.
            ClientState.ZoneInfo parentZone = z != null && z.parent != null ? state.zone(z.parent) : null;
            if (parentZone != null) {
                ClientState.Resolved r = state.resolve(parentZone, dim(), f);
                // The parent's own override reads as coming from the parent.
                return r.source() == ClientState.Source.OWN
                    ? new ClientState.Resolved(r.value(), ClientState.Source.PARENT, parentZone.name) : r;
            }
            // A zone without a usable parent goes straight to its dimension's overrides.
            Map<String, Object> d = state.dimensionFlags.get(dim());
            if (d != null && d.containsKey(f.id())) {
                return new ClientState.Resolved(d.get(f.id()), ClientState.Source.DIMENSION, dim());
            }
        }
        return new ClientState.Resolved(defaultValue(f), ClientState.Source.DEFAULT, null);
    }

    /** Flag type 0 is boolean, 1 is integer, anything else a list. */
    private static Object defaultValue(ClientState.FlagInfo f) {
        // List flags have no catalog default here, so they default to an empty list.
        return switch (f.type()) {
            case 0 -> f.defBool();
            case 1 -> f.defInt();
            default -> List.of();
        };
    }

    /**
     * Any value that is not a Boolean, null included, reads as the flag's catalog default;
     * intValue applies the same fallback to values that are not Integers.
     */
    private static boolean boolValue(@Nullable Object v, ClientState.FlagInfo f) {
        return v instanceof Boolean b ? b : f.defBool();
    }

    private static int intValue(@Nullable Object v, ClientState.FlagInfo f) {
        return v instanceof Integer i ? i : f.defInt();
    }

    /**
     * Copies a list value into a new mutable list through String.valueOf, so callers may change
     * the result. Anything that is not a List gives an empty list.
     */
    private static List<String> listValue(@Nullable Object v) {
        List<String> out = new ArrayList<>();
        if (v instanceof List<?> list) {
            for (Object o : list) {
                out.add(String.valueOf(o));
            }
        }
        return out;
    }

    // ———————————————————————————————————————————————————————— Body layout ————

    @Override
    protected void build() {
        frozen.clear(); // A rebuild forgets the old page's parked widgets before registering anew.
        // The memo is dropped on every layout, so the next painted row recomputes the control
        // geometry.
        controlsCache = null;
        categoryOf.clear();
        // The category map is rebuilt from the current catalog first, because the category check
        // below and the sidebar badges read it.
        for (ClientState.FlagInfo f : state.catalog) {
            categoryOf.put(f.id(), f.category());
        }
        if (!ALL.equals(category) && !categoryOf.containsValue(category)) {
            category = ALL; // The catalog no longer has the selected category.
        }
        // A popup whose zone has disappeared, or whose flag has left the catalog, is dropped here,
        // before page decides between live and parked widgets.
        if (editing != null && (!hasTarget() || state.flag(editing) == null)) {
            editing = null;
            resetArmedAt = 0;
        }

        bodyTop = contentTop();
        bodyBottom = py + ph - 10;
        sideX = px + 10;
        // The sidebar is 23% of the panel width clamped to 128..144 px; e.g. pw 500 gives 115,
        // raised to 128, and pw 700 gives 161, capped at 144. The main pane takes the rest after
        // 10 px gaps.
        sideW = Math.max(128, Math.min(144, Math.round(pw * 0.23f)));
        mainX = sideX + sideW + 10;
        mainW = (px + pw - 10) - mainX;

        // The page widgets go first, and the popup's widgets are added only if editing is still
        // set after the checks above.
        buildHeader();
        buildSidebar();
        buildMain();
        if (editing != null) {
            buildEditor();
        }
    }

    /**
     * Register a widget with the page — parked (paint-only) while the list
     * editor is open, live otherwise.
     */
    private <T extends GuiEventListener & Renderable & NarratableEntry> T page(T widget) {
        // The choice is made per build, so opening or closing the popup takes effect only on the
        // build that follows.
        if (editing != null) {
            frozen.add(widget);
        } else {
            m_142416_(widget);
        }
        return widget;
    }

    private void buildHeader() {
        // Buttons are laid right to left in 18 px cells from 8 px inside the panel edge: close,
        // back, then, for a zone, logs and members. They end at the 38 and 82 px widths that
        // headerButtonsLeft assumes.
        int right = px + pw - 8;
        page(UiButton.icon(right - 18, py + 6, 18, UiIcon.CLOSE,
            Component.m_237115_("tmpprotect.ui.close"), UiButton.Style.GHOST, this::closeAll));
        page(UiButton.icon(right - 38, py + 6, 18, UiIcon.CHEVRON_LEFT,
            Component.m_237115_("tmpprotect.ui.back"), UiButton.Style.GHOST, this::back));
        if (zoneMode()) {
            // The zone buttons stay in place but are disabled once the zone is gone.
            boolean exists = zone() != null;
            page(UiButton.icon(right - 62, py + 6, 18, UiIcon.LOGS,
                Component.m_237119_(), UiButton.Style.GHOST, () -> ClientNet.requestLogs(zoneName))
                .tooltip(Component.m_237115_("tmpprotect.ui.action.logs"),
                    Component.m_237115_("tmpprotect.ui.flags.logs.hint")).enabled(exists));
            // The members screen gets this screen as its parent.
            page(UiButton.icon(right - 82, py + 6, 18, UiIcon.MEMBERS,
                Component.m_237119_(), UiButton.Style.GHOST,
                () -> f_96541_.m_91152_(new MembersScreen(state, this, zoneName)))
                .tooltip(Component.m_237115_("tmpprotect.ui.action.members"),
                    Component.m_237115_("tmpprotect.ui.flags.members.hint")).enabled(exists));
        }
    }

    /**
     * Unlike back, this does not return to the parent screen; it passes null to m_91152_ on the
     * Minecraft instance.
     */
    private void closeAll() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    /**
     * The category list fills the sidebar down to 8 px above the reset-all button, which sits
     * CTRL_H + 2 px above the body bottom.
     */
    private void buildSidebar() {
        if (categoryList == null) {
            categoryList = new UiScrollList<>(0, 0, 10, 10, CAT_H, 2, this::renderCategoryRow, this::clickCategoryRow);
        }
        int resetY = bodyBottom - CTRL_H - 2;
        categoryList.setBounds(sideX, bodyTop, sideW, resetY - 8 - bodyTop);
        categoryList.setItems(categories());
        page(categoryList);

        // Drops every override of this zone or dimension, after confirmation.
        Component label = Component.m_237115_("tmpprotect.ui.flags.reset_all");
        // Disabled when the zone is gone or nothing is overridden, which matches the early return
        // in askResetAll.
        page(new UiButton(sideX, resetY, sideW, 18, label,
            UiIcon.TRASH, UiButton.Style.DANGER, this::askResetAll)
            .tooltip(label, Component.m_237115_("tmpprotect.ui.flags.reset_all.hint"))
            .enabled(hasTarget() && !ownFlags().isEmpty()));
    }

    /** "All" first, then the catalog's categories in its declared order. */
    private List<String> categories() {
        // The contains check keeps each category once, at the position of its first flag in the
        // catalog.
        List<String> out = new ArrayList<>();
        out.add(ALL);
        for (ClientState.FlagInfo f : state.catalog) {
            if (!out.contains(f.category())) {
                out.add(f.category());
            }
        }
        return out;
    }

    private void renderCategoryRow(GuiGraphics g, String cat, int index, int x, int y, int w, int h,
                                   boolean hovered, int mouseX, int mouseY) {
        boolean sel = cat.equals(category);
        if (sel) {
            UiDraw.panel(g, x, y, w, h, 1, UiTheme.SURFACE_SELECTED, UiTheme.ACCENT);
        } else if (hovered) {
            UiDraw.panel(g, x, y, w, h, 1, UiTheme.SURFACE_HOVER, UiDraw.lighten(UiTheme.BORDER, 0.15f));
        }

        // The All row draws a grid glyph; every other category draws its item icon.
        if (ALL.equals(cat)) {
            UiDraw.icon(g, UiIcon.GRID, x + 3, y + 2, 16, sel ? UiTheme.ACCENT : UiTheme.TEXT_DIM);
        } else {
            g.m_280480_(categoryIcon(cat), x + 3, y + 2);
        }

        int count = overrideCount(cat);
        String badge = Integer.toString(count);
        // badgeW is the count's text width plus 8, or 0 with no overrides. The name keeps 8 px
        // clear of the badge, or 4 px from the edge without one; e.g. w 144 and a 14 px badge
        // leave 144 - 23 - 22 = 99 px for the name.
        int badgeW = count > 0 ? f_96547_.m_92895_(badge) + 8 : 0;
        Component name = categoryName(cat);
        int nameMax = w - 23 - (badgeW > 0 ? badgeW + 8 : 4);
        UiDraw.textFit(g, f_96547_, name.getString(), x + 23, y + 6, nameMax, sel || hovered ? UiTheme.TEXT : UiTheme.TEXT_DIM);

        if (count > 0) {
            UiDraw.badge(g, f_96547_, badge, x + w - badgeW - 4, y + 4, UiDraw.alpha(UiTheme.OVERRIDE, 0.18f), UiTheme.OVERRIDE);
        }

        // The tooltip is queued while painting, so it follows the hovered row and shows that
        // category's flag and override counts.
        if (hovered) {
            tooltip(name, Component.m_237110_("tmpprotect.ui.flags.category.hint",
                flagCount(cat), count));
        }
    }

    /**
     * Only a left click on a different category acts; anything else returns false. A switch
     * refilters the flag list and scrolls it back to the top.
     */
    private boolean clickCategoryRow(String cat, int index, double lx, double ly, int button) {
        if (button != 0 || cat.equals(category)) {
            return false;
        }
        category = cat;
        refreshFlagItems();
        flagList.scrollToTop();
        return true;
    }

    /** Overrides in this category, shown as the row's badge. */
    private int overrideCount(String cat) {
        // Counts the override ids whose catalog category matches. For ALL it counts every override
        // found in the catalog, which can be fewer than ownFlags().size().
        int n = 0;
        for (String id : ownFlags().keySet()) {
            String c = categoryOf.get(id);
            if (c != null && (ALL.equals(cat) || c.equals(cat))) {
                n++;
            }
        }
        return n;
    }

    /**
     * For ALL this is the whole catalog size; otherwise the flags declared in that category.
     */
    private int flagCount(String cat) {
        if (ALL.equals(cat)) {
            return state.catalog.size();
        }
        int n = 0;
        for (ClientState.FlagInfo f : state.catalog) {
            if (f.category().equals(cat)) {
                n++;
            }
        }
        return n;
    }

    /** Item icon per category key; unknown keys share a fallback icon. */
    private ItemStack categoryIcon(String cat) {
        // The switch picks an item per known key, and the default branch serves every other key.
        return categoryIcons.computeIfAbsent(cat, k -> new ItemStack(switch (k) {
            case "blocks" -> Items.f_42276_;
            case "interaction" -> Items.f_42342_;
            case "combat" -> Items.f_42383_;
            case "spawning" -> Items.f_42608_;
            case "world" -> Items.f_41996_;
            case "items" -> Items.f_42009_;
            case "movement" -> Items.f_42741_;
            case "server" -> Items.f_42116_;
            case "regen" -> Items.f_42436_;
            case "integration" -> Items.f_42351_;
            default -> Items.f_42516_;
        }));
    }

    /**
     * Uses the translation when the language has the key, and otherwise capitalizes the raw key,
     * e.g. regen shows as Regen. ALL is checked first because charAt(0) needs a non-empty key.
     */
    private static Component categoryName(String cat) {
        if (ALL.equals(cat)) {
            return Component.m_237115_("tmpprotect.ui.flags.category.all");
        }
        String key = "tmpprotect.category." + cat;
        if (Language.m_128107_().m_6722_(key)) {
            return Component.m_237115_(key);
        }
        return Component.m_237113_(Character.toUpperCase(cat.charAt(0)) + cat.substring(1));
    }

    /**
     * Returns early when nothing is overridden or the zone is gone. Otherwise it opens a
     * confirmation that names the count, e.g. 5 overrides, and the zone or dimension, with
     * resetAll as the confirmed action.
     */
    private void askResetAll() {
        int n = ownFlags().size();
        if (n == 0 || !hasTarget()) {
            return;
        }
        Component body = zoneMode()
            ? Component.m_237110_("tmpprotect.ui.flags.reset_all.body.zone", n, zoneName)
            : Component.m_237110_("tmpprotect.ui.flags.reset_all.body.dim", n, ControlCenterScreen.dimName(dimension));
        confirm(Component.m_237115_("tmpprotect.ui.flags.reset_all.title"), body,
            Component.m_237115_("tmpprotect.ui.flags.reset_all.go"), this::resetAll);
    }

    /**
     * The ids are copied before anything is sent, so the pending marks below cover exactly the
     * overrides that existed when the reset was confirmed. A dimension clears all of them with one
     * command.
     */
    private void resetAll() {
        List<String> ids = new ArrayList<>(ownFlags().keySet());
        if (zoneMode()) {
            // Zones reset flag by flag.
            for (String id : ids) {
                ClientNet.run("flag reset " + zoneName + ' ' + id);
            }
        } else {
            ClientNet.run("dimflag clear " + dimension);
        }
        // Every dropped id pulses until the next state update, whichever command form was sent.
        for (String id : ids) {
            markPending(id);
        }
    }

    // ———————————————————————————————————————————————————————— Main pane ————

    private void buildMain() {
        // The toggle sits 24 px inside the pane's right edge, with its label 6 px to its left, and
        // the search field takes what remains less a 10 px gap.
        int toggleX = mainX + mainW - 24;
        Component label = Component.m_237115_("tmpprotect.ui.flags.only_overridden");
        // The label takes at most 40% of the pane (never below 30 px).
        int labelW = Math.min(f_96547_.m_92852_(label), Math.max(30, Math.round(mainW * 0.4f)));
        int labelX = toggleX - 6 - labelW;
        // The field is created once. Its responder returns early when the text equals the last
        // value seen, so refiltering and scrolling to the top happen only on real edits.
        if (searchField == null) {
            searchField = new UiTextField(f_96547_, 0, 0, 10, 18,
                Component.m_237115_("tmpprotect.ui.flags.search"), UiIcon.SEARCH);
            searchField.m_94199_(64);
            searchField.m_94151_(s -> {
                if (s.equals(search)) {
                    return;
                }
                search = s;
                refreshFlagItems();
                flagList.scrollToTop();
            });
        }
        searchField.setFrame(mainX, bodyTop, labelX - 10 - mainX, 18);
        page(searchField);

        if (onlyToggle == null) {
            onlyToggle = new UiToggle(0, 0, onlyOverridden, UiTheme.OVERRIDE, label, on -> {
                onlyOverridden = on;
                refreshFlagItems();
                flagList.scrollToTop();
            });
            onlyToggle.tooltip(label, Component.m_237115_("tmpprotect.ui.flags.only_overridden.hint"));
            onlyLabel = new ToggleLabel(label);
        }
        onlyToggle.m_252865_(toggleX);
        onlyToggle.m_253211_(bodyTop + 3);
        page(onlyToggle);
        onlyLabel.m_252865_(labelX);
        onlyLabel.m_253211_(bodyTop);
        onlyLabel.m_93674_(labelW); // Re-clip to this frame's space every layout.
        page(onlyLabel);

        // The list starts CTRL_H + 8 px below the body top, under the search row.
        listTop = bodyTop + CTRL_H + 8;
        if (flagList == null) {
            flagList = new UiScrollList<>(0, 0, 10, 10, ROW_H, ROW_GAP, this::renderFlagRow, this::clickFlagRow);
        }
        flagList.setBounds(mainX, listTop, mainW, bodyBottom - listTop);
        // The items are refilled on every build because the catalog or the overrides may have
        // changed since the last one.
        refreshFlagItems();
        page(flagList);
    }

    /**
     * The null check covers calls made before buildMain has created the flag list.
     */
    private void refreshFlagItems() {
        if (flagList == null) {
            return;
        }
        flagList.setItems(filteredFlags());
        flagList.setEmptyText(emptyText());
    }

    /**
     * Filters by category, then by overridden-only, then by search, and keeps catalog order. A
     * missing zone yields an empty list, so emptyText's zone-gone message is the one shown.
     */
    private List<ClientState.FlagInfo> filteredFlags() {
        List<ClientState.FlagInfo> out = new ArrayList<>();
        if (!hasTarget()) {
            return out;
        }
        // Accent-folded: a typed "ete" finds "Entités".
        String q = fold(search.trim());
        Map<String, Object> own = ownFlags();
        for (ClientState.FlagInfo f : state.catalog) {
            if (!ALL.equals(category) && !f.category().equals(category)) {
                continue;
            }
            if (onlyOverridden && !own.containsKey(f.id())) {
                continue;
            }
            if (!q.isEmpty() && !matches(f, q)) {
                continue;
            }
            out.add(f);
        }
        return out;
    }

    /** Match on id, mod, and the folded name and description. */
    private static boolean matches(ClientState.FlagInfo f, String q) {
        // The query arrives already folded. The id is tested as it is, the mod name lowercased,
        // and the name and description folded, so accent-free queries match translated text.
        if (f.id().contains(q) || (f.isMod() && f.mod().toLowerCase(Locale.ROOT).contains(q))) {
            return true;
        }
        if (fold(flagName(f).getString()).contains(q)) {
            return true;
        }
        Component d = flagDescription(f);
        return d != null && fold(d.getString()).contains(q);
    }

    /** NFD-decomposed, combining marks stripped ("é"→"e"), lowercased. */
    private static String fold(String s) {
        // Decomposition splits a letter such as é into e plus a combining accent, and the loop
        // drops the accent because its type is NON_SPACING_MARK; e.g. Entités becomes entites.
        // Lowercasing comes last, under the root locale.
        String n = Normalizer.normalize(s, Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder(n.length());
        for (int i = 0; i < n.length(); i++) {
            char ch = n.charAt(i);
            if (Character.getType(ch) != Character.NON_SPACING_MARK) {
                sb.append(ch);
            }
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    /** Empty-state text from the active filter combination. */
    private Component emptyText() {
        // Messages are checked in priority order: missing zone, then an active search (its text
        // ellipsized to 120 px), then the overridden-only filter, then an empty category.
        if (!hasTarget()) {
            return Component.m_237115_("tmpprotect.ui.flags.zone_gone");
        }
        String q = search.trim();
        if (!q.isEmpty()) {
            return Component.m_237110_("tmpprotect.ui.flags.empty.search", UiDraw.ellipsize(f_96547_, q, 120));
        }
        if (onlyOverridden) {
            return Component.m_237115_("tmpprotect.ui.flags.empty.overridden");
        }
        return Component.m_237115_("tmpprotect.ui.flags.empty.category");
    }

    /**
     * Falls back to the raw id when the language has no name key for the flag.
     */
    private static Component flagName(ClientState.FlagInfo f) {
        String key = "tmpprotect.flag." + f.id() + ".name";
        return Language.m_128107_().m_6722_(key) ? Component.m_237115_(key) : Component.m_237113_(f.id());
    }

    @Nullable
    private static Component flagDescription(ClientState.FlagInfo f) {
        // Null when the language has no description key, so callers skip the description line.
        String key = "tmpprotect.flag." + f.id() + ".description";
        return Language.m_128107_().m_6722_(key) ? Component.m_237115_(key) : null;
    }

    // ———————————————————————————————————————————————————————— Flag rows ————

    /**
     * Controls fixed inside the right edge of a row — painted per row and
     * hit-tested from the click position. Memoized per width.
     */
    private Controls controls(int rowW) {
        // The memo's right edge plus its margin gives back the row width it was built for.
        Controls cached = controlsCache;
        if (cached != null && cached.x() + cached.width() + 6 == rowW) {
            return cached;
        }
        // With a row width of 320 the row is wide: inheritW is the label width plus 12, clamped to
        // 40..72, and the body holds two value segments. Narrow rows use a fixed 20 px cell and a
        // 60 px body.
        boolean wide = rowW >= WIDE_ROW;
        // Narrow rows use fixed icon-only cells.
        int inheritW = wide ? Math.max(40, Math.min(72, f_96547_.m_92852_(inheritLabel()) + 12)) : 20;
        int bodyW = wide ? 2 * valueSegmentWidth() : 60;
        // x leaves a 6 px right margin; e.g. row 320, inheritW 52 and bodyW 120 give x = 320 - 6 -
        // 52 - 120 = 142, and a narrow row of 240 gives 240 - 6 - 20 - 60 = 154.
        controlsCache = new Controls(rowW - 6 - inheritW - bodyW, 6, CTRL_H, inheritW, bodyW, wide);
        return controlsCache;
    }

    /** One segment's width — the widest value label plus padding, capped at 72. */
    private int valueSegmentWidth() {
        // Starts at 30 px so short labels still get a usable segment; e.g. a widest label of 50
        // gives 62, and one of 70 gives 82, capped at 72.
        int w = 30;
        for (String key : VALUE_KEYS) {
            w = Math.max(w, f_96547_.m_92852_(Component.m_237115_(key)));
        }
        return Math.min(w + 12, 72);
    }

    /** The control part under a row-local position (clicks hit what the paint showed). */
    private static Part partAt(ClientState.FlagInfo f, Controls c, double lx, double ly) {
        // The vertical band reaches 3 px above and below the drawn strip, so near misses still
        // hit. The horizontal range is exactly the drawn block.
        if (lx < c.x() || lx >= c.x() + c.width() || ly < c.y() - 3 || ly >= c.y() + c.h() + 3) {
            return Part.NONE;
        }
        if (lx < c.bodyX()) {
            return Part.INHERIT;
        }
        double bx = lx - c.bodyX();
        return switch (f.type()) {
            case 0 -> bx < c.firstW() ? Part.FIRST : Part.SECOND;
            // The minus and plus are square cells of side h at the two ends of the body; e.g. h 16
            // and bodyW 120 make bx below 16 MINUS, 104 or more PLUS, and anything between VALUE.
            case 1 -> bx < c.h() ? Part.MINUS
                : bx >= c.bodyW() - c.h() ? Part.PLUS : Part.VALUE;
            // The last h px of a list body is EDIT and the rest is LIST.
            default -> bx >= c.bodyW() - c.h() ? Part.EDIT : Part.LIST;
        };
    }

    /**
     * Records the row width for clickFlagRow before any early return. It then paints the panel,
     * the name and meta line, a pending pulse, the controls for the flag's type, and at most one
     * tooltip.
     */
    private void renderFlagRow(GuiGraphics g, ClientState.FlagInfo f, int index, int x, int y, int w, int h,
                               boolean hovered, int mouseX, int mouseY) {
        lastRowW = w;
        if (!hasTarget()) {
            return;
        }
        boolean own = isOverridden(f);
        ClientState.Resolved eff = effective(f);
        Controls c = controls(w);
        double lx = mouseX - x, ly = mouseY - y;
        // Only a hovered row computes a part, so a row that is not hovered never lights a control.
        Part part = hovered ? partAt(f, c, lx, ly) : Part.NONE;

        UiDraw.panel(g, x, y, w, h, 1, hovered ? UiTheme.SURFACE_HOVER : UiTheme.SURFACE,
            hovered ? UiDraw.lighten(UiTheme.BORDER, 0.15f) : UiTheme.BORDER_SOFT);
        if (own) { // Accent bar on overridden rows.
            UiDraw.roundRect(g, x + 1, y + 1, 3, h - 2, 1, UiTheme.OVERRIDE);
        }

        int tx = x + 10;
        // Text stops 18 px before the control block.
        int textMax = c.x() - 18;
        String name = flagName(f).getString();
        // The name is dimmed for flags whose f.present() is false, which drawMeta also marks with
        // its absent badge.
        UiDraw.textFit(g, f_96547_, name, tx, y + 4, textMax, f.present() ? UiTheme.TEXT : UiTheme.TEXT_DIM);
        drawMeta(g, f, eff, tx, y + 14, textMax, hovered, mouseX, mouseY);

        // Pending: the state has not confirmed this change yet — pulse the
        // control block instead of guessing the new value client-side.
        Long since = pending.get(f.id());
        // Entries older than PENDING_MS stop pulsing but stay in the map until onStateChanged
        // clears it.
        if (since != null && Util.m_137550_() - since < PENDING_MS) {
            // The alpha swings between 0.25 and 0.70; with the clock divided by 120 the sine
            // repeats about every 754 ms (2π × 120).
            float wave = 0.5f + 0.5f * (float) Math.sin((Util.m_137550_() - since) / 120.0);
            UiDraw.roundRect(g, x + c.x() - 1, y + c.y() - 1, c.width() + 2, c.h() + 2, 2,
                UiDraw.alpha(UiTheme.ACCENT, 0.25f + 0.45f * wave));
        }

        switch (f.type()) {
            case 0 -> drawBool(g, f, c, x, y, own, eff, part);
            case 1 -> drawInt(g, f, c, x, y, own, eff, part);
            // List flags get rowHover when the row is hovered outside the controls, so the whole
            // row lights the list control that a click there opens.
            default -> drawList(g, c, x, y, own, eff, part, hovered && part == Part.NONE);
        }

        // A control tooltip wins. Otherwise the name tooltip shows over the name line: from 6 px
        // in to 4 px past the drawn name, and only above y 14.
        if (part != Part.NONE) {
            tooltip(partTooltip(f, part, eff, own));
        } else if (hovered && lx >= 6 && lx < 14 + Math.min(f_96547_.m_92895_(name), textMax) && ly < 14) {
            tooltip(nameTooltip(f));
        }
    }

    /** Id and state badges: `id · SOURCE · [ABSENT]`, cut to what the controls leave. */
    private void drawMeta(GuiGraphics g, ClientState.FlagInfo f, ClientState.Resolved eff, int x, int y, int maxW,
                          boolean hovered, int mouseX, int mouseY) {
        // Space goes to the badges first. The source badge gets at most 110 px after room is kept
        // for the absent badge, and the id shows only if 24 px or more remain; e.g. maxW 200 and a
        // 60 px source badge leave 200 - 60 - 6 = 134 px for the id.
        String absent = f.present() ? null : Component.m_237115_("tmpprotect.ui.flags.mod_absent").getString();
        int absentW = absent != null ? f_96547_.m_92895_(absent) + 8 : 0;
        int srcColor = sourceColor(eff);
        int srcRoom = Math.min(110, maxW - (absentW > 0 ? absentW + 4 : 0) - 8);
        String src = UiDraw.ellipsize(f_96547_, sourceLabel(eff).getString(), Math.max(0, srcRoom));
        int srcW = src.isEmpty() ? 0 : f_96547_.m_92895_(src) + 8;

        int badgesW = srcW + (absentW > 0 ? absentW + (srcW > 0 ? 4 : 0) : 0);
        int bx = x;
        int idMax = maxW - badgesW - 6;
        // When the id is dropped, the badges start at the line's left edge.
        if (idMax >= 24) {
            String id = UiDraw.ellipsize(f_96547_, f.id(), idMax);
            g.m_280056_(f_96547_, id, x, y + 2, UiTheme.TEXT_MUTED, false);
            bx = x + f_96547_.m_92895_(id) + 6;
        }
        if (srcW > 0) {
            // Inherited sources keep their color on a softened plate; defaults sit on a neutral one.
            int bg = eff.source() == ClientState.Source.DEFAULT ? UiTheme.SURFACE_SUNKEN : UiDraw.alpha(srcColor, 0.18f);
            UiDraw.badge(g, f_96547_, src, bx, y, bg, srcColor);
            if (hovered && inside(mouseX, mouseY, bx, y, srcW, 11)) {
                tooltip(sourceLabel(eff), sourceHint(eff));
            }
            bx += srcW + 4;
        }
        // The absent badge is skipped when it would overflow the line.
        if (absent != null && bx + absentW <= x + maxW) {
            UiDraw.badge(g, f_96547_, absent, bx, y, UiDraw.alpha(UiTheme.WARNING, 0.18f), UiTheme.WARNING);
            if (hovered && inside(mouseX, mouseY, bx, y, absentW, 11)) {
                tooltip(Component.m_237115_("tmpprotect.ui.flags.mod_absent"),
                    Component.m_237110_("tmpprotect.ui.flags.mod_absent.hint", f.mod()));
            }
        }
    }

    /**
     * The three segments are indexed 0..2 in parallel arrays of position, width and color. The
     * selected index is 0 (inherit) unless the flag is overridden, and then 1 for true or 2 for
     * false.
     */
    private void drawBool(GuiGraphics g, ClientState.FlagInfo f, Controls c, int x, int y, boolean own,
                          ClientState.Resolved eff, Part part) {
        int cy = y + c.y(), ch = c.h();
        UiDraw.roundRect(g, x + c.x(), cy, c.width(), ch, 1, UiTheme.SURFACE_SUNKEN);

        boolean value = boolValue(eff.value(), f);
        // 0 inherit, 1 value-true, 2 value-false — the slide target.
        int[] sx = {c.x(), c.bodyX(), c.bodyX() + c.firstW()};
        int[] sw = {c.inheritW(), c.firstW(), c.bodyW() - c.firstW()};
        int[] colors = {UiTheme.INHERIT, valueColor(f, true), valueColor(f, false)};
        int selected = own ? (value ? 1 : 2) : 0;
        int effectiveSeg = value ? 1 : 2;
        if (!own) { // Faint fill marks the inherited value.
            UiDraw.roundRect(g, x + sx[effectiveSeg] + 1, cy + 1, sw[effectiveSeg] - 2, ch - 2, 0,
                UiDraw.alpha(colors[effectiveSeg], 0.20f));
        }
        // The active segment slides to its target instead of snapping.
        UiAnim.Smooth slide = slides.computeIfAbsent(f.id(), k -> new UiAnim.Smooth(selected, 20f));
        slide.target(selected);
        // pos is clamped to 0..2 and from is capped at 1, so from + 1 stays inside the arrays;
        // e.g. pos 1.5 draws halfway between the true and false segments, and pos 2 uses from 1
        // with t 1.
        float pos = Math.max(0f, Math.min(2f, slide.get()));
        int from = Math.min(1, (int) pos);
        float t = pos - from;
        int hx = Math.round(sx[from] + (sx[from + 1] - sx[from]) * t);
        int hw = Math.round(sw[from] + (sw[from + 1] - sw[from]) * t);
        int hc = UiDraw.mix(colors[from], colors[from + 1], t);
        // The highlight is mixed 85% toward the segment color over the surface color.
        UiDraw.roundRect(g, x + hx + 1, cy + 1, hw - 2, ch - 2, 0, UiDraw.mix(UiTheme.SURFACE, hc, 0.85f));

        Part[] parts = {Part.INHERIT, Part.FIRST, Part.SECOND};
        for (int i = 0; i < 3; i++) {
            boolean hov = part == parts[i];
            boolean sel = i == selected;
            if (hov && !sel) {
                UiDraw.roundRect(g, x + sx[i] + 1, cy + 1, sw[i] - 2, ch - 2, 0, 0x1E_FFFFFF);
            }
            // The selected segment's text uses SELECTED_TEXT. When the value is inherited, the
            // effective segment keeps its own color, and other segments brighten on hover.
            int fg = sel ? SELECTED_TEXT : (!own && i == effectiveSeg ? colors[i] : (hov ? UiTheme.TEXT : UiTheme.TEXT_MUTED));
            if (c.wide()) {
                Component label = i == 0 ? inheritLabel() : valueLabel(f, i == 1);
                segmentText(g, label.getString(), x + sx[i], cy, sw[i], ch, fg);
            } else {
                UiIcon icon = i == 0 ? UiIcon.LAYERS : (i == 1 ? UiIcon.CHECK : UiIcon.CLOSE);
                UiDraw.icon(g, icon, x + sx[i] + (sw[i] - 8) / 2, cy + (ch - 8) / 2, 8, fg);
            }
        }
    }

    /**
     * Integer stepper: inherit cell, minus cell, centered value and plus cell. The value text
     * takes the override color only when the flag is overridden.
     */
    private void drawInt(GuiGraphics g, ClientState.FlagInfo f, Controls c, int x, int y, boolean own,
                         ClientState.Resolved eff, Part part) {
        int cy = y + c.y(), ch = c.h();
        UiDraw.roundRect(g, x + c.x(), cy, c.width(), ch, 1, UiTheme.SURFACE_SUNKEN);
        drawInheritSegment(g, c, x, cy, !own, part == Part.INHERIT);

        int value = intValue(eff.value(), f);
        // Bounds apply only when max > min; an equal or inverted range leaves both steps enabled,
        // and clickFlagRow skips the clamp the same way.
        boolean bounded = f.max() > f.min();
        boolean canMinus = !bounded || value > f.min();
        boolean canPlus = !bounded || value < f.max();

        // The minus cell starts the body and the plus cell ends it, each h px square, and the
        // value is centered in the bodyW - 2h px between them.
        int minusX = x + c.bodyX(), plusX = x + c.bodyX() + c.bodyW() - ch;
        if (part == Part.MINUS && canMinus) {
            UiDraw.roundRect(g, minusX + 1, cy + 1, ch - 2, ch - 2, 0, 0x24_FFFFFF);
        }
        if (part == Part.PLUS && canPlus) {
            UiDraw.roundRect(g, plusX + 1, cy + 1, ch - 2, ch - 2, 0, 0x24_FFFFFF);
        }
        UiDraw.icon(g, UiIcon.MINUS, minusX + (ch - 8) / 2, cy + (ch - 8) / 2, 8, stepColor(canMinus, part == Part.MINUS));
        UiDraw.icon(g, UiIcon.PLUS, plusX + (ch - 8) / 2, cy + (ch - 8) / 2, 8, stepColor(canPlus, part == Part.PLUS));
        segmentText(g, Integer.toString(value), minusX + ch, cy, c.bodyW() - ch * 2, ch, own ? UiTheme.OVERRIDE : UiTheme.TEXT_DIM);
    }

    private void drawList(GuiGraphics g, Controls c, int x, int y, boolean own, ClientState.Resolved eff,
                          Part part, boolean rowHover) {
        int cy = y + c.y(), ch = c.h();
        UiDraw.roundRect(g, x + c.x(), cy, c.width(), ch, 1, UiTheme.SURFACE_SUNKEN);
        drawInheritSegment(g, c, x, cy, !own, part == Part.INHERIT);

        int n = listValue(eff.value()).size();
        int bx = x + c.bodyX();
        int chipW = c.bodyW() - ch;
        if (part == Part.LIST || rowHover) {
            UiDraw.roundRect(g, bx + 1, cy + 1, chipW - 2, ch - 2, 0, 0x1E_FFFFFF);
        }
        // Fall back to the bare count when the word does not fit.
        String label = entriesLabel(n).getString();
        // The label must fit within 6 px of padding; e.g. in a narrow row the summary is 60 - 16 =
        // 44 px, so a 50 px entries label collapses to the bare number.
        if (f_96547_.m_92895_(label) > chipW - 6) {
            label = Integer.toString(n);
        }
        // The entry count is muted when empty and otherwise colored by whether the list is the
        // screen's own.
        segmentText(g, label, bx, cy, chipW, ch, n == 0 ? UiTheme.TEXT_MUTED : (own ? UiTheme.OVERRIDE : UiTheme.TEXT_DIM));

        int ex = bx + chipW;
        if (part == Part.EDIT) {
            UiDraw.roundRect(g, ex + 1, cy + 1, ch - 2, ch - 2, 0, 0x24_FFFFFF);
        }
        boolean lit = part == Part.EDIT || part == Part.LIST || rowHover;
        UiDraw.icon(g, UiIcon.EDIT, ex + (ch - 8) / 2, cy + (ch - 8) / 2, 8, lit ? UiTheme.ACCENT : UiTheme.TEXT_DIM);
    }

    /**
     * Callers pass !own as selected, so the cell is filled while the value is inherited. A 1 px
     * rule always follows at the body's left edge.
     */
    private void drawInheritSegment(GuiGraphics g, Controls c, int x, int cy, boolean selected, boolean hovered) {
        int sx = x + c.x();
        if (selected) {
            UiDraw.roundRect(g, sx + 1, cy + 1, c.inheritW() - 2, c.h() - 2, 0, UiDraw.mix(UiTheme.SURFACE, UiTheme.INHERIT, 0.85f));
        } else if (hovered) {
            UiDraw.roundRect(g, sx + 1, cy + 1, c.inheritW() - 2, c.h() - 2, 0, 0x1E_FFFFFF);
        }
        int fg = selected ? SELECTED_TEXT : (hovered ? UiTheme.TEXT : UiTheme.TEXT_MUTED);
        if (c.wide()) {
            segmentText(g, inheritLabel().getString(), sx, cy, c.inheritW(), c.h(), fg);
        } else {
            UiDraw.icon(g, UiIcon.LAYERS, sx + (c.inheritW() - 8) / 2, cy + (c.h() - 8) / 2, 8, fg);
        }
        g.m_280509_(x + c.bodyX(), cy + 3, x + c.bodyX() + 1, cy + c.h() - 3, UiTheme.BORDER_SOFT);
    }

    /**
     * Ellipsizes to w - 6 and centers the text horizontally; the vertical offset is (h - 8) / 2,
     * which is 4 px in a 16 px strip.
     */
    private void segmentText(GuiGraphics g, String text, int x, int y, int w, int h, int color) {
        String s = UiDraw.ellipsize(f_96547_, text, w - 6);
        g.m_280056_(f_96547_, s, x + (w - f_96547_.m_92895_(s)) / 2, y + (h - 8) / 2, color, false);
    }

    /** Step arrows go quiet once the value sits at its bound. */
    private static int stepColor(boolean enabled, boolean hovered) {
        if (!enabled) {
            return UiDraw.alpha(UiTheme.TEXT_MUTED, 0.5f);
        }
        return hovered ? UiTheme.TEXT : UiTheme.TEXT_DIM;
    }

    /**
     * Only left clicks act, and nothing acts once the zone is gone.
     */
    private boolean clickFlagRow(ClientState.FlagInfo f, int index, double lx, double ly, int button) {
        if (button != 0 || !hasTarget()) {
            return false;
        }
        // lastRowW is the width the rows last painted at, so this hit-test matches the drawn
        // controls.
        Part part = partAt(f, controls(lastRowW), lx, ly);
        boolean own = isOverridden(f);
        if (part == Part.INHERIT) {
            // Clicking inherit on a value that is already inherited does nothing.
            if (!own) {
                return false;
            }
            sendReset(f);
            return true;
        }
        ClientState.Resolved eff = effective(f);
        switch (f.type()) {
            case 0 -> {
                if (part != Part.FIRST && part != Part.SECOND) {
                    return false;
                }
                boolean v = part == Part.FIRST;
                if (own && boolValue(eff.value(), f) == v) {
                    return false; // Already what this click asks for.
                }
                sendSet(f, Boolean.toString(v));
                return true;
            }
            case 1 -> {
                if (part != Part.MINUS && part != Part.PLUS) {
                    return false;
                }
                // The step is 10 when m_96638_ returns true, otherwise 1.
                int step = m_96638_() ? 10 : 1;
                int current = intValue(eff.value(), f);
                // With bounds the result is clamped; e.g. value 95, max 100 and step 10 send 100,
                // and at 100 the clamp gives 100 again, so nothing is sent.
                int next = current + (part == Part.PLUS ? step : -step);
                if (f.max() > f.min()) {
                    next = Math.max(f.min(), Math.min(f.max(), next));
                }
                if (next == current) {
                    return false;
                }
                sendSet(f, Integer.toString(next));
                return true;
            }
            default -> {
                // For list flags any click outside the inherit cell opens the popup, matching the
                // whole-row hover highlight.
                openEditor(f);
                return true;
            }
        }
    }

    // ———————————————————————————————————————————————————— Commands & pending ————

    private void sendSet(ClientState.FlagInfo f, String value) {
        if (zoneMode()) {
            ClientNet.run("flag set " + zoneName + ' ' + f.id() + ' ' + value);
        } else {
            ClientNet.run("dimflag set " + dimension + ' ' + f.id() + ' ' + value);
        }
        markPending(f.id());
    }

    /**
     * Sends flag reset with the zone name, or dimflag reset with the dimension, followed by the
     * flag id, then marks the flag pending.
     */
    private void sendReset(ClientState.FlagInfo f) {
        if (zoneMode()) {
            ClientNet.run("flag reset " + zoneName + ' ' + f.id());
        } else {
            ClientNet.run("dimflag reset " + dimension + ' ' + f.id());
        }
        markPending(f.id());
    }

    /**
     * Overwrites any earlier time for the same id, restarting its pulse.
     */
    private void markPending(String id) {
        pending.put(id, Util.m_137550_());
    }

    // ———————————————————————————————————————————————————— Labels & tooltips ————

    private Component inheritLabel() {
        return Component.m_237115_(zoneMode() ? "tmpprotect.ui.flags.inherit" : "tmpprotect.ui.flags.default");
    }

    /** Flags allowed by default read allowed/refused; the others read active/inactive. */
    private static Component valueLabel(ClientState.FlagInfo f, boolean v) {
        if (f.defBool()) {
            return Component.m_237115_(v ? "tmpprotect.ui.flags.value.allowed" : "tmpprotect.ui.flags.value.refused");
        }
        return Component.m_237115_(v ? "tmpprotect.ui.flags.value.active" : "tmpprotect.ui.flags.value.inactive");
    }

    /**
     * Flags that default to true use the allow and deny colors; the others use the accent for true
     * and INACTIVE for false.
     */
    private static int valueColor(ClientState.FlagInfo f, boolean v) {
        if (f.defBool()) {
            return v ? UiTheme.ALLOW : UiTheme.DENY;
        }
        return v ? UiTheme.ACCENT : INACTIVE;
    }

    private static Component entriesLabel(int n) {
        if (n == 0) {
            return Component.m_237115_("tmpprotect.ui.flags.entries.none");
        }
        if (n == 1) {
            return Component.m_237115_("tmpprotect.ui.flags.entries.one");
        }
        return Component.m_237110_("tmpprotect.ui.flags.entries", n);
    }

    /**
     * Short text for a value of the flag's type; partTooltip uses it to preview the value an
     * inherit click would land on.
     */
    private static Component describe(ClientState.FlagInfo f, Object value) {
        return switch (f.type()) {
            case 0 -> valueLabel(f, boolValue(value, f));
            case 1 -> Component.m_237113_(Integer.toString(intValue(value, f)));
            default -> entriesLabel(listValue(value).size());
        };
    }

    /**
     * PARENT names the zone it came from; String.valueOf turns a null name into the text null.
     */
    private static Component sourceLabel(ClientState.Resolved r) {
        return switch (r.source()) {
            case OWN -> Component.m_237115_("tmpprotect.ui.flags.source.own");
            case PARENT -> Component.m_237110_("tmpprotect.ui.flags.source.parent", String.valueOf(r.from()));
            case DIMENSION -> Component.m_237115_("tmpprotect.ui.flags.source.dimension");
            case DEFAULT -> Component.m_237115_("tmpprotect.ui.flags.source.default");
        };
    }

    /**
     * The DIMENSION hint names r.from() when it is set and otherwise this screen's dim().
     */
    private Component sourceHint(ClientState.Resolved r) {
        return switch (r.source()) {
            case OWN -> Component.m_237115_(zoneMode() ? "tmpprotect.ui.flags.source.own.hint"
                : "tmpprotect.ui.flags.source.own_dim.hint");
            case PARENT -> Component.m_237110_("tmpprotect.ui.flags.source.parent.hint", String.valueOf(r.from()));
            case DIMENSION -> Component.m_237110_("tmpprotect.ui.flags.source.dimension.hint",
                ControlCenterScreen.dimName(r.from() != null ? r.from() : dim()));
            case DEFAULT -> Component.m_237115_("tmpprotect.ui.flags.source.default.hint");
        };
    }

    /**
     * Parent sources and a dimension source without a name share one fixed color; a named
     * dimension takes its color from ControlCenterScreen.dimColor.
     */
    private static int sourceColor(ClientState.Resolved r) {
        return switch (r.source()) {
            case OWN -> UiTheme.OVERRIDE;
            case PARENT -> -4174888;
            case DIMENSION -> r.from() != null ? ControlCenterScreen.dimColor(r.from()) : -4174888;
            case DEFAULT -> UiTheme.TEXT_MUTED;
        };
    }

    /** Name, description if any, and the raw id when the name differs from it. */
    private List<Component> nameTooltip(ClientState.FlagInfo f) {
        List<Component> lines = new ArrayList<>();
        Component name = flagName(f);
        lines.add(name);
        Component d = flagDescription(f);
        if (d != null) {
            lines.add(d);
        }
        // The id line is added only when a translated name exists, because the fallback name is
        // the id itself.
        if (!name.getString().equals(f.id())) {
            lines.add(Component.m_237113_(f.id()).m_130938_(s -> s.m_178520_(9205411)));
        }
        return lines;
    }

    /**
     * INHERIT previews where a reset would land, using inherited and describe. The boolean parts
     * say whether a click would change anything, using the same own-and-equal test as
     * clickFlagRow. LIST and EDIT fall to listTooltip.
     */
    private List<Component> partTooltip(ClientState.FlagInfo f, Part part, ClientState.Resolved eff, boolean own) {
        switch (part) {
            case INHERIT -> {
                ClientState.Resolved inh = inherited(f);
                Component hint = zoneMode()
                    ? Component.m_237110_("tmpprotect.ui.flags.inherit.hint", describe(f, inh.value()), sourceLabel(inh))
                    : Component.m_237110_("tmpprotect.ui.flags.default.hint", describe(f, inh.value()));
                return List.of(inheritLabel(), hint);
            }
            case FIRST, SECOND -> {
                boolean v = part == Part.FIRST;
                Component label = valueLabel(f, v);
                if (own && boolValue(eff.value(), f) == v) {
                    return List.of(label, Component.m_237115_("tmpprotect.ui.flags.current"));
                }
                return List.of(label, Component.m_237110_("tmpprotect.ui.flags.set_to", label));
            }
            case MINUS -> {
                return List.of(Component.m_237115_("tmpprotect.ui.flags.int.minus"));
            }
            case PLUS -> {
                return List.of(Component.m_237115_("tmpprotect.ui.flags.int.plus"));
            }
            case VALUE -> {
                return List.of(Component.m_237113_(Integer.toString(intValue(eff.value(), f))),
                    Component.m_237110_("tmpprotect.ui.flags.int.range", f.min(), f.max()));
            }
            default -> {
                return listTooltip(eff);
            }
        }
    }

    /** Edit hint, entry count, and the first six entries. */
    private List<Component> listTooltip(ClientState.Resolved eff) {
        // E.g. 8 entries show the first six joined by commas, then a trailing ellipsis.
        List<String> entries = listValue(eff.value());
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237115_("tmpprotect.ui.flags.list.edit"));
        lines.add(entriesLabel(entries.size()));
        if (!entries.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < Math.min(6, entries.size()); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(entries.get(i));
            }
            if (entries.size() > 6) {
                sb.append(", \u2026");
            }
            lines.add(Component.m_237113_(sb.toString()));
        }
        return lines;
    }

    // ——————————————————————————————— Flag list editor (popup) ————
    //
    // List flags open this popup over the flag list: a wrapping chip field
    // with per-entry removal, an add field with item/mob id completion and
    // icon previews, a copy of the inherited entries (zones), and a reset
    // that needs a second click to confirm.

    /** Completion ids, built on first use. */
    @Nullable
    private static List<String> itemIds;
    /**
     * Both id lists are static, so they are shared by every screen instance and sorted at most
     * once.
     */
    @Nullable
    private static List<String> mobIds;

    /** Chip icons per kind and entry. */
    private final Map<String, ItemStack> entryIcons = new HashMap<>();

    // ── Editor state and lifecycle.

    private void openEditor(ClientState.FlagInfo f) {
        // Clears any armed reset and the chip scroll before calling m_232761_, so nothing from an
        // earlier popup carries over. The new field's responder recomputes the inline suggestion
        // on every edit.
        editing = f.id();
        editorOpenedAt = Util.m_137550_();
        resetArmedAt = 0;
        editorScroll.snap(0f);
        editorField = new UiTextField(f_96547_, 0, 0, 10, 18, entryHint(kindOf(f)), UiIcon.PLUS);
        editorField.m_94199_(256);
        editorField.m_94151_(s -> updateSuggestion(f, s));
        m_232761_();
    }

    /**
     * Clearing editing before m_232761_ lets the page widgets go live again on the next build.
     */
    private void closeEditor() {
        editing = null;
        resetArmedAt = 0;
        m_232761_();
    }

    // ── Geometry: painter and hit-tests read the same layout.

    /** The popup box, centered and bounded by the panel. */
    private int[] editorBox() {
        // At most 360 x 236, and never more than 30 px narrower or 24 px shorter than the panel;
        // e.g. a 300 x 220 panel gives 270 x 196, centered.
        int w = Math.min(360, pw - 30);
        int h = Math.min(236, ph - 24);
        return new int[]{px + (pw - w) / 2, py + (ph - h) / 2, w, h};
    }

    /**
     * Recomputed from live state on every paint, click and scroll, so chips follow state updates
     * without a stored copy.
     */
    private EditorLayout editorLayout(ClientState.FlagInfo f) {
        int[] b = editorBox();
        boolean own = isOverridden(f);
        ClientState.Resolved eff = effective(f);
        List<String> entries = listValue(eff.value());

        int contentW = b[2] - 16;
        List<FormattedCharSequence> info = f_96547_.m_92923_(editorInfo(own, eff, entries), contentW);
        // At most three info lines, fewer when the popup is short.
        int lines = info.isEmpty() ? 0 : Math.max(1, Math.min(Math.min(3, info.size()), (b[3] - 140) / 10));

        int areaX = b[0] + 8;
        // The chip area starts below the 38 px header, the info lines and 4 px, and ends 62 px
        // above the box bottom to leave room for the add row and the footer; e.g. y 0, h 236 and
        // three lines give an area from 72 to 174, 102 px tall.
        int areaY = b[1] + 38 + lines * 10 + 4;
        int areaW = contentW;
        int areaH = b[1] + b[3] - 62 - areaY;

        List<Chip> chips = layoutChips(f, entries, areaX, areaY, areaW);
        // Scroll content height: from the area top to the bottom of the last chip.
        int contentH = chips.isEmpty() ? 0 : chips.get(chips.size() - 1).y() + CHIP_H + 4 - areaY;
        return new EditorLayout(b[0], b[1], b[2], b[3], info, lines, areaX, areaY, areaW, areaH,
            chips, contentH, entries, own);
    }

    /** Greedy-wrapped chip rows, in entry order; reused by hit-test and paint. */
    private List<Chip> layoutChips(ClientState.FlagInfo f, List<String> entries, int ax, int ay, int aw) {
        // Each chip is lead + text + 16 px, where lead is 19 px with an icon and 6 without, and
        // the text is capped so no chip exceeds the area width less 8. A chip wraps when it would
        // pass the right margin unless it is first on its row; e.g. in a 320 px area, chips of 100
        // px fit three per row.
        List<Chip> out = new ArrayList<>();
        int lead = hasIcons(kindOf(f)) ? 19 : 6;
        int left = ax + 4;
        int max = ax + aw - 4;
        int cx = left;
        int cy = ay + 4;
        for (String e : entries) {
            int textW = Math.min(f_96547_.m_92895_(e), aw - 8 - lead - 16);
            int w = lead + textW + 16;
            if (cx + w > max && cx > left) {
                cx = left;
                cy += CHIP_H + 4;
            }
            out.add(new Chip(e, cx, cy, w));
            cx += w + 4;
        }
        return out;
    }

    /**
     * Chooses the message by ownership first: owned lists by mode and emptiness, inherited lists
     * by where the value comes from.
     */
    private Component editorInfo(boolean own, ClientState.Resolved eff, List<String> entries) {
        if (own) {
            if (!zoneMode()) {
                return Component.m_237115_("tmpprotect.ui.flags.list.own_dim");
            }
            return Component.m_237115_(entries.isEmpty() ? "tmpprotect.ui.flags.list.own_empty" : "tmpprotect.ui.flags.list.own");
        }
        return switch (eff.source()) {
            case PARENT -> Component.m_237110_("tmpprotect.ui.flags.list.from_parent", String.valueOf(eff.from()));
            case DIMENSION -> Component.m_237115_("tmpprotect.ui.flags.list.from_dimension");
            default -> Component.m_237115_("tmpprotect.ui.flags.list.default");
        };
    }

    // ── Widgets (painted in the overlay pass).

    private void buildEditor() {
        // Returns without widgets when the flag has left the catalog.
        ClientState.FlagInfo f = state.flag(editing);
        if (f == null) {
            return;
        }
        EditorLayout l = editorLayout(f);
        editorButtons.clear();

        int x = l.x(), w = l.w();
        int bottom = l.y() + l.h();
        int rowY = bottom - 56; // Add row, above the bottom rule.

        Component addLabel = Component.m_237115_("tmpprotect.ui.flags.list.add");
        int addW = f_96547_.m_92852_(addLabel) + 30;
        boolean held = kindOf(f) == EntryKind.ITEM;
        // The field gets what remains after the margins, the add button and, for item lists, a 22
        // px held-item cell; e.g. w 360 and a 60 px add button leave 360 - 16 - 60 - 4 - 22 = 258.
        int fieldW = w - 16 - addW - 4 - (held ? 22 : 0);
        editorField.setFrame(x + 8, rowY, fieldW, 18);
        // Added with m_7787_ rather than page, because page would park it while editing is set.
        m_7787_(editorField);

        int ax = x + 8 + fieldW + 4;
        if (held) {
            Component heldLabel = Component.m_237115_("tmpprotect.ui.flags.list.held");
            editorButton(UiButton.icon(ax, rowY, 18, UiIcon.BOX, heldLabel,
                UiButton.Style.SECONDARY, () -> addHeld(f))
                .tooltip(heldLabel, Component.m_237115_("tmpprotect.ui.flags.list.held.hint")));
            ax += 22;
        }
        editorButton(new UiButton(ax, rowY, addW, 18, addLabel, UiIcon.PLUS,
            UiButton.Style.PRIMARY, () -> addTyped(f)));

        // Footer: reset or copy on the left, Done on the right.
        int fy = bottom - 24;
        Component doneLabel = Component.m_237115_("tmpprotect.ui.flags.list.done");
        // The Done button is at least 70 px wide.
        int doneW = Math.max(70, f_96547_.m_92852_(doneLabel) + 30);
        editorButton(new UiButton(x + w - 8 - doneW, fy, doneW, 18, doneLabel, UiIcon.CHECK,
            UiButton.Style.PRIMARY, this::closeEditor));

        // The left footer button may use the width left over after the margins, the Done button
        // and an 8 px gap.
        int leftMax = w - 16 - doneW - 8;
        // An owned list offers the two-step reset. An inherited list in zone mode with entries
        // offers a copy instead. Otherwise the left side stays empty.
        if (l.own()) {
            // Zone → inherit, dimension → clear; a second click confirms.
            Component label = resetArmed() ? Component.m_237115_("tmpprotect.ui.flags.list.confirm")
                : Component.m_237115_(zoneMode() ? "tmpprotect.ui.flags.inherit" : "tmpprotect.ui.flags.list.clear");
            Component hint = Component.m_237115_(zoneMode()
                ? "tmpprotect.ui.flags.list.reset.zone.hint" : "tmpprotect.ui.flags.list.reset.dim.hint");
            editorButton(new UiButton(x + 8, fy, Math.min(leftMax, f_96547_.m_92852_(label) + 30), 18,
                label, zoneMode() ? UiIcon.LAYERS : UiIcon.TRASH, UiButton.Style.DANGER,
                () -> resetList(f))
                .tooltip(label, hint));
        } else if (zoneMode() && !l.entries().isEmpty()) {
            // Copies the inherited entries into this zone's own list.
            Component label = Component.m_237115_("tmpprotect.ui.flags.list.copy");
            // Captured now, so the copy sends the entries shown when the popup was built.
            List<String> inheritedEntries = l.entries();
            editorButton(new UiButton(x + 8, fy, Math.min(leftMax, f_96547_.m_92852_(label) + 30), 18,
                label, UiIcon.COPY, UiButton.Style.SECONDARY, () -> addEntries(f, inheritedEntries))
                .tooltip(label, Component.m_237110_("tmpprotect.ui.flags.list.copy.hint", inheritedEntries.size())));
        }

        // Give the add field the keyboard.
        m_7522_(editorField);
    }

    /**
     * Collected for renderOverlay and registered through m_7787_, so the button stays live while
     * the page is parked.
     */
    private void editorButton(UiButton b) {
        editorButtons.add(b);
        m_7787_(b);
    }

    /**
     * Armed for ARM_MS after the first click; e.g. a second click 2 s later resets, while one 3.5
     * s later arms again.
     */
    private boolean resetArmed() {
        return resetArmedAt != 0 && Util.m_137550_() - resetArmedAt < ARM_MS;
    }

    /** Two-step reset: the first click arms, the second resets via [#sendReset]. */
    private void resetList(ClientState.FlagInfo f) {
        if (!resetArmed()) {
            resetArmedAt = Util.m_137550_();
            m_232761_(); // The tick disarms once ARM_MS passes; the label carries the confirmation.
            return;
        }
        // Disarmed before sending, so a further click starts a new arm cycle.
        resetArmedAt = 0;
        sendReset(f);
        m_232761_();
    }

    /**
     * Splits on commas and normalizes each part by the flag's entry kind, skipping blank parts;
     * e.g. stone, , dirt in an item list yields minecraft:stone and minecraft:dirt.
     */
    private void addTyped(ClientState.FlagInfo f) {
        EntryKind kind = kindOf(f);
        List<String> parsed = new ArrayList<>();
        for (String part : editorField.m_94155_().split(",")) {
            String e = normalizeEntry(kind, part);
            if (e == null) {
                toasts.error(Component.m_237110_("tmpprotect.ui.flags.list.invalid", part.trim()));
                return; // Nothing sent: one invalid entry rejects the whole input.
            }
            if (!e.isEmpty()) {
                parsed.add(e);
            }
        }
        if (addEntries(f, parsed)) {
            editorField.m_94144_(""); // Cleared only after acceptance.
        }
    }

    /**
     * Needs the client and its player. The entry is the registry id of the item in the stack from
     * m_21205_; an empty stack shows an error toast.
     */
    private void addHeld(ClientState.FlagInfo f) {
        if (f_96541_ == null || f_96541_.f_91074_ == null) {
            return;
        }
        ItemStack held = f_96541_.f_91074_.m_21205_();
        if (held.m_41619_()) {
            toasts.error(Component.m_237115_("tmpprotect.ui.flags.list.held.none"));
            return;
        }
        addEntries(f, List.of(BuiltInRegistries.f_257033_.m_7981_(held.m_41720_()).toString()));
    }

    // ── Applying changes: single adds and removes (zone) or the whole list (dimension).

    private boolean addEntries(ClientState.FlagInfo f, List<String> entries) {
        // Duplicates are checked case-insensitively against the screen's own list, not the
        // inherited one, and within the batch; each is reported with an info toast and skipped.
        // Returns false when nothing is left, which keeps the typed text in the field.
        List<String> current = listValue(ownFlags().get(f.id()));
        List<String> added = new ArrayList<>();
        for (String e : entries) {
            if (containsIgnoreCase(current, e) || containsIgnoreCase(added, e)) {
                toasts.info(Component.m_237110_("tmpprotect.ui.flags.list.duplicate", e));
                continue;
            }
            added.add(e);
        }
        if (added.isEmpty()) {
            return false;
        }
        if (zoneMode()) {
            // Zones add entry by entry.
            for (String e : added) {
                ClientNet.run("flag add " + zoneName + ' ' + f.id() + ' ' + e);
            }
        } else {
            // Dimensions receive the merged list in one set.
            List<String> merged = new ArrayList<>(current);
            merged.addAll(added);
            // E.g. an own list of minecraft:stone plus minecraft:dirt sends dimflag set with the
            // id and minecraft:stone,minecraft:dirt.
            ClientNet.run("dimflag set " + dimension + ' ' + f.id() + ' ' + String.join(",", merged));
        }
        markPending(f.id());
        return true;
    }

    /**
     * pendingRemoval is keyed by the lowercased entry alone, so the chip is greyed and ignores
     * clicks until onStateChanged clears the set.
     */
    private void removeEntry(ClientState.FlagInfo f, String entry) {
        if (zoneMode()) {
            ClientNet.run("flag remove " + zoneName + ' ' + f.id() + ' ' + entry);
        } else {
            // Dimensions resend the remaining list, or reset once it is empty.
            List<String> next = listValue(ownFlags().get(f.id()));
            // The match ignores case, so every casing of the entry is dropped together.
            next.removeIf(s -> s.equalsIgnoreCase(entry));
            if (next.isEmpty()) {
                ClientNet.run("dimflag reset " + dimension + ' ' + f.id());
            } else {
                ClientNet.run("dimflag set " + dimension + ' ' + f.id() + ' ' + String.join(",", next));
            }
        }
        // No optimistic removal: the chip stays, inert, until the state update arrives.
        pendingRemoval.add(entry.toLowerCase(Locale.ROOT));
        markPending(f.id());
    }

    private static boolean containsIgnoreCase(List<String> list, String entry) {
        for (String s : list) {
            if (s.equalsIgnoreCase(entry)) {
                return true;
            }
        }
        return false;
    }

    // ── Entry vocabularies: id sets the editor knows, and their normalization.

    private static EntryKind kindOf(ClientState.FlagInfo f) {
        // Chosen by exact id, so any other list flag gets plain text entries, with no icons and no
        // completion.
        return switch (f.id()) {
            case "itemblocks" -> EntryKind.ITEM;
            case "mob-spawn-list", "mob-spawn-allowlist" -> EntryKind.MOB;
            case "exec-command-blacklist" -> EntryKind.COMMAND;
            default -> EntryKind.TEXT;
        };
    }

    private static boolean hasIcons(EntryKind kind) {
        return kind == EntryKind.ITEM || kind == EntryKind.MOB;
    }

    private static Component entryHint(EntryKind kind) {
        return Component.m_237115_(switch (kind) {
            case ITEM -> "tmpprotect.ui.flags.list.hint.item";
            case MOB -> "tmpprotect.ui.flags.list.hint.mob";
            case COMMAND -> "tmpprotect.ui.flags.list.hint.command";
            case TEXT -> "tmpprotect.ui.flags.list.hint.text";
        });
    }

    /**
     * The entry as it is sent, the empty string for blank input, or
     * {@code null} when the input does not parse.
     */
    @Nullable
    private static String normalizeEntry(EntryKind kind, String raw) {
        // Trims first, and blank input returns an empty string, which addTyped skips. Item and mob
        // ids are lowercased, qualified with minecraft: when bare, and accepted only when
        // m_135820_ returns non-null; e.g. Stone becomes minecraft:stone.
        String e = raw.trim();
        if (e.isEmpty()) {
            return "";
        }
        switch (kind) {
            // E.g. //tp @s loses both slashes and everything from the first space, leaving tp; a
            // bare slash leaves nothing and is rejected.
            case COMMAND:
                // Strip every leading slash.
                while (e.startsWith("/")) {
                    e = e.substring(1);
                }
                int space = e.indexOf(' ');
                if (space >= 0) {
                    e = e.substring(0, space);
                }
                return e.isEmpty() ? null : e;
            case MOB:
                String m = e.toLowerCase(Locale.ROOT);
                if (m.equals("*")) {
                    return m; // Global wildcard.
                }
                if (m.endsWith(":*")) { // Namespace wildcard — the namespace must be valid.
                    String ns = m.substring(0, m.length() - 2);
                    // The namespace is checked by parsing it with a dummy path appended; an empty
                    // namespace, as in :*, is rejected.
                    return !ns.isEmpty() && ResourceLocation.m_135820_(ns + ":x") != null ? m : null;
                }
                e = m;
                break;
            case ITEM:
                e = e.toLowerCase(Locale.ROOT);
                break;
            default: // Free text passes through verbatim.
                return e;
        }
        // Bare item and mob names are placed in the minecraft namespace before parsing.
        if (!e.contains(":")) {
            e = "minecraft:" + e;
        }
        return ResourceLocation.m_135820_(e) != null ? e : null;
    }

    // ── Completion: extend the last comma segment with the best registry match.

    private static List<String> registryIds(EntryKind kind) {
        // Items leave out minecraft:air. Other kinds have no registry ids, so they never get
        // suggestions.
        if (kind == EntryKind.ITEM) {
            if (itemIds == null) {
                itemIds = sortedIds(BuiltInRegistries.f_257033_.m_6566_(), "minecraft:air");
            }
            return itemIds;
        }
        if (kind == EntryKind.MOB) {
            if (mobIds == null) {
                mobIds = sortedIds(BuiltInRegistries.f_256780_.m_6566_(), null);
            }
            return mobIds;
        }
        return List.of();
    }

    /** Shortest ids first, natural-ordered within each length (diamond < diamond_axe). */
    private static List<String> sortedIds(Set<ResourceLocation> keys, @Nullable String skip) {
        // E.g. minecraft:diamond, 17 characters, sorts before minecraft:diamond_axe, 21
        // characters.
        List<String> out = new ArrayList<>();
        for (ResourceLocation key : keys) {
            String id = key.toString();
            if (!id.equals(skip)) {
                out.add(id);
            }
        }
        out.sort(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
        return out;
    }

    /** First (shortest, then natural-first) id extending the typed prefix; never equal to it. */
    @Nullable
    private static String bestMatch(EntryKind kind, String typed) {
        // Qualified input is matched against the full id, bare input against the part after the
        // 10-character minecraft: prefix. Because the list is shortest first, the first hit is the
        // shortest extension; typing exactly diamond skips minecraft:diamond itself and returns
        // the shortest longer id that starts with it.
        String t = typed.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty()) {
            return null;
        }
        boolean qualified = t.contains(":");
        for (String id : registryIds(kind)) {
            if (qualified) {
                if (id.startsWith(t) && id.length() > t.length()) {
                    return id;
                }
            } else if (id.startsWith("minecraft:") && id.startsWith(t, 10) && id.length() > t.length() + 10) {
                return id; // Bare names complete under the minecraft namespace.
            }
        }
        return null;
    }

    /**
     * Re-derive the inline suggestion from the buffer; none while the text is
     * empty or ends in whitespace.
     */
    private void updateSuggestion(ClientState.FlagInfo f, String value) {
        // Only item and mob lists suggest. E.g. stone, dia uses dia as the last segment, and if
        // the match is minecraft:diamond the suggestion is mond, cut 10 + 3 characters in.
        if (editorField == null) {
            return;
        }
        // Cleared first, so a suggestion never outlives the text it was built for.
        editorField.m_94167_(null);
        if (!hasIcons(kindOf(f)) || value.isEmpty() || Character.isWhitespace(value.charAt(value.length() - 1))) {
            return;
        }
        String last = value.substring(value.lastIndexOf(',') + 1).trim().toLowerCase(Locale.ROOT);
        String match = bestMatch(kindOf(f), last);
        if (match == null) {
            return;
        }
        // The suggestion is the rest of the id after what is typed.
        editorField.m_94167_(last.contains(":") ? match.substring(last.length())
            : match.substring(10 + last.length()));
    }

    /** Tab: replace the current segment with its best match, namespace included. */
    private void acceptCompletion(ClientState.FlagInfo f) {
        // Replaces only the last comma segment and leaves the text before it as it is.
        String value = editorField.m_94155_();
        int cut = value.lastIndexOf(',') + 1;
        String match = bestMatch(kindOf(f), value.substring(cut));
        if (match == null) {
            return;
        }
        // A space follows the comma when there is an earlier segment; e.g. stone,dia becomes
        // stone, minecraft:diamond when that is the match.
        editorField.m_94144_(value.substring(0, cut) + (cut > 0 ? " " : "") + match);
    }

    // ── Chips: icons and tooltips.

    private ItemStack entryIcon(EntryKind kind, String entry) {
        // Memoized per kind and entry, e.g. under ITEM|minecraft:stone. Wildcard mob entries share
        // one icon, and entries that do not parse or are not registered share another. Mobs show
        // their spawn egg.
        return entryIcons.computeIfAbsent(kind.name() + '|' + entry, k -> {
            if (kind == EntryKind.MOB && (entry.equals("*") || entry.endsWith(":*"))) {
                return new ItemStack(Items.f_42007_);
            }
            ResourceLocation rl = ResourceLocation.m_135820_(entry);
            if (rl == null) {
                return new ItemStack(Items.f_42127_);
            }
            if (kind == EntryKind.ITEM) {
                Optional<Item> item = BuiltInRegistries.f_257033_.m_6612_(rl);
                return item.isPresent() ? new ItemStack(item.get()) : new ItemStack(Items.f_42127_);
            }
            Optional<EntityType<?>> type = BuiltInRegistries.f_256780_.m_6612_(rl);
            if (type.isEmpty()) {
                return new ItemStack(Items.f_42127_);
            }
            SpawnEggItem egg = SpawnEggItem.m_43213_(type.get());
            return new ItemStack(egg != null ? egg : Items.f_42656_); // Eggless mobs borrow a shared egg.
        });
    }

    /** The entry's display name, or null when it is not registered. */
    @Nullable
    private static Component entryName(EntryKind kind, String entry) {
        // Null for entries that do not parse, are not registered, or are of a kind that is not
        // item or mob.
        ResourceLocation rl = ResourceLocation.m_135820_(entry);
        if (rl == null) {
            return null;
        }
        if (kind == EntryKind.ITEM) {
            Optional<Item> item = BuiltInRegistries.f_257033_.m_6612_(rl);
            return item.isPresent() ? new ItemStack(item.get()).m_41786_() : null;
        }
        if (kind == EntryKind.MOB) {
            Optional<EntityType<?>> type = BuiltInRegistries.f_256780_.m_6612_(rl);
            return type.isPresent() ? type.get().m_20676_() : null;
        }
        return null;
    }

    /**
     * Registered entries show the display name and then the raw id. Unregistered item or mob
     * entries get an unknown line unless they are wildcards.
     */
    private List<Component> chipTooltip(EntryKind kind, String entry, boolean own) {
        List<Component> lines = new ArrayList<>();
        Component name = entryName(kind, entry);
        boolean wildcard = entry.equals("*") || entry.endsWith(":*");
        if (name != null) {
            lines.add(name);
            lines.add(Component.m_237113_(entry));
        } else {
            lines.add(Component.m_237113_(entry));
            if (hasIcons(kind) && !wildcard) {
                lines.add(Component.m_237115_("tmpprotect.ui.flags.list.unknown"));
            }
        }
        // Only owned entries can be removed; the rest are inherited.
        lines.add(Component.m_237115_(own ? "tmpprotect.ui.flags.list.remove"
            : "tmpprotect.ui.flags.list.inherited_entry"));
        return lines;
    }

    // ── Painting: the popup's overlay pass.

    /** The chip under the mouse, or null — clipped like the painter clips. */
    @Nullable
    private Chip chipAt(EditorLayout l, double mouseX, double mouseY) {
        // Misses outside the visible area, so a chip scrolled partly out of view is hit only on
        // its visible part.
        if (!inside(mouseX, mouseY, l.areaX(), l.areaY(), l.areaW(), l.areaH())) {
            return null;
        }
        // The same rounded scroll offset the painter subtracts from chip positions.
        int s = Math.round(editorScroll.get());
        for (Chip c : l.chips()) {
            if (inside(mouseX, mouseY, c.x(), c.y() - s, c.w(), CHIP_H)) {
                return c;
            }
        }
        return null;
    }

    /**
     * E.g. content 150 px high in a 102 px area allows 48 px of scroll; content shorter than the
     * area allows none.
     */
    private float editorMaxScroll(EditorLayout l) {
        return Math.max(0, l.contentH() - l.areaH());
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Paints the separators, the empty-state glyph and, while the popup is open, the parked
        // page widgets.
        int right = px + pw - 8;
        if (zoneMode()) { // Separates the zone actions from navigation.
            g.m_280509_(right - 41, py + 10, right - 40, py + 20, UiTheme.BORDER_SOFT);
        }
        int sepX = sideX + sideW + 4;
        g.m_280509_(sepX, bodyTop, sepX + 1, bodyBottom, UiTheme.BORDER_SOFT);

        // Centered empty-state glyph.
        if (flagList != null && flagList.items().isEmpty()) {
            // The glyph follows the same priority as emptyText: warning for a missing zone, search
            // for an active query, otherwise flag.
            UiDraw.roundRect(g, mainX, listTop, mainW, bodyBottom - listTop, 4, 0x14_FFFFFF);
            UiIcon icon = !hasTarget() ? UiIcon.WARNING : (!search.isBlank() ? UiIcon.SEARCH : UiIcon.FLAG);
            UiDraw.icon(g, icon, mainX + mainW / 2 - 8, listTop + (bodyBottom - listTop) / 2 - 28, 16, UiTheme.TEXT_MUTED);
        }

        if (editing != null) {
            // The parked page still paints under the popup, with the mouse
            // kept off it so no hover state wakes.
            for (Renderable r : frozen) {
                r.m_88315_(g, -1, -1, partialTick);
            }
        }
    }

    @Override
    protected void renderOverlay(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Nothing is painted once the flag leaves the catalog or before a field exists.
        ClientState.FlagInfo f = editing != null ? state.flag(editing) : null;
        if (f == null || editorField == null) {
            return;
        }
        EditorLayout l = editorLayout(f);
        EntryKind kind = kindOf(f);
        // The eased progress over 180 ms drives both the scrim alpha and the lift, which falls
        // from 8 px to 0.
        float t = UiAnim.easeOutCubic(UiAnim.progress(editorOpenedAt, 180));
        int lift = Math.round((1f - t) * 8f);

        // The pose is pushed and translated 300 in z, so the scrim and the popup draw above the
        // page.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 300);
        g.m_280509_(px, py, px + pw, py + ph, UiDraw.alpha(0xA0_140A1E, t));
        // The lift applies to everything drawn after it, which is why drawChips adds it to its
        // clip rectangle.
        g.m_280168_().m_252880_(0, lift, 0);

        int x = l.x(), y = l.y(), w = l.w(), h = l.h();
        UiDraw.shadow(g, x, y, w, h, 5);
        UiDraw.panel(g, x, y, w, h, 5, EDITOR_BG, UiDraw.mix(UiTheme.BORDER, UiTheme.ACCENT, 0.45f));

        // Header: edit glyph badge, the flag's name and id, and the entry count.
        UiDraw.roundRect(g, x + 8, y + 7, 20, 20, 3, UiDraw.alpha(UiTheme.ACCENT, 0.16f));
        UiDraw.icon(g, UiIcon.EDIT, x + 10, y + 9, 16, UiTheme.ACCENT);
        String count = entriesLabel(l.entries().size()).getString();
        int countW = f_96547_.m_92895_(count) + 8;
        // The title and id share the width left between the 34 px glyph column and the count
        // badge.
        int titleMax = w - 34 - countW - 14;
        UiDraw.textFit(g, f_96547_, flagName(f).getString(), x + 34, y + 8, titleMax, UiTheme.TEXT);
        UiDraw.textFit(g, f_96547_, f.id(), x + 34, y + 19, titleMax, UiTheme.TEXT_MUTED);
        UiDraw.badge(g, f_96547_, count, x + w - 8 - countW, y + 8,
            l.own() ? UiDraw.alpha(UiTheme.OVERRIDE, 0.18f) : UiTheme.SURFACE_SUNKEN, l.own() ? UiTheme.OVERRIDE : UiTheme.TEXT_DIM);
        g.m_280509_(x + 1, y + 32, x + w - 1, y + 33, UiTheme.BORDER_SOFT);

        for (int i = 0; i < l.infoLines(); i++) {
            g.m_280649_(f_96547_, l.info().get(i), x + 8, y + 38 + i * 10, UiTheme.TEXT_DIM, false);
        }
        // When the info text was cut to fewer lines, hovering the lines that are shown gives the
        // full text.
        if (l.info().size() > l.infoLines() && inside(mouseX, mouseY, x + 8, y + 38, w - 16, l.infoLines() * 10)) {
            tooltip(editorInfo(l.own(), effective(f), l.entries()));
        }

        drawChips(g, kind, l, mouseX, mouseY, lift);

        g.m_280509_(x + 1, y + h - 32, x + w - 1, y + h - 31, UiTheme.BORDER_SOFT);
        // The field and buttons are painted here, inside the raised pose, with the real mouse
        // position.
        editorField.m_88315_(g, mouseX, mouseY, partialTick);
        // Draws the kind hint over the empty field while m_93696_ is true for it.
        if (editorField.m_94155_().isEmpty() && editorField.m_93696_()) {
            UiDraw.textFit(g, f_96547_, entryHint(kind).getString(),
                editorField.m_252754_() + 6, editorField.m_252907_(), editorField.m_5711_() - 6, UiTheme.TEXT_MUTED);
        }
        for (UiButton b : editorButtons) {
            b.m_88315_(g, mouseX, mouseY, partialTick);
        }
        // Pops the pose pushed above, undoing both translations.
        g.m_280168_().m_85849_();
    }

    /**
     * Paints the chip panel, the chips clipped to it, and a scrollbar when the content overflows.
     * An empty list shows a centered wrapped message instead.
     */
    private void drawChips(GuiGraphics g, EntryKind kind, EditorLayout l, int mouseX, int mouseY, int lift) {
        int ax = l.areaX(), ay = l.areaY(), aw = l.areaW(), ah = l.areaH();
        UiDraw.panel(g, ax, ay, aw, ah, 1, UiTheme.SURFACE_SUNKEN, UiTheme.BORDER_SOFT);

        if (l.chips().isEmpty()) {
            List<FormattedCharSequence> lines = f_96547_.m_92923_(
                Component.m_237115_("tmpprotect.ui.flags.list.empty"), aw - 24);
            // The message block is centered vertically at 10 px per line.
            int ly = ay + (ah - lines.size() * 10) / 2;
            for (FormattedCharSequence line : lines) {
                g.m_280649_(f_96547_, line, ax + (aw - f_96547_.m_92724_(line)) / 2, ly, UiTheme.TEXT_MUTED, false);
                ly += 10;
            }
            return;
        }

        float max = editorMaxScroll(l);
        if (editorScroll.target() > max) { // Removals shrink the content under the scroll.
            editorScroll.target(max);
        }
        // The offset is clamped to the current maximum, so content that shrank does not show a gap
        // at the bottom.
        int s = Math.round(Math.min(max, editorScroll.get()));
        boolean overArea = inside(mouseX, mouseY, ax, ay, aw, ah);
        boolean icons = hasIcons(kind);

        // Clip chips to the chip panel, following the opening lift.
        g.m_280588_(ax + 1, ay + 1 + lift, ax + aw - 1, ay + ah - 1 + lift);
        for (Chip c : l.chips()) {
            int cy = c.y() - s;
            // Chips wholly above or below the area are skipped.
            if (cy + CHIP_H < ay || cy > ay + ah) {
                continue;
            }
            // A chip whose removal was sent draws muted and cannot be removed again until a state
            // update.
            boolean waiting = pendingRemoval.contains(c.entry().toLowerCase(Locale.ROOT));
            boolean removable = l.own() && !waiting;
            boolean hover = overArea && inside(mouseX, mouseY, c.x(), cy, c.w(), CHIP_H);
            // The hover highlight is used only for removable chips; otherwise owned chips use the
            // surface color and inherited ones a mix of sunken and surface.
            int fill = hover && removable ? -11920850 : (l.own() ? UiTheme.SURFACE : UiDraw.mix(UiTheme.SURFACE_SUNKEN, UiTheme.SURFACE, 0.5f));
            int border = hover && removable ? -41620 : (l.own() ? UiTheme.BORDER : UiTheme.BORDER_SOFT);
            UiDraw.panel(g, c.x(), cy, c.w(), CHIP_H, 1, fill, border);
            int tx = c.x() + 6;
            if (icons) {
                g.m_280480_(entryIcon(kind, c.entry()), c.x() + 1, cy + 1);
                tx = c.x() + 19;
            }
            int textColor = waiting ? UiTheme.TEXT_MUTED : (l.own() ? UiTheme.TEXT : UiTheme.TEXT_DIM);
            // The text ends 14 px before the chip's right edge, leaving room for the 8 px glyph.
            UiDraw.textFit(g, f_96547_, c.entry(), tx, cy + 5, c.x() + c.w() - 14 - tx, textColor);
            // x = remove (owned), lock = inherited.
            UiIcon glyph = l.own() ? UiIcon.CLOSE : UiIcon.LOCK;
            int glyphColor = hover && removable ? -1 : UiTheme.TEXT_MUTED;
            UiDraw.icon(g, glyph, c.x() + c.w() - 12, cy + 5, 8, glyphColor);
            if (hover) {
                tooltip(chipTooltip(kind, c.entry(), l.own()));
            }
        }
        // Ends the clip opened above before the scrollbar is drawn.
        g.m_280618_();

        if (max > 0f) { // The editor's own 2px scrollbar.
            int trackH = ah - 4;
            // The thumb is sized to the visible share of the content, at least 10 px; e.g. area
            // 102 and content 150 give a 98 px track and a 67 px thumb, which travels 31 px.
            int thumbH = Math.max(10, Math.round(trackH * ((float) ah / l.contentH())));
            int thumbY = ay + 2 + Math.round((trackH - thumbH) * (s / max));
            UiDraw.roundRect(g, ax + aw - 4, thumbY, 2, thumbH, 1, 0x88_E0C8F0);
        }
    }

    // ── Input: the popup swallows what happens on it and closes on what happens off.

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While the popup is open, a press outside its box, or with its flag gone, closes it and
        // is consumed. Inside, a left press on an owned chip not already pending removal sends the
        // removal.
        if (editing != null) {
            ClientState.FlagInfo f = state.flag(editing);
            int[] b = editorBox();
            if (f == null || !inside(mouseX, mouseY, b[0], b[1], b[2], b[3])) {
                closeEditor();
                return true;
            }
            EditorLayout l = editorLayout(f);
            // Inherited chips are never looked up, so clicking them removes nothing.
            Chip chip = button == 0 && l.own() ? chipAt(l, mouseX, mouseY) : null;
            if (chip != null && !pendingRemoval.contains(chip.entry().toLowerCase(Locale.ROOT))) {
                click();
                removeEntry(f, chip.entry());
                return true;
            }
            super.m_6375_(mouseX, mouseY, button); // Buttons and the field click as usual.
            return true; // Inside the popup: consumed even when nothing was hit.
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // While the popup is open this always returns true, and only the chip area scrolls.
        if (editing != null) {
            ClientState.FlagInfo f = state.flag(editing);
            if (f != null) {
                EditorLayout l = editorLayout(f);
                if (inside(mouseX, mouseY, l.areaX(), l.areaY(), l.areaW(), l.areaH())) {
                    // 22 px per unit of delta, subtracted so a positive delta moves toward the
                    // top; e.g. delta 1 at target 30 gives 8, then clamped to 0..max.
                    float next = (float) (editorScroll.target() - delta * 22.0);
                    editorScroll.target(Math.max(0f, Math.min(editorMaxScroll(l), next)));
                }
            }
            return true; // The page behind never scrolls under the popup.
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // While the popup is open: escape, or a vanished flag, closes it; enter adds the typed
        // entries; tab completes; every other key goes to the refocused field, so no key reaches
        // the page.
        if (editing != null && editorField != null) {
            ClientState.FlagInfo f = state.flag(editing);
            if (key == GLFW.GLFW_KEY_ESCAPE || f == null) {
                closeEditor();
                return true;
            }
            // Both enter keys submit, the main one and the keypad one.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                addTyped(f);
                return true;
            }
            if (key == GLFW.GLFW_KEY_TAB) {
                acceptCompletion(f);
                return true;
            }
            // Every other key goes to the popup's field.
            focusEditorField();
            editorField.m_7933_(key, scan, modifiers);
            return true;
        }
        if (super.m_7933_(key, scan, modifiers)) {
            return true;
        }
        // The F key focuses the search field when m_96637_ is true, and only after the base
        // handling declined the key.
        if (key == GLFW.GLFW_KEY_F && m_96637_() && searchField != null) {
            m_7522_(searchField);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // While the popup is open, typed characters go to its field after refocusing it.
        if (editing != null && editorField != null) {
            focusEditorField();
            return editorField.m_5534_(c, modifiers);
        }
        return super.m_5534_(c, modifiers);
    }

    private void focusEditorField() {
        if (m_7222_() != editorField) { // Only refocus when focus moved away.
            m_7522_(editorField);
        }
    }

    @Override
    public void m_86600_() {
        // Runs the base tick first, then disarms an expired reset and calls m_232761_ only while a
        // popup is open.
        super.m_86600_();
        // Restore the reset label once the confirmation window lapses.
        if (resetArmedAt != 0 && !resetArmed()) {
            resetArmedAt = 0;
            if (editing != null) {
                m_232761_();
            }
        }
        if (editing != null && editorField != null) {
            // The popup owns the keyboard while it is open.
            focusEditorField();
        }
    }

    /** A state update settles every pending change. */
    @Override
    protected void onStateChanged() {
        // Both collections are cleared whole, not per flag, so any state update ends every pulse
        // and makes every greyed chip removable again.
        pending.clear();
        pendingRemoval.clear();
    }

    /**
     * Half-open on both axes: the left and top edges are inside, the right and bottom edges are
     * not.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    /** The "only overridden" caption; clicks are forwarded to the toggle. */
    private final class ToggleLabel extends AbstractWidget implements UiTooltipProvider {
        /**
         * Starts at 0, 0 with width 10; buildMain repositions it and sets its width each layout.
         */
        ToggleLabel(Component label) {
            super(0, 0, 10, 18, label);
        }

        @Override
        public void m_5716_(double mouseX, double mouseY) {
            // Forwards to the toggle's m_5716_, so clicking the caption flips the same switch.
            if (onlyToggle != null) {
                onlyToggle.m_5716_(mouseX, mouseY);
            }
        }

        @Override
        public List<Component> uiTooltip() {
            return List.of(m_6035_(), Component.m_237115_("tmpprotect.ui.flags.only_overridden.hint"));
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Lit when either the caption or its toggle reports m_274382_. While the filter is on,
            // the override color shows regardless of hover.
            boolean lit = m_274382_() || (onlyToggle != null && onlyToggle.m_274382_());
            int color = onlyOverridden ? UiTheme.OVERRIDE : (lit ? UiTheme.TEXT : UiTheme.TEXT_DIM);
            // Right-anchored and ellipsized to the label's width.
            Font f = Minecraft.m_91087_().f_91062_;
            // Right-aligned within the width buildMain sets, so a shortened caption stays next to
            // the toggle.
            String text = UiDraw.ellipsize(f, m_6035_().getString(), m_5711_());
            g.m_280056_(f, text, m_252754_() + m_5711_() - f.m_92895_(text), m_252907_() + 5, color, false);
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            // Narration reuses m_168802_ with the caption as the message.
            m_168802_(output);
        }
    }
}
