// Skeleton of the stand-in for NeoForge's class ClientPacketDistributor, to be filled from the mod's calls.
package net.neoforged.neoforge.client.network;

public class ClientPacketDistributor {
}
