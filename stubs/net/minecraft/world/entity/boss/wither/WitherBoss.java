// Skeleton of the stand-in for Minecraft's class WitherBoss, to be filled from the mod's calls.
package net.minecraft.world.entity.boss.wither;

public class WitherBoss {
}
