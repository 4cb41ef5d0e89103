// Skeleton of the stand-in for NeoForge's class ServerChatEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event;

public class ServerChatEvent {
}
