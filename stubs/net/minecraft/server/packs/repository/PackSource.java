// Skeleton of the stand-in for Minecraft's class PackSource, to be filled from the mod's calls.
package net.minecraft.server.packs.repository;

public class PackSource {
}
