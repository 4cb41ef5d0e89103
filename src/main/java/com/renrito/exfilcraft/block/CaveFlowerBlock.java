/*
 * Flower that keeps FlowerBlock's suspicious-stew effects but replaces the placement rule. It can
 * stand on any block whose state renders as solid.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Flower that keeps the vanilla suspicious-stew effects but can be placed on any solid-rendering block.
 */
public class CaveFlowerBlock extends FlowerBlock {
    /**
     * Reuses FlowerBlock's effects field, so the stew effects written out are the ones read back
     * into the second constructor.
     */
    public static final MapCodec<CaveFlowerBlock> CODEC = RecordCodecBuilder.mapCodec(
            i -> i.group(
                            EFFECTS_FIELD.forGetter(FlowerBlock::getSuspiciousEffects),
                            propertiesCodec()
                    )
                    .apply(i, CaveFlowerBlock::new));

    /**
     * Convenience form for one effect and its duration in seconds, handled by FlowerBlock.
     */
    public CaveFlowerBlock(Holder<MobEffect> stewEffect, float stewSeconds, Properties properties) {
        super(stewEffect, stewSeconds, properties);
    }

    public CaveFlowerBlock(SuspiciousStewEffects effects, Properties properties) {
        super(effects, properties);
    }

    @Override
    public MapCodec<CaveFlowerBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Only the state's solid-render flag is checked, not a dirt or grass tag.
        return state.isSolidRender();
    }
}
