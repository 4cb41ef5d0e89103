/*
 * Defines the locked part of a vault door, tiered 1 to 3. Using a matching key on the server opens
 * the whole door by flood-fill and may spawn a boss if config allows. It then spends one key and
 * plays unlock sounds. Any other use on a closed part sends the hint for the needed tier. Open
 * parts have no shape and pass interaction on. Only parts flagged CENTER create a block entity.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.item.KeyRing;
import com.renrito.exfilcraft.raid.BunkerGuardians;
import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.MapCodec;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A part of a locked vault door. Using the key of the door's tier opens every
 * connected part facing the same way; without the key the player gets a hint
 * naming the tier needed. Only the center part carries a block entity.
 */
public class VaultDoorBlock extends BaseEntityBlock {
    public static final MapCodec<VaultDoorBlock> CODEC = simpleCodec(VaultDoorBlock::new);

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 1, 3);
    /**
     * Marks the one part that owns the block entity; all other parts return null from
     * newBlockEntity.
     */
    public static final BooleanProperty CENTER = BooleanProperty.create("center");

    /** Collision slab of a closed door, per facing. */
    private static final Map<Direction, VoxelShape> SHAPES = Shapes.rotateHorizontal(Block.boxZ(16, 5, 11));

    public VaultDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.defaultBlockState()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(TIER, 1)
                .setValue(CENTER, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, TIER, CENTER);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return state.getValue(CENTER) ? new VaultDoorBlockEntity(pos, state) : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block model itself is not drawn.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An open door has no shape at all.
        return state.getValue(OPEN) ? Shapes.empty() : SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (state.getValue(OPEN)) {
            // Lets the game retry with an empty hand, which reaches useWithoutItem and gets PASS
            // for an open door.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        int need = state.getValue(TIER);
        Item key = ModItems.crateKeyForTier(need);
        // A tier with no key item gives null, and then the player only ever sees the hint.
        if (key != null && KeyRing.holds(stack, key)) {
            // The door changes only on the server; the client still returns SUCCESS so the hand
            // swings without waiting.
            if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer sp) {
                openWholeDoor(serverLevel, pos, state);
                if (ExfilCraftConfig.BOSS_VAULT_DOOR_ENABLED.get()) {
                    BunkerGuardians.spawnBossFor(serverLevel, pos);
                }
                // The key is spent after the door opens and the boss is handled, so it is taken
                // only once the unlock has gone through.
                KeyRing.spendOne(stack, key, sp);
                level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.9f, 1.2f);
                level.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1f, 0.6f);
                level.playSound(null, pos, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.8f, 0.5f);
            }
            return InteractionResult.SUCCESS;
        }
        // Unkeyed — hint at the tier needed.
        if (level instanceof ServerLevel && player instanceof ServerPlayer sp) {
            level.playSound(null, pos, SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 0.7f, 1.0f);
            sp.sendSystemMessage(Component.literal("This vault is sealed. Open it with a Tier " + need + " Key."), true);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (state.getValue(OPEN)) {
            // PASS here, unlike SUCCESS on a closed door, lets normal interaction go on through an
            // open doorway.
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel && player instanceof ServerPlayer sp) {
            level.playSound(null, pos, SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 0.7f, 1.0f);
            sp.sendSystemMessage(Component.literal("This vault is sealed. Open it with a Tier " + state.getValue(TIER) + " Key."), true);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Open every connected door block that faces the same way. Flood-fills vertically and sideways across the door, setting {@code OPEN} on every matching door block.
     */
    public static void openWholeDoor(ServerLevel level, BlockPos clicked, BlockState state) {
        // Parts are matched by facing, so a door beside it facing another way is never opened with
        // it.
        Direction facing = state.getValue(FACING);
        Direction across = facing.getClockWise(); // sideways along the door
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        // Each position is recorded in seen when queued, not when polled, so no position is queued
        // twice.
        queue.add(clicked.immutable());
        seen.add(clicked.immutable());
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            BlockState bs = level.getBlockState(p);
            // Positions that are not matching door parts are dequeued but not expanded, which
            // stops the fill at the door's edge.
            if (!(bs.getBlock() instanceof VaultDoorBlock) || bs.getValue(FACING) != facing) {
                continue;
            }
            if (!bs.getValue(OPEN)) {
                // Flag 10 sends the change to clients without the neighbour-update bit, so
                // neighbours are not notified. Parts already open are skipped but still expanded.
                level.setBlock(p, bs.setValue(OPEN, true), 10);
            }
            // The fill spreads up, down and sideways but never along the facing axis. For a 3×3
            // door facing north, across is east, and starting from the center it reaches all nine
            // parts.
            for (Direction d : new Direction[]{Direction.UP, Direction.DOWN, across, across.getOpposite()}) {
                BlockPos n = p.relative(d);
                if (seen.add(n)) {
                    queue.add(n);
                }
            }
        }
    }
}
