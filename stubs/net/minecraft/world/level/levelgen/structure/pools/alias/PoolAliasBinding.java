// Skeleton of the stand-in for Minecraft's class PoolAliasBinding, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.structure.pools.alias;

public class PoolAliasBinding {
}
