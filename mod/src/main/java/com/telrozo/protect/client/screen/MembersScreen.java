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

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/** Экран участников зоны: роли, удаление и добавление игроков. */
public final class MembersScreen extends UiScreen {

    /**
     * With `ROW_H` 26, the 18 px trash and 16 px segments at y + 4 and y + 5 sit centred in the
     * row.
     */
    private static final int ROW_H = 26;
    private static final int ROW_GAP = 3;
    /** Высота подвала с полем ввода и кнопкой добавления. */
    private static final int FOOTER_H = 30;
    /** Размер корзины справа в строке. */
    private static final int TRASH = 18;
    /** Высота чипа-кандидата онлайн в подвале. */
    private static final int CHIP_H = 14;

    /** Строка, чьё действие ещё идёт (ждёт события от сервера), дольше — считаем, что пропало. */
    private static final long PENDING_TIMEOUT = 5_000L;
    /** Сколько мерцает строка после того, как участник появился (только что добавлен). */
    private static final long FLASH = 1_500L;

    /** Роли по возрастанию полномочий — сегменты в строке участника. */
    private static final String[] ROLES = {"MEMBER", "MODERATOR", "OWNER"};
    /** Иконка роли — вместо текстовой подписи на узкой строке. */
    private static final UiIcon[] ROLE_ICONS = {UiIcon.MEMBERS, UiIcon.SHIELD, UiIcon.STAR};
    /**
     * `ROLE_COLORS`, `ROLES` and `ROLE_ICONS` are indexed together. All three need the same length
     * and order, lowest role first.
     */
    private static final int[] ROLE_COLORS = {
            UiDraw.mix(0xFF8C76A3, 0xFFC9B4DC, 0.4F), // MEMBER — серый
            0xFFFFC23D,                               // MODERATOR — янтарный
            0xFFFFE06B                                 // OWNER — жёлтый
    };

    private final String zoneName;

    private UiTextField nameField;
    private UiScrollList<ClientState.Member> memberList;
    @Nullable private UiButton addButton;

    /** Заявка на роль ждёт подтверждения сервера: role == null → удаление. */
    private record Pending(@Nullable String role, long since) {}
    /** Плавное положение ползунка роли для каждой строки. */
    private final Map<UUID, UiAnim.Smooth> slides = new HashMap<>();
    private final Map<UUID, Pending> pending = new HashMap<>();
    /** Ник, отправленный на добавление и ждущий подтверждения сервера. */
    @Nullable private String pendingAdd;
    private long pendingAddAt;
    /** Имя только что добавленного участника — его строка мерцает. */
    @Nullable private String flashName;
    private long flashAt;
    private boolean revealFlash;

    /** Зона удалилась, пока мы её смотрели — уйти назад следующим тиком. */
    private boolean leaveOnTick;
    private int ticks;

    /** Кандидаты в подвале — онлайн-игроки сервера, ещё не в этой зоне, по фрагменту ввода. */
    private List<String> candidates = List.of();
    /** Текст строки подсказки, перенесённый не более чем на две строки. */
    private List<String> hintLines = List.of();

    // Разметка экрана (считается при сборке виджетов) — в ней живут отрисовка и клики.
    private int hintY;
    private int hintH;
    private int listY;
    private int footerY;
    private int chipsLeft;
    private int chipsRight;
    /** Ширина списка сейчас — клик разбирается по тому же макету, что и отрисовка. */
    private int rowW;

    public MembersScreen(ClientState state, Screen parent, String zoneName) {
        super(Component.m_237110_("tmpprotect.ui.members.title", fitName(zoneName)), state, parent);
        this.zoneName = zoneName;
    }

    @Override
    @Nullable
    protected Component subtitle() {
        ClientState.ZoneInfo z = state.zone(zoneName);
        if (z == null) return null;
        int n = z.members.size();
        String dim = UiDraw.ellipsize(f_96547_, ControlCenterScreen.dimName(z.dimension).getString(), 140);
        return Component.m_237110_(
                        n == 1 ? "tmpprotect.ui.members.count.one" : "tmpprotect.ui.members.count", n)
                .m_130946_("  ·  ").m_130946_(dim);
    }

    @Override
    protected void build() {
        int right = px + pw - 8;
        m_142416_(UiButton.icon(right - 18, py + 6, 18, UiIcon.CLOSE,
                Component.m_237115_("tmpprotect.ui.close"), UiButton.Style.GHOST, this::closeAll));
        m_142416_(UiButton.icon(right - 38, py + 6, 18, UiIcon.CHEVRON_LEFT,
                Component.m_237115_("tmpprotect.ui.back"), UiButton.Style.GHOST, this::back));

        ClientState.ZoneInfo z = state.zone(zoneName);
        if (z == null) {
            // `build` returns here without a list or footer. `renderContent` draws nothing while
            // the zone is null.
            leaveOnTick = true; // зону кто-то удалил — уходим следующим тиком
            return;
        }

        footerY = py + ph - FOOTER_H;
        hintY = contentTop();
        hintLines = wrap(hintText(), pw - 20 - 40, 2);
        // One hint line fits in 22 px, two lines need 30 px.
        hintH = hintLines.size() > 1 ? 30 : 22;
        listY = hintY + hintH + 8;

        // The list is created once and reused by every rebuild. Only its bounds and items are
        // reset.
        if (memberList == null) {
            memberList = new UiScrollList<>(0, 0, 10, 10, ROW_H, ROW_GAP, this::renderRow, this::clickRow);
        }
        // The height is clamped at 0 when the footer and hint leave no room.
        memberList.setBounds(px + 10, listY, pw - 20, Math.max(0, footerY - 6 - listY));
        memberList.setItems(sorted(z));
        m_142416_(memberList);

        // Только что добавленный — прокрутить список к его строке.
        if (revealFlash && flashName != null) {
            int i = memberIndex(flashName);
            if (i >= 0) memberList.ensureVisible(i);
        }
        revealFlash = false;

        buildFooter(z);
    }

    /** Подвал: поле ввода, онлайн-игроки одним списком и кнопка добавления. */
    private void buildFooter(ClientState.ZoneInfo z) {
        // The field is created only once, so typed text survives rebuilds. Candidates are filled
        // at creation.
        if (nameField == null) {
            nameField = new UiTextField(f_96547_, 0, 0, 10, 18,
                    Component.m_237115_("tmpprotect.ui.members.add.field"), UiIcon.MEMBERS);
            // Names are limited to 32 characters.
            nameField.m_94199_(32);
            // Только допустимые в нике символы: буквы/цифры и пара разделителей.
            nameField.m_94153_(MembersScreen::isNameText);
            nameField.m_94151_(s -> onNameTyped());
            updateCandidates();
        }

        Component addLabel = Component.m_237115_("tmpprotect.ui.members.add");
        // The button is at least 64 px wide.
        int addW = Math.max(64, f_96547_.m_92852_(addLabel) + 34); // иконка + отступы + текст
        // The field stays between 80 and 150 px wide.
        int fieldW = Math.max(80, Math.min(150, pw - 20 - addW - 10));
        int y = footerY + 6;
        nameField.setFrame(px + 10, y, fieldW, 18);
        m_142416_(nameField);

        // The button is recreated on every build. `updateAddButton` reapplies the enabled state
        // and tooltip.
        addButton = new UiButton(px + pw - 10 - addW, y, addW, 18, addLabel, UiIcon.PLUS,
                UiButton.Style.PRIMARY, this::submit);
        m_142416_(addButton);
        updateAddButton();

        chipsLeft = px + 10 + fieldW + 10;
        chipsRight = px + pw - 10 - addW - 10;

        // Focus goes to the field only if nothing else already has it.
        if (z.members.isEmpty() && m_7222_() == null) m_7522_(nameField); // пустая зона — сразу в поле ввода
    }

    private Component hintText() {
        return Component.m_237115_(state.debug
                ? "tmpprotect.ui.members.debug" : "tmpprotect.ui.members.hint");
    }

    /** Зона исчезла — вернуться к родительскому экрану и передать ему новое состояние. */
    @Override
    public void refresh(ClientState newState) {
        // When the zone is gone, this screen switches to the parent and passes it the new state
        // instead of refreshing itself.
        if (newState.zone(zoneName) == null) {
            state = newState;
            if (f_96541_ != null) f_96541_.m_91152_(parent);
            if (parent instanceof TmpScreen tmp) tmp.refresh(newState); // вернулись назад — донесём ему свежее
            return;
        }
        super.refresh(newState);
    }

    /**
     * Свежий список участников только что пришёл. Ожидания сбрасываем, слайды ушедших строк
     * выкидываем; только что добавленный появился — запускаем вспышку его строки и просим
     * прокрутить к ней при сборке.
     */
    @Override
    protected void onStateChanged() {
        // Every state update clears all pending marks, on the assumption that fresh server state
        // already reflects the sent actions.
        pending.clear();
        ClientState.ZoneInfo z = state.zone(zoneName);
        if (z == null) return;

        // Slides of members who left are discarded, so the map tracks only current rows. A member
        // who is added again starts with a new slide.
        slides.keySet().removeIf(id -> z.members.stream().noneMatch(m -> m.id().equals(id)));
        // Any state update ends the add wait, whether or not the name arrived. The flash starts
        // only if the name is now a member.
        if (pendingAdd != null && isMember(z, pendingAdd)) {
            flashName = pendingAdd;
            flashAt = Util.m_137550_();
            revealFlash = true;
            // The field is cleared only if it still holds the added name, so text typed after
            // pressing add is kept.
            if (nameField != null
                    && nameField.m_94155_().trim().equalsIgnoreCase(pendingAdd)) {
                nameField.m_94144_(""); // добавлен — поле очищаем
            }
        }
        pendingAdd = null;
        if (nameField != null) {
            updateCandidates();
            updateSuggestion();
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (leaveOnTick) {
            leaveOnTick = false;
            back(); // зона исчезла
            return;
        }
        long now = Util.m_137550_();
        // Marks older than `PENDING_TIMEOUT` (5,000 ms) are dropped. A row whose server event
        // never came leaves the pending state and takes clicks again.
        pending.values().removeIf(p -> now - p.since() > PENDING_TIMEOUT);
        // The same timeout unlocks the add button and the footer status if no confirmation
        // arrives.
        if (pendingAdd != null && now - pendingAddAt > PENDING_TIMEOUT) {
            pendingAdd = null; // подтверждение не пришло — не держим замок на поле навсегда
            updateAddButton();
        }

        // On every 10th tick, which is half a second at 20 ticks per second, candidates are
        // rebuilt because players may have joined or left.
        if (nameField != null && ++ticks % 10 == 0) {
            updateCandidates(); // раз в полсекунды — список онлайн мог измениться
            updateSuggestion();
        }
    }

    // ---- Ввод ника ----

    /**
     * Ник на каждый символ: пересобрать кандидатов и подсказку, обновить кнопку,
     * прокрутить к уже набранному участнику.
     */
    private void onNameTyped() {
        updateCandidates();
        updateSuggestion();
        updateAddButton();
        // Набрал полностью ник участника — показываем его строку.
        int i = memberIndex(nameField.m_94155_().trim());
        if (i >= 0 && memberList != null) memberList.ensureVisible(i);
    }

    /** Собрать кандидатов из онлайн-игроков сервера, ещё не в этой зоне, по фрагменту ввода. */
    private void updateCandidates() {
        ClientState.ZoneInfo z = state.zone(zoneName);
        ClientPacketListener conn = f_96541_ != null ? f_96541_.m_91403_() : null;
        if (z == null || conn == null) {
            candidates = List.of();
            return;
        }
        String typed = nameField == null ? "" : nameField.m_94155_().trim().toLowerCase(Locale.ROOT);

        List<String> out = new ArrayList<>();
        for (PlayerInfo info : conn.m_105142_()) {
            String name = info.m_105312_().getName();
            if (name == null || name.isEmpty() || isMember(z, name)) continue;
            // An empty field lists every online player who is not yet a member.
            if (typed.isEmpty() || name.toLowerCase(Locale.ROOT).contains(typed)) out.add(name);
        }
        // Сначала те, что начинаются с ввода — это ведь и есть продолжение набора.
        out.sort(Comparator.<String>comparingInt(n ->
                        n.toLowerCase(Locale.ROOT).startsWith(typed) ? 0 : 1)
                .thenComparing(String.CASE_INSENSITIVE_ORDER));
        candidates = out;
    }

    /** Самое вероятное продолжение ввода — серой подсказкой в поле. */
    private void updateSuggestion() {
        String typed = nameField.m_94155_();
        String best = completion(typed);
        // The suggestion is the rest of the candidate, in the candidate's own case. Typed "ste"
        // with "Steve" shows "ve". `substring` is safe because `completion` guarantees a longer
        // prefix match.
        nameField.m_94167_(best != null ? best.substring(typed.length()) : null);
    }

    /** Первый по порядку кандидат, продолжающий фрагмент ввода. */
    @Nullable
    private String completion(String typed) {
        if (typed.isEmpty()) return null;
        String low = typed.toLowerCase(Locale.ROOT);
        for (String c : candidates) {
            // Only strictly longer names count as completions. A fully typed name gives no
            // suggestion, and Tab then goes on to normal handling.
            if (c.length() > typed.length() && c.toLowerCase(Locale.ROOT).startsWith(low)) return c;
        }
        return null;
    }

    /** Tab в поле: подставить подсказку целиком. */
    private boolean acceptCompletion() {
        String best = completion(nameField.m_94155_());
        if (best == null) return false;
        nameField.m_94144_(best);
        return true;
    }

    /** «Добавить» живёт, пока поле не пусто, игрока ещё нет в зоне и ничего не ждём. */
    private void updateAddButton() {
        if (addButton == null || nameField == null) return;
        ClientState.ZoneInfo z = state.zone(zoneName);
        String name = nameField.m_94155_().trim();
        boolean exists = z != null && !name.isEmpty() && isMember(z, name);
        addButton.enabled(!name.isEmpty() && !exists && pendingAdd == null);
        addButton.tooltip(Component.m_237110_("tmpprotect.ui.members.add.tip", name));
    }

    /** Одна заявка за раз; ждём, пока сервер подтвердит событием. */
    private void submit() {
        ClientState.ZoneInfo z = state.zone(zoneName);
        String typed = nameField.m_94155_().trim();
        if (z == null) return;

        if (typed.isEmpty()) {
            toasts.error(Component.m_237115_("tmpprotect.ui.members.add.need_name"));
            return;
        }
        if (isMember(z, typed)) {
            toasts.error(Component.m_237110_("tmpprotect.ui.members.add.exists", typed));
            return;
        }
        // Validation errors are shown even while an add is waiting. Only a second send is blocked.
        if (pendingAdd != null) return; // дождаться своего подтверждения

        // Написание ника берём у онлайн-игрока, если он совпадает без учёта регистра.
        String name = typed;
        for (String c : candidates) {
            if (c.equalsIgnoreCase(typed)) name = c;
        }
        ClientNet.run("member add " + zoneName + " " + name);
        pendingAdd = name;
        pendingAddAt = Util.m_137550_();
        updateAddButton();
    }

    /** Допустимые в нике символы — чтобы поле честно отвергало остальное. */
    private static boolean isNameText(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '.' || c == '-' || c == '+';
            if (!ok) return false;
        }
        return true;
    }

    // ---- Строка участника ----

    /** Раскладка строки участника: сегменты ролей и ширина ника. */
    private record RowLayout(int nameMax, int segX, int segW, boolean labels, int trashX) {}

    private RowLayout rowLayout(int w) {
        // Сегменты ролей — справа перед корзиной, корзина у самого края. Подписи влезают
        // лишь в широких списках; на узких сегмент ужимается до одной иконки.
        int trashX = w - TRASH - 5;
        int labelW = 0;
        for (int i = 0; i < ROLES.length; i++) labelW = Math.max(labelW, f_96547_.m_92852_(roleName(i)));
        int labelSeg = labelW + 12;
        int nameX = 32;
        // Text labels are used only if at least 68 px stay for the name. Example: w = 300 gives
        // trashX = 277. With a widest label of 50, labelSeg = 62 and 277 - 6 - 186 - 32 - 8 = 45,
        // so icons are used. Then segW = 22, segX = 277 - 6 - 66 = 205 and nameMax = 205 - 8 - 32
        // = 165.
        boolean labels = trashX - 6 - labelSeg * ROLES.length - nameX - 8 >= 68;
        int segW = labels ? labelSeg : 22;
        int segX = trashX - 6 - segW * ROLES.length;
        // nameMax is clamped at 0, so very narrow rows still pass a non-negative width to the text
        // fitting.
        return new RowLayout(Math.max(0, segX - 8 - nameX), segX, segW, labels, trashX);
    }

    /**
     * Строка участника: голова (или силуэт оффлайн) → ник и статус → ползунок ролей →
     * корзина у правого края.
     */
    private void renderRow(GuiGraphics g, ClientState.Member m, int index, int x, int y, int w, int h,
                           boolean hovered, int mouseX, int mouseY) {
        // Clicks read this value to rebuild the layout drawn in this frame.
        rowW = w; // запомнить для разбора кликов
        RowLayout l = rowLayout(w);
        Pending p = pending.get(m.id());
        boolean removing = p != null && p.role() == null;
        // Passing -1 as the mouse position turns off hover effects on segments and trash.
        boolean live = hovered && !removing; // удаляемая строка не интерактивна

        int role = roleIndex(m.role());
        int fill = hovered ? UiTheme.SURFACE_HOVER : UiTheme.SURFACE;
        int border = hovered ? UiDraw.lighten(UiTheme.BORDER, 0.15F) : UiTheme.BORDER_SOFT;
        // During a flash, the flash border replaces this typed-name border.
        if (matchesTyped(m.name())) border = 0xFFFFB547; // ник в поле ввода
        if (flashName != null && m.name().equalsIgnoreCase(flashName)) {
            float t = UiAnim.progress(flashAt, FLASH);
            // t runs from 0 to 1 over `FLASH` (1,500 ms). The row fades from a deep-accent tint
            // back to its normal fill.
            if (t < 1) { // мягкое сияние только что добавленной строки и медленное остывание
                fill = UiDraw.mix(UiDraw.mix(fill, UiTheme.ACCENT_DEEP, 0.45F), fill, UiAnim.easeInOutCubic(t));
                border = UiDraw.mix(UiTheme.ACCENT, border, UiAnim.easeInOutCubic(t));
            }
        }
        UiDraw.panel(g, x, y, w, h, 1, fill, border);

        // Роль — цветной полоской у левого края (всегда видна, не только в тултипе).
        UiDraw.roundRect(g, x + 1, y + 1, 3, h - 2, 1, ROLE_COLORS[role]);

        // Аватар — голова; оффлайн участник остаётся виден силуэтом.
        PlayerInfo info = playerInfo(m.id(), m.name());
        drawAvatar(g, info, x + 10, y + 5);

        // Ник и живой статус.
        int nx = x + 32;
        UiDraw.textFit(g, f_96547_, m.name(), nx, y + 4, l.nameMax(), removing ? UiTheme.TEXT_DIM : UiTheme.TEXT);
        Component status;
        int dot;
        if (p != null) {
            status = Component.m_237115_("tmpprotect.ui.members.pending");
            dot = UiDraw.alpha(0xFFFFB547, 0.5F + 0.5F * pulse());
        } else if (info != null) {
            status = Component.m_237115_("tmpprotect.ui.members.status.online");
            dot = 0xFF3DDC84;
        } else {
            status = Component.m_237115_("tmpprotect.ui.members.status.offline");
            dot = UiTheme.TEXT_MUTED;
        }
        UiDraw.roundRect(g, nx, y + 17, 4, 4, 1, dot);
        UiDraw.textFit(g, f_96547_, status.getString(), nx + 7, y + 15, l.nameMax() - 7,
                p != null ? 0xFFFFB547 : UiTheme.TEXT_MUTED);

        // Живые сегменты и корзина — если строка под курсором и не удаляется.
        int mx = live ? mouseX : -1;
        int my = live ? mouseY : -1;
        renderRoles(g, m, role, p, l, x, y, mx, my);
        renderTrash(g, m, l, x, y, mx, my);

        // The dimming overlay covers from just left of the segments to the row's right edge.
        if (removing) UiDraw.roundRect(g, x + l.segX() - 2, y + 2, w - l.segX(), h - 4, 1, 0xA02A1D3A);

        // The tooltip zone spans the avatar and name area: 24 px plus nameMax, starting at x + 8.
        if (live && inside(mouseX, mouseY, x + 8, y, 24 + l.nameMax(), h)) {
            tooltip(Component.m_237113_(m.name()),
                    Component.m_237110_("tmpprotect.ui.members.role.line", roleName(role)),
                    status);
        }
    }

    /**
     * Сегменты ролей — единый ползунок: тёмная плашка и плавно едущая пилюля под текущей
     * ролью, у каждой роли свой цвет. Наведение даёт лёгкую подсветку, ожидание
     * подтверждения — пульсацию. На узком списке вместо подписей — иконки.
     */
    private void renderRoles(GuiGraphics g, ClientState.Member m, int role, @Nullable Pending p,
                             RowLayout l, int x, int y, int mouseX, int mouseY) {
        int sx = x + l.segX();
        int sy = y + 5;
        int sw = l.segW();
        int sh = 16;
        int n = ROLES.length;
        UiDraw.roundRect(g, sx, sy, sw * n, sh, 1, UiTheme.SURFACE_SUNKEN); // общая плашка ползунка

        // Пилюля под текущей ролью плавно скользит при смене и красится
        // интерполированным цветом ролей.
        UiAnim.Smooth slide = slides.computeIfAbsent(m.id(), id -> new UiAnim.Smooth(role, 20F));
        slide.target(role);
        float pos = slide.get();
        // The pill position blends between two neighbouring role colours. For pos = 1.4, from = 1,
        // to = 2 and the mix is 0.4. At pos = 2 both are 2, so the mix stays on OWNER's colour and
        // never reads past the array.
        int from = Mth.m_14045_((int) Math.floor(pos), 0, n - 1);
        int to = Math.min(n - 1, from + 1);
        int color = UiDraw.mix(ROLE_COLORS[from], ROLE_COLORS[to], pos - from);
        // The pill's x is pos × segment width, so at a fractional pos it sits between two segments
        // while it moves.
        UiDraw.roundRect(g, sx + Math.round(pos * sw) + 1, sy + 1, sw - 2, sh - 2, 0,
                UiDraw.mix(UiTheme.SURFACE, color, 0.85F));

        int hover = -1;
        if (inside(mouseX, mouseY, sx, sy, sw * n, sh)) {
            // Integer division picks the segment under the cursor. The clamp keeps the index
            // inside 0..n-1.
            hover = Mth.m_14045_((mouseX - sx) / sw, 0, n - 1);
        }
        for (int i = 0; i < n; i++) {
            int cx = sx + i * sw;
            boolean waiting = p != null && ROLES[i].equals(p.role());
            if (waiting) {
                UiDraw.roundRect(g, cx + 1, sy + 1, sw - 2, sh - 2, 0,
                        UiDraw.alpha(ROLE_COLORS[i], 0.2F + 0.3F * pulse()));
            } else if (i == hover && i != role) {
                UiDraw.roundRect(g, cx + 1, sy + 1, sw - 2, sh - 2, 0, 0x1EFFFFFF); // лёгкая подсветка
            }
            // Чем ближе пилюля к сегменту, тем темнее его надпись — она «остаётся на пилюле».
            float cover = 1.0F - Math.min(1.0F, Math.abs(pos - i));
            int base = (i == hover || waiting) ? UiTheme.TEXT : UiTheme.TEXT_MUTED;
            int fg = UiDraw.mix(base, UiTheme.TEXT_ON_ACCENT, cover);
            if (l.labels()) {
                String s = UiDraw.ellipsize(f_96547_, roleName(i).getString(), sw - 4);
                g.m_280056_(f_96547_, s, cx + (sw - f_96547_.m_92895_(s)) / 2, sy + 4, fg, false);
            } else {
                UiDraw.icon(g, ROLE_ICONS[i], cx + (sw - 16) / 2, sy, 16, fg);
            }
        }
        if (hover >= 0) {
            tooltip(roleName(hover),
                    Component.m_237110_(hover == role ? "tmpprotect.ui.members.role.current"
                            : "tmpprotect.ui.members.role.set", m.name()));
        }
    }

    /** Корзина — справа в строке, без обводки, за сегментами ролей. */
    private void renderTrash(GuiGraphics g, ClientState.Member m, RowLayout l, int x, int y,
                             int mouseX, int mouseY) {
        int tx = x + l.trashX();
        int ty = y + 4; // по центру высокой строки
        boolean over = inside(mouseX, mouseY, tx, ty, TRASH, TRASH);
        if (over) {
            UiDraw.roundRect(g, tx, ty, TRASH, TRASH, 1, UiDraw.alpha(UiTheme.DANGER, 0.25F));
            tooltip(Component.m_237115_("tmpprotect.ui.members.remove"), Component.m_237113_(m.name()));
        }
        UiDraw.icon(g, UiIcon.TRASH, tx + 1, ty + 1, 16, over ? UiTheme.DANGER : UiTheme.TEXT_MUTED);
    }

    private boolean clickRow(ClientState.Member m, int index, double lx, double ly, int button) {
        if (button != 0) return false;
        Pending p = pending.get(m.id());
        if (p != null && p.role() == null) return false; // уже удаляется
        // This uses the width from the last rendered row, so clicks resolve against the same
        // layout that was drawn. The list width is the fallback until a row has been drawn.
        RowLayout l = rowLayout(rowW > 0 ? rowW : memberList.m_5711_());
        int ty = 4; // координаты клика — относительно строки
        // Корзина — через диалог подтверждения.
        if (lx >= l.trashX() && lx < l.trashX() + TRASH && ly >= ty && ly < ty + TRASH) {
            confirm(Component.m_237115_("tmpprotect.ui.members.remove.title"),
                    Component.m_237110_("tmpprotect.ui.members.remove.body", m.name(), zoneName),
                    Component.m_237115_("tmpprotect.ui.members.remove.go"), () -> {
                        ClientNet.run("member remove " + zoneName + " " + m.name());
                        // The row is marked only after the dialog is confirmed. Until a state
                        // update or the timeout, it is drawn dimmed and ignores clicks.
                        pending.put(m.id(), new Pending(null, Util.m_137550_()));
                    });
            return true;
        }
        int segEnd = l.segX() + l.segW() * ROLES.length;
        // The band 5..21 matches `renderRoles`, where sy = y + 5 and sh = 16. Keep them in step,
        // or clicks land on a different role than the one drawn.
        if (lx >= l.segX() && lx < segEnd && ly >= 5 && ly < 21) {
            // The cast truncates toward zero, like the integer division in `renderRoles`. The
            // clamp covers the last pixel at segEnd.
            int seg = Mth.m_14045_((int) ((lx - l.segX()) / l.segW()), 0, ROLES.length - 1);
            // Clicking the current role sends nothing and returns false.
            if (seg == roleIndex(m.role())) return false; // текущая роль уже выбрана
            ClientNet.run("member role " + zoneName + " " + m.name() + " " + ROLES[seg]);
            pending.put(m.id(), new Pending(ROLES[seg], Util.m_137550_()));
            return true;
        }
        return false;
    }

    // ---- Подсказка, пустой список и подвал ----

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        ClientState.ZoneInfo z = state.zone(zoneName);
        if (z == null || nameField == null) return;

        renderHint(g, mouseX, mouseY);
        if (z.members.isEmpty()) renderEmpty(g);
        renderFooter(g, z, mouseX, mouseY);
    }

    /** Строка-подсказка под шапкой; в режиме отладки — предупреждение. */
    private void renderHint(GuiGraphics g, int mouseX, int mouseY) {
        int x = px + 10;
        int w = pw - 20;
        int color = state.debug ? UiTheme.WARNING : UiTheme.INFO;
        UiDraw.panel(g, x, hintY, w, hintH, 1, UiTheme.SURFACE_SUNKEN, UiTheme.BORDER_SOFT);
        UiDraw.roundRect(g, x + 1, hintY + 1, 3, hintH - 2, 1, color);
        UiDraw.icon(g, state.debug ? UiIcon.WARNING : UiIcon.SHIELD,
                x + 10, hintY + (hintH - 16) / 2, 16, color);

        // This centres the lines vertically. One line in 22 px starts at (22 - 10) / 2 + 1 = 7.
        // Two lines in 30 px start at 6.
        int ty = hintY + (hintH - hintLines.size() * 10) / 2 + 1;
        for (String line : hintLines) {
            g.m_280056_(f_96547_, line, x + 32, ty, UiTheme.TEXT_DIM, false);
            ty += 10;
        }
        if (inside(mouseX, mouseY, x, hintY, w, hintH)) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.m_237115_("tmpprotect.ui.members.hint.title"));
            lines.add(Component.m_237115_("tmpprotect.ui.members.hint.more"));
            if (state.debug) lines.add(Component.m_237115_("tmpprotect.ui.members.debug")
                    .m_130938_(s -> s.m_178520_(0xFFB547)));
            tooltip(lines);
        }
    }

    /** Пустая зона: картинка, заголовок и как добавить первого участника. */
    private void renderEmpty(GuiGraphics g) {
        int cx = px + pw / 2;
        int bottom = footerY - 6;
        // The empty-state block sits a little above the middle of the list area and never above
        // `listY`.
        int cy = listY + Math.max(0, (bottom - listY) / 2 - 36);
        UiDraw.roundRect(g, cx - 15, cy, 30, 30, 5, 0x18FFFFFF);
        UiDraw.icon(g, UiIcon.MEMBERS, cx - 8, cy + 7, 16, UiTheme.TEXT_MUTED);

        Component title = Component.m_237115_("tmpprotect.ui.members.empty");
        UiDraw.textFit(g, f_96547_, title.getString(), cx - Math.min(f_96547_.m_92852_(title), pw - 40) / 2,
                cy + 38, pw - 40, UiTheme.TEXT_DIM);

        int ly = cy + 52;
        for (FormattedCharSequence line : f_96547_.m_92923_(
                Component.m_237115_("tmpprotect.ui.members.empty.hint"), Math.min(280, pw - 60))) {
            // Hint lines that would cross into the footer are not drawn.
            if (ly + 9 > bottom) break;
            g.m_280649_(f_96547_, line, cx - f_96547_.m_92724_(line) / 2, ly, UiTheme.TEXT_MUTED, false);
            ly += 10;
        }
    }

    /**
     * Подвал: между полем и кнопкой — чипы онлайн-игроков, ещё не в зоне; вместо них —
     * предупреждение, если набранный ник уже участник, или статус ожидания добавления.
     */
    private void renderFooter(GuiGraphics g, ClientState.ZoneInfo z, int mouseX, int mouseY) {
        g.m_280509_(px + 1, footerY, px + pw - 1, footerY + 1, UiTheme.BORDER_SOFT);
        UiDraw.roundRect(g, px + 1, footerY + 1, pw - 2, FOOTER_H - 2, 4, 0x40000000);

        int room = chipsRight - chipsLeft;
        // If less than 24 px lies between the field and the button, nothing is drawn in the strip.
        if (room < 24) return;
        int ty = footerY + 11;

        // Набранное имя уже в зоне — кнопка погасла, скажем почему.
        String typed = nameField.m_94155_().trim();
        if (!typed.isEmpty() && isMember(z, typed)) {
            UiDraw.icon(g, UiIcon.WARNING, chipsLeft, ty, 8, UiTheme.WARNING);
            UiDraw.textFit(g, f_96547_,
                    Component.m_237110_("tmpprotect.ui.members.add.exists", typed).getString(),
                    chipsLeft + 11, ty, room - 11, UiTheme.WARNING);
            return;
        }
        // Ждём подтверждения сервера после нажатия «Добавить».
        if (pendingAdd != null) {
            UiDraw.roundRect(g, chipsLeft, ty + 2, 4, 4, 1, UiDraw.alpha(0xFFFFB547, 0.5F + 0.5F * pulse()));
            UiDraw.textFit(g, f_96547_, Component.m_237115_("tmpprotect.ui.members.pending").getString(),
                    chipsLeft + 7, ty, room - 7, 0xFFFFB547);
            return;
        }

        List<Chip> chips = layoutChips();
        if (chips.isEmpty()) {
            UiDraw.textFit(g, f_96547_, Component.m_237115_("tmpprotect.ui.members.add.keys").getString(),
                    chipsLeft, ty, room, UiTheme.TEXT_MUTED);
            return;
        }

        int cy = footerY + 8;
        for (Chip c : chips) {
            boolean over = inside(mouseX, mouseY, c.x(), cy, c.w(), CHIP_H);
            // Кайма: наведение поднимает её в янтарь; точка-статус всегда зелёная.
            UiDraw.pill(g, c.x(), cy, c.w(), CHIP_H, over ? UiTheme.ACCENT : UiTheme.BORDER);
            UiDraw.pill(g, c.x() + 1, cy + 1, c.w() - 2, CHIP_H - 2, over ? UiTheme.SURFACE_SELECTED : UiTheme.SURFACE);
            UiDraw.roundRect(g, c.x() + 6, cy + 5, 4, 4, 1, 0xFF3DDC84);
            g.m_280056_(f_96547_, c.name(), c.x() + 13, cy + 3, over ? UiTheme.TEXT : UiTheme.TEXT_DIM, false);

            if (over) {
                tooltip(Component.m_237113_(c.name()),
                        Component.m_237115_("tmpprotect.ui.members.status.online"),
                        Component.m_237115_("tmpprotect.ui.members.online.pick"));
            }
        }

        // Не влезли все — счётчик остальных; их ники — в тултипе.
        int more = candidates.size() - chips.size();
        if (more > 0) {
            Chip last = chips.get(chips.size() - 1);
            String s = "+" + more;
            int sx = last.x() + last.w() + 5;
            // The counter is drawn only if it ends inside `chipsRight`.
            if (sx + f_96547_.m_92895_(s) <= chipsRight) {
                boolean over = inside(mouseX, mouseY, sx - 2, cy, f_96547_.m_92895_(s) + 4, CHIP_H);
                g.m_280056_(f_96547_, s, sx, cy + 3, over ? UiTheme.TEXT : UiTheme.TEXT_MUTED, false);
                if (over) tooltip(moreTooltip(chips.size()));
            }
        }
    }

    /** Чип кандидата в разложенном виде — чтобы клик попадал ровно туда, где нарисован. */
    private record Chip(String name, int x, int w) {}

    /** Чипы, влезшие в полосу, в порядке списка кандидатов. */
    private List<Chip> layoutChips() {
        List<Chip> out = new ArrayList<>();
        int x = chipsLeft;
        for (int i = 0; i < candidates.size(); i++) {
            String name = candidates.get(i);
            // A chip's width is the name plus 19 px for the dot and padding.
            int w = f_96547_.m_92895_(name) + 19; // точка + отступы + ник
            int left = candidates.size() - i - 1;
            // This reserves room for the "+N" counter of the names left after this one. With 5
            // candidates, at i = 1 it keeps the width of "+3" plus 7 px free. The last candidate
            // reserves nothing.
            int reserve = left > 0 ? f_96547_.m_92895_("+" + left) + 7 : 0; // место под «+N»
            // Layout stops at the first candidate that does not fit, so chips are always a prefix
            // of `candidates`. `moreTooltip(chips.size())` and the "+N" count depend on that.
            if (x + w > chipsRight - reserve) break;
            out.add(new Chip(name, x, w));
            x += w + 4;
        }
        return out;
    }

    /** Полоса чипов видна, когда добавление не ждёт ответа и набранное имя не участник. */
    private boolean chipsShown() {
        ClientState.ZoneInfo z = state.zone(zoneName);
        if (z == null || nameField == null || pendingAdd != null) return false;
        String typed = nameField.m_94155_().trim();
        return typed.isEmpty() || !isMember(z, typed);
    }

    /**
     * Тултип для тех, кто не влез в строку подвала: счётчик, дальше до двенадцати ников
     * через запятую и подсказка сузить поиск вводом.
     */
    private List<Component> moreTooltip(int from) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237110_("tmpprotect.ui.members.online.more", candidates.size() - from));
        // The tooltip shows at most 12 names, with a trailing ellipsis when more remain.
        int end = Math.min(candidates.size(), from + 12);
        String names = String.join(", ", candidates.subList(from, end))
                + (end < candidates.size() ? ", …" : "");
        lines.add(Component.m_237113_(names));
        lines.add(Component.m_237115_("tmpprotect.ui.members.online.narrow"));
        return lines;
    }

    /** Клик по чипу онлайн-игрока подставляет его ник в поле. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets handle the click first, and chips are checked only if no widget took it.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        // This must agree with the early returns in `renderFooter`, so clicks reach chips only
        // when chips are actually drawn.
        if (button != 0 || !chipsShown()) return false;
        int cy = footerY + 8;
        for (Chip c : layoutChips()) {
            if (inside(mouseX, mouseY, c.x(), cy, c.w(), CHIP_H)) {
                click();
                nameField.m_94144_(c.name());
                m_7522_(nameField);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (nameField != null && nameField.m_93696_()) {
            // These are the GLFW key codes: 258 Tab, 257 Enter, 335 keypad Enter, 256 Escape. They
            // are handled only while the name field has focus.
            if (key == 258 && acceptCompletion()) return true; // Tab — подставить подсказку
            if (key == 257 || key == 335) {                    // Enter — добавить
                submit();
                return true;
            }
            // Esc on an empty field falls through to super.
            if (key == 256 && !nameField.m_94155_().isEmpty()) { // Esc чистит поле, не экран
                nameField.m_94144_("");
                return true;
            }
        }
        return super.m_7933_(key, scan, modifiers);
    }

    private void closeAll() {
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    private static List<ClientState.Member> sorted(ClientState.ZoneInfo z) {
        List<ClientState.Member> out = new ArrayList<>(z.members);
        // Rows are sorted case-insensitively by name, and `memberIndex` searches in this order.
        out.sort(Comparator.comparing(ClientState.Member::name, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    /** Индекс строки с этим ником в списке участников (без учёта регистра), либо -1. */
    private int memberIndex(String name) {
        if (memberList == null || name.isEmpty()) return -1;
        List<ClientState.Member> items = memberList.items();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).name().equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    private static boolean isMember(ClientState.ZoneInfo z, String name) {
        for (ClientState.Member m : z.members) {
            if (m.name().equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /** Набранное имя подсвечивает свою строку — отсюда и обводка. */
    private boolean matchesTyped(String name) {
        if (nameField == null) return false;
        String typed = nameField.m_94155_().trim();
        return !typed.isEmpty() && typed.equalsIgnoreCase(name);
    }

    private static int roleIndex(String role) {
        for (int i = 0; i < ROLES.length; i++) if (ROLES[i].equalsIgnoreCase(role)) return i;
        // An unrecognised or null role string maps to index 0.
        return 0; // неизвестная роль — как обычный участник
    }

    /** Название роли берёт локаль в момент показа — смена языка подхватывается сама. */
    private static Component roleName(int index) {
        return Component.m_237115_("tmpprotect.ui.members.role." + ROLES[index].toLowerCase(Locale.ROOT));
    }

    @Nullable
    private PlayerInfo playerInfo(@Nullable UUID id, String name) {
        ClientPacketListener conn = f_96541_ != null ? f_96541_.m_91403_() : null;
        if (conn == null) return null;
        PlayerInfo info = id != null ? conn.m_104949_(id) : null;
        // The lookup tries the id first, then the name unless it is empty. Null means not online.
        return info != null || name.isEmpty() ? info : conn.m_104938_(name);
    }

    /** Разбить текст не больше чем на maxLines строк (остаток — с «…» на последней). */
    private List<String> wrap(Component text, int width, int maxLines) {
        List<FormattedText> parts = f_96547_.m_92865_().m_92414_(text, Math.max(20, width), Style.f_131099_);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < parts.size() && i < maxLines; i++) out.add(parts.get(i).getString().trim());
        if (parts.size() > maxLines) {
            StringBuilder rest = new StringBuilder();
            for (int i = maxLines - 1; i < parts.size(); i++) rest.append(parts.get(i).getString().trim()).append(' ');
            out.set(maxLines - 1, UiDraw.ellipsize(f_96547_, rest.toString().trim(), width));
        }
        return out;
    }

    private static float pulse() {
        // The value goes from 0 to 1 with a period of about 2π × 160 ≈ 1,005 ms.
        return 0.5F + 0.5F * (float) Math.sin(Util.m_137550_() / 160D);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // The box is half-open: the left and top edges are inside, the right and bottom edges
        // outside.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    /** Имя зоны, ужатое по ширине для заголовка. */
    static String fitName(String name) {
        return UiDraw.ellipsize(Minecraft.m_91087_().f_91062_, name, 150);
    }

    /** Голова игрока 16×16 в тайле, либо силуэт-иконка, если он сейчас оффлайн. */
    static void drawAvatar(GuiGraphics g, @Nullable PlayerInfo info, int x, int y) {
        if (info != null) {
            UiDraw.roundRect(g, x - 1, y - 1, 18, 18, 2, UiTheme.BORDER);
            PlayerFaceRenderer.m_280354_(g, info.m_105337_(), x, y, 16);
        } else {
            UiDraw.roundRect(g, x - 1, y - 1, 18, 18, 2, UiTheme.SURFACE_SUNKEN);
            UiDraw.icon(g, UiIcon.MEMBERS, x, y, 16, UiTheme.TEXT_MUTED);
        }
    }
}
