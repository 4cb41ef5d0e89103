package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;

/**
 * Hangs vines (Spanish moss, wisteria, kapok vines) from the undersides of a tree's leaves: each
 * leaf with air below, with the given chance, trails a strand of body blocks ending in a head.
 */
public class HangingVinesDecorator extends TreeDecorator {

    public static final MapCodec<HangingVinesDecorator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.floatRange(0.0F, 1.0F).fieldOf("probability").forGetter(d -> d.probability),
            BlockStateProvider.CODEC.fieldOf("body_provider").forGetter(d -> d.bodyProvider),
            BlockStateProvider.CODEC.fieldOf("head_provider").forGetter(d -> d.headProvider),
            IntProviders.POSITIVE_CODEC.fieldOf("length").forGetter(d -> d.length)
    ).apply(instance, HangingVinesDecorator::new));
    public static final TreeDecoratorType<HangingVinesDecorator> TYPE = new TreeDecoratorType<>(CODEC);

    private final float probability;
    private final BlockStateProvider bodyProvider;
    private final BlockStateProvider headProvider;
    private final IntProvider length;

    public HangingVinesDecorator(float probability, BlockStateProvider bodyProvider, BlockStateProvider headProvider,
            IntProvider length) {
        this.probability = probability;
        this.bodyProvider = bodyProvider;
        this.headProvider = headProvider;
        this.length = length;
    }

    @Override
    protected TreeDecoratorType<?> type() {
        return TYPE;
    }

    @Override
    public void place(TreeDecorator.Context context) {
        RandomSource random = context.random();
        for (BlockPos leaf : context.leaves()) {
            BlockPos top = leaf.below();
            if (!context.isAir(top) || random.nextFloat() >= probability) {
                continue;
            }
            // The strand stops early at the first cell that is not air; the cell it stops on
            // before that becomes the head.
            int wanted = length.sample(random);
            BlockPos at = top;
            for (int i = 1; i < wanted && context.isAir(at.below()); i++) {
                context.setBlock(at, bodyProvider.getState(context.level(), random, at));
                at = at.below();
            }
            context.setBlock(at, headProvider.getState(context.level(), random, at));
        }
    }
}
