// Skeleton of the stand-in for NeoForge's class AnvilUpdateEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event;

public class AnvilUpdateEvent {
}
