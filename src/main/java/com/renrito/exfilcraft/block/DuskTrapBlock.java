/*
 * Makes a plant with a fixed outline that hurts living entities inside it using the mod's dusktrap
 * damage type, while other entities pass through.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModDamageTypes;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A snapping dusk plant that bites living things walking through it (the dusktrap damage
 * type).
 */
public class DuskTrapBlock extends VegetationBlock {
    public static final MapCodec<DuskTrapBlock> CODEC = simpleCodec(DuskTrapBlock::new);

    /** A centred column 12 pixels wide and 10 high. */
    private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 10.0);
    /** Damage per contact check: half a heart. */
    private static final float BITE_DAMAGE = 1.0F;

    public DuskTrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<DuskTrapBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline is not shifted by any position offset, so it stays centred in the cell.
        return SHAPE;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects,
                                boolean precise) {
        // Only living entities are hurt; dropped items and other non-living entities are left
        // alone. Damage is dealt each time the entity is reported inside the block.
        if (entity instanceof LivingEntity) {
            entity.hurt(level.damageSources().source(ModDamageTypes.RU_DUSKTRAP), BITE_DAMAGE);
        }
    }
}
