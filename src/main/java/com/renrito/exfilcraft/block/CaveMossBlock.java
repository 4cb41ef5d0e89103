package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModParticles;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Moss block that, when bonemealed, spreads its stone form onto stone ore replaceables and its deepslate
 * form onto deepslate ore replaceables, and may grow a topper above the converted blocks.
 * {@link #viridescent} spreads viridescent nylium and grows short grass; {@link #prismoss} spreads prismoss
 * and grows prismoss sprouts.
 */
public class CaveMossBlock extends Block implements BonemealableBlock {
    /**
     * The forms and the topper are Suppliers, so registered blocks are only looked up when the
     * moss spreads or grows.
     */
    private final Supplier<Block> stoneForm;
    private final Supplier<Block> deepslateForm;
    private final Supplier<BlockState> topper;
    private final boolean spores;

    private static final int SPORE_ODDS = 10;

    public CaveMossBlock(Properties properties, Supplier<Block> stoneForm, Supplier<Block> deepslateForm,
                         Supplier<BlockState> topper, boolean spores) {
        super(properties);
        this.stoneForm = stoneForm;
        this.deepslateForm = deepslateForm;
        this.topper = topper;
        this.spores = spores;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // There is a 1 in 10 chance per animate tick, and y + 1.1 starts the particle just above
        // the top face.
        if (spores && random.nextInt(SPORE_ODDS) == 0) {
            // spore particle rising from the top face
            level.addParticle(ModParticles.GROUND_SPORE.get(),
                    pos.getX() + random.nextDouble(), pos.getY() + 1.1, pos.getZ() + random.nextDouble(),
                    0, 0, 0);
        }
    }

    /** viridescent_moss_block: spreads viridescent nylium + grows short grass. */
    public static CaveMossBlock viridescent(Properties properties) {
        return new CaveMossBlock(properties,
                () -> ModBlocks.VIRIDESCENT_NYLIUM.get(),
                () -> ModBlocks.DEEPSLATE_VIRIDESCENT_NYLIUM.get(),
                () -> Blocks.SHORT_GRASS.defaultBlockState(),
                true);
    }

    /** prismoss_block: spreads prismoss (stone + deepslate forms) + grows prismoss_sprout. */
    public static CaveMossBlock prismoss(Properties properties) {
        return new CaveMossBlock(properties,
                () -> ModBlocks.PRISMOSS.get(),
                () -> ModBlocks.DEEPSLATE_PRISMOSS.get(),
                () -> ModBlocks.PRISMOSS_SPROUT.get().defaultBlockState(),
                false);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Bonemeal is refused unless the space above this block is air, although spreading never
        // touches that space.
        return level.getBlockState(pos.above()).isAir();
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Every accepted bonemeal use runs performBonemeal. The randomness comes only from the
        // per-block rolls in spreadTo.
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Each side tries its orthogonal neighbour and the diagonal clockwise from it. North gives
        // north and north-east, so all eight cells at this Y get one try each.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            spreadTo(level, pos.relative(side), random);
            // diagonals widen the spread patch
            spreadTo(level, pos.relative(side).relative(side.getClockWise()), random);
        }
    }

    /** Converts one nearby block to the matching moss form, then maybe grows the topper above it. */
    private void spreadTo(ServerLevel level, BlockPos pos, RandomSource random) {
        BlockState there = level.getBlockState(pos);
        Block become;
        // Stone is checked first, so a block in both tags takes the stone form.
        if (there.is(BlockTags.STONE_ORE_REPLACEABLES)) {
            become = stoneForm.get();
        } else if (there.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES)) {
            become = deepslateForm.get();
        } else {
            return; // other blocks don't take moss
        }
        // Half of the eligible blocks convert. A topper then needs air above plus a second 50%
        // roll, so about 25% of eligible blocks end up with one.
        if (random.nextInt(2) != 0) return; // slow, patchy spread
        // UPDATE_CLIENTS sends the change to clients without notifying neighbouring blocks.
        level.setBlock(pos, become.defaultBlockState(), Block.UPDATE_CLIENTS);
        BlockPos up = pos.above();
        if (level.getBlockState(up).isAir() && random.nextInt(2) == 0) {
            level.setBlock(up, topper.get(), Block.UPDATE_CLIENTS);
        }
    }
}
