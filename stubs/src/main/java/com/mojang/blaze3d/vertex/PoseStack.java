// Stand-in for Minecraft 1.20.1 (stubs/): a stack of pose (position) and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void m_85836_() {
        Pose top = stack.peek();
        stack.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void m_85849_() {
        // This stub never removes the bottom pose, whereas Minecraft's popPose removes it
        // unconditionally and leaves the stack empty.
        if (stack.size() > 1) {
            stack.pop();
        }
    }

    public Pose m_85850_() {
        return stack.peek();
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        stack.peek().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        Pose top = stack.peek();
        top.pose.scale(x, y, z);
        if (x != 0 && y != 0 && z != 0) {
            top.normal.scale(1 / x, 1 / y, 1 / z);
        }
    }

    public void m_252781_(Quaternionf rotation) {
        Pose top = stack.peek();
        top.pose.rotate(rotation);
        top.normal.rotate(rotation);
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() {
            return pose;
        }

        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
