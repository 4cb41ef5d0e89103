// Skeleton of the stand-in for Minecraft's class EnderDragonFight, to be filled from the mod's calls.
package net.minecraft.world.level.dimension.end;

public class EnderDragonFight {
}
