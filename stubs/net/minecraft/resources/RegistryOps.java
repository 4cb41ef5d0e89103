// Skeleton of the stand-in for Minecraft's class RegistryOps, to be filled from the mod's calls.
package net.minecraft.resources;

public class RegistryOps<T> {
}
