// Skeleton of the stand-in for NeoForge's class PlayerContainerEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerContainerEvent {
    public static class Close {
    }
}
