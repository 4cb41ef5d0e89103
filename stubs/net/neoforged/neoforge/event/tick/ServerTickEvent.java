// Skeleton of the stand-in for NeoForge's class ServerTickEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.tick;

public class ServerTickEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
