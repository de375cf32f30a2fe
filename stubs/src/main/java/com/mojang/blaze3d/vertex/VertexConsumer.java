// Stand-in for Minecraft 1.20.1 (stubs/): the vertex sink the mod writes world geometry into.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z);

    VertexConsumer m_6122_(int r, int g, int b, int a);

    VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z);

    void m_5752_();
}
