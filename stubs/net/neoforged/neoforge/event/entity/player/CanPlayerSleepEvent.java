// Skeleton of the stand-in for NeoForge's class CanPlayerSleepEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity.player;

public class CanPlayerSleepEvent {
}
