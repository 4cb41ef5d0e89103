// Skeleton of the stand-in for NeoForge's class LivingEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingEvent {
    public static class LivingVisibilityEvent {
    }
}
