/*
 * Runs a water trap whose one slot, held in FishTrapBlockEntity, moves from empty to bait to
 * catch. Using bait on an empty trap stores one item; random ticks while waterlogged and enabled
 * roll CATCH_LOOT_TABLE and overwrite the bait with the first non-empty result; an empty-hand use
 * hands back whatever is inside. A sneaking use that reaches useWithoutItem toggles ENABLED
 * instead, which pauses catching without touching the slot. The block's own state is only
 * WATERLOGGED and ENABLED; the slot content lives in the entity it creates.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A baited cage that catches fish while it sits in water. Its slot holds bait or a catch; a
 * random tick in water turns the bait into a roll of {@link #CATCH_LOOT_TABLE}. It is also the
 * fisherman's work site while {@link #ENABLED}, which a sneaking player toggles by hand.
 */
public class FishTrapBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    public static final MapCodec<FishTrapBlock> CODEC = simpleCodec(FishTrapBlock::new);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * When false, randomTick lands no catch; bait put in stays where it is.
     */
    public static final BooleanProperty ENABLED = BooleanProperty.create("enabled");

    /** What a baited trap (and the fisherman's rod) pulls up. */
    public static final ResourceKey<LootTable> CATCH_LOOT_TABLE = ResourceKey.create(
            Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("exfilcraft", "gameplay/fish_trap"));

    /** One random tick in this many lands a catch. */
    private static final int CATCH_ODDS = 8;

    /** Ticks between water updates, as for open water. */
    private static final int WATER_TICK_DELAY = 5;

    /**
     * A centred box 14 pixels wide and 14 high.
     */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 14.0);

    public FishTrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placement sets only WATERLOGGED, so every placed trap starts enabled and catches as soon
        // as it is baited in water.
        registerDefaultState(defaultBlockState().setValue(WATERLOGGED, false).setValue(ENABLED, true));
    }

    @Override
    public MapCodec<FishTrapBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WATERLOGGED, ENABLED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Flowing water has its own fluid type, so only a source cell makes the trap waterlogged;
        // a trap put into flowing water starts dry.
        boolean water = context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER;
        return defaultBlockState().setValue(WATERLOGGED, water);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged trap reports a still water source, so it counts as water to its
        // neighbours.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // Water around a waterlogged trap keeps flowing.
        if (state.getValue(WATERLOGGED)) {
            ticks.scheduleTick(pos, Fluids.WATER, WATER_TICK_DELAY);
        }
        // Unlike the lotus blocks, the trap has no support rule and never removes itself on a
        // neighbour change.
        return state;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FishTrapBlockEntity(pos, state);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A dry or switched-off trap catches nothing and keeps its bait.
        if (!state.getValue(WATERLOGGED) || !state.getValue(ENABLED)) return;
        // A trap holding a catch is no longer baited, so it rolls again only after it is emptied
        // and baited anew.
        if (!(level.getBlockEntity(pos) instanceof FishTrapBlockEntity trap) || !trap.isBaited()) return;
        // With CATCH_ODDS of 8, a baited, wet, enabled trap lands a catch on about one eligible
        // random tick in eight.
        if (random.nextInt(CATCH_ODDS) != 0) return;
        // The fishing parameter set needs an origin and a tool; the tool is an empty stack, so no
        // rod feeds into the roll.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, ItemStack.EMPTY)
                .create(LootContextParamSets.FISHING);
        // Fetched on each catch from the server's reloadable registries, so a reloaded table
        // applies to the next roll.
        LootTable table = level.getServer().reloadableRegistries().getLootTable(CATCH_LOOT_TABLE);
        for (ItemStack caught : table.getRandomItems(params)) {
            // If the roll yields only empty stacks or nothing, the loop ends without a catch and
            // the bait stays for a later tick.
            if (caught.isEmpty()) continue;
            // The bait is spent on the first real catch; the rest of the roll is lost.
            trap.setItem(0, caught);
            // A null player makes the sound play for every nearby player.
            level.playSound(null, pos, SoundEvents.SALMON_FLOP, SoundSource.BLOCKS, 0.5F, 1.0F);
            return;
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // Bait goes into an empty trap; anything else falls through to the empty-hand use.
        if (!stack.is(ModItems.FISHING_BAIT.get())) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // A trap already holding bait or a catch refuses more bait, so the slot never holds more
        // than one bait.
        if (!(level.getBlockEntity(pos) instanceof FishTrapBlockEntity trap) || !trap.isEmpty()) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The client just reports success; only the server moves the item, and the entity then
        // syncs the slot.
        if (!level.isClientSide()) {
            // split(1) takes one bait off the held stack, shrinking it by one, and gives the trap
            // a one-item stack.
            trap.setItem(0, stack.split(1));
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Toggling and taking happen only on the server; the client returns early with success.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Sneaking switches the trap on or off as a work site.
        if (player.isSecondaryUseActive()) {
            // UPDATE_ALL notifies neighbours and clients of the new ENABLED value; the slot is
            // untouched, so switching a baited trap off only pauses it.
            level.setBlock(pos, state.cycle(ENABLED), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.6F, 1.2F);
            return InteractionResult.SUCCESS;
        }
        // Otherwise the player takes whatever the trap holds, bait or catch.
        if (!(level.getBlockEntity(pos) instanceof FishTrapBlockEntity trap) || trap.isEmpty()) {
            // Nothing to take, so PASS lets the use go on to other handling.
            return InteractionResult.PASS;
        }
        // Taking the whole count empties the slot through removeItem, which saves the entity and
        // syncs it to clients.
        ItemStack taken = trap.removeItem(0, trap.getItem(0).getCount());
        // placeItemBackInInventory drops whatever does not fit, so the taken stack is not lost.
        player.getInventory().placeItemBackInInventory(taken);
        level.playSound(null, pos, SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.BLOCKS, 0.6F, 1.0F);
        return InteractionResult.SUCCESS;
    }
}
