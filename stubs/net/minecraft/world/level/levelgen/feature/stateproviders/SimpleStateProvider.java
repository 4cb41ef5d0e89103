// Stand-in for Minecraft's class SimpleStateProvider: always hands out one block state.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleStateProvider extends BlockStateProvider {
    public static final com.mojang.serialization.MapCodec<SimpleStateProvider> CODEC =
            BlockState.CODEC.fieldOf("state").xmap(SimpleStateProvider::new, p -> p.state);
    private final BlockState state;

    protected SimpleStateProvider(BlockState state) {
        this.state = state;
    }

    @Override
    protected BlockStateProviderType<?> type() {
        return BlockStateProviderType.SIMPLE_STATE_PROVIDER;
    }

    /**
     * Also takes a level, while Minecraft's getState takes only the random and the position.
     */
    @Override
    public BlockState getState(WorldGenLevel level, RandomSource random, BlockPos pos) {
        return state;
    }
}
