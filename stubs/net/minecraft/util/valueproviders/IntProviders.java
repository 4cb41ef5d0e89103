// Skeleton of the stand-in for Minecraft's class IntProviders, to be filled from the mod's calls.
package net.minecraft.util.valueproviders;

public class IntProviders {
}
