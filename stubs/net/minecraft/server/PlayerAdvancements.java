// Skeleton of the stand-in for Minecraft's class PlayerAdvancements, to be filled from the mod's calls.
package net.minecraft.server;

public class PlayerAdvancements {
}
