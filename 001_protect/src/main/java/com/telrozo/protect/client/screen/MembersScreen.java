/*
 * Shows the members of one named zone and lets the user add a member by typed name, change a
 * member's role on a three-stop bar, and remove one, each by sending a text command through
 * ClientNet.run. build lays out the hint box, a reused scroll list and the footer, while
 * renderRow, renderRoles and renderTrash draw each row; clickRow maps clicks back onto the same
 * rowLayout geometry. Requests in flight are kept in pending and pendingAdd: onStateChanged clears
 * them when any new state arrives, and the tick drops any older than five seconds. The candidates
 * list, built from online players who are not yet members and filtered by the typed text, feeds
 * the inline completion, the footer chips and the exact spelling that submit sends.
 */
package com.telrozo.protect.client.screen;

import com.telrozo.protect.client.ClientNet;
import com.telrozo.protect.client.ClientState;
import com.telrozo.protect.client.TmpScreen;
import com.telrozo.protect.client.ui.UiAnim;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiIcon;
import com.telrozo.protect.client.ui.UiScreen;
import com.telrozo.protect.client.ui.UiTheme;
import com.telrozo.protect.client.ui.widget.UiButton;
import com.telrozo.protect.client.ui.widget.UiScrollList;
import com.telrozo.protect.client.ui.widget.UiTextField;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5348;
import net.minecraft.class_5481;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_7532;

import org.jetbrains.annotations.Nullable;

/**
 * Member management for one zone. Every change is a server round-trip, so
 * a row that waits on the server pulses until the next refresh answers.
 * The role control is one bar per row, with a token that slides between
 * its three stops.
 *
 * <p>Adding a member is a typed name. The field completes names of online
 * players who are not members yet (Tab accepts), and those players are
 * also shown as chips beside the field; one click picks a name.</p>
 */
public final class MembersScreen extends UiScreen {
    private static final int ROW_H = 26;
    private static final int ROW_GAP = 3;
    private static final int FOOTER_H = 30;
    /**
     * Side of the square trash button; rowLayout reserves it, renderTrash draws it and clickRow
     * hit-tests it, so all three stay in step.
     */
    private static final int TRASH = 18;
    private static final int CHIP_H = 14;

    /** How long a request waits for the server before it is dropped. */
    private static final long PENDING_TIMEOUT = 5_000;
    /** How long a row stands lit after it arrives. */
    private static final long FLASH = 1_500;

    /**
     * The index in this array is a stop on the role bar and the value is sent verbatim in the
     * "member role" command; roleIndex maps the server's role strings back here. ROLE_ICONS and
     * ROLE_COLORS are indexed in parallel and must keep the same length.
     */
    private static final String[] ROLES = {"MEMBER", "MODERATOR", "OWNER"};
    private static final UiIcon[] ROLE_ICONS = {UiIcon.MEMBERS, UiIcon.SHIELD, UiIcon.STAR};
    /**
     * Blended pairwise by renderRoles while the token sits between two stops, so neighbouring
     * entries are the colours it passes through.
     */
    private static final int[] ROLE_COLORS = {
            UiDraw.mix(0xFF8C76A3, 0xFFC9B4DC, 0.4f), 0xFFFFC23D, 0xFFFFE06B};

    /**
     * Lookup key for state.zone; every method re-reads the zone through it rather than holding a
     * ZoneInfo, so each refresh is picked up.
     */
    private final String zoneName;

    private UiTextField nameField;
    private UiScrollList<ClientState.Member> memberList;
    @Nullable
    private UiButton addButton;

    /** Eased role-token position per member, so the mark glides between stops. */
    private final Map<UUID, UiAnim.Smooth> slides = new HashMap<>();
    /** Rows waiting for the server, keyed by id, valued by what they wait on (null = removal). */
    private final Map<UUID, Pending> pending = new HashMap<>();
    /**
     * Name of the add request in flight. While it is set, submit does nothing, the add button is
     * disabled and the footer shows the pending line instead of chips.
     */
    @Nullable
    private String pendingAdd;
    private long pendingAddAt;

    /** Row that just arrived, and when - it announces itself for a moment. */
    @Nullable
    private String flashName;
    private long flashAt;
    /**
     * Set only when an add is confirmed; the next build scrolls that row into view and clears it,
     * so later rebuilds keep the user's scroll position.
     */
    private boolean revealFlash;

    /**
     * Set by build when the zone is missing; the next tick calls back(), so navigation does not
     * happen in the middle of building.
     */
    private boolean leaveOnTick;
    /**
     * Counts ticks only while the name field exists, because the increment sits after the null
     * check in the condition.
     */
    private int ticks;

    /**
     * Never null: it is replaced with an empty list whenever the zone or the connection is
     * missing.
     */
    private List<String> candidates = List.<String>of();
    private List<String> hintLines = List.<String>of();

    /**
     * Layout values computed in build and read by the render methods; they stay zero until a build
     * finds the zone.
     */
    private int hintY;
    private int hintH;
    private int listY;
    /** The divider under the list; also how tall the empty state may grow before crowding the footer. */
    private int footerY;
    /**
     * Horizontal span between the name field and the add button where the chips, the duplicate
     * warning and the pending line are drawn.
     */
    private int chipsLeft;
    private int chipsRight;
    /**
     * Width of the last rendered row, kept so clickRow computes the same layout as drawing; before
     * the first render it falls back to the list width.
     */
    private int rowW;

    /**
     * The title carries the zone name cut to 150 px by fitName, while zoneName keeps the full name
     * for lookups and commands.
     */
    public MembersScreen(ClientState state, class_437 parent, String zoneName) {
        super(class_2561.method_43469("tmpprotect.ui.members.title", fitName(zoneName)), state, parent);
        this.zoneName = zoneName;
    }

    @Override
    @Nullable
    protected class_2561 subtitle() {
        // Returns null when the zone is gone. The count picks the singular key only for exactly
        // one member (0 and 2 both use the plural), and the dimension name is cut to 140 px.
        ClientState.ZoneInfo z = state.zone(zoneName);
        if (z == null) return null;

        int n = z.members.size();
        String dim = UiDraw.ellipsize(field_22793, ControlCenterScreen.dimName(z.dimension).getString(), 140);
        return class_2561.method_43469(n == 1 ? "tmpprotect.ui.members.count.one" : "tmpprotect.ui.members.count", n)
                .method_27693("  \u00B7  ").method_27693(dim);
    }

    @Override
    protected void build() {
        // Close sits at right - 18 and back at right - 38, so the two 18 px buttons stand 2 px
        // apart.
        int right = px + pw - 8;
        method_37063(UiButton.icon(right - 18, py + 6, 18, UiIcon.CLOSE,
                class_2561.method_43471("tmpprotect.ui.close"), UiButton.Style.GHOST, this::closeAll));
        method_37063(UiButton.icon(right - 38, py + 6, 18, UiIcon.CHEVRON_LEFT,
                class_2561.method_43471("tmpprotect.ui.back"), UiButton.Style.GHOST, this::back));

        // Close and back are added before this check, so a missing zone still leaves the user a
        // way out until the next tick leaves.
        ClientState.ZoneInfo z = state.zone(zoneName);
        if (z == null) {
            leaveOnTick = true;
            return;
        }

        footerY = py + ph - FOOTER_H;

        hintY = contentTop();
        hintLines = wrap(hintText(), pw - 20 - 40, 2);
        hintH = hintLines.size() > 1 ? 30 : 22;
        listY = hintY + hintH + 8;

        // Created once and reused across rebuilds so its scroll state survives; each build only
        // resets its bounds and items. Its height is clamped at zero when the footer would sit
        // above the list top.
        if (memberList == null) {
            memberList = new UiScrollList<>(0, 0, 10, 10, ROW_H, ROW_GAP, this::renderRow, this::clickRow);
        }
        memberList.setBounds(px + 10, listY, pw - 20, Math.max(0, footerY - 6 - listY));
        // A name-sorted copy; memberIndex and ensureVisible work on indexes into this order.
        memberList.setItems(sorted(z));
        method_37063(memberList);

        /*
         * Reveal whoever just arrived - once, on the rebuild that follows
         * the refresh. Later rebuilds leave the scroll position alone.
         */
        if (revealFlash && flashName != null) {
            int i = memberIndex(flashName);
            if (i >= 0) memberList.ensureVisible(i);
        }
        revealFlash = false;

        buildFooter(z);
    }

    private void buildFooter(ClientState.ZoneInfo z) {
        // Like the list, the field is made once, so typed text survives rebuilds. The listener set
        // below runs onNameTyped on every change.
        if (nameField == null) {
            nameField = new UiTextField(field_22793, 0, 0, 10, 18,
                    class_2561.method_43471("tmpprotect.ui.members.add.field"), UiIcon.MEMBERS);
            nameField.method_1880(32);
            /* Only characters that can appear in a player name are accepted. */
            nameField.method_1890(MembersScreen::isNameText);
            nameField.method_1863(s -> onNameTyped());
            updateCandidates();
        }

        class_2561 addLabel = class_2561.method_43471("tmpprotect.ui.members.add");
        // The add button is at least 64 px wide or the label plus 34 px for icon and padding. The
        // field takes what is left, clamped to 80–150; e.g. pw = 300 with addW = 64 leaves 206,
        // clamped to 150.
        int addW = Math.max(64, field_22793.method_27525(addLabel) + 34);
        int fieldW = Math.max(80, Math.min(150, pw - 20 - addW - 10));
        int y = footerY + 6;
        nameField.setFrame(px + 10, y, fieldW, 18);
        method_37063(nameField);

        // Recreated on every build, unlike the field; updateAddButton then sets its enabled state
        // and tooltip from the current text.
        addButton = new UiButton(px + pw - 10 - addW, y, addW, 18, addLabel, UiIcon.PLUS, UiButton.Style.PRIMARY, this::submit);
        method_37063(addButton);
        updateAddButton();

        chipsLeft = px + 10 + fieldW + 10;
        chipsRight = px + pw - 10 - addW - 10;

        /* With no members yet, adding one is the obvious next step, so the field takes focus. */
        if (z.members.isEmpty() && method_25399() == null) {
            method_25395(nameField);
        }
    }

    private class_2561 hintText() {
        return class_2561.method_43471(state.debug ? "tmpprotect.ui.members.debug" : "tmpprotect.ui.members.hint");
    }

    /* ======================= state ======================= */

    @Override
    public void refresh(ClientState newState) {
        // When the zone vanished, state is assigned directly rather than through super.refresh, so
        // this screen neither rebuilds nor runs onStateChanged; only a TmpScreen parent is handed
        // the new state.
        if (newState.zone(zoneName) == null) {
            /*
             * The zone is gone: go back to the parent screen and hand it
             * the new state instead of rebuilding this one.
             */
            state = newState;
            if (field_22787 != null) field_22787.method_1507(parent);
            if (parent instanceof TmpScreen tmp) tmp.refresh(newState);
            return;
        }
        super.refresh(newState);
    }

    @Override
    protected void onStateChanged() {
        /* A refresh answers every request still in flight. */
        pending.clear();
        ClientState.ZoneInfo z = state.zone(zoneName);
        if (z == null) return;

        // Drops slide animations for ids no longer in the zone, so the map tracks current members
        // and a re-added member starts at rest on its role.
        slides.keySet().removeIf(id -> z.members.stream().noneMatch(m -> m.id().equals(id)));

        // The add counts as confirmed only if the name is now a member (case-insensitive). The
        // field is emptied only if it still holds that same name, so text typed meanwhile is kept;
        // pendingAdd is cleared either way.
        if (pendingAdd != null && isMember(z, pendingAdd)) {
            flashName = pendingAdd;
            flashAt = class_156.method_658();
            revealFlash = true;
            if (nameField != null && nameField.method_1882().trim().equalsIgnoreCase(pendingAdd)) nameField.method_1852("");
        }
        pendingAdd = null;
        if (nameField != null) {
            updateCandidates();
            updateSuggestion();
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();

        if (leaveOnTick) {
            leaveOnTick = false;
            back();
            return;
        }

        long now = class_156.method_658();
        // A request unanswered for more than PENDING_TIMEOUT stops pulsing; e.g. one sent at time
        // t is dropped on the first tick after t + 5000.
        pending.values().removeIf(p -> now - p.since() > PENDING_TIMEOUT);
        if (pendingAdd != null && now - pendingAddAt > PENDING_TIMEOUT) {
            pendingAdd = null;
            // Re-enables the add button now that no add is in flight.
            updateAddButton();
        }

        /* Refresh the online-player candidates every 10 ticks. */
        if (nameField != null && ++ticks % 10 == 0) {
            updateCandidates();
            updateSuggestion();
        }
    }

    /* ======================= add by name ======================= */

    private void onNameTyped() {
        updateCandidates();
        updateSuggestion();
        updateAddButton();

        /* Scroll to the typed name's row if it is already a member. */
        int i = memberIndex(nameField.method_1882().trim());
        if (i >= 0 && memberList != null) memberList.ensureVisible(i);
    }

    /*
     * Online players who are not members yet, filtered by the typed text;
     * names that start with it sort first.
     */

    private void updateCandidates() {
        ClientState.ZoneInfo z = state.zone(zoneName);
        class_634 conn = field_22787 != null ? field_22787.method_1562() : null;

        if (z == null || conn == null) {
            candidates = List.of();
            return;
        }

        // Lowercased with Locale.ROOT so matching does not depend on the user's locale; an empty
        // text keeps every non-member.
        String typed = nameField == null ? "" : nameField.method_1882().trim().toLowerCase(Locale.ROOT);

        List<String> out = new ArrayList<>();
        for (class_640 info : conn.method_2880()) {
            String name = info.method_2966().getName();
            // Entries without a name are skipped, as are names already in the zone, matched
            // case-insensitively.
            if (name == null || name.isEmpty() || isMember(z, name)) continue;
            if (typed.isEmpty() || name.toLowerCase(Locale.ROOT).contains(typed)) out.add(name);
        }
        // The first key is false for names that start with the text, and false sorts before true,
        // so prefix matches lead, then case-insensitive order; typed "an" puts "Andy" before
        // "Bran".
        out.sort(Comparator.comparing((String n) -> !n.toLowerCase(Locale.ROOT).startsWith(typed))
                .thenComparing(String.CASE_INSENSITIVE_ORDER));
        candidates = out;
    }

    /** The inline suggestion is the rest of the first candidate that starts with the typed text. */
    private void updateSuggestion() {
        // The suggestion is only the missing tail: typed "ste" with candidate "Steve" gives "ve";
        // null clears it.
        String typed = nameField.method_1882();
        String best = completion(typed);
        nameField.method_1887(best != null ? best.substring(typed.length()) : null);
    }

    @Nullable
    private String completion(String typed) {
        if (typed.isEmpty()) return null;
        String low = typed.toLowerCase(Locale.ROOT);
        for (String c : candidates) {
            // Needs a strictly longer candidate, so a name typed in full gets no suggestion; the
            // first hit wins, which by the candidate order is the alphabetically first prefix
            // match.
            if (c.length() > typed.length() && c.toLowerCase(Locale.ROOT).startsWith(low)) return c;
        }
        return null;
    }

    private boolean acceptCompletion() {
        String best = completion(nameField.method_1882());
        if (best == null) return false;
        // The field takes the candidate's own spelling; returning false lets Tab fall through to
        // the default key handling.
        nameField.method_1852(best);
        return true;
    }

    private void updateAddButton() {
        if (addButton == null || nameField == null) return;

        ClientState.ZoneInfo z = state.zone(zoneName);
        String name = nameField.method_1882().trim();
        boolean exists = z != null && !name.isEmpty() && isMember(z, name);

        // Enabled only for a non-empty name that is not already a member while no add is in
        // flight.
        addButton.enabled(!name.isEmpty() && !exists && pendingAdd == null);
        addButton.tooltip(class_2561.method_43469("tmpprotect.ui.members.add.tip", name));
    }

    /**
     * Also reached from Enter, which does not go through the button's enabled state, so the same
     * conditions are checked again here, with toasts for the empty and duplicate cases.
     */
    private void submit() {
        ClientState.ZoneInfo z = state.zone(zoneName);
        String typed = nameField.method_1882().trim();
        if (z == null) return;

        if (typed.isEmpty()) {
            toasts.error(class_2561.method_43471("tmpprotect.ui.members.add.need_name"));
            return;
        }
        if (isMember(z, typed)) {
            toasts.error(class_2561.method_43469("tmpprotect.ui.members.add.exists", typed));
            return;
        }
        if (pendingAdd != null) return;

        /* Prefer an online player's exact spelling of the typed name. */
        String name = typed;
        // The last case-insensitive match wins; with no match the typed text is sent as is.
        for (String c : candidates) {
            if (c.equalsIgnoreCase(typed)) name = c;
        }
        ClientNet.run("member add " + zoneName + " " + name);

        // Stores the spelling actually sent; onStateChanged compares it case-insensitively against
        // the new member list.
        pendingAdd = name;
        pendingAddAt = class_156.method_658();
        updateAddButton();
    }

    /* Characters the name field will take. */

    private static boolean isNameText(String s) {
        // Every character must be an ASCII letter, digit or one of _ . - +; an empty string
        // passes, so the field can be cleared.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = c >= 'a' && c <= 'z'
                    || c >= 'A' && c <= 'Z'
                    || c >= '0' && c <= '9'
                    || c == '_' || c == '.' || c == '-' || c == '+';
            if (!ok) return false;
        }
        return true;
    }

    /* ======================= rows ======================= */

    /** Where one row's parts sit, relative to the row. */
    private record RowLayout(int nameMax, int segX, int segW, boolean labels, int trashX) {
    }

    /**
     * The bar shows labels only if at least 68 px remain for the name. Worked with the widest
     * label at 50 px (labelSeg 62): w = 400 gives trashX 377 and 377 - 6 - 186 - 32 - 8 = 145, so
     * labels with segX 185 and nameMax 145; w = 300 gives 45, so 22 px icon stops with segX 205
     * and nameMax 165.
     */
    private RowLayout rowLayout(int w) {
        int trashX = w - TRASH - 5;

        /*
         * Role labels are shown when they fit while leaving the name room;
         * otherwise the bar falls back to icons.
         */
        int labelW = 0;
        for (int i = 0; i < ROLES.length; i++) labelW = Math.max(labelW, field_22793.method_27525(roleName(i)));
        int labelSeg = labelW + 12;

        int nameX = 32;

        boolean labels = trashX - 6 - labelSeg * ROLES.length - nameX - 8 >= 68;
        int segW = labels ? labelSeg : 22;
        int segX = trashX - 6 - segW * ROLES.length;

        return new RowLayout(Math.max(0, segX - 8 - nameX), segX, segW, labels, trashX);
    }

    private void renderRow(class_332 g, ClientState.Member m, int index, int x, int y, int w, int h,
                           boolean hovered, int mouseX, int mouseY) {
        // Remembered for clickRow, which receives no width of its own.
        rowW = w;
        RowLayout l = rowLayout(w);
        Pending p = pending.get(m.id());
        /* A row being removed takes no more input. */
        boolean removing = p != null && p.role() == null;
        boolean live = hovered && !removing;
        int role = roleIndex(m.role());

        int fill = hovered ? UiTheme.SURFACE_HOVER : UiTheme.SURFACE;
        int border = hovered ? UiDraw.lighten(UiTheme.BORDER, 0.15f) : UiTheme.BORDER_SOFT;

        /* Highlight the row matching the typed name. */
        if (matchesTyped(m.name())) border = 0xFFFFB547;

        if (flashName != null && m.name().equalsIgnoreCase(flashName)) {
            // t runs from 0 to 1 over FLASH ms; at 0 the fill is mixed 45% toward ACCENT_DEEP and
            // the border is ACCENT, easing back to normal. flashName stays set after that but has
            // no further effect.
            float t = UiAnim.progress(flashAt, FLASH);
            if (t < 1f) {
                fill = UiDraw.mix(UiDraw.mix(fill, UiTheme.ACCENT_DEEP, 0.45f), fill, UiAnim.easeInOutCubic(t));
                border = UiDraw.mix(UiTheme.ACCENT, border, UiAnim.easeInOutCubic(t));
            }
        }

        UiDraw.panel(g, x, y, w, h, 1, fill, border);
        UiDraw.roundRect(g, x + 1, y + 1, 3, h - 2, 1, ROLE_COLORS[role]);

        // A non-null entry means the player is online, which decides the avatar and the status
        // line below.
        class_640 info = playerInfo(m.id(), m.name());
        drawAvatar(g, info, x + 10, y + 5);

        int nx = x + 32;
        UiDraw.textFit(g, field_22793, m.name(), nx, y + 4, l.nameMax(), removing ? UiTheme.TEXT_DIM : UiTheme.TEXT);

        class_2561 status;
        int dot;
        // A pending request outranks online status, so the row shows the pulsing pending line
        // until the request ends.
        if (p != null) {
            status = class_2561.method_43471("tmpprotect.ui.members.pending");
            dot = UiDraw.alpha(0xFFFFB547, 0.5f + 0.5f * pulse());
        } else if (info != null) {
            status = class_2561.method_43471("tmpprotect.ui.members.status.online");
            dot = 0xFF3DDC84;
        } else {
            status = class_2561.method_43471("tmpprotect.ui.members.status.offline");
            dot = UiTheme.TEXT_MUTED;
        }
        UiDraw.roundRect(g, nx, y + 17, 4, 4, 1, dot);
        UiDraw.textFit(g, field_22793, status.getString(), nx + 7, y + 15, l.nameMax() - 7,
                p != null ? 0xFFFFB547 : UiTheme.TEXT_MUTED);

        int mx = live ? mouseX : -1;
        int my = live ? mouseY : -1;
        renderRoles(g, m, role, p, l, x, y, mx, my);
        renderTrash(g, m, l, x, y, mx, my);

        if (removing) {
            // The overlay covers from just left of the role bar to the row's right edge, over both
            // bar and trash button.
            UiDraw.roundRect(g, x + l.segX() - 2, y + 2, w - l.segX(), h - 4, 1, 0xA02A1D3A);
        }

        // The tooltip area spans avatar and name, up to nameMax.
        if (live && inside(mouseX, mouseY, x + 8, y, 24 + l.nameMax(), h)) {
            tooltip(class_2561.method_43470(m.name()),
                    class_2561.method_43469("tmpprotect.ui.members.role.line", roleName(role)), status);
        }
    }

    /**
     * The role bar: three stops with a token that slides to the current
     * role. A stop waiting on the server pulses.
     */
    private void renderRoles(class_332 g, ClientState.Member m, int role, @Nullable Pending p, RowLayout l,
                             int x, int y, int mouseX, int mouseY) {
        int sx = x + l.segX();
        int sy = y + 5;
        int sw = l.segW();
        int sh = 16;
        int n = ROLES.length;

        UiDraw.roundRect(g, sx, sy, sw * n, sh, 1, UiTheme.SURFACE_SUNKEN);

        // A new animation starts at the current role, so a row's first frame does not slide;
        // setting the target every frame moves the token whenever the role changes.
        UiAnim.Smooth slide = slides.computeIfAbsent(m.id(), id -> new UiAnim.Smooth(role, 20f));
        slide.target(role);
        float pos = slide.get();

        // The token colour blends the stops on either side: pos = 1.25 gives from 1, to 2 and a
        // mix of 0.25.
        int from = class_3532.method_15340((int) Math.floor(pos), 0, n - 1);
        int to = Math.min(n - 1, from + 1);
        int color = UiDraw.mix(ROLE_COLORS[from], ROLE_COLORS[to], pos - from);
        UiDraw.roundRect(g, sx + Math.round(pos * sw) + 1, sy + 1, sw - 2, sh - 2, 0,
                UiDraw.mix(UiTheme.SURFACE, color, 0.85f));

        int hover = -1;
        if (inside(mouseX, mouseY, sx, sy, sw * n, sh)) {
            // Integer division picks the stop under the mouse, clamped to the last stop for the
            // right edge.
            hover = class_3532.method_15340((mouseX - sx) / sw, 0, n - 1);
        }

        for (int i = 0; i < n; i++) {
            int cx = sx + i * sw;
            // A stop waits when the pending request asks for that very role; removals have a null
            // role and mark no stop.
            boolean waiting = p != null && ROLES[i].equals(p.role());

            if (waiting) {
                UiDraw.roundRect(g, cx + 1, sy + 1, sw - 2, sh - 2, 0,
                        UiDraw.alpha(ROLE_COLORS[i], 0.2f + 0.3f * pulse()));
            } else if (i == hover && i != role) {
                UiDraw.roundRect(g, cx + 1, sy + 1, sw - 2, sh - 2, 0, 0x1EFFFFFF);
            }

            // How much the token covers this stop: 1 when centred on it, 0 one stop away; at pos =
            // 0.5 stops 0 and 1 each get 0.5.
            float cover = 1f - Math.min(1f, Math.abs(pos - i));
            int base = (i != hover && !waiting) ? UiTheme.TEXT_MUTED : UiTheme.TEXT;
            int fg = UiDraw.mix(base, UiTheme.TEXT_ON_ACCENT, cover);
            if (l.labels()) {
                String s = UiDraw.ellipsize(field_22793, roleName(i).getString(), sw - 4);
                g.method_51433(field_22793, s, cx + (sw - field_22793.method_1727(s)) / 2, sy + 4, fg, false);
            } else {
                UiDraw.icon(g, ROLE_ICONS[i], cx + (sw - 16) / 2, sy, 16, fg);
            }
        }

        if (hover >= 0) {
            tooltip(roleName(hover), class_2561.method_43469(hover == role
                    ? "tmpprotect.ui.members.role.current" : "tmpprotect.ui.members.role.set", m.name()));
        }
    }

    private void renderTrash(class_332 g, ClientState.Member m, RowLayout l, int x, int y, int mouseX, int mouseY) {
        int tx = x + l.trashX();
        int ty = y + 4;
        boolean over = inside(mouseX, mouseY, tx, ty, TRASH, TRASH);
        if (over) {
            UiDraw.roundRect(g, tx, ty, TRASH, TRASH, 1, UiDraw.alpha(UiTheme.DANGER, 0.25f));
            tooltip(class_2561.method_43471("tmpprotect.ui.members.remove"), class_2561.method_43470(m.name()));
        }
        UiDraw.icon(g, UiIcon.TRASH, tx + 1, ty + 1, 16, over ? UiTheme.DANGER : UiTheme.TEXT_MUTED);
    }

    /* ======================= input ======================= */

    private boolean clickRow(ClientState.Member m, int index, double lx, double ly, int button) {
        // Only the left button counts, and rows awaiting removal ignore clicks. lx and ly are
        // relative to the row, so the 4 px trash offset and the 5–21 band of the bar must match
        // renderTrash and renderRoles.
        if (button != 0 || pending.get(m.id()) instanceof Pending p && p.role() == null) return false;

        RowLayout l = rowLayout(rowW > 0 ? rowW : memberList.method_25368());

        int ty = 4;
        if (lx >= l.trashX() && lx < l.trashX() + TRASH && ly >= ty && ly < ty + TRASH) {
            // The command is sent, and the row marked pending, only after the user confirms.
            confirm(class_2561.method_43471("tmpprotect.ui.members.remove.title"),
                    class_2561.method_43469("tmpprotect.ui.members.remove.body", m.name(), zoneName),
                    class_2561.method_43471("tmpprotect.ui.members.remove.go"), () -> {
                        ClientNet.run("member remove " + zoneName + " " + m.name());
                        pending.put(m.id(), new Pending(null, class_156.method_658()));
                    });
            return true;
        }

        int segEnd = l.segX() + l.segW() * ROLES.length;
        if (lx >= l.segX() && lx < segEnd && ly >= 5 && ly < 21) {
            int seg = class_3532.method_15340((int) ((lx - l.segX()) / l.segW()), 0, ROLES.length - 1);
            // Clicking the current role sends nothing and reports the click unhandled.
            if (seg == roleIndex(m.role())) return false;

            /* No toast: the chosen stop pulses until the server answers. */
            ClientNet.run("member role " + zoneName + " " + m.name() + " " + ROLES[seg]);
            // A second role click before the answer replaces the earlier pending entry, so only
            // the latest choice pulses.
            pending.put(m.id(), new Pending(ROLES[seg], class_156.method_658()));
            return true;
        }
        return false;
    }

    @Override
    protected void renderContent(class_332 g, int mouseX, int mouseY, float partialTick) {
        ClientState.ZoneInfo z = state.zone(zoneName);
        // nameField is null until a build has found the zone, and the footer needs it.
        if (z == null || nameField == null) return;

        renderHint(g, mouseX, mouseY);
        if (z.members.isEmpty()) renderEmpty(g);
        renderFooter(g, z, mouseX, mouseY);
    }

    /*
     * The hint box explains how members are added; hovering it shows
     * more, plus the debug note when debug mode is on.
     */

    private void renderHint(class_332 g, int mouseX, int mouseY) {
        int x = px + 10;
        int w = pw - 20;
        int color = state.debug ? UiTheme.WARNING : UiTheme.INFO;

        UiDraw.panel(g, x, hintY, w, hintH, 1, UiTheme.SURFACE_SUNKEN, UiTheme.BORDER_SOFT);
        UiDraw.roundRect(g, x + 1, hintY + 1, 3, hintH - 2, 1, color);
        UiDraw.icon(g, state.debug ? UiIcon.WARNING : UiIcon.SHIELD, x + 10, hintY + (hintH - 16) / 2, 16, color);

        // Centres the lines at 10 px each; a 30 px box with two lines starts text at hintY + 6.
        int ty = hintY + (hintH - hintLines.size() * 10) / 2 + 1;
        for (String line : hintLines) {
            g.method_51433(field_22793, line, x + 32, ty, UiTheme.TEXT_DIM, false);
            ty += 10;
        }

        if (inside(mouseX, mouseY, x, hintY, w, hintH)) {
            List<class_2561> lines = new ArrayList<>();
            lines.add(class_2561.method_43471("tmpprotect.ui.members.hint.title"));
            lines.add(class_2561.method_43471("tmpprotect.ui.members.hint.more"));
            if (state.debug) {
                lines.add(class_2561.method_43471("tmpprotect.ui.members.debug")
                        .method_27694(s -> s.method_36139(0xFFB547)));
            }
            tooltip(lines);
        }
    }

    private void renderEmpty(class_332 g) {
        int cx = px + pw / 2;
        int bottom = footerY - 6;
        // Places the empty state 36 px above the middle of the list area, but never above listY.
        int cy = listY + Math.max(0, (bottom - listY) / 2 - 36);

        UiDraw.roundRect(g, cx - 15, cy, 30, 30, 5, 0x18FFFFFF);
        UiDraw.icon(g, UiIcon.MEMBERS, cx - 8, cy + 7, 16, UiTheme.TEXT_MUTED);

        class_2561 title = class_2561.method_43471("tmpprotect.ui.members.empty");
        UiDraw.textFit(g, field_22793, title.getString(), cx - Math.min(field_22793.method_27525(title), pw - 40) / 2, cy + 38,
                pw - 40, UiTheme.TEXT_DIM);

        int ly = cy + 52;
        for (class_5481 line : field_22793.method_1728(class_2561.method_43471("tmpprotect.ui.members.empty.hint"),
                Math.min(280, pw - 60))) {
            // Hint lines that would cross the footer divider are dropped.
            if (ly + 9 > bottom) break;
            g.method_51430(field_22793, line, cx - field_22793.method_30880(line) / 2, ly, UiTheme.TEXT_MUTED, false);
            ly += 10;
        }
    }

    private void renderFooter(class_332 g, ClientState.ZoneInfo z, int mouseX, int mouseY) {
        g.method_25294(px + 1, footerY, px + pw - 1, footerY + 1, UiTheme.BORDER_SOFT);
        UiDraw.roundRect(g, px + 1, footerY + 1, pw - 2, FOOTER_H - 2, 4, 0x40000000);

        // Below 24 px of room the footer shows nothing past its background. Otherwise one thing is
        // shown, in priority order: duplicate warning, pending add, chips, or the key hint when no
        // candidates fit.
        int room = chipsRight - chipsLeft;
        if (room < 24) return;
        int ty = footerY + 11;

        String typed = nameField.method_1882().trim();

        if (!typed.isEmpty() && isMember(z, typed)) {
            UiDraw.icon(g, UiIcon.WARNING, chipsLeft, ty, 8, UiTheme.WARNING);
            UiDraw.textFit(g, field_22793, class_2561.method_43469("tmpprotect.ui.members.add.exists", typed).getString(),
                    chipsLeft + 11, ty, room - 11, UiTheme.WARNING);
            return;
        }

        if (pendingAdd != null) {
            UiDraw.roundRect(g, chipsLeft, ty + 2, 4, 4, 1, UiDraw.alpha(0xFFFFB547, 0.5f + 0.5f * pulse()));
            UiDraw.textFit(g, field_22793, class_2561.method_43471("tmpprotect.ui.members.pending").getString(),
                    chipsLeft + 7, ty, room - 7, 0xFFFFB547);
            return;
        }

        List<Chip> chips = layoutChips();
        if (chips.isEmpty()) {
            UiDraw.textFit(g, field_22793, class_2561.method_43471("tmpprotect.ui.members.add.keys").getString(),
                    chipsLeft, ty, room, UiTheme.TEXT_MUTED);
            return;
        }

        int cy = footerY + 8;
        for (Chip c : chips) {
            boolean over = inside(mouseX, mouseY, c.x(), cy, c.w(), CHIP_H);
            UiDraw.pill(g, c.x(), cy, c.w(), CHIP_H, over ? UiTheme.ACCENT : UiTheme.BORDER);
            UiDraw.pill(g, c.x() + 1, cy + 1, c.w() - 2, CHIP_H - 2, over ? UiTheme.SURFACE_SELECTED : UiTheme.SURFACE);
            UiDraw.roundRect(g, c.x() + 6, cy + 5, 4, 4, 1, 0xFF3DDC84);
            g.method_51433(field_22793, c.name(), c.x() + 13, cy + 3, over ? UiTheme.TEXT : UiTheme.TEXT_DIM, false);
            if (over) tooltip(class_2561.method_43470(c.name()),
                    class_2561.method_43471("tmpprotect.ui.members.status.online"),
                    class_2561.method_43471("tmpprotect.ui.members.online.pick"));
        }

        // Counts candidates that did not fit as chips; the "+N" label is drawn only if it still
        // fits before chipsRight.
        int more = candidates.size() - chips.size();
        if (more > 0) {
            Chip last = chips.get(chips.size() - 1);
            String s = "+" + more;
            int sx = last.x() + last.w() + 5;
            if (sx + field_22793.method_1727(s) <= chipsRight) {
                boolean over = inside(mouseX, mouseY, sx - 2, cy, field_22793.method_1727(s) + 4, CHIP_H);
                g.method_51433(field_22793, s, sx, cy + 3, over ? UiTheme.TEXT : UiTheme.TEXT_MUTED, false);
                if (over) tooltip(moreTooltip(chips.size()));
            }
        }
    }

    /** Rendering and clicking both place the chips with this layout. */
    private List<Chip> layoutChips() {
        List<Chip> out = new ArrayList<>();
        int x = chipsLeft;
        for (int i = 0; i < candidates.size(); i++) {
            String name = candidates.get(i);
            // Each chip is the name plus 19 px for dot and padding, with 4 px between chips.
            int w = field_22793.method_1727(name) + 19;

            /* Leave room for the "+N" that must still fit. */
            int left = candidates.size() - i - 1;
            // Reserves room for the "+N" of the names still after this one; e.g. 3 left reserves
            // the width of "+3" plus 7 px, and a chip that would cross it ends the row.
            int reserve = left > 0 ? field_22793.method_1727("+" + left) + 7 : 0;
            if (x + w > chipsRight - reserve) break;

            out.add(new Chip(name, x, w));
            x += w + 4;
        }
        return out;
    }

    /**
     * Mirrors renderFooter's choice, so clicks cannot land on chips hidden behind the warning or
     * pending line.
     */
    private boolean chipsShown() {
        ClientState.ZoneInfo z = state.zone(zoneName);
        if (z == null || nameField == null || pendingAdd != null) return false;
        String typed = nameField.method_1882().trim();
        return typed.isEmpty() || !isMember(z, typed);
    }

    private record Chip(String name, int x, int w) {
    }

    private List<class_2561> moreTooltip(int from) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43469("tmpprotect.ui.members.online.more", candidates.size() - from));
        // Lists at most 12 of the names after the shown chips, with an ellipsis when more remain.
        int end = Math.min(candidates.size(), from + 12);
        String names = String.join(", ", candidates.subList(from, end))
                + (end < candidates.size() ? ", \u2026" : "");
        lines.add(class_2561.method_43470(names));
        lines.add(class_2561.method_43471("tmpprotect.ui.members.online.narrow"));
        return lines;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets such as the list and the field get the click first; chips are checked only when
        // none took it.
        if (super.method_25402(mouseX, mouseY, button)) return true;

        if (button != 0 || !chipsShown()) return false;
        int cy = footerY + 8;
        for (Chip c : layoutChips()) {
            if (inside(mouseX, mouseY, c.x(), cy, c.w(), CHIP_H)) {
                click();
                nameField.method_1852(c.name());
                method_25395(nameField);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(int key, int scan, int modifiers) {
        /*
         * While the field has focus: Tab takes the completion, Enter
         * submits, Escape empties a non-empty field before it closes
         * the screen.
         */
        if (nameField != null && nameField.method_25370()) {
            // Tab is taken only when a completion exists. Enter on either the main or keypad key
            // submits, even with the add button disabled, since submit checks for itself.
            if (key == 258 && acceptCompletion()) return true;
            if (key == 257 || key == 335) {
                submit();
                return true;
            }
            // The first Escape on a non-empty field clears it; with an empty field Escape goes to
            // the default handling.
            if (key == 256 && !nameField.method_1882().isEmpty()) {
                nameField.method_1852("");
                return true;
            }
        }
        return super.method_25404(key, scan, modifiers);
    }

    private void closeAll() {
        // Passing null closes every screen instead of returning to the parent as back does.
        if (field_22787 != null) field_22787.method_1507(null);
    }

    /* ======================= misc ======================= */

    private static List<ClientState.Member> sorted(ClientState.ZoneInfo z) {
        // Sorts a copy so the state's member list is left in its order.
        List<ClientState.Member> out = new ArrayList<>(z.members);
        out.sort(Comparator.comparing(ClientState.Member::name, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    private int memberIndex(String name) {
        if (memberList == null || name.isEmpty()) return -1;
        List<ClientState.Member> items = memberList.items();
        for (int i = 0; i < items.size(); i++) if (items.get(i).name().equalsIgnoreCase(name)) return i;
        return -1;
    }

    private static boolean isMember(ClientState.ZoneInfo z, String name) {
        for (ClientState.Member m : z.members) if (m.name().equalsIgnoreCase(name)) return true;
        return false;
    }

    private boolean matchesTyped(String name) {
        if (nameField == null) return false;
        String typed = nameField.method_1882().trim();
        return !typed.isEmpty() && typed.equalsIgnoreCase(name);
    }

    private static int roleIndex(String role) {
        for (int i = 0; i < ROLES.length; i++) if (ROLES[i].equalsIgnoreCase(role)) return i;
        // An unknown role string maps to index 0, the first stop.
        return 0;
    }

    private static class_2561 roleName(int index) {
        return class_2561.method_43471("tmpprotect.ui.members.role." + ROLES[index].toLowerCase(Locale.ROOT));
    }

    @Nullable
    private class_640 playerInfo(@Nullable UUID id, String name) {
        class_634 conn = field_22787 != null ? field_22787.method_1562() : null;
        if (conn == null) return null;

        // Looks up by id first, then by name, and returns null without a connection or with an
        // empty name.
        class_640 info = id != null ? conn.method_2871(id) : null;
        return info != null ? info : (name.isEmpty() ? null : conn.method_2874(name));
    }

    private List<String> wrap(class_2561 text, int width, int maxLines) {
        // The width is at least 20 px. When the text needs more than maxLines lines, the last kept
        // line joins it with every remaining part and is ellipsized; e.g. four parts with maxLines
        // 2 make line two from parts 1 to 3.
        List<class_5348> parts = field_22793.method_27527().method_27495(text, Math.max(20, width), class_2583.field_24360);

        List<String> out = new ArrayList<>();
        for (int i = 0; i < parts.size() && i < maxLines; i++) out.add(parts.get(i).getString().trim());

        if (parts.size() > maxLines) {
            StringBuilder rest = new StringBuilder();
            for (int i = maxLines - 1; i < parts.size(); i++) rest.append(parts.get(i).getString().trim()).append(' ');
            out.set(maxLines - 1, UiDraw.ellipsize(field_22793, rest.toString().trim(), width));
        }
        return out;
    }

    private static float pulse() {
        // A value from 0 to 1 on a sine of the clock; with time in milliseconds one cycle takes
        // about 2π × 160 ≈ 1005 ms.
        return 0.5f + 0.5f * (float) Math.sin(class_156.method_658() / 160.0);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open on the right and bottom, so a point at x + w or y + h is outside.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    static String fitName(String name) {
        return UiDraw.ellipsize(class_310.method_1551().field_1772, name, 150);
    }

    /** A player's face when they are online, a generic icon otherwise. */
    static void drawAvatar(class_332 g, @Nullable class_640 info, int x, int y) {
        if (info != null) {
            UiDraw.roundRect(g, x - 1, y - 1, 18, 18, 2, UiTheme.BORDER);
            class_7532.method_44443(g, info.method_2968(), x, y, 16);
        } else {
            UiDraw.roundRect(g, x - 1, y - 1, 18, 18, 2, UiTheme.SURFACE_SUNKEN);
            UiDraw.icon(g, UiIcon.MEMBERS, x, y, 16, UiTheme.TEXT_MUTED);
        }
    }

    /** A change in flight: the role it asks for (null for removal) and when it was sent. */
    private record Pending(@Nullable String role, long since) {
    }
}
