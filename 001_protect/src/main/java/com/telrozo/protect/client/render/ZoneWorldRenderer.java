/*
 * Renders protection zones and the player's pending selection into the world each frame. Each of
 * the two registered callbacks first builds a Frame from the camera, the held mode, the current
 * zone and the zones sorted nearest first, and returns early when there is nothing to draw.
 * renderLines then writes edges, face grids and selection wireframes into a lines buffer.
 * renderSurfaces writes tiled translucent faces, selection fills and floating labels. All geometry
 * is made camera-relative and goes through line or face, which clip and fade it; the static
 * faceBudget and gridBudget counters are reset at the start of their pass, and both passes share
 * one lazily built buffer source that they flush in a finally block.
 */
package com.telrozo.protect.client.render;

import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiTheme;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5250;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws protection zones in the world: translucent faces and edge wireframes for
 * every zone (the current zone brighter), grid lines near the camera, the pulsing
 * selection with its corner markers, and floating labels. Edges and grid lines are
 * drawn in the debug-render event, faces and labels in the last world-render event.
 *
 * <p>Per-frame work is bounded by hard budgets, and everything is clipped to a
 * fixed distance around the camera.
 */
public final class ZoneWorldRenderer {
    /** No element reaches further from the camera than this. */
    private static final double CLIP = 192.0;
    /** Faces start fading past this distance, reaching zero at the clip distance. */
    private static final double FACE_FADE = 112.0;
    /** Per-face tessellation tile (wide zones fade smoothly instead of dimming as a unit). */
    private static final double FACE_TILE = 32.0;
    /**
     * Caps the tiles per face axis, so one face yields at most 36 quads; a clipped span of 384
     * blocks would need 12 tiles of 32, so it gets 6 tiles of 64 instead.
     */
    private static final int FACE_TILES_MAX = 6;
    /** Grid lines are drawn only within this distance of the camera, not across the whole bounds. */
    private static final double GRID_RANGE = 20.0;
    /**
     * Spacing in blocks between grid lines, counted from the zone's minimum corner; gridLines also
     * cuts each line into segments at these same boundaries.
     */
    private static final int GRID_STEP = 4;
    /**
     * Zone labels whose anchor lies further than this are not collected; drawLabel fades them over
     * the last quarter of the range, from 48 to 64 blocks.
     */
    private static final double LABEL_RANGE = 64.0;
    /**
     * The selection label reaches further and fades out between 96 and 128 blocks.
     */
    private static final double SELECTION_LABEL_RANGE = 128.0;
    /** Zones up to this size per axis get a top label; bigger zones anchor at their point nearest the camera. */
    private static final int LABEL_SMALL_ZONE = 48;
    /**
     * Width limit handed to UiDraw.ellipsize when a zone name is shortened for its label.
     */
    private static final int LABEL_NAME_WIDTH = 160;

    /**
     * Zone boxes, the selection and corner markers are grown by these margins, each larger than
     * the last, so the outlines of a selection or corner on a zone's face sit just outside it
     * rather than on the same plane.
     */
    private static final double INFLATE = 0.01;
    private static final double SELECTION_INFLATE = 0.02;
    private static final double CORNER_INFLATE = 0.035;
    /**
     * Distance along the look vector below which line endpoints are cut away, so no segment
     * reaches to or behind the camera.
     */
    private static final double NEAR = 0.1;
    /**
     * Per-frame caps: face quads across all boxes in renderSurfaces, grid segments across all
     * zones in renderLines, and zone labels (the selection label is added after this cap is
     * checked, so up to 25 labels can be drawn).
     */
    private static final int MAX_FACE_QUADS = 6000;
    private static final int MAX_GRID_SEGMENTS = 3000;
    private static final int MAX_LABELS = 24;

    /**
     * Colours of the first and second selection corners; CORNER_A is also the starting colour of
     * the selection pulse.
     */
    public static final int CORNER_A = 0xFFFFC23D;
    public static final int CORNER_B = 0xFFFF8F3A;
    /**
     * Replaces a zone's own colour while the zone is disabled.
     */
    private static final int DISABLED = 0xFF9A84B4;
    /**
     * Label background colour, scaled again by each label's fade in drawLabel.
     */
    private static final int LABEL_PLATE = UiDraw.withAlpha(UiTheme.PANEL, 180);

    /** Face opacity for zones other than the current one. */
    private static final float FACE_ALPHA = 0.07F;
    /**
     * Face opacity of the zone the player stands in; that zone's edges also use full base alpha
     * instead of EDGE_ALPHA.
     */
    private static final float FACE_ALPHA_CURRENT = 0.13F;
    private static final float EDGE_ALPHA = 0.8F;
    /** Peak opacity of grid lines (they also fade with distance to the camera). */
    private static final float GRID_ALPHA = 0.30F;
    /**
     * Selection and corner fills use these alphas directly, without zoneStrength or disabled
     * dimming.
     */
    private static final float SELECTION_FILL_ALPHA = 0.05F;
    private static final float CORNER_FILL_ALPHA = 0.20F;
    /** Zone strength while the held mode focuses the selection. */
    private static final float EDIT_DIM = 0.4F;
    /** Disabled zones read as ghosts. */
    private static final float DISABLED_DIM = 0.6F;
    /** Full period of the selection pulse. */
    private static final long PULSE_MILLIS = 1600L;

    /**
     * Null until buffers() first runs, then reused for every frame.
     */
    private static @Nullable class_4597.class_4598 buffers;

    /**
     * Remaining quads and segments for the current pass: reset at the start of renderSurfaces and
     * renderLines, decremented by face and gridLines, which stop emitting once the count is spent.
     */
    private static int faceBudget;
    private static int gridBudget;

    private ZoneWorldRenderer() {
    }

    /**
     * Each call adds both listeners again; a second call would draw everything twice.
     */
    public static void register() {
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register(ZoneWorldRenderer::renderLines);
        WorldRenderEvents.LAST.register(ZoneWorldRenderer::renderSurfaces);
    }

    /** Lazily created buffer source shared by both render events. */
    private static class_4597.class_4598 buffers() {
        // The same source is reused each frame, so no buffer source is built per frame.
        if (buffers == null) buffers = class_4597.method_22991(new class_287(4096));
        return buffers;
    }

    /**
     * One frame's view of the zone world: camera, held mode, current zone and the
     * zones sorted nearest first.
     */
    private record Frame(ClientOutlines.Snapshot snapshot, ClientOutlines.Mode mode, class_4184 camera,
                         double cx, double cy, double cz, float lx, float ly, float lz,
                         @Nullable ClientOutlines.Box current, @Nullable class_4604 frustum,
                         List<ClientOutlines.Box> nearestFirst) {
        /**
         * Maps axis index 0, 1, 2 to camera x, y, z; the lo/hi arrays and the face and grid code
         * use the same index convention.
         */
        double cam(int axis) {
            return axis == 0 ? cx : axis == 1 ? cy : cz;
        }

        /**
         * Zones drop to 40% strength while the held mode focuses the selection, so the selection
         * stands out; labels use 0.65 instead.
         */
        float zoneStrength() {
            return mode.focusesSelection() ? EDIT_DIM : 1.0F;
        }

        public @Nullable ClientOutlines.Box current() {
            return current;
        }

        public @Nullable class_4604 frustum() {
            return frustum;
        }
    }

    /**
     * Returns null, skipping the whole pass, when there is no player, the player holds nothing
     * ClientOutlines recognises, or the level has no snapshot or has neither zones nor either
     * selection corner.
     */
    private static @Nullable Frame frame(WorldRenderContext ctx) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return null;
        ClientOutlines.Held held = ClientOutlines.held(player);
        if (held == null) return null;
        ClientOutlines.Snapshot snap = ClientOutlines.forLevel(ctx.world());
        if (snap == null || snap.zones().isEmpty() && snap.pos1() == null && snap.pos2() == null) return null;

        class_4184 camera = ctx.camera();
        class_243 cam = camera.method_19326();
        Vector3f look = camera.method_19335();
        // Sorts a copy so the snapshot's list is left as it was; nearest-first order lets the
        // budgets and label cap favour close zones.
        List<ClientOutlines.Box> ordered = new ArrayList<>(snap.zones());
        ordered.sort(Comparator.comparingDouble(b -> b.distanceSq(cam.field_1352, cam.field_1351, cam.field_1350)));
        // The current zone is the snapshot's primary zone at the player's own position, not the
        // camera's.
        return new Frame(snap, held.mode(), camera, cam.field_1352, cam.field_1351, cam.field_1350,
                look.x(), look.y(), look.z(), snap.primaryAt(player.method_24515()), ctx.frustum(), ordered);
    }

    /**
     * Cheap culling before any geometry. The distance test uses CLIP² × 3, the squared
     * half-diagonal of a cube of half-side CLIP (about 332.6 blocks for 192). The frustum box is
     * padded by 0.5 below the minimum and 1.5 above the maximum (1 for the inclusive block plus
     * 0.5). A null frustum accepts every box.
     */
    private static boolean visible(Frame f, ClientOutlines.Box b) {
        if (b.distanceSq(f.cx(), f.cy(), f.cz()) > CLIP * CLIP * 3.0) return false;
        class_4604 frustum = f.frustum();
        return frustum == null || frustum.method_23093(new class_238(
                b.minX() - 0.5, b.minY() - 0.5, b.minZ() - 0.5,
                b.maxX() + 1.5, b.maxY() + 1.5, b.maxZ() + 1.5));
    }

    /**
     * Turns inclusive integer block bounds into world corners; hi adds 1 before inflating, e.g.
     * minX 10, maxX 12 and inflate 0.01 give x from 9.99 to 13.01.
     */
    private static double[] lo(ClientOutlines.Box b, double inflate) {
        return new double[]{b.minX() - inflate, b.minY() - inflate, b.minZ() - inflate};
    }

    private static double[] hi(ClientOutlines.Box b, double inflate) {
        return new double[]{b.maxX() + 1 + inflate, b.maxY() + 1 + inflate, b.maxZ() + 1 + inflate};
    }

    /**
     * Disabled zones take DISABLED whatever their own colour; the current zone is then lightened
     * by 0.3.
     */
    private static int zoneRgb(ClientOutlines.Box b, boolean current) {
        int base = b.enabled() ? b.color() : DISABLED;
        return current ? UiDraw.lighten(base, 0.3F) : base;
    }

    /**
     * Example: a disabled zone's edge in focus mode gets 0.8 × 0.4 × 0.6 = 0.192.
     */
    private static float zoneAlpha(Frame f, ClientOutlines.Box b, float base) {
        return base * f.zoneStrength() * (b.enabled() ? 1.0F : DISABLED_DIM);
    }

    /**
     * The phase runs from 0 to 1 once per PULSE_MILLIS and becomes an angle; the mix factor
     * derived from it moves between the two colours and back, so the colour repeats every 1.6 s.
     */
    private static int pulseColor() {
        float phase = (class_156.method_658() % PULSE_MILLIS) / (float) PULSE_MILLIS;
        return UiDraw.mix(CORNER_A, 0xFFFFE06B, 0.5F - 0.5F * class_3532.method_15362(phase * (float) (Math.PI * 2.0)));
    }

    /**
     * Runs in the debug-render event. Zone edges, grids and then selection wireframes share one
     * lines buffer; the grid budget is reset here, so nearer zones, visited first, get grid
     * segments before farther ones.
     */
    private static void renderLines(WorldRenderContext ctx) {
        Frame f = frame(ctx);
        if (f == null) return;
        class_4597.class_4598 source = buffers();
        class_4587 poses = ctx.matrixStack();
        poses.method_22903();
        try {
            // Vertices are already camera-relative when they reach line(), so the current pose
            // entry is used as it stands.
            class_4587.class_4665 pose = poses.method_23760();
            class_4588 lines = source.getBuffer(class_1921.method_23594());
            gridBudget = MAX_GRID_SEGMENTS;
            for (ClientOutlines.Box b : f.nearestFirst()) {
                if (!visible(f, b)) continue;
                boolean current = b == f.current();
                int rgb = zoneRgb(b, current);
                double[] lo = lo(b, INFLATE);
                double[] hi = hi(b, INFLATE);
                // The current zone's edges get full base alpha, and its grid gets 1.4 × GRID_ALPHA
                // = 0.42.
                boxEdges(lines, pose, f, lo, hi, rgb, zoneAlpha(f, b, current ? 1.0F : EDGE_ALPHA));
                faceGrids(lines, pose, f, b, lo, hi, rgb,
                        zoneAlpha(f, b, current ? GRID_ALPHA * 1.4F : GRID_ALPHA));
            }
            // Selection wireframes skip visible() and never touch the grid budget.
            selectionLines(lines, pose, f);
        } finally {
            // Flushing and restoring the pose stack in finally keeps the shared buffer source and
            // the context's matrix stack balanced even if drawing throws.
            source.method_22993();
            poses.method_22909();
        }
    }

    /**
     * Outlines the selection in the pulsing colour at full alpha and each set corner as a small
     * box. When both corners are the same block, the second is inflated twice as far so its
     * outline stays apart from the first.
     */
    private static void selectionLines(class_4588 vc, class_4587.class_4665 pose, Frame f) {
        ClientOutlines.Snapshot s = f.snapshot();
        if (s.hasSelection()) {
            boxEdges(vc, pose, f, selectionLo(s, SELECTION_INFLATE),
                    selectionHi(s, SELECTION_INFLATE), pulseColor(), 1.0F);
        }
        if (s.pos1() != null) {
            boxEdges(vc, pose, f, cornerLo(s.pos1(), CORNER_INFLATE), cornerHi(s.pos1(), CORNER_INFLATE), CORNER_A, 1.0F);
        }
        if (s.pos2() != null) {
            double inflate = s.pos2().equals(s.pos1()) ? CORNER_INFLATE * 2 : CORNER_INFLATE;
            boxEdges(vc, pose, f, cornerLo(s.pos2(), inflate), cornerHi(s.pos2(), inflate), CORNER_B, 1.0F);
        }
    }

    /** All twelve edges of the box. */
    private static void boxEdges(class_4588 vc, class_4587.class_4665 pose, Frame f, double[] lo, double[] hi,
                                 int rgb, float alpha) {
        double x0 = lo[0];
        double y0 = lo[1];
        double z0 = lo[2];
        double x1 = hi[0];
        double y1 = hi[1];
        double z1 = hi[2];
        // Four edges along x, then four along y, then four along z; each goes through line(), so
        // clipping and near-plane cutting apply per edge.
        line(vc, pose, f, x0, y0, z0, x1, y0, z0, rgb, alpha, alpha);
        line(vc, pose, f, x0, y1, z0, x1, y1, z0, rgb, alpha, alpha);
        line(vc, pose, f, x0, y0, z1, x1, y0, z1, rgb, alpha, alpha);
        line(vc, pose, f, x0, y1, z1, x1, y1, z1, rgb, alpha, alpha);
        line(vc, pose, f, x0, y0, z0, x0, y1, z0, rgb, alpha, alpha);
        line(vc, pose, f, x1, y0, z0, x1, y1, z0, rgb, alpha, alpha);
        line(vc, pose, f, x0, y0, z1, x0, y1, z1, rgb, alpha, alpha);
        line(vc, pose, f, x1, y0, z1, x1, y1, z1, rgb, alpha, alpha);
        line(vc, pose, f, x0, y0, z0, x0, y0, z1, rgb, alpha, alpha);
        line(vc, pose, f, x1, y0, z0, x1, y0, z1, rgb, alpha, alpha);
        line(vc, pose, f, x0, y1, z0, x0, y1, z1, rgb, alpha, alpha);
        line(vc, pose, f, x1, y1, z0, x1, y1, z1, rgb, alpha, alpha);
    }

    /**
     * Grid lines on every face plane within {@link #GRID_RANGE} of the camera, in
     * both directions across the face, spaced {@link #GRID_STEP} blocks from the
     * zone's minimum corner.
     */
    private static void faceGrids(class_4588 vc, class_4587.class_4665 pose, Frame f, ClientOutlines.Box b,
                                  double[] lo, double[] hi, int rgb, float alpha) {
        // Lines are anchored at the zone's integer minimum corner, not the inflated lo, so they
        // fall on whole block boundaries.
        int[] origin = {b.minX(), b.minY(), b.minZ()};
        for (int axis = 0; axis < 3; axis++) {
            for (int side = 0; side < 2; side++) {
                double plane = side == 0 ? lo[axis] : hi[axis];
                // A face plane more than GRID_RANGE from the camera along its own axis is skipped;
                // e.g. with the camera at y 70, a floor at y 40 gets no grid.
                if (Math.abs(plane - f.cam(axis)) > GRID_RANGE) continue;
                // ua and va are the two in-plane axes; calling gridLines twice with them swapped
                // draws both families of lines.
                int ua = (axis + 1) % 3;
                int va = (axis + 2) % 3;
                gridLines(vc, pose, f, axis, plane, ua, va, lo, hi, origin, rgb, alpha);
                gridLines(vc, pose, f, axis, plane, va, ua, lo, hi, origin, rgb, alpha);
            }
        }
    }

    /**
     * Grid lines running along axis {@code along}, stepping along {@code across},
     * both clipped to the span around the camera. Each line fades with distance.
     */
    private static void gridLines(class_4588 vc, class_4587.class_4665 pose, Frame f, int axis, double plane,
                                  int across, int along, double[] lo, double[] hi, int[] origin, int rgb, float alpha) {
        double cAcross = f.cam(across);
        double cAlong = f.cam(along);
        // [from, to] is the part of each line, along its own axis, that lies in the box and within
        // GRID_RANGE of the camera; an empty span draws nothing.
        double from = Math.max(lo[along], cAlong - GRID_RANGE);
        double to = Math.min(hi[along], cAlong + GRID_RANGE);
        if (from >= to) return;
        double start = Math.max(lo[across], cAcross - GRID_RANGE);
        // k indexes the first grid position at or past start, e.g. origin 10 and start 13.5 give k
        // = ceil(0.875) = 1 and u = 14.
        int k = (int) Math.ceil((start - origin[across]) / GRID_STEP);
        for (double u = origin[across] + k * (double) GRID_STEP; u <= Math.min(hi[across], cAcross + GRID_RANGE); u += GRID_STEP) {
            // Example: minX 10, maxX 17 (lo 9.99, hi 18.01) gives candidates 10, 14 and 18, of
            // which only 14 survives the half-block margin.
            if (u <= lo[across] + 0.5 || u >= hi[across] - 0.5) continue; // edges already drawn
            // Split the line at cell boundaries so each segment fades on its own.
            int j = (int) Math.floor((from - origin[along]) / GRID_STEP) + 1;
            for (double v0 = from; v0 < to; ) {
                double v1 = Math.min(to, origin[along] + j * (double) GRID_STEP);
                j++;
                // A boundary at or before v0 gives an empty segment; j has already advanced, so
                // the loop tries the next boundary.
                if (v1 <= v0) continue;
                // Checked per segment against the shared budget; once spent, this call and all
                // later gridLines calls return at their first segment. Segments then skipped for
                // low alpha still use up budget.
                if (gridBudget-- <= 0) return;
                double[] a = place(axis, plane, across, u, along, v0);
                double[] c = place(axis, plane, across, u, along, v1);
                float a0 = alpha * gridFade(f, a);
                float a1 = alpha * gridFade(f, c);
                // A segment is dropped only when both ends are nearly invisible (alpha 0.01 or
                // less).
                if (a0 > 0.01F || a1 > 0.01F) line(vc, pose, f, a[0], a[1], a[2], c[0], c[1], c[2], rgb, a0, a1);
                v0 = v1;
            }
        }
    }

    /**
     * Builds a point from a coordinate on axis and two in-plane coordinates; the three indices
     * must be distinct, as faceGrids arranges.
     */
    private static double[] place(int axis, double plane, int axisA, double a, int axisB, double b) {
        double[] p = new double[3];
        p[axis] = plane;
        p[axisA] = a;
        p[axisB] = b;
        return p;
    }

    /** Proximity fade for grid points: full at the camera, gone past {@link #GRID_RANGE}. */
    private static float gridFade(Frame f, double[] p) {
        double dx = p[0] - f.cx();
        double dy = p[1] - f.cy();
        double dz = p[2] - f.cz();
        // (1 − d/GRID_RANGE)² gives a quadratic falloff, e.g. d 10 gives 0.25 and d 20 or more
        // gives 0.
        double t = 1.0 - Math.sqrt(dx * dx + dy * dy + dz * dz) / GRID_RANGE;
        return t <= 0.0 ? 0.0F : (float) (t * t);
    }

    /**
     * Emit one line segment with its end alphas set independently, so callers can
     * fade along the line. The segment is clamped to the clip distance around the
     * camera and cut at the near plane first; the normal comes from the clipped
     * endpoints and is turned to face along the view direction.
     */
    private static void line(class_4588 vc, class_4587.class_4665 pose, Frame f,
                             double x0, double y0, double z0, double x1, double y1, double z1,
                             int rgb, float alpha0, float alpha1) {
        // Endpoints are made camera-relative first; all later clipping and the emitted vertices
        // work in this space.
        double ax = x0 - f.cx();
        double ay = y0 - f.cy();
        double az = z0 - f.cz();
        double bx = x1 - f.cx();
        double by = y1 - f.cy();
        double bz = z1 - f.cz();
        // Rejects a segment that lies wholly past the clip distance on one side of any axis.
        if (outsideClip(ax, bx) || outsideClip(ay, by) || outsideClip(az, bz)) return;
        // Per-coordinate clamping moves far endpoints onto the surface of the clip cube, e.g. x
        // −500 becomes −192, so vertex floats stay bounded.
        ax = class_3532.method_15350(ax, -CLIP, CLIP);
        ay = class_3532.method_15350(ay, -CLIP, CLIP);
        az = class_3532.method_15350(az, -CLIP, CLIP);
        bx = class_3532.method_15350(bx, -CLIP, CLIP);
        by = class_3532.method_15350(by, -CLIP, CLIP);
        bz = class_3532.method_15350(bz, -CLIP, CLIP);
        // da and db are signed depths past the near cut-off along the look vector; a segment with
        // both negative lies wholly behind it and is dropped.
        double da = ax * f.lx() + ay * f.ly() + az * f.lz() - NEAR;
        double db = bx * f.lx() + by * f.ly() + bz * f.lz() - NEAR;
        if (da < 0.0 && db < 0.0) return;
        if (da < 0.0) {
            // t is where depth crosses zero along a to b, e.g. da −1 and db 3 give t 0.25; the
            // near endpoint moves there and its alpha is interpolated by the same fraction, so
            // fading stays continuous.
            double t = da / (da - db);
            ax += (bx - ax) * t;
            ay += (by - ay) * t;
            az += (bz - az) * t;
            alpha0 += (alpha1 - alpha0) * (float) t;
        } else if (db < 0.0) {
            // The same cut for the case where endpoint b is the one behind.
            double t = db / (db - da);
            bx += (ax - bx) * t;
            by += (ay - by) * t;
            bz += (az - bz) * t;
            alpha1 += (alpha0 - alpha1) * (float) t;
        }
        // The normal is the unit direction of the clipped segment; segments shorter than 1e-4
        // after clipping have no usable direction and are dropped.
        float nx = (float) (bx - ax);
        float ny = (float) (by - ay);
        float nz = (float) (bz - az);
        float len = class_3532.method_15355(nx * nx + ny * ny + nz * nz);
        if (len < 1.0E-4F) return;
        nx /= len;
        ny /= len;
        nz /= len;
        // Turning the direction to point along the view makes a→b and b→a give the same normal.
        if (nx * f.lx() + ny * f.ly() + nz * f.lz() < 0.0F) {
            nx = -nx;
            ny = -ny;
            nz = -nz;
        }

        // The top byte of rgb is ignored; opacity comes only from the two end alphas.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Each endpoint goes through the pose matrix and its normal through the pose's normal
        // matrix; the two vertices form one segment.
        vc.method_22918(pose.method_23761(), (float) ax, (float) ay, (float) az)
                .method_1336(r, g, b, alphaByte(alpha0))
                .method_23763(pose.method_23762(), nx, ny, nz).method_1344();
        vc.method_22918(pose.method_23761(), (float) bx, (float) by, (float) bz)
                .method_1336(r, g, b, alphaByte(alpha1))
                .method_23763(pose.method_23762(), nx, ny, nz).method_1344();
    }

    /** Both endpoints beyond the clip distance on the same side: the segment cannot touch it. */
    private static boolean outsideClip(double a, double b) {
        // Example: −250 and −200 are both past −192 and return true; −250 and 10 straddle the
        // range and return false.
        return Math.max(a, b) < -CLIP || Math.min(a, b) > CLIP;
    }

    private static int alphaByte(float alpha) {
        // Rounds to 0–255 and clamps, so out-of-range alphas saturate instead of wrapping.
        return class_3532.method_15340(Math.round(alpha * 255.0F), 0, 255);
    }

    /**
     * Runs in the last world-render event. Faces of every visible zone draw against the face
     * budget reset here, then the selection fills, then the labels; one flush in finally covers
     * all of them.
     */
    private static void renderSurfaces(WorldRenderContext ctx) {
        Frame f = frame(ctx);
        if (f == null) return;
        class_4597.class_4598 source = buffers();
        class_4587 poses = ctx.matrixStack();
        poses.method_22903();
        try {
            Matrix4f matrix = poses.method_23760().method_23761();
            class_4588 quads = source.getBuffer(class_1921.method_49042());
            faceBudget = MAX_FACE_QUADS;
            for (ClientOutlines.Box b : f.nearestFirst()) {
                if (!visible(f, b)) continue;
                boolean current = b == f.current();
                boxFaces(quads, matrix, f, lo(b, INFLATE), hi(b, INFLATE),
                        zoneRgb(b, current), zoneAlpha(f, b, current ? FACE_ALPHA_CURRENT : FACE_ALPHA));
            }
            selectionFaces(quads, matrix, f);
            // Labels are drawn only when this static check on class_310 passes; they use the same
            // buffer source and are flushed with the faces.
            if (class_310.method_1498()) labels(poses, source, f);
        } finally {
            source.method_22993();
            poses.method_22909();
        }
    }

    /**
     * Unlike selectionLines, the second corner's fill is skipped when both corners are the same
     * block, so that block is not filled twice at stacked opacity.
     */
    private static void selectionFaces(class_4588 vc, Matrix4f m, Frame f) {
        ClientOutlines.Snapshot s = f.snapshot();
        if (s.hasSelection()) {
            boxFaces(vc, m, f, selectionLo(s, SELECTION_INFLATE), selectionHi(s, SELECTION_INFLATE),
                    pulseColor(), SELECTION_FILL_ALPHA);
        }
        if (s.pos1() != null) {
            boxFaces(vc, m, f, cornerLo(s.pos1(), CORNER_INFLATE), cornerHi(s.pos1(), CORNER_INFLATE),
                    CORNER_A, CORNER_FILL_ALPHA);
        }
        if (s.pos2() != null && !s.pos2().equals(s.pos1())) {
            boxFaces(vc, m, f, cornerLo(s.pos2(), CORNER_INFLATE), cornerHi(s.pos2(), CORNER_INFLATE),
                    CORNER_B, CORNER_FILL_ALPHA);
        }
    }

    /** Emit all six faces of one box. */
    private static void boxFaces(class_4588 vc, Matrix4f m, Frame f, double[] lo, double[] hi, int rgb, float alpha) {
        // Each axis gets its low and high plane; face() takes the full lo/hi so it knows the
        // extent on the other two axes.
        for (int axis = 0; axis < 3; axis++) {
            face(vc, m, f, axis, lo[axis], lo, hi, rgb, alpha);
            face(vc, m, f, axis, hi[axis], lo, hi, rgb, alpha);
        }
    }

    /**
     * One face plane relative to the camera, cut to the clip distance and split
     * into bounded tiles whose corners fade with distance on their own. Planes
     * beyond the clip distance are skipped.
     */
    private static void face(class_4588 vc, Matrix4f m, Frame f, int axis, double plane, double[] lo, double[] hi,
                             int rgb, float alpha) {
        // p is the plane's camera-relative offset; [u0, u1] × [v0, v1] is the face rectangle in
        // camera-relative in-plane coordinates, cut to ±CLIP around the camera.
        double p = plane - f.cam(axis);
        if (Math.abs(p) > CLIP) return;
        int ua = (axis + 1) % 3;
        int va = (axis + 2) % 3;
        double cu = f.cam(ua);
        double cv = f.cam(va);
        double u0 = Math.max(lo[ua], cu - CLIP) - cu;
        double u1 = Math.min(hi[ua], cu + CLIP) - cu;
        double v0 = Math.max(lo[va], cv - CLIP) - cv;
        double v1 = Math.min(hi[va], cv + CLIP) - cv;
        if (u0 >= u1 || v0 >= v1) return;
        // Example: a 100-block span gives ceil(100/32) = 4 tiles of 25 blocks; a span clipped to
        // 384 gives 12, capped at 6 tiles of 64.
        int nu = class_3532.method_15340((int) Math.ceil((u1 - u0) / FACE_TILE), 1, FACE_TILES_MAX);
        int nv = class_3532.method_15340((int) Math.ceil((v1 - v0) / FACE_TILE), 1, FACE_TILES_MAX);
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        float pf = (float) p;
        for (int i = 0; i < nu; i++) {
            float s0 = (float) (u0 + (u1 - u0) * i / nu);
            float s1 = (float) (u0 + (u1 - u0) * (i + 1) / nu);
            for (int j = 0; j < nv; j++) {
                float t0 = (float) (v0 + (v1 - v0) * j / nv);
                float t1 = (float) (v0 + (v1 - v0) * (j + 1) / nv);
                // Alphas are computed per corner so colour interpolates across the quad, letting a
                // large face fade toward its far side.
                int a00 = alphaByte(alpha * faceFade(pf, s0, t0));
                int a10 = alphaByte(alpha * faceFade(pf, s1, t0));
                int a11 = alphaByte(alpha * faceFade(pf, s1, t1));
                int a01 = alphaByte(alpha * faceFade(pf, s0, t1));
                // A tile whose four corners all round to zero alpha is skipped without touching
                // the budget.
                if ((a00 | a10 | a11 | a01) == 0) continue;
                // Once the face budget is spent this face stops, and every later face returns at
                // its first drawable tile.
                if (faceBudget-- <= 0) return;
                // Corners go around the tile in order (s0,t0), (s1,t0), (s1,t1), (s0,t1), which
                // keeps the quad's winding consistent.
                facePoint(vc, m, axis, pf, s0, t0).method_1336(r, g, b, a00).method_1344();
                facePoint(vc, m, axis, pf, s1, t0).method_1336(r, g, b, a10).method_1344();
                facePoint(vc, m, axis, pf, s1, t1).method_1336(r, g, b, a11).method_1344();
                facePoint(vc, m, axis, pf, s0, t1).method_1336(r, g, b, a01).method_1344();
            }
        }
    }

    /** Unswizzle a face coordinate back to camera-relative XYZ for the given normal axis. */
    private static class_4588 facePoint(class_4588 vc, Matrix4f m, int axis, float p, float u, float v) {
        // Inverse of the (axis+1)%3, (axis+2)%3 mapping in face(): for axis 1, u is z and v is x,
        // so the vertex is (v, p, u).
        return switch (axis) {
            case 0 -> vc.method_22918(m, p, u, v);
            case 1 -> vc.method_22918(m, v, p, u);
            default -> vc.method_22918(m, u, v, p);
        };
    }

    /** Smoothstep falloff starting at {@link #FACE_FADE}, zero at the clip distance. */
    private static float faceFade(float p, float u, float v) {
        // Example: d 152 gives t = 1 − 40/80 = 0.5 and smoothstep 0.5; d of 112 or less stays 1,
        // and d of 192 or more gives 0.
        double d = Math.sqrt(p * p + u * u + v * v);
        if (d <= FACE_FADE) return 1.0F;
        double t = 1.0 - (d - FACE_FADE) / (CLIP - FACE_FADE);
        return t <= 0.0 ? 0.0F : (float) (t * t * (3.0 - 2.0 * t));
    }

    /**
     * Anchor position, camera distance used for sorting, scaling and fading, text, base alpha, and
     * the range the fade is measured against.
     */
    private record Label(double x, double y, double z, double distance, class_2561 text, float alpha, double range) {
    }

    private static void labels(class_4587 poses, class_4597 source, Frame f) {
        class_327 font = class_310.method_1551().field_1772;
        List<Label> labels = new ArrayList<>();
        // Labels dim less than zones in focus mode (0.65 instead of 0.4); labels of disabled zones
        // take a further 0.8.
        float strength = f.mode().focusesSelection() ? EDIT_DIM + 0.25F : 1.0F;
        for (ClientOutlines.Box b : f.nearestFirst()) {
            // Zones whose anchor is null or out of range do not count toward the cap, so it keeps
            // the nearest 24 labels that pass.
            if (labels.size() >= MAX_LABELS) break;
            double[] at = labelAnchor(f, b);
            if (at == null) continue;
            double d = distance(f, at[0], at[1], at[2]);
            if (d > LABEL_RANGE) continue;
            labels.add(new Label(at[0], at[1], at[2], d, zoneLabel(font, b, b == f.current()),
                    strength * (b.enabled() ? 1.0F : 0.8F), LABEL_RANGE));
        }
        ClientOutlines.Snapshot s = f.snapshot();
        if (s.hasSelection()) {
            double[] lo = selectionLo(s, 0.0);
            double[] hi = selectionHi(s, 0.0);
            double x = (lo[0] + hi[0]) / 2.0;
            // The selection label floats 0.75 above the selection's top, centred in x and z, using
            // bounds with no inflation.
            double y = hi[1] + 0.75;
            double z = (lo[2] + hi[2]) / 2.0;
            double d = distance(f, x, y, z);
            if (d <= SELECTION_LABEL_RANGE) {
                labels.add(new Label(x, y, z, d, selectionLabel(s), 1.0F, SELECTION_LABEL_RANGE));
            }
        }
        // Sorted farthest first, so nearer labels are emitted last.
        labels.sort(Comparator.comparingDouble(Label::distance).reversed());
        for (Label l : labels) drawLabel(poses, source, font, f, l);
    }

    /**
     * Where to float a zone's text, or null to skip it. A small zone gets its label
     * above its top centre; a big zone anchors at its point nearest the camera and
     * gets no label while the camera is inside it.
     */
    private static double @Nullable [] labelAnchor(Frame f, ClientOutlines.Box b) {
        // Sizes are compared per axis; a zone above 48 on any axis counts as big. The small anchor
        // sits 1.6 above maxY, which is 0.6 above the top surface at maxY + 1.
        boolean small = b.sizeX() <= LABEL_SMALL_ZONE && b.sizeY() <= LABEL_SMALL_ZONE
                && b.sizeZ() <= LABEL_SMALL_ZONE;
        if (small) {
            return new double[]{b.minX() + b.sizeX() / 2.0, b.maxY() + 1.6, b.minZ() + b.sizeZ() / 2.0};
        }
        // A squared distance of zero is taken to mean the camera is inside the box.
        if (b.distanceSq(f.cx(), f.cy(), f.cz()) == 0.0) return null;
        // Clamping the camera coordinates into the box's world extent gives the box point closest
        // to the camera.
        return new double[]{
                class_3532.method_15350(f.cx(), b.minX(), b.maxX() + 1.0),
                class_3532.method_15350(f.cy(), b.minY(), b.maxY() + 1.0),
                class_3532.method_15350(f.cz(), b.minZ(), b.maxZ() + 1.0)};
    }

    private static class_2561 zoneLabel(class_327 font, ClientOutlines.Box b, boolean current) {
        // The name of an enabled zone is lightened by 0.45 for the current zone and 0.25
        // otherwise; the & 0x00FFFFFF masks drop the alpha byte before the colour goes into the
        // text style.
        int nameColor = b.enabled() ? UiDraw.lighten(b.color(), current ? 0.45F : 0.25F) : UiTheme.TEXT_DIM;
        class_5250 text = class_2561.method_43470(" ");
        String name = UiDraw.ellipsize(font, b.name(), LABEL_NAME_WIDTH);
        text.method_10852(class_2561.method_43470(name).method_27694(s -> s.method_36139(nameColor & 0x00FFFFFF)));
        // Parts are a space-padded name, the priority prefixed with P and, for disabled zones, a
        // translated tag.
        text.method_10852(class_2561.method_43470("  P" + b.priority())
                .method_27694(s -> s.method_36139(0xFFE06B)));
        if (!b.enabled()) {
            text.method_10852(class_2561.method_43470("  "));
            text.method_10852(class_2561.method_43471("tmpprotect.ui.zone.disabled")
                    .method_27694(s -> s.method_36139(0xFF5D6C)));
        }
        return text.method_27693(" ");
    }

    private static class_2561 selectionLabel(ClientOutlines.Snapshot s) {
        int sx = s.selectionX();
        int sy = s.selectionY();
        int sz = s.selectionZ();
        // Computed in long so large selections do not overflow int: 3000 × 384 × 3000 =
        // 3,456,000,000 exceeds the int range.
        long volume = (long) sx * sy * sz;
        // The dimensions take the current pulse colour, so the label pulses with the selection
        // box.
        int pulse = pulseColor();
        class_5250 text = class_2561.method_43470(" ");
        text.method_10852(class_2561.method_43470(sx + " × " + sy + " × " + sz)
                .method_27694(st -> st.method_36139(pulse & 0x00FFFFFF)));
        text.method_10852(class_2561.method_43470("  "));
        // The volume is grouped by the default locale's integer format and passed into a
        // translated string.
        text.method_10852(class_2561.method_43469("tmpprotect.ui.world.blocks",
                        NumberFormat.getIntegerInstance().format(volume))
                .method_27694(st -> st.method_36139(0xC9B4DC)));
        return text.method_27693(" ");
    }

    private static void drawLabel(class_4587 poses, class_4597 source, class_327 font, Frame f, Label l) {
        // Fade falls to zero over the last quarter of the range, e.g. range 64 and distance 56
        // give (64 − 56) / 16 = 0.5.
        float fade = (float) class_3532.method_15350((l.range() - l.distance()) / (l.range() * 0.25), 0.0, 1.0);
        float alpha = l.alpha() * fade;
        if (alpha < 0.08F) return;
        // Example: 0.025 at the camera, 0.05 at 16 blocks and 0.125 at 64.
        float scale = (float) (0.025 * (1.0 + l.distance() / 16.0)); // grows with distance: constant on-screen size
        poses.method_22903();
        // Moves to the camera-relative anchor and turns by the camera's orientation so the text
        // faces the viewer; the negated x and y scale keeps it upright and readable.
        poses.method_22904(l.x() - f.cx(), l.y() - f.cy(), l.z() - f.cz());
        poses.method_22907(f.camera().method_23767());
        poses.method_22905(-scale, -scale, scale);
        Matrix4f matrix = poses.method_23760().method_23761();
        // Text is white with the label alpha in its top byte, and the plate is LABEL_PLATE scaled
        // by the same alpha.
        int color = alphaByte(alpha) << 24 | 0x00FFFFFF;
        int plate = UiDraw.alpha(LABEL_PLATE, alpha);
        // 15728880 is full brightness.
        font.method_30882(l.text(), -font.method_27525(l.text()) / 2.0F, -4.0F, color, false,
                matrix, source, class_327.class_6415.field_33994, plate, 15728880);
        poses.method_22909();
    }

    private static double distance(Frame f, double x, double y, double z) {
        double dx = x - f.cx();
        double dy = y - f.cy();
        double dz = z - f.cz();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Reads both corners without null checks; every caller here calls it only after
     * s.hasSelection(). Example: pos1 (5, 64, −3) and pos2 (2, 70, 0) give lo (2, 64, −3) and,
     * from selectionHi, hi (6, 71, 1).
     */
    private static double[] selectionLo(ClientOutlines.Snapshot s, double inflate) {
        class_2338 a = s.pos1();
        class_2338 b = s.pos2();
        return new double[]{
                Math.min(a.method_10263(), b.method_10263()) - inflate,
                Math.min(a.method_10264(), b.method_10264()) - inflate,
                Math.min(a.method_10260(), b.method_10260()) - inflate};
    }

    private static double[] selectionHi(ClientOutlines.Snapshot s, double inflate) {
        class_2338 a = s.pos1();
        class_2338 b = s.pos2();
        return new double[]{
                Math.max(a.method_10263(), b.method_10263()) + 1 + inflate,
                Math.max(a.method_10264(), b.method_10264()) + 1 + inflate,
                Math.max(a.method_10260(), b.method_10260()) + 1 + inflate};
    }

    /**
     * A single block's box grown by inflate on every side, used for the corner markers.
     */
    private static double[] cornerLo(class_2338 p, double inflate) {
        return new double[]{p.method_10263() - inflate, p.method_10264() - inflate, p.method_10260() - inflate};
    }

    private static double[] cornerHi(class_2338 p, double inflate) {
        return new double[]{p.method_10263() + 1 + inflate, p.method_10264() + 1 + inflate, p.method_10260() + 1 + inflate};
    }
}
