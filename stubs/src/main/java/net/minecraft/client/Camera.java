// Stand-in for Minecraft 1.20.1 (stubs/): the camera's position and orientation, set by the host.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f look = new Vector3f(0, 0, 1);

    // For the host: eye position and yaw/pitch in degrees (Minecraft convention: yaw 0 looks to +z).
    public void setup(Vec3 position, float yRot, float xRot) {
        this.position = position;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
        look.set(0, 0, 1).rotate(rotation);
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Vector3f m_253058_() {
        return look;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }
}
