/*
 * Places a two-part bed whose frame colour is a block-state property, while its full design lives
 * in a block entity. On placement the held stack's frame colour goes into the state. setPlacedBy
 * then stamps the stack's components onto the head half's block entity. designAt looks for a
 * design entity at the named half, then at its partner. Pick-block uses it to rebuild a stack
 * carrying the design, falling back to the vanilla bed item.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jspecify.annotations.Nullable;

/**
 * A dyed bed frame carrying a woven banner pattern. The frame colour is the block-state
 * property {@link #COLOR}; the full design lives in {@link PatternedBedBlockEntity}.
 */
public class PatternedBedBlock extends BedBlock implements EntityBlock {

    /**
     * Typed as a BedBlock codec to match the return type of the inherited codec().
     */
    public static final MapCodec<BedBlock> CODEC = simpleCodec(PatternedBedBlock::new);

    /**
     * One value per DyeColor constant.
     */
    public static final EnumProperty<DyeColor> COLOR = EnumProperty.create("color", DyeColor.class);

    public PatternedBedBlock(BlockBehaviour.Properties properties) {
        // The fixed WHITE handed to BedBlock is not the per-bed colour; COLOR carries that
        // instead.
        super(DyeColor.WHITE, properties);
        // COLOR can be set here because createBlockStateDefinition has already added it to the
        // state definition.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(PART, BedPart.FOOT)
                .setValue(OCCUPIED, false)
                .setValue(COLOR, DyeColor.WHITE));
    }

    @Override
    public MapCodec<BedBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Keeps the bed's own properties, then adds COLOR on top.
        super.createBlockStateDefinition(builder);
        builder.add(COLOR);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        // A null from super means the bed cannot be placed here; that result is passed straight
        // through.
        if (state == null) {
            return null;
        }
        // frameColor gives WHITE when the stack has no BASE_COLOR component.
        DyeColor colour = PatternedBeds.frameColor(context.getItemInHand());
        return state.setValue(COLOR, colour);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PatternedBedBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity by, ItemStack itemStack) {
        super.setPlacedBy(level, pos, state, by, itemStack);
        // Stamp the held stack's design onto the head half only.
        BlockPos headPos = pos.relative(state.getValue(FACING));
        if (level.getBlockEntity(headPos) instanceof PatternedBedBlockEntity head) {
            head.applyComponentsFromItemStack(itemStack);
            // Marks the head dirty so the applied design is saved.
            head.setChanged();
        }
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        PatternedBedBlockEntity bed = designAt(level, pos, state);
        // When neither half has a design entity, the vanilla bed pick-block result is used.
        return bed != null ? bed.toItem() : super.getCloneItemStack(level, pos, state, includeData);
    }

    /**
     * The block entity carrying the design for the bed containing {@code pos}, whichever half is
     * named: this half if it carries one, otherwise the other half. Null if neither does.
     */
    public static @Nullable PatternedBedBlockEntity designAt(BlockGetter level, BlockPos pos, BlockState state) {
        if (level.getBlockEntity(pos) instanceof PatternedBedBlockEntity here) {
            return here;
        }
        // getConnectedDirection points from this half toward its partner.
        BlockPos partner = pos.relative(getConnectedDirection(state));
        return level.getBlockEntity(partner) instanceof PatternedBedBlockEntity other ? other : null;
    }
}
