// Skeleton of the stand-in for Minecraft's class BreezeModel, to be filled from the mod's calls.
package net.minecraft.client.model.monster.breeze;

public class BreezeModel {
}
