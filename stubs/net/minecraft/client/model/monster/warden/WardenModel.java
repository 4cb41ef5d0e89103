// Skeleton of the stand-in for Minecraft's class WardenModel, to be filled from the mod's calls.
package net.minecraft.client.model.monster.warden;

public class WardenModel {
}
