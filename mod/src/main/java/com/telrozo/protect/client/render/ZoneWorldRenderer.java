package com.telrozo.protect.client.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiTheme;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * All in-world rendering of zones and of the current selection. Client-only.
 *
 * <ul>
 *   <li><b>Edges</b> — the wireframe of every visible zone and of the
 *       selection and its corners.</li>
 *   <li><b>Face grids</b> — a sparse grid on the six faces near the camera,
 *       fading with distance.</li>
 *   <li><b>Faces</b> — faint translucent fills, tiled so they can fade out
 *       with distance from the camera.</li>
 *   <li><b>Labels</b> — zone names and the selection size.</li>
 * </ul>
 */
public final class ZoneWorldRenderer {

    /** Nothing is drawn farther than this from the camera along any axis. */
    private static final double CLIP = 192.0D;
    /** Fills start to fade beyond this distance, reaching zero at {@link #CLIP}. */
    private static final double FACE_FADE = 112.0D;
    /** Target side of a face tile; a face has at most {@link #FACE_TILES_MAX} tiles per side. */
    private static final double FACE_TILE = 32.0D;
    /**
     * Tiles per face side are clamped to 1..6, so one face is at most 36 quads. A 384-wide clipped
     * face becomes 6 tiles of 64 rather than 12 of 32.
     */
    private static final int FACE_TILES_MAX = 6;

    /** Face grids are drawn within this distance of the camera, every GRID_STEP blocks. */
    private static final double GRID_RANGE = 20.0D;
    private static final int GRID_STEP = 4;
    /** Labels only within this distance. */
    private static final double LABEL_RANGE = 64.0D;
    /** The live selection readout is worth reading at longer range. */
    private static final double SELECTION_LABEL_RANGE = 128.0D;
    /**
     * Zones no larger than this on every axis get their label above the top centre instead of at
     * the nearest point.
     */
    private static final int LABEL_SMALL_ZONE = 48;
    /**
     * Maximum width of a zone name in a label, in font pixels, before ellipsizing.
     */
    private static final int LABEL_NAME_WIDTH = 160;
    /** Nudges that lift lines/faces off the wall so they read instead of z-fight. */
    private static final double INFLATE = 0.01D;
    /**
     * Kept in increasing order (zone < selection < corner), so outlines drawn on the same blocks
     * do not coincide.
     */
    private static final double SELECTION_INFLATE = 0.02D;
    private static final double CORNER_INFLATE = 0.035D;
    /**
     * Distance ahead of the camera, along the look vector, where segments are cut.
     */
    private static final double NEAR = 0.1D;

    /** Hard cap on fill tiles per frame. */
    private static final int MAX_FACE_QUADS = 6000;
    /** Hard cap on grid segments per frame. */
    private static final int MAX_GRID_SEGMENTS = 3000;
    private static final int MAX_LABELS = 24;

    /**
     * Public because the HUD corner chips reuse the same colours.
     */
    public static final int CORNER_A = 0xFFFFC23D;
    public static final int CORNER_B = 0xFFFF8F3A;
    private static final int DISABLED = 0xFF9A84B4;
    private static final int LABEL_PLATE = UiDraw.withAlpha(UiTheme.PANEL, 180);

    // Alpha at full strength.
    private static final float FACE_ALPHA = 0.07F;
    private static final float FACE_ALPHA_CURRENT = 0.13F;
    private static final float EDGE_ALPHA = 0.80F;
    private static final float GRID_ALPHA = 0.30F;
    private static final float SELECTION_FILL_ALPHA = 0.05F;
    private static final float CORNER_FILL_ALPHA = 0.20F;
    /** Zone strength while the held mode focuses on the selection. */
    private static final float EDIT_DIM = 0.40F;
    /** Disabled zones render ghosted, so "this protects nothing" is legible. */
    private static final float DISABLED_DIM = 0.60F;

    /** Pulse period of the selection colour. */
    private static final long PULSE_MILLIS = 1_600L;

    /**
     * A private buffer source, flushed at the end of each pass; it is never shared with the
     * level's own buffers.
     */
    @Nullable private static MultiBufferSource.BufferSource buffers;
    /** Per-frame caps; counted down while emitting. */
    private static int faceBudget;
    /**
     * Reset at the start of their own pass only: gridBudget in the line pass, faceBudget in the
     * surface pass.
     */
    private static int gridBudget;

    private ZoneWorldRenderer() {
    }

    private record WorldRenderContext(ClientLevel world, Camera camera, @Nullable Frustum frustum,
            PoseStack matrixStack) {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(ZoneWorldRenderer::onRenderStage);
    }

    private static void onRenderStage(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();
        // Lines after block entities; faces and labels after the level.
        boolean lines = stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES;
        boolean faces = stage == RenderLevelStageEvent.Stage.AFTER_LEVEL;
        if (!lines && !faces) {
            return;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        WorldRenderContext ctx = new WorldRenderContext(level, event.getCamera(), event.getFrustum(),
                event.getPoseStack());
        if (lines) {
            renderLines(ctx);
        } else {
            renderSurfaces(ctx);
        }
    }

    /** Buffer source shared by both passes, created on first use. */
    private static MultiBufferSource.BufferSource buffers() {
        if (buffers == null) {
            buffers = MultiBufferSource.m_109898_(new BufferBuilder(4096));
        }
        return buffers;
    }

    private record Frame(ClientOutlines.Snapshot snapshot, ClientOutlines.Mode mode,
            Camera camera, double cx, double cy, double cz,
            float lx, float ly, float lz,
            @Nullable ClientOutlines.Box current, @Nullable Frustum frustum,
            List<ClientOutlines.Box> nearestFirst) {

        /**
         * Axis 0 is x, 1 is y, 2 is z, matching the lo/hi array layout.
         */
        double cam(int axis) {
            return axis == 0 ? cx : axis == 1 ? cy : cz;
        }

        /** Zones are dimmed while the held mode focuses on the selection. */
        float zoneStrength() {
            return mode.focusesSelection() ? EDIT_DIM : 1.0F;
        }
    }

    /** Null when nothing should be drawn: no player, no held tool, nothing to show. */
    @Nullable
    private static Frame frame(WorldRenderContext ctx) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return null;
        }
        ClientOutlines.Held held = ClientOutlines.held(player);
        if (held == null) {
            return null;
        }
        ClientOutlines.Snapshot snap = ClientOutlines.forLevel(ctx.world());
        if (snap == null || (snap.zones().isEmpty() && snap.pos1() == null && snap.pos2() == null)) {
            return null;
        }
        Camera camera = ctx.camera();
        Vec3 cam = camera.m_90583_();
        Vector3f look = camera.m_253058_();
        List<ClientOutlines.Box> ordered = new ArrayList<>(snap.zones());
        // Nearest first, so when the budgets or MAX_LABELS run out, the far zones are the ones
        // that lose detail.
        ordered.sort(Comparator.comparingDouble(b -> b.distanceSq(cam.f_82479_, cam.f_82480_, cam.f_82481_)));
        return new Frame(snap, held.mode(), camera, cam.f_82479_, cam.f_82480_, cam.f_82481_, look.x(), look.y(),
                look.z(), snap.primaryAt(player.m_20183_()), ctx.frustum(), ordered);
    }

    /** Distance cull against the clip cube's corner, then the frustum. */
    private static boolean visible(Frame f, ClientOutlines.Box b) {
        // CLIP² × 3 is the squared distance to a corner of the clip cube. A box farther than 192√3
        // ≈ 332.6 cannot touch the cube.
        if (b.distanceSq(f.cx(), f.cy(), f.cz()) > CLIP * CLIP * 3.0D) {
            return false;
        }
        Frustum frustum = f.frustum();
        // The max bounds are inclusive block coordinates, so the block ends at max + 1; the extra
        // 0.5 on each side is slack.
        return frustum == null || frustum.m_113029_(new AABB(
                b.minX() - 0.5D, b.minY() - 0.5D, b.minZ() - 0.5D,
                b.maxX() + 1.5D, b.maxY() + 1.5D, b.maxZ() + 1.5D));
    }

    private static double[] lo(ClientOutlines.Box b, double inflate) {
        return new double[] { b.minX() - inflate, b.minY() - inflate, b.minZ() - inflate };
    }

    private static double[] hi(ClientOutlines.Box b, double inflate) {
        // +1 because bounds are inclusive blocks: a zone from 5 to 5 spans 5.0 to 6.0.
        return new double[] { b.maxX() + 1 + inflate, b.maxY() + 1 + inflate, b.maxZ() + 1 + inflate };
    }

    /** Colour a zone is drawn in: its own, or grey once disabled, with the
     *  zone the player stands in lightened. */
    private static int zoneRgb(ClientOutlines.Box b, boolean current) {
        int base = b.enabled() ? b.color() : DISABLED;
        return current ? UiDraw.lighten(base, 0.30F) : base;
    }

    private static float zoneAlpha(Frame f, ClientOutlines.Box b, float base) {
        return base * f.zoneStrength() * (b.enabled() ? 1.0F : DISABLED_DIM);
    }

    private static int pulseColor() {
        // The phase runs over [0,1). The weight 0.5 - 0.5cos(2πphase) goes 0 → 1 → 0 over 1.6 s,
        // starting and ending at CORNER_A.
        float phase = Util.m_137550_() % PULSE_MILLIS / (float) PULSE_MILLIS;
        return UiDraw.mix(CORNER_A, 0xFFFFE06B, 0.5F - 0.5F * Mth.m_14089_(phase * 6.2831855F));
    }

    // ----- wireframe pass -----------------------------------------------------

    private static void renderLines(WorldRenderContext ctx) {
        Frame f = frame(ctx);
        if (f == null) {
            return;
        }
        MultiBufferSource.BufferSource source = buffers();
        PoseStack poses = ctx.matrixStack();
        // Push and pop are paired in finally. The flush is there too, so an exception mid-pass
        // leaves no half-built vertices for the next pass.
        poses.m_85836_();
        try {
            PoseStack.Pose pose = poses.m_85850_();
            VertexConsumer lines = source.m_6299_(RenderType.m_110504_());
            gridBudget = MAX_GRID_SEGMENTS;

            for (ClientOutlines.Box b : f.nearestFirst()) {
                if (!visible(f, b)) {
                    continue;
                }
                boolean current = b == f.current();
                int rgb = zoneRgb(b, current);
                double[] lo = lo(b, INFLATE);
                double[] hi = hi(b, INFLATE);
                // The zone the player stands in gets full-strength edges; others get EDGE_ALPHA.
                boxEdges(lines, pose, f, lo, hi, rgb, zoneAlpha(f, b, current ? 1.0F : EDGE_ALPHA));
                faceGrids(lines, pose, f, b, lo, hi, rgb,
                        zoneAlpha(f, b, current ? GRID_ALPHA * 1.4F : GRID_ALPHA));
            }
            selectionLines(lines, pose, f);
        } finally {
            source.m_109911_();
            poses.m_85849_();
        }
    }

    private static void selectionLines(VertexConsumer vc, PoseStack.Pose pose, Frame f) {
        ClientOutlines.Snapshot s = f.snapshot();
        if (s.hasSelection()) {
            boxEdges(vc, pose, f, selectionLo(s, SELECTION_INFLATE), selectionHi(s, SELECTION_INFLATE),
                    pulseColor(), 1.0F);
        }
        if (s.pos1() != null) {
            boxEdges(vc, pose, f, cornerLo(s.pos1(), CORNER_INFLATE), cornerHi(s.pos1(), CORNER_INFLATE), CORNER_A, 1.0F);
        }
        if (s.pos2() != null) {
            // Stack the pair when both corners are on the same block, so the
            // second never hides the first.
            double inflate = s.pos2().equals(s.pos1()) ? CORNER_INFLATE * 2.0D : CORNER_INFLATE;
            boxEdges(vc, pose, f, cornerLo(s.pos2(), inflate), cornerHi(s.pos2(), inflate), CORNER_B, 1.0F);
        }
    }

    // ----- geometry helpers ---------------------------------------------------

    /** The twelve edges of a box. */
    private static void boxEdges(VertexConsumer vc, PoseStack.Pose pose, Frame f,
            double[] lo, double[] hi, int rgb, float alpha) {
        double x0 = lo[0];
        double y0 = lo[1];
        double z0 = lo[2];
        double x1 = hi[0];
        double y1 = hi[1];
        double z1 = hi[2];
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

    /** Faint grid lines on the six faces, fading with distance so far faces
     *  dissolve instead of popping out. */
    private static void faceGrids(VertexConsumer vc, PoseStack.Pose pose, Frame f,
            ClientOutlines.Box b, double[] lo, double[] hi, int rgb, float alpha) {
        // Grid lines sit every GRID_STEP blocks from the zone's minimum corner.
        int[] origin = { b.minX(), b.minY(), b.minZ() };
        for (int axis = 0; axis < 3; axis++) {
            for (int side = 0; side < 2; side++) {
                double plane = side == 0 ? lo[axis] : hi[axis];
                // Only faces whose plane lies within GRID_RANGE of the camera along the face
                // normal get a grid.
                if (Math.abs(plane - f.cam(axis)) > GRID_RANGE) {
                    continue;
                }
                // Cyclic axes: axis 0 gives (y,z), axis 1 gives (z,x), axis 2 gives (x,y).
                // facePoint relies on the same mapping.
                int ua = (axis + 1) % 3;
                int va = (axis + 2) % 3;
                // Lines running along v (constant u), then along u.
                gridLines(vc, pose, f, axis, plane, ua, va, lo, hi, origin, rgb, alpha);
                gridLines(vc, pose, f, axis, plane, va, ua, lo, hi, origin, rgb, alpha);
            }
        }
    }

    private static void gridLines(VertexConsumer vc, PoseStack.Pose pose, Frame f, int axis,
            double plane, int across, int along, double[] lo, double[] hi,
            int[] origin, int rgb, float alpha) {
        double cAcross = f.cam(across);
        double cAlong = f.cam(along);
        double from = Math.max(lo[along], cAlong - GRID_RANGE);
        double to = Math.min(hi[along], cAlong + GRID_RANGE);
        if (from >= to) {
            return;
        }
        // Constant-across lines sit at `across` coords; start at the first grid
        // multiple at or above the near end of the drawn range, and walk up.
        double start = Math.max(lo[across], cAcross - GRID_RANGE);
        // Example: origin 10 and start 13.5 give k = ceil(0.875) = 1, so the first line is at c =
        // 14.
        int k = (int) Math.ceil((start - origin[across]) / GRID_STEP);
        for (double c = origin[across] + k * (double) GRID_STEP; c <= Math.min(hi[across], cAcross + GRID_RANGE); c += GRID_STEP) {
            if (c <= lo[across] + 0.5D || c >= hi[across] - 0.5D) {
                continue; // the edges already cover the rim
            }
            // Cut each line at grid multiples, so each piece fades by its own ends.
            int j = (int) Math.floor((from - origin[along]) / GRID_STEP) + 1;
            for (double v0 = from; v0 < to;) {
                double v1 = Math.min(to, origin[along] + j * (double) GRID_STEP);
                j++;
                if (v1 <= v0) {
                    continue;
                }
                // The budget is spent before the fade test, so invisible pieces count too. Once it
                // is exhausted, every later call returns at once, for all remaining faces and
                // zones.
                if (gridBudget-- <= 0) {
                    return;
                }
                double[] a = place(axis, plane, across, c, along, v0);
                double[] z = place(axis, plane, across, c, along, v1);
                float a0 = alpha * gridFade(f, a);
                float a1 = alpha * gridFade(f, z);
                if (a0 > 0.01F || a1 > 0.01F) {
                    line(vc, pose, f, a[0], a[1], a[2], z[0], z[1], z[2], rgb, a0, a1);
                }
                v0 = v1;
            }
        }
    }

    private static double[] place(int axis, double plane, int axisA, double a, int axisB, double b) {
        double[] p = new double[3];
        p[axis] = plane;
        p[axisA] = a;
        p[axisB] = b;
        return p;
    }

    private static float gridFade(Frame f, double[] p) {
        double dx = p[0] - f.cx();
        double dy = p[1] - f.cy();
        double dz = p[2] - f.cz();
        // Quadratic falloff: at 10 of 20 blocks, t = 0.5 and the fade is 0.25; it reaches 0 at 20.
        double t = 1.0D - Math.sqrt(dx * dx + dy * dy + dz * dz) / GRID_RANGE;
        return t <= 0.0D ? 0.0F : (float) (t * t);
    }

    /**
     * One segment relative to the camera, confined to the clip cube and
     * clipped to the near plane, with endpoint alphas for the fades. The
     * normal is the segment's direction, turned to face away from the camera.
     */
    private static void line(VertexConsumer vc, PoseStack.Pose pose, Frame f,
            double x0, double y0, double z0, double x1, double y1, double z1, int rgb,
            float alpha0, float alpha1) {
        double ax = x0 - f.cx();
        double ay = y0 - f.cy();
        double az = z0 - f.cz();
        double bx = x1 - f.cx();
        double by = y1 - f.cy();
        double bz = z1 - f.cz();
        // Rejects only when both ends lie beyond the same clip side on some axis.
        if (outsideClip(ax, bx) || outsideClip(ay, by) || outsideClip(az, bz)) {
            return;
        }
        // This per-axis clamp is exact only because every caller passes axis-aligned segments. The
        // constant coordinates already passed outsideClip, so only the running axis is shortened.
        ax = Mth.m_14008_(ax, -CLIP, CLIP);
        ay = Mth.m_14008_(ay, -CLIP, CLIP);
        az = Mth.m_14008_(az, -CLIP, CLIP);
        bx = Mth.m_14008_(bx, -CLIP, CLIP);
        by = Mth.m_14008_(by, -CLIP, CLIP);
        bz = Mth.m_14008_(bz, -CLIP, CLIP);
        // Clip to the plane just in front of the camera.
        double da = ax * f.lx() + ay * f.ly() + az * f.lz() - NEAR;
        double db = bx * f.lx() + by * f.ly() + bz * f.lz() - NEAR;
        if (da < 0.0D && db < 0.0D) {
            return;
        }
        if (da < 0.0D) {
            // Fraction from a toward b where the plane is crossed, e.g. da = -1 and db = 3 give t
            // = 0.25. The alpha is interpolated with the same t.
            double t = da / (da - db);
            ax += (bx - ax) * t;
            ay += (by - ay) * t;
            az += (bz - az) * t;
            alpha0 += (alpha1 - alpha0) * (float) t;
        } else if (db < 0.0D) {
            double t = db / (db - da);
            bx += (ax - bx) * t;
            by += (ay - by) * t;
            bz += (az - bz) * t;
            alpha1 += (alpha0 - alpha1) * (float) t;
        }
        float nx = (float) (bx - ax);
        float ny = (float) (by - ay);
        float nz = (float) (bz - az);
        float len = Mth.m_14116_(nx * nx + ny * ny + nz * nz);
        // After clipping, a segment can collapse to nearly a point; normalising that would divide
        // by about zero.
        if (len < 1.0E-4F) {
            return;
        }
        nx /= len;
        ny /= len;
        nz /= len;
        if (nx * f.lx() + ny * f.ly() + nz * f.lz() < 0.0F) {
            nx = -nx;
            ny = -ny;
            nz = -nz;
        }
        int r = rgb >> 16 & 255;
        int g = rgb >> 8 & 255;
        int b = rgb & 255;
        vc.m_252986_(pose.m_252922_(), (float) ax, (float) ay, (float) az)
                .m_6122_(r, g, b, alphaByte(alpha0))
                .m_252939_(pose.m_252943_(), nx, ny, nz)
                .m_5752_();
        vc.m_252986_(pose.m_252922_(), (float) bx, (float) by, (float) bz)
                .m_6122_(r, g, b, alphaByte(alpha1))
                .m_252939_(pose.m_252943_(), nx, ny, nz)
                .m_5752_();
    }

    /** True only when the whole span lies on one side outside the clip range —
     *  a segment with one endpoint out of range must still be drawn. */
    private static boolean outsideClip(double a, double b) {
        return Math.max(a, b) < -CLIP || Math.min(a, b) > CLIP;
    }

    private static int alphaByte(float alpha) {
        return Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
    }

    // ----- face fills ---------------------------------------------------------

    private static void renderSurfaces(WorldRenderContext ctx) {
        Frame f = frame(ctx);
        if (f == null) {
            return;
        }
        MultiBufferSource.BufferSource source = buffers();
        PoseStack poses = ctx.matrixStack();
        poses.m_85836_();
        try {
            Matrix4f matrix = poses.m_85850_().m_252922_();
            VertexConsumer quads = source.m_6299_(RenderType.m_269166_());
            faceBudget = MAX_FACE_QUADS;

            for (ClientOutlines.Box b : f.nearestFirst()) {
                if (!visible(f, b)) {
                    continue;
                }
                boolean current = b == f.current();
                boxFaces(quads, matrix, f, lo(b, INFLATE), hi(b, INFLATE),
                        zoneRgb(b, current), zoneAlpha(f, b, current ? FACE_ALPHA_CURRENT : FACE_ALPHA));
            }
            selectionFaces(quads, matrix, f);
            if (Minecraft.m_91404_()) {
                labels(poses, source, f);
            }
        } finally {
            source.m_109911_();
            poses.m_85849_();
        }
    }

    private static void selectionFaces(VertexConsumer vc, Matrix4f m, Frame f) {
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

    private static void boxFaces(VertexConsumer vc, Matrix4f m, Frame f,
            double[] lo, double[] hi, int rgb, float alpha) {
        for (int axis = 0; axis < 3; axis++) {
            face(vc, m, f, axis, lo[axis], lo, hi, rgb, alpha);
            face(vc, m, f, axis, hi[axis], lo, hi, rgb, alpha);
        }
    }

    /**
     * One plane at constant `axis`, cut into tiles of about {@link #FACE_TILE}
     * blocks a side so the distance fade can vary across it.
     */
    private static void face(VertexConsumer vc, Matrix4f m, Frame f, int axis, double plane,
            double[] lo, double[] hi, int rgb, float alpha) {
        double p = plane - f.cam(axis);
        // A plane farther than CLIP along its own axis lies wholly outside the clip cube.
        if (Math.abs(p) > CLIP) {
            return;
        }
        int ua = (axis + 1) % 3;
        int va = (axis + 2) % 3;
        double cu = f.cam(ua);
        double cv = f.cam(va);
        // Confine the plane to the clip range, relative to the camera.
        double u0 = Math.max(lo[ua], cu - CLIP) - cu;
        double u1 = Math.min(hi[ua], cu + CLIP) - cu;
        double v0 = Math.max(lo[va], cv - CLIP) - cv;
        double v1 = Math.min(hi[va], cv + CLIP) - cv;
        if (u0 >= u1 || v0 >= v1) {
            return;
        }
        // Example: a 100-block span gives ceil(3.125) = 4 tiles of 25.
        int nu = Mth.m_14045_((int) Math.ceil((u1 - u0) / FACE_TILE), 1, FACE_TILES_MAX);
        int nv = Mth.m_14045_((int) Math.ceil((v1 - v0) / FACE_TILE), 1, FACE_TILES_MAX);
        int r = rgb >> 16 & 255;
        int g = rgb >> 8 & 255;
        int b = rgb & 255;
        float pf = (float) p;
        for (int i = 0; i < nu; i++) {
            // Bounds are computed from i/nu rather than accumulated, so neighbouring tiles share
            // exact edge values.
            float s0 = (float) (u0 + (u1 - u0) * i / nu);
            float s1 = (float) (u0 + (u1 - u0) * (i + 1) / nu);
            for (int j = 0; j < nv; j++) {
                float t0 = (float) (v0 + (v1 - v0) * j / nv);
                float t1 = (float) (v0 + (v1 - v0) * (j + 1) / nv);
                // Fade by each corner's distance from the camera, so adjacent
                // tiles blend smoothly instead of stepping.
                int a00 = alphaByte(alpha * faceFade(pf, s0, t0));
                int a10 = alphaByte(alpha * faceFade(pf, s1, t0));
                int a11 = alphaByte(alpha * faceFade(pf, s1, t1));
                int a01 = alphaByte(alpha * faceFade(pf, s0, t1));
                // Fully transparent tiles are skipped before any budget is spent.
                if ((a00 | a10 | a11 | a01) == 0) {
                    continue;
                }
                // When exhausted, this face stops; later faces return on their first visible tile.
                if (faceBudget-- <= 0) {
                    return;
                }
                facePoint(vc, m, axis, pf, s0, t0).m_6122_(r, g, b, a00).m_5752_();
                facePoint(vc, m, axis, pf, s1, t0).m_6122_(r, g, b, a10).m_5752_();
                facePoint(vc, m, axis, pf, s1, t1).m_6122_(r, g, b, a11).m_5752_();
                facePoint(vc, m, axis, pf, s0, t1).m_6122_(r, g, b, a01).m_5752_();
            }
        }
    }

    private static VertexConsumer facePoint(VertexConsumer vc, Matrix4f m, int axis,
            float p, float u, float v) {
        // Maps (p,u,v) back to xyz using u = (axis+1)%3 and v = (axis+2)%3. For axis 1 that is u =
        // z and v = x, hence (v, p, u).
        return switch (axis) {
            case 0 -> vc.m_252986_(m, p, u, v);
            case 1 -> vc.m_252986_(m, v, p, u);
            default -> vc.m_252986_(m, u, v, p);
        };
    }

    private static float faceFade(float p, float u, float v) {
        double d = Math.sqrt(p * p + u * u + v * v);
        if (d <= FACE_FADE) {
            return 1.0F;
        }
        double t = 1.0D - (d - FACE_FADE) / (CLIP - FACE_FADE);
        // Smoothstep from full at 112 to zero at 192; at 152, t = 0.5 and the fade is 0.5.
        return t <= 0.0D ? 0.0F : (float) (t * t * (3.0D - 2.0D * t));
    }

    // ----- labels -------------------------------------------------------------

    private record Label(double x, double y, double z, double distance, Component text, float alpha,
            double range) {
    }

    private static void labels(PoseStack poses, MultiBufferSource source, Frame f) {
        Font font = Minecraft.m_91087_().f_91062_;
        List<Label> labels = new ArrayList<>();
        // In selection-focus mode labels dim to 0.65, less than the zones' 0.40, so names stay
        // readable.
        float strength = f.mode().focusesSelection() ? EDIT_DIM + 0.25F : 1.0F;

        // Nearest zones first, up to MAX_LABELS.
        for (ClientOutlines.Box b : f.nearestFirst()) {
            if (labels.size() >= MAX_LABELS) {
                break;
            }
            double[] at = labelAnchor(f, b);
            if (at == null) {
                continue;
            }
            double d = distance(f, at[0], at[1], at[2]);
            if (d > LABEL_RANGE) {
                continue;
            }
            labels.add(new Label(at[0], at[1], at[2], d, zoneLabel(font, b, b == f.current()),
                    strength * (b.enabled() ? 1.0F : 0.8F), LABEL_RANGE));
        }

        ClientOutlines.Snapshot s = f.snapshot();
        if (s.hasSelection()) {
            double[] lo = selectionLo(s, 0.0D);
            double[] hi = selectionHi(s, 0.0D);
            double x = (lo[0] + hi[0]) / 2.0D;
            // Centred over the selection, 0.75 above its top face.
            double y = hi[1] + 0.75D;
            double z = (lo[2] + hi[2]) / 2.0D;
            double d = distance(f, x, y, z);
            if (d <= SELECTION_LABEL_RANGE) {
                labels.add(new Label(x, y, z, d, selectionLabel(s), 1.0F, SELECTION_LABEL_RANGE));
            }
        }

        // Farthest first, so near text is never buried under far text.
        labels.sort(Comparator.comparingDouble(Label::distance).reversed());
        for (Label l : labels) {
            drawLabel(poses, source, font, f, l);
        }
    }

    /**
     * Small zones get their label above the top centre; large ones at the
     * point of the zone nearest the camera. {@code null} when the camera is
     * inside a large zone.
     */
    @Nullable
    private static double[] labelAnchor(Frame f, ClientOutlines.Box b) {
        boolean small = b.sizeX() <= LABEL_SMALL_ZONE && b.sizeY() <= LABEL_SMALL_ZONE
                && b.sizeZ() <= LABEL_SMALL_ZONE;
        if (small) {
            return new double[] {
                    b.minX() + b.sizeX() / 2.0D, b.maxY() + 1.6D, b.minZ() + b.sizeZ() / 2.0D };
        }
        // A squared distance of 0 means the camera is inside the box. The clamp below would then
        // return the camera position itself.
        if (b.distanceSq(f.cx(), f.cy(), f.cz()) == 0.0D) {
            return null;
        }
        return new double[] {
                Mth.m_14008_(f.cx(), b.minX(), b.maxX() + 1.0D),
                Mth.m_14008_(f.cy(), b.minY(), b.maxY() + 1.0D),
                Mth.m_14008_(f.cz(), b.minZ(), b.maxZ() + 1.0D) };
    }

    /** Zone name in its own colour, followed by its priority. */
    private static Component zoneLabel(Font font, ClientOutlines.Box b, boolean current) {
        int nameColor = b.enabled() ? UiDraw.lighten(b.color(), current ? 0.45F : 0.25F) : UiTheme.TEXT_DIM;
        MutableComponent text = Component.m_237113_(" ");
        String name = UiDraw.ellipsize(font, b.name(), LABEL_NAME_WIDTH);
        // Style colours take RGB only, so the alpha byte is masked off.
        text.m_7220_(Component.m_237113_(name).m_130938_(s -> s.m_178520_(nameColor & 0xFFFFFF)));
        text.m_7220_(Component.m_237113_("  P" + b.priority()).m_130938_(s -> s.m_178520_(0xFFE06B)));
        if (!b.enabled()) {
            text.m_7220_(Component.m_237113_("  "));
            text.m_7220_(Component.m_237115_("tmpprotect.ui.zone.disabled")
                    .m_130938_(s -> s.m_178520_(0xFF5D6C)));
        }
        return text.m_130946_(" ");
    }

    private static Component selectionLabel(ClientOutlines.Snapshot s) {
        int sx = s.selectionX();
        int sy = s.selectionY();
        int sz = s.selectionZ();
        // Widened to long before multiplying so large selections cannot overflow int.
        long volume = (long) sx * sy * sz;
        int pulse = pulseColor();
        MutableComponent text = Component.m_237113_(" ");
        text.m_7220_(Component.m_237113_(sx + " \u00d7 " + sy + " \u00d7 " + sz)
                .m_130938_(st -> st.m_178520_(pulse & 0xFFFFFF)));
        text.m_7220_(Component.m_237113_("  "));
        text.m_7220_(Component.m_237110_("tmpprotect.ui.world.blocks",
                        NumberFormat.getIntegerInstance().format(volume))
                .m_130938_(st -> st.m_178520_(0xC9B4DC)));
        return text.m_130946_(" ");
    }

    private static void drawLabel(PoseStack poses, MultiBufferSource source, Font font, Frame f,
            Label l) {
        // Fade toward the range limit, so text never blinks out under the nose.
        float fade = (float) Mth.m_14008_((l.range() - l.distance()) / (l.range() * 0.25D), 0.0D, 1.0D);
        float alpha = l.alpha() * fade;
        // Labels this faint are skipped entirely.
        if (alpha < 0.08F) {
            return;
        }
        // The scale grows with distance so text stays legible: 0.025 at the camera, 0.05 at 16
        // blocks.
        float scale = (float) (0.025D * (1.0D + l.distance() / 16.0D));
        poses.m_85836_();
        poses.m_85837_(l.x() - f.cx(), l.y() - f.cy(), l.z() - f.cz());
        poses.m_252781_(f.camera().m_253121_());
        poses.m_85841_(-scale, -scale, scale);
        Matrix4f matrix = poses.m_85850_().m_252922_();
        // Alpha goes in the top byte over white; the per-part colours come from the component
        // styles.
        int color = alphaByte(alpha) << 24 | 0xFFFFFF;
        int plate = UiDraw.alpha(LABEL_PLATE, alpha);
        // 15728880: full-bright packed light
        font.m_272077_(l.text(), -font.m_92852_(l.text()) / 2.0F, -4.0F, color, false, matrix,
                source, Font.DisplayMode.SEE_THROUGH, plate, 15728880);
        poses.m_85849_();
    }

    private static double distance(Frame f, double x, double y, double z) {
        double dx = x - f.cx();
        double dy = y - f.cy();
        double dz = z - f.cz();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    // ----- small AABB helpers ---------------------------------------------------

    private static double[] selectionLo(ClientOutlines.Snapshot s, double inflate) {
        // Dereferences both corners, so it must only be called when both pos1 and pos2 are set.
        // The shown callers check hasSelection() first.
        BlockPos a = s.pos1();
        BlockPos b = s.pos2();
        return new double[] {
                Math.min(a.m_123341_(), b.m_123341_()) - inflate,
                Math.min(a.m_123342_(), b.m_123342_()) - inflate,
                Math.min(a.m_123343_(), b.m_123343_()) - inflate };
    }

    private static double[] selectionHi(ClientOutlines.Snapshot s, double inflate) {
        BlockPos a = s.pos1();
        BlockPos b = s.pos2();
        return new double[] {
                Math.max(a.m_123341_(), b.m_123341_()) + 1 + inflate,
                Math.max(a.m_123342_(), b.m_123342_()) + 1 + inflate,
                Math.max(a.m_123343_(), b.m_123343_()) + 1 + inflate };
    }

    private static double[] cornerLo(BlockPos p, double inflate) {
        return new double[] {
                p.m_123341_() - inflate, p.m_123342_() - inflate, p.m_123343_() - inflate };
    }

    private static double[] cornerHi(BlockPos p, double inflate) {
        return new double[] {
                p.m_123341_() + 1 + inflate, p.m_123342_() + 1 + inflate, p.m_123343_() + 1 + inflate };
    }
}
