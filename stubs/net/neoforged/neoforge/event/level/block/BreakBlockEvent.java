// Skeleton of the stand-in for NeoForge's class BreakBlockEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.level.block;

public class BreakBlockEvent {
}
