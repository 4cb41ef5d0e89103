// Skeleton of the stand-in for NeoForge's class PlayerTickEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.tick;

public class PlayerTickEvent {
    public static class Post {
    }
}
