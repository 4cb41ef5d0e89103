// Skeleton of the stand-in for NeoForge's class RegisterItemDecorationsEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.client.event;

public class RegisterItemDecorationsEvent {
}
