// Stand-in for Minecraft 1.20.1 (stubs/): buffer sources that keep the vertices (and label texts) drawn into them, per render type.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.Font;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder);
    }

    class BufferSource implements MultiBufferSource {
        private static final List<BufferSource> CREATED = Collections.synchronizedList(new ArrayList<>());

        private final BufferBuilder builder;
        private final Map<RenderType, Recording> pending = new LinkedHashMap<>();
        private final Map<RenderType, Recording> drawn = new LinkedHashMap<>();

        protected BufferSource(BufferBuilder builder) {
            this.builder = builder;
            CREATED.add(this);
        }

        // For the host: every buffer source made by m_109898_, oldest first.
        public static List<BufferSource> all() {
            synchronized (CREATED) {
                return new ArrayList<>(CREATED);
            }
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return pending.computeIfAbsent(type, t -> new Recording());
        }

        // endBatch: what was written since the last batch becomes "drawn", replacing the previous
        // batch of the same render types.
        public void m_109911_() {
            drawn.putAll(pending);
            pending.clear();
        }

        // For the host: a new frame starts with nothing drawn.
        public void clear() {
            drawn.clear();
        }

        // Called by Font.m_272077_ for a world label.
        public void addText(RenderType type, Text text) {
            pending.computeIfAbsent(type, t -> new Recording()).texts.add(text);
        }

        // For the host: vertices of the last drawn batch of this type, each
        // {x, y, z, r, g, b, a, nx, ny, nz} (position through the pose matrix, colour 0..255).
        public List<float[]> vertices(RenderType type) {
            Recording r = drawn.get(type);
            return r == null ? List.of() : List.copyOf(r.vertices);
        }

        // For the host: label texts of the last drawn batches.
        public List<Text> texts() {
            List<Text> out = new ArrayList<>();
            for (Recording r : drawn.values()) {
                out.addAll(r.texts);
            }
            return out;
        }

        public BufferBuilder builder() {
            return builder;
        }

        // A vertex consumer that keeps every finished vertex.
        private static final class Recording implements VertexConsumer {
            final List<float[]> vertices = new ArrayList<>();
            final List<Text> texts = new ArrayList<>();
            private float[] current = fresh();

            private static float[] fresh() {
                return new float[] {0, 0, 0, 255, 255, 255, 255, 0, 1, 0};
            }

            @Override
            public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
                Vector3f p = matrix.transformPosition(new Vector3f(x, y, z));
                current[0] = p.x;
                current[1] = p.y;
                current[2] = p.z;
                return this;
            }

            @Override
            public VertexConsumer m_6122_(int r, int g, int b, int a) {
                current[3] = r;
                current[4] = g;
                current[5] = b;
                current[6] = a;
                return this;
            }

            @Override
            public VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
                Vector3f n = matrix.transform(new Vector3f(x, y, z));
                current[7] = n.x;
                current[8] = n.y;
                current[9] = n.z;
                return this;
            }

            @Override
            public void m_5752_() {
                vertices.add(current);
                current = fresh();
            }
        }
    }

    // A world label: its text, the label origin through the pose matrix, and colours (ARGB).
    record Text(String text, float x, float y, float z, int color, int background, Font.DisplayMode mode) {
    }
}
