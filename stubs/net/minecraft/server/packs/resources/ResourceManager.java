// Skeleton of the stand-in for Minecraft's class ResourceManager, to be filled from the mod's calls.
package net.minecraft.server.packs.resources;

public class ResourceManager {
}
