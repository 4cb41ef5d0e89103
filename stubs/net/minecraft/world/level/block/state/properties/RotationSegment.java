// Stand-in for Minecraft's class RotationSegment: converts the 16-step sign/banner rotation to degrees.
package net.minecraft.world.level.block.state.properties;

public final class RotationSegment {
    private RotationSegment() {
    }

    public static float convertToDegrees(int segment) {
        return segment * 22.5F;
    }

    public static int convertToSegment(float degrees) {
        return Math.floorMod(Math.round(degrees / 22.5F), 16);
    }
}
