// Skeleton of the stand-in for NeoForge's class ChunkEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.level;

public class ChunkEvent {
    public static class Load {
    }
}
