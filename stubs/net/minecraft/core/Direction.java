// Skeleton of the stand-in for Minecraft's class Direction, to be filled from the mod's calls.
package net.minecraft.core;

public enum Direction {
    ;
    public static class Axis {
    }
    public static class AxisDirection {
    }
    public static class Plane {
    }
}
