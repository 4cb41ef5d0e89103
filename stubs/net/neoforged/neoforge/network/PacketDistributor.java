// Skeleton of the stand-in for NeoForge's class PacketDistributor, to be filled from the mod's calls.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
