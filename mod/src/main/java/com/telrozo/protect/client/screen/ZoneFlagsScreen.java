/*
 * Edits one zone's flag overrides in pages. init() looks the zone up in the current ClientState,
 * rebuilds the category list and filtered catalog, then lays out one control row per flag on the
 * page; render() draws the labels for those same rows. Every edit is sent as a "/tmpprotect flag"
 * command and nothing changes locally. The screen updates only when refresh() receives a new
 * snapshot and rebuilds its widgets.
 */
package com.telrozo.protect.client.screen;

import com.telrozo.protect.client.ClientNet;
import com.telrozo.protect.client.ClientState;
import com.telrozo.protect.client.TmpScreen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Paged flag editor for one zone. */
public final class ZoneFlagsScreen extends Screen implements TmpScreen {

    /**
     * Seven rows per page at 24 pixels each place the list between y 52 and 220.
     */
    private static final int PER_PAGE = 7;
    private static final int ROW_H = 24;

    private ClientState state;
    private final String zoneName;
    private int page = 0;
    /**
     * Index into categories; it survives rebuilds and is clamped in init() if the catalog shrinks.
     */
    private int catIndex = 0;
    private List<String> categories = new ArrayList<>();
    private List<ClientState.FlagInfo> filtered = new ArrayList<>();
    /**
     * Keyed by flag id and cleared on every init(), so the Set and Add buttons read whichever box
     * was built for that id in the latest layout.
     */
    private final Map<String, EditBox> editors = new LinkedHashMap<>();

    public ZoneFlagsScreen(ClientState state, String zoneName) {
        super(Component.translatable("tmpprotect.gui.flags.title", zoneName));
        this.state = state;
        this.zoneName = zoneName;
    }

    @Override
    protected void init() {
        editors.clear();
        ClientState.ZoneInfo zone = state.zone(zoneName);
        // The zone can vanish after a refresh, for example once it is deleted, so the screen falls
        // back to the zone list.
        if (zone == null) {
            minecraft.setScreen(new ZoneListScreen(state));
            return;
        }

        // "all" comes first, followed by each category in the catalog order of its first
        // appearance, with no duplicates.
        categories = new ArrayList<>();
        categories.add("all");
        for (ClientState.FlagInfo f : state.catalog) {
            if (!categories.contains(f.category())) categories.add(f.category());
        }
        if (catIndex >= categories.size()) catIndex = 0;
        String cat = categories.get(catIndex);

        filtered = new ArrayList<>();
        for (ClientState.FlagInfo f : state.catalog) {
            if (!cat.equals("all") && !f.category().equals(cat)) continue;
            filtered.add(f);
        }
        // Last page index. For example, 15 flags give (14)/7 = 2, so pages 0 to 2; with no flags,
        // (-1)/7 truncates to 0.
        int maxPage = Math.max(0, (filtered.size() - 1) / PER_PAGE);
        if (page > maxPage) page = maxPage;

        // Controls sit in a 400-pixel-wide band centred on the screen.
        int left = width / 2 - 200;

        addRenderableWidget(Button.builder(Component.translatable("tmpprotect.gui.back"),
                b -> minecraft.setScreen(new ZoneListScreen(state)))
                .bounds(left, 24, 60, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cat: " + cat), b -> {
            // Wraps back to "all" after the last category and returns to the first page, since the
            // new filter may have fewer pages.
            catIndex = (catIndex + 1) % categories.size();
            page = 0;
            rebuildWidgets();
        }).bounds(left + 64, 24, 140, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("tmpprotect.gui.logs"),
                b -> ClientNet.requestLogs(zoneName)).bounds(left + 208, 24, 60, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("tmpprotect.gui.refresh"),
                b -> ClientNet.refresh()).bounds(left + 340, 24, 60, 20).build());

        int listTop = 52;
        int start = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE && start + i < filtered.size(); i++) {
            ClientState.FlagInfo f = filtered.get(start + i);
            int y = listTop + i * ROW_H;
            // Null when the zone has no override of its own, in which case the controls show the
            // catalog default.
            Object own = zone.flags.get(f.id());

            switch (f.type()) {
                case ClientState.TYPE_BOOL -> {
                    // Shows the effective value and sends its negation. For example, with default
                    // true and no override the button reads ALLOW, and a click sends "false".
                    boolean cur = own instanceof Boolean b ? b : f.defBool();
                    addRenderableWidget(Button.builder(
                            Component.literal(cur ? "ALLOW" : "DENY").withStyle(cur
                                    ? ChatFormatting.GREEN : ChatFormatting.RED),
                            btn -> ClientNet.run("flag set " + zoneName + " " + f.id() + " " + !cur))
                            .bounds(left + 210, y, 80, 20).build());
                }
                case ClientState.TYPE_INT -> {
                    EditBox box = new EditBox(font, left + 210, y + 1, 50, 18,
                            Component.literal(f.id()));
                    // An override of the wrong type also falls back to the default; on Set, the
                    // trimmed text is sent as typed, with no range check here.
                    int curInt = own instanceof Integer iv ? iv : f.defInt();
                    box.setValue(String.valueOf(curInt));
                    editors.put(f.id(), box);
                    addRenderableWidget(box);
                    addRenderableWidget(Button.builder(Component.translatable("tmpprotect.gui.set"), btn -> {
                        EditBox e = editors.get(f.id());
                        if (e != null) ClientNet.run("flag set " + zoneName + " " + f.id() + " " + e.getValue().trim());
                    }).bounds(left + 264, y, 44, 20).build());
                }
                case ClientState.TYPE_LIST -> {
                    EditBox box = new EditBox(font, left + 210, y + 1, 90, 18,
                            Component.literal(f.id()));
                    // Unlike int flags, the box starts empty and current list entries are not
                    // shown; Add skips blank input.
                    box.setHint(Component.translatable("tmpprotect.gui.entry"));
                    editors.put(f.id(), box);
                    addRenderableWidget(box);
                    addRenderableWidget(Button.builder(Component.translatable("tmpprotect.gui.add"), btn -> {
                        EditBox e = editors.get(f.id());
                        if (e != null && !e.getValue().trim().isEmpty())
                            ClientNet.run("flag add " + zoneName + " " + f.id() + " " + e.getValue().trim());
                    }).bounds(left + 304, y, 44, 20).build());
                }
                default -> { }
            }
            // Every row gets a reset button, including flags whose type matched no case above.
            addRenderableWidget(Button.builder(Component.translatable("tmpprotect.gui.reset"),
                    btn -> ClientNet.run("flag reset " + zoneName + " " + f.id()))
                    .bounds(left + 352, y, 48, 20).build());
        }

        int footY = height - 28;
        addRenderableWidget(Button.builder(Component.literal("◀"), b -> {
            if (page > 0) { page--; rebuildWidgets(); }
        }).bounds(left, footY, 30, 20).build());
        addRenderableWidget(Button.builder(Component.literal("▶"), b -> {
            // Advances only while items remain past this page. For example, with 14 flags on page
            // 1, 2*7 = 14 is not below 14, so nothing happens.
            if ((page + 1) * PER_PAGE < filtered.size()) { page++; rebuildWidgets(); }
        }).bounds(left + 32, footY, 30, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        int left = width / 2 - 200;

        g.drawString(font, Component.translatable("tmpprotect.gui.flags.title", zoneName)
                .withStyle(ChatFormatting.GOLD), left, 10, 0xFFD700);

        ClientState.ZoneInfo zone = state.zone(zoneName);
        // If the zone is gone, only the title is drawn.
        if (zone == null) return;

        int listTop = 52;
        int start = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE && start + i < filtered.size(); i++) {
            ClientState.FlagInfo f = filtered.get(start + i);
            // The 6-pixel offset lines the label up with its 20-pixel control row and leaves room
            // for the inherited note at y + 9.
            int y = listTop + i * ROW_H + 6;
            boolean own = zone.flags.containsKey(f.id());
            // Mod-provided flags are purple whether overridden or not; other flags are white when
            // set on the zone and grey when inherited.
            int color = f.isMod() ? 0xC080FF : (own ? 0xFFFFFF : 0xB0B0B0);
            g.drawString(font, f.id(), left, y, color);
            if (!own) {
                g.drawString(font, Component.translatable("tmpprotect.gui.inherited")
                        .withStyle(ChatFormatting.DARK_GRAY), left, y + 9, 0x606060);
            }
        }
        // Ceiling division with a floor of one, so an empty list still shows 1 / 1.
        int totalPages = Math.max(1, (filtered.size() + PER_PAGE - 1) / PER_PAGE);
        g.drawString(font, Component.literal((page + 1) + " / " + totalPages),
                left + 70, height - 22, 0xAAAAAA);
    }

    @Override
    public void refresh(ClientState newState) {
        this.state = newState;
        // rebuildWidgets() re-runs init(), which keeps page and catIndex but clamps them to the
        // new data.
        rebuildWidgets();
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
