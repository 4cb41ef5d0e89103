// Skeleton of the stand-in for NeoForge's class ScreenEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.client.event;

public class ScreenEvent {
    public static class Init {
        public static class Post {
        }
    }
}
