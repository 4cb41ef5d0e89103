/*
 * A chest whose halves each carry an UNLOCKED state flag, with the locking player stored on the
 * block entity. useItemOn and useWithoutItem use isLocked, where either half being locked locks
 * the pair, and lockerOf to pick a case. On an unlocked chest, the home-plot owner can lock it
 * with a Rusty Key. A chest locked by a player can be unlocked only by that player holding a key.
 * A lock with no recorded locker uses up a key and then opens. lockPair and unlockPair write both
 * halves found by pairPos, so a double chest switches together, and all changes run only on the
 * server.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.item.KeyRing;
import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.MapCodec;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public class RustyChestBlock extends ChestBlock {
    /**
     * The codec rebuilds the block from its properties alone.
     */
    public static final MapCodec<RustyChestBlock> CODEC = simpleCodec(RustyChestBlock::new);

    /** True = unlocked (vanilla behaviour). False = locked, needs a Rusty Key. */
    public static final BooleanProperty UNLOCKED = BooleanProperty.create("unlocked");

    public RustyChestBlock(BlockBehaviour.Properties props) {
        // The method reference defers the block entity type lookup until chests are created;
        // copper chest sounds replace the default ones.
        super(ModBlockEntities.RUSTY_CHEST::get, SoundEvents.COPPER_CHEST_OPEN, SoundEvents.COPPER_CHEST_CLOSE, props);
        // The default state is locked, and only getStateForPlacement sets it unlocked, so a chest
        // set with the default state starts locked with no locker.
        registerDefaultState(defaultBlockState().setValue(UNLOCKED, Boolean.FALSE));
    }

    @Override
    public MapCodec<RustyChestBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // UNLOCKED is added after the inherited chest properties, so every state carries it.
        builder.add(UNLOCKED);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        if (state == null) {
            return null;
        }
        // A single chest placed by a player starts unlocked.
        boolean unlocked = true;
        
        if (state.getValue(TYPE) != ChestType.SINGLE) {
            BlockState partner = context.getLevel()
                    .getBlockState(getConnectedBlockPos(context.getClickedPos(), state));
            // A half joining a locked RustyChestBlock inherits the lock: a partner with
            // UNLOCKED=false gives unlocked=false, while a partner of another block leaves it
            // true.
            unlocked = !(partner.getBlock() instanceof RustyChestBlock) || partner.getValue(UNLOCKED);
        }
        
        return state.setValue(UNLOCKED, unlocked);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RustyChestBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        boolean holdingKey = KeyRing.holds(stack, ModItems.RUSTY_KEY.get());

        // --- Unlocked: the home plot's owner can lock it with a Rusty Key ------
        if (!isLocked(level, pos, state)) {
            // Locking needs both a key and ownership of the current home level; anyone else falls
            // through to normal chest use.
            if (holdingKey && isPlotOwner(level, player)) {
                // The client returns SUCCESS without changing anything, and the server applies the
                // lock, sound and message.
                if (!level.isClientSide()) {
                    lockPair(level, pos, state, player);
                    level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.9F, 0.9F);
                    if (player instanceof ServerPlayer sp) {
                        // The true flag shows the message on the action bar instead of in chat.
                        sp.sendSystemMessage(Component.translatable("exfilcraft.rusty_chest.locked_now"), true);
                    }
                }
                return InteractionResult.SUCCESS;
            }
            // Plain unlocked use (open, store), placing a chest block, or an
            // unlocked hit of any other item — nothing to swallow.
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }

        // --- Creative placement must not be swallowed by the lock branches -----
        if (player.getAbilities().instabuild
                && stack.getItem() instanceof BlockItem bi
                && bi.getBlock() == this) {
            // PASS lets a creative player holding this chest's own item place it against a locked
            // chest instead of getting a denial.
            return InteractionResult.PASS;
        }

        // Either half may hold the locker, so lockerOf checks this half first and then its pair.
        UUID locker = lockerOf(level, pos, state);

        // --- Locked by a player: only that player, with a key, unlocks it ------
        if (locker != null) {
            // Undoing a player's lock needs that player's UUID and a key; no key is spent on this
            // path.
            if (holdingKey && locker.equals(player.getUUID())) {
                if (!level.isClientSide()) {
                    unlockPair(level, pos, state);
                    level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.9F, 1.2F);
                    if (player instanceof ServerPlayer sp) {
                        sp.sendSystemMessage(Component.translatable("exfilcraft.rusty_chest.unlocked_now"), true);
                    }
                }
                return InteractionResult.SUCCESS;
            }
            // Their lock, their rules — visitors see only the denial.
            denyHomeLocked(level, pos, state, player);
            // Returning SUCCESS after the denial uses up the click, so the held item is not
            // applied to the chest.
            return InteractionResult.SUCCESS;
        }

        // --- Locked without a locker: a Rusty Key is spent to unlock it, and
        //     the chest then opens ------------------------------------------
        if (!holdingKey) {
            // Without a key, the generic denial plays, since no locker name exists to show.
            denyLocked(level, pos, player);
            return InteractionResult.SUCCESS;
        }

        if (!level.isClientSide()) {
            unlockPair(level, pos, state);
            // This is the only path that spends a key.
            KeyRing.spendOne(stack, ModItems.RUSTY_KEY.get(), player);
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.9F, 1.2F);

            // The state is read again because unlockPair replaced it. ChestBlock's open is then
            // called directly, which skips the lock check in this class's useWithoutItem.
            super.useWithoutItem(level.getBlockState(pos), level, pos, player, hit);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // A locked chest never opens bare-handed.
        if (isLocked(level, pos, state)) {
            // On a bare-handed use of a locked chest, visitors see the locker's name; the locker
            // and unclaimed locks get the generic message.
            denyHomeLocked(level, pos, state, player);
            return InteractionResult.SUCCESS;
        }
        return super.useWithoutItem(state, level, pos, player, hit);
    }

    // --- Exclusive-use helpers ---------------------------------------------

    /** True when this level is a home level owned by |player|. */
    private static boolean isPlotOwner(Level level, Player player) {
        // Only a home level has an owner, so any other dimension fails.
        if (!ModDimensions.isHomeLevel(level.dimension())) {
            return false;
        }
        UUID owner = ModDimensions.homeOwner(level.dimension());
        // A home level with no recorded owner matches no player.
        return owner != null && owner.equals(player.getUUID());
    }

    /** The locking player's UUID, read from either half of a pair. */
    private static @Nullable UUID lockerOf(Level level, BlockPos pos, BlockState state) {
        // When both halves record a locker, this half's value wins.
        if (level.getBlockEntity(pos) instanceof RustyChestBlockEntity be && be.getLockerUuid() != null) {
            return be.getLockerUuid();
        }
        BlockPos other = pairPos(pos, state);
        if (other != null && level.getBlockEntity(other) instanceof RustyChestBlockEntity be2
                && be2.getLockerUuid() != null) {
            return be2.getLockerUuid();
        }
        return null;
    }

    /** The locking player's display name — a read-out, never a lookup. */
    private static String lockerNameOf(Level level, BlockPos pos, BlockState state) {
        if (level.getBlockEntity(pos) instanceof RustyChestBlockEntity be && be.getLockerName() != null) {
            return be.getLockerName();
        }
        BlockPos other = pairPos(pos, state);
        if (other != null && level.getBlockEntity(other) instanceof RustyChestBlockEntity be2
                && be2.getLockerName() != null) {
            return be2.getLockerName();
        }
        // This fallback text is used when neither half stores a name.
        return "the owner";
    }

    /** Locks a pair in one action, both halves stamped with the locker. */
    private static void lockPair(Level level, BlockPos pos, BlockState state, Player owner) {
        UUID uuid = owner.getUUID();
        String name = owner.getGameProfile().name();
        // The flags send the change to clients and skip neighbour shape updates; neighbours are
        // not notified.
        int flags = Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE | Block.UPDATE_KNOWN_SHAPE;

        // The block stays the same and only UNLOCKED changes, so the existing block entity remains
        // and is stamped next.
        level.setBlock(pos, state.setValue(UNLOCKED, Boolean.FALSE), flags);
        if (level.getBlockEntity(pos) instanceof RustyChestBlockEntity be) {
            be.setLocker(uuid, name);
        }

        // pairPos reads TYPE from the state passed in, which was taken before this write.
        BlockPos other = pairPos(pos, state);
        if (other == null) {
            return;
        }
        BlockState otherState = level.getBlockState(other);
        // The partner is changed only if it is still a RustyChestBlock.
        if (otherState.getBlock() instanceof RustyChestBlock) {
            level.setBlock(other, otherState.setValue(UNLOCKED, Boolean.FALSE), flags);
            if (level.getBlockEntity(other) instanceof RustyChestBlockEntity be2) {
                be2.setLocker(uuid, name);
            }
        }
    }

    // --- Pairing connection rule -------------------------------------------

    /** Only pairs with another chest of this block. */
    @Override
    public boolean chestCanConnectTo(BlockState state) {
        // Pairing requires this exact block, so a rusty chest joins only another rusty chest.
        return state.is(this);
    }

    // --- Lock helpers ------------------------------------------------------

    /** Locked when this half's unlocked flag is off, or its pair's. */
    public static boolean isLocked(BlockGetter level, BlockPos pos, BlockState state) {
        // States of other blocks are never treated as locked.
        if (!(state.getBlock() instanceof RustyChestBlock)) {
            return false;
        }
        // This half's own flag is checked first.
        if (!state.getValue(UNLOCKED)) {
            return true;
        }
        BlockPos other = pairPos(pos, state);
        if (other == null) {
            return false;
        }
        BlockState otherState = level.getBlockState(other);
        // For example, if this half is unlocked but its partner has UNLOCKED=false, the result is
        // true, so opening from either side is refused.
        return otherState.getBlock() instanceof RustyChestBlock && !otherState.getValue(UNLOCKED);
    }

    /** Unlocks a pair in one action, symmetric with {@link #lockPair}. */
    private static void unlockPair(Level level, BlockPos pos, BlockState state) {
        int flags = Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE | Block.UPDATE_KNOWN_SHAPE;
        // The stored locker stays on the block entities; it is read only while the pair is locked,
        // and lockPair overwrites it on the next lock.
        level.setBlock(pos, state.setValue(UNLOCKED, Boolean.TRUE), flags);

        BlockPos other = pairPos(pos, state);
        if (other == null) {
            return;
        }
        BlockState otherState = level.getBlockState(other);
        if (otherState.getBlock() instanceof RustyChestBlock) {
            level.setBlock(other, otherState.setValue(UNLOCKED, Boolean.TRUE), flags);
        }
    }

    private static @Nullable BlockPos pairPos(BlockPos pos, BlockState state) {
        // A single chest has no pair; otherwise the pair is the neighbour in the state's connected
        // direction.
        return state.getValue(TYPE) == ChestType.SINGLE ? null : pos.relative(getConnectedDirection(state));
    }

    private static void denyHomeLocked(Level level, BlockPos pos, BlockState state, Player player) {
        // Name the locker only to players other than the locker.
        UUID locker = lockerOf(level, pos, state);
        // The locker themselves, or a lock with no locker, gets the generic message.
        if (locker == null || locker.equals(player.getUUID())) {
            denyLocked(level, pos, player);
        } else {
            denyLockedBy(level, pos, player, lockerNameOf(level, pos, state));
        }
    }

    private static void denyLocked(Level level, BlockPos pos, Player player) {
        // Feedback runs only on the server; the null player argument sends the sound to every
        // nearby player.
        if (level.isClientSide()) {
            return;
        }
        level.playSound(null, pos, SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 0.7F, 1.0F);
        if (player instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.translatable("exfilcraft.rusty_chest.locked_generic"), true);
        }
    }

    private static void denyLockedBy(Level level, BlockPos pos, Player player, String lockerName) {
        if (level.isClientSide()) {
            return;
        }
        level.playSound(null, pos, SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 0.7F, 1.0F);
        if (player instanceof ServerPlayer sp) {
            // The locker's name fills the translation's argument.
            sp.sendSystemMessage(
                    Component.translatable("exfilcraft.rusty_chest.locked_by", lockerName),
                    true);
        }
    }
}
