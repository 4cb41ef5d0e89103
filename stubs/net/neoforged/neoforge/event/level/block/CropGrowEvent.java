// Skeleton of the stand-in for NeoForge's class CropGrowEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.level.block;

public class CropGrowEvent {
    public static class Pre {
        public static class Result {
        }
    }
}
