// Skeleton of the stand-in for NeoForge's class EntityTeleportEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity;

public class EntityTeleportEvent {
    public static class ItemConsumption {
    }
}
