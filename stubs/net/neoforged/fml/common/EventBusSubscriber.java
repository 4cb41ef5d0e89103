// Skeleton of the stand-in for NeoForge's class EventBusSubscriber, to be filled from the mod's calls.
package net.neoforged.fml.common;

public @interface EventBusSubscriber {
}
