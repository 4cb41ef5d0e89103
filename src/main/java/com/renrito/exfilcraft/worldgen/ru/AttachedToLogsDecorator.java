package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;

/**
 * Sticks blocks (shelf fungi, moss, fruit) onto the sides of a tree's logs: each log, with the
 * given chance, gets one block in one of the listed directions, where that cell is air.
 */
public class AttachedToLogsDecorator extends TreeDecorator {

    /**
     * "directions" needs at least one entry; the decorator picks among them at random.
     */
    public static final MapCodec<AttachedToLogsDecorator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.floatRange(0.0F, 1.0F).fieldOf("probability").forGetter(d -> d.probability),
            BlockStateProvider.CODEC.fieldOf("block_provider").forGetter(d -> d.blockProvider),
            Direction.CODEC.listOf(1, 6).fieldOf("directions").forGetter(d -> d.directions)
    ).apply(instance, AttachedToLogsDecorator::new));
    public static final TreeDecoratorType<AttachedToLogsDecorator> TYPE = new TreeDecoratorType<>(CODEC);

    private final float probability;
    private final BlockStateProvider blockProvider;
    private final List<Direction> directions;

    public AttachedToLogsDecorator(float probability, BlockStateProvider blockProvider, List<Direction> directions) {
        this.probability = probability;
        this.blockProvider = blockProvider;
        this.directions = directions;
    }

    @Override
    protected TreeDecoratorType<?> type() {
        return TYPE;
    }

    @Override
    public void place(TreeDecorator.Context context) {
        RandomSource random = context.random();
        for (BlockPos log : context.logs()) {
            if (random.nextFloat() >= probability) {
                continue;
            }
            Direction dir = directions.get(random.nextInt(directions.size()));
            BlockPos at = log.relative(dir);
            if (context.isAir(at)) {
                context.setBlock(at, blockProvider.getState(context.level(), random, at));
            }
        }
    }
}
