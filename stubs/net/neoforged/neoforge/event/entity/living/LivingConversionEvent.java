// Skeleton of the stand-in for NeoForge's class LivingConversionEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingConversionEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
