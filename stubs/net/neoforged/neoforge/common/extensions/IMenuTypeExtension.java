// Skeleton of the stand-in for NeoForge's class IMenuTypeExtension, to be filled from the mod's calls.
package net.neoforged.neoforge.common.extensions;

public class IMenuTypeExtension {
}
