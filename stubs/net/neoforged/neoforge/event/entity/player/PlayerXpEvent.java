// Skeleton of the stand-in for NeoForge's class PlayerXpEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerXpEvent {
    public static class XpChange {
    }
}
