package com.telrozo.protect.client.screen;

import com.telrozo.protect.client.ClientNet;
import com.telrozo.protect.client.ClientState;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiIcon;
import com.telrozo.protect.client.ui.UiScreen;
import com.telrozo.protect.client.ui.UiTheme;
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

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public final class AuditLogScreen extends UiScreen {

    /** Compact, information-dense rows - a log is read, not tapped; details live in the tooltip. */
    private static final int ROW_H = 28;

    /** A little air between entries so the timeline reads as distinct events. */
    private static final int ROW_GAP = 2;

    /**
     * How long after a refresh request an arriving list still counts as its answer.
     */
    private static final long REFRESH_WINDOW = 5000L;

    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");

    private static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private enum Spot {NONE, PLAYER, POSITION, ACTION}

    /**
     * One entry, exactly as the server last verified it.
     */
    private record Entry(
            long seq,
            long at,
            String player,
            String action,
            String dim,
            int x,
            int y,
            int z
    ) {
        /**
         * The one canonical {@code "x, y, z"} rendering - the row and its tooltip must never
         * drift apart.
         */
        String pos() {
            return x + ", " + y + ", " + z;
        }
    }

    /**
     * The zone listed last and the filter it had - the filter is restored when a requested
     * refresh of the same zone rebuilds the screen.
     */
    @Nullable
    private static String lastZone;
    private static String lastFilter = "";

    /**
     * The freshest seq seen in the zone listed last - the boundary between "already known" and
     * "just arrived". {@link Long#MIN_VALUE} means nothing has been listed yet.
     */
    private static long lastNewest = Long.MIN_VALUE;

    /**
     * A refresh is only counted when the user asked for one: every open arrives through the same
     * constructor, and an open is precisely a list already known - answering it with a toast would
     * teach the user to ignore the one that matters.
     */
    private static boolean refreshAsked;

    private static long refreshAskedAt;

    private final CompoundTag payload;

    private final String zone;

    private final List<Entry> entries = new ArrayList<>();

    /**
     * At or below this seq an entry is old news.
     */
    private final long freshAfter;

    private int players;

    private int actions;

    @Nullable
    private Map.Entry<String, Integer> topPlayer;

    @Nullable
    private Map.Entry<String, Integer> topAction;

    private String filter = "";

    private int timeColW = 40;

    /**
     * Width the last pane rendered at - row clicks arrive with no width of their own.
     */
    private int rowW;

    private UiTextField filterField;

    private UiScrollList<Entry> list;

    @Nullable
    private UiButton clearButton;

    public AuditLogScreen(ClientState state, @Nullable Screen parent, CompoundTag payload) {
        super(Component.m_237110_("tmpprotect.ui.logs.title",
                MembersScreen.fitName(payload.m_128461_("zone"))), state, parent);
        this.payload = payload;
        this.zone = payload.m_128461_("zone");

        // 10 = compound tag type
        ListTag tags = payload.m_128437_("entries", 10);
        for (int i = 0; i < tags.size(); i++) {
            CompoundTag t = tags.m_128728_(i);
            // The record's seq is read from the "time" tag and its timestamp from "at". Ordering
            // and freshness go by seq only.
            entries.add(new Entry(t.m_128454_("time"), t.m_128454_("at"),
                    t.m_128461_("player"), t.m_128461_("action"), t.m_128461_("dim"),
                    t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z")));
        }
        // Newest first.
        entries.sort((a, b) -> Long.compare(b.seq(), a.seq()));
        summarize();

        // An empty list stores Long.MIN_VALUE as the newest seq. The next listing is then treated
        // as having no baseline, and shows nothing as fresh.
        long newest = entries.isEmpty() ? Long.MIN_VALUE : entries.get(0).seq();
        boolean sameZone = zone.equals(lastZone);
        // Fresh entries are counted only against a list of the same zone that actually held
        // something, and only if the log has not gone backwards. Otherwise the boundary is
        // Long.MAX_VALUE, so nothing is fresh. Example: last newest 40, now 43, so the boundary is
        // 40 and seqs 41 to 43 (three entries) are fresh. If the newest is now 38, nothing is
        // fresh.
        freshAfter = (sameZone && lastNewest != Long.MIN_VALUE && newest >= lastNewest)
                ? lastNewest : Long.MAX_VALUE;

        // Only an answer to an explicit refresh may talk - see `refreshAsked`. Young enough to
        // still hold the list the user remembers; otherwise the comparison is meaningless.
        boolean refreshed = sameZone && refreshAsked && Util.m_137550_() - refreshAskedAt < REFRESH_WINDOW;
        // The flag is cleared on every construction, whether or not this list answered the
        // refresh. A late reply or an unrelated open afterwards stays silent.
        refreshAsked = false;
        if (refreshed) {
            // A reopen replaces the whole screen - the one thing it may not destroy is the
            // question the investigator was asking.
            filter = lastFilter;
            int fresh = 0;
            for (Entry e : entries) {
                if (e.seq() > freshAfter) fresh++;
            }
            // A count of exactly one uses its own key for the singular wording.
            toasts.info(fresh == 0
                    ? Component.m_237115_("tmpprotect.ui.logs.new.none")
                    : Component.m_237110_(fresh == 1
                    ? "tmpprotect.ui.logs.new.one" : "tmpprotect.ui.logs.new", fresh));
        }

        // These statics are overwritten only after the freshness and refresh checks above have
        // read them. Moving this block earlier would compare the list with itself.
        lastZone = zone;
        lastNewest = newest;
        lastFilter = filter;
    }

    /**
     * The pane this inspector was opened from, or null.
     */
    @Nullable
    public Screen parentScreen() {
        return parent;
    }

    /**
     * The reply as received.
     */
    public CompoundTag payload() {
        return payload;
    }

    @Override
    @Nullable
    protected Component subtitle() {
        int total = entries.size();
        // Before the first build there is no list, so the unfiltered count is shown. A
        // whitespace-only filter counts as none, as in filtered().
        if (list != null && !filter.trim().isEmpty()) {
            return Component.m_237110_("tmpprotect.ui.logs.count.filtered", list.items().size(), total);
        }
        return Component.m_237110_(
                total == 1 ? "tmpprotect.ui.logs.count.one" : "tmpprotect.ui.logs.count", total);
    }

    private void summarize() {
        // Insertion order makes the tie-breaking in top() deterministic.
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

    @Nullable
    private static Map.Entry<String, Integer> top(Map<String, Integer> counts) {
        Map.Entry<String, Integer> best = null;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            // Strict ">" keeps the earlier key on a tie. With insertion order following the
            // newest-first entries, a tie goes to the one seen most recently.
            if (best == null || e.getValue() > best.getValue()) best = e;
        }
        // A standalone copy of the pair, detached from the counting map built in summarize.
        return best == null ? null : Map.entry(best.getKey(), best.getValue());
    }

    @Override
    protected void build() {
        int right = px + pw - 8;
        m_142416_(UiButton.icon(right - 18, py + 6, 18, UiIcon.CLOSE,
                Component.m_237115_("tmpprotect.ui.close"), UiButton.Style.GHOST, this::closeAll));
        m_142416_(UiButton.icon(right - 38, py + 6, 18, UiIcon.REFRESH,
                Component.m_237115_("tmpprotect.ui.refresh"), UiButton.Style.GHOST, this::requestRefresh));
        if (parent != null) {
            m_142416_(UiButton.icon(right - 58, py + 6, 18, UiIcon.CHEVRON_LEFT,
                    Component.m_237115_("tmpprotect.ui.back"), UiButton.Style.GHOST, () -> back()));
        }

        int top = contentTop();

        // Created once and reused across rebuilds, so typed text and focus survive a resize. The
        // clear button, by contrast, is rebuilt every time.
        if (filterField == null) {
            filterField = new UiTextField(f_96547_, 0, 0, 10, 18,
                    Component.m_237115_("tmpprotect.ui.logs.filter"), UiIcon.SEARCH);
            filterField.m_94199_(64);
            filterField.m_94144_(filter);
            filterField.m_94151_(s -> {
                filter = s;
                // Kept in step on every keystroke, so a refresh that replaces the screen can hand
                // the filter on.
                lastFilter = s;
                applyFilter();
            });
        }
        // The field is kept between 80 and 220 wide. The 22 is the clear button (18) plus its 4
        // gap. Example: pw 400 and summary 40 give 308, so the width is 220.
        int fieldW = Math.max(80, Math.min(220, pw - 20 - 22 - summaryWidth() - 10));
        filterField.setFrame(px + 10, top, fieldW, 18);
        m_142416_(filterField);

        clearButton = UiButton.icon(px + 10 + fieldW + 4, top, 18, UiIcon.CLOSE,
                Component.m_237115_("tmpprotect.ui.logs.filter.clear"), UiButton.Style.GHOST,
                () -> filterField.m_94144_(""));
        clearButton.f_93624_ = !filter.isEmpty();
        m_142416_(clearButton);

        timeColW = timeColumnWidth();

        int listY = top + 24;
        if (list == null) {
            list = new UiScrollList<>(0, 0, 10, 10, ROW_H, ROW_GAP,
                    this::renderRow, this::clickRow);
        }
        list.setBounds(px + 10, listY, pw - 20, Math.max(0, py + ph - 10 - listY));
        list.setItems(filtered());
        m_142416_(list);
    }

    private void applyFilter() {
        if (clearButton != null) clearButton.f_93624_ = !filter.isEmpty();
        if (list != null) {
            list.setItems(filtered());
            // A new filter result starts from the top rather than keeping an offset into a
            // different list.
            list.scrollToTop();
        }
    }

    private List<Entry> filtered() {
        String q = filter.trim().toLowerCase(Locale.ROOT);
        // A copy, so the list never holds the entries field itself.
        if (q.isEmpty()) return new ArrayList<>(entries);

        // Alongside the player and the raw flag id, the translated *name*: what one reads on
        // screen is what finds it.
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
     * Make {@code value} the filter - or let go of it, when it already is the filter.
     */
    private void toggleFilter(String value) {
        // Clicking the value already being filtered clears the filter instead of reapplying it.
        filterField.m_94144_(isFilter(value) ? "" : value);
    }

    /**
     * Is {@code value} what the filter is currently showing?
     */
    private boolean isFilter(String value) {
        // Whole-value, case-insensitive equality after trimming. Filtering, by contrast, is by
        // substring, so "ann" filters "anna" without counting as her filter.
        return filter.trim().equalsIgnoreCase(value);
    }

    /**
     * Wide enough for the longest relative time, not just HH:mm.
     */
    private int timeColumnWidth() {
        int w = f_96547_.m_92895_("00:00");
        // Built, not hardcoded - and the longest bucket is the one that wears the real number.
        Component[] samples = {
                Component.m_237115_("tmpprotect.ui.time.just_now"),
                Component.m_237110_("tmpprotect.ui.time.minutes", 59),
                Component.m_237110_("tmpprotect.ui.time.hours", 23),
                Component.m_237115_("tmpprotect.ui.time.yesterday"),
                Component.m_237110_("tmpprotect.ui.time.days", 30),
        };
        for (Component c : samples) w = Math.max(w, f_96547_.m_92852_(c));
        // "#" + seq is shown for entries without a timestamp.
        if (!entries.isEmpty()) w = Math.max(w, f_96547_.m_92895_("#" + entries.get(0).seq()));
        // The upper bound never drops below 30, so the bounds stay ordered on a narrow pane.
        // Example: pw 300 allows at most 56.
        return Mth.m_14045_(w, 30, Math.max(30, Math.min(80, (pw - 20) / 5)));
    }

    /**
     * Width of the right-aligned summary - the field never runs under it.
     */
    private int summaryWidth() {
        // Must mirror renderSummary's steps: 11 per icon plus its count, with an 8 gap between the
        // two groups.
        return 11 + f_96547_.m_92895_(Integer.toString(players))
                + 8 + 11 + f_96547_.m_92895_(Integer.toString(actions));
    }

    private record RowLayout(int avatarX, int textX, int textMax, int chipX, int chipW, String chipText) {
    }

    private RowLayout layout(Entry e, int w) {
        int avatarX = timeColW + 17;
        int textX = avatarX + 21;
        String label = actionName(e.action()).getString();
        // The badge grows to its label but leaves the text at least as much room as itself -
        // on a pane too small for that, the action name is clipped, never the player's.
        int maxChip = Mth.m_14045_((w - textX) / 2, 50, 150);
        int chipW = Math.min(f_96547_.m_92895_(label) + 20, maxChip);
        int chipX = w - 6 - chipW;
        // The 20 taken off the chip text is room for the icon at +4 and the text starting at +14.
        return new RowLayout(avatarX, textX, Math.max(0, chipX - 10 - textX), chipX, chipW,
                UiDraw.ellipsize(f_96547_, label, chipW - 20));
    }

    private Spot spotAt(Entry e, RowLayout l, double lx, double ly) {
        if (lx >= l.chipX() && lx < l.chipX() + l.chipW() && ly >= 6 && ly < 22) {
            return Spot.ACTION;
        }
        // The hotspots wear exactly the width their ellipsized text has on screen - never more:
        // "this player's name" must not swallow space that shows nobody's.
        int nameEnd = l.textX() + Math.min(f_96547_.m_92895_(e.player()), l.textMax());
        if ((lx >= l.avatarX() && lx < l.avatarX() + 16 && ly >= 6 && ly < 22)
                || (ly < 15 && lx >= l.textX() && lx < nameEnd)) {
            return Spot.PLAYER;
        }
        int posEnd = l.textX() + Math.min(f_96547_.m_92895_(e.pos()), l.textMax());
        if (ly >= 15 && lx >= l.textX() && lx < posEnd) return Spot.POSITION;
        return Spot.NONE;
    }

    private void renderRow(GuiGraphics g, Entry e, int index, int x, int y,
                           int w, int h, boolean hovered, int mouseX, int mouseY) {
        // Cached because clickRow gets no width. Until the first render it is 0, and clickRow
        // falls back to the list's own width.
        rowW = w;
        RowLayout l = layout(e, w);
        Spot spot = hovered ? spotAt(e, l, mouseX - x, mouseY - y) : Spot.NONE;
        boolean fresh = e.seq() > freshAfter;

        // Hovered row highlighted, otherwise zebra striping.
        if (hovered) {
            UiDraw.roundRect(g, x, y, w, h, 1, UiTheme.SURFACE_HOVER);
        } else if (index % 2 == 1) {
            UiDraw.roundRect(g, x, y, w, h, 1, 218103807);
        }

        // Left gutter: how long ago this happened, and the clock time below it.
        int tr = x + timeColW;
        String when = UiDraw.ellipsize(f_96547_, relativeTime(e).getString(), timeColW);
        g.m_280056_(f_96547_, when, tr - f_96547_.m_92895_(when), y + 5,
                fresh ? UiTheme.ACCENT : UiTheme.TEXT_DIM, false);
        if (e.at() > 0) {
            String clock = CLOCK.format(local(e.at()));
            g.m_280056_(f_96547_, clock, tr - f_96547_.m_92895_(clock), y + 16, UiTheme.TEXT_MUTED, false);
        }

        // Timeline rail with one dot per entry.
        int rx = x + timeColW + 8;
        // The index of the last visible row after filtering, not the last entry overall.
        int last = list.items().size() - 1;
        // The rail stops at the dots of the first and last row.
        int railTop = index == 0 ? y + 9 : y - ROW_GAP;
        int railBottom = index == last ? y + 10 : y + h;
        g.m_280509_(rx, railTop, rx + 1, railBottom, -14805466);
        if (fresh) {
            // A faint bloom behind a fresh dot, so the eye finds what arrived while it was away.
            UiDraw.roundRect(g, rx - 3, y + 6, 7, 7, 2, UiTheme.ACCENT_GLOW);
        }
        UiDraw.roundRect(g, rx - 2, y + 7, 5, 5, 1, fresh ? UiTheme.ACCENT : UiTheme.DENY);

        MembersScreen.drawAvatar(g, playerInfo(e.player()), x + l.avatarX(), y + 6);

        // Line 1: WHO.
        int tx = x + l.textX();
        UiDraw.textFit(g, f_96547_, e.player(), tx, y + 5, l.textMax(),
                spot == Spot.PLAYER ? UiTheme.ACCENT : UiTheme.TEXT);

        // Line 2: WHERE - kept together: coordinates and their dimension are one location.
        String pos = UiDraw.ellipsize(f_96547_, e.pos(), l.textMax());
        g.m_280056_(f_96547_, pos, tx, y + 16,
                spot == Spot.POSITION ? UiTheme.ACCENT : UiTheme.TEXT_MUTED, false);

        // The dimension shares line 2. Whatever the coordinates left of the text column is
        // spent here, and dropped whole when it cannot.
        int dx = tx + f_96547_.m_92895_(pos) + 6;
        int room = tx + l.textMax() - dx;
        // At 16 pixels or less the dimension name is left out entirely rather than clipped to
        // nothing.
        if (room > 16 && !e.dim().isEmpty()) {
            UiDraw.textFit(g, f_96547_, ControlCenterScreen.dimName(e.dim()).getString(), dx, y + 16, room,
                    UiDraw.mix(ControlCenterScreen.dimColor(e.dim()), UiTheme.TEXT_MUTED, 0.35f));
        }

        // Right: WHAT happened - the action as a chip.
        int cx = x + l.chipX();
        int cy = y + 8;
        UiDraw.roundRect(g, cx, cy, l.chipW(), 12, 2, UiDraw.alpha(UiTheme.DENY,
                spot == Spot.ACTION ? 0.34f : 0.18f));
        UiDraw.icon(g, UiIcon.BAN, cx + 4, cy + 2, 8, UiTheme.DENY);
        g.m_280056_(f_96547_, l.chipText(), cx + 14, cy + 2, UiDraw.lighten(UiTheme.DENY, 0.35f), false);

        if (hovered) {
            tooltip(tooltipFor(e, spot));
        }
    }

    /**
     * The tooltip names the thing under the cursor - the row is not the whole truth.
     */
    private List<Component> tooltipFor(Entry e, Spot spot) {
        List<Component> lines = new ArrayList<>();
        switch (spot) {
            case PLAYER -> {
                lines.add(Component.m_237113_(e.player()));
                lines.add(Component.m_237115_(isFilter(e.player())
                        ? "tmpprotect.ui.logs.click.unfilter" : "tmpprotect.ui.logs.click.player"));
            }
            case ACTION -> {
                lines.add(actionName(e.action()));
                // What the flag *means*, when a description exists - silence beats a raw key in a
                // player's tooltip.
                String desc = "tmpprotect.flag." + e.action() + ".description";
                // A description is added only when its key exists, so no raw key ever reaches the
                // tooltip.
                if (I18n.m_118936_(desc)) {
                    lines.add(Component.m_237115_(desc));
                }
                lines.add(Component.m_237115_(isFilter(e.action())
                        ? "tmpprotect.ui.logs.click.unfilter" : "tmpprotect.ui.logs.click.action"));
            }
            case POSITION -> {
                lines.add(Component.m_237113_(e.pos()));
                if (!e.dim().isEmpty()) lines.add(Component.m_237113_(e.dim()));
                lines.add(Component.m_237115_("tmpprotect.ui.logs.click.copy"));
            }
            default -> {
                lines.add(Component.m_237110_("tmpprotect.ui.logs.detail.title", actionName(e.action())));
                lines.add(Component.m_237110_("tmpprotect.ui.logs.detail.player", e.player()));
                lines.add(Component.m_237110_("tmpprotect.ui.logs.detail.pos", e.pos()));
                lines.add(Component.m_237110_("tmpprotect.ui.logs.detail.dim",
                        ControlCenterScreen.dimName(e.dim()), e.dim()));
                if (e.at() > 0) {
                    lines.add(Component.m_237110_("tmpprotect.ui.logs.detail.time", FULL.format(local(e.at()))));
                }
                lines.add(Component.m_237110_("tmpprotect.ui.logs.detail.seq", e.seq()));
            }
        }
        return lines;
    }

    private boolean clickRow(Entry e, int index, double lx, double ly, int button) {
        // Only the primary button is handled. Others return false and pass on.
        if (button != 0) return false;
        RowLayout l = layout(e, rowW > 0 ? rowW : list.m_5711_());
        switch (spotAt(e, l, lx, ly)) {
            case PLAYER -> toggleFilter(e.player());
            case ACTION -> toggleFilter(e.action());
            case POSITION -> {
                // Space-separated coordinates, as commands take them.
                String coords = e.x() + " " + e.y() + " " + e.z();
                if (f_96541_ != null) f_96541_.f_91068_.m_90911_(coords);
                toasts.success(Component.m_237110_("tmpprotect.ui.logs.copied", coords));
            }
            // The row body has no second meaning; clicks elsewhere are inert, never a toast.
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderSummary(g, mouseX, mouseY);
        if (entries.isEmpty()) {
            renderEmpty(g, UiIcon.LOGS,
                    Component.m_237115_("tmpprotect.gui.logs.empty"),
                    Component.m_237115_("tmpprotect.ui.logs.empty.hint"));
        } else if (list != null && list.items().isEmpty()) {
            // The question - truncated so a pasted wall of text cannot push the rest off the card.
            renderEmpty(g, UiIcon.SEARCH,
                    Component.m_237110_("tmpprotect.ui.logs.no_match",
                            UiDraw.ellipsize(f_96547_, filter.trim(), 120)),
                    Component.m_237115_("tmpprotect.ui.logs.no_match.hint"));
        }
    }

    /**
     * Player and action counts, right-aligned on the filter row; hovering lists the totals and
     * the most frequent player and action.
     */
    private void renderSummary(GuiGraphics g, int mouseX, int mouseY) {
        if (entries.isEmpty()) return;
        int top = contentTop();
        int right = px + pw - 10;
        int left = clearButton != null ? clearButton.m_252754_() + 24 : px + 10;
        // The summary steps back when it would overlap the clear button.
        if (right - summaryWidth() < left) return; // too narrow to hold both - the filter wins

        int y = top + 5;
        int x = right;

        String a = Integer.toString(actions);
        x -= f_96547_.m_92895_(a);
        g.m_280056_(f_96547_, a, x, y, UiTheme.TEXT_DIM, false);
        x -= 11;
        UiDraw.icon(g, UiIcon.FLAG, x, y, 8, UiTheme.TEXT_MUTED);

        x -= 8;
        String p = Integer.toString(players);
        x -= f_96547_.m_92895_(p);
        g.m_280056_(f_96547_, p, x, y, UiTheme.TEXT_DIM, false);
        x -= 11;
        UiDraw.icon(g, UiIcon.MEMBERS, x, y, 8, UiTheme.TEXT_MUTED);

        // The hover area runs from just left of the members icon to the right edge, one filter row
        // (18) high.
        if (mouseX >= x - 2 && mouseX < right && mouseY >= top && mouseY < top + 18) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.m_237115_("tmpprotect.ui.logs.summary"));
            lines.add(Component.m_237110_("tmpprotect.ui.logs.summary.players", players));
            lines.add(Component.m_237110_("tmpprotect.ui.logs.summary.actions", actions));
            if (topPlayer != null) {
                lines.add(Component.m_237110_("tmpprotect.ui.logs.summary.top_player",
                        topPlayer.getKey(), topPlayer.getValue()));
            }
            if (topAction != null) {
                lines.add(Component.m_237110_("tmpprotect.ui.logs.summary.top_action",
                        actionName(topAction.getKey()), topAction.getValue()));
            }
            tooltip(lines);
        }
    }

    /**
     * Centered mark, title and an explanation that may wrap - a sentence truncated to pane
     * width explains nothing.
     */
    private void renderEmpty(GuiGraphics g, UiIcon icon, Component title, Component hint) {
        int cx = px + pw / 2;
        int top = contentTop() + 24;
        int bottom = py + ph - 10;
        // Slightly above centre, but never above the top of the list area.
        int cy = top + Math.max(0, (bottom - top) / 2 - 36);
        UiDraw.roundRect(g, cx - 15, cy, 30, 30, 5, 419430399);
        UiDraw.icon(g, icon, cx - 8, cy + 7, 16, UiTheme.TEXT_MUTED);
        int tw = Math.min(f_96547_.m_92852_(title), pw - 40);
        UiDraw.textFit(g, f_96547_, title.getString(), cx - tw / 2, cy + 38, pw - 40, UiTheme.TEXT_DIM);
        int ly = cy + 52;
        for (FormattedCharSequence line : f_96547_.m_92923_(hint, Math.min(280, pw - 60))) {
            // A hint line is drawn only if its 9-pixel height still fits above the bottom. Later
            // lines are dropped.
            if (ly + 9 > bottom) break;
            g.m_280649_(f_96547_, line, cx - f_96547_.m_92724_(line) / 2, ly, UiTheme.TEXT_MUTED, false);
            ly += 10;
        }
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Escape has two jobs here: one press on a typed filter means "let me see all of it"
        // (a second press falls through to closing the pane).
        if (filterField != null && filterField.m_93696_() && key == GLFW.GLFW_KEY_ESCAPE
                && !filterField.m_94155_().isEmpty()) {
            filterField.m_94144_("");
            return true;
        }
        if (key == GLFW.GLFW_KEY_F && m_96637_() && filterField != null) {
            m_7522_(filterField);
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    /**
     * Re-asks the server for this zone's log. The answer rebuilds this screen and reports how
     * many entries are new as a toast.
     */
    private void requestRefresh() {
        // Flag and timestamp are set before the request goes out, so the answering screen sees
        // them. The filter is saved here as well so that screen can restore it.
        refreshAsked = true;
        refreshAskedAt = Util.m_137550_();
        lastFilter = filter;
        ClientNet.requestLogs(zone);
    }

    private void closeAll() {
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    /**
     * Deliberately inherits the base behaviour.
     */
    @Override
    public void refresh(ClientState newState) {
        super.refresh(newState);
    }

    // ---------------------------------------------------------------- presentation

    /**
     * A translatable flag name (fallback: the raw id, for flags without a translation).
     */
    private static Component actionName(String id) {
        String key = "tmpprotect.flag." + id + ".name";
        // Flags without a name translation show their id verbatim.
        return I18n.m_118936_(key) ? Component.m_237115_(key) : Component.m_237113_(id);
    }

    private static Component relativeTime(Entry e) {
        // A non-positive "at" means no timestamp. The seq stands in, and the clock line and full
        // date are omitted.
        if (e.at() <= 0) return Component.m_237113_("#" + e.seq());
        // A timestamp in the future counts as age 0, i.e. "just now". Example: 50 s shows as 1
        // minute (never 0), 90000 s as "yesterday", and 200000 s as 2 days.
        long age = Math.max(0, System.currentTimeMillis() - e.at()) / 1000;
        if (age < 45) return Component.m_237115_("tmpprotect.ui.time.just_now");
        if (age < 3600) return Component.m_237110_("tmpprotect.ui.time.minutes", Math.max(1, age / 60));
        if (age < 86400) return Component.m_237110_("tmpprotect.ui.time.hours", age / 3600);
        if (age < 172800) return Component.m_237115_("tmpprotect.ui.time.yesterday");
        return Component.m_237110_("tmpprotect.ui.time.days", age / 86400);
    }

    private static LocalDateTime local(long epochMillis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault());
    }

    @Nullable
    private PlayerInfo playerInfo(String name) {
        ClientPacketListener conn = f_96541_ != null ? f_96541_.m_91403_() : null;
        // An empty name gets no lookup, and with no connection there is no info either.
        return conn == null || name.isEmpty() ? null : conn.m_104938_(name);
    }
}
