// Skeleton of the stand-in for Minecraft's class ZombieModel, to be filled from the mod's calls.
package net.minecraft.client.model.monster.zombie;

public class ZombieModel<T> {
}
