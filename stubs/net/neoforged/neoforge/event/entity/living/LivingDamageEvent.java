// Skeleton of the stand-in for NeoForge's class LivingDamageEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDamageEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
