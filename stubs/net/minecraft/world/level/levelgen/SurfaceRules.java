// Skeleton of the stand-in for Minecraft's class SurfaceRules, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen;

public class SurfaceRules {
    public interface Condition {
    }
    public interface ConditionSource {
    }
    public static class Context {
    }
    public static class RuleSource {
    }
}
