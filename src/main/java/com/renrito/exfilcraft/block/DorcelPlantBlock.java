/*
 * Runs a flower that deals damage on every contact tick through a mod damage type, with a small
 * column-shaped outline that follows the block's position offset. It can only survive on blocks in
 * an optional tag, or under the usual flower placement rules when no tag is given. Because that
 * tag is not part of the serialized form, each instance builds its own codec that captures it.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModDamageTypes;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class DorcelPlantBlock extends FlowerBlock {
    /**
     * 12 px wide and 13 px tall, centred in the block.
     */
    private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 13.0);
    private static final float CONTACT_DAMAGE = 1.0F;    // damage dealt on contact
    /**
     * A null tag means FlowerBlock's own placement rule applies.
     */
    private final @Nullable TagKey<Block> plantableOn;
    /**
     * Held per instance, not as a static field, because the codec captures this block's
     * plantableOn.
     */
    private final MapCodec<DorcelPlantBlock> codec;

    /**
     * Turns one effect and its length in seconds into stew effects through FlowerBlock's
     * makeEffectList.
     */
    public DorcelPlantBlock(Holder<MobEffect> stewEffect, float stewEffectSeconds, BlockBehaviour.Properties properties, @Nullable TagKey<Block> plantableOn) {
        this(makeEffectList(stewEffect, stewEffectSeconds), properties, plantableOn);
    }

    public DorcelPlantBlock(SuspiciousStewEffects stewEffects, BlockBehaviour.Properties properties, @Nullable TagKey<Block> plantableOn) {
        super(stewEffects, properties);
        this.plantableOn = plantableOn;
        // Only the effects and properties are encoded; a decoded block reuses this instance's tag.
        this.codec = RecordCodecBuilder.mapCodec((i) ->
                i.group(
                        EFFECTS_FIELD.forGetter(FlowerBlock::getSuspiciousEffects),
                        propertiesCodec())
                .apply(i, (effects, props) ->
                        new DorcelPlantBlock(effects, props, plantableOn)));
    }

    @Override
    public MapCodec<? extends FlowerBlock> codec() {
        return this.codec;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Shifted by the state's position offset so the outline lines up with the model where it
        // is drawn.
        return SHAPE.move(state.getOffset(pos));
    }

    /**
     * Placing another block here will not overwrite the plant.
     */
    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return false;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects, boolean precise) {
        // Deals 1.0 damage on each call, to any entity inside, with no check on entity type.
        entity.hurt(level.damageSources().source(ModDamageTypes.RU_DORCEL), CONTACT_DAMAGE);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos blockPos = pos.below();
        // Survival depends on the block directly below, so the plant breaks when that block stops
        // matching.
        return this.mayPlaceOn(level.getBlockState(blockPos), level, blockPos);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // With a tag set, only blocks in that tag count as valid ground, and the flower rules are
        // ignored.
        return plantableOn == null ? super.mayPlaceOn(state, level, pos) : state.is(plantableOn);
    }
}
