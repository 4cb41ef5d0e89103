// Stand-in for Minecraft's class Camera: the camera's position, orientation and field of view (values a host sets).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private final Quaternionf rotation = new Quaternionf();
    private float fov = 70.0F;

    public Vec3 position() {
        return position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public float getFov() {
        return fov;
    }

    public void setFov(float fov) {
        this.fov = fov;
    }

    /** The near plane for a field of view, looking down +z with no rotation. */
    public NearPlane getNearPlane(float fov) {
        double half = Math.tan(Math.toRadians(fov) / 2.0) * 0.05;
        return new NearPlane(new Vec3(0.0, 0.0, 0.05), new Vec3(half, 0.0, 0.0), new Vec3(0.0, half, 0.0));
    }

    /** The camera's near plane: its centre and its half extents to the left and up. */
    public record NearPlane(Vec3 forward, Vec3 left, Vec3 up) {
        public Vec3 getPointOnPlane(float leftScale, float upScale) {
            return new Vec3(forward.x - left.x * leftScale + up.x * upScale,
                    forward.y - left.y * leftScale + up.y * upScale,
                    forward.z - left.z * leftScale + up.z * upScale);
        }
    }
}
