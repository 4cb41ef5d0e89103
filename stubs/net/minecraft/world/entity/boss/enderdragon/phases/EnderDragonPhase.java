// Skeleton of the stand-in for Minecraft's class EnderDragonPhase, to be filled from the mod's calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

public class EnderDragonPhase<T> {
}
