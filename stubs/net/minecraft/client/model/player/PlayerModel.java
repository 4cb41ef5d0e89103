// Skeleton of the stand-in for Minecraft's class PlayerModel, to be filled from the mod's calls.
package net.minecraft.client.model.player;

public class PlayerModel {
}
