// Stand-in for Minecraft's class TreeDecorator: adds decorations around a grown tree; place is the subclass's code.
package net.minecraft.world.level.levelgen.feature.treedecorators;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

public abstract class TreeDecorator {
    protected TreeDecorator() {
    }

    /**
     * Returns null here; in Minecraft this is abstract.
     */
    protected TreeDecoratorType<?> type() {
        return null;
    }

    public abstract void place(Context context);

    /** What a decorator sees of a grown tree: the level, its random, the tree's positions and a block setter. */
    public static final class Context {
        private final WorldGenLevel level;
        private final BiConsumer<BlockPos, BlockState> decorationSetter;
        private final RandomSource random;
        private final List<BlockPos> logs;
        private final List<BlockPos> leaves;
        private final List<BlockPos> roots;

        public Context(WorldGenLevel level, BiConsumer<BlockPos, BlockState> decorationSetter, RandomSource random,
                List<BlockPos> logs, List<BlockPos> leaves, List<BlockPos> roots) {
            this.level = level;
            this.decorationSetter = decorationSetter;
            this.random = random;
            // The lists are kept in the order given here, while Minecraft's Context copies the
            // log, leaf and root sets into lists sorted by Y.
            this.logs = logs;
            this.leaves = leaves;
            this.roots = roots;
        }

        public WorldGenLevel level() {
            return level;
        }

        public RandomSource random() {
            return random;
        }

        public List<BlockPos> logs() {
            return logs;
        }

        public List<BlockPos> leaves() {
            return leaves;
        }

        public List<BlockPos> roots() {
            return roots;
        }

        public void setBlock(BlockPos pos, BlockState state) {
            decorationSetter.accept(pos, state);
        }

        public boolean isAir(BlockPos pos) {
            return level.isStateAtPosition(pos, BlockState::isAir);
        }
    }
}
