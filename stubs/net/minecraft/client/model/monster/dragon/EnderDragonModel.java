// Skeleton of the stand-in for Minecraft's class EnderDragonModel, to be filled from the mod's calls.
package net.minecraft.client.model.monster.dragon;

public class EnderDragonModel {
}
