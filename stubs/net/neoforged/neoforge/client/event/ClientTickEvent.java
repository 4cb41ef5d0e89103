// Skeleton of the stand-in for NeoForge's class ClientTickEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.client.event;

public class ClientTickEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
