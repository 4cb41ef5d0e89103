// Stand-in for Minecraft's class NetherVines: growth helpers shared by weeping and twisting vines.
package net.minecraft.world.level.block;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public final class NetherVines {
    private NetherVines() {
    }

    public static int getBlocksToGrowWhenBonemealed(RandomSource random) {
        int n = 1;
        while (random.nextDouble() < 0.826) n++;
        return n;
    }

    public static boolean isValidGrowthState(BlockState state) {
        return state.isAir();
    }
}
