// Skeleton of the stand-in for NeoForge's class MobSpawnEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

public class MobSpawnEvent {
    public static class SpawnPlacementCheck {
        public static class Result {
        }
    }
}
