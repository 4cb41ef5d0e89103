// Stand-in for Minecraft's class PoolAliasBinding: a rule that swaps one jigsaw pool for another.
package net.minecraft.world.level.levelgen.structure.pools.alias;

public interface PoolAliasBinding {
}
