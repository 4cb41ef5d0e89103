// Stand-in for Minecraft's class DryVegetationBlock: a dry plant such as the dead bush.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class DryVegetationBlock extends VegetationBlock {
    public DryVegetationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    // A dry plant also stands on sand and terracotta.
    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(BlockTags.SAND) || state.is(BlockTags.TERRACOTTA) || super.mayPlaceOn(state, level, pos);
    }
}
