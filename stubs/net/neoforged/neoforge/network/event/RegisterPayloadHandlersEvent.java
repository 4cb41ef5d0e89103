// Skeleton of the stand-in for NeoForge's class RegisterPayloadHandlersEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
