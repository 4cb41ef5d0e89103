/*
 * Grows a four-stage plant from age 0 to 3 through random ticks or bone meal, and harvests it by
 * hand at full age. Random ticking stops once the plant is ripe. Using a ripe plant pops slices,
 * plays a pick sound and resets the age to 0, which turns ticking back on. The slice item is held
 * as a supplier, is also used for pick-block, and is carried into the codec each instance builds
 * for itself.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A low dusk vine that ripens a melon over random ticks. A ripe plant gives up its
 * {@code slice} items when used and starts over.
 */
public class DuskmelonBlock extends VegetationBlock implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;
    /**
     * Must equal the top value of AGE_3, since growth, bone meal and harvest all compare against
     * it.
     */
    public static final int MAX_AGE = 3;

    /** One random tick in this many ages the plant. */
    private static final int GROWTH_ODDS = 5;
    /** A centred plant 14 pixels wide and 8 high. */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 8.0);

    /** Resolved on each harvest, so the slice item may be registered after the block. */
    private final Supplier<Item> slice;

    /** Rebuilds the block with this instance's own arguments; only the properties come from data. */
    private final MapCodec<DuskmelonBlock> codec;

    public DuskmelonBlock(BlockBehaviour.Properties properties, Supplier<Item> slice) {
        super(properties);
        this.slice = slice;
        this.codec = RecordCodecBuilder.mapCodec(i -> i.group(propertiesCodec()).apply(i, p -> new DuskmelonBlock(p, slice)));
        // New plants start unripe at age 0.
        registerDefaultState(defaultBlockState().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Ripe plants are left out of random ticking until a harvest resets their age.
        return state.getValue(AGE) < MAX_AGE;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Each random tick has a one-in-five chance, so a plant averages five of its ticks per
        // stage and fifteen from age 0 to ripe.
        if (state.getValue(AGE) < MAX_AGE && random.nextInt(GROWTH_ODDS) == 0) {
            level.setBlock(pos, state.setValue(AGE, state.getValue(AGE) + 1), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Unripe plants return PASS, so the use can fall through to other handling.
        if (state.getValue(AGE) < MAX_AGE) return InteractionResult.PASS;
        // Three to five slices, then the plant starts a new melon.
        Block.popResource(level, pos, new ItemStack(slice.get(), 3 + level.getRandom().nextInt(3)));
        level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 1.0F, 0.8F);
        // UPDATE_CLIENTS sends the reset to clients without notifying neighbours.
        level.setBlock(pos, state.setValue(AGE, 0), Block.UPDATE_CLIENTS);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        // Pick-block gives one slice rather than an item for the block.
        return new ItemStack(slice.get());
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return state.getValue(AGE) < MAX_AGE;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Every bone meal on a valid target succeeds.
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Bone meal adds one stage at a time, and the min caps the age at 3, though
        // isValidBonemealTarget already rejects ripe plants.
        level.setBlock(pos, state.setValue(AGE, Math.min(MAX_AGE, state.getValue(AGE) + 1)), Block.UPDATE_CLIENTS);
    }

    @Override
    public MapCodec<DuskmelonBlock> codec() {
        return codec;
    }
}
