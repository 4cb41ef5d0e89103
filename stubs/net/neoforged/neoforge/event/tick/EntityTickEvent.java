// Skeleton of the stand-in for NeoForge's class EntityTickEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.tick;

public class EntityTickEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
