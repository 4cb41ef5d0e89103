// Skeleton of the stand-in for Minecraft's class Camera, to be filled from the mod's calls.
package net.minecraft.client;

public class Camera {
}
