// Skeleton of the stand-in for NeoForge's class LevelEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.level;

public class LevelEvent {
    public static class Unload {
    }
}
