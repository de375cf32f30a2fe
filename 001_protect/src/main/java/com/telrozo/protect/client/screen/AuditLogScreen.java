/*
 * Shows one zone's audit log, parsed from the payload given to the constructor, as a newest-first
 * scrollable timeline with a header filter and a count of distinct players and actions. The
 * constructor reads and sorts the entries and computes the summary once; build places the header
 * controls and the list, and the list calls back into renderRow and clickRow, which both go
 * through layout and spotAt so that drawing and hit-testing agree. Static fields carry the zone,
 * newest sequence number and filter text from one instance to the next, so a reopen soon after
 * requestRefresh restores the filter, reports how many entries are new and highlights them.
 * Filtering is local: typing, row clicks and the clear button all change the field text, and
 * applyFilter refills the list from the full entry list.
 */
package com.telrozo.protect.client.screen;

import com.telrozo.protect.client.ClientNet;
import com.telrozo.protect.client.ClientState;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiIcon;
import com.telrozo.protect.client.ui.UiScreen;
import com.telrozo.protect.client.ui.widget.UiButton;
import com.telrozo.protect.client.ui.widget.UiScrollList;
import com.telrozo.protect.client.ui.widget.UiTextField;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1074;
import net.minecraft.class_156;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_634;
import net.minecraft.class_640;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Read-only audit log for a zone. Entries are shown as a compact timeline with the newest
 * first, a counted summary, client-side filtering by player/action, click shortcuts, and
 * highlighting of entries that arrived since the log was last opened.
 */
public final class AuditLogScreen extends UiScreen {
    // ---- layout -------------------------------------------------------------------

    private static final int ROW_H = 28;
    private static final int ROW_GAP = 2;

    /** A reopen within this time of a refresh request counts as that refresh: the filter is
     *  kept and the number of new entries is announced. */
    private static final long REFRESH_WINDOW = 5000L;

    /**
     * CLOCK gives the short time under each row's relative label and FULL gives the time in the
     * detail tooltip; both format values from local(), so they show the system time zone.
     */
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The component a click on a row landed on. */
    private enum Spot { NONE, PLAYER, POSITION, ACTION }

    /** One audit line. */
    private record Entry(long seq, long at, String player, String action, String dim, int x, int y, int z) {
        /**
         * Comma-separated form used for display, for the position hit-test width and in tooltips;
         * the click-to-copy path builds its own space-separated form.
         */
        String pos() {
            return x + ", " + y + ", " + z;
        }
    }

    /** Where a row's variable-width elements landed this frame. */
    private record RowLayout(int avatarX, int textX, int textMax, int chipX, int chipW, String chipText) {
    }

    // ---- state --------------------------------------------------------------------

    /** The message this screen was opened with. */
    private final class_2487 payload;
    private final String zone;
    /**
     * Sorted newest first by the constructor and never changed afterwards; the list is always
     * given copies made by filtered().
     */
    private final List<Entry> entries = new ArrayList<>();
    /** Entries with a seq above this arrived after the previous open and are highlighted as
     *  fresh. {@link Long#MAX_VALUE} marks none as fresh. */
    private final long freshAfter;

    // Summary computed once per payload: the log doesn't change while we're open.
    private int players;
    /**
     * Number of distinct action ids, next to the number of distinct player names above; both feed
     * the header badges and summaryWidth.
     */
    private int actions;
    @Nullable
    private Map.Entry<String, Integer> topPlayer;
    @Nullable
    private Map.Entry<String, Integer> topAction;

    // Remembered across instances so a refresh that reopens the screen keeps the filter and
    // can tell which entries are new.
    @Nullable
    private static String lastZone;
    /**
     * Kept across instances, so it survives a reopen and is cleared only by the user.
     */
    private static String lastFilter = "";
    /**
     * Highest seq seen at the previous open; Long.MIN_VALUE means there was none, which turns off
     * fresh highlighting on the next open.
     */
    private static long lastNewest = Long.MIN_VALUE;
    /**
     * Set by requestRefresh and cleared by every constructor, so only the first open after a
     * refresh request can count as that refresh.
     */
    private static boolean refreshAsked;
    private static long refreshAskedAt;

    /**
     * Raw text from the filter field; matching and the subtitle use it trimmed, while the clear
     * button's visibility uses it untrimmed.
     */
    private String filter = "";
    /**
     * Recomputed on every build from the current entries and panel width; rows and layout read it
     * when they draw.
     */
    private int timeColW = 40;
    /**
     * Row width last passed to renderRow; clickRow reuses it so its hit-test sees the same layout
     * as the drawn row.
     */
    private int rowW;

    private UiTextField filterField;
    private UiScrollList<Entry> list;
    @Nullable
    private UiButton clearButton;

    public AuditLogScreen(ClientState state, @Nullable class_437 parent, class_2487 payload) {
        super(class_2561.method_43469("tmpprotect.ui.logs.title",
                        MembersScreen.fitName(payload.method_10558("zone"))),
                state, parent);
        this.payload = payload;
        this.zone = payload.method_10558("zone");
        // Fields are read per entry by key: seq comes from the "time" key and the wall-clock
        // millis from "at".
        class_2499 tags = payload.method_10554("entries", 10);
        for (int i = 0; i < tags.size(); i++) {
            class_2487 t = tags.method_10602(i);
            entries.add(new Entry(t.method_10537("time"), t.method_10537("at"), t.method_10558("player"),
                    t.method_10558("action"), t.method_10558("dim"),
                    t.method_10550("x"), t.method_10550("y"), t.method_10550("z")));
        }
        // Newest first by sequence number.
        entries.sort((a, b) -> Long.compare(b.seq(), a.seq()));
        // Runs once here because the entry list does not change while the screen is open.
        summarize();

        // An empty log gives Long.MIN_VALUE, which is stored as lastNewest and so stops
        // highlighting on the next open.
        long newest = entries.isEmpty() ? Long.MIN_VALUE : entries.get(0).seq();
        boolean sameZone = zone.equals(lastZone);
        // Example: if the previous open of this zone ended at seq 120 and the newest is now 125,
        // freshAfter is 120 and seqs 121 to 125 are highlighted; a different zone, no earlier
        // open, or a newest below 120 gives Long.MAX_VALUE, so nothing is highlighted.
        freshAfter = (sameZone && lastNewest != Long.MIN_VALUE && newest >= lastNewest) ? lastNewest : Long.MAX_VALUE;

        // Only an open of the same zone within REFRESH_WINDOW milliseconds of the request counts;
        // anything else starts with an empty filter.
        boolean refreshed = sameZone && refreshAsked && class_156.method_658() - refreshAskedAt < REFRESH_WINDOW;
        refreshAsked = false;
        if (refreshed) {
            filter = lastFilter;
            int fresh = 0;
            for (Entry e : entries) {
                if (e.seq() > freshAfter) {
                    fresh++;
                }
            }
            // The count uses the same seq > freshAfter test as the row highlight, so the toast
            // number matches the highlighted rows.
            toasts.info(fresh == 0
                    ? class_2561.method_43471("tmpprotect.ui.logs.new.none")
                    : class_2561.method_43469(fresh == 1 ? "tmpprotect.ui.logs.new.one" : "tmpprotect.ui.logs.new", fresh));
        }
        // Written after the checks above so the next instance compares against this open.
        lastZone = zone;
        lastNewest = newest;
        lastFilter = filter;
    }

    /** The screen to return to. */
    @Nullable
    public class_437 parentScreen() {
        return parent;
    }

    /** The payload this screen renders. */
    public class_2487 payload() {
        return payload;
    }

    @Override
    @Nullable
    protected class_2561 subtitle() {
        int total = entries.size();
        // The filtered count is shown only once the list exists and the trimmed filter is not
        // blank; before that the total is shown.
        if (list != null && !filter.trim().isEmpty()) {
            return class_2561.method_43469("tmpprotect.ui.logs.count.filtered", list.items().size(), total);
        }
        return class_2561.method_43469(total == 1 ? "tmpprotect.ui.logs.count.one" : "tmpprotect.ui.logs.count", total);
    }

    /**
     * Counts entries per player name and per action id; the maps keep first-seen order, which is
     * newest first.
     */
    private void summarize() {
        Map<String, Integer> byPlayer = new LinkedHashMap<>();
        Map<String, Integer> byAction = new LinkedHashMap<>();
        for (Entry e : entries) {
            byPlayer.merge(e.player(), 1, Integer::sum);
            byAction.merge(e.action(), 1, Integer::sum);
        }
        players = byPlayer.size();
        actions = byAction.size();
        topPlayer = top(byPlayer);
        topAction = top(byAction);
    }

    /**
     * Picks the highest count; on a tie the strict comparison keeps the earlier key, so the key
     * seen first in the newest-first scan wins. Returns null for an empty map and otherwise an
     * immutable copy of the pair.
     */
    private static @Nullable Map.Entry<String, Integer> top(Map<String, Integer> counts) {
        Map.Entry<String, Integer> best = null;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (best == null || e.getValue() > best.getValue()) {
                best = e;
            }
        }
        return best == null ? null : Map.entry(best.getKey(), best.getValue());
    }

    @Override
    protected void build() {
        // Chrome: close, refresh, back.
        int right = px + pw - 8;
        // Header buttons sit right-aligned in 20-pixel steps: close, then refresh, then back only
        // when there is a parent.
        method_37063(UiButton.icon(right - 18, py + 6, 18, UiIcon.CLOSE,
                class_2561.method_43471("tmpprotect.ui.close"),
                UiButton.Style.GHOST, this::closeAll));
        method_37063(UiButton.icon(right - 38, py + 6, 18, UiIcon.REFRESH,
                class_2561.method_43471("tmpprotect.ui.refresh"),
                UiButton.Style.GHOST, this::requestRefresh));
        if (parent != null) {
            method_37063(UiButton.icon(right - 58, py + 6, 18, UiIcon.CHEVRON_LEFT,
                    class_2561.method_43471("tmpprotect.ui.back"),
                    UiButton.Style.GHOST, this::back));
        }

        int top = contentTop();
        // Created only once so that its text, cursor and callback survive rebuilds; the callback
        // writes both the instance filter and the static copy, then refilters.
        if (filterField == null) {
            filterField = new UiTextField(field_22793, 0, 0, 10, 18,
                    class_2561.method_43471("tmpprotect.ui.logs.filter"), UiIcon.SEARCH);
            filterField.method_1880(64);
            filterField.method_1852(filter);
            filterField.method_1863(s -> {
                filter = s;
                lastFilter = s;
                applyFilter();
            });
        }
        // Header: [filter][x] and the summary badges share the top row. The filter field is
        // created once; a rebuild only changes its frame and re-registers it.
        int fieldW = Math.max(80, Math.min(220, pw - 20 - 22 - summaryWidth() - 10));
        // The width leaves room for the margins, the 18-pixel clear button with its gap and the
        // summary badges, clamped to 80 to 220; for example pw 300 with badges 40 wide gives
        // 300-20-22-40-10 = 208.
        filterField.setFrame(px + 10, top, fieldW, 18);
        method_37063(filterField);
        clearButton = UiButton.icon(px + 10 + fieldW + 4, top, 18, UiIcon.CLOSE,
                class_2561.method_43471("tmpprotect.ui.logs.filter.clear"), UiButton.Style.GHOST,
                () -> filterField.method_1852(""));
        // Same visibility rule that applyFilter applies after each text change, set here because
        // the button is recreated on every build.
        clearButton.field_22764 = !filter.isEmpty();
        method_37063(clearButton);

        // Computed before the list is sized because renderRow and layout read it for every row.
        timeColW = timeColumnWidth();
        int listY = top + 24;
        // Like the filter field, the list is created once and only moved and refilled on rebuilds,
        // which keeps its row callbacks bound.
        if (list == null) {
            list = new UiScrollList<>(0, 0, 10, 10, ROW_H, ROW_GAP, this::renderRow, this::clickRow);
        }
        // Height runs to 10 pixels above the panel bottom and is floored at 0 for very short
        // panels.
        list.setBounds(px + 10, listY, pw - 20, Math.max(0, py + ph - 10 - listY));
        list.setItems(filtered()); // also reapplies the (pre-filled) filter after a rebuild
        method_37063(list);
    }

    /**
     * Runs on each text change; jumps back to the top because the old scroll position may be past
     * the end of the shorter result.
     */
    private void applyFilter() {
        if (clearButton != null) {
            clearButton.field_22764 = !filter.isEmpty();
        }
        if (list != null) {
            list.setItems(filtered());
            list.scrollToTop();
        }
    }

    private List<Entry> filtered() {
        // Matching is case-insensitive with the root locale and ignores surrounding spaces.
        String q = filter.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            // A blank query still returns a copy, so the list never holds the entries field
            // itself.
            return new ArrayList<>(entries);
        }
        // Match the player, the raw action id and its translated name.
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries) {
            if (e.player().toLowerCase(Locale.ROOT).contains(q)
                    || e.action().toLowerCase(Locale.ROOT).contains(q)
                    || actionName(e.action()).getString().toLowerCase(Locale.ROOT).contains(q)) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * Goes through the field rather than the filter variable, so the field shows the same text;
     * clicking the value that is already the filter clears it.
     */
    private void toggleFilter(String value) {
        filterField.method_1852(isFilter(value) ? "" : value);
    }

    /**
     * An exact, case-insensitive match on the trimmed filter, unlike filtered(), which matches
     * substrings.
     */
    private boolean isFilter(String value) {
        return filter.trim().equalsIgnoreCase(value);
    }

    /** Width of the left timestamp column: fits the widest plausible label but never hogs. */
    private int timeColumnWidth() {
        // Starts from the width of a clock string, then takes the widest sample relative label
        // and, when there are entries, the newest "#seq" label used for entries without a time.
        int w = field_22793.method_1727("00:00");
        class_2561[] samples = {
                class_2561.method_43471("tmpprotect.ui.time.just_now"),
                class_2561.method_43469("tmpprotect.ui.time.minutes", 59),
                class_2561.method_43469("tmpprotect.ui.time.hours", 23),
                class_2561.method_43471("tmpprotect.ui.time.yesterday"),
                class_2561.method_43469("tmpprotect.ui.time.days", 30),
        };
        for (class_2561 c : samples) {
            w = Math.max(w, field_22793.method_27525(c));
        }
        if (!entries.isEmpty()) {
            w = Math.max(w, field_22793.method_1727("#" + entries.get(0).seq()));
        }
        // Upper bound is a fifth of the list width, capped at 80 and never below 30: pw 300 allows
        // 30 to 56, while pw 100 forces exactly 30.
        return class_3532.method_15340(w, 30, Math.max(30, Math.min(80, (pw - 20) / 5)));
    }

    /** Width of the players/actions badges in the header row. */
    private int summaryWidth() {
        // Mirrors renderSummary's spacing: 11 pixels per icon, each count's text width, and an
        // 8-pixel gap between the two badges.
        return 11 + field_22793.method_1727(Integer.toString(players))
                + 8 + 11 + field_22793.method_1727(Integer.toString(actions));
    }

    // ---- rows ---------------------------------------------------------------------

    private RowLayout layout(Entry e, int w) {
        // Example with timeColW 40 and w 400: avatar at 57, text at 78, chip cap clamp(161, 50,
        // 150) = 150; a 60-pixel label gives a chip 80 wide at 314, and the text column gets
        // 314-10-78 = 226.
        int avatarX = timeColW + 17;
        int textX = avatarX + 21;
        String label = actionName(e.action()).getString();
        // The chip may take at most half the width right of the text start, and 50 to 150 pixels
        // whatever that half is.
        int maxChip = class_3532.method_15340((w - textX) / 2, 50, 150);
        int chipW = Math.min(field_22793.method_1727(label) + 20, maxChip);
        int chipX = w - 6 - chipW;
        // textMax is floored at 0, so a chip that reaches past the text start leaves no room
        // rather than a negative width.
        return new RowLayout(avatarX, textX, Math.max(0, chipX - 10 - textX), chipX, chipW,
                UiDraw.ellipsize(field_22793, label, chipW - 20));
    }

    /** What lies under a position within a row, given that row's layout. */
    private Spot spotAt(Entry e, RowLayout l, double lx, double ly) {
        // Coordinates are relative to the row. The chip is tested first, then the 16-pixel avatar,
        // then the name on the upper half of the row, then the position on the lower half, each
        // only as wide as its text is drawn.
        if (lx >= l.chipX() && lx < l.chipX() + l.chipW() && ly >= 6 && ly < 22) {
            return Spot.ACTION;
        }
        int nameEnd = l.textX() + Math.min(field_22793.method_1727(e.player()), l.textMax());
        if (lx >= l.avatarX() && lx < l.avatarX() + 16 && ly >= 6 && ly < 22) {
            return Spot.PLAYER;
        }
        if (ly < 15 && lx >= l.textX() && lx < nameEnd) {
            return Spot.PLAYER;
        }
        int posEnd = l.textX() + Math.min(field_22793.method_1727(e.pos()), l.textMax());
        return ly >= 15 && lx >= l.textX() && lx < posEnd ? Spot.POSITION : Spot.NONE;
    }

    private void renderRow(class_332 g, Entry e, int index, int x, int y, int w, int h, boolean hovered, int mouseX, int mouseY) {
        // Stored each frame for clickRow, which receives no width of its own.
        rowW = w;
        RowLayout l = layout(e, w);
        // Hit-testing uses row-relative mouse coordinates, the same space clickRow receives.
        Spot spot = hovered ? spotAt(e, l, mouseX - x, mouseY - y) : Spot.NONE;
        // freshAfter is Long.MAX_VALUE when no entry counts as new, so this is false for every row
        // then.
        boolean fresh = e.seq() > freshAfter;

        if (hovered) {
            UiDraw.roundRect(g, x, y, w, h, 1, 0xFF5C3F7A);
        } else if (index % 2 == 1) {
            UiDraw.roundRect(g, x, y, w, h, 1, 0x0CFFFFFF); // barely-there stripe
        }

        // Time column: relative label on top, clock underneath, right-aligned against the rail.
        int tr = x + timeColW;
        // The label is cut to the column width and right-aligned against the rail; fresh rows get
        // the accent colour.
        String when = UiDraw.ellipsize(field_22793, relativeTime(e).getString(), timeColW);
        g.method_51433(field_22793, when, tr - field_22793.method_1727(when), y + 5, fresh ? 0xFFFFC23D : 0xFFC9B4DC, false);
        // Entries without a positive time have no clock line; relativeTime shows their seq
        // instead.
        if (e.at() > 0) {
            String clock = CLOCK.format(local(e.at()));
            g.method_51433(field_22793, clock, tr - field_22793.method_1727(clock), y + 16, 0xFF8C76A3, false);
        }

        // Rail with a dot per row, cut short at the list ends; fresh rows get a halo.
        int rx = x + timeColW + 8;
        // Index of the last visible row, used so the rail stops at the final dot instead of
        // running past it.
        int last = list.items().size() - 1;
        // The first row's rail starts at its dot; other rows start 2 pixels above, bridging the
        // row gap.
        int railTop = index == 0 ? y + 9 : y - 2;
        int railBottom = index == last ? y + 10 : y + h;
        g.method_25294(rx, railTop, rx + 1, railBottom, 0xFF1E1626);
        if (fresh) {
            UiDraw.roundRect(g, rx - 3, y + 6, 7, 7, 2, 0x55FFC23D);
        }
        // The dot is drawn after the halo so it sits on top.
        UiDraw.roundRect(g, rx - 2, y + 7, 5, 5, 1, fresh ? 0xFFFFC23D : 0xFFFF5D6C);

        // Avatar + player name, then the absolute position and the dimension.
        MembersScreen.drawAvatar(g, playerInfo(e.player()), x + l.avatarX(), y + 6);
        int tx = x + l.textX();
        UiDraw.textFit(g, field_22793, e.player(), tx, y + 5, l.textMax(), spot == Spot.PLAYER ? 0xFFFFC23D : 0xFFFFF4D6);
        String pos = UiDraw.ellipsize(field_22793, e.pos(), l.textMax());
        g.method_51433(field_22793, pos, tx, y + 16, spot == Spot.POSITION ? 0xFFFFC23D : 0xFF8C76A3, false);
        // The dimension name follows the drawn position text after a 6-pixel gap and is skipped
        // when 16 pixels or less remain or the id is empty.
        int dx = tx + field_22793.method_1727(pos) + 6;
        int room = tx + l.textMax() - dx;
        if (room > 16 && !e.dim().isEmpty()) {
            UiDraw.textFit(g, field_22793, ControlCenterScreen.dimName(e.dim()).getString(), dx, y + 16, room,
                    UiDraw.mix(ControlCenterScreen.dimColor(e.dim()), 0xFF8C76A3, 0.35f));
        }

        // Action chip: icon + translated name.
        int cx = x + l.chipX(), cy = y + 8;
        // The chip fill is stronger while the pointer is over it, matching the click target found
        // by spotAt.
        UiDraw.roundRect(g, cx, cy, l.chipW(), 12, 2, UiDraw.alpha(0xFFFF5D6C, spot == Spot.ACTION ? 0.34f : 0.18f));
        UiDraw.icon(g, UiIcon.BAN, cx + 4, cy + 2, 8, 0xFFFF5D6C);
        g.method_51433(field_22793, l.chipText(), cx + 14, cy + 2, UiDraw.lighten(0xFFFF5D6C, 0.35f), false);

        if (hovered) {
            // Tooltip content follows the hovered spot, so each click target explains what a click
            // does.
            tooltip(tooltipFor(e, spot));
        }
    }

    /**
     * A targeted spot gives a short tooltip with its click hint; anywhere else in the row gives
     * the full detail of the entry.
     */
    private List<class_2561> tooltipFor(Entry e, Spot spot) {
        List<class_2561> lines = new ArrayList<>();
        switch (spot) {
            case PLAYER -> {
                lines.add(class_2561.method_43470(e.player()));
                lines.add(class_2561.method_43471(isFilter(e.player())
                        ? "tmpprotect.ui.logs.click.unfilter" : "tmpprotect.ui.logs.click.player"));
            }
            case POSITION -> {
                lines.add(class_2561.method_43470(e.pos()));
                if (!e.dim().isEmpty()) {
                    lines.add(class_2561.method_43470(e.dim()));
                }
                lines.add(class_2561.method_43471("tmpprotect.ui.logs.click.copy"));
            }
            case ACTION -> {
                lines.add(actionName(e.action()));
                String desc = "tmpprotect.flag." + e.action() + ".description";
                // The description line is added only when its translation key exists, so raw keys
                // never appear.
                if (class_1074.method_4663(desc)) {
                    lines.add(class_2561.method_43471(desc));
                }
                lines.add(class_2561.method_43471(isFilter(e.action())
                        ? "tmpprotect.ui.logs.click.unfilter" : "tmpprotect.ui.logs.click.action"));
            }
            default -> {
                lines.add(class_2561.method_43469("tmpprotect.ui.logs.detail.title", actionName(e.action())));
                lines.add(class_2561.method_43469("tmpprotect.ui.logs.detail.player", e.player()));
                lines.add(class_2561.method_43469("tmpprotect.ui.logs.detail.pos", e.pos()));
                lines.add(class_2561.method_43469("tmpprotect.ui.logs.detail.dim",
                        ControlCenterScreen.dimName(e.dim()), e.dim()));
                // The full timestamp line is skipped for entries without a positive time; the seq
                // line is always present.
                if (e.at() > 0) {
                    lines.add(class_2561.method_43469("tmpprotect.ui.logs.detail.time", FULL.format(local(e.at()))));
                }
                lines.add(class_2561.method_43469("tmpprotect.ui.logs.detail.seq", e.seq()));
            }
        }
        return lines;
    }

    /**
     * Only the primary button is handled; returning false leaves other buttons and clicks on empty
     * row areas to the list.
     */
    private boolean clickRow(Entry e, int index, double x, double y, int button) {
        if (button != 0) {
            return false;
        }
        // Falls back to a width taken from the list before any row has been drawn, when rowW is
        // still 0.
        RowLayout l = layout(e, rowW > 0 ? rowW : list.method_25368());
        switch (spotAt(e, l, x, y)) {
            case PLAYER -> toggleFilter(e.player());
            case ACTION -> toggleFilter(e.action());
            case POSITION -> {
                // Space-separated, unlike pos(), and passed on whether or not the call above runs;
                // the success toast shows the same string.
                String coords = e.x() + " " + e.y() + " " + e.z();
                if (field_22787 != null) {
                    field_22787.field_1774.method_1455(coords);
                }
                toasts.success(class_2561.method_43469("tmpprotect.ui.logs.copied", coords));
            }
            default -> {
                // Returns from the method directly, so the true below is only reached for handled
                // spots.
                return false; // rail/padding: not handled
            }
        }
        return true;
    }

    // ---- background ---------------------------------------------------------------

    @Override
    protected void renderContent(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The summary is drawn in every state; it returns early itself when the log is empty or
        // the header is too narrow.
        renderSummary(g, mouseX, mouseY);

        if (entries.isEmpty()) {
            renderEmpty(g, UiIcon.LOGS, class_2561.method_43471("tmpprotect.gui.logs.empty"),
                    class_2561.method_43471("tmpprotect.ui.logs.empty.hint"));
        } else if (list != null && list.items().isEmpty()) {
            // Shown when there are entries but the filter matches none; the query is cut to 120
            // pixels so it fits in the message.
            renderEmpty(g, UiIcon.SEARCH,
                    class_2561.method_43469("tmpprotect.ui.logs.no_match", UiDraw.ellipsize(field_22793, filter.trim(), 120)),
                    class_2561.method_43471("tmpprotect.ui.logs.no_match.hint"));
        }
    }

    /** Players/actions badges on the right of the filter row; omitted entirely when the filter
     *  would have to cross them. */
    private void renderSummary(class_332 g, int mouseX, int mouseY) {
        // No badges for an empty log, which shows its own empty state instead.
        if (entries.isEmpty()) {
            return;
        }
        int top = contentTop();
        int right = px + pw - 10;
        // Badges must stay right of the clear button plus its gap; before build there is no
        // button, so the panel's left margin is used.
        int left = clearButton != null ? clearButton.method_46426() + 24 : px + 10;
        if (right - summaryWidth() < left) {
            return; // panel too narrow: the filter keeps its room
        }
        int y = top + 5;
        int x = right;
        String a = Integer.toString(actions);
        // Drawn right to left from the panel edge, in the reverse order of summaryWidth's terms,
        // so both give the same total width.
        x -= field_22793.method_1727(a);
        g.method_51433(field_22793, a, x, y, 0xFFC9B4DC, false);
        x -= 11;
        UiDraw.icon(g, UiIcon.FLAG, x, y, 8, 0xFF8C76A3);
        x -= 8;
        String p = Integer.toString(players);
        x -= field_22793.method_1727(p);
        g.method_51433(field_22793, p, x, y, 0xFFC9B4DC, false);
        x -= 11;
        UiDraw.icon(g, UiIcon.MEMBERS, x, y, 8, 0xFF8C76A3);

        // The hover box spans from just left of the players icon to the right edge and the
        // 18-pixel field row height.
        if (mouseX >= x - 2 && mouseX < right && mouseY >= top && mouseY < top + 18) {
            List<class_2561> lines = new ArrayList<>();
            lines.add(class_2561.method_43471("tmpprotect.ui.logs.summary"));
            lines.add(class_2561.method_43469("tmpprotect.ui.logs.summary.players", players));
            lines.add(class_2561.method_43469("tmpprotect.ui.logs.summary.actions", actions));
            if (topPlayer != null) {
                lines.add(class_2561.method_43469("tmpprotect.ui.logs.summary.top_player", topPlayer.getKey(), topPlayer.getValue()));
            }
            if (topAction != null) {
                lines.add(class_2561.method_43469("tmpprotect.ui.logs.summary.top_action", actionName(topAction.getKey()), topAction.getValue()));
            }
            tooltip(lines);
        }
    }

    /** Centered empty state: an icon badge, a title, and a faint hint. */
    private void renderEmpty(class_332 g, UiIcon icon, class_2561 title, class_2561 hint) {
        // The block is centred between the list top and bottom, raised 36 pixels, and never placed
        // above the list top.
        int cx = px + pw / 2;
        int top = contentTop() + 24;
        int bottom = py + ph - 10;
        int cy = top + Math.max(0, (bottom - top) / 2 - 36);
        UiDraw.roundRect(g, cx - 15, cy, 30, 30, 5, 0x18FFFFFF);
        UiDraw.icon(g, icon, cx - 8, cy + 7, 16, 0xFF8C76A3);
        int tw = Math.min(field_22793.method_27525(title), pw - 40);
        UiDraw.textFit(g, field_22793, title.getString(), cx - tw / 2, cy + 38, pw - 40, 0xFFC9B4DC);
        int ly = cy + 52;
        // The hint is wrapped to at most 280 pixels and stops at the first line that would pass
        // the bottom margin, 10 pixels per line.
        for (class_5481 line : field_22793.method_1728(hint, Math.min(280, pw - 60))) {
            if (ly + 9 > bottom) {
                break;
            }
            g.method_51430(field_22793, line, cx - field_22793.method_30880(line) / 2, ly, 0xFF8C76A3, false);
            ly += 10;
        }
    }

    // ---- input --------------------------------------------------------------------

    @Override
    public boolean method_25404(int key, int scan, int modifiers) {
        // Escape in a focused, non-empty filter clears the query instead of closing.
        if (filterField != null && filterField.method_25370() && key == GLFW.GLFW_KEY_ESCAPE
                && !filterField.method_1882().isEmpty()) {
            // Emptying the field clears the filter like any other edit; returning true keeps the
            // key from closing the screen.
            filterField.method_1852("");
            return true;
        }
        // Ctrl+F drops straight into the filter.
        if (key == GLFW.GLFW_KEY_F && method_25441() && filterField != null) {
            method_25395(filterField);
            return true;
        }
        return super.method_25404(key, scan, modifiers);
    }

    /**
     * The filter is saved before the request so the reopened screen can restore it; the
     * constructor then checks the timestamp against REFRESH_WINDOW.
     */
    private void requestRefresh() {
        refreshAsked = true;
        refreshAskedAt = class_156.method_658();
        lastFilter = filter;
        ClientNet.requestLogs(zone);
    }

    private void closeAll() {
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }

    // ---- refresh ------------------------------------------------------------------

    @Override
    public void refresh(ClientState newState) {
        // This screen only depends on its payload; nothing to rebind.
        super.refresh(newState);
    }

    // ---- labels -------------------------------------------------------------------

    /** Translated action label; unknown ids render verbatim, never as a lang key. */
    private static class_2561 actionName(String id) {
        // A key with a translation gives the translated name; otherwise the raw id is shown as
        // literal text.
        String key = "tmpprotect.flag." + id + ".name";
        return class_1074.method_4663(key) ? class_2561.method_43471(key) : class_2561.method_43470(id);
    }

    /**
     * Ages are whole seconds: 44 gives "just now", 100 gives 1 minute, 4000 gives 1 hour, 90000
     * gives "yesterday" and 200000 gives 2 days; entries without a positive time show their seq.
     */
    private static class_2561 relativeTime(Entry e) {
        if (e.at() <= 0) {
            return class_2561.method_43470("#" + e.seq());
        }
        // A time ahead of the local clock is clamped to age 0 rather than going negative.
        long age = Math.max(0L, System.currentTimeMillis() - e.at()) / 1000L;
        if (age < 45) {
            return class_2561.method_43471("tmpprotect.ui.time.just_now");
        }
        if (age < 3600) {
            return class_2561.method_43469("tmpprotect.ui.time.minutes", Math.max(1L, age / 60));
        }
        if (age < 86_400) {
            return class_2561.method_43469("tmpprotect.ui.time.hours", age / 3600);
        }
        if (age < 172_800) {
            return class_2561.method_43471("tmpprotect.ui.time.yesterday");
        }
        return class_2561.method_43469("tmpprotect.ui.time.days", age / 86_400);
    }

    private static LocalDateTime local(long epochMillis) {
        // Converts with the system default time zone, so shown times follow the local machine's
        // settings.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault());
    }

    private @Nullable class_640 playerInfo(String name) {
        // Gives null when there is no connection or the name is empty, so the lookup runs only
        // with both present.
        class_634 conn = field_22787 != null ? field_22787.method_1562() : null;
        return conn != null && !name.isEmpty() ? conn.method_2874(name) : null;
    }
}
