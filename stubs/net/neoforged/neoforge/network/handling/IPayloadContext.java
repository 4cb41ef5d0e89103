// Skeleton of the stand-in for NeoForge's class IPayloadContext, to be filled from the mod's calls.
package net.neoforged.neoforge.network.handling;

public class IPayloadContext {
}
