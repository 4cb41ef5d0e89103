// Skeleton of the stand-in for Minecraft's class PackFormat, to be filled from the mod's calls.
package net.minecraft.server.packs.metadata.pack;

public class PackFormat {
}
