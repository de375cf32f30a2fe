/*
 * Draws a HUD card after each GUI render while the local player holds a protection tool and the
 * stored outline snapshot belongs to the current level. The listener added by register calls
 * render, which resolves the tool and snapshot, builds a Content record of texts and natural
 * width, sizes and slides the card, then hands off to the header, zone-row and selection-row
 * painters. Static fields kept across frames record when the card appeared and when the zone under
 * the player last changed, driving the slide-in and the row pulse. These fields are only written
 * inside render.
 */
package com.telrozo.protect.client.render;

import com.telrozo.protect.client.ui.UiAnim;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiIcon;
import com.telrozo.protect.client.ui.UiTheme;

import java.text.NumberFormat;
import java.util.Objects;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

import org.jetbrains.annotations.Nullable;

/**
 * A compact HUD card in the top-left corner whenever the player holds the editor wand or the
 * viewer: the tool name and mode (edit / view), the zone under the player (accent-color
 * dot, name, priority) and the pending selection with its dimensions. Name widths are
 * fitted inside a min/max envelope; the panel slides in on enter and the zone row pulses on
 * zone changes.
 */
public final class WandHud {
	/**
	 * Pixel layout constants: MIN_W and MAX_W bound the card width, and HEADER_H is the header
	 * band down to its divider line.
	 */
	private static final int MARGIN = 6;
	private static final int PAD = 6;
	private static final int HEADER_H = 22;
	private static final int ROW_H = 13;
	private static final int MIN_W = 124;
	private static final int MAX_W = 196;

	/**
	 * Animation lengths in milliseconds, each measured from a stored start timestamp.
	 */
	private static final long SLIDE_MILLIS = 220;
	private static final long FLASH_MILLIS = 700;

	/**
	 * shown is cleared on every hidden frame, so shownAt marks the start of each fresh appearance
	 * and the slide replays.
	 */
	private static boolean shown;
	private static long shownAt;
	/**
	 * Starts empty, the same name used outside any zone, so appearing outside a zone never pulses;
	 * zoneChangedAt of 0 means no pulse.
	 */
	private static String lastZone = "";
	private static long zoneChangedAt;

	private WandHud() {}

	public static void register() {
		MinecraftForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) ->
				render(event.getGuiGraphics(), event.getPartialTick()));
	}

	private static void render(GuiGraphics g, float tickDelta) {
		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;
		ClientOutlines.Held held = player == null ? null : ClientOutlines.held(player);
		ClientOutlines.Snapshot snap = held == null ? null : ClientOutlines.forLevel(mc.f_91073_);
		// Hidden when the GUI is hidden or the debug overlay is shown.
		if (held == null || snap == null || mc.f_91066_.f_92062_ || mc.f_91066_.f_92063_) {
			shown = false;
			return;
		}

		long now = Util.m_137550_();
		if (!shown) {
			shown = true;
			shownAt = now;
		}
		ClientOutlines.Box zone = snap.primaryAt(player.m_20183_());
		String zoneName = zone == null ? "" : zone.name();
		if (!Objects.equals(zoneName, lastZone)) {
			// No pulse while the card is still sliding in.
			zoneChangedAt = now - SLIDE_MILLIS > shownAt ? now : 0L;
			lastZone = zoneName;
		}

		Font font = mc.f_91062_;
		Content c = content(font, held, snap, zone);
		// On narrow screens the lower bound also drops to maxW so the range never inverts: a
		// 150-wide screen gives 138 and 124, a 120-wide screen gives 108 for both.
		int maxW = Math.min(MAX_W, mc.m_91268_().m_85445_() - MARGIN * 2);
		int w = Mth.m_14045_(c.naturalWidth(), Math.min(MIN_W, maxW), maxW);
		// Header, 1px divider, 3px gap, zone row, optional selection row and bottom padding: 56
		// with a selection row, 43 without.
		int h = HEADER_H + 1 + 3 + ROW_H
				+ (c.selection() != null ? ROW_H : 0)
				+ PAD - 2;

		float slide = UiAnim.easeOutCubic(UiAnim.progress(shownAt, SLIDE_MILLIS));
		// At slide 0, x = 6 - (w + 6) = -w, fully off the left edge; at 1, x = MARGIN.
		int x = MARGIN - Math.round((1.0F - slide) * (w + MARGIN));
		int y = MARGIN;

		int accent = zone == null ? UiTheme.BORDER : zone.color();
		UiDraw.shadow(g, x, y, w, h, 4);
		UiDraw.panel(g, x, y, w, h, 4,
				UiDraw.withAlpha(UiTheme.PANEL, 230), UiTheme.BORDER);
		// Accent rail spanning the full height — the zone color at a glance.
		UiDraw.roundRect(g, x + 1, y + 1, 3, h - 2, 1, accent);

		renderHeader(g, font, held, c, x, y, w);
		g.m_280509_(x + PAD, y + HEADER_H, x + w - PAD, y + HEADER_H + 1, UiTheme.BORDER_SOFT);

		// Same offsets as the height sum, so the rows sit just under the divider.
		int rowY = y + HEADER_H + 1 + 3;
		renderZoneRow(g, font, zone, x, rowY, w, now);
		if (c.selection() != null) {
			renderSelectionRow(g, font, snap, c.selection(), c.selectionMuted(), x, rowY + ROW_H, w);
		}
	}

	/** The resolved strings for one frame, plus the natural card width they require. */
	private record Content(
			Component title,
			Component mode,
			int modeColor,
			Component zoneText,
			@Nullable Component selection,
			boolean selectionMuted,
			int naturalWidth) {}

	private static Content content(Font font, ClientOutlines.Held held, ClientOutlines.Snapshot snap,
			@Nullable ClientOutlines.Box zone) {
		Component title = held.stack().m_41720_().m_41466_();

		ClientOutlines.Mode mode = held.mode();
		Component modeText = Component.m_237115_(mode == ClientOutlines.Mode.EDIT
				? "tmpprotect.ui.hud.mode.edit"
				: "tmpprotect.ui.hud.mode.view");
		// EDIT gets its own label and color; VIEW and VIEWER share the view label and color.
		int modeColor = mode == ClientOutlines.Mode.EDIT ? -12723068 : -15811;

		Component zoneText = zone == null
				? Component.m_237115_("tmpprotect.ui.hud.outside")
				: Component.m_237113_(zone.name());

		Component selection = null;
		boolean muted = false;
		// Both corners set shows sizes and a grouped volume (corners 0,0,0 and 9,4,2 give 10×5×3,
		// 150). Neither set shows a muted hint only in EDIT mode, and otherwise no row. Exactly
		// one set shows the muted partial text.
		if (snap.hasSelection()) {
			// Multiplied as long so large selections cannot overflow int.
			long volume = (long) snap.selectionX() * snap.selectionY() * snap.selectionZ();
			selection = Component.m_237110_("tmpprotect.ui.hud.selection",
					snap.selectionX(), snap.selectionY(), snap.selectionZ(),
					NumberFormat.getIntegerInstance().format(volume));
		} else if (snap.pos1() == null && snap.pos2() == null) {
			if (mode == ClientOutlines.Mode.EDIT) {
				selection = Component.m_237115_("tmpprotect.ui.hud.selection.none");
				muted = true;
			}
		} else {
			selection = Component.m_237115_("tmpprotect.ui.hud.selection.partial");
			muted = true;
		}

		// Natural content width: each row's own content edges plus padding.
		int header = PAD + 20 + font.m_92852_(title) + 8
				+ font.m_92852_(modeText) + 10 + PAD;
		// 12 covers the color dot and its gap; the badge adds its text plus 8 and an 8 gap before
		// it.
		int zoneRow = PAD + 12 + font.m_92852_(zoneText)
				+ (zone != null ? 8 + font.m_92895_("P" + zone.priority()) + 8 : 0)
				+ PAD;
		// 22 matches the text offset after the two corner chips in renderSelectionRow.
		int selRow = selection == null ? 0 : PAD + 22 + font.m_92852_(selection) + PAD;
		int natural = Math.max(header, Math.max(zoneRow, selRow)) + 2;
		return new Content(title, modeText, modeColor, zoneText, selection, muted, natural);
	}

	private static void renderHeader(GuiGraphics g, Font font, ClientOutlines.Held held,
			Content c, int x, int y, int w) {
		g.m_280480_(held.stack(), x + PAD, y + 3);

		int pillW = font.m_92852_(c.mode()) + 10;
		// The pill is right-aligned and the title only gets the space left before it, so the two
		// never overlap.
		int pillX = x + w - PAD - pillW;
		UiDraw.pill(g, pillX, y + 6, pillW, 11, UiDraw.alpha(c.modeColor(), 0.2F));
		g.m_280614_(font, c.mode(), pillX + 5, y + 8, c.modeColor(), false);

		int titleX = x + PAD + 20;
		UiDraw.textFit(g, font, c.title().getString(), titleX, y + 8,
				pillX - PAD - titleX, UiTheme.TEXT);
	}

	private static void renderZoneRow(GuiGraphics g, Font font, @Nullable ClientOutlines.Box zone,
			int x, int y, int w, long now) {
		if (zone == null) {
			int iconX = x + PAD;
			UiDraw.icon(g, UiIcon.GLOBE, iconX, y + 1, 8, UiTheme.TEXT_MUTED);
			UiDraw.textFit(g, font, Component.m_237115_("tmpprotect.ui.hud.outside").getString(),
					iconX + 12, y + 1, w - PAD * 2 - 12, UiTheme.TEXT_MUTED);
			return;
		}

		// flash is 1 minus the progress of FLASH_MILLIS since the change, and nothing is drawn
		// once it is no longer positive.
		if (zoneChangedAt > 0L) {
			float flash = 1.0F - UiAnim.progress(zoneChangedAt, FLASH_MILLIS);
			if (flash > 0.0F) {
				UiDraw.roundRect(g, x + 4, y - 2, w - 7, ROW_H, 2,
						UiDraw.alpha(UiDraw.withAlpha(zone.color(), 0x66), flash));
			}
		}

		int dotX = x + PAD + 1;
		UiDraw.roundRect(g, dotX, y + 1, 7, 7, 1, zone.color());

		String prio = "P" + zone.priority();
		int prioW = font.m_92895_(prio) + 8;
		int nameX = x + PAD + 12;
		// The name's width stops 4px short of the priority badge on the right.
		UiDraw.textFit(g, font, zone.name(), nameX, y + 1,
				x + w - PAD - prioW - 4 - nameX, UiTheme.TEXT);
		UiDraw.badge(g, font, prio, x + w - PAD - prioW, y - 1,
				UiDraw.alpha(-8085, 0.18F), -8085);
	}

	private static void renderSelectionRow(GuiGraphics g, Font font, ClientOutlines.Snapshot snap,
			Component text, boolean muted, int x, int y, int w) {
		int chipX = x + PAD + 1;
		// Uses the same corner colors as ZoneWorldRenderer, filled when that corner is set and
		// outlined when not.
		cornerChip(g, chipX, y + 2, ZoneWorldRenderer.CORNER_A, snap.pos1() != null);
		cornerChip(g, chipX + 8, y + 2, ZoneWorldRenderer.CORNER_B, snap.pos2() != null);
		// Text starts after both 6px chips, which are 8 apart.
		int textX = x + PAD + 12 + 10;
		UiDraw.textFit(g, font, text.getString(), textX, y + 1,
				x + w - PAD - textX, muted ? UiTheme.TEXT_MUTED : UiTheme.TEXT_DIM);
	}

	private static void cornerChip(GuiGraphics g, int x, int y, int color, boolean set) {
		if (set) {
			UiDraw.roundRect(g, x, y, 6, 6, 1, color);
		} else {
			UiDraw.outline(g, x, y, 6, 6, UiDraw.alpha(color, 0.6F));
		}
	}
}
