// Skeleton of the stand-in for NeoForge's class BlockEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.level;

public class BlockEvent {
    public static class EntityPlaceEvent {
    }
    public static class FarmlandTrampleEvent {
    }
    public static class PortalSpawnEvent {
    }
}
