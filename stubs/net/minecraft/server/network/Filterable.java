// Skeleton of the stand-in for Minecraft's class Filterable, to be filled from the mod's calls.
package net.minecraft.server.network;

public class Filterable<T> {
}
