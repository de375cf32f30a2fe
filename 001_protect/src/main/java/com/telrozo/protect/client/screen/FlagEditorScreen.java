/*
 * Shows and edits the protection flags of one scope: either one zone's own overrides or one
 * dimension's overrides. Flag definitions and current values are read from the shared client
 * state, and every edit goes out as a text command through ClientNet. build() lays out the
 * geometry and registers the header buttons, the category rail, the search and filter bar, and the
 * scrolling flag list. The row painter and the click handler both go through controls() and
 * partAt(), so a click hits exactly what was drawn. List flags open an overlay editor whose layout
 * comes from editorLayout(), and while it is open the page widgets sit in the frozen list and draw
 * without taking input. Each change is timestamped in pending, and that entry drives the row
 * highlight until onStateChanged clears it or PENDING_MS runs out.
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
import java.util.Set;

import net.minecraft.class_1299;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1826;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_6379;
import net.minecraft.class_6382;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Editor for protection flags with two scopes: a zone's own overrides
 * ({@code /flag}) or a dimension-wide one ({@code /dimflag}). Custom-painted
 * rows with inline controls, a category rail and a search field. List flags
 * edit like tags: typed chips, registry autocomplete with item icons, and a
 * held-item shortcut.
 */
public final class FlagEditorScreen extends UiScreen {

    // Rows. 28px: 6 top + 16 controls + 6 bottom.
    private static final int ROW_H = 28;
    /**
     * Vertical gap between flag rows, handed to the scroll list together with ROW_H.
     */
    private static final int ROW_GAP = 3;
    // Category rows hold a 16px glyph, a name and a badge.
    private static final int CAT_H = 20;
    /**
     * Height of every control group. It is also the side of the square minus, plus and edit
     * buttons, and narrow rows size their inherit segment as CTRL_H + 4.
     */
    private static final int CTRL_H = 16;
    /** Rows narrower than this drop the inherited label for an icon and icon values. */
    private static final int WIDE_ROW = 300;
    /**
     * Height of one chip in the list editor; each wrapped line of chips moves down by CHIP_H + 4.
     */
    private static final int CHIP_H = 18;

    /** Width the name in the title is ellipsized to. */
    private static final int TITLE_NAME_MAX = 150;
    /** How long a changed row keeps its highlight sweep, in milliseconds. */
    private static final long PENDING_MS = 4000L;
    /** How long the first click on a confirm button stays armed, in milliseconds. */
    private static final long ARM_MS = 3000L;
    /** Dark text that reads on a bright accent fill. */
    private static final int SELECTED_TEXT = UiTheme.TEXT_ON_ACCENT;
    /**
     * Colour of the "off" segment for flags whose default is false; valueColor() picks it.
     */
    private static final int INACTIVE = -5730112;
    /**
     * Fill colour of the list editor panel.
     */
    private static final int EDITOR_BG = -14017222;

    /** "all" sentinel for the category rail. */
    private static final String ALL = "";

    /** Allowed/refused and active/inactive labels, measured for the value segment width. */
    private static final String[] VALUE_KEYS = {
            "tmpprotect.ui.flags.value.allowed", "tmpprotect.ui.flags.value.refused",
            "tmpprotect.ui.flags.value.active", "tmpprotect.ui.flags.value.inactive"
    };

    /**
     * A non-null value selects zone mode. Every zone command is built from this name, and zone()
     * looks the zone up by it on every call, so a deleted zone shows up as null instead of stale
     * data.
     */
    @Nullable private final String zoneName;
    /** Dimension id in dimension mode; null in zone mode (resolved per state). */
    @Nullable private final String dimension;

    /**
     * Current rail selection; ALL shows every flag. build() sets it back to ALL when no catalogue
     * flag uses the category any more.
     */
    private String category = ALL;
    /**
     * Last search text acted on. The field's listener compares against it, so a callback with
     * unchanged text does not refilter or scroll.
     */
    private String search = "";
    /**
     * When true, filteredFlags() keeps only flags that have an own override in this scope.
     */
    private boolean onlyOverridden;

    /**
     * These widgets are created once, on the first build, and reused on every rebuild, so their
     * text, switch position and scroll offset survive a rebuild; only their bounds and items are
     * set again.
     */
    private UiTextField searchField;
    private UiToggle onlyToggle;
    private ToggleLabel onlyLabel;
    private UiScrollList<String> categoryList;
    private UiScrollList<ClientState.FlagInfo> flagList;
    /** Body width the rows were last measured at, for click hit-testing. */
    private int lastRowW = 240;
    /** Control geometry cached for the last row width. */
    @Nullable private Controls controlsCache;

    /**
     * Maps each flag id to its category and is refilled from the catalogue on each build.
     * overrideCount() counts only ids listed here, so overrides for flags missing from the
     * catalogue add to no badge.
     */
    private final Map<String, String> categoryOf = new HashMap<>();
    /**
     * Item stacks are cached per category and per "kind|entry" key, so each frame paints existing
     * stacks instead of creating new ones.
     */
    private final Map<String, class_1799> categoryIcons = new HashMap<>();
    private final Map<String, class_1799> entryIcons = new HashMap<>();
    /** Rendered position of each bool row's highlight, so it slides between segments. */
    private final Map<String, UiAnim.Smooth> slides = new HashMap<>();
    /** Flags changed by a click whose echo has not come back yet; swept until then. */
    private final Map<String, Long> pending = new HashMap<>();
    /** Entries already sent for removal, so a double click cannot fire twice. */
    private final Set<String> pendingRemoval = new HashSet<>();

    // Page widgets drawn frozen, without input, while the editor overlay is open.
    private final List<class_4068> frozen = new ArrayList<>();
    /**
     * Id of the list flag whose editor is open, or null. While it is set, page() freezes page
     * widgets, build() adds the editor, and the input handlers send events to the overlay.
     */
    @Nullable private String editing;
    private UiTextField editorField;
    /** Overlay buttons, drawn in the overlay pass. */
    private final List<UiButton> editorButtons = new ArrayList<>();
    /**
     * Smoothed scroll offset of the chip area. openEditor() snaps it to 0, and drawChips() and the
     * wheel handler keep its target within 0..editorMaxScroll.
     */
    private final UiAnim.Smooth editorScroll = new UiAnim.Smooth(0, 18);
    /**
     * Opening time of the editor; drawEditor() derives the 180 ms fade-and-lift progress from it.
     */
    private long editorOpenedAt;
    /** First click on the reset button arms it; the second inside {@link #ARM_MS} fires. */
    private long resetArmedAt;

    // Geometry, set in build(), shared with render.
    private int sideX, sideW, mainX, mainW;
    /**
     * bodyTop and bodyBottom bound the sidebar and the main column. listTop is where the flag list
     * starts, below the search row.
     */
    private int bodyTop, bodyBottom, listTop;

    /** Zone mode: {@code dimension} null. Dimension mode: {@code zoneName} null. */
    public FlagEditorScreen(ClientState state, class_437 parent,
                            @Nullable String zoneName, @Nullable String dimension) {
        // The title is built before any field is assigned, so makeTitle() is static and takes both
        // arguments directly.
        super(makeTitle(zoneName, dimension), state, parent);
        this.zoneName = zoneName;
        // In zone mode any passed dimension is dropped; in dimension mode null becomes the
        // overworld. As a result exactly one of zoneName and dimension is non-null, which
        // zoneMode() and the command builders depend on.
        this.dimension = zoneName != null ? null
                : (dimension != null ? dimension : "minecraft:overworld");
    }

    /** Zone mode names the zone, dimension mode names the dimension. */
    private static class_2561 makeTitle(@Nullable String zoneName, @Nullable String dimension) {
        // Static context, so the font comes from the client instance rather than from the screen's
        // own font field.
        var font = class_310.method_1551().field_1772;
        if (zoneName != null) {
            return class_2561.method_43469("tmpprotect.ui.flags.title.zone",
                    UiDraw.ellipsize(font, zoneName, TITLE_NAME_MAX));
        }
        // Same overworld fallback as the constructor, so the title names the dimension the screen
        // actually edits.
        String dim = dimension != null ? dimension : "minecraft:overworld";
        return class_2561.method_43469("tmpprotect.ui.flags.title.dim",
                UiDraw.ellipsize(font, ControlCenterScreen.dimName(dim).getString(), TITLE_NAME_MAX));
    }

    @Override @Nullable
    protected class_2561 subtitle() {
        // The override count picks its wording: 0 gives the "none" key, 1 the singular key, and 3
        // the plural key with 3 filled in.
        int n = ownFlags().size();
        class_2561 count = n == 0
                ? class_2561.method_43471("tmpprotect.ui.flags.overrides.none")
                : class_2561.method_43469(
                n == 1 ? "tmpprotect.ui.flags.overrides.one" : "tmpprotect.ui.flags.overrides", n);
        class_2561 lead;
        if (zoneMode()) {
            var z = zone();
            // Zone mode leads with the zone's dimension name, or with a "zone gone" notice once
            // the zone has left the state.
            lead = z == null ? class_2561.method_43471("tmpprotect.ui.flags.zone_gone")
                    : ControlCenterScreen.dimName(z.dimension);
        } else lead = class_2561.method_43471("tmpprotect.ui.flags.subtitle.dim");
        // Override count in the accent when there are any.
        int countColor = (n > 0 ? UiTheme.OVERRIDE : UiTheme.TEXT_MUTED) & 0xffffff;
        class_5250 full = lead.method_27661().method_27693("  \u00b7  ")
                .method_10852(count.method_27661().method_27694(s -> s.method_36139(countColor)));
        // Room between the title inset (px + 34) and 8px short of the header buttons. Example: px
        // = 0, pw = 400 in zone mode gives headerButtonsLeft = 400 - 8 - 82 = 310, so max = 310 -
        // 8 - 34 = 268.
        int max = headerButtonsLeft() - 8 - (px + 34);
        // The styled text is returned only when its measured width fits. The ellipsized fallback
        // is plain text, so the count colour is lost when it is used.
        if (field_22793.method_27525(full) <= max) return full;
        // Too long to fit: elide the whole thing as one string rather than clip
        // it mid-character.
        return class_2561.method_43470(UiDraw.ellipsize(field_22793, full.getString(), max));
    }

    /** Leftmost x taken by the header buttons, so the subtitle holds back of them. */
    private int headerButtonsLeft() {
        // 82 reaches the fourth 18px icon in zone mode (buttons at right-18, -38, -62 and -82); 38
        // reaches only close and back in dimension mode.
        return px + pw - 8 - (zoneMode() ? 82 : 38);
    }

    private boolean zoneMode() { return zoneName != null; }

    @Nullable private ClientState.ZoneInfo zone() {
        // Looked up fresh each call, so callers always see the current zone or null; nothing
        // caches a ZoneInfo between frames.
        return zoneName == null ? null : state.zone(zoneName);
    }

    private String dim() {
        if (dimension != null) return dimension;
        var z = zone();
        // An empty dimension id stands for "zone gone"; resolve() then gets no dimension to fall
        // back on.
        return z != null ? z.dimension : "";
    }

    /**
     * Dimension mode always has a target; zone mode has one only while the named zone exists.
     */
    private boolean hasTarget() { return !zoneMode() || zone() != null; }

    /** This scope's own overrides: a zone's, or a dimension's. */
    private Map<String, Object> ownFlags() {
        if (zoneMode()) {
            var z = zone();
            // An empty immutable map stands in for "no overrides". Callers only read it, and
            // resetAll() copies the keys before sending.
            return z != null ? z.flags : Map.of();
        }
        // Dimension overrides are keyed by dimension id in the shared state; a dimension without
        // any entry counts as having none.
        var map = state.dimensionFlags.get(dimension);
        return map != null ? map : Map.of();
    }

    /**
     * A flag is overridden when its id is a key in this scope's own map, whatever the stored value
     * is.
     */
    private boolean isOverridden(ClientState.FlagInfo f) { return ownFlags().containsKey(f.id()); }

    /** Effective value for display. */
    private ClientState.Resolved effective(ClientState.FlagInfo f) {
        // Resolution goes through the state with the zone (null in dimension mode) and the current
        // dimension, so the displayed value follows the same chain the server reports.
        return state.resolve(zone(), dim(), f);
    }

    /**
     * What this row falls back to once its override is reset: the enclosing zone
     * in zone mode, else the dimension's value, otherwise the config default.
     */
    private ClientState.Resolved inherited(ClientState.FlagInfo f) {
        // Zone mode first asks the parent zone, if one is named and still present. Failing that,
        // it uses the dimension's own override, and only then the default. Dimension mode goes
        // straight to the default, because a dimension has nothing above it but the config.
        if (zoneMode()) {
            var z = zone();
            var parent = z != null && z.parent != null ? state.zone(z.parent) : null;
            if (parent != null) {
                var resolved = state.resolve(parent, dim(), f);
                // The parent's own value is reported as coming from the parent.
                if (resolved.source() == ClientState.Source.OWN) {
                    return new ClientState.Resolved(resolved.value(), ClientState.Source.PARENT, parent.name);
                }
                return resolved;
            }
            var dimMap = state.dimensionFlags.get(dim());
            if (dimMap != null && dimMap.containsKey(f.id())) {
                return new ClientState.Resolved(dimMap.get(f.id()), ClientState.Source.DIMENSION, dim());
            }
        }
        // Example: a zone without a parent, in a dimension with no override for this flag, reports
        // defBool/defInt (or an empty list) with source DEFAULT and no origin name.
        return new ClientState.Resolved(defaultValue(f), ClientState.Source.DEFAULT, null);
    }

    private static Object defaultValue(ClientState.FlagInfo f) {
        // Type 0 is boolean, 1 is integer, and any other value is a list; partAt, renderFlagRow,
        // clickFlagRow and describe() switch on the same codes.
        return switch (f.type()) {
            case 0 -> f.defBool();
            case 1 -> f.defInt();
            default -> List.of();
        };
    }

    private static boolean boolValue(@Nullable Object v, ClientState.FlagInfo f) {
        // A null or wrongly typed value falls back to the flag's default instead of failing, so a
        // malformed echo still renders.
        return v instanceof Boolean b ? b : f.defBool();
    }

    private static int intValue(@Nullable Object v, ClientState.FlagInfo f) {
        // Same fallback for integers: only an Integer instance is trusted; anything else shows
        // defInt.
        return v instanceof Integer i ? i : f.defInt();
    }

    private static List<String> listValue(@Nullable Object v) {
        List<String> out = new ArrayList<>();
        // Each element is turned into a string, and any non-list value, null included, gives an
        // empty list. The list is always a fresh ArrayList, so removeEntry() can edit it in place.
        if (v instanceof List<?> list) for (Object o : list) out.add(String.valueOf(o));
        return out;
    }

    @Override
    protected void build() {
        // frozen is refilled by the page() calls below. The controls cache is dropped so row
        // geometry is measured again against the current labels.
        frozen.clear();
        controlsCache = null;
        categoryOf.clear();
        for (var f : state.catalog) categoryOf.put(f.id(), f.category());
        // Categories are derived from the catalogue, so a section that lost its
        // flags must fall back rather than strand the view on an entry with no rows.
        if (!ALL.equals(category) && !categoryOf.containsValue(category)) category = ALL;
        // The flag or zone being edited vanished: drop the overlay.
        if (editing != null && (!hasTarget() || state.flag(editing) == null)) {
            // Clearing resetArmedAt together with the overlay keeps a stale arm from carrying into
            // the next editor that opens.
            editing = null;
            resetArmedAt = 0;
        }

        // Panel geometry is recomputed on every build, because px, py, pw and ph can change
        // between builds.
        bodyTop = contentTop();
        bodyBottom = py + ph - 10;
        sideX = px + 10;
        // Sidebar takes 23% of the panel width, clamped to 128..144. Example: pw = 500 gives 115,
        // clamped to 128; pw = 600 gives 138.
        sideW = Math.max(128, Math.min(144, Math.round(pw * 0.23f)));
        mainX = sideX + sideW + 10;
        // The main column runs from 10px past the sidebar to 10px short of the panel's right edge.
        mainW = (px + pw - 10) - mainX;

        // The editor is built last, so its field and buttons register after every page widget.
        // Each step must tolerate running again, because build() runs on every rebuild.
        buildHeader();
        buildSidebar();
        buildMain();
        if (editing != null) buildEditor();
    }

    /** Registers a widget outside the editor, freezing it while an overlay is up. */
    private <T extends class_364 & class_4068 & class_6379> T page(T widget) {
        // While an overlay is up, a page widget is not registered as a child at all, so it gets no
        // input; renderContent() draws it from frozen instead.
        if (editing != null) frozen.add(widget);
        else method_37063(widget);
        return widget;
    }

    // ------------------------------------------------------------------ header

    private void buildHeader() {
        // Header icons sit at fixed offsets from the right edge; headerButtonsLeft() and the
        // separator in renderContent() depend on these exact positions.
        int right = px + pw - 8;
        page(UiButton.icon(right - 18, py + 6, 18, UiIcon.CLOSE, class_2561.method_43471("tmpprotect.ui.close"),
                UiButton.Style.GHOST, this::closeAll));
        page(UiButton.icon(right - 38, py + 6, 18, UiIcon.CHEVRON_LEFT, class_2561.method_43471("tmpprotect.ui.back"),
                UiButton.Style.GHOST, () -> back()));
        if (zoneMode()) {
            boolean exists = zone() != null;
            // The logs and members buttons need a live zone; both are disabled, not hidden, once
            // the zone is gone.
            page(UiButton.icon(right - 62, py + 6, 18, UiIcon.LOGS, class_2561.method_43473(), UiButton.Style.GHOST,
                    () -> ClientNet.requestLogs(zoneName))
                    .tooltip(class_2561.method_43471("tmpprotect.ui.action.logs"),
                            class_2561.method_43471("tmpprotect.ui.flags.logs.hint"))
                    .enabled(exists));
            // Members opens as a child screen with this editor as its parent.
            page(UiButton.icon(right - 82, py + 6, 18, UiIcon.MEMBERS, class_2561.method_43473(), UiButton.Style.GHOST,
                    () -> field_22787.method_1507(new MembersScreen(state, this, zoneName)))
                    .tooltip(class_2561.method_43471("tmpprotect.ui.action.members"),
                            class_2561.method_43471("tmpprotect.ui.flags.members.hint"))
                    .enabled(exists));
        }
    }

    private void closeAll() {
        // Passing null as the next screen closes the UI outright, instead of stepping back one
        // screen as the back button does.
        if (field_22787 != null) field_22787.method_1507(null);
    }

    // ----------------------------------------------------------------- sidebar

    private void buildSidebar() {
        // Created once so its scroll position survives rebuilds; bounds and items are refreshed on
        // every build.
        if (categoryList == null) {
            categoryList = new UiScrollList<>(0, 0, 10, 10, CAT_H, 2, this::renderCategoryRow, this::clickCategoryRow);
        }
        // The reset-all button is pinned 18px above the body bottom, and the category list stops
        // 8px above it.
        int resetY = bodyBottom - 18;
        categoryList.setBounds(sideX, bodyTop, sideW, (resetY - 8) - bodyTop);
        categoryList.setItems(categories());
        page(categoryList);

        class_2561 label = class_2561.method_43471("tmpprotect.ui.flags.reset_all");
        // Disabled when the target is gone or this scope has no own overrides, since there would
        // be nothing to reset.
        page(new UiButton(sideX, resetY, sideW, 18, label, UiIcon.TRASH, UiButton.Style.DANGER, this::askResetAll)
                .tooltip(label, class_2561.method_43471("tmpprotect.ui.flags.reset_all.hint"))
                .enabled(hasTarget() && !ownFlags().isEmpty()));
    }

    /** "All" first, then only the categories that actually hold flags. */
    private List<String> categories() {
        // Categories appear in the order they first show up in the catalogue, after the ALL entry;
        // repeated categories are skipped.
        List<String> out = new ArrayList<>();
        out.add(ALL);
        for (var f : state.catalog) {
            if (!out.contains(f.category())) out.add(f.category());
        }
        return out;
    }

    private void renderCategoryRow(class_332 g, String cat, int index, int x, int y, int w, int h,
                                       boolean hovered, int mouseX, int mouseY) {
        // The selected row is outlined in the accent; the others get a lighter panel only while
        // hovered.
        boolean sel = cat.equals(category);
        if (sel) {
            UiDraw.panel(g, x, y, w, h, 1, UiTheme.SURFACE_SELECTED, UiTheme.ACCENT);
        } else if (hovered) {
            UiDraw.panel(g, x, y, w, h, 1, UiTheme.SURFACE_HOVER, UiDraw.lighten(UiTheme.BORDER, 0.15f));
        }

        if (ALL.equals(cat)) {
            UiDraw.icon(g, UiIcon.GRID, x + 3, y + 2, 16, sel ? UiTheme.ACCENT : UiTheme.TEXT_DIM);
        } else {
            // Non-ALL categories show a cached item stack instead of a glyph.
            g.method_51427(categoryIcon(cat), x + 3, y + 2);
        }

        // Badge width is the measured count text plus 8 padding, or 0 when there are no overrides,
        // so the name gets the full width then.
        int count = overrideCount(cat);
        String badge = Integer.toString(count);
        int badgeW = count > 0 ? field_22793.method_1727(badge) + 8 : 0;
        // Leave room for the badge.
        class_2561 name = categoryName(cat);
        // Example: w = 140 with 12 overrides and a badge 20 wide leaves the name 140 - 23 - 28 =
        // 89px. With no overrides it keeps w - 27 = 113px.
        int nameMax = w - 23 - (badgeW > 0 ? badgeW + 8 : 4);
        UiDraw.textFit(g, field_22793, name.getString(), x + 23, y + 6, nameMax,
                !sel && !hovered ? UiTheme.TEXT_DIM : UiTheme.TEXT);

        if (count > 0) {
            UiDraw.badge(g, field_22793, badge, x + w - badgeW - 4, y + 4,
                    UiDraw.alpha(UiTheme.OVERRIDE, 0.18f), UiTheme.OVERRIDE);
        }

        // Tooltip shows the category name with its total flag count and override count.
        if (hovered) {
            tooltip(name, class_2561.method_43469("tmpprotect.ui.flags.category.hint",
                    flagCount(cat), count));
        }
    }

    private boolean clickCategoryRow(String cat, int index, double lx, double ly, int button) {
        // Right clicks and clicks on the current category return false, so the list is neither
        // refiltered nor scrolled.
        if (button != 0 || cat.equals(category)) return false;
        category = cat;
        // flagList exists here, because rows can only be clicked after build() has run
        // buildMain().
        refreshFlagItems();
        flagList.scrollToTop();
        return true;
    }

    /**
     * Counts own override ids whose catalogue category matches; ALL counts every override whose
     * flag is in the catalogue.
     */
    private int overrideCount(String cat) {
        int n = 0;
        for (String id : ownFlags().keySet()) {
            var category = categoryOf.get(id);
            if (category != null && (ALL.equals(cat) || category.equals(cat))) n++;
        }
        return n;
    }

    private int flagCount(String cat) {
        // ALL counts the whole catalogue; otherwise flags are counted by exact category match.
        if (ALL.equals(cat)) return state.catalog.size();
        int n = 0;
        for (var f : state.catalog) if (f.category().equals(cat)) n++;
        return n;
    }

    private class_1799 categoryIcon(String cat) {
        // One stack per category is created on first use. Unknown categories all share the default
        // item.
        return categoryIcons.computeIfAbsent(cat, k -> new class_1799(switch (k) {
            case "blocks" -> class_1802.field_8270;
            case "interaction" -> class_1802.field_8691;
            case "combat" -> class_1802.field_8371;
            case "spawning" -> class_1802.field_8441;
            case "world" -> class_1802.field_8626;
            case "items" -> class_1802.field_8106;
            case "movement" -> class_1802.field_8833;
            case "server" -> class_1802.field_8866;
            case "regen" -> class_1802.field_8463;
            case "integration" -> class_1802.field_8857;
            default -> class_1802.field_8407;
        }));
    }

    private static class_2561 categoryName(String cat) {
        if (ALL.equals(cat)) return class_2561.method_43471("tmpprotect.ui.flags.category.all");
        // Known categories are shipped words; anything else is the id itself,
        // never a fabricated translation key.
        String key = "tmpprotect.category." + cat;
        // A shipped translation wins. Otherwise the raw id is shown with its first letter in upper
        // case, so "regen" without a key reads "Regen".
        if (class_2477.method_10517().method_4678(key)) return class_2561.method_43471(key);
        // cat is never empty here, because the empty string is ALL and is handled above, so
        // charAt(0) is in range.
        return class_2561.method_43470(Character.toUpperCase(cat.charAt(0)) + cat.substring(1));
    }

    private void askResetAll() {
        int n = ownFlags().size();
        // Re-checked because the state can change between the enabled flag being set and the
        // click.
        if (n == 0 || !hasTarget()) return;
        class_2561 body = zoneMode()
                ? class_2561.method_43469("tmpprotect.ui.flags.reset_all.body.zone", n, zoneName)
                : class_2561.method_43469("tmpprotect.ui.flags.reset_all.body.dim",
                        n, ControlCenterScreen.dimName(dimension));
        // resetAll runs only from the confirm dialog's action, not from this click.
        confirm(class_2561.method_43471("tmpprotect.ui.flags.reset_all.title"), body,
                class_2561.method_43471("tmpprotect.ui.flags.reset_all.go"), this::resetAll);
    }

    private void resetAll() {
        // Snapshot first: replies rewrite the very map being read.
        List<String> ids = new ArrayList<>(ownFlags().keySet());
        if (zoneMode()) {
            // Zones are reset flag by flag; a dimension is cleared with a single command.
            for (String id : ids) ClientNet.run("flag reset " + zoneName + " " + id);
        } else {
            ClientNet.run("dimflag clear " + dimension);
        }
        // Every id that had an override is highlighted until the echo arrives.
        for (String id : ids) markPending(id);
    }

    // -------------------------------------------------------------------- main

    private void buildMain() {
        // The switch sits 24px in from the main column's right edge, and its caption sits 6px to
        // the left of it.
        int toggleX = mainX + mainW - 24;
        class_2561 label = class_2561.method_43471("tmpprotect.ui.flags.only_overridden");
        // Beyond its share of the width the label ellipsizes.
        int labelW = Math.min(field_22793.method_27525(label), Math.max(30, Math.round(mainW * 0.40f)));
        int labelX = toggleX - 6 - labelW;

        if (searchField == null) {
            searchField = new UiTextField(field_22793, 0, 0, 10, 18,
                    class_2561.method_43471("tmpprotect.ui.flags.search"), UiIcon.SEARCH);
            // Search text is capped at 64 characters.
            searchField.method_1880(64);
            // The listener refilters and jumps to the top only when the text actually changed.
            searchField.method_1863(s -> {
                if (s.equals(search)) return;
                search = s;
                refreshFlagItems();
                flagList.scrollToTop();
            });
        }
        // The search field fills from mainX to 10px before the caption.
        searchField.setFrame(mainX, bodyTop, labelX - 10 - mainX, 18);
        page(searchField);

        if (onlyToggle == null) {
            // Flipping the switch refilters the list and scrolls it to the top.
            onlyToggle = new UiToggle(0, 0, onlyOverridden, UiTheme.OVERRIDE, label, on -> {
                onlyOverridden = on;
                refreshFlagItems();
                flagList.scrollToTop();
            });
            onlyToggle.tooltip(label, class_2561.method_43471("tmpprotect.ui.flags.only_overridden.hint"));
            // The caption is made together with the switch so it can forward clicks to it.
            onlyLabel = new ToggleLabel(label);
        }
        onlyToggle.method_46421(toggleX);
        onlyToggle.method_46419(bodyTop + 3);
        page(onlyToggle);
        // Clicking the caption acts on the toggle.
        onlyLabel.method_46421(labelX);
        onlyLabel.method_46419(bodyTop);
        onlyLabel.method_25358(labelW);
        page(onlyLabel);

        // The list starts 24px below the body top: the 18px search row plus a 6px gap.
        listTop = bodyTop + 24;
        if (flagList == null) {
            // The list widget is made once, like the category list, so its scroll offset survives
            // rebuilds.
            flagList = new UiScrollList<>(0, 0, 10, 10, ROW_H, ROW_GAP, this::renderFlagRow, this::clickFlagRow);
        }
        flagList.setBounds(mainX, listTop, mainW, bodyBottom - listTop);
        // Items are refreshed on every build, because the state may have changed since the last
        // one.
        refreshFlagItems();
        page(flagList);
    }

    private void refreshFlagItems() {
        // May run before buildMain has created the list, for example from a listener firing early.
        if (flagList == null) return;
        flagList.setItems(filteredFlags());
        flagList.setEmptyText(emptyText());
    }

    private List<ClientState.FlagInfo> filteredFlags() {
        List<ClientState.FlagInfo> out = new ArrayList<>();
        if (!hasTarget()) return out;
        // The query is trimmed and folded once, and then compared against the id, the mod name and
        // the folded name and description.
        String q = fold(search.trim());
        var own = ownFlags();
        for (var f : state.catalog) {
            if (!ALL.equals(category) && !f.category().equals(category)) continue;
            // The only-overridden filter checks this scope's own map only; inherited values do not
            // count.
            if (onlyOverridden && !own.containsKey(f.id())) continue;
            if (!q.isEmpty() && !matches(f, q)) continue;
            out.add(f);
        }
        return out;
    }

    /**
     * Checks run from cheapest to most costly: raw id, then mod name (only for mod flags), then
     * translated name, then description.
     */
    private static boolean matches(ClientState.FlagInfo f, String q) {
        if (f.id().contains(q)) return true;
        if (f.isMod() && f.mod().toLowerCase(Locale.ROOT).contains(q)) return true;
        if (fold(flagName(f).getString()).contains(q)) return true;
        class_2561 d = flagDescription(f);
        return d != null && fold(d.getString()).contains(q);
    }

    /** Lowercase and accent-stripped so "eparpille" finds "Éparpille". */
    private static String fold(String s) {
        String n = Normalizer.normalize(s, Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder(n.length());
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            if (Character.getType(c) != Character.NON_SPACING_MARK) sb.append(c);
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Order of messages: zone gone first, then no search match, then no overrides, then an empty
     * category.
     */
    private class_2561 emptyText() {
        if (!hasTarget()) return class_2561.method_43471("tmpprotect.ui.flags.zone_gone");
        String q = search.trim();
        if (!q.isEmpty()) {
            // Elided: an unbounded query would otherwise overflow the list width.
            return class_2561.method_43469("tmpprotect.ui.flags.empty.search",
                    UiDraw.ellipsize(field_22793, q, 120));
        }
        if (onlyOverridden) return class_2561.method_43471("tmpprotect.ui.flags.empty.overridden");
        return class_2561.method_43471("tmpprotect.ui.flags.empty.category");
    }

    /**
     * Falls back to the raw id when no name translation ships, so every flag has a label.
     */
    private static class_2561 flagName(ClientState.FlagInfo f) {
        String key = "tmpprotect.flag." + f.id() + ".name";
        return class_2477.method_10517().method_4678(key)
                ? class_2561.method_43471(key) : class_2561.method_43470(f.id());
    }

    @Nullable
    private static class_2561 flagDescription(ClientState.FlagInfo f) {
        String key = "tmpprotect.flag." + f.id() + ".description";
        // No description for flags without a shipped translation — nothing is invented.
        return class_2477.method_10517().method_4678(key)
                ? class_2561.method_43471(key) : null;
    }

    // ---------------------------------------------------------------- controls

    /** Which control of a row the cursor is over. */
    private enum Part { NONE, INHERIT, FIRST, SECOND, MINUS, VALUE, PLUS, LIST, EDIT }

    /** Segmented-control geometry for a body this wide. */
    private record Controls(int x, int y, int h, int inheritW, int bodyW, boolean wide) {
        /**
         * Value controls start right after the inherit segment.
         */
        int bodyX() { return x + inheritW; }

        /**
         * Full width of the control group: inherit segment plus value body.
         */
        int width() { return inheritW + bodyW; }

        /** Left half of a boolean body; the rest goes to "refused"/"inactive". */
        int firstW() { return bodyW / 2; }
    }

    /** Width of the value segments: wide enough for the longest word, capped at 72. */
    private int valueSegmentWidth() {
        // Widest of the four value labels, at least 30, plus 12 padding, capped at 72. Example: a
        // longest label of 50 gives 62, and one of 70 gives 72.
        int w = 30;
        for (String key : VALUE_KEYS) w = Math.max(w, field_22793.method_27525(class_2561.method_43471(key)));
        return Math.min(w + 12, 72);
    }

    /**
     * Example, wide row 360 with a 40px inherit label: inheritW = 52, bodyW = 2 * 62 = 124, x =
     * 360 - 6 - 52 - 124 = 178. A narrow row of 280 gives inheritW = 20, bodyW = 60, x = 200.
     */
    private Controls controls(int rowW) {
        // The measurements depend only on the row width, so they are cached per width.
        Controls cached = controlsCache;
        // The row width is rebuilt from the cached group, since x = rowW - 6 - width; a changed
        // width misses the cache and is measured again.
        if (cached != null && cached.x() + cached.width() + 6 == rowW) return cached;
        boolean wide = rowW >= WIDE_ROW;
        int inheritW = wide
                ? Math.max(40, Math.min(72, field_22793.method_27525(inheritLabel()) + 12))
                : CTRL_H + 4;
        int bodyW = wide ? 2 * valueSegmentWidth() : 60;
        controlsCache = new Controls(rowW - 6 - inheritW - bodyW, 6, CTRL_H, inheritW, bodyW, wide);
        return controlsCache;
    }

    /**
     * Example, integer body of width 124 with h = 16: bx < 16 is MINUS, bx >= 108 is PLUS, and the
     * rest is VALUE. A boolean body of 124 splits at 62 into FIRST and SECOND.
     */
    private static Part partAt(ClientState.FlagInfo f, Controls c, double lx, double ly) {
        // The grab band reaches 3px above and below the controls.
        if (lx < c.x() || lx >= c.x() + c.width()
                || ly < c.y() - 3 || ly >= c.y() + c.h() + 3) return Part.NONE;
        if (lx < c.bodyX()) return Part.INHERIT;
        double bx = lx - c.bodyX();
        return switch (f.type()) {
            case 0 -> bx < c.firstW() ? Part.FIRST : Part.SECOND;
            case 1 -> bx < c.h() ? Part.MINUS : (bx >= c.bodyW() - c.h() ? Part.PLUS : Part.VALUE);
            default -> bx >= c.bodyW() - c.h() ? Part.EDIT : Part.LIST;
        };
    }

    // ------------------------------------------------------------- flag rows

    private void renderFlagRow(class_332 g, ClientState.FlagInfo f, int index, int x, int y, int w, int h,
                                   boolean hovered, int mouseX, int mouseY) {
        // The width is stored for clickFlagRow(), which gets no width from the list and must
        // rebuild the same geometry to hit-test.
        lastRowW = w;
        // Nothing is drawn while the zone is gone; filteredFlags() returns no rows then anyway.
        if (!hasTarget()) return;
        boolean own = isOverridden(f);
        var eff = effective(f);
        Controls c = controls(w);
        double lx = mouseX - x;
        double ly = mouseY - y;
        // Only the segment under the cursor lights.
        Part part = hovered ? partAt(f, c, lx, ly) : Part.NONE;

        UiDraw.panel(g, x, y, w, h, 1, hovered ? UiTheme.SURFACE_HOVER : UiTheme.SURFACE,
                hovered ? UiDraw.lighten(UiTheme.BORDER, 0.15f) : UiTheme.BORDER_SOFT);
        // A thin override-coloured bar on the left marks rows with an own value.
        if (own) UiDraw.roundRect(g, x + 1, y + 1, 3, h - 2, 1, UiTheme.OVERRIDE);

        // Text stops at the control group: a long name must not run underneath it.
        int tx = x + 10;
        // c.x() is relative to the row, so the text budget ends 18px before the control group
        // starts.
        int textMax = c.x() - 18;
        String name = flagName(f).getString();
        UiDraw.textFit(g, field_22793, name, tx, y + 4, textMax,
                f.present() ? UiTheme.TEXT : UiTheme.TEXT_DIM);
        drawMeta(g, f, eff, tx, y + 14, textMax, hovered, mouseX, mouseY);

        // A changed row pulses until its pending mark expires.
        Long since = pending.get(f.id());
        // Entries stay in pending after PENDING_MS and simply stop drawing. The alpha pulses
        // between 0.25 and 0.70 with a period of about 754 ms (2π × 120).
        if (since != null && class_156.method_658() - since < PENDING_MS) {
            float wave = 0.5f + 0.5f * (float) Math.sin((class_156.method_658() - since) / 120.0);
            UiDraw.roundRect(g, x + c.x() - 1, y + c.y() - 1, c.width() + 2, c.h() + 2, 2,
                    UiDraw.alpha(UiTheme.ACCENT, 0.25f + 0.45f * wave));
        }

        // Flag type picks the control; list rows treat a hover anywhere outside the controls as
        // hovering the list chip.
        switch (f.type()) {
            case 0 -> drawBool(g, f, c, x, y, own, eff, part);
            case 1 -> drawInt(g, f, c, x, y, own, eff, part);
            default -> drawList(g, c, x, y, own, eff, part, hovered && part == Part.NONE);
        }

        // Segments are labeled iconically on narrow rows: say what each one does.
        if (part != Part.NONE) {
            tooltip(partTooltip(f, part, eff, own));
        } else if (hovered && lx >= 6.0 && lx < 14 + Math.min(field_22793.method_1727(name), textMax)
                && ly < 14.0) {
            // The name tooltip shows only when no control is under the cursor and the pointer is
            // on the top 14px line, within the drawn name width plus margin.
            tooltip(nameTooltip(f));
        }
    }

    /** Source badge plus the quiet technical id, one line under the name. */
    private void drawMeta(class_332 g, ClientState.FlagInfo f, ClientState.Resolved eff,
                          int x, int y, int maxW, boolean hovered, int mouseX, int mouseY) {
        // Flags whose mod is absent get a badge saying so.
        String absent = f.present() ? null
                : class_2561.method_43471("tmpprotect.ui.flags.mod_absent").getString();
        // The mod-absent badge is measured first, because it takes room from the source badge.
        int absentW = absent != null ? field_22793.method_1727(absent) + 8 : 0;
        int srcColor = sourceColor(eff);
        // The source badge gets at most 110px, less whatever the absent badge needs and 8 padding.
        int srcRoom = Math.min(110, maxW - (absentW > 0 ? absentW + 4 : 0) - 8);
        String src = UiDraw.ellipsize(field_22793, sourceLabel(eff).getString(), Math.max(0, srcRoom));
        // A label ellipsized to nothing gives no badge at all rather than an empty pill.
        int srcW = src.isEmpty() ? 0 : field_22793.method_1727(src) + 8;
        // Example: srcW = 50 and absentW = 40 give badgesW = 50 + 40 + 4 = 94, so the id gets maxW
        // - 100.
        int badgesW = srcW + (absentW > 0 ? absentW + (srcW > 0 ? 4 : 0) : 0);
        int bx = x;

        // The id is shown only when it has room; the badges follow it.
        int idMax = maxW - badgesW - 6;
        // The id is only drawn when at least 24px remain; otherwise the badges start at the left
        // edge.
        if (idMax >= 24) {
            String id = UiDraw.ellipsize(field_22793, f.id(), idMax);
            g.method_51433(field_22793, id, x, y + 2, UiTheme.TEXT_MUTED, false);
            bx = x + field_22793.method_1727(id) + 6;
        }

        if (srcW > 0) {
            // DEFAULT sources get a sunken, neutral pill; every other source is tinted with its
            // own colour.
            int bg = eff.source() == ClientState.Source.DEFAULT
                    ? UiTheme.SURFACE_SUNKEN : UiDraw.alpha(srcColor, 0.18f);
            UiDraw.badge(g, field_22793, src, bx, y, bg, srcColor);
            if (hovered && inside(mouseX, mouseY, bx, y, srcW, 11)) {
                tooltip(sourceLabel(eff), sourceHint(eff));
            }
            bx += srcW + 4;
        }
        // The absent badge is dropped when it would run past maxW.
        if (absent != null && bx + absentW <= x + maxW) {
            UiDraw.badge(g, field_22793, absent, bx, y, UiDraw.alpha(UiTheme.WARNING, 0.18f), UiTheme.WARNING);
            if (hovered && inside(mouseX, mouseY, bx, y, absentW, 11)) {
                tooltip(class_2561.method_43471("tmpprotect.ui.flags.mod_absent"),
                        class_2561.method_43469("tmpprotect.ui.flags.mod_absent.hint", f.mod()));
            }
        }
    }

    private void drawBool(class_332 g, ClientState.FlagInfo f, Controls c, int x, int y,
                          boolean own, ClientState.Resolved eff, Part part) {
        // Segment 0 is inherit, 1 the first value and 2 the second; the sx, sw and colors arrays
        // below are indexed the same way.
        int cy = y + c.y();
        int ch = c.h();
        UiDraw.roundRect(g, x + c.x(), cy, c.width(), ch, 1, UiTheme.SURFACE_SUNKEN);

        boolean value = boolValue(eff.value(), f);
        int[] sx = {c.x(), c.bodyX(), c.bodyX() + c.firstW()};
        int[] sw = {c.inheritW(), c.firstW(), c.bodyW() - c.firstW()};
        int[] colors = {UiTheme.INHERIT, valueColor(f, true), valueColor(f, false)};
        // With no own value, the inherit segment is selected and the effective value only gets the
        // faint fill below.
        int selected = own ? (value ? 1 : 2) : 0;
        int effectiveSeg = value ? 1 : 2;

        // What actually holds is marked apart from the segment you would set.
        if (!own) {
            UiDraw.roundRect(g, x + sx[effectiveSeg] + 1, cy + 1, sw[effectiveSeg] - 2, ch - 2, 0,
                    UiDraw.alpha(colors[effectiveSeg], 0.20f));
        }

        // Each bool flag keeps a smoothed highlight position. It starts at the current selection,
        // so a newly seen row does not slide in.
        UiAnim.Smooth slide = slides.computeIfAbsent(f.id(), k -> new UiAnim.Smooth(selected, 20));
        slide.target(selected);
        // pos is clamped to 0..2, and from is kept at most 1 so from + 1 stays a valid index.
        float pos = Math.max(0, Math.min(2, slide.get()));
        int from = Math.min(1, (int) pos);
        float t = pos - from;
        // Example: pos 1.5 gives from 1, t 0.5, so the highlight sits halfway between segments 1
        // and 2 with their colours mixed evenly; pos 2.0 gives from 1, t 1, which is exactly
        // segment 2.
        int hx = Math.round(sx[from] + (sx[from + 1] - sx[from]) * t);
        int hw = Math.round(sw[from] + (sw[from + 1] - sw[from]) * t);
        int hc = UiDraw.mix(colors[from], colors[from + 1], t);
        UiDraw.roundRect(g, x + hx + 1, cy + 1, hw - 2, ch - 2, 0, UiDraw.mix(UiTheme.SURFACE, hc, 0.85f));

        Part[] parts = {Part.INHERIT, Part.FIRST, Part.SECOND};
        for (int i = 0; i < 3; i++) {
            boolean hov = part == parts[i];
            boolean sel = i == selected;
            if (hov && !sel) {
                // The hover fill skips the selected segment, which already has the slide
                // highlight.
                UiDraw.roundRect(g, x + sx[i] + 1, cy + 1, sw[i] - 2, ch - 2, 0, 520093695);
            }
            // Text colour by priority: selected text on the fill, then the effective value's
            // colour when inheriting, then hover, then muted.
            int fg = sel ? SELECTED_TEXT
                    : (!own && i == effectiveSeg) ? colors[i] : hov ? UiTheme.TEXT : UiTheme.TEXT_MUTED;
            // Wide rows spell out labels; narrow rows use 8px icons centred in each segment.
            if (c.wide()) {
                class_2561 label = i == 0 ? inheritLabel() : valueLabel(f, i == 1);
                segmentText(g, label.getString(), x + sx[i], cy, sw[i], ch, fg);
            } else {
                UiIcon icon = i == 0 ? UiIcon.LAYERS : (i == 1 ? UiIcon.CHECK : UiIcon.CLOSE);
                UiDraw.icon(g, icon, x + sx[i] + (sw[i] - 8) / 2, cy + (ch - 8) / 2, 8, fg);
            }
        }
    }

    private void drawInt(class_332 g, ClientState.FlagInfo f, Controls c, int x, int y,
                         boolean own, ClientState.Resolved eff, Part part) {
        int cy = y + c.y();
        int ch = c.h();
        UiDraw.roundRect(g, x + c.x(), cy, c.width(), ch, 1, UiTheme.SURFACE_SUNKEN);
        drawInheritSegment(g, c, x, cy, !own, part == Part.INHERIT);

        // A range is enforced only when max > min. Example: min 0, max 10 and value 10 disable
        // plus; min == max leaves both steppers active.
        int value = intValue(eff.value(), f);
        boolean bounded = f.max() > f.min();
        boolean canMinus = !bounded || value > f.min();
        boolean canPlus = !bounded || value < f.max();
        int minusX = x + c.bodyX();
        int plusX = x + c.bodyX() + c.bodyW() - ch;

        // Steppers get a fill on hover when they can still step.
        if (part == Part.MINUS && canMinus) UiDraw.roundRect(g, minusX + 1, cy + 1, ch - 2, ch - 2, 0, 620756991);
        if (part == Part.PLUS && canPlus) UiDraw.roundRect(g, plusX + 1, cy + 1, ch - 2, ch - 2, 0, 620756991);
        UiDraw.icon(g, UiIcon.MINUS, minusX + (ch - 8) / 2, cy + (ch - 8) / 2, 8,
                stepColor(canMinus, part == Part.MINUS));
        UiDraw.icon(g, UiIcon.PLUS, plusX + (ch - 8) / 2, cy + (ch - 8) / 2, 8,
                stepColor(canPlus, part == Part.PLUS));

        // The number is centred between the two stepper squares, coloured as an override or as
        // inherited.
        segmentText(g, Integer.toString(value), minusX + ch, cy, c.bodyW() - ch * 2, ch,
                own ? UiTheme.OVERRIDE : UiTheme.TEXT_DIM);
    }

    private void drawList(class_332 g, Controls c, int x, int y, boolean own,
                          ClientState.Resolved eff, Part part, boolean rowHover) {
        int cy = y + c.y();
        int ch = c.h();
        UiDraw.roundRect(g, x + c.x(), cy, c.width(), ch, 1, UiTheme.SURFACE_SUNKEN);
        drawInheritSegment(g, c, x, cy, !own, part == Part.INHERIT);

        // Only the entry count is shown on the row; the entries themselves appear in the tooltip
        // and the editor.
        int n = listValue(eff.value()).size();
        int bx = x + c.bodyX();
        // The chip segment is the body minus the square edit button on its right.
        int chipW = c.bodyW() - ch;
        if (part == Part.LIST || rowHover) {
            UiDraw.roundRect(g, bx + 1, cy + 1, chipW - 2, ch - 2, 0, 520093695);
        }
        String label = entriesLabel(n).getString();
        // When the localized count label does not fit, the bare number is shown instead.
        if (field_22793.method_1727(label) > chipW - 6) label = Integer.toString(n);
        segmentText(g, label, bx, cy, chipW, ch,
                n == 0 ? UiTheme.TEXT_MUTED : own ? UiTheme.OVERRIDE : UiTheme.TEXT_DIM);

        int ex = bx + chipW;
        if (part == Part.EDIT) UiDraw.roundRect(g, ex + 1, cy + 1, ch - 2, ch - 2, 0, 620756991);
        // The edit glyph is always drawn; it lights on hover.
        boolean lit = part == Part.EDIT || part == Part.LIST || rowHover;
        UiDraw.icon(g, UiIcon.EDIT, ex + (ch - 8) / 2, cy + (ch - 8) / 2, 8,
                lit ? UiTheme.ACCENT : UiTheme.TEXT_DIM);
    }

    /** The shared "reset to inherit" segment leading every control group. */
    private void drawInheritSegment(class_332 g, Controls c, int x, int cy, boolean selected, boolean hovered) {
        // Inheriting rows fill this segment in the inherit colour; otherwise it lights only on
        // hover.
        int sx = x + c.x();
        if (selected) {
            UiDraw.roundRect(g, sx + 1, cy + 1, c.inheritW() - 2, c.h() - 2, 0,
                    UiDraw.mix(UiTheme.SURFACE, UiTheme.INHERIT, 0.85f));
        } else if (hovered) {
            UiDraw.roundRect(g, sx + 1, cy + 1, c.inheritW() - 2, c.h() - 2, 0, 520093695);
        }
        int fg = selected ? SELECTED_TEXT : hovered ? UiTheme.TEXT : UiTheme.TEXT_MUTED;
        if (c.wide()) {
            segmentText(g, inheritLabel().getString(), sx, cy, c.inheritW(), c.h(), fg);
        } else {
            UiDraw.icon(g, UiIcon.LAYERS, sx + (c.inheritW() - 8) / 2, cy + (c.h() - 8) / 2, 8, fg);
        }
        // A 1px divider between the inherit segment and the value body.
        g.method_25294(x + c.bodyX(), cy + 3, x + c.bodyX() + 1, cy + c.h() - 3, UiTheme.BORDER_SOFT);
    }

    /** Label centered in a segment; long values are ellipsized. */
    private void segmentText(class_332 g, String text, int x, int y, int w, int h, int color) {
        // Text is fitted to the segment less 6px padding, and centred using the 8px text height.
        String s = UiDraw.ellipsize(field_22793, text, w - 6);
        g.method_51433(field_22793, s, x + (w - field_22793.method_1727(s)) / 2, y + (h - 8) / 2, color, false);
    }

    private static int stepColor(boolean enabled, boolean hovered) {
        if (!enabled) return UiDraw.alpha(UiTheme.TEXT_MUTED, 0.5f);
        return hovered ? UiTheme.TEXT : UiTheme.TEXT_DIM;
    }

    /** Applies a left click on a row's controls. */
    private boolean clickFlagRow(ClientState.FlagInfo f, int index, double lx, double ly, int button) {
        // Only left clicks with a live target act. Geometry comes from the last rendered width, so
        // the hit matches what was drawn.
        if (button != 0 || !hasTarget()) return false;
        Part part = partAt(f, controls(lastRowW), lx, ly);
        boolean own = isOverridden(f);
        if (part == Part.INHERIT) {
            // Nothing of your own to drop means there is nothing to send.
            if (!own) return false;
            sendReset(f);
            return true;
        }
        var eff = effective(f);
        switch (f.type()) {
            case 0 -> {
                if (part != Part.FIRST && part != Part.SECOND) return false;
                boolean v = part == Part.FIRST;
                // A click on the value already held as an own override sends nothing. Without an
                // own value, clicking the segment that matches the effective value still creates
                // an override.
                if (own && boolValue(eff.value(), f) == v) return false;
                sendSet(f, Boolean.toString(v));
                return true;
            }
            case 1 -> {
                if (part != Part.MINUS && part != Part.PLUS) return false;
                // Step is 10 while the modifier check on the screen class is true, otherwise 1.
                int step = class_437.method_25442() ? 10 : 1;
                int current = intValue(eff.value(), f);
                int next = current + (part == Part.PLUS ? step : -step);
                // Bounded flags clamp to their range.
                if (f.max() > f.min()) next = Math.max(f.min(), Math.min(f.max(), next));
                if (next == current) return false;
                sendSet(f, Integer.toString(next));
                return true;
            }
            default -> {
                // Any click on a list row other than the inherit segment opens the editor, even
                // one outside the controls.
                openEditor(f);
                return true;
            }
        }
    }

    // ----------------------------------------------------------- command+pend

    private void sendSet(ClientState.FlagInfo f, String value) {
        // Zone mode sends "flag set <zone> <id> <value>", and dimension mode sends "dimflag set
        // <dim> <id> <value>".
        if (zoneMode()) ClientNet.run("flag set " + zoneName + " " + f.id() + " " + value);
        else ClientNet.run("dimflag set " + dimension + " " + f.id() + " " + value);
        markPending(f.id());
    }

    private void sendReset(ClientState.FlagInfo f) {
        if (zoneMode()) ClientNet.run("flag reset " + zoneName + " " + f.id());
        else ClientNet.run("dimflag reset " + dimension + " " + f.id());
        markPending(f.id());
    }

    /**
     * A later change to the same flag overwrites the timestamp, which restarts the highlight.
     */
    private void markPending(String id) { pending.put(id, class_156.method_658()); }

    // ---------------------------------------------------------------- labels

    private class_2561 inheritLabel() {
        // A dimension has no parent, so its leading segment means the config default rather than
        // inherit.
        return class_2561.method_43471(zoneMode() ? "tmpprotect.ui.flags.inherit" : "tmpprotect.ui.flags.default");
    }

    /** "Allowed"/"Refused" for flags that default to true, "Active"/"Inactive" otherwise. */
    private static class_2561 valueLabel(ClientState.FlagInfo f, boolean v) {
        // Flags that default to true read as allowed/refused; flags that default to false read as
        // active/inactive.
        if (f.defBool()) {
            return class_2561.method_43471(v
                    ? "tmpprotect.ui.flags.value.allowed" : "tmpprotect.ui.flags.value.refused");
        }
        return class_2561.method_43471(v
                ? "tmpprotect.ui.flags.value.active" : "tmpprotect.ui.flags.value.inactive");
    }

    /**
     * Colours follow the same split as the labels: allow/deny for default-true flags,
     * accent/inactive for the rest.
     */
    private static int valueColor(ClientState.FlagInfo f, boolean v) {
        if (f.defBool()) return v ? UiTheme.ALLOW : UiTheme.DENY;
        return v ? UiTheme.ACCENT : INACTIVE;
    }

    private static class_2561 entriesLabel(int n) {
        if (n == 0) return class_2561.method_43471("tmpprotect.ui.flags.entries.none");
        if (n == 1) return class_2561.method_43471("tmpprotect.ui.flags.entries.one");
        return class_2561.method_43469("tmpprotect.ui.flags.entries", n);
    }

    /** A flag's value as prose, for tooltips. */
    private static class_2561 describe(ClientState.FlagInfo f, Object value) {
        // Uses the same type codes and fallbacks as the row painters, so tooltips agree with the
        // controls.
        return switch (f.type()) {
            case 0 -> valueLabel(f, boolValue(value, f));
            case 1 -> class_2561.method_43470(Integer.toString(intValue(value, f)));
            default -> entriesLabel(listValue(value).size());
        };
    }

    private static class_2561 sourceLabel(ClientState.Resolved r) {
        return switch (r.source()) {
            case OWN -> class_2561.method_43471("tmpprotect.ui.flags.source.own");
            case PARENT -> class_2561.method_43469("tmpprotect.ui.flags.source.parent", String.valueOf(r.from()));
            case DIMENSION -> class_2561.method_43471("tmpprotect.ui.flags.source.dimension");
            case DEFAULT -> class_2561.method_43471("tmpprotect.ui.flags.source.default");
        };
    }

    private class_2561 sourceHint(ClientState.Resolved r) {
        return switch (r.source()) {
            case OWN -> class_2561.method_43471(zoneMode()
                    ? "tmpprotect.ui.flags.source.own.hint" : "tmpprotect.ui.flags.source.own_dim.hint");
            case PARENT -> class_2561.method_43469("tmpprotect.ui.flags.source.parent.hint",
                    String.valueOf(r.from()));
            // DIMENSION hints name the origin dimension, or the current one when no origin is
            // reported.
            case DIMENSION -> class_2561.method_43469("tmpprotect.ui.flags.source.dimension.hint",
                    ControlCenterScreen.dimName(r.from() != null ? r.from() : dim()));
            case DEFAULT -> class_2561.method_43471("tmpprotect.ui.flags.source.default.hint");
        };
    }

    private static int sourceColor(ClientState.Resolved r) {
        return switch (r.source()) {
            case OWN -> UiTheme.OVERRIDE;
            case PARENT -> -4174888;
            case DIMENSION -> r.from() != null ? ControlCenterScreen.dimColor(r.from()) : -4174888;
            case DEFAULT -> UiTheme.TEXT_MUTED;
        };
    }

    // --------------------------------------------------------------- tooltips

    private List<class_2561> nameTooltip(ClientState.FlagInfo f) {
        // The id line is added only when the displayed name differs from it, meaning a translation
        // exists.
        List<class_2561> lines = new ArrayList<>();
        class_2561 name = flagName(f);
        lines.add(name);
        class_2561 d = flagDescription(f);
        if (d != null) lines.add(d);
        if (!name.getString().equals(f.id())) {
            lines.add(class_2561.method_43470(f.id()).method_27694(s -> s.method_36139(9205411)));
        }
        return lines;
    }

    private List<class_2561> partTooltip(ClientState.FlagInfo f, Part part,
                                        ClientState.Resolved eff, boolean own) {
        // The inherit tooltip previews what the row would fall back to: value plus source in zone
        // mode, value only for a dimension.
        if (part == Part.INHERIT) {
            var inh = inherited(f);
            class_2561 hint = zoneMode()
                    ? class_2561.method_43469("tmpprotect.ui.flags.inherit.hint",
                    describe(f, inh.value()), sourceLabel(inh))
                    : class_2561.method_43469("tmpprotect.ui.flags.default.hint",
                    describe(f, inh.value()));
            return List.of(inheritLabel(), hint);
        }
        if (part == Part.FIRST || part == Part.SECOND) {
            boolean v = part == Part.FIRST;
            class_2561 label = valueLabel(f, v);
            // A value segment that is already the own value says so instead of offering to set it.
            if (own && boolValue(eff.value(), f) == v) {
                return List.of(label, class_2561.method_43471("tmpprotect.ui.flags.current"));
            }
            return List.of(label, class_2561.method_43469("tmpprotect.ui.flags.set_to", label));
        }
        if (part == Part.MINUS) {
            return List.of(class_2561.method_43471("tmpprotect.ui.flags.int.minus"));
        }
        if (part == Part.VALUE) {
            return List.of(class_2561.method_43470(Integer.toString(intValue(eff.value(), f))),
                    class_2561.method_43469("tmpprotect.ui.flags.int.range", f.min(), f.max()));
        }
        if (part == Part.PLUS) {
            return List.of(class_2561.method_43471("tmpprotect.ui.flags.int.plus"));
        }
        // LIST and EDIT both end up here, showing the current entries.
        return listTooltip(eff);
    }

    /**
     * Lists at most six entries. Example: eight entries give "a, b, c, d, e, f, …".
     */
    private List<class_2561> listTooltip(ClientState.Resolved eff) {
        List<String> entries = listValue(eff.value());
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43471("tmpprotect.ui.flags.list.edit"));
        lines.add(entriesLabel(entries.size()));
        if (!entries.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < Math.min(6, entries.size()); i++) {
                if (i > 0) sb.append(", ");
                sb.append(entries.get(i));
            }
            if (entries.size() > 6) sb.append(", \u2026");
            lines.add(class_2561.method_43470(sb.toString()));
        }
        return lines;
    }

    // ----------------------------------------------------------------- editor

    private void openEditor(ClientState.FlagInfo f) {
        // Each open resets the arm and scroll and makes a new field, so text typed in a previous
        // editor does not carry over.
        editing = f.id();
        editorOpenedAt = class_156.method_658();
        resetArmedAt = 0;
        editorScroll.snap(0);
        editorField = new UiTextField(field_22793, 0, 0, 10, 18, entryHint(kindOf(f)), UiIcon.PLUS);
        // Entry text is capped at 256 characters, enough for several comma-separated ids.
        editorField.method_1880(256);
        // Each keystroke recomputes the inline completion for the last comma-separated part.
        editorField.method_1863(s -> updateSuggestion(f, s));
        // Rebuild so the page widgets freeze under the overlay.
        method_41843();
    }

    /**
     * Rebuilding re-registers the page widgets as live children now that editing is null.
     */
    private void closeEditor() {
        editing = null;
        resetArmedAt = 0;
        method_41843();
    }

    /** The editor panel's place on screen; render and input must agree on it. */
    private int[] editorBox() {
        // Example: pw = 400, ph = 300 gives w = 360, h = 236, placed at px + 20, py + 32.
        int w = Math.min(360, pw - 30);
        int h = Math.min(236, ph - 24);
        return new int[] { px + (pw - w) / 2, py + (ph - h) / 2, w, h };
    }

    /** Everything about one open editor: chrome, entries, where each chip lands. */
    private record EditorLayout(
            int x, int y, int w, int h,
            List<class_5481> info, int infoLines,
            int areaX, int areaY, int areaW, int areaH,
            List<Chip> chips, int contentH, List<String> entries, boolean own) {}

    /** Shared by render, click and scroll handling so they agree on the layout. */
    private EditorLayout editorLayout(ClientState.FlagInfo f) {
        // Recomputed per call from the current state, so render, click and scroll always see the
        // same entries and positions.
        int[] b = editorBox();
        boolean own = isOverridden(f);
        var eff = effective(f);
        List<String> entries = listValue(eff.value());

        List<class_5481> info = field_22793.method_1728(editorInfo(own, eff, entries), b[2] - 16);
        // Info lines are between 1 and min(3, wrapped lines, (h - 140) / 10). Example: h = 236
        // allows 9, so up to 3 show; h = 150 allows only 1.
        int lines = info.isEmpty() ? 0 : Math.max(1, Math.min(Math.min(3, info.size()), (b[3] - 140) / 10));

        int areaX = b[0] + 8;
        // The chip area starts under the 38px header and the info lines, plus 4px.
        int areaY = b[1] + 38 + lines * 10 + 4;
        int areaW = b[2] - 16;
        // The footer below the chip area holds the entry row and the buttons.
        int areaH = (b[1] + b[3] - 62) - areaY;
        List<Chip> chips = layoutChips(f, entries, areaX, areaY, areaW);
        // Measured after wrapping, not estimated from the count.
        int contentH = chips.isEmpty() ? 0 : chips.get(chips.size() - 1).y() + CHIP_H + 4 - areaY;
        return new EditorLayout(b[0], b[1], b[2], b[3], info, lines, areaX, areaY, areaW, areaH, chips, contentH, entries, own);
    }

    /** Mirrors {@link #drawChips}: same gates, same widths, same wrapping. */
    private List<Chip> layoutChips(ClientState.FlagInfo f, List<String> entries, int ax, int ay, int aw) {
        // Icon kinds reserve 19px before the text for the 16px stack; each chip also keeps 16px on
        // the right for its glyph.
        List<Chip> out = new ArrayList<>();
        EntryKind kind = kindOf(f);
        int lead = hasIcons(kind) ? 19 : 6;
        int left = ax + 4;
        int max = ax + aw - 4;
        int cx = left;
        int cy = ay + 4;
        for (String e : entries) {
            // The chip width and the text's fit cap must move together, or long
            // text spills over the neighbouring chips.
            int textW = Math.min(field_22793.method_1727(e), aw - 8 - lead - 16);
            int w = lead + textW + 16;
            // Wraps only when the chip would overflow and is not already first on its line, so an
            // oversized chip still gets placed.
            if (cx + w > max && cx > left) {
                cx = left;
                cy += CHIP_H + 4;
            }
            out.add(new Chip(e, cx, cy, w));
            cx += w + 4;
        }
        return out;
    }

    /** One removable value; {@code x}/{@code y} are screen positions at rest scroll. */
    private record Chip(String entry, int x, int y, int w) {}

    /** Draws the editor panel above the page. */
    private void drawEditor(class_332 g, ClientState.FlagInfo f, int mouseX, int mouseY, float partialTick) {
        // Layout comes from the same editorLayout() that click and scroll handling use.
        var l = editorLayout(f);
        EntryKind kind = kindOf(f);
        // Fades and lifts in over 180ms.
        float t = UiAnim.easeOutCubic(UiAnim.progress(editorOpenedAt, 180L));
        // The lift goes from 8px to 0 as the animation completes.
        int lift = Math.round((1 - t) * 8);

        // The dialog and everything in it rise and fade together.
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 300);
        // Highest z on the page, so the scrim covers all page chrome.
        g.method_25294(px, py, px + pw, py + ph, UiDraw.alpha(-1609299426, t));

        // The lift is applied after the scrim, so the scrim stays put while the dialog rises.
        g.method_51448().method_46416(0, lift, 0);
        int x = l.x(), y = l.y(), w = l.w(), h = l.h();
        UiDraw.shadow(g, x, y, w, h, 5);
        UiDraw.panel(g, x, y, w, h, 5, EDITOR_BG, UiDraw.mix(UiTheme.BORDER, UiTheme.ACCENT, 0.45f));
        // Own overrides speak in the accent, inherited in the neutral body tone.
        int tone = l.own() ? UiTheme.OVERRIDE : UiTheme.TEXT_DIM;

        UiDraw.roundRect(g, x + 8, y + 7, 20, 20, 3, UiDraw.alpha(UiTheme.ACCENT, 0.16f));
        UiDraw.icon(g, UiIcon.EDIT, x + 10, y + 9, 16, UiTheme.ACCENT);

        // Count pill clipped from the title's budget, not painted over it.
        String count = entriesLabel(l.entries().size()).getString();
        int countW = field_22793.method_1727(count) + 8;
        // The title budget leaves the 34px icon inset, the count pill and 14px of spacing.
        int titleMax = w - 34 - countW - 14;
        UiDraw.textFit(g, field_22793, flagName(f).getString(), x + 34, y + 8, titleMax, UiTheme.TEXT);
        // The id sits under the name on its own row.
        UiDraw.textFit(g, field_22793, f.id(), x + 34, y + 19, titleMax, UiTheme.TEXT_MUTED);
        UiDraw.badge(g, field_22793, count, x + w - 8 - countW, y + 8,
                l.own() ? UiDraw.alpha(UiTheme.OVERRIDE, 0.18f) : UiTheme.SURFACE_SUNKEN, tone);
        g.method_25294(x + 1, y + 32, x + w - 1, y + 33, UiTheme.BORDER_SOFT);

        for (int i = 0; i < l.infoLines(); i++) {
            g.method_51430(field_22793, l.info().get(i), x + 8, y + 38 + i * 10, UiTheme.TEXT_DIM, false);
        }
        // Truncated explanation shows in full as a tooltip.
        if (l.info().size() > l.infoLines()
                && inside(mouseX, mouseY, x + 8, y + 38, w - 16, l.infoLines() * 10)) {
            tooltip(editorInfo(l.own(), effective(f), l.entries()));
        }

        // The lift is passed so the chip clip rectangle can follow the raised dialog.
        drawChips(g, kind, l, mouseX, mouseY, lift);

        g.method_25294(x + 1, y + h - 32, x + w - 1, y + h - 31, UiTheme.BORDER_SOFT);
        editorField.method_25394(g, mouseX, mouseY, partialTick);
        // When the field is empty and focused, the entry hint is painted by hand.
        if (editorField.method_1882().isEmpty() && editorField.method_25370()) {
            UiDraw.textFit(g, field_22793, entryHint(kind).getString(),
                    editorField.method_46426() + 6, editorField.method_46427(), editorField.method_25368() - 6, UiTheme.TEXT_MUTED);
        }
        // The field and buttons are registered for input only, so they are painted here inside the
        // lifted transform.
        for (UiButton btn : editorButtons) btn.method_25394(g, mouseX, mouseY, partialTick);
        g.method_51448().method_22909();
    }

    /** The inside of the chip box; {@code lift} is the entrance translation. */
    private void drawChips(class_332 g, EntryKind kind, EditorLayout l, int mouseX, int mouseY, int lift) {
        int ax = l.areaX(), ay = l.areaY(), aw = l.areaW(), ah = l.areaH();
        UiDraw.panel(g, ax, ay, aw, ah, 1, UiTheme.SURFACE_SUNKEN, UiTheme.BORDER_SOFT);

        // An empty list shows a wrapped message centred vertically in the chip area.
        if (l.chips().isEmpty()) {
            var lines = field_22793.method_1728(class_2561.method_43471("tmpprotect.ui.flags.list.empty"), aw - 24);
            int ly = ay + (ah - lines.size() * 10) / 2;
            for (var line : lines) {
                g.method_51430(field_22793, line, ax + (aw - field_22793.method_30880(line)) / 2, ly, UiTheme.TEXT_MUTED, false);
                ly += 10;
            }
            return;
        }

        float max = editorMaxScroll(l);
        // The target is pulled back when the content shrinks, for example after a removal, so the
        // scroll cannot sit past the end.
        if (editorScroll.target() > max) editorScroll.target(max);
        int s = Math.round(Math.min(max, editorScroll.get()));
        boolean overArea = inside(mouseX, mouseY, ax, ay, aw, ah);
        boolean icons = hasIcons(kind);

        // Chips scroll under the frame, not over its border or footer.
        g.method_44379(ax + 1, ay + 1 + lift, ax + aw - 1, (ay + ah - 1) + lift);
        for (var c : l.chips()) {
            int cy = c.y() - s;
            // Chips entirely outside the visible area are skipped.
            if (cy + CHIP_H < ay || cy > ay + ah) continue;
            // pendingRemoval holds lowercased entries, so matching is case-insensitive.
            boolean waiting = pendingRemoval.contains(c.entry().toLowerCase(Locale.ROOT));
            // Inherited entries can never be removed here; own entries stop being removable once
            // their removal has been sent.
            boolean removable = l.own() && !waiting;
            boolean hover = overArea && inside(mouseX, mouseY, c.x(), cy, c.w(), CHIP_H);

            // Hovering a removable chip turns it red before the click removes it.
            int fill = hover && removable ? -11920850
                    : (l.own() ? UiTheme.SURFACE : UiDraw.mix(UiTheme.SURFACE_SUNKEN, UiTheme.SURFACE, 0.5f));
            int border = hover && removable ? -41620
                    : (l.own() ? UiTheme.BORDER : UiTheme.BORDER_SOFT);
            UiDraw.panel(g, c.x(), cy, c.w(), CHIP_H, 1, fill, border);

            int tx = c.x() + 6;
            if (icons) {
                g.method_51427(entryIcon(kind, c.entry()), c.x() + 1, cy + 1);
                tx = c.x() + 19;
            }
            // Fit-capped to the chip so long entries do not paint over their neighbours.
            int textColor = waiting ? UiTheme.TEXT_MUTED : l.own() ? UiTheme.TEXT : UiTheme.TEXT_DIM;
            // The text ends 14px before the chip's right edge, which leaves room for the close or
            // lock glyph.
            UiDraw.textFit(g, field_22793, c.entry(), tx, cy + 5, c.x() + c.w() - 14 - tx, textColor);

            // Own chips show a close glyph, inherited ones a lock.
            UiIcon glyph = l.own() ? UiIcon.CLOSE : UiIcon.LOCK;
            int glyphColor = hover && removable ? -1 : UiTheme.TEXT_MUTED;
            UiDraw.icon(g, glyph, c.x() + c.w() - 12, cy + 5, 8, glyphColor);

            if (hover) tooltip(chipTooltip(kind, c.entry(), l.own()));
        }
        // The clip is released before the scrollbar, which sits at the area's edge.
        g.method_44380();

        if (max > 0) {
            int trackH = ah - 4;
            // Example: ah = 100 and contentH = 200 give trackH = 96 and thumbH = 48; with s = 50
            // of max 100 the thumb sits at ay + 2 + 24.
            int thumbH = Math.max(10, Math.round(trackH * ((float) ah / l.contentH())));
            int thumbY = ay + 2 + Math.round((trackH - thumbH) * (s / max));
            UiDraw.roundRect(g, ax + aw - 4, thumbY, 2, thumbH, 1, -1998534416);
        }
    }

    /**
     * The "unknown" note appears only for icon kinds when the id resolves to no registry entry and
     * is not a wildcard.
     */
    private List<class_2561> chipTooltip(EntryKind kind, String entry, boolean own) {
        List<class_2561> lines = new ArrayList<>();
        class_2561 name = entryName(kind, entry);
        boolean wildcard = entry.equals("*") || entry.endsWith(":*");
        if (name != null) {
            lines.add(name);
            lines.add(class_2561.method_43470(entry));
        } else {
            lines.add(class_2561.method_43470(entry));
            if (hasIcons(kind) && !wildcard) {
                lines.add(class_2561.method_43471("tmpprotect.ui.flags.list.unknown"));
            }
        }
        lines.add(class_2561.method_43471(own ? "tmpprotect.ui.flags.list.remove"
                : "tmpprotect.ui.flags.list.inherited_entry"));
        return lines;
    }

    /**
     * Own lists explain how edits apply; inherited lists say where the values come from.
     */
    private class_2561 editorInfo(boolean own, ClientState.Resolved eff, List<String> entries) {
        if (own) {
            // The zone command is additive (flag add / flag remove); a dimension
            // override has no such verbs — the set is re-sent whole.
            if (!zoneMode()) return class_2561.method_43471("tmpprotect.ui.flags.list.own_dim");
            return class_2561.method_43471(entries.isEmpty()
                    ? "tmpprotect.ui.flags.list.own_empty" : "tmpprotect.ui.flags.list.own");
        }
        return switch (eff.source()) {
            case PARENT -> class_2561.method_43469("tmpprotect.ui.flags.list.from_parent", String.valueOf(eff.from()));
            case DIMENSION -> class_2561.method_43471("tmpprotect.ui.flags.list.from_dimension");
            default -> class_2561.method_43471("tmpprotect.ui.flags.list.default");
        };
    }

    /**
     * Returns quietly if the flag is gone; build() already drops the overlay in that case.
     */
    private void buildEditor() {
        ClientState.FlagInfo f = state.flag(editing);
        if (f == null) return;
        EditorLayout l = editorLayout(f);

        editorButtons.clear();
        int x = l.x(), w = l.w();
        int bottom = l.y() + l.h();

        // The entry row sits 56px above the panel bottom and the footer buttons 24px above it.
        int rowY = bottom - 56;
        class_2561 addLabel = class_2561.method_43471("tmpprotect.ui.flags.list.add");
        int addW = field_22793.method_27525(addLabel) + 30;
        boolean held = kindOf(f) == EntryKind.ITEM;
        // The field gets what is left after the add button, and after the 22px held-item button
        // for item lists.
        int fieldW = w - 16 - addW - 4 - (held ? 22 : 0);
        editorField.setFrame(x + 8, rowY, fieldW, 18);
        // The field is registered for input only; drawEditor() paints it.
        method_25429(editorField);

        int ax = x + 8 + fieldW + 4;
        if (held) {
            class_2561 heldLabel = class_2561.method_43471("tmpprotect.ui.flags.list.held");
            editorButton(UiButton.icon(ax, rowY, 18, UiIcon.BOX, heldLabel, UiButton.Style.SECONDARY,
                    () -> addHeld(f)).tooltip(heldLabel,
                    class_2561.method_43471("tmpprotect.ui.flags.list.held.hint")));
            ax += 22;
        }
        editorButton(new UiButton(ax, rowY, addW, 18, addLabel, UiIcon.PLUS, UiButton.Style.PRIMARY,
                () -> addTyped(f)));

        // Done is anchored to the right; the reset or copy button takes the left side, within
        // leftMax.
        int fy = bottom - 24;
        class_2561 doneLabel = class_2561.method_43471("tmpprotect.ui.flags.list.done");
        int doneW = Math.max(70, field_22793.method_27525(doneLabel) + 30);
        editorButton(new UiButton(x + w - 8 - doneW, fy, doneW, 18, doneLabel, UiIcon.CHECK,
                UiButton.Style.PRIMARY, this::closeEditor));
        int leftMax = w - 16 - doneW - 8;
        // Resetting is only something you can do to your own overrides; with
        // nothing of your own there is nothing to reset.
        if (l.own()) {
            // In a zone "reset" means inherit; on a dimension it means the whole
            // list coming out. Name the action accordingly.
            class_2561 label = resetArmed() ? class_2561.method_43471("tmpprotect.ui.flags.list.confirm")
                    : class_2561.method_43471(zoneMode() ? "tmpprotect.ui.flags.inherit"
                            : "tmpprotect.ui.flags.list.clear");
            class_2561 hint = class_2561.method_43471(zoneMode()
                    ? "tmpprotect.ui.flags.list.reset.zone.hint" : "tmpprotect.ui.flags.list.reset.dim.hint");
            // The label switches to the confirm wording while armed; resetList() rebuilds so this
            // runs again with the new label.
            editorButton(new UiButton(x + 8, fy, Math.min(leftMax, field_22793.method_27525(label) + 30), 18,
                    label, zoneMode() ? UiIcon.LAYERS : UiIcon.TRASH, UiButton.Style.DANGER,
                    () -> resetList(f))
                    .tooltip(label, hint));
        } else if (zoneMode() && !l.entries().isEmpty()) {
            // Inherited entries can be copied into an own override in one click.
            class_2561 label = class_2561.method_43471("tmpprotect.ui.flags.list.copy");
            // The inherited entries are captured as they are at build time and sent as own
            // additions, which makes the zone's own override a copy of them.
            List<String> inheritedEntries = l.entries();
            editorButton(new UiButton(x + 8, fy, Math.min(leftMax, field_22793.method_27525(label) + 30), 18,
                    label, UiIcon.COPY, UiButton.Style.SECONDARY, () -> addEntries(f, inheritedEntries))
                    .tooltip(label, class_2561.method_43469("tmpprotect.ui.flags.list.copy.hint",
                            inheritedEntries.size())));
        }

        // Focus the entry field once the overlay is built.
        method_25395(editorField);
    }

    /**
     * Buttons go into editorButtons for painting and are registered as children for input.
     */
    private void editorButton(UiButton b) {
        editorButtons.add(b);
        method_25429(b);
    }

    private boolean resetArmed() {
        // Armed only within ARM_MS of the first click; a zero timestamp means not armed.
        return resetArmedAt != 0 && class_156.method_658() - resetArmedAt < ARM_MS;
    }

    /**
     * Two-step reset: the first click arms the button and changes its label,
     * and a second click inside {@link #ARM_MS} fires. No modal, so the editor
     * keeps its place.
     */
    private void resetList(ClientState.FlagInfo f) {
        // The first click only arms and rebuilds to show the confirm label; the second click
        // within ARM_MS sends the reset.
        if (!resetArmed()) {
            resetArmedAt = class_156.method_658();
            method_41843();
            return;
        }
        resetArmedAt = 0;
        sendReset(f);
        method_41843();
    }

    private void addTyped(ClientState.FlagInfo f) {
        EntryKind kind = kindOf(f);
        List<String> parsed = new ArrayList<>();
        // The text is split on commas. Example: "stone,,dirt" skips the empty middle part and adds
        // the other two.
        for (String part : editorField.method_1882().split(",")) {
            String e = normalizeEntry(kind, part);
            // One invalid part aborts the whole add with an error toast, and nothing is sent.
            if (e == null) {
                toasts.error(class_2561.method_43469(
                        "tmpprotect.ui.flags.list.invalid", part.trim()));
                return;
            }
            if (!e.isEmpty()) parsed.add(e);
        }
        // The field is cleared only when something was sent, so rejected or duplicate input stays
        // for correction.
        if (addEntries(f, parsed)) editorField.method_1852("");
    }

    private void addHeld(ClientState.FlagInfo f) {
        // Without a player there is no held item to read.
        if (field_22787 == null || field_22787.field_1724 == null) return;
        class_1799 held = field_22787.field_1724.method_6047();
        if (held.method_7960()) {
            toasts.error(class_2561.method_43471("tmpprotect.ui.flags.list.held.none"));
            return;
        }
        // The held item is added by its registry id string.
        addEntries(f, List.of(class_7923.field_41178.method_10221(held.method_7909()).toString()));
    }

    /** Sends what is actually new; {@code true} when anything was sent. */
    private boolean addEntries(ClientState.FlagInfo f, List<String> entries) {
        // Duplicates are checked against this scope's own list only, case-insensitively, and also
        // against earlier parts of the same input.
        List<String> current = listValue(ownFlags().get(f.id()));
        List<String> added = new ArrayList<>();
        for (String e : entries) {
            if (containsIgnoreCase(current, e) || containsIgnoreCase(added, e)) {
                toasts.info(class_2561.method_43469(
                        "tmpprotect.ui.flags.list.duplicate", e));
                continue;
            }
            added.add(e);
        }
        if (added.isEmpty()) return false;
        // Zones get one add command per new entry. A dimension gets the merged list re-sent whole.
        // Example: own [a] plus input [A, b] skips A as a duplicate and sends "a,b".
        if (zoneMode()) {
            for (String e : added) ClientNet.run("flag add " + zoneName + " " + f.id() + " " + e);
        } else {
            List<String> merged = new ArrayList<>(current);
            merged.addAll(added);
            ClientNet.run("dimflag set " + dimension + " " + f.id() + " " + String.join(",", merged));
        }
        markPending(f.id());
        return true;
    }

    /**
     * Zones use the remove verb; a dimension re-sends the filtered list, or resets the override
     * when the list would be empty.
     */
    private void removeEntry(ClientState.FlagInfo f, String entry) {
        if (zoneMode()) {
            ClientNet.run("flag remove " + zoneName + " " + f.id() + " " + entry);
        } else {
            // A dimension override has no remove verb: re-send the list without
            // it, or reset the override outright once nothing is left.
            List<String> next = listValue(ownFlags().get(f.id()));
            next.removeIf(s -> s.equalsIgnoreCase(entry));
            if (next.isEmpty()) ClientNet.run("dimflag reset " + dimension + " " + f.id());
            else ClientNet.run("dimflag set " + dimension + " " + f.id() + " " + String.join(",", next));
        }
        // The lowercased entry is recorded so the chip stops accepting clicks until onStateChanged
        // clears the set.
        pendingRemoval.add(entry.toLowerCase(Locale.ROOT));
        markPending(f.id());
    }

    private static boolean containsIgnoreCase(List<String> list, String entry) {
        for (String s : list) if (s.equalsIgnoreCase(entry)) return true;
        return false;
    }

    /** What kind of entries a list flag holds; drives hints, autocomplete and icons. */
    private enum EntryKind { ITEM, MOB, COMMAND, TEXT }

    /**
     * Kind is chosen by exact flag id; every other list flag is plain text.
     */
    private static EntryKind kindOf(ClientState.FlagInfo f) {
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

    private static class_2561 entryHint(EntryKind kind) {
        return class_2561.method_43471(switch (kind) {
            case ITEM -> "tmpprotect.ui.flags.list.hint.item";
            case MOB -> "tmpprotect.ui.flags.list.hint.mob";
            case COMMAND -> "tmpprotect.ui.flags.list.hint.command";
            case TEXT -> "tmpprotect.ui.flags.list.hint.text";
        });
    }

    /**
     * Accepts a bare "stone" for a namespaced kind (defaulting to minecraft:)
     * and rejects what cannot parse as an id. Mobs also accept the {@code *}
     * and {@code namespace:*} wildcards.
     */
    @Nullable
    private static String normalizeEntry(EntryKind kind, String raw) {
        // Returns "" for a blank part, which callers skip, and null for a rejected one. Examples:
        // "Stone" becomes "minecraft:stone"; "/tp @p" becomes "tp"; "///" gives null.
        String e = raw.trim();
        if (e.isEmpty()) return "";
        switch (kind) {
            case ITEM, MOB -> {
                e = e.toLowerCase(Locale.ROOT);
                if (kind == EntryKind.MOB && e.equals("*")) return e;
                if (kind == EntryKind.MOB && e.endsWith(":*")) {
                    String ns = e.substring(0, e.length() - 2);
                    // A namespace wildcard is checked by parsing the namespace with a dummy path,
                    // so "mymod:*" is accepted when "mymod:x" parses as an id.
                    return !ns.isEmpty() && class_2960.method_12829(ns + ":x") != null ? e : null;
                }
                if (!e.contains(":")) e = "minecraft:" + e;
                return class_2960.method_12829(e) != null ? e : null;
            }
            case COMMAND -> {
                // Only the command name is kept: leading slashes and arguments go.
                while (e.startsWith("/")) e = e.substring(1);
                int space = e.indexOf(' ');
                if (space >= 0) e = e.substring(0, space);
                return e.isEmpty() ? null : e;
            }
            default -> { return e; }
        }
    }

    // ---------------------------------------------------------- autocomplete

    @Nullable private static List<String> itemIds;
    /**
     * Both id lists are built on first use and then kept in static fields, shared by every editor
     * in the session.
     */
    @Nullable private static List<String> mobIds;

    private static List<String> registryIds(EntryKind kind) {
        if (kind == EntryKind.ITEM) {
            if (itemIds == null) {
                // Air is left out of item suggestions; mobs keep every id.
                itemIds = sortedIds(class_7923.field_41178.method_10235(), "minecraft:air");
            }
            return itemIds;
        }
        if (kind == EntryKind.MOB) {
            if (mobIds == null) mobIds = sortedIds(class_7923.field_41177.method_10235(), null);
            return mobIds;
        }
        return List.of();
    }

    /**
     * Example order: a 15-character id comes before a 17-character one; ids of equal length are
     * sorted alphabetically.
     */
    private static List<String> sortedIds(Set<class_2960> keys, @Nullable String skip) {
        List<String> out = new ArrayList<>();
        for (var key : keys) {
            String id = key.toString();
            if (!id.equals(skip)) out.add(id);
        }
        // Shortest first, then alphabetical, so the plain names come up first.
        out.sort(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
        return out;
    }

    /** The first registry id that extends what was typed, or null. */
    @Nullable
    private static String bestMatch(EntryKind kind, String typed) {
        // A typed namespace needs a strict prefix match. A bare word is matched only against
        // minecraft ids, starting after the 10-character "minecraft:" prefix. Example: "oak"
        // matches the first minecraft id starting "minecraft:oak" that is longer than 13
        // characters.
        String t = typed.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty()) return null;
        boolean qualified = t.contains(":");
        for (String id : registryIds(kind)) {
            if (qualified) {
                if (id.startsWith(t) && id.length() > t.length()) return id;
            } else {
                // "oak" finds "minecraft:oak_planks" without typing the namespace.
                if (id.startsWith("minecraft:") && id.startsWith(t, 10) && id.length() > t.length() + 10) {
                    return id;
                }
            }
        }
        return null;
    }

    private void updateSuggestion(ClientState.FlagInfo f, String value) {
        if (editorField == null) return;
        // Any old suggestion is cleared first, so an early return leaves no stale completion.
        editorField.method_1887(null);
        // Only icon kinds complete, and a trailing space stops suggestions so the user can move
        // on.
        if (!hasIcons(kindOf(f)) || value.isEmpty() || Character.isWhitespace(value.charAt(value.length() - 1))) return;
        String last = value.substring(value.lastIndexOf(',') + 1).trim().toLowerCase(Locale.ROOT);
        String match = bestMatch(kindOf(f), last);
        if (match == null) return;
        boolean qualified = last.contains(":");
        // Only the untyped remainder is suggested. Example: "sto" matching "minecraft:stone"
        // suggests "ne".
        editorField.method_1887(qualified ? match.substring(last.length())
                : match.substring("minecraft:".length() + last.length()));
    }

    /** Tab takes the suggested completion, replacing the last typed entry. */
    private void acceptCompletion(ClientState.FlagInfo f) {
        String value = editorField.method_1882();
        // Only the text after the last comma is replaced, and a space follows the comma. Example:
        // "stone,sto" becomes "stone, minecraft:stone".
        int cut = value.lastIndexOf(',') + 1;
        String match = bestMatch(kindOf(f), value.substring(cut));
        if (match == null) return;
        editorField.method_1852(value.substring(0, cut) + (cut > 0 ? " " : "") + match);
    }

    // ------------------------------------------------------------- chip icons

    private class_1799 entryIcon(EntryKind kind, String entry) {
        // Keyed by kind and entry, so the same id in an item list and a mob list keeps separate
        // stacks.
        return entryIcons.computeIfAbsent(kind.name() + "|" + entry, k -> {
            // A pattern represents a family, not a creature — it gets a
            // family icon rather than a specific mob's face.
            if (kind == EntryKind.MOB && (entry.equals("*") || entry.endsWith(":*"))) {
                return new class_1799(class_1802.field_8849);
            }
            class_2960 rl = class_2960.method_12829(entry);
            // Text that does not parse as an id, or an unknown id, gets the same fallback item.
            if (rl == null) return new class_1799(class_1802.field_8077);
            if (kind == EntryKind.ITEM) {
                var item = class_7923.field_41178.method_17966(rl);
                return item.isPresent() ? new class_1799(item.get()) : new class_1799(class_1802.field_8077);
            }
            var type = class_7923.field_41177.method_17966(rl);
            if (type.isEmpty()) return new class_1799(class_1802.field_8077);
            // A spawn egg wears the mob's own palette; entities without one
            // get a fallback item rather than no icon at all.
            var egg = class_1826.method_8019(type.get());
            // Mobs show their spawn egg when one exists, otherwise a fixed fallback item.
            return new class_1799(egg != null ? egg : class_1802.field_8448);
        });
    }

    /** The localized name of a list entry, or null when the id does not exist. */
    @Nullable
    private static class_2561 entryName(EntryKind kind, String entry) {
        // Null for unparsable ids, unknown ids and non-registry kinds; chipTooltip() then shows
        // the raw entry.
        class_2960 rl = class_2960.method_12829(entry);
        if (rl == null) return null;
        if (kind == EntryKind.ITEM) {
            var item = class_7923.field_41178.method_17966(rl);
            return item.isPresent() ? new class_1799(item.get()).method_7964() : null;
        }
        if (kind == EntryKind.MOB) {
            var type = class_7923.field_41177.method_17966(rl);
            return type.isPresent() ? type.get().method_5897() : null;
        }
        return null;
    }

    // -------------------------------------------------------------- geometry

    @Nullable
    private Chip chipAt(EditorLayout l, double mouseX, double mouseY) {
        // The area is hit-tested first, so chips scrolled out of view cannot be clicked through
        // the frame.
        if (!inside(mouseX, mouseY, l.areaX(), l.areaY(), l.areaW(), l.areaH())) return null;
        int s = Math.round(editorScroll.get());
        for (var c : l.chips()) {
            if (inside(mouseX, mouseY, c.x(), c.y() - s, c.w(), CHIP_H)) return c;
        }
        return null;
    }

    private float editorMaxScroll(EditorLayout l) {
        // Zero when all chips fit, which also hides the scrollbar.
        return Math.max(0, l.contentH() - l.areaH());
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds: the right and bottom edges are outside.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    // ---------------------------------------------------------------- render

    @Override
    protected void renderContent(class_332 g, int mouseX, int mouseY, float partialTick) {
        int right = px + pw - 8;
        // In zone mode a 1px separator sits between the back button and the logs button.
        if (zoneMode()) g.method_25294(right - 41, py + 10, right - 40, py + 20, UiTheme.BORDER_SOFT);
        int sepX = sideX + sideW + 4;
        // Vertical rule between the sidebar and the main column.
        g.method_25294(sepX, bodyTop, sepX + 1, bodyBottom, UiTheme.BORDER_SOFT);

        // An empty list gets a soft backdrop and an icon above the list's own empty text.
        if (flagList != null && flagList.items().isEmpty()) {
            UiDraw.roundRect(g, mainX, listTop, mainW, bodyBottom - listTop, 4, 352321535);
            // A missing zone gets a warning icon rather than the search or flag one.
            UiIcon icon = !hasTarget() ? UiIcon.WARNING
                    : (!search.isBlank() ? UiIcon.SEARCH : UiIcon.FLAG);
            UiDraw.icon(g, icon, mainX + mainW / 2 - 8, listTop + (bodyBottom - listTop) / 2 - 28, 16, UiTheme.TEXT_MUTED);
        }

        // Frozen page widgets still draw under the overlay, with the mouse
        // parked off-screen so none of them shows hover.
        if (editing != null) {
            for (class_4068 r : frozen) r.method_25394(g, -1, -1, partialTick);
        }
    }

    /** Above all page chrome and retained widgets. */
    @Override
    protected void renderOverlay(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The overlay is drawn only while the edited flag still exists and its field has been
        // made.
        ClientState.FlagInfo f = editing != null ? state.flag(editing) : null;
        if (f != null && editorField != null) {
            drawEditor(g, f, mouseX, mouseY, partialTick);
        }
    }

    // ---------------------------------------------------------------- input

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // While editing, a click outside the panel closes the editor and is consumed, so it never
        // reaches the page.
        if (editing != null) {
            ClientState.FlagInfo f = state.flag(editing);
            int[] b = editorBox();
            if (f == null || !inside(mouseX, mouseY, b[0], b[1], b[2], b[3])) {
                closeEditor();
                return true;
            }
            // A left click on an own chip removes it.
            EditorLayout l = editorLayout(f);
            // Only a left click on an own chip removes it; entries already sent for removal are
            // ignored.
            Chip chip = button == 0 && l.own() ? chipAt(l, mouseX, mouseY) : null;
            if (chip != null && !pendingRemoval.contains(chip.entry().toLowerCase(Locale.ROOT))) {
                click();
                removeEntry(f, chip.entry());
                return true;
            }
            // Other clicks inside the panel go to the field and buttons.
            super.method_25402(mouseX, mouseY, button);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        if (editing != null) {
            ClientState.FlagInfo f = state.flag(editing);
            if (f == null) return true;
            var l = editorLayout(f);
            if (inside(mouseX, mouseY, l.areaX(), l.areaY(), l.areaW(), l.areaH())) {
                // Each wheel notch moves 22px, clamped to the current scroll range; wheel input
                // outside the chip area is still consumed.
                float next = (float) (editorScroll.target() - delta * 22);
                editorScroll.target(Math.max(0, Math.min(editorMaxScroll(l), next)));
            }
            return true;
        }
        return super.method_25401(mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25404(int key, int scan, int modifiers) {
        if (editing != null && editorField != null) {
            ClientState.FlagInfo f = state.flag(editing);
            // Escape, or the flag disappearing, closes the editor rather than the screen.
            if (key == GLFW.GLFW_KEY_ESCAPE || f == null) {
                closeEditor();
                return true;
            }
            // Enter submits the typed entries, and Tab takes the completion.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                addTyped(f);
                return true;
            }
            if (key == GLFW.GLFW_KEY_TAB) {
                acceptCompletion(f);
                return true;
            }
            // Other keys go straight to the entry field, refocusing it first.
            focusEditorField();
            editorField.method_25404(key, scan, modifiers);
            return true;
        }
        // The base handler goes first; Ctrl+F applies only when it did not consume the key.
        if (super.method_25404(key, scan, modifiers)) return true;
        // Ctrl+F puts the cursor straight in the search box.
        if (key == GLFW.GLFW_KEY_F && method_25441() && searchField != null) {
            method_25395(searchField);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25400(char c, int modifiers) {
        // Typed characters always go to the entry field while the editor is open.
        if (editing != null && editorField != null) {
            focusEditorField();
            return editorField.method_25400(c, modifiers);
        }
        return super.method_25400(c, modifiers);
    }

    private void focusEditorField() {
        // Focus is reset only when it has moved, which avoids re-focusing on every event.
        if (method_25399() != editorField) method_25395(editorField);
    }

    @Override
    public void method_25393() {
        // Ticking lets an armed reset expire even when the user does nothing.
        super.method_25393();
        // An expired arm rebuilds the editor so the reset button's label reverts.
        if (resetArmedAt != 0 && !resetArmed()) {
            resetArmedAt = 0;
            if (editing != null) method_41843();
        }
        // Focus is pulled back to the entry field every tick while the editor is open.
        if (editing != null && editorField != null) focusEditorField();
    }

    @Override
    protected void onStateChanged() {
        // Clearing these stops the row highlights and makes chips sent for removal clickable
        // again.
        pending.clear();
        pendingRemoval.clear();
    }

    /** Caption for the only-overridden toggle; clicking it flips the linked switch. */
    private final class ToggleLabel extends class_339 implements UiTooltipProvider {
        /**
         * 18px tall, the same as the search field beside it.
         */
        ToggleLabel(class_2561 label) { super(0, 0, 10, 18, label); }

        /** Clicks pass through to the switch this caption names. */
        @Override public void method_25348(double mouseX, double mouseY) {
            // The caption has no state of its own; it only forwards clicks to the switch.
            if (onlyToggle != null) onlyToggle.method_25348(mouseX, mouseY);
        }

        @Override
        public List<class_2561> uiTooltip() {
            return List.of(method_25369(),
                    class_2561.method_43471("tmpprotect.ui.flags.only_overridden.hint"));
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
            // Hover over the caption or the toggle lifts the caption; it turns
            // accent while the filter is on.
            boolean lit = method_49606() || (onlyToggle != null && onlyToggle.method_49606());
            // The caption turns override-coloured while the filter is on, and brightens when
            // either it or the switch is hovered.
            int color = onlyOverridden ? UiTheme.OVERRIDE : (lit ? UiTheme.TEXT : UiTheme.TEXT_DIM);
            class_327 f = class_310.method_1551().field_1772;
            // Drawn right-aligned inside the width it was given, so it stays
            // next to the toggle at its right edge.
            String text = UiDraw.ellipsize(f, method_25369().getString(), method_25368());
            // Right-aligned within the given width, so it stays next to the switch at its right
            // edge.
            g.method_51433(f, text,
                    method_46426() + method_25368() - f.method_1727(text), method_46427() + 5, color, false);
        }

        /**
         * Narration uses the default output for this widget.
         */
        @Override protected void method_47399(class_6382 output) { method_37021(output); }
    }
}
