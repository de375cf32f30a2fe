/*
 * Client screen listing a zone's log entries from an NBT payload, twelve per page. The constructor
 * converts each entry once into a Row. init builds the Back and page buttons, and render draws
 * only the current page's slice plus a page counter. The arrows change the page field and call
 * rebuildWidgets, which reruns init while the field keeps its value.
 */
package com.telrozo.protect.client.screen;

import com.telrozo.protect.client.ClientNet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

/**
 * Paged list of a zone's log entries.
 */
public final class ZoneLogsScreen extends Screen {
    /**
     * Rows per page; the row height in render is also 12 pixels, so a full page spans 144 pixels
     * below the top offset.
     */
    private static final int PER_PAGE = 12;

    private final String zoneName;
    /**
     * Filled once in the constructor and never changed afterwards, so paging just reslices the
     * same list.
     */
    private final List<Row> rows = new ArrayList<>();
    private int page = 0;

    private record Row(String player, String action, String pos) {
    }

    public ZoneLogsScreen(CompoundTag payload) {
        super(Component.translatable("tmpprotect.gui.logs.title", payload.getString("zone")));
        this.zoneName = payload.getString("zone");
        // getList returns an empty list when the key is missing or holds another type, so a
        // malformed payload shows the empty message instead of failing.
        ListTag entries = payload.getList("entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag e = entries.getCompound(i);
            rows.add(new Row(e.getString("player"), e.getString("action"),
                    e.getInt("x") + ", " + e.getInt("y") + ", " + e.getInt("z")));
        }
    }

    @Override
    protected void init() {
        // Everything is laid out from 200 pixels left of centre; render uses the same anchor, with
        // columns at +0, +110 and +260.
        int left = this.width / 2 - 200;
        addRenderableWidget(Button.builder(Component.translatable("tmpprotect.gui.back"),
                b -> ClientNet.refresh())
                .bounds(left, 24, 60, 20).build());

        int footY = this.height - 28;
        addRenderableWidget(Button.builder(Component.literal("◀"), b -> {
            if (page > 0) {
                page--;
                rebuildWidgets();
            }
        }).bounds(left, footY, 30, 20).build());
        addRenderableWidget(Button.builder(Component.literal("▶"), b -> {
            // The page is zero-based. With 30 rows, page 1 advances because 2*12=24 is below 30,
            // while page 2 stops because 36 is not.
            if ((page + 1) * PER_PAGE < rows.size()) {
                page++;
                rebuildWidgets();
            }
        }).bounds(left + 32, footY, 30, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        int left = this.width / 2 - 200;
        g.drawString(this.font, Component.translatable("tmpprotect.gui.logs.title", zoneName)
                .withStyle(ChatFormatting.GOLD), left, 10, 0xFFD700);

        // An empty list returns early, so no page counter is drawn.
        if (rows.isEmpty()) {
            g.drawString(this.font, Component.translatable("tmpprotect.gui.logs.empty")
                    .withStyle(ChatFormatting.DARK_GRAY), left, 52, 0x808080);
            return;
        } else {
            int top = 50;
            int start = page * PER_PAGE;
            // The second bound stops the loop on a short last page, e.g. rows 24 to 29 when 30
            // rows are shown on page 2.
            for (int i = 0; i < PER_PAGE && start + i < rows.size(); i++) {
                Row r = rows.get(start + i);
                int y = top + i * 12;
                g.drawString(this.font, Component.literal(r.player()).withStyle(ChatFormatting.WHITE), left, y, 0xFFFFFF);
                g.drawString(this.font, Component.literal(r.action()).withStyle(ChatFormatting.AQUA), left + 110, y, 0x55FFFF);
                g.drawString(this.font, Component.literal(r.pos()).withStyle(ChatFormatting.DARK_GRAY), left + 260, y, 0x808080);
            }
        }

        // Ceiling division: 30 rows give (30+11)/12 = 3 pages.
        int totalPages = Math.max(1, (rows.size() + PER_PAGE - 1) / PER_PAGE);
        g.drawString(this.font, Component.literal((page + 1) + " / " + totalPages),
                left + 70, this.height - 22, 0xAAAAAA);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while the screen is open.
        return false;
    }
}
