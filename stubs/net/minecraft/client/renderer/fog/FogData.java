// Skeleton of the stand-in for Minecraft's class FogData, to be filled from the mod's calls.
package net.minecraft.client.renderer.fog;

public class FogData {
}
