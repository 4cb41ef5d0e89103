// Skeleton of the stand-in for Minecraft's class PackType, to be filled from the mod's calls.
package net.minecraft.server.packs;

public class PackType {
}
