package com.telrozo.protect.client.render;

import com.telrozo.protect.client.ui.UiTheme;
import com.telrozo.protect.item.ZoneEditorItem;
import com.telrozo.protect.item.ZoneViewerItem;
import com.telrozo.protect.network.ZoneOutlinesS2C;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side store of the zone outline snapshot the server pushes, plus helpers
 * to find the zone tool the local player holds.
 */
public final class ClientOutlines {

    /** How the held tool shapes what is drawn. */
    public enum Mode {
        /** Zone editor in edit mode. */
        EDIT,
        /** Zone editor in view mode. */
        VIEW,
        /** Zone viewer item. */
        VIEWER;

        /** Whether the selection is the focus (edit mode only). */
        public boolean focusesSelection() {
            // VIEW and VIEWER both return false, so only the editor in edit mode puts the
            // selection first.
            return this == EDIT;
        }
    }

    // ---- records -------------------------------------------------------

    /** A held zone tool and the outline {@link Mode} it selects. */
    public record Held(class_1799 stack, Mode mode) {}

    /** One zone box with inclusive corners. */
    public record Box(String name, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
            boolean enabled, int priority, int color) {

        /**
         * Corners are inclusive, so min 0 and max 9 span 10 blocks.
         */
        public int sizeX() { return maxX - minX + 1; }
        public int sizeY() { return maxY - minY + 1; }
        public int sizeZ() { return maxZ - minZ + 1; }
        /**
         * Widened to long because an int product overflows, for example at 2000 per side.
         */
        public long volume() { return (long) sizeX() * sizeY() * sizeZ(); }

        /** Block-inclusive containment. */
        public boolean contains(int x, int y, int z) {
            return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
        }

        /** Squared distance from a point to the box volume — 0 when inside. */
        public double distanceSq(double x, double y, double z) {
            // The far face is max + 1 because the max block is included. With minX 0, maxX 9 and x
            // = 12.0, dx is 2.0; inside the box each term is 0.
            double dx = Math.max(0.0, Math.max(minX - x, x - (maxX + 1)));
            double dy = Math.max(0.0, Math.max(minY - y, y - (maxY + 1)));
            double dz = Math.max(0.0, Math.max(minZ - z, z - (maxZ + 1)));
            return dx * dx + dy * dy + dz * dz;
        }
    }

    /** One frame's worth of state. Immutable; swapped atomically. */
    public record Snapshot(String dimension, List<Box> zones, @Nullable class_2338 pos1, @Nullable class_2338 pos2) {
        /**
         * forLevel treats an empty dimension as no snapshot, so this is never drawn.
         */
        public static final Snapshot EMPTY = new Snapshot("", List.of(), null, null);

        public boolean hasSelection() {
            return pos1 != null && pos2 != null;
        }

        /**
         * abs + 1 allows either corner order: 5 and 2 give 4. Each axis is 0 until both corners
         * are set.
         */
        public int selectionX() { return hasSelection() ? Math.abs(pos1.method_10263() - pos2.method_10263()) + 1 : 0; }
        public int selectionY() { return hasSelection() ? Math.abs(pos1.method_10264() - pos2.method_10264()) + 1 : 0; }
        public int selectionZ() { return hasSelection() ? Math.abs(pos1.method_10260() - pos2.method_10260()) + 1 : 0; }

        /**
         * The enabled zone containing a position: the highest priority wins, the
         * smaller volume breaks a tie.
         */
        @Nullable
        public Box primaryAt(class_2338 pos) {
            Box best = null;
            for (Box b : zones) {
                // Disabled zones are skipped even when they contain the position.
                if (!b.enabled() || !b.contains(pos.method_10263(), pos.method_10264(), pos.method_10260())) continue;
                // With equal priority and volume the first zone in list order is kept.
                if (best == null || b.priority() > best.priority()
                        || (b.priority() == best.priority() && b.volume() < best.volume())) {
                    best = b;
                }
            }
            return best;
        }
    }

    // ---- state ---------------------------------------------------------

    private static volatile Snapshot current = Snapshot.EMPTY;

    private ClientOutlines() {}

    // ---- ingest --------------------------------------------------------

    /** Applies a server zone snapshot; an empty one clears all outlines. */
    public static void accept(ZoneOutlinesS2C msg) {
        // Keeps the empty case on the shared EMPTY instance instead of a new snapshot with no
        // zones.
        if (msg.isEmpty()) {
            current = Snapshot.EMPTY;
            return;
        }
        List<Box> boxes = new ArrayList<>(msg.zones().size());
        for (ZoneOutlinesS2C.Entry e : msg.zones()) {
            // The color is derived from the name once here, not on every frame.
            boxes.add(new Box(e.name(), e.minX(), e.minY(), e.minZ(), e.maxX(), e.maxY(), e.maxZ(),
                    e.enabled(), e.priority(), UiTheme.zoneColor(e.name())));
        }
        // One volatile write of an unmodifiable list, so a reader sees either the old or the new
        // snapshot and never a partly built one.
        current = new Snapshot(msg.dimension(), List.copyOf(boxes), msg.pos1(), msg.pos2());
    }

    public static void clear() {
        current = Snapshot.EMPTY;
    }

    // ---- queries -------------------------------------------------------

    /** The current snapshot; reference-copy to read it consistently within one frame. */
    public static Snapshot get() {
        return current;
    }

    /** The snapshot for {@code level}, or null when it is empty or belongs to another dimension. */
    @Nullable
    public static Snapshot forLevel(@Nullable class_1937 level) {
        Snapshot s = current;
        if (level == null || s.dimension().isEmpty()) return null;
        // Matches on the dimension identifier string, so a snapshot from another dimension is
        // hidden rather than drawn at wrong coordinates.
        return s.dimension().equals(level.method_27983().method_29177().toString()) ? s : null;
    }

    /** The zone tool the local player holds (main hand first), with its mode, or null. */
    @Nullable
    public static Held held(class_1657 player) {
        Held main = toolOf(player.method_6047());
        // The offhand is checked only when the main hand holds no zone tool.
        return main != null ? main : toolOf(player.method_6079());
    }

    @Nullable
    private static Held toolOf(class_1799 stack) {
        if (stack.method_7960()) return null;
        if (stack.method_7909() instanceof ZoneEditorItem) {
            // The view/edit flag is read from the stack each call, so toggling it takes effect on
            // the next frame.
            return new Held(stack, ZoneEditorItem.isViewMode(stack) ? Mode.VIEW : Mode.EDIT);
        }
        if (stack.method_7909() instanceof ZoneViewerItem) {
            return new Held(stack, Mode.VIEWER);
        }
        return null;
    }
}
