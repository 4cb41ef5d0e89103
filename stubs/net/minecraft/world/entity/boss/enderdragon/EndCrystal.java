// Skeleton of the stand-in for Minecraft's class EndCrystal, to be filled from the mod's calls.
package net.minecraft.world.entity.boss.enderdragon;

public class EndCrystal {
}
