// Skeleton of the stand-in for NeoForge's class ServerLifecycleHooks, to be filled from the mod's calls.
package net.neoforged.neoforge.server;

public class ServerLifecycleHooks {
}
