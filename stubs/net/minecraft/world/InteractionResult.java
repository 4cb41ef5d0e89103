// Skeleton of the stand-in for Minecraft's class InteractionResult, to be filled from the mod's calls.
package net.minecraft.world;

public class InteractionResult {
    public static class Success {
    }
}
