// Stand-in for Minecraft's interface BlockPredicate: a test on the block at a position of a generating level.
package net.minecraft.world.level.levelgen.blockpredicates;

import java.util.function.BiPredicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;

public interface BlockPredicate extends BiPredicate<WorldGenLevel, BlockPos> {
    // The stand-in knows no predicate types, so reading or writing one reports an error.
    Codec<BlockPredicate> CODEC = Codec.STRING.flatXmap(
            type -> DataResult.error(() -> "No block predicate types in the stand-in: " + type),
            predicate -> DataResult.error(() -> "No block predicate types in the stand-in"));
}
