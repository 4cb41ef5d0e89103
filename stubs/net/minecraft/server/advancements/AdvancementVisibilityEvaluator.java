// Skeleton of the stand-in for Minecraft's class AdvancementVisibilityEvaluator, to be filled from the mod's calls.
package net.minecraft.server.advancements;

public class AdvancementVisibilityEvaluator {
    public static class Output {
    }
}
