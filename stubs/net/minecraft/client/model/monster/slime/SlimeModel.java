// Skeleton of the stand-in for Minecraft's class SlimeModel, to be filled from the mod's calls.
package net.minecraft.client.model.monster.slime;

public class SlimeModel {
}
