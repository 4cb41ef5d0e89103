// Skeleton of the stand-in for NeoForge's class ServerStoppedEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.server;

public class ServerStoppedEvent {
}
