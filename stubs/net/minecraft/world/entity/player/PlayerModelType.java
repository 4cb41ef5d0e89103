// Skeleton of the stand-in for Minecraft's class PlayerModelType, to be filled from the mod's calls.
package net.minecraft.world.entity.player;

public class PlayerModelType {
}
