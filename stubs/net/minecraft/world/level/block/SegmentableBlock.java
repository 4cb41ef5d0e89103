// Stand-in for Minecraft's interface SegmentableBlock: a block placed in up to four segments.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public interface SegmentableBlock {
    IntegerProperty AMOUNT = BlockStateProperties.SEGMENT_AMOUNT;

    default IntegerProperty getSegmentAmountProperty() {
        return AMOUNT;
    }
}
