/*
 * Lists zones in pages, with a create row on top. init() copies the zones from the current
 * ClientState and builds the create, refresh and debug controls, plus Flags, teleport, on/off and
 * delete buttons for each zone on the visible page. render() draws the matching names, summaries
 * and page counter. Actions go to the server as "/tmpprotect" commands, and results arrive through
 * refresh(), which swaps in the new state and rebuilds the widgets.
 */
package com.telrozo.protect.client.screen;

import com.telrozo.protect.Constants;
import com.telrozo.protect.client.ClientNet;
import com.telrozo.protect.client.ClientState;
import com.telrozo.protect.client.TmpScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Zone list + create row, paged. The opening screen of the GUI. */
public final class ZoneListScreen extends Screen implements TmpScreen {

    /**
     * Eight rows of 22 pixels starting at y 60 end at y 236.
     */
    private static final int PER_PAGE = 8;
    private static final int ROW_H = 22;

    private ClientState state;
    private int page = 0;
    /**
     * Rebuilt on every init(), so typed text is not carried over when the page turns or a refresh
     * arrives.
     */
    private EditBox nameField;
    private List<ClientState.ZoneInfo> view = new ArrayList<>();
    /**
     * Set only by tryCreate() and not reset in init(), so a message outlives rebuilds until the
     * next create attempt.
     */
    private Component status = Component.empty();

    public ZoneListScreen(ClientState state) {
        super(Component.translatable("tmpprotect.gui.title"));
        this.state = state;
    }

    @Override
    protected void init() {
        // Paging and the row lambdas work on this copy, which is taken at each init().
        view = new ArrayList<>(state.zones);
        // Clamps the page when zones were removed. For example, 9 zones give a max page of 1, and
        // dropping to 8 zones moves page 1 back to 0.
        int maxPage = Math.max(0, (view.size() - 1) / PER_PAGE);
        if (page > maxPage) page = maxPage;

        int left = width / 2 - 200;
        int top = 30;

        // Create row.
        nameField = new EditBox(font, left, top, 180, 18, Component.translatable("tmpprotect.gui.create.name"));
        nameField.setHint(Component.translatable("tmpprotect.gui.create.name"));
        nameField.setMaxLength(Constants.MAX_ZONE_NAME_LENGTH);
        addRenderableWidget(nameField);

        addRenderableWidget(Button.builder(Component.translatable("tmpprotect.gui.create"),
                        b -> tryCreate())
                .bounds(left + 186, top, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("tmpprotect.gui.refresh"),
                        b -> ClientNet.refresh())
                .bounds(left + 290, top, 50, 20).build());

        // Debug toggle (reflects server state).
        addRenderableWidget(Button.builder(
                        Component.literal(state.debug ? "Debug: ON" : "Debug: OFF"),
                        b -> ClientNet.run("debug " + !state.debug))
                .bounds(left + 342, top, 58, 20).build());

        int listTop = 60;
        int start = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE && start + i < view.size(); i++) {
            ClientState.ZoneInfo z = view.get(start + i);
            int y = listTop + i * ROW_H;
            int bx = left + 210;

            // The flags screen gets the same ClientState and looks the zone up by name.
            addRenderableWidget(Button.builder(Component.translatable("tmpprotect.gui.btn.flags"),
                            b -> minecraft.setScreen(new ZoneFlagsScreen(state, z.name)))
                    .bounds(bx, y, 50, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("tmpprotect.gui.btn.tp"),
                            b -> ClientNet.run("zone tp " + z.name))
                    .bounds(bx + 52, y, 40, 20).build());
            addRenderableWidget(Button.builder(Component.literal(z.enabled ? "ON" : "OFF"),
                            b -> ClientNet.run("zone enable " + z.name + " " + !z.enabled))
                    .bounds(bx + 94, y, 44, 20).build());
            // Removal is sent straight away, with no confirmation step in this screen.
            addRenderableWidget(Button.builder(Component.translatable("tmpprotect.gui.btn.delete"),
                            b -> ClientNet.run("zone remove " + z.name))
                    .bounds(bx + 140, y, 50, 20).build());
        }

        int footY = height - 30;
        addRenderableWidget(Button.builder(Component.literal("◀"), b -> {
            if (page > 0) { page--; rebuildWidgets(); }
        }).bounds(left, footY, 30, 20).build());
        addRenderableWidget(Button.builder(Component.literal("▶"), b -> {
            // For example, 16 zones on page 1 give 2*8 = 16, which is not below 16, so there is no
            // next page.
            if ((page + 1) * PER_PAGE < view.size()) { page++; rebuildWidgets(); }
        }).bounds(left + 32, footY, 30, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("tmpprotect.gui.close"),
                        b -> onClose())
                .bounds(left + 340, footY, 60, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        int left = width / 2 - 200;

        g.drawString(font, Component.translatable("tmpprotect.gui.title").withStyle(ChatFormatting.GOLD),
                left, 12, 0xFFD700);
        g.drawString(font, Component.translatable("tmpprotect.gui.zone_count", state.zones.size()),
                left + 290, 16, 0xAAAAAA);

        // Wand status line.
        Component sel = state.hasSelection()
                ? Component.translatable("tmpprotect.gui.create.sel_ok")
                .withStyle(ChatFormatting.GREEN)
                : Component.translatable("tmpprotect.gui.create.sel_none")
                .withStyle(ChatFormatting.DARK_GRAY);
        // Green when both wand corners are set in the snapshot, grey otherwise.
        g.drawString(font, sel, left, 51, 0xFFFFFF);
        if (!status.getString().isEmpty()) {
            g.drawString(font, status, left + 150, 51, 0xFFFFFF);
        }

        int listTop = 60;
        int start = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE && start + i < view.size(); i++) {
            ClientState.ZoneInfo z = view.get(start + i);
            int y = listTop + i * ROW_H + 6;
            int color = z.enabled ? 0xFFFFFF : 0x808080;
            g.drawString(font, z.name, left, y, color);
            // Drops the "minecraft:" namespace. For example, "minecraft:the_nether" with 3
            // overrides and 2 members reads "the_nether  3f  2p".
            String sub = z.dimension.replace("minecraft:", "")
                    + "  " + z.flagCount() + "f  " + z.memberCount + "p";
            g.drawString(font, Component.literal(sub).withStyle(ChatFormatting.DARK_GRAY),
                    left, y + 9, 0x606060);
        }

        // Ceiling division, never below one page.
        int totalPages = Math.max(1, (view.size() + PER_PAGE - 1) / PER_PAGE);
        g.drawString(font, Component.literal((page + 1) + " / " + totalPages),
                left + 70, height - 24, 0xAAAAAA);
    }

    /**
     * Checks run in order: a non-blank name, both wand corners, then no existing zone whose name
     * matches the normalized name ignoring case. The first failure sets a red status and sends
     * nothing.
     */
    private void tryCreate() {
        String raw = nameField.getValue().trim();
        if (raw.isEmpty()) {
            status = Component.translatable("tmpprotect.gui.create.need_name")
                    .withStyle(ChatFormatting.RED);
            return;
        }
        if (!state.hasSelection()) {
            status = Component.translatable("tmpprotect.gui.create.need_wand")
                    .withStyle(ChatFormatting.RED);
            return;
        }
        // The normalized form is used only for the duplicate check; the raw trimmed name is what
        // gets sent.
        String norm = normalize(raw);
        for (ClientState.ZoneInfo z : state.zones) {
            if (z.name.equalsIgnoreCase(norm)) {
                status = Component.translatable("tmpprotect.gui.create.exists")
                        .withStyle(ChatFormatting.RED);
                return;
            }
        }
        // Success clears any earlier error before the command goes out.
        status = Component.empty();
        ClientNet.run("zone create " + raw);
    }

    /**
     * Lowercases with the root locale, keeps a–z, digits, '-' and '_', turns spaces into '_' and
     * drops everything else. For example, "My Zone!" becomes "my_zone".
     */
    private static String normalize(String raw) {
        StringBuilder sb = new StringBuilder();
        for (char c : raw.toLowerCase(Locale.ROOT).toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_') sb.append(c);
            else if (c == ' ') sb.append('_');
        }
        return sb.toString();
    }

    @Override
    public void refresh(ClientState newState) {
        this.state = newState;
        rebuildWidgets();
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
