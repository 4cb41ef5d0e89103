// Stand-in for NeoForge's class CropGrowEvent: a crop is about to grow (Pre decides) or grew.
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.BlockEvent;

public class CropGrowEvent extends BlockEvent {

    public CropGrowEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        super(level, pos, state);
    }

    public static class Pre extends CropGrowEvent {
        private Result result = Result.DEFAULT;

        public Pre(LevelAccessor level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public enum Result {
            GROW,
            DEFAULT,
            DO_NOT_GROW
        }
    }

    public static class Post extends CropGrowEvent {
        private final BlockState originalState;

        public Post(LevelAccessor level, BlockPos pos, BlockState state, BlockState originalState) {
            super(level, pos, state);
            this.originalState = originalState;
        }

        public BlockState getOriginalState() {
            return originalState;
        }
    }
}
