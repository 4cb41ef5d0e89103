// Skeleton of the stand-in for NeoForge's class ItemEntityPickupEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity.player;

public class ItemEntityPickupEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
