// Skeleton of the stand-in for NeoForge's class EntityMobGriefingEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity;

public class EntityMobGriefingEvent {
}
