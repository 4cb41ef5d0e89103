package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;

/**
 * Scatters blocks (leaf litter, fallen twigs, flowers) on the ground around a tree's foot: a number
 * of tries within a radius and a height span of the lowest trunk block, each kept only on open
 * air standing on a solid top face.
 */
public class PlaceOnGroundDecorator extends TreeDecorator {

    public static final MapCodec<PlaceOnGroundDecorator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ExtraCodecs.POSITIVE_INT.fieldOf("tries").forGetter(d -> d.tries),
            ExtraCodecs.NON_NEGATIVE_INT.fieldOf("radius").forGetter(d -> d.radius),
            ExtraCodecs.NON_NEGATIVE_INT.fieldOf("height").forGetter(d -> d.height),
            BlockStateProvider.CODEC.fieldOf("block_state_provider").forGetter(d -> d.blockStateProvider)
    ).apply(instance, PlaceOnGroundDecorator::new));
    public static final TreeDecoratorType<PlaceOnGroundDecorator> TYPE = new TreeDecoratorType<>(CODEC);

    private final int tries;
    private final int radius;
    private final int height;
    private final BlockStateProvider blockStateProvider;

    public PlaceOnGroundDecorator(int tries, int radius, int height, BlockStateProvider blockStateProvider) {
        this.tries = tries;
        this.radius = radius;
        this.height = height;
        this.blockStateProvider = blockStateProvider;
    }

    @Override
    protected TreeDecoratorType<?> type() {
        return TYPE;
    }

    @Override
    public void place(TreeDecorator.Context context) {
        // The foot is the lowest root, or the lowest log when the tree has no roots.
        List<BlockPos> base = context.roots().isEmpty() ? context.logs() : context.roots();
        if (base.isEmpty()) {
            return;
        }
        BlockPos foot = base.get(0);
        for (BlockPos pos : base) {
            if (pos.getY() < foot.getY()) {
                foot = pos;
            }
        }
        RandomSource random = context.random();
        for (int i = 0; i < tries; i++) {
            BlockPos at = foot.offset(
                    random.nextInt(radius * 2 + 1) - radius,
                    random.nextInt(height * 2 + 1) - height,
                    random.nextInt(radius * 2 + 1) - radius);
            BlockPos below = at.below();
            if (context.isAir(at)
                    && context.level().getBlockState(below).isFaceSturdy(context.level(), below, Direction.UP)) {
                context.setBlock(at, blockStateProvider.getState(context.level(), random, at));
            }
        }
    }
}
