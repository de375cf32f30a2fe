/*
 * Draws and drives a management panel with three tabs: zones, per-dimension flags and blocked
 * items. build() derives every layout field from the panel bounds px, py, pw and ph, adds the
 * header, then adds the widgets of the active tab. renderContent, renderOverlay and the input
 * handlers reuse those layout fields, so they depend on build() having run first. Zone, dimension
 * and item edits are never applied locally; each is sent as a text command through ClientNet.run,
 * and the lists are read back from the shared ClientState. UI state such as the selected zone
 * name, search text, dimension filter and the picker and prompt flags lives in fields, and the
 * text fields and lists are created once, when null, and reused on later builds.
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

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/** The main management menu: zones, dimensions, item lists. */
public final class ControlCenterScreen extends UiScreen {

    /**
     * Row height of the zone list, handed to its UiScrollList together with a row gap of 3.
     */
    private static final int ROW_H = 30;
    /**
     * Height of the footer strip that holds the create-zone controls; footerY is measured up from
     * the panel bottom by this amount.
     */
    private static final int FOOTER_H = 30;

    public enum Tab { ZONES, DIMENSIONS, ITEMS }

    private Tab tab = Tab.ZONES;
    /**
     * Holds a zone name rather than a ZoneInfo, so the detail view always resolves the current
     * entry through selectedZone() after the state changes.
     */
    @Nullable private String selected;

    // Zones tab
    private String search = "";
    /**
     * A null value means no filter, so zones from every dimension are listed.
     */
    @Nullable private String dimFilter;
    private UiTextField searchField;
    private UiTextField nameField;
    /**
     * Created once, on the first zones build, and kept, so its scroll state and empty text persist
     * when the tab is rebuilt.
     */
    private UiScrollList<ClientState.ZoneInfo> zoneList;

    // Dimensions tab
    private UiScrollList<String> dimList;

    // Parent picker
    private boolean parentPicker;
    /**
     * Shown only while parentPicker is true; the list is drawn in renderOverlay instead of being
     * added as a widget, so it floats above the detail controls.
     */
    private UiScrollList<String> parentList;

    // Duplicate prompt
    private boolean copyPrompt;
    /**
     * Kept between builds, so text already typed into the duplicate prompt stays while the prompt
     * is open.
     */
    private UiTextField copyField;

    // Layout, computed in build()
    private int listX, listY, listW, listH;
    /**
     * The detail column starts 10 px right of the list and runs to 10 px before the panel's right
     * edge.
     */
    private int detailX, detailW;
    /**
     * Top of the body area, below the header, as reported by contentTop().
     */
    private int bodyTop;
    /**
     * Top edge of the footer, equal to py + ph - FOOTER_H; list heights and the picker's flip test
     * are measured against it.
     */
    private int footerY;
    /** Compact layout drops the stats row when the body gets short. */
    private boolean compact;

    /**
     * The final null argument goes to UiScreen's constructor as given.
     */
    public ControlCenterScreen(ClientState state) {
        super(Component.m_237115_("tmpprotect.ui.title"), state, null);
    }

    @Override
    protected @Nullable Component subtitle() {
        // The singular key is used only when the count is exactly 1, so 0 and 2 or more both use
        // the plural key.
        int count = state.zones.size();
        Component zones = Component.m_237110_(
            count == 1 ? "tmpprotect.ui.zone_count.one" : "tmpprotect.ui.zone_count", count);
        // In debug mode a coloured debug badge follows the count, separated by two spaces, on a
        // mutable copy of the count component.
        if (state.debug) {
            return zones.m_6881_().m_130946_("  ")
                .m_7220_(Component.m_237115_("tmpprotect.ui.debug_badge")
                    .m_130938_(s -> s.m_178520_(0xFF5D6C)));
        }
        return zones;
    }

    @Override
    protected void build() {
        // Layout runs first because every tab builder and renderer reads these fields. Worked
        // example with pw = 600: listW = max(170, round(570 × 0.42)) = max(170, 239) = 239, and
        // detailW = pw - 30 - listW = 331.
        bodyTop = contentTop();
        footerY = py + ph - FOOTER_H;
        listX = px + 10;
        // The 170 floor wins on small panels. With pw = 400, (400 - 30) × 0.42 = 155.4 rounds to
        // 155, so the list stays 170 wide.
        listW = Math.max(170, Math.round((pw - 10 * 3) * 0.42f));
        detailX = listX + listW + 10;
        detailW = (px + pw - 10) - detailX;
        // Compact mode applies when less than 236 px sit between bodyTop and 6 px above the
        // footer. In that case the stats tiles are skipped and the hierarchy row moves up from
        // bodyTop + 104 to bodyTop + 36.
        compact = (footerY - 6 - bodyTop) < 236;

        // The header goes on every tab; only the one matching branch below adds the body widgets.
        buildHeader();
        switch (tab) {
            case ZONES -> buildZones();
            case DIMENSIONS -> buildDimensions();
            case ITEMS -> buildItems();
        }
    }

    // ------------------------------------------------------------------
    // Header: tabs + actions
    // ------------------------------------------------------------------

    /** Width left for the title beside the tab buttons. */
    private int headerLimit;

    /**
     * The close, refresh and debug icons sit at fixed 20 px steps from the right edge: right - 18,
     * right - 38 and right - 58.
     */
    private void buildHeader() {
        int right = px + pw - 8;
        m_142416_(UiButton.icon(right - 18, py + 6, 18, UiIcon.CLOSE,
            Component.m_237115_("tmpprotect.ui.close"), UiButton.Style.GHOST, this::m_7379_));
        m_142416_(UiButton.icon(right - 38, py + 6, 18, UiIcon.REFRESH,
            Component.m_237115_("tmpprotect.ui.refresh"), UiButton.Style.GHOST, ClientNet::refresh));

        // The command carries the negation of the current flag, so each click asks the server to
        // flip debug mode; the button is shown selected while debug is on.
        UiButton debug = UiButton.icon(right - 58, py + 6, 18, UiIcon.BUG,
            Component.m_237115_(state.debug ? "tmpprotect.ui.debug.on" : "tmpprotect.ui.debug.off"),
            UiButton.Style.GHOST, () -> ClientNet.run("debug " + !state.debug));
        debug.tooltip(Component.m_237115_(state.debug ? "tmpprotect.ui.debug.on" : "tmpprotect.ui.debug.off"),
            Component.m_237115_("tmpprotect.ui.debug.hint"));
        m_142416_(debug.selected(state.debug));

        // Tabs laid out right to left, left of the icon buttons.
        int tx = right - 66;
        Tab[] tabs = Tab.values();
        // Measured so headerTextWidth() refits the title around the tabs.
        headerLimit = 0;
        UiIcon[] icons = {UiIcon.SHIELD, UiIcon.GLOBE, UiIcon.BAN};
        // The loop runs backwards so the last tab sits nearest the icon buttons. Each tab is its
        // label width plus 30 px wide and is followed by a 4 px gap, so tx ends at the left edge
        // of the leftmost tab.
        for (int i = tabs.length - 1; i >= 0; i--) {
            Tab t = tabs[i];
            Component label = Component.m_237115_("tmpprotect.ui.tab." + t.name().toLowerCase(Locale.ROOT));
            int w = f_96547_.m_92852_(label) + 30;
            tx -= w + 4;
            // The lambda captures this iteration's tab t, so each button switches to its own tab.
            UiButton b = new UiButton(tx, py + 6, w, 18, label, icons[i],
                UiButton.Style.GHOST, () -> switchTab(t));
            m_142416_(b.selected(t == tab));
        }
        // The title may use the space between px + 34 and 6 px left of the leftmost tab. If the
        // tabs crowd that out and the value is 0 or less, headerTextWidth() falls back to the
        // superclass width.
        headerLimit = tx - 6 - (px + 34);
    }

    @Override
    protected int headerTextWidth() {
        return headerLimit > 0 ? headerLimit : super.headerTextWidth();
    }

    /**
     * Clicking the tab that is already active does nothing. Switching closes the parent picker and
     * the copy prompt, so an overlay opened on the zones tab does not linger on another tab.
     */
    private void switchTab(Tab t) {
        if (tab == t) return;
        tab = t;
        parentPicker = false;
        copyPrompt = false;
        m_232761_();
    }

    // ------------------------------------------------------------------
    // Zones tab
    // ------------------------------------------------------------------

    private void buildZones() {
        // Filter row
        if (searchField == null) {
            // Created at a placeholder frame; setFrame below positions it on every build. The text
            // limit is 64 characters.
            searchField = new UiTextField(f_96547_, 0, 0, 10, 18,
                Component.m_237115_("tmpprotect.ui.search_zone"), UiIcon.SEARCH);
            searchField.m_94199_(64);
            // Each keystroke refilters the live list in place instead of rebuilding the screen.
            // The null check covers the first build, where this field is created before zoneList.
            searchField.m_94151_(s -> {
                search = s;
                if (zoneList != null) zoneList.setItems(filteredZones());
            });
        }
        // The field leaves 22 px at the right of the list column for the 18 px dimension filter
        // button and a 4 px gap.
        searchField.setFrame(listX, bodyTop, listW - 22, 18);
        m_142416_(searchField);
        Component filterLabel = dimFilter == null
            ? Component.m_237115_("tmpprotect.ui.filter.all") : dimName(dimFilter);
        // The button shows the PRIMARY style while a filter is active and SECONDARY when all
        // dimensions are shown.
        m_142416_(UiButton.icon(listX + listW - 18, bodyTop, 18, UiIcon.GLOBE,
            Component.m_237110_("tmpprotect.ui.filter", filterLabel),
            dimFilter == null ? UiButton.Style.SECONDARY : UiButton.Style.PRIMARY, this::cycleDimFilter));

        listY = bodyTop + 24;
        // The list fills from 24 px below bodyTop down to 6 px above the footer.
        listH = footerY - 6 - listY;
        if (zoneList == null) {
            zoneList = new UiScrollList<>(0, 0, 10, 10, ROW_H, 3, this::renderZoneRow, this::clickZoneRow);
            zoneList.setEmptyText(Component.m_237115_("tmpprotect.ui.zones.empty"));
        }
        zoneList.setBounds(listX, listY, listW, listH);
        zoneList.setItems(filteredZones());
        m_142416_(zoneList);

        ClientState.ZoneInfo z = selectedZone();
        // The detail widgets are added only when the selected name still resolves to a zone;
        // selectedZone() clears a stale name as a side effect.
        if (z != null) buildDetail(z);
        buildFooter();
    }

    /**
     * Cycles through the distinct dimensions in the order their zones first appear, then back to
     * no filter. With zones in overworld, nether and overworld, the order is all, then overworld,
     * then nether, then all again. A filter value no longer in the list also resets to all.
     */
    private void cycleDimFilter() {
        List<String> dims = new ArrayList<>();
        for (ClientState.ZoneInfo z : state.zones) if (!dims.contains(z.dimension)) dims.add(z.dimension);
        if (dims.isEmpty()) dimFilter = null;
        else if (dimFilter == null) dimFilter = dims.get(0);
        else {
            int i = dims.indexOf(dimFilter);
            dimFilter = (i < 0 || i + 1 >= dims.size()) ? null : dims.get(i + 1);
        }
        m_232761_();
    }

    /**
     * Applies the dimension filter and a case-insensitive substring match on the trimmed search
     * text. It then sorts by descending priority, with ties broken by name. For example P10 "b",
     * P0 "a" and P10 "a" come out as P10 "a", P10 "b", P0 "a".
     */
    private List<ClientState.ZoneInfo> filteredZones() {
        String q = search.trim().toLowerCase(Locale.ROOT);
        List<ClientState.ZoneInfo> out = new ArrayList<>();
        for (ClientState.ZoneInfo z : state.zones) {
            if (dimFilter != null && !z.dimension.equals(dimFilter)) continue;
            if (!q.isEmpty() && !z.name.toLowerCase(Locale.ROOT).contains(q)) continue;
            out.add(z);
        }
        // The priority is negated so a plain ascending comparator puts higher priorities first.
        out.sort(Comparator.comparingInt((ClientState.ZoneInfo z) -> -z.priority)
            .thenComparing(z -> z.name));
        return out;
    }

    /**
     * Looks the name up afresh each call and forgets the selection when the zone has disappeared,
     * for example after it is removed.
     */
    private @Nullable ClientState.ZoneInfo selectedZone() {
        if (selected == null) return null;
        ClientState.ZoneInfo z = state.zone(selected);
        if (z == null) selected = null;
        return z;
    }

    /**
     * Selecting a zone also closes the parent picker and the copy prompt, so they never apply to a
     * different zone than the one they were opened for. Returning true marks the click as handled.
     */
    private boolean clickZoneRow(ClientState.ZoneInfo z, int index, double lx, double ly, int button) {
        selected = z.name;
        parentPicker = false;
        copyPrompt = false;
        m_232761_();
        return true;
    }

    private void renderZoneRow(GuiGraphics g, ClientState.ZoneInfo z, int index, int x, int y, int w, int h,
                               boolean hovered, int mouseX, int mouseY) {
        // Selection takes precedence over hover for both the fill and the border.
        boolean sel = z.name.equals(selected);
        int fill = sel ? UiTheme.SURFACE_SELECTED : (hovered ? UiTheme.SURFACE_HOVER : UiTheme.SURFACE);
        int border = sel ? UiTheme.ACCENT : (hovered ? UiDraw.lighten(UiTheme.BORDER, 0.15f) : UiTheme.BORDER_SOFT);
        UiDraw.panel(g, x, y, w, h, 1, fill, border);

        // Colour stripe from the zone's theme colour; grey when disabled.
        int color = z.enabled ? UiTheme.zoneColor(z.name) : 0xFF8C76A3;
        UiDraw.roundRect(g, x + 1, y + 1, 3, h - 2, 1, color);

        // Name row: zone name + priority badge.
        String prio = "P" + z.priority;
        // The badge width is its text width plus 8 px of padding. The name is clipped to whatever
        // remains after the 16 px margins, the badge and a 6 px gap.
        int prioW = f_96547_.m_92895_(prio) + 8;
        int nameMax = w - 16 - prioW - 6;
        UiDraw.textFit(g, f_96547_, z.name, x + 10, y + 5, nameMax, z.enabled ? UiTheme.TEXT : UiTheme.TEXT_DIM);
        UiDraw.badge(g, f_96547_, prio, x + w - prioW - 6, y + 4,
            UiDraw.alpha(0xFFFFE06B, 0.18f), 0xFFFFE06B);

        // Meta row: dimension chip, size, then flag + member counts on the right.
        int my = y + 17;
        int cx = x + 10;
        String dim = shortDim(z.dimension);
        g.m_280056_(f_96547_, dim, cx, my, UiTheme.TEXT_MUTED, false);
        cx += f_96547_.m_92895_(dim) + 6;
        String size = z.sizeX() + "×" + z.sizeY() + "×" + z.sizeZ();
        g.m_280056_(f_96547_, size, cx, my, UiTheme.TEXT_MUTED, false);
        // The right side is laid out from the edge inward. First the member count, with its icon
        // 10 px to its left, then 16 px more for that icon and a gap, then the flag count and its
        // icon.
        int rx = x + w - 6;
        String members = Integer.toString(z.memberCount);
        rx -= f_96547_.m_92895_(members);
        g.m_280056_(f_96547_, members, rx, my, UiTheme.TEXT_DIM, false);
        UiDraw.icon(g, UiIcon.MEMBERS, rx - 10, my, 8, UiTheme.TEXT_MUTED);
        rx -= 16;
        String flags = Integer.toString(z.flagCount());
        rx -= f_96547_.m_92895_(flags);
        // The flag count is drawn in the override colour only when the zone has at least one flag.
        g.m_280056_(f_96547_, flags, rx, my, z.flagCount() > 0 ? UiTheme.OVERRIDE : UiTheme.TEXT_DIM, false);
        UiDraw.icon(g, UiIcon.FLAG, rx - 10, my, 8, UiTheme.TEXT_MUTED);

        if (!z.enabled) {
            String off = Component.m_237115_("tmpprotect.ui.zone.disabled").getString();
            int ow = f_96547_.m_92895_(off) + 8;
            // The disabled badge is drawn only if it fits between the size text (plus 8 px) and 14
            // px short of the flag icon; on narrow rows it is dropped rather than overlapping.
            if (cx + f_96547_.m_92895_(size) + 8 + ow < rx - 14) {
                UiDraw.badge(g, f_96547_, off, cx + f_96547_.m_92895_(size) + 8, my - 2, 0x33FF5D6C, 0xFFFF5D6C);
            }
        }
    }

    /**
     * Adds the interactive part of the detail column. The static text (title, coordinates, stats
     * and labels) is drawn by renderZonesContent using the same x, w and hierarchy row position,
     * so both must change together.
     */
    private void buildDetail(ClientState.ZoneInfo z) {
        int x = detailX;
        int w = detailW;
        int y = bodyTop;

        // Enable toggle in the title row.
        m_142416_(new UiToggle(x + w - 24, y + 4, z.enabled, 0xFF3DDC84,
            Component.m_237115_("tmpprotect.ui.zone.enabled"),
            on -> ClientNet.run("zone enable " + z.name + " " + on))
            .tooltip(Component.m_237115_("tmpprotect.ui.zone.enabled"),
                Component.m_237115_("tmpprotect.ui.zone.enabled.hint")));

        // Hierarchy row: parent picker + priority stepper.
        int rowY = detailHierarchyY();
        // A parent name is shown literally; null shows the translated "none" label.
        Component parentLabel = z.parent == null
            ? Component.m_237115_("tmpprotect.ui.parent.none") : Component.m_237113_(z.parent);
        int stepW = 70;
        // The parent button starts after the 22 px of icon and spacing plus the label width and 6
        // px. parentPickerBox() repeats this same formula so the picker opens under the button.
        int parentX = x + 22 + f_96547_.m_92852_(Component.m_237115_("tmpprotect.ui.parent")) + 6;
        // Narrow panels stretch the parent button up to the stepper.
        int parentW = narrow() ? (x + w - stepW - 6 - parentX)
            : Math.min(130, w - (parentX - x) - 150);
        m_142416_(new UiButton(parentX, rowY, Math.max(40, parentW), 18,
            parentLabel, UiIcon.CHEVRON_DOWN, UiButton.Style.SECONDARY, this::openParentPicker)
            .tooltip(Component.m_237115_("tmpprotect.ui.parent"),
                Component.m_237115_("tmpprotect.ui.parent.hint")));
        // The stepper is limited to priorities from -1000 to 1000, and each new value is sent as a
        // priority command.
        m_142416_(new UiStepper(x + w - stepW, rowY + 1, stepW, 16, z.priority, -1000, 1000,
            0xFFFFE06B, v -> ClientNet.run("zone priority " + z.name + " " + v))
            .tooltip(Component.m_237115_("tmpprotect.ui.priority"),
                Component.m_237115_("tmpprotect.ui.priority.hint")));

        // Action buttons in rows of three, then a full-width delete button.
        // Compact layout uses tighter gaps and shorter buttons.
        int by = rowY + (compact ? 24 : 28);
        int cols = 3;
        int gap = compact ? 4 : 6;
        // Three equal columns share the width minus two gaps. With w = 331 and the non-compact gap
        // of 6, that gives bw = (331 - 12) / 3 = 106, and integer division drops the remainder.
        int bw = (w - gap * (cols - 1)) / cols;
        int bh = compact ? 18 : 20;
        m_142416_(new UiButton(x, by, bw, bh,
            Component.m_237115_("tmpprotect.ui.action.flags"), UiIcon.FLAG, UiButton.Style.PRIMARY,
            () -> f_96541_.m_91152_(new FlagEditorScreen(state, this, z.name, null))));
        m_142416_(new UiButton(x + bw + gap, by, bw, bh,
            Component.m_237115_("tmpprotect.ui.action.members"), UiIcon.MEMBERS, UiButton.Style.SECONDARY,
            () -> f_96541_.m_91152_(new MembersScreen(state, this, z.name))));
        m_142416_(new UiButton(x + (bw + gap) * 2, by, bw, bh,
            Component.m_237115_("tmpprotect.ui.action.logs"), UiIcon.LOGS, UiButton.Style.SECONDARY,
            () -> ClientNet.requestLogs(z.name)));
        by += bh + gap;
        m_142416_(new UiButton(x, by, bw, bh,
            Component.m_237115_("tmpprotect.ui.action.teleport"), UiIcon.PIN, UiButton.Style.SECONDARY,
            () -> ClientNet.run("zone tp " + z.name)));
        // Redefining needs a current selection; without one the button is disabled and its tooltip
        // explains why.
        m_142416_(new UiButton(x + bw + gap, by, bw, bh,
            Component.m_237115_("tmpprotect.ui.action.redefine"), UiIcon.SELECTION, UiButton.Style.SECONDARY,
            () -> confirm(Component.m_237115_("tmpprotect.ui.redefine.title"),
                Component.m_237110_("tmpprotect.ui.redefine.body", z.name),
                Component.m_237115_("tmpprotect.ui.action.redefine"),
                () -> ClientNet.run("zone redefine " + z.name)))
            .enabled(state.hasSelection())
            .tooltip(Component.m_237115_("tmpprotect.ui.action.redefine"),
                Component.m_237115_(state.hasSelection()
                    ? "tmpprotect.ui.redefine.hint" : "tmpprotect.ui.selection.none")));
        // This only opens the duplicate prompt and closes the parent picker; the copy command is
        // sent from the prompt's own button.
        m_142416_(new UiButton(x + (bw + gap) * 2, by, bw, bh,
            Component.m_237115_("tmpprotect.ui.action.copy"), UiIcon.COPY, UiButton.Style.SECONDARY,
            () -> {
                copyPrompt = true;
                parentPicker = false;
                m_232761_();
            }));
        by += bh + gap;
        m_142416_(new UiButton(x, by, w, bh,
            Component.m_237115_("tmpprotect.ui.action.delete"), UiIcon.TRASH, UiButton.Style.DANGER,
            () -> confirm(Component.m_237115_("tmpprotect.ui.delete.title"),
                Component.m_237110_("tmpprotect.ui.delete.body", z.name),
                Component.m_237115_("tmpprotect.ui.action.delete"),
                () -> {
                    ClientNet.run("zone remove " + z.name);
                    selected = null;
                })));

        // The prompt row sits one button row and gap below the delete button, and its text field
        // leaves 66 px for the 62 px confirm button.
        if (copyPrompt) {
            if (copyField == null) {
                copyField = new UiTextField(f_96547_, 0, 0, 10, 18,
                    Component.m_237115_("tmpprotect.ui.copy.hint"), UiIcon.COPY);
                copyField.m_94199_(Constants.MAX_ZONE_NAME_LENGTH);
            }
            int cy = by + bh + gap;
            copyField.setFrame(x, cy, w - 66, 18);
            m_142416_(copyField);
            m_142416_(new UiButton(x + w - 62, cy, 62, 18,
                Component.m_237115_("tmpprotect.ui.copy.go"), null, UiButton.Style.PRIMARY, () -> {
                // The new name goes through the same normalize() as zone creation. If nothing
                // valid remains, the click is ignored and the prompt stays open.
                String name = normalize(copyField.m_94155_().trim());
                if (!name.isEmpty()) {
                    ClientNet.run("zone copy " + z.name + " " + name);
                    copyField.m_94144_("");
                    copyPrompt = false;
                    m_232761_();
                }
            }));
            m_7522_(copyField); // open ready to type
        }
    }

    // ------------------------------------------------------------------
    // Parent picker
    // ------------------------------------------------------------------

    // The full layout leaves room for the stats block above the hierarchy row.
    private int detailHierarchyY() {
        // The full layout places this row 104 px below the body top to clear the title,
        // coordinates, stats tiles and summary line drawn by renderStats; compact layout places it
        // at 36 px.
        return bodyTop + (compact ? 36 : 104);
    }

    private boolean narrow() {
        // Under 300 px the parent button stretches to the stepper and the priority label is not
        // drawn.
        return detailW < 300;
    }

    /**
     * Builds the options fresh on each open: an empty string first for "no parent", then every
     * other zone in the same dimension in state order. The picker is drawn and clicked through
     * renderOverlay and the click handler, which check the flag.
     */
    private void openParentPicker() {
        ClientState.ZoneInfo z = selectedZone();
        if (z == null) return;
        List<String> options = new ArrayList<>();
        options.add(""); // "None"
        for (ClientState.ZoneInfo o : state.zones) {
            if (o.name.equals(z.name)) continue;
            if (!o.dimension.equals(z.dimension)) continue; // same dimension only
            options.add(o.name);
        }
        if (parentList == null) parentList = new UiScrollList<>(0, 0, 10, 10, 16, 1,
            this::renderParentRow, this::clickParentRow);
        parentList.setItems(options);
        parentList.setFadeColor(0xFF2A1D3A);
        parentPicker = true;
        copyPrompt = false;
    }

    private void renderParentRow(GuiGraphics g, String name, int index, int x, int y, int w, int h,
                                 boolean hovered, int mouseX, int mouseY) {
        ClientState.ZoneInfo z = selectedZone();
        // The empty option counts as current when the zone has no parent; any other option counts
        // when it equals the parent name.
        boolean current = z != null && (name.isEmpty() ? z.parent == null : name.equals(z.parent));
        if (hovered) UiDraw.roundRect(g, x, y, w, h, 2, UiTheme.SURFACE_HOVER);
        Component label = name.isEmpty() ? Component.m_237115_("tmpprotect.ui.parent.none") : Component.m_237113_(name);
        if (!name.isEmpty()) UiDraw.roundRect(g, x + 4, y + 5, 6, 6, 1, UiTheme.zoneColor(name));
        g.m_280614_(f_96547_, label, x + 14, y + 4, current ? UiTheme.ACCENT : UiTheme.TEXT, false);
        if (current) UiDraw.icon(g, UiIcon.CHECK, x + w - 12, y + 4, 8, UiTheme.ACCENT);
    }

    /**
     * The picker closes on any row click. A command is sent only when the choice differs from the
     * current parent, so picking "none" for a parentless zone, or the current parent, sends
     * nothing.
     */
    private boolean clickParentRow(String name, int index, double lx, double ly, int button) {
        ClientState.ZoneInfo z = selectedZone();
        parentPicker = false;
        if (z == null) return true;
        if (name.isEmpty()) {
            if (z.parent != null) ClientNet.run("zone parent clear " + z.name);
        } else if (!name.equals(z.parent)) {
            ClientNet.run("zone parent set " + z.name + " " + name);
        }
        return true;
    }

    /** Where the picker floats, placed inside the panel. */
    private int[] parentPickerBox() {
        int w = Math.min(150, detailW / 2);
        int rows = Math.min(8, parentList.items().size());
        int h = rows * 17 + 6;
        int x = detailX + 22 + f_96547_.m_92852_(Component.m_237115_("tmpprotect.ui.parent")) + 6;
        int y = detailHierarchyY() + 20;
        // If the box would reach within 4 px of the footer, it opens above the hierarchy row
        // instead, leaving a 2 px gap.
        if (y + h > footerY - 4) y = detailHierarchyY() - h - 2; // flip above if it'd overflow
        return new int[] {x, y, w, h};
    }

    // ------------------------------------------------------------------
    // Footer: create zone
    // ------------------------------------------------------------------

    private void buildFooter() {
        // The name field is created once. Each edit only toggles the existing create button's
        // enabled state through updateCreateButton(), so typing does not rebuild the screen.
        if (nameField == null) {
            nameField = new UiTextField(f_96547_, 0, 0, 10, 18,
                Component.m_237115_("tmpprotect.ui.create.name"), UiIcon.PLUS);
            nameField.m_94199_(Constants.MAX_ZONE_NAME_LENGTH);
            nameField.m_94151_(s -> updateCreateButton());
        }
        int y = footerY + 6;
        // The field sits at a fixed 150 px, and the selection readout drawn by renderZonesContent
        // starts at px + 168, just to its right.
        nameField.setFrame(px + 10, y, 150, 18);
        m_142416_(nameField);
        m_142416_(createButton());
    }

    /**
     * Remembers the button added by the latest build, so updateCreateButton() changes the one
     * actually on screen.
     */
    private UiButton createButtonInstance;

    private UiButton createButton() {
        // The button is enabled only when there is a selection and the trimmed name is not empty.
        // It does not check whether the name is still non-empty after normalizing; tryCreate()
        // does that.
        boolean ready = state.hasSelection() && !nameField.m_94155_().trim().isEmpty();
        createButtonInstance = new UiButton(px + pw - 10 - 92, footerY + 6, 92, 18,
            Component.m_237115_("tmpprotect.ui.create"), UiIcon.PLUS, UiButton.Style.PRIMARY, this::tryCreate)
            .enabled(ready);
        if (!state.hasSelection()) {
            createButtonInstance.tooltip(Component.m_237115_("tmpprotect.ui.create"),
                Component.m_237115_("tmpprotect.ui.selection.none"));
        }
        return createButtonInstance;
    }

    private void updateCreateButton() {
        if (createButtonInstance != null) {
            createButtonInstance.enabled(state.hasSelection() && !nameField.m_94155_().trim().isEmpty());
        }
    }

    /**
     * Checks run in order: a valid name, then a selection, then uniqueness. The first failure
     * shows an error toast and stops, and the command is sent only when all three pass.
     */
    private void tryCreate() {
        String raw = nameField.m_94155_().trim();
        if (normalize(raw).isEmpty()) {
            toasts.error(Component.m_237115_("tmpprotect.gui.create.need_name"));
            return;
        }
        if (!state.hasSelection()) {
            toasts.error(Component.m_237115_("tmpprotect.gui.create.need_wand"));
            return;
        }
        // Normalise the name before the duplicate check.
        String norm = normalize(raw);
        for (ClientState.ZoneInfo z : state.zones) {
            // The comparison ignores case, so an existing zone "Spawn" blocks the normalized name
            // "spawn".
            if (z.name.equalsIgnoreCase(norm)) {
                toasts.error(Component.m_237115_("tmpprotect.gui.create.exists"));
                return;
            }
        }
        ClientNet.run("zone create " + norm);
        // The normalized name is selected ahead of time so the new zone opens in the detail view
        // when it appears in the state.
        selected = norm;
        nameField.m_94144_("");
    }

    /**
     * Lowercases the input and keeps only letters a to z, digits, '-' and '_'. Spaces become '_'
     * and any other character is dropped. For example "My Zone #2!" becomes "my_zone_2".
     */
    private static String normalize(String raw) {
        StringBuilder sb = new StringBuilder();
        for (char c : raw.toLowerCase(Locale.ROOT).toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_') sb.append(c);
            else if (c == ' ') sb.append('_');
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------
    // Dimensions tab
    // ------------------------------------------------------------------

    private void buildDimensions() {
        if (dimList == null) {
            // Rows are 34 px tall with a 4 px gap, tall enough for the two text lines and the 22
            // px icon tile.
            dimList = new UiScrollList<>(0, 0, 10, 10, 34, 4, this::renderDimRow, this::clickDimRow);
        }
        int y = bodyTop + 26;
        // The list starts 26 px below bodyTop, leaving room for the title and hint drawn in
        // renderContent, and runs to 10 px above the panel bottom.
        dimList.setBounds(px + 10, y, pw - 10 * 2, py + ph - 10 - y);
        // The list receives a new ArrayList built from state.levels rather than the state's
        // collection itself.
        dimList.setItems(new ArrayList<>(state.levels));
        m_142416_(dimList);
        // The clear-all button is disabled when no dimension has any flag overrides; otherwise it
        // asks for confirmation before sending the command.
        m_142416_(new UiButton(px + pw - 10 - 150, bodyTop, 150, 18,
            Component.m_237115_("tmpprotect.ui.dims.clear_all"), UiIcon.TRASH, UiButton.Style.DANGER,
            () -> confirm(Component.m_237115_("tmpprotect.ui.dims.clear_all"),
                Component.m_237115_("tmpprotect.ui.dims.clear_all.body"),
                Component.m_237115_("tmpprotect.ui.dims.clear_all.go"),
                () -> ClientNet.run("dimflag clearall"))).enabled(!state.dimensionFlags.isEmpty()));
    }

    private void renderDimRow(GuiGraphics g, String dim, int index, int x, int y, int w, int h,
                              boolean hovered, int mouseX, int mouseY) {
        UiDraw.panel(g, x, y, w, h, 1, hovered ? UiTheme.SURFACE_HOVER : UiTheme.SURFACE,
            hovered ? UiDraw.lighten(UiTheme.BORDER, 0.15f) : UiTheme.BORDER_SOFT);
        int color = dimColor(dim);
        UiDraw.roundRect(g, x + 6, y + 6, 22, 22, 3, UiDraw.alpha(color, 0.2f));
        UiDraw.icon(g, UiIcon.GLOBE, x + 9, y + 9, 16, color);
        g.m_280614_(f_96547_, dimName(dim), x + 36, y + 7, UiTheme.TEXT, false);
        g.m_280056_(f_96547_, dim, x + 36, y + 19, UiTheme.TEXT_MUTED, false);

        // A dimension with no entry in dimensionFlags shows 0 overrides; the zone count is a
        // linear scan over all zones.
        int overrides = state.dimensionFlags.containsKey(dim) ? state.dimensionFlags.get(dim).size() : 0;
        int zones = 0;
        for (ClientState.ZoneInfo z : state.zones) if (z.dimension.equals(dim)) zones++;
        int rx = x + w - 10;
        // Chevron hints at the click; the badges sit just left of it.
        UiDraw.icon(g, UiIcon.CHEVRON_RIGHT, rx - 16, y + 9, 16, hovered ? UiTheme.ACCENT : UiTheme.TEXT_MUTED);
        // The badges are placed right to left: 24 px for the chevron, then the zone badge with 8
        // px of padding, then the override badge with 14 px, which covers its padding and the gap
        // between badges.
        rx -= 24;
        String zs = Component.m_237110_("tmpprotect.ui.dims.zones", zones).getString();
        rx -= f_96547_.m_92895_(zs) + 8;
        UiDraw.badge(g, f_96547_, zs, rx, y + 12, UiTheme.SURFACE_SUNKEN, UiTheme.TEXT_DIM);
        String os = Component.m_237110_("tmpprotect.ui.dims.overrides", overrides).getString();
        rx -= f_96547_.m_92895_(os) + 14;
        UiDraw.badge(g, f_96547_, os, rx, y + 12, overrides > 0 ? UiDraw.alpha(UiTheme.OVERRIDE, 0.18f) : UiTheme.SURFACE_SUNKEN,
            overrides > 0 ? UiTheme.OVERRIDE : UiTheme.TEXT_MUTED);
    }

    private boolean clickDimRow(String dim, int index, double lx, double ly, int button) {
        // Opens the flag editor for the dimension, with null in the zone slot.
        f_96541_.m_91152_(new FlagEditorScreen(state, this, null, dim));
        return true;
    }

    // ------------------------------------------------------------------
    // Items tab
    // ------------------------------------------------------------------

    private UiTextField itemField;
    /**
     * Set by buildItems() and shared by itemAt() and renderItems(), so hit-testing and drawing use
     * the same 24 px grid.
     */
    private int itemGridX, itemGridY, itemGridCols;

    private void buildItems() {
        if (itemField == null) {
            itemField = new UiTextField(f_96547_, 0, 0, 10, 18,
                Component.m_237115_("tmpprotect.ui.items.hint"), UiIcon.BAN);
            // The item field allows up to 128 characters, and every edit recomputes the inline
            // completion.
            itemField.m_94199_(128);
            itemField.m_94151_(this::suggestItem);
        }
        int y = bodyTop;
        int bw = 86;
        // The field takes the row width minus the two 86 px buttons and 12 px of gaps.
        itemField.setFrame(px + 10, y, pw - 10 * 2 - bw * 2 - 12, 18);
        m_142416_(itemField);
        m_142416_(new UiButton(px + pw - 10 - bw * 2 - 6, y, bw, 18,
            Component.m_237115_("tmpprotect.ui.items.block"), UiIcon.BAN, UiButton.Style.PRIMARY, this::blockTypedItem));
        m_142416_(new UiButton(px + pw - 10 - bw, y, bw, 18,
            Component.m_237115_("tmpprotect.ui.items.held"), UiIcon.BOX, UiButton.Style.SECONDARY, this::blockHeldItem)
            .tooltip(Component.m_237115_("tmpprotect.ui.items.held"),
                Component.m_237115_("tmpprotect.ui.items.held.hint")));

        itemGridX = px + 10;
        // The grid starts 40 px below the field, leaving room for the count heading drawn at
        // bodyTop + 26.
        itemGridY = y + 40;
        // Each cell is 24 px square, and at least one column is kept. With pw = 400 that gives
        // (400 - 20) / 24 = 15 columns.
        itemGridCols = Math.max(1, (pw - 10 * 2) / 24);
    }

    /** Inline ghost completion: the remainder of the first matching registry id. */
    private void suggestItem(String typed) {
        // The completion is cleared first, so empty input or no match leaves no ghost text.
        // Registry keys are tried in the registry's key-set order and the first hit wins. A key
        // must be strictly longer than the input, so an exact match offers nothing from that key.
        String t = typed.trim().toLowerCase(Locale.ROOT);
        itemField.m_94167_(null);
        if (t.isEmpty()) return;
        for (ResourceLocation key : BuiltInRegistries.f_257033_.m_6566_()) {
            String id = key.toString();
            String path = key.m_135815_();
            // A full-id match is checked before the bare-path rule, so input with a namespace only
            // completes against whole ids.
            if (id.startsWith(t) && id.length() > t.length()) {
                itemField.m_94167_(id.substring(t.length()));
                return;
            }
            // Bare paths complete against the minecraft namespace.
            if (!t.contains(":") && path.startsWith(t) && "minecraft".equals(key.m_135827_())
                && path.length() > t.length()) {
                itemField.m_94167_(path.substring(t.length()));
                return;
            }
        }
    }

    private void blockTypedItem() {
        // A bare name gets the "minecraft:" namespace, so "dirt" is sent as "minecraft:dirt". A
        // null parse result is reported as invalid and nothing is sent. The id does not have to be
        // registered, since only its syntax is checked.
        String id = itemField.m_94155_().trim().toLowerCase(Locale.ROOT);
        if (id.isEmpty()) return;
        if (!id.contains(":")) id = "minecraft:" + id;
        if (ResourceLocation.m_135820_(id) == null) {
            toasts.error(Component.m_237110_("tmpprotect.ui.items.invalid", id));
            return;
        }
        ClientNet.run("item block " + id);
        // The field is cleared only after a command is sent, so an invalid id stays for
        // correction.
        itemField.m_94144_("");
    }

    private void blockHeldItem() {
        // Nothing happens when that client field is null. An empty held stack shows an error toast
        // instead of sending a command.
        if (f_96541_.f_91074_ == null) return;
        ItemStack held = f_96541_.f_91074_.m_21205_();
        if (held.m_41619_()) {
            toasts.error(Component.m_237115_("tmpprotect.ui.items.held.none"));
            return;
        }
        // The held item's registry key is sent, so it always carries a namespace.
        ClientNet.run("item block " + BuiltInRegistries.f_257033_.m_7981_(held.m_41720_()));
    }

    /**
     * Ids that fail to parse or are not in the item registry fall back to a stack of
     * Items.f_42127_, so the grid always has something to draw.
     */
    private ItemStack stackFor(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) return new ItemStack(Items.f_42127_);
        Item item = BuiltInRegistries.f_257033_.m_6612_(rl).orElse(Items.f_42127_);
        return new ItemStack(item);
    }

    private int itemAt(double mouseX, double mouseY) {
        // Positions left of or above the grid are rejected before the division, because a cast
        // would truncate a small negative offset to cell 0. Example: an offset of (50, 30) gives
        // column 2 and row 1, which is index 1 × 15 + 2 = 17 in a 15-column grid.
        if (mouseX < itemGridX || mouseY < itemGridY) return -1;
        int col = (int) ((mouseX - itemGridX) / 24);
        int row = (int) ((mouseY - itemGridY) / 24);
        if (col >= itemGridCols) return -1;
        // This uses the same bottom limit as renderItems(), so items cut off from the drawing
        // cannot be clicked.
        if (itemGridY + row * 24 + 24 > py + ph - 8) return -1; // rows past the panel are not drawn
        int i = row * itemGridCols + col;
        // Returns -1 for cells past the end of the list, including empty cells in the last row.
        return i < state.blockedItems.size() ? i : -1;
    }

    private void renderItems(GuiGraphics g, int mouseX, int mouseY) {
        // The count heading is drawn even when the list is empty; the empty icon and text then
        // replace the grid.
        Component head = Component.m_237110_("tmpprotect.ui.items.title", state.blockedItems.size());
        g.m_280614_(f_96547_, head, px + 10, bodyTop + 26, UiTheme.TEXT_DIM, false);

        if (state.blockedItems.isEmpty()) {
            UiDraw.icon(g, UiIcon.BAN, px + pw / 2 - 8, itemGridY + 30, 16, UiTheme.TEXT_MUTED);
            UiDraw.textCentered(g, f_96547_, Component.m_237115_("tmpprotect.ui.items.empty"),
                px + pw / 2, itemGridY + 52, UiTheme.TEXT_MUTED);
            return;
        }
        int hover = itemAt(mouseX, mouseY);
        for (int i = 0; i < state.blockedItems.size(); i++) {
            int x = itemGridX + (i % itemGridCols) * 24;
            int y = itemGridY + (i / itemGridCols) * 24;
            // Items fill the grid row by row in list order. Once a row would cross 8 px above the
            // panel bottom, the loop stops, so the rest of the list is not drawn.
            if (y + 24 > py + ph - 8) break; // no scrolling; rows past the panel are skipped
            boolean over = i == hover;
            UiDraw.panel(g, x, y, 22, 22, 2, over ? 0xFF4A1A2E : UiTheme.SURFACE, over ? 0xFFFF5D6C : UiTheme.BORDER_SOFT);
            ItemStack stack = stackFor(state.blockedItems.get(i));
            g.m_280480_(stack, x + 3, y + 3);
            // The hovered cell's tooltip shows the stack's display name, the raw id and the
            // click-to-unblock hint.
            if (over) tooltip(stack.m_41786_(), Component.m_237113_(state.blockedItems.get(i)),
                Component.m_237115_("tmpprotect.ui.items.unblock_hint"));
        }
    }

    // ------------------------------------------------------------------
    // Content rendering dispatch
    // ------------------------------------------------------------------

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Paints what is not a widget. The zones tab draws the footer readout and the detail text,
        // the dimensions tab draws its title and hint, and the items tab draws the whole item
        // grid.
        switch (tab) {
            case ZONES -> renderZonesContent(g, mouseX, mouseY);
            case DIMENSIONS -> {
                g.m_280614_(f_96547_, Component.m_237115_("tmpprotect.ui.dims.title"), px + 10,
                    bodyTop + 5, UiTheme.TEXT, false);
                g.m_280614_(f_96547_, Component.m_237115_("tmpprotect.ui.dims.hint"), px + 10,
                    bodyTop + 15, UiTheme.TEXT_MUTED, false);
            }
            case ITEMS -> renderItems(g, mouseX, mouseY);
        }
    }

    private void renderZonesContent(GuiGraphics g, int mouseX, int mouseY) {
        // Selection readout in the footer.
        g.m_280509_(px + 1, footerY, px + pw - 1, footerY + 1, UiTheme.BORDER_SOFT);
        UiDraw.roundRect(g, px + 1, footerY + 1, pw - 2, FOOTER_H - 2, 4, 0x40000000);
        // The readout starts at px + 168, just right of the 150 px name field, and stops 110 px
        // before the panel's right edge, short of the create button.
        int sx = px + 168;
        if (state.hasSelection()) {
            // The product is computed in long, so large selections do not overflow int before
            // being formatted with grouping separators.
            long blocks = (long) state.selectionX() * state.selectionY() * state.selectionZ();
            UiDraw.icon(g, UiIcon.SELECTION, sx, footerY + 7, 16, UiTheme.ACCENT);
            Component sel = Component.m_237110_("tmpprotect.ui.selection.size",
                state.selectionX(), state.selectionY(), state.selectionZ(),
                NumberFormat.getIntegerInstance().format(blocks));
            UiDraw.textFit(g, f_96547_, sel.getString(), sx + 20, footerY + 11, px + pw - 110 - sx - 20, UiTheme.ACCENT);
        } else {
            UiDraw.icon(g, UiIcon.SELECTION, sx, footerY + 7, 16, UiTheme.TEXT_MUTED);
            UiDraw.textFit(g, f_96547_, Component.m_237115_("tmpprotect.ui.selection.none").getString(),
                sx + 20, footerY + 11, px + pw - 110 - sx - 20, UiTheme.TEXT_MUTED);
        }

        ClientState.ZoneInfo z = selectedZone();
        if (z == null) {
            renderEmptyDetail(g);
            return;
        }

        int x = detailX, w = detailW, y = bodyTop;
        int color = z.enabled ? UiTheme.zoneColor(z.name) : 0xFF8C76A3;
        UiDraw.roundRect(g, x, y + 3, 8, 8, 2, color);
        // The name is drawn at 1.4 times scale, so it is shortened to the leftover width divided
        // by 1.4. That space keeps 90 px free for the on/off label and the toggle.
        UiDraw.textScaled(g, f_96547_,
            Component.m_237113_(UiDraw.ellipsize(f_96547_, z.name, (int) ((w - 90) / 1.4f))),
            x + 13, y + 1, 1.4f, UiTheme.TEXT, false);
        Component active = Component.m_237115_(z.enabled ? "tmpprotect.ui.zone.on" : "tmpprotect.ui.zone.off");
        g.m_280614_(f_96547_, active, x + w - 30 - f_96547_.m_92852_(active), y + 6,
            z.enabled ? 0xFF3DDC84 : UiTheme.TEXT_MUTED, false);

        // Dimension + coordinates line: this is where the zone actually is.
        int ly = y + 20;
        // The badge returns its drawn width, and the coordinate text starts 6 px past it and is
        // clipped to the rest of the row.
        int chipW = UiDraw.badge(g, f_96547_, dimName(z.dimension).getString(), x, ly,
            UiDraw.alpha(dimColor(z.dimension), 0.18f), dimColor(z.dimension));
        String coords = "(" + z.minX + ", " + z.minY + ", " + z.minZ
            + ")  →  (" + z.maxX + ", " + z.maxY + ", " + z.maxZ + ")";
        UiDraw.textFit(g, f_96547_, coords, x + chipW + 6, ly + 2, w - chipW - 6, UiTheme.TEXT_DIM);

        // Stats are skipped in compact mode, matching the smaller hierarchy offset used by
        // detailHierarchyY().
        if (!compact) renderStats(g, z, x, y, w);

        // Hierarchy label above the controls.
        int hy = detailHierarchyY();
        UiDraw.icon(g, UiIcon.TREE, x, hy + 1, 16, UiTheme.TEXT_MUTED);
        g.m_280614_(f_96547_, Component.m_237115_("tmpprotect.ui.parent"), x + 18, hy + 5, UiTheme.TEXT_DIM, false);
        // A narrow panel leaves out the priority label.
        if (!narrow()) {
            Component prio = Component.m_237115_("tmpprotect.ui.priority");
            // The label is right-aligned 76 px from the edge, left of the 70 px stepper. Its star
            // icon sits 16 px further left.
            g.m_280614_(f_96547_, prio, x + w - 76 - f_96547_.m_92852_(prio), hy + 5, UiTheme.TEXT_DIM, false);
            UiDraw.icon(g, UiIcon.STAR, x + w - 92 - f_96547_.m_92852_(prio), hy + 1, 16, 0xFFFFE06B);
        }
    }

    /** Size / surface / volume / chunk count tiles. */
    private void renderStats(GuiGraphics g, ClientState.ZoneInfo z, int x, int y, int w) {
        int cy = y + 38;
        String[][] stats = {
            {"tmpprotect.ui.stat.size", z.sizeX() + "×" + z.sizeY() + "×" + z.sizeZ()},
            {"tmpprotect.ui.stat.surface", NumberFormat.getIntegerInstance().format(z.surface)},
            {"tmpprotect.ui.stat.volume", NumberFormat.getIntegerInstance().format(z.volume)},
            {"tmpprotect.ui.stat.chunks", Long.toString(z.chunks)},
        };
        int cg = 6;
        // Four tiles share the width with three 6 px gaps. With w = 331, each tile is (331 - 18) /
        // 4 = 78 px.
        int cw = (w - cg * 3) / 4;
        for (int i = 0; i < stats.length; i++) {
            int cx = x + i * (cw + cg);
            UiDraw.panel(g, cx, cy, cw, 30, 1, UiTheme.SURFACE_SUNKEN, UiTheme.BORDER_SOFT);
            UiDraw.textFit(g, f_96547_, Component.m_237115_(stats[i][0]).getString(),
                cx + 6, cy + 5, cw - 10, UiTheme.TEXT_MUTED);
            UiDraw.textFit(g, f_96547_, stats[i][1], cx + 6, cy + 17, cw - 10, UiTheme.TEXT);
        }

        // Flag and member summary line.
        int oy = cy + 38;
        Component summary = Component.m_237110_("tmpprotect.ui.zone.summary",
            z.flagCount(), z.memberCount);
        UiDraw.icon(g, UiIcon.LAYERS, x, oy - 4, 16, UiTheme.TEXT_MUTED);
        UiDraw.textFit(g, f_96547_, summary.getString(), x + 18, oy, w - 18, UiTheme.TEXT_DIM);
    }

    private void renderEmptyDetail(GuiGraphics g) {
        int cx = detailX + detailW / 2;
        // The content is centred 30 px above the middle of the body. The hint wraps to the column
        // width minus 30 px and is drawn 10 px per line, each line centred on its own width.
        int cy = bodyTop + (footerY - bodyTop) / 2 - 30;
        UiDraw.roundRect(g, detailX, bodyTop, detailW, footerY - 6 - bodyTop, 4, 0x18FFFFFF);
        UiDraw.logo(g, cx - 16, cy - 8, 32);
        UiDraw.textCentered(g, f_96547_, Component.m_237115_("tmpprotect.ui.detail.empty"), cx, cy + 32, UiTheme.TEXT_DIM);
        int ly = cy + 46;
        for (FormattedCharSequence line : f_96547_.m_92923_(
                Component.m_237115_("tmpprotect.ui.detail.empty.hint"), detailW - 30)) {
            g.m_280649_(f_96547_, line, cx - f_96547_.m_92724_(line) / 2, ly, UiTheme.TEXT_MUTED, false);
            ly += 10;
        }
    }

    @Override
    protected void renderOverlay(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The picker is drawn only on the zones tab, though the flag itself is not cleared on
        // other tabs. Its box is recomputed every frame and the list's bounds are refreshed from
        // it before drawing.
        if (parentPicker && parentList != null && tab == Tab.ZONES) {
            int[] b = parentPickerBox();
            g.m_280168_().m_85836_();
            // The 300 offset on the z axis, between the matching pose calls, lifts the shadow,
            // panel and list above the widgets they overlap.
            g.m_280168_().m_252880_(0.0f, 0.0f, 300.0f);
            UiDraw.shadow(g, b[0], b[1], b[2], b[3], 4);
            UiDraw.panel(g, b[0], b[1], b[2], b[3], 4, 0xFF2A1D3A, UiTheme.ACCENT);
            parentList.setBounds(b[0] + 3, b[1] + 3, b[2] - 6, b[3] - 6);
            parentList.m_88315_(g, mouseX, mouseY, partialTick);
            g.m_280168_().m_85849_();
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While the picker is open it takes every click. A click inside the box goes to the list,
        // the picker then closes whether the click hit it or not, and nothing beneath it receives
        // the click.
        if (parentPicker && parentList != null) {
            int[] b = parentPickerBox();
            if (mouseX >= b[0] && mouseY >= b[1] && mouseX < b[0] + b[2] && mouseY < b[1] + b[3]) {
                parentList.m_6375_(mouseX, mouseY, button);
            }
            parentPicker = false; // any click closes the picker
            return true;
        }
        if (tab == Tab.ITEMS) {
            int i = itemAt(mouseX, mouseY);
            // On the items tab a click on a drawn cell sends an unblock command for that entry,
            // whatever the mouse button, and plays the click sound without passing the event on.
            if (i >= 0) {
                click();
                ClientNet.run("item unblock " + state.blockedItems.get(i));
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // While the picker is open, all scrolling goes to its list, even when the pointer is
        // outside the box.
        if (parentPicker && parentList != null) return parentList.m_6050_(mouseX, mouseY, delta);
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Key 256 closes the parent picker first. The copy prompt is closed only if the picker was
        // not open, so one press dismisses one layer.
        if (parentPicker && key == 256) { parentPicker = false; return true; }
        if (copyPrompt && key == 256) { copyPrompt = false; m_232761_(); return true; }
        // Tab and Enter are intercepted only while the item field holds focus; otherwise they keep
        // their default handling.
        if (tab == Tab.ITEMS && itemField != null && itemField.m_93696_()) {
            if (key == 258) { // Tab accepts the completion
                acceptSuggestion();
                return true;
            }
            if (key == 257 || key == 335) { // Enter blocks what's typed
                blockTypedItem();
                return true;
            }
        }
        // Pressing Enter in the zone name field runs the same checks as the create button,
        // including the toasts, even when that button is disabled.
        if (tab == Tab.ZONES && nameField != null && nameField.m_93696_() && (key == 257 || key == 335)) {
            tryCreate();
            return true;
        }
        // The F key with a control modifier works only on the zones tab and only after the search
        // field exists.
        if (tab == Tab.ZONES && key == 70 && m_96637_() && searchField != null) {
            // Ctrl+F focuses the zone search.
            m_7522_(searchField);
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    /**
     * Uses the same matching rules as suggestItem(). Because && binds tighter than ||, a key
     * qualifies either by a longer full-id prefix or, for input without a colon, by a longer
     * minecraft path prefix. The field is always filled with the full namespaced id, so "diam"
     * becomes the whole id of the first matching key.
     */
    private void acceptSuggestion() {
        String typed = itemField.m_94155_().trim().toLowerCase(Locale.ROOT);
        if (typed.isEmpty()) return;
        for (ResourceLocation key : BuiltInRegistries.f_257033_.m_6566_()) {
            String id = key.toString();
            if (id.startsWith(typed) && id.length() > typed.length() || (!typed.contains(":")
                    && "minecraft".equals(key.m_135827_()) && key.m_135815_().startsWith(typed)
                    && key.m_135815_().length() > typed.length())) {
                itemField.m_94144_(id);
                itemField.m_94167_(null);
                return;
            }
        }
    }

    // ------------------------------------------------------------------
    // Navigation from outside the screen
    // ------------------------------------------------------------------

    /** Jump straight to a zone card. */
    public void select(String zone) {
        // Only the field changes here; the detail view follows whenever the screen next builds. A
        // name with no matching zone is cleared by selectedZone() at that point.
        this.selected = zone;
    }

    /** Jump to a tab. */
    public void showTab(Tab tab) {
        // This sets the tab without the reset that switchTab() does, so the picker and prompt
        // flags keep their values.
        this.tab = tab;
    }

    // ------------------------------------------------------------------
    // Dimension helpers
    // ------------------------------------------------------------------

    /** Strip the namespace for display: minecraft:overworld -> overworld. */
    static String shortDim(String dim) {
        // 10 is the length of "minecraft:", so exactly that prefix is removed; ids in other
        // namespaces keep their full text.
        return dim.startsWith("minecraft:") ? dim.substring(10) : dim;
    }

    /** Human label for the three vanilla dims; custom dims show their short id. */
    static Component dimName(String dim) {
        // Anything other than the three exact vanilla ids, including other namespaces, is shown as
        // its literal short id and is not translated.
        return switch (dim) {
            case "minecraft:overworld" -> Component.m_237115_("tmpprotect.ui.dim.overworld");
            case "minecraft:the_nether" -> Component.m_237115_("tmpprotect.ui.dim.nether");
            case "minecraft:the_end" -> Component.m_237115_("tmpprotect.ui.dim.end");
            default -> Component.m_237113_(shortDim(dim));
        };
    }

    /** Fixed colours for the vanilla dims; others use the theme colour of their id. */
    static int dimColor(String dim) {
        // Any other id gets UiTheme.zoneColor of the full id, the same function used for zone
        // names.
        return switch (dim) {
            case "minecraft:overworld" -> 0xFF5BD37A;
            case "minecraft:the_nether" -> 0xFFFF6B5A;
            case "minecraft:the_end" -> 0xFFB98CFF;
            default -> UiTheme.zoneColor(dim);
        };
    }
}
