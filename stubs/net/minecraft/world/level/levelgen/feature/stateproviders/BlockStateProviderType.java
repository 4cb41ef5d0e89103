// Skeleton of the stand-in for Minecraft's class BlockStateProviderType, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.feature.stateproviders;

public class BlockStateProviderType<T> {
}
