// Skeleton of the stand-in for NeoForge's class IClientMobEffectExtensions, to be filled from the mod's calls.
package net.neoforged.neoforge.client.extensions.common;

public interface IClientMobEffectExtensions {
}
