// Stand-in for Minecraft's class BlockStateProvider: hands out the block state a feature places at a position.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockStateProvider {
    // {"type": "<provider type id>", ...fields of that type}
    public static final Codec<BlockStateProvider> CODEC = BuiltInRegistries.BLOCKSTATE_PROVIDER_TYPE.byNameCodec()
            .dispatch("type", BlockStateProvider::type, BlockStateProviderType::codec);

    protected BlockStateProvider() {
    }

    public static BlockStateProvider simple(BlockState state) {
        return new SimpleStateProvider(state);
    }

    public static BlockStateProvider simple(Block block) {
        return simple(block.defaultBlockState());
    }

    protected abstract BlockStateProviderType<?> type();

    public abstract BlockState getState(WorldGenLevel level, RandomSource random, BlockPos pos);
}
