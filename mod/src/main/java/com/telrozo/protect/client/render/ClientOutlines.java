package com.telrozo.protect.client.render;

import com.telrozo.protect.client.ui.UiTheme;
import com.telrozo.protect.item.ZoneEditorItem;
import com.telrozo.protect.item.ZoneViewerItem;
import com.telrozo.protect.network.ZoneOutlinesS2C;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side store of the active dimension's protected-zone volumes (pushed by
 * {@link ZoneOutlinesS2C}) and the local player's selection positions, plus a lookup for the
 * protection tool in hand.
 */
public final class ClientOutlines {
	/** The mode of the held protection tool. */
	public enum Mode {
		EDIT,
		VIEW,
		VIEWER;

		/** Whether this mode focuses on the selection (only EDIT). */
		public boolean focusesSelection() {
			return this == EDIT;
		}
	}

	/** The tool the local player holds, and its mode. */
	public record Held(ItemStack stack, Mode mode) {}

	/** One zone's footprint plus its cached display color (looked up once per snapshot, not per frame). */
	public record Box(
			String name,
			int minX, int minY, int minZ,
			int maxX, int maxY, int maxZ,
			boolean enabled,
			int priority,
			int color) {

		/**
		 * Inclusive bounds, so min == max gives 1.
		 */
		public int sizeX() {
			return maxX - minX + 1;
		}

		public int sizeY() {
			return maxY - minY + 1;
		}

		public int sizeZ() {
			return maxZ - minZ + 1;
		}

		public long volume() {
			// The long cast avoids int overflow: 2000 × 2000 × 1000 is 4,000,000,000, beyond int
			// range.
			return (long) sizeX() * sizeY() * sizeZ();
		}

		public boolean contains(int x, int y, int z) {
			return x >= minX && x <= maxX
					&& y >= minY && y <= maxY
					&& z >= minZ && z <= maxZ;
		}

		/**
		 * Squared distance from a point to this box's volume (0 when inside) — box extents are
		 * inclusive block coords, so the cube spans each axis' full block range.
		 */
		public double distanceSq(double x, double y, double z) {
			// Extents are inclusive block coordinates, so the far face sits at max + 1: minX 0,
			// maxX 2 covers 0 to 3, and x = 5 gives dx = 2.
			double dx = Math.max(0.0, Math.max(minX - x, x - (maxX + 1)));
			double dy = Math.max(0.0, Math.max(minY - y, y - (maxY + 1)));
			double dz = Math.max(0.0, Math.max(minZ - z, z - (maxZ + 1)));
			return dx * dx + dy * dy + dz * dz;
		}
	}

	/**
	 * One complete replace of the outline state; {@link #EMPTY} (never null) when there is
	 * nothing to show.
	 */
	public record Snapshot(String dimension, List<Box> zones, @Nullable BlockPos pos1, @Nullable BlockPos pos2) {
		public static final Snapshot EMPTY = new Snapshot("", List.of(), null, null);

		public boolean hasSelection() {
			return pos1 != null && pos2 != null;
		}

		/** Selection extents on each axis (0 when no complete selection). */
		public int selectionX() {
			// The +1 counts both ends: x 3 and 5 give 3.
			return hasSelection() ? Math.abs(pos1.m_123341_() - pos2.m_123341_()) + 1 : 0;
		}

		public int selectionY() {
			return hasSelection() ? Math.abs(pos1.m_123342_() - pos2.m_123342_()) + 1 : 0;
		}

		public int selectionZ() {
			return hasSelection() ? Math.abs(pos1.m_123343_() - pos2.m_123343_()) + 1 : 0;
		}

		/** The box on top of the stack at {@code pos}: highest priority, ties by smallest volume. */
		@Nullable
		public Box primaryAt(BlockPos pos) {
			Box best = null;
			for (Box b : zones) {
				// Disabled zones never win. The strict comparisons keep the earlier list entry
				// when priority and volume both tie.
				if (b.enabled()
						&& b.contains(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
						&& (best == null
								|| b.priority() > best.priority()
								|| (b.priority() == best.priority() && b.volume() < best.volume()))) {
					best = b;
				}
			}
			return best;
		}
	}

	/**
	 * The whole snapshot is replaced, never mutated, so one volatile read gives readers a
	 * consistent view.
	 */
	private static volatile Snapshot current = Snapshot.EMPTY;

	private ClientOutlines() {}

	/** Applies a server push. */
	public static void accept(ZoneOutlinesS2C msg) {
		if (msg.isEmpty()) {
			current = Snapshot.EMPTY;
			return;
		}
		var boxes = new ArrayList<Box>(msg.zones().size());
		for (ZoneOutlinesS2C.Entry e : msg.zones()) {
			boxes.add(new Box(
					e.name(),
					e.minX(), e.minY(), e.minZ(),
					e.maxX(), e.maxY(), e.maxZ(),
					e.enabled(),
					e.priority(),
					UiTheme.zoneColor(e.name())));
		}
		// Built fully before this single write and copied as an immutable list, so readers never
		// see a partial zone list.
		current = new Snapshot(msg.dimension(), List.copyOf(boxes), msg.pos1(), msg.pos2());
	}

	/** Drops all outlines. */
	public static void clear() {
		current = Snapshot.EMPTY;
	}

	/** The stored snapshot (possibly a different dimension) — filter by level at the draw site. */
	public static Snapshot get() {
		return current;
	}

	/**
	 * The snapshot for {@code level}, or {@code null} when it's empty or belongs to another
	 * dimension (single level read plus compares, no allocation — fine per render frame).
	 */
	@Nullable
	public static Snapshot forLevel(@Nullable Level level) {
		// Read once so the checks and the returned value come from the same snapshot.
		Snapshot s = current;
		// EMPTY carries an empty dimension, so this also catches "nothing to show".
		if (level == null || s.dimension().isEmpty()) {
			return null;
		}
		return s.dimension().equals(level.m_46472_().m_135782_().toString()) ? s : null;
	}

	/**
	 * The protection tool the player holds (main hand first), with its mode — or {@code null}
	 * when neither hand holds one.
	 */
	@Nullable
	public static Held held(Player player) {
		Held main = toolOf(player.m_21205_());
		return main != null ? main : toolOf(player.m_21206_());
	}

	@Nullable
	private static Held toolOf(ItemStack stack) {
		if (stack.m_41619_()) {
			return null;
		}
		// The editor is checked first and splits into VIEW or EDIT by its stack state.
		if (stack.m_41720_() instanceof ZoneEditorItem) {
			return new Held(stack, ZoneEditorItem.isViewMode(stack) ? Mode.VIEW : Mode.EDIT);
		}
		if (stack.m_41720_() instanceof ZoneViewerItem) {
			return new Held(stack, Mode.VIEWER);
		}
		return null;
	}
}
