// Skeleton of the stand-in for Minecraft's class Entity, to be filled from the mod's calls.
package net.minecraft.world.entity;

public class Entity {
    public static class MoveFunction {
    }
    public static class RemovalReason {
    }
}
