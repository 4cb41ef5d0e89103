// Skeleton of the stand-in for Minecraft's class RangedAttackMob, to be filled from the mod's calls.
package net.minecraft.world.entity.monster;

public interface RangedAttackMob {
}
