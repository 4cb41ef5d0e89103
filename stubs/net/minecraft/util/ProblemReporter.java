// Skeleton of the stand-in for Minecraft's class ProblemReporter, to be filled from the mod's calls.
package net.minecraft.util;

public class ProblemReporter {
    public static class ScopedCollector {
    }
}
