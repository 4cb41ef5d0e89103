// Skeleton of the stand-in for NeoForge's class PayloadRegistrar, to be filled from the mod's calls.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
