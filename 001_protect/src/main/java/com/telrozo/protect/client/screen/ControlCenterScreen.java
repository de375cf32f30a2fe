/*
 * Renders a tabbed management screen for protection zones, per-dimension flag overrides and
 * blocked items. Nearly every action goes through ClientNet as a text command, and the screen then
 * redraws from the shared ClientState. build lays out the panel geometry first, then adds the
 * header and the widgets of the active tab. Callbacks change fields such as tab, selected,
 * parentPicker or copyPrompt and then call method_41843 so the widget set is rebuilt. The parent
 * picker is drawn as an overlay, and the mouse and key handlers intercept input before the base
 * screen while it is open. The items grid has no widget; it is drawn and hit-tested by hand from
 * the grid fields set during build.
 */
package com.telrozo.protect.client.screen;

import com.telrozo.protect.Constants;
import com.telrozo.protect.client.ClientNet;
import com.telrozo.protect.client.ClientState;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiIcon;
import com.telrozo.protect.client.ui.UiScreen;
import com.telrozo.protect.client.ui.UiTheme;
import com.telrozo.protect.client.ui.widget.UiButton;
import com.telrozo.protect.client.ui.widget.UiScrollList;
import com.telrozo.protect.client.ui.widget.UiStepper;
import com.telrozo.protect.client.ui.widget.UiTextField;
import com.telrozo.protect.client.ui.widget.UiToggle;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/**
 * The control center: a single screen with tabs for Zones,
 * Dimensions and Items. The Zones view is a split view — a filterable
 * zone list on the left and a detail inspector on the right with a
 * header toggle, a priority stepper and a grid of action buttons.
 */
public final class ControlCenterScreen extends UiScreen {

    /**
     * Row height of the zone list; renderZoneRow places its two text lines at y+5 and y+17 inside
     * this height.
     */
    private static final int ROW_H = 30;
    private static final int FOOTER_H = 30;

    public enum Tab { ZONES, DIMENSIONS, ITEMS }

    /**
     * Active tab. It survives rebuilds, so build always reconstructs the same tab until switchTab
     * or showTab changes it.
     */
    private Tab tab = Tab.ZONES;

    /**
     * Name of the selected zone rather than the ZoneInfo object, so the selection can be resolved
     * against fresh state; selectedZone clears it when that zone no longer exists.
     */
    @Nullable
    private String selected;

    /**
     * Current search text, updated by the search field's change listener and read by
     * filteredZones.
     */
    private String search = "";
    /**
     * Dimension id the zone list is limited to; null shows every dimension.
     */
    @Nullable
    private String dimFilter;

    private UiTextField searchField;
    private UiTextField nameField;
    private UiTextField itemField;
    private UiScrollList<ClientState.ZoneInfo> zoneList;
    private UiScrollList<String> dimList;

    /**
     * True while the inline parent chooser is open. While it is set, mouse clicks, scrolling and
     * Escape are routed to the chooser before anything else.
     */
    private boolean parentPicker;
    private UiScrollList<String> parentList;
    /**
     * True while the copy-name field is shown under the action grid; buildDetail adds that field
     * and its button only when this is set.
     */
    private boolean copyPrompt;
    private UiTextField copyField;

    /**
     * The layout fields below are recomputed by build and its helpers on every rebuild, and are
     * reused by the render and input methods between rebuilds.
     */
    private int listX;
    private int listY;
    private int listW;
    private int listH;
    private int detailX;
    private int detailW;
    private int bodyTop;
    private int footerY;
    /**
     * Pixels left for the subtitle between the title area and the leftmost tab button; set by
     * buildHeader.
     */
    private int headerLimit;
    private boolean compact;
    /**
     * Most recent create button, kept so the name field's listener can toggle it without a
     * rebuild.
     */
    private UiButton createButtonInstance;
    /**
     * Item-grid origin and column count, written by buildItems and shared by renderItems and
     * itemAt so drawing and hit-testing use the same geometry.
     */
    private int itemGridX;
    private int itemGridY;
    private int itemGridCols;
    /**
     * Pitch of one item slot in pixels; each slot is drawn 2 pixels smaller, which leaves a gap
     * between slots.
     */
    private static final int SLOT = 24;

    public ControlCenterScreen(ClientState state) {
        super(class_2561.method_43471("tmpprotect.ui.title"), state, null);
    }

    @Override
    @Nullable
    protected class_2561 subtitle() {
        // Chooses the singular key when there is exactly one zone; otherwise the plural key gets
        // the count.
        int count = state.zones.size();
        class_2561 zones = class_2561.method_43469(count == 1 ? "tmpprotect.ui.zone_count.one" : "tmpprotect.ui.zone_count", count);
        // In debug mode a copy of the count text is extended with a red debug badge, so the
        // original text is left unchanged.
        if (state.debug) {
            return zones.method_27661().method_27693("  ").method_10852(class_2561.method_43471("tmpprotect.ui.debug_badge")
                    .method_27694(s -> s.method_36139(0xFF5D6C)));
        }
        return zones;
    }

    @Override
    protected void build() {
        // Shared geometry is computed before any widgets are built, because every build method
        // reads it.
        bodyTop = contentTop();
        footerY = py + ph - FOOTER_H;

        listX = px + 10;
        // The list takes 42% of the inner width but never less than 170 pixels. For pw=600,
        // round(570*0.42)=239; for pw=400, round(370*0.42)=155, so the minimum of 170 applies.
        listW = Math.max(170, Math.round((pw - 30) * 0.42f));
        detailX = listX + listW + 10;
        // The detail pane takes whatever remains right of the list, minus the 10-pixel margin. For
        // pw=600 that is 600-10-259=331 pixels.
        detailW = px + pw - 10 - detailX;
        // Compact mode applies when the body is shorter than 236 pixels. It hides the stats cards
        // and moves the parent/priority row up from +104 to +36.
        compact = footerY - 6 - bodyTop < 236;

        buildHeader();
        switch (tab) {
            case ZONES -> buildZones();
            case DIMENSIONS -> buildDimensions();
            case ITEMS -> buildItems();
        }
    }

    private void buildHeader() {
        // Header buttons are placed right to left: close at right-18, refresh at right-38, debug
        // at right-58, then the tabs start at right-66.
        int right = px + pw - 8;
        method_37063(UiButton.icon(right - 18, py + 6, 18, UiIcon.CLOSE, class_2561.method_43471("tmpprotect.ui.close"), UiButton.Style.GHOST, this::method_25419));
        method_37063(UiButton.icon(right - 38, py + 6, 18, UiIcon.REFRESH, class_2561.method_43471("tmpprotect.ui.refresh"), UiButton.Style.GHOST, ClientNet::refresh));
        // The debug button sends the inverse of the current debug flag, so each click asks the
        // server to toggle it.
        UiButton debug = UiButton.icon(right - 58, py + 6, 18, UiIcon.BUG,
                class_2561.method_43471(state.debug ? "tmpprotect.ui.debug.on" : "tmpprotect.ui.debug.off"), UiButton.Style.GHOST,
                () -> ClientNet.run("debug " + !state.debug));
        debug.tooltip(class_2561.method_43471(state.debug ? "tmpprotect.ui.debug.on" : "tmpprotect.ui.debug.off"),
                class_2561.method_43471("tmpprotect.ui.debug.hint"));
        method_37063(debug.selected(state.debug));

        int tx = right - 66;
        Tab[] tabs = Tab.values();
        headerLimit = 0;
        UiIcon[] icons = {UiIcon.SHIELD, UiIcon.GLOBE, UiIcon.BAN};
        // Tabs are iterated from last to first because each button is placed to the left of the
        // previous one. Visually ZONES ends up leftmost, and icons[i] stays paired with tabs[i].
        for (int i = tabs.length - 1; i >= 0; i--) {
            Tab t = tabs[i];
            class_2561 label = class_2561.method_43471("tmpprotect.ui.tab." + t.name().toLowerCase(Locale.ROOT));
            // Each tab button is its label width plus 30 pixels for the icon and padding, with a
            // 4-pixel gap to its right neighbour.
            int w = field_22793.method_27525(label) + 30;
            tx -= w + 4;
            UiButton b = new UiButton(tx, py + 6, w, 18, label, icons[i], UiButton.Style.GHOST, () -> switchTab(t));
            method_37063(b.selected(t == tab));
        }
        // Space from the title offset (px+34) to 6 pixels before the leftmost tab. If the tabs
        // crowd the header this can be zero or negative, and headerTextWidth then falls back to
        // the default width.
        headerLimit = tx - 6 - (px + 34);
    }

    /** Limits the subtitle to the space left of the tab row. */
    @Override
    protected int headerTextWidth() {
        // A non-positive limit means the tab row left no room, so the base width is used instead.
        return headerLimit > 0 ? headerLimit : super.headerTextWidth();
    }

    private void switchTab(Tab t) {
        // Clicking the active tab does nothing, so open popups are not closed and no rebuild
        // happens.
        if (tab == t) return;
        tab = t;
        // The parent picker and copy prompt belong to the zones detail, so both are closed before
        // the new tab is built.
        parentPicker = false;
        copyPrompt = false;
        method_41843();
    }

    // Zones

    private void buildZones() {
        // The search field is created once and only repositioned on later rebuilds, which keeps
        // its text and the listener bound to it.
        if (searchField == null) {
            searchField = new UiTextField(field_22793, 0, 0, 10, 18, class_2561.method_43471("tmpprotect.ui.search_zone"), UiIcon.SEARCH);
            searchField.method_1880(64);
            // Typing refilters the existing list directly, without a full rebuild, so the search
            // field keeps focus while the user types.
            searchField.method_1863(s -> {
                search = s;
                if (zoneList != null) zoneList.setItems(filteredZones());
            });
        }
        searchField.setFrame(listX, bodyTop, listW - 22, 18);
        method_37063(searchField);
        class_2561 filterLabel = dimFilter == null ? class_2561.method_43471("tmpprotect.ui.filter.all") : dimName(dimFilter);
        // The globe button cycles the dimension filter. It uses the primary style while a filter
        // is active so the restricted view stands out.
        method_37063(UiButton.icon(listX + listW - 18, bodyTop, 18, UiIcon.GLOBE,
                class_2561.method_43469("tmpprotect.ui.filter", filterLabel),
                dimFilter == null ? UiButton.Style.SECONDARY : UiButton.Style.PRIMARY, this::cycleDimFilter));

        listY = bodyTop + 24;
        // The list runs from 24 pixels under the search row down to 6 pixels above the footer.
        listH = footerY - 6 - listY;
        if (zoneList == null) {
            zoneList = new UiScrollList<>(0, 0, 10, 10, ROW_H, 3, this::renderZoneRow, this::clickZoneRow);
            zoneList.setEmptyText(class_2561.method_43471("tmpprotect.ui.zones.empty"));
        }
        zoneList.setBounds(listX, listY, listW, listH);
        // Items are refiltered on every rebuild, so zones added or removed in state show up
        // immediately.
        zoneList.setItems(filteredZones());
        method_37063(zoneList);

        ClientState.ZoneInfo z = selectedZone();
        // The detail inspector is built only when the stored name still resolves to a zone.
        if (z != null) buildDetail(z);

        buildFooter();
    }

    private void cycleDimFilter() {
        // Collects distinct dimension ids in the order they first appear among the zones;
        // List.contains keeps each id only once.
        List<String> dims = new ArrayList<>();
        for (ClientState.ZoneInfo z : state.zones) if (!dims.contains(z.dimension)) dims.add(z.dimension);
        // With no zones the filter is reset. Otherwise it cycles null, first, second, and so on,
        // back to null after the last. For dims [overworld, nether]: null→overworld→nether→null.
        if (dims.isEmpty()) {
            dimFilter = null;
        } else if (dimFilter == null) {
            dimFilter = dims.get(0);
        } else {
            int i = dims.indexOf(dimFilter);
            // A filter value that no longer appears among the zones (index -1) also resets to null
            // instead of getting stuck.
            dimFilter = i < 0 || i + 1 >= dims.size() ? null : dims.get(i + 1);
        }
        method_41843();
    }

    private List<ClientState.ZoneInfo> filteredZones() {
        // The query is trimmed and lower-cased once, so the name match is a case-insensitive
        // substring test.
        String q = search.trim().toLowerCase(Locale.ROOT);
        List<ClientState.ZoneInfo> out = new ArrayList<>();
        for (ClientState.ZoneInfo z : state.zones) {
            if (dimFilter != null && !z.dimension.equals(dimFilter)) continue;
            if (!q.isEmpty() && !z.name.toLowerCase(Locale.ROOT).contains(q)) continue;
            out.add(z);
        }
        // Sorted by descending priority, then by name. Zones (b,P5), (a,P5), (c,P10) come out as
        // c, a, b.
        out.sort(Comparator.<ClientState.ZoneInfo>comparingInt(z -> -z.priority).thenComparing(z -> z.name));
        return out;
    }

    @Nullable
    private ClientState.ZoneInfo selectedZone() {
        if (selected == null) return null;
        ClientState.ZoneInfo z = state.zone(selected);
        // Clears a selection whose zone has disappeared, for example after a delete, so later
        // callers see no selection.
        if (z == null) selected = null;
        return z;
    }

    private boolean clickZoneRow(ClientState.ZoneInfo z, int index, double lx, double ly, int button) {
        // Selecting another zone closes both inline popups, since they refer to the previously
        // selected zone.
        selected = z.name;
        parentPicker = false;
        copyPrompt = false;
        method_41843();
        return true;
    }

    private void renderZoneRow(class_332 g, ClientState.ZoneInfo z, int index, int x, int y, int w, int h, boolean hovered, int mouseX, int mouseY) {
        boolean sel = z.name.equals(selected);
        // Selected rows take priority over hover for both fill and border colour.
        int fill = sel ? UiTheme.SURFACE_SELECTED : (hovered ? UiTheme.SURFACE_HOVER : UiTheme.SURFACE);
        int border = sel ? UiTheme.ACCENT : (hovered ? UiDraw.lighten(UiTheme.BORDER, 0.15f) : UiTheme.BORDER_SOFT);
        UiDraw.panel(g, x, y, w, h, 1, fill, border);

        // Disabled zones get a fixed muted stripe colour instead of their per-name colour.
        int color = z.enabled ? UiTheme.zoneColor(z.name) : 0xFF8C76A3;
        UiDraw.roundRect(g, x + 1, y + 1, 3, h - 2, 1, color);

        String prio = "P" + z.priority;
        int prioW = field_22793.method_1727(prio) + 8;
        // The name is fitted into the row width minus left padding and the priority badge. With
        // w=170 and a 12-pixel "P5", prioW=20 and nameMax=170-16-20-6=128.
        int nameMax = w - 16 - prioW - 6;
        UiDraw.textFit(g, field_22793, z.name, x + 10, y + 5, nameMax, z.enabled ? UiTheme.TEXT : UiTheme.TEXT_DIM);
        UiDraw.badge(g, field_22793, prio, x + w - prioW - 6, y + 4, UiDraw.alpha(0xFFFFE06B, 0.18f), 0xFFFFE06B);

        int my = y + 17;
        int cx = x + 10;
        String dim = shortDim(z.dimension);
        g.method_51433(field_22793, dim, cx, my, UiTheme.TEXT_MUTED, false);
        cx += field_22793.method_1727(dim) + 6;
        String size = z.sizeX() + "×" + z.sizeY() + "×" + z.sizeZ();
        g.method_51433(field_22793, size, cx, my, UiTheme.TEXT_MUTED, false);

        // The member count and flag count on the second line are laid out from the right edge
        // leftwards. Each number is followed by an 8-pixel icon 10 pixels to its left, and there
        // is a 16-pixel gap between the two groups.
        int rx = x + w - 6;
        String members = Integer.toString(z.memberCount);
        rx -= field_22793.method_1727(members);
        g.method_51433(field_22793, members, rx, my, UiTheme.TEXT_DIM, false);
        UiDraw.icon(g, UiIcon.MEMBERS, rx - 10, my, 8, UiTheme.TEXT_MUTED);
        rx -= 16;
        String flags = Integer.toString(z.flagCount());
        rx -= field_22793.method_1727(flags);
        g.method_51433(field_22793, flags, rx, my, z.flagCount() > 0 ? UiTheme.OVERRIDE : UiTheme.TEXT_DIM, false);
        UiDraw.icon(g, UiIcon.FLAG, rx - 10, my, 8, UiTheme.TEXT_MUTED);

        if (!z.enabled) {
            String off = class_2561.method_43471("tmpprotect.ui.zone.disabled").getString();
            int ow = field_22793.method_1727(off) + 8;
            // The disabled badge is drawn only if it fits between the size text and the flag-count
            // icon; on narrow rows it is dropped rather than overlapping them.
            if (cx + field_22793.method_1727(size) + 8 + ow < rx - 14) {
                UiDraw.badge(g, field_22793, off, cx + field_22793.method_1727(size) + 8, my - 2, 0x33FF5D6C, 0xFFFF5D6C);
            }
        }
    }

    private void buildDetail(ClientState.ZoneInfo z) {
        int x = detailX;
        int w = detailW;
        int y = bodyTop;

        // The toggle sends the new on/off value as part of the enable command; it does not change
        // local state directly.
        method_37063(new UiToggle(x + w - 24, y + 4, z.enabled, 0xFF3DDC84, class_2561.method_43471("tmpprotect.ui.zone.enabled"),
                on -> ClientNet.run("zone enable " + z.name + " " + on)).tooltip(class_2561.method_43471("tmpprotect.ui.zone.enabled"), class_2561.method_43471("tmpprotect.ui.zone.enabled.hint")));

        int rowY = detailHierarchyY();
        class_2561 parentLabel = z.parent == null ? class_2561.method_43471("tmpprotect.ui.parent.none") : class_2561.method_43470(z.parent);
        int stepW = 70;
        // The parent button starts just after the "parent" label, which sits 22 pixels in to leave
        // room for the tree icon. parentPickerBox uses the same x formula so the chooser lines up
        // under it.
        int parentX = x + 22 + field_22793.method_27525(class_2561.method_43471("tmpprotect.ui.parent")) + 6;
        // In narrow panes the button fills the space up to the priority stepper. Otherwise it is
        // capped at 130 pixels and leaves 150 pixels for the priority label and stepper. Either
        // way it is kept at least 40 pixels wide.
        int parentW = narrow() ? (x + w - stepW - 6 - parentX) : Math.min(130, w - (parentX - x) - 150);
        method_37063(new UiButton(parentX, rowY, Math.max(40, parentW), 18, parentLabel, UiIcon.CHEVRON_DOWN, UiButton.Style.SECONDARY, this::openParentPicker)
                .tooltip(class_2561.method_43471("tmpprotect.ui.parent"), class_2561.method_43471("tmpprotect.ui.parent.hint")));
        // The stepper is bounded to -1000..1000, and each value change sends a priority command
        // for this zone.
        method_37063(new UiStepper(x + w - stepW, rowY + 1, stepW, 16, z.priority, -1000, 1000, 0xFFFFE06B, v -> ClientNet.run("zone priority " + z.name + " " + v))
                .tooltip(class_2561.method_43471("tmpprotect.ui.priority"), class_2561.method_43471("tmpprotect.ui.priority.hint")));

        // Action grid: three columns sized to the panel width, with the
        // delete button spanning a full row below.
        int by = rowY + (compact ? 24 : 28);
        int cols = 3;
        int gap = compact ? 4 : 6;
        // Integer division spreads the width over three columns. With w=331 and gap=6:
        // (331-12)/3=106, so a pixel or two may remain at the right edge.
        int bw = (w - gap * (cols - 1)) / cols;
        int bh = compact ? 18 : 20;

        method_37063(new UiButton(x, by, bw, bh, class_2561.method_43471("tmpprotect.ui.action.flags"), UiIcon.FLAG, UiButton.Style.PRIMARY,
                () -> field_22787.method_1507(new FlagEditorScreen(state, this, z.name, null))));
        method_37063(new UiButton(x + bw + gap, by, bw, bh, class_2561.method_43471("tmpprotect.ui.action.members"), UiIcon.MEMBERS, UiButton.Style.SECONDARY,
                () -> field_22787.method_1507(new MembersScreen(state, this, z.name))));
        method_37063(new UiButton(x + (bw + gap) * 2, by, bw, bh, class_2561.method_43471("tmpprotect.ui.action.logs"), UiIcon.LOGS, UiButton.Style.SECONDARY,
                () -> ClientNet.requestLogs(z.name)));
        by += bh + gap;
        method_37063(new UiButton(x, by, bw, bh, class_2561.method_43471("tmpprotect.ui.action.teleport"), UiIcon.PIN, UiButton.Style.SECONDARY,
                () -> ClientNet.run("zone tp " + z.name)));
        // Redefine needs a current selection in state. Without one the button is disabled and its
        // tooltip explains why.
        method_37063(new UiButton(x + bw + gap, by, bw, bh, class_2561.method_43471("tmpprotect.ui.action.redefine"), UiIcon.SELECTION, UiButton.Style.SECONDARY,
                () -> confirm(class_2561.method_43471("tmpprotect.ui.redefine.title"), class_2561.method_43469("tmpprotect.ui.redefine.body", z.name),
                        class_2561.method_43471("tmpprotect.ui.action.redefine"), () -> ClientNet.run("zone redefine " + z.name)))
                .enabled(state.hasSelection())
                .tooltip(class_2561.method_43471("tmpprotect.ui.action.redefine"),
                        class_2561.method_43471(state.hasSelection() ? "tmpprotect.ui.redefine.hint" : "tmpprotect.ui.selection.none")));
        method_37063(new UiButton(x + (bw + gap) * 2, by, bw, bh, class_2561.method_43471("tmpprotect.ui.action.copy"), UiIcon.COPY, UiButton.Style.SECONDARY,
                () -> {
                    // Opening the copy prompt closes the parent picker, since both take the same
                    // space below the grid.
                    copyPrompt = true;
                    parentPicker = false;
                    method_41843();
                }));
        by += bh + gap;
        method_37063(new UiButton(x, by, w, bh, class_2561.method_43471("tmpprotect.ui.action.delete"), UiIcon.TRASH, UiButton.Style.DANGER,
                () -> confirm(class_2561.method_43471("tmpprotect.ui.delete.title"), class_2561.method_43469("tmpprotect.ui.delete.body", z.name),
                        class_2561.method_43471("tmpprotect.ui.action.delete"), () -> {
                    ClientNet.run("zone remove " + z.name);
                    // The selection is cleared straight away, so the detail pane empties once the
                    // rebuild runs.
                    selected = null;
                })));

        if (copyPrompt) {
            // The copy field is created once and reused, keeping any typed text across rebuilds.
            if (copyField == null) {
                copyField = new UiTextField(field_22793, 0, 0, 10, 18, class_2561.method_43471("tmpprotect.ui.copy.hint"), UiIcon.COPY);
                copyField.method_1880(Constants.MAX_ZONE_NAME_LENGTH);
            }
            // The copy row sits one gap below the delete button, using the final value of by.
            int cy = by + bh + gap;
            copyField.setFrame(x, cy, w - 66, 18);
            method_37063(copyField);
            method_37063(new UiButton(x + w - 62, cy, 62, 18, class_2561.method_43471("tmpprotect.ui.copy.go"), null, UiButton.Style.PRIMARY, () -> {
                String name = copyField.method_1882().trim();
                // Blank names are ignored, so the prompt stays open. A successful copy clears the
                // field and closes the prompt.
                if (!name.isEmpty()) {
                    ClientNet.run("zone copy " + z.name + " " + name);
                    copyField.method_1852("");
                    copyPrompt = false;
                    method_41843();
                }
            }));
            // Each rebuild with the prompt open moves focus to the copy field, so the user can
            // type at once.
            method_25395(copyField);
        }
    }

    private int detailHierarchyY() {
        // The non-compact offset leaves room above the parent row for the name header, the
        // coordinate line, the stats cards at +38 and the summary at +76.
        return bodyTop + (compact ? 36 : 104);
    }

    private boolean narrow() {
        // Below 300 pixels the priority label and star are not drawn, and the parent button grows
        // to fill the row.
        return detailW < 300;
    }

    // Parent picker — an inline chooser anchored at the parent button.

    private void openParentPicker() {
        // Candidate parents are other zones in the same dimension. An empty string at index 0
        // stands for "no parent".
        ClientState.ZoneInfo z = selectedZone();
        if (z == null) return;
        List<String> options = new ArrayList<>();
        options.add("");
        for (ClientState.ZoneInfo o : state.zones) {
            if (!o.name.equals(z.name) && o.dimension.equals(z.dimension)) options.add(o.name);
        }
        if (parentList == null) {
            parentList = new UiScrollList<>(0, 0, 10, 10, 16, 1, this::renderParentRow, this::clickParentRow);
        }
        parentList.setItems(options);
        parentList.setFadeColor(0xFF2A1D3A);
        // This only sets the flag and does not rebuild; the chooser is drawn by renderOverlay and
        // fed input by the overridden mouse and key handlers.
        parentPicker = true;
        copyPrompt = false;
    }

    private void renderParentRow(class_332 g, String name, int index, int x, int y, int w, int h, boolean hovered, int mouseX, int mouseY) {
        ClientState.ZoneInfo z = selectedZone();
        // A row is marked current when it matches the zone's parent; the empty row matches when
        // there is no parent.
        boolean current = z != null && (name.isEmpty() ? z.parent == null : name.equals(z.parent));
        if (hovered) UiDraw.roundRect(g, x, y, w, h, 2, UiTheme.SURFACE_HOVER);
        class_2561 label = name.isEmpty() ? class_2561.method_43471("tmpprotect.ui.parent.none") : class_2561.method_43470(name);
        if (!name.isEmpty()) UiDraw.roundRect(g, x + 4, y + 5, 6, 6, 1, UiTheme.zoneColor(name));
        g.method_51439(field_22793, label, x + 14, y + 4, current ? UiTheme.ACCENT : UiTheme.TEXT, false);
        if (current) UiDraw.icon(g, UiIcon.CHECK, x + w - 12, y + 4, 8, UiTheme.ACCENT);
    }

    private boolean clickParentRow(String name, int index, double lx, double ly, int button) {
        ClientState.ZoneInfo z = selectedZone();
        // Any row click closes the chooser, even when the zone has gone.
        parentPicker = false;
        if (z == null) return true;
        // Commands are sent only when something changes. Clear is sent only if a parent exists,
        // and set only if a different zone was chosen.
        if (name.isEmpty()) {
            if (z.parent != null) ClientNet.run("zone parent clear " + z.name);
        } else if (!name.equals(z.parent)) {
            ClientNet.run("zone parent set " + z.name + " " + name);
        }
        return true;
    }

    private int[] parentPickerBox() {
        // The chooser is at most 150 pixels or half the detail width. It shows up to 8 rows at 17
        // pixels each plus 6 pixels of padding, so 3 options give h=57.
        int w = Math.min(150, detailW / 2);
        int rows = Math.min(8, parentList.items().size());
        int h = rows * 17 + 6;
        int x = detailX + 22 + field_22793.method_27525(class_2561.method_43471("tmpprotect.ui.parent")) + 6;
        int y = detailHierarchyY() + 20;
        // If the box would run past the footer it is placed above the parent row instead of below
        // it.
        if (y + h > footerY - 4) y = detailHierarchyY() - h - 2;
        return new int[] {x, y, w, h};
    }

    // Footer — the creation bar lives in the zones tab.

    private void buildFooter() {
        // Like the other text fields, the name field is created once and keeps its text across
        // rebuilds.
        if (nameField == null) {
            nameField = new UiTextField(field_22793, 0, 0, 10, 18, class_2561.method_43471("tmpprotect.ui.create.name"), UiIcon.PLUS);
            nameField.method_1880(Constants.MAX_ZONE_NAME_LENGTH);
            // Each edit re-evaluates whether the create button can be used.
            nameField.method_1863(s -> updateCreateButton());
        }
        int y = footerY + 6;
        nameField.setFrame(px + 10, y, 150, 18);
        method_37063(nameField);
        method_37063(createButton());
    }

    private UiButton createButton() {
        // Create is enabled only with both a selection and a non-blank name.
        boolean ready = state.hasSelection() && !nameField.method_1882().trim().isEmpty();
        createButtonInstance = new UiButton(px + pw - 10 - 92, footerY + 6, 92, 18,
                class_2561.method_43471("tmpprotect.ui.create"), UiIcon.PLUS, UiButton.Style.PRIMARY, this::tryCreate)
                .enabled(ready);
        if (!state.hasSelection()) {
            createButtonInstance.tooltip(class_2561.method_43471("tmpprotect.ui.create"), class_2561.method_43471("tmpprotect.ui.selection.none"));
        }
        return createButtonInstance;
    }

    private void updateCreateButton() {
        if (createButtonInstance != null) {
            // This updates the last-built button in place, avoiding a rebuild that would disturb
            // typing.
            createButtonInstance.enabled(state.hasSelection() && !nameField.method_1882().trim().isEmpty());
        }
    }

    private void tryCreate() {
        String raw = nameField.method_1882().trim();
        // These checks repeat the button's enable rule, because Enter in the name field calls
        // tryCreate directly and bypasses the disabled button.
        if (raw.isEmpty()) {
            toasts.error(class_2561.method_43471("tmpprotect.gui.create.need_name"));
            return;
        }
        if (!state.hasSelection()) {
            toasts.error(class_2561.method_43471("tmpprotect.gui.create.need_wand"));
            return;
        }
        // Duplicates are detected on the normalised name, ignoring case, so "My Zone" clashes with
        // an existing "my_zone".
        String norm = normalize(raw);
        for (ClientState.ZoneInfo z : state.zones) {
            if (z.name.equalsIgnoreCase(norm)) {
                toasts.error(class_2561.method_43471("tmpprotect.gui.create.exists"));
                return;
            }
        }
        // The raw text goes to the server, while the normalised form is pre-selected so the new
        // zone is highlighted once it appears in state.
        ClientNet.run("zone create " + raw);
        selected = norm;
        nameField.method_1852("");
    }

    private static String normalize(String raw) {
        StringBuilder sb = new StringBuilder();
        // Keeps lower-case letters, digits, '-' and '_', turns spaces into '_' and drops
        // everything else. "My Zone!" becomes "my_zone".
        for (char c : raw.toLowerCase(Locale.ROOT).toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_') sb.append(c);
            else if (c == ' ') sb.append('_');
        }
        return sb.toString();
    }

    // Dimensions

    private void buildDimensions() {
        if (dimList == null) {
            dimList = new UiScrollList<>(0, 0, 10, 10, 34, 4, this::renderDimRow, this::clickDimRow);
        }
        int y = bodyTop + 26;
        // The dimension list fills the panel from 26 pixels below the body top down to 10 pixels
        // above the bottom; this tab has no footer.
        dimList.setBounds(px + 10, y, pw - 20, py + ph - 10 - y);
        // A copy of state.levels is passed, so the list does not hold the state collection itself.
        dimList.setItems(new ArrayList<>(state.levels));
        method_37063(dimList);
        // Clear-all asks for confirmation first and is disabled when no dimension has overrides.
        method_37063(new UiButton(px + pw - 10 - 150, bodyTop, 150, 18, class_2561.method_43471("tmpprotect.ui.dims.clear_all"),
                UiIcon.TRASH, UiButton.Style.DANGER,
                () -> confirm(class_2561.method_43471("tmpprotect.ui.dims.clear_all"), class_2561.method_43471("tmpprotect.ui.dims.clear_all.body"),
                        class_2561.method_43471("tmpprotect.ui.dims.clear_all.go"), () -> ClientNet.run("dimflag clearall")))
                .enabled(!state.dimensionFlags.isEmpty()));
    }

    private void renderDimRow(class_332 g, String dim, int index, int x, int y, int w, int h, boolean hovered, int mouseX, int mouseY) {
        UiDraw.panel(g, x, y, w, h, 1, hovered ? UiTheme.SURFACE_HOVER : UiTheme.SURFACE,
                hovered ? UiDraw.lighten(UiTheme.BORDER, 0.15f) : UiTheme.BORDER_SOFT);
        int color = dimColor(dim);
        UiDraw.roundRect(g, x + 6, y + 6, 22, 22, 3, UiDraw.alpha(color, 0.2f));
        UiDraw.icon(g, UiIcon.GLOBE, x + 9, y + 9, 16, color);
        g.method_51439(field_22793, dimName(dim), x + 36, y + 7, UiTheme.TEXT, false);
        g.method_51433(field_22793, dim, x + 36, y + 19, UiTheme.TEXT_MUTED, false);

        // Overrides is the size of this dimension's flag map, or 0 when it has none.
        int overrides = state.dimensionFlags.containsKey(dim) ? state.dimensionFlags.get(dim).size() : 0;
        int zones = 0;
        for (ClientState.ZoneInfo z : state.zones) if (z.dimension.equals(dim)) zones++;
        // The chevron and the two count badges are laid out from the right edge leftwards.
        int rx = x + w - 10;
        UiDraw.icon(g, UiIcon.CHEVRON_RIGHT, rx - 16, y + 9, 16, hovered ? UiTheme.ACCENT : UiTheme.TEXT_MUTED);
        rx -= 24;
        String zs = class_2561.method_43469("tmpprotect.ui.dims.zones", zones).getString();
        rx -= field_22793.method_1727(zs) + 8;
        UiDraw.badge(g, field_22793, zs, rx, y + 12, UiTheme.SURFACE_SUNKEN, UiTheme.TEXT_DIM);
        String os = class_2561.method_43469("tmpprotect.ui.dims.overrides", overrides).getString();
        rx -= field_22793.method_1727(os) + 14;
        UiDraw.badge(g, field_22793, os, rx, y + 12, overrides > 0 ? UiDraw.alpha(UiTheme.OVERRIDE, 0.18f) : UiTheme.SURFACE_SUNKEN,
                overrides > 0 ? UiTheme.OVERRIDE : UiTheme.TEXT_MUTED);
    }

    private boolean clickDimRow(String dim, int index, double lx, double ly, int button) {
        // Opens the flag editor with no zone name and this dimension id, so it edits
        // dimension-level flags.
        field_22787.method_1507(new FlagEditorScreen(state, this, null, dim));
        return true;
    }

    // Items

    private void buildItems() {
        if (itemField == null) {
            itemField = new UiTextField(field_22793, 0, 0, 10, 18, class_2561.method_43471("tmpprotect.ui.items.hint"), UiIcon.BAN);
            // Accepts up to 128 characters, enough for a namespaced id.
            itemField.method_1880(128);
            itemField.method_1863(this::suggestItem);
        }
        int y = bodyTop;
        int bw = 86;
        // The text field takes the width left after the two 86-pixel buttons and their gaps.
        itemField.setFrame(px + 10, y, pw - 20 - bw * 2 - 12, 18);
        method_37063(itemField);
        method_37063(new UiButton(px + pw - 10 - bw * 2 - 6, y, bw, 18, class_2561.method_43471("tmpprotect.ui.items.block"),
                UiIcon.BAN, UiButton.Style.PRIMARY, this::blockTypedItem));
        method_37063(new UiButton(px + pw - 10 - bw, y, bw, 18, class_2561.method_43471("tmpprotect.ui.items.held"),
                UiIcon.BOX, UiButton.Style.SECONDARY, this::blockHeldItem)
                .tooltip(class_2561.method_43471("tmpprotect.ui.items.held"), class_2561.method_43471("tmpprotect.ui.items.held.hint")));

        itemGridX = px + 10;
        itemGridY = y + 40;
        // Columns that fit in the inner width, at least one. For pw=400: 380/24=15.
        itemGridCols = Math.max(1, (pw - 20) / SLOT);
    }

    /** Inline ghost completion for the item id being typed. */
    private void suggestItem(String typed) {
        String t = typed.trim().toLowerCase(Locale.ROOT);
        // The previous suggestion is cleared first, so a blank entry or no match leaves none
        // shown.
        itemField.method_1887(null);
        if (t.isEmpty()) return;
        for (class_2960 key : class_7923.field_41178.method_10235()) {
            String id = key.toString();
            String path = key.method_12832();
            // Takes the first registry key in iteration order whose full id extends the typed
            // text. When no colon was typed, it also accepts minecraft-namespace paths, so "dia"
            // can complete via "diamond". Only the untyped remainder is set as the suggestion.
            if (id.startsWith(t) && id.length() > t.length()) {
                itemField.method_1887(id.substring(t.length()));
                return;
            }
            if (!t.contains(":") && path.startsWith(t) && "minecraft".equals(key.method_12836()) && path.length() > t.length()) {
                itemField.method_1887(path.substring(t.length()));
                return;
            }
        }
    }

    private void blockTypedItem() {
        String id = itemField.method_1882().trim().toLowerCase(Locale.ROOT);
        if (id.isEmpty()) return;
        // A bare path gets the minecraft namespace, so "stone" becomes "minecraft:stone" before
        // parsing.
        if (!id.contains(":")) id = "minecraft:" + id;
        // Ids that do not parse as a resource id are rejected with a toast. Parsing is the only
        // check here; whether the item exists is not tested.
        if (class_2960.method_12829(id) == null) {
            toasts.error(class_2561.method_43469("tmpprotect.ui.items.invalid", id));
            return;
        }
        ClientNet.run("item block " + id);
        itemField.method_1852("");
    }

    private void blockHeldItem() {
        // With no player there is no held item, so the click is ignored silently.
        if (field_22787.field_1724 == null) return;
        class_1799 held = field_22787.field_1724.method_6047();
        if (held.method_7960()) {
            toasts.error(class_2561.method_43471("tmpprotect.ui.items.held.none"));
            return;
        }
        // Sends the registry id of the main-hand item.
        ClientNet.run("item block " + class_7923.field_41178.method_10221(held.method_7909()));
    }

    private class_1799 stackFor(String id) {
        class_2960 rl = class_2960.method_12829(id);
        // Unparseable or unknown ids fall back to a fixed item, so the grid always has a stack to
        // draw.
        if (rl == null) return new class_1799(class_1802.field_8077);
        class_1792 item = class_7923.field_41178.method_17966(rl).orElse(class_1802.field_8077);
        return new class_1799(item);
    }

    private int itemAt(double mouseX, double mouseY) {
        // Points left of or above the grid map to -1, which also keeps the int casts below from
        // rounding negative offsets up into column or row 0.
        if (mouseX < itemGridX || mouseY < itemGridY) return -1;
        int col = (int) ((mouseX - itemGridX) / SLOT);
        int row = (int) ((mouseY - itemGridY) / SLOT);
        if (col >= itemGridCols) return -1;
        // A row only counts if it lies entirely above the panel bottom; the same condition stops
        // drawing in renderItems.
        if (itemGridY + row * SLOT + SLOT > py + ph - 8) return -1; // rows past the panel are not drawn
        // Row-major index. With 15 columns, a point 50 pixels right and 30 pixels down gives col
        // 2, row 1, so index 17.
        int i = row * itemGridCols + col;
        return i < state.blockedItems.size() ? i : -1;
    }

    private void renderItems(class_332 g, int mouseX, int mouseY) {
        class_2561 head = class_2561.method_43469("tmpprotect.ui.items.title", state.blockedItems.size());
        // The heading sits between the input row and the grid, which starts 40 pixels below the
        // body top.
        g.method_51439(field_22793, head, px + 10, bodyTop + 26, UiTheme.TEXT_DIM, false);

        if (state.blockedItems.isEmpty()) {
            UiDraw.icon(g, UiIcon.BAN, px + pw / 2 - 8, itemGridY + 30, 16, UiTheme.TEXT_MUTED);
            UiDraw.textCentered(g, field_22793, class_2561.method_43471("tmpprotect.ui.items.empty"), px + pw / 2, itemGridY + 52, UiTheme.TEXT_MUTED);
            return;
        }

        // The hover index comes from itemAt, so the highlighted slot and the slot a click unblocks
        // are the same.
        int hover = itemAt(mouseX, mouseY);
        for (int i = 0; i < state.blockedItems.size(); i++) {
            int x = itemGridX + (i % itemGridCols) * SLOT;
            int y = itemGridY + (i / itemGridCols) * SLOT;
            // Items past the last fully visible row are not drawn; this grid does not scroll.
            if (y + SLOT > py + ph - 8) break;
            boolean over = i == hover;
            UiDraw.panel(g, x, y, SLOT - 2, SLOT - 2, 2, over ? 0xFF4A1A2E : UiTheme.SURFACE, over ? 0xFFFF5D6C : UiTheme.BORDER_SOFT);
            class_1799 stack = stackFor(state.blockedItems.get(i));
            g.method_51427(stack, x + 3, y + 3);
            if (over) {
                tooltip(stack.method_7964(), class_2561.method_43470(state.blockedItems.get(i)), class_2561.method_43471("tmpprotect.ui.items.unblock_hint"));
            }
        }
    }

    // Rendering

    @Override
    protected void renderContent(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Only drawn content is dispatched here; widgets were already added by build for the same
        // tab.
        switch (tab) {
            case ZONES -> renderZonesContent(g, mouseX, mouseY);
            case DIMENSIONS -> {
                g.method_51439(field_22793, class_2561.method_43471("tmpprotect.ui.dims.title"), px + 10, bodyTop + 5, UiTheme.TEXT, false);
                g.method_51439(field_22793, class_2561.method_43471("tmpprotect.ui.dims.hint"), px + 10, bodyTop + 15, UiTheme.TEXT_MUTED, false);
            }
            case ITEMS -> renderItems(g, mouseX, mouseY);
        }
    }

    private void renderZonesContent(class_332 g, int mouseX, int mouseY) {
        // Footer separator, then the selection summary in the footer's free space.
        g.method_25294(px + 1, footerY, px + pw - 1, footerY + 1, UiTheme.BORDER_SOFT);
        // A translucent strip under the separator marks the footer area that holds the name field
        // and the create button.
        UiDraw.roundRect(g, px + 1, footerY + 1, pw - 2, FOOTER_H - 2, 4, 0x40000000);
        // The selection summary starts at px+168, just right of the 150-pixel name field, and its
        // width stops short of the create button.
        int sx = px + 168;
        if (state.hasSelection()) {
            // The product is computed as a long, since three int extents can exceed the int range,
            // for example 3000×384×3000.
            long blocks = (long) state.selectionX() * state.selectionY() * state.selectionZ();
            UiDraw.icon(g, UiIcon.SELECTION, sx, footerY + 7, 16, UiTheme.ACCENT);
            class_2561 sel = class_2561.method_43469("tmpprotect.ui.selection.size",
                    state.selectionX(), state.selectionY(), state.selectionZ(), NumberFormat.getIntegerInstance().format(blocks));
            UiDraw.textFit(g, field_22793, sel.getString(), sx + 20, footerY + 11, px + pw - 110 - sx - 20, UiTheme.ACCENT);
        } else {
            UiDraw.icon(g, UiIcon.SELECTION, sx, footerY + 7, 16, UiTheme.TEXT_MUTED);
            UiDraw.textFit(g, field_22793, class_2561.method_43471("tmpprotect.ui.selection.none").getString(), sx + 20, footerY + 11,
                    px + pw - 110 - sx - 20, UiTheme.TEXT_MUTED);
        }

        ClientState.ZoneInfo z = selectedZone();
        if (z == null) {
            renderEmptyDetail(g);
            return;
        }

        int x = detailX;
        int w = detailW;
        int y = bodyTop;

        int color = z.enabled ? UiTheme.zoneColor(z.name) : 0xFF8C76A3;
        UiDraw.roundRect(g, x, y + 3, 8, 8, 2, color);
        // The name is drawn at 1.4× scale, so its limit is divided by 1.4. With w=331,
        // (331-90)/1.4 gives 172 unscaled pixels.
        UiDraw.textScaled(g, field_22793, class_2561.method_43470(UiDraw.ellipsize(field_22793, z.name, (int) ((w - 90) / 1.4f))), x + 13, y + 1, 1.4f, UiTheme.TEXT, false);
        class_2561 active = class_2561.method_43471(z.enabled ? "tmpprotect.ui.zone.on" : "tmpprotect.ui.zone.off");
        // The on/off word is right-aligned 30 pixels from the edge, leaving room for the toggle
        // widget at x+w-24.
        g.method_51439(field_22793, active, x + w - 30 - field_22793.method_27525(active), y + 6, z.enabled ? 0xFF3DDC84 : UiTheme.TEXT_MUTED, false);

        int ly = y + 20;
        // The dimension chip returns its width, which places the coordinate range right after it.
        int chipW = UiDraw.badge(g, field_22793, dimName(z.dimension).getString(), x, ly, UiDraw.alpha(dimColor(z.dimension), 0.18f), dimColor(z.dimension));
        String coords = "(" + z.minX + ", " + z.minY + ", " + z.minZ + ")  →  (" + z.maxX + ", " + z.maxY + ", " + z.maxZ + ")";
        UiDraw.textFit(g, field_22793, coords, x + chipW + 6, ly + 2, w - chipW - 6, UiTheme.TEXT_DIM);

        // Stats are not drawn in compact mode, matching the smaller hierarchy offset there.
        if (!compact) renderStats(g, z, x, y, w);

        int hy = detailHierarchyY();
        UiDraw.icon(g, UiIcon.TREE, x, hy + 1, 16, UiTheme.TEXT_MUTED);
        g.method_51439(field_22793, class_2561.method_43471("tmpprotect.ui.parent"), x + 18, hy + 5, UiTheme.TEXT_DIM, false);
        if (!narrow()) {
            class_2561 prio = class_2561.method_43471("tmpprotect.ui.priority");
            // The priority label and star are right-aligned to the left of the 70-pixel stepper.
            g.method_51439(field_22793, prio, x + w - 76 - field_22793.method_27525(prio), hy + 5, UiTheme.TEXT_DIM, false);
            UiDraw.icon(g, UiIcon.STAR, x + w - 92 - field_22793.method_27525(prio), hy + 1, 16, 0xFFFFE06B);
        }
    }

    private void renderStats(class_332 g, ClientState.ZoneInfo z, int x, int y, int w) {
        int cy = y + 38;
        String[][] stats = {
                {"tmpprotect.ui.stat.size", z.sizeX() + "×" + z.sizeY() + "×" + z.sizeZ()},
                {"tmpprotect.ui.stat.surface", NumberFormat.getIntegerInstance().format(z.surface)},
                {"tmpprotect.ui.stat.volume", NumberFormat.getIntegerInstance().format(z.volume)},
                {"tmpprotect.ui.stat.chunks", Long.toString(z.chunks)}
        };
        int cg = 6;
        // Four cards with three 6-pixel gaps share the width. With w=331: (331-18)/4 = 78 pixels
        // each.
        int cw = (w - cg * 3) / 4;
        for (int i = 0; i < stats.length; i++) {
            int cx = x + i * (cw + cg);
            UiDraw.panel(g, cx, cy, cw, 30, 1, UiTheme.SURFACE_SUNKEN, UiTheme.BORDER_SOFT);
            UiDraw.textFit(g, field_22793, class_2561.method_43471(stats[i][0]).getString(), cx + 6, cy + 5, cw - 10, UiTheme.TEXT_MUTED);
            UiDraw.textFit(g, field_22793, stats[i][1], cx + 6, cy + 17, cw - 10, UiTheme.TEXT);
        }
        int oy = cy + 38;
        class_2561 summary = class_2561.method_43469("tmpprotect.ui.zone.summary", z.flagCount(), z.memberCount);
        UiDraw.icon(g, UiIcon.LAYERS, x, oy - 4, 16, UiTheme.TEXT_MUTED);
        UiDraw.textFit(g, field_22793, summary.getString(), x + 18, oy, w - 18, UiTheme.TEXT_DIM);
    }

    private void renderEmptyDetail(class_332 g) {
        int cx = detailX + detailW / 2;
        // The logo and text are centred vertically in the body, shifted up 30 pixels.
        int cy = bodyTop + (footerY - bodyTop) / 2 - 30;
        UiDraw.roundRect(g, detailX, bodyTop, detailW, footerY - 6 - bodyTop, 4, 0x18FFFFFF);
        UiDraw.logo(g, cx - 16, cy - 8, 32);
        UiDraw.textCentered(g, field_22793, class_2561.method_43471("tmpprotect.ui.detail.empty"), cx, cy + 32, UiTheme.TEXT_DIM);
        int ly = cy + 46;
        // The hint is wrapped to the pane width minus 30, and each line is centred on its own at
        // 10-pixel spacing.
        for (class_5481 line : field_22793.method_1728(class_2561.method_43471("tmpprotect.ui.detail.empty.hint"), detailW - 30)) {
            g.method_51430(field_22793, line, cx - field_22793.method_30880(line) / 2, ly, UiTheme.TEXT_MUTED, false);
            ly += 10;
        }
    }

    /**
     * The picker is drawn only on the zones tab, pushed forward on z by 300 so it appears above
     * the widgets; the matrix push and pop keep the offset from leaking into later drawing.
     */
    @Override
    protected void renderOverlay(class_332 g, int mouseX, int mouseY, float partialTick) {
        if (parentPicker && parentList != null && tab == Tab.ZONES) {
            int[] b = parentPickerBox();
            g.method_51448().method_22903();
            g.method_51448().method_46416(0.0f, 0.0f, 300.0f);
            UiDraw.shadow(g, b[0], b[1], b[2], b[3], 4);
            UiDraw.panel(g, b[0], b[1], b[2], b[3], 4, 0xFF2A1D3A, UiTheme.ACCENT);
            // Bounds are set here every frame from parentPickerBox, 3 pixels inside the panel,
            // because the list has no bounds until it is first drawn.
            parentList.setBounds(b[0] + 3, b[1] + 3, b[2] - 6, b[3] - 6);
            parentList.method_25394(g, mouseX, mouseY, partialTick);
            g.method_51448().method_22909();
        }
    }

    // Input

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // While the picker is open every click is consumed and closes it; a click is passed to the
        // list only when it lands inside the box.
        if (parentPicker && parentList != null) {
            int[] b = parentPickerBox();
            if (mouseX >= b[0] && mouseY >= b[1] && mouseX < b[0] + b[2] && mouseY < b[1] + b[3]) {
                parentList.method_25402(mouseX, mouseY, button);
            }
            parentPicker = false;
            return true;
        }
        // On the items tab, a click on a filled slot unblocks that item; other clicks fall through
        // to the widgets.
        if (tab == Tab.ITEMS) {
            int i = itemAt(mouseX, mouseY);
            if (i >= 0) {
                click();
                ClientNet.run("item unblock " + state.blockedItems.get(i));
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // While the picker is open, scrolling goes to its list wherever the mouse is.
        if (parentPicker && parentList != null) return parentList.method_25401(mouseX, mouseY, delta);
        return super.method_25401(mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25404(int key, int scan, int modifiers) {
        // 256 = escape
        if (parentPicker && key == 256) {
            // Closing the picker needs no rebuild because it is an overlay; the copy prompt below
            // has widgets and does.
            parentPicker = false;
            return true;
        }
        if (copyPrompt && key == 256) {
            copyPrompt = false;
            method_41843();
            return true;
        }
        // Tab and Enter are taken over only while the item field has focus, so they work as usual
        // elsewhere.
        if (tab == Tab.ITEMS && itemField != null && itemField.method_25370()) {
            // 258 = tab
            if (key == 258) {
                acceptSuggestion();
                return true;
            }
            // 257 = enter, 335 = keypad enter
            if (key == 257 || key == 335) {
                blockTypedItem();
                return true;
            }
        }
        // Enter in the zone name field creates a zone, with tryCreate doing its own checks.
        if (tab == Tab.ZONES && nameField != null && nameField.method_25370()
                && (key == 257 || key == 335)) {
            tryCreate();
            return true;
        }
        // 70 = F, so Ctrl+F focuses the search field
        if (tab == Tab.ZONES && key == 70 && method_25441() && searchField != null) {
            method_25395(searchField);
            return true;
        }
        return super.method_25404(key, scan, modifiers);
    }

    private void acceptSuggestion() {
        // Uses the same match rule as suggestItem, so the accepted id is the one the ghost text
        // showed, but the full namespaced id replaces the field text.
        String typed = itemField.method_1882().trim().toLowerCase(Locale.ROOT);
        if (typed.isEmpty()) return;
        for (class_2960 key : class_7923.field_41178.method_10235()) {
            String id = key.toString();
            if (id.startsWith(typed) && id.length() > typed.length() || (!typed.contains(":") && "minecraft".equals(key.method_12836())
                    && key.method_12832().startsWith(typed) && key.method_12832().length() > typed.length())) {
                itemField.method_1852(id);
                itemField.method_1887(null);
                return;
            }
        }
    }

    // Navigation helpers

    public void select(String zone) {
        // Only sets the field, with no refresh; the selection shows on the next build.
        this.selected = zone;
    }

    public void showTab(Tab tab) {
        // Sets the tab without closing popups or rebuilding; the change shows on the next build.
        this.tab = tab;
    }

    static String shortDim(String dim) {
        // Strips the 10-character "minecraft:" prefix; ids in other namespaces are kept whole.
        return dim.startsWith("minecraft:") ? dim.substring(10) : dim;
    }

    static class_2561 dimName(String dim) {
        // The three vanilla dimensions get translated names; any other id is shown as its short
        // form.
        return switch (dim) {
            case "minecraft:overworld" -> class_2561.method_43471("tmpprotect.ui.dim.overworld");
            case "minecraft:the_nether" -> class_2561.method_43471("tmpprotect.ui.dim.nether");
            case "minecraft:the_end" -> class_2561.method_43471("tmpprotect.ui.dim.end");
            default -> class_2561.method_43470(shortDim(dim));
        };
    }

    static int dimColor(String dim) {
        // Fixed colours for the three vanilla dimensions; any other id gets a colour from the zone
        // palette based on its id string.
        return switch (dim) {
            case "minecraft:overworld" -> 0xFF5BD37A;
            case "minecraft:the_nether" -> 0xFFFF6B5A;
            case "minecraft:the_end" -> 0xFFB98CFF;
            default -> UiTheme.zoneColor(dim);
        };
    }
}
