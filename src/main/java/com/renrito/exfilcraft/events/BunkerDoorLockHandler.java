package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.block.RustyDoorBlock;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.item.KeyRing;
import com.renrito.exfilcraft.raid.Bunker;
import com.renrito.exfilcraft.raid.BunkerGuardians;
import com.renrito.exfilcraft.raid.BunkerRooms;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.SkyArena;
import com.renrito.exfilcraft.raid.ZoneStructures;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the entrance doors of undefeated bunkers sealed in raid levels: they
 * (and the blocks framing them) can't be broken, built on or blown up, and
 * they only open for a player holding the bunker's tier key.
 * <p>
 * SkyArena doors are sealed as well; rusty doors that have been unlocked
 * never are.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class BunkerDoorLockHandler {

    private BunkerDoorLockHandler() {
    }

    /**
     * Locked doors must not be breakable in the raid dimension. Creative mode
     * is exempt.
     */
    @SubscribeEvent
    public static void onBreak(BreakBlockEvent event) {
        // Lock data lives on the server, so client-side copies of these events pass straight
        // through.
        if (!(event.getLevel() instanceof ServerLevel raid)) return;
        if (!ModDimensions.isRaidLevel(raid.dimension())) return;
        Player p = event.getPlayer();
        // A break with no player is not exempt; only a creative player skips the seal.
        if (p != null && p.isCreative()) return;
        if (isLockedDoorOrFrame(raid, event.getPos(), null)) {
            event.setCanceled(true);
            if (p instanceof ServerPlayer sp) {
                sp.sendSystemMessage(Component.literal("The bunker doorway is sealed."), true);
            }
        }
    }

    /** Same rule for blocks placed by an entity on a sealed doorway. */
    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel raid)) return;
        if (!ModDimensions.isRaidLevel(raid.dimension())) return;
        if (event.getEntity() instanceof Player p && p.isCreative()) return;
        if (isLockedDoorOrFrame(raid, event.getPos(), null)) {
            event.setCanceled(true);
            if (event.getEntity() instanceof ServerPlayer sp) {
                sp.sendSystemMessage(Component.literal("The bunker doorway is sealed."), true);
            }
        }
    }

    /** Keep explosions from blasting sealed doorways. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel raid)) return;
        if (!ModDimensions.isRaidLevel(raid.dimension())) return;
        // An empty blast has nothing to filter, so no cache is built.
        if (event.getAffectedBlocks().isEmpty()) return;
        // Tier lookups scan every bunker — memoize them per position for
        // the whole blast.
        java.util.Map<BlockPos, Boolean> cache = new java.util.HashMap<>();
        // Removing a position from the affected list keeps that block standing while the rest of
        // the blast still resolves.
        event.getAffectedBlocks().removeIf(pos -> isLockedDoorOrFrame(raid, pos, cache));
    }

    /**
     * Whether {@code pos} is a sealed door block (either half) or a block
     * adjoining one, so the frame around a sealed leaf is protected too. The
     * blocks directly in front of or behind a sealed leaf are left alone.
     */
    private static boolean isLockedDoorOrFrame(ServerLevel raid, BlockPos pos, java.util.@Nullable Map<BlockPos, Boolean> cache) {
        // The block's own other half is covered by the leaf check, since each half is a door block
        // in its own right.
        if (isLockedLeaf(raid, pos, cache)) return true;
        // UP and DOWN are included and their Y axis never matches a door's horizontal facing. For
        // a north-facing sealed leaf, the blocks east, west, above and below are frame, but the
        // blocks north and south stay breakable.
        for (Direction d : Direction.values()) {
            BlockPos leaf = pos.relative(d);
            if (isLockedLeaf(raid, leaf, cache) && !isDoorwayApproach(raid, leaf, d)) return true;
        }
        return false;
    }

    /** True when {@code d} runs along the axis the door at {@code leaf} faces,
     *  i.e. the neighbour sits in front of or behind the door. */
    private static boolean isDoorwayApproach(ServerLevel raid, BlockPos leaf, Direction d) {
        BlockState leafState = raid.getBlockState(leaf);
        if (!(leafState.getBlock() instanceof DoorBlock)) return false;
        Direction facing = leafState.getValue(DoorBlock.FACING);
        return facing.getAxis() == d.getAxis();
    }

    /** A door block that's sealed — a SkyArena door, or an entrance door of a
     *  bunker that hasn't been defeated yet. */
    private static boolean isLockedLeaf(ServerLevel raid, BlockPos pos, java.util.@Nullable Map<BlockPos, Boolean> cache) {
        BlockState state = raid.getBlockState(pos);
        if (!(state.getBlock() instanceof DoorBlock)) return false;
        // A rusty door that has been unlocked is never sealed.
        if (state.getBlock() instanceof RustyDoorBlock && RustyDoorBlock.isUnlocked(state)) return false;
        // SkyArena doors are sealed too, even though they aren't bunker
        // entrances.
        if (state.getBlock() instanceof RustyDoorBlock && SkyArena.isArenaDoor(raid, pos)) return true;
        // Without a cache, every call rescans all bunkers.
        if (cache == null) return lockedDoorTier(raid, pos, state) > 0;
        // The key must be immutable: a mutable position changed by the caller after insertion
        // would corrupt the map.
        return cache.computeIfAbsent(pos.immutable(), k -> lockedDoorTier(raid, k, state) > 0);
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Only the main-hand event is handled, so the off-hand event can't repeat the unlock or
        // spend a second key.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        Level level = event.getLevel();
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        if (!(level instanceof ServerLevel raid)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos pos = event.getPos();
        BlockState state = raid.getBlockState(pos);
        if (state.getBlock() instanceof RustyDoorBlock) return;   // rusty doors aren't handled here
        if (!(state.getBlock() instanceof DoorBlock)) return;

        int tier = lockedDoorTier(raid, pos, state);
        if (tier <= 0) return;                                    // not an entrance, or defeated bunker — plays normally

        BlockPos lower = lowerOf(pos, state);
        if (raid.getBlockState(lower).getValue(DoorBlock.OPEN)) {
            // Already open: leave it to the default interaction.
            return;
        }

        // Cancelled on both paths, so vanilla toggling can neither open a locked door nor close
        // one just opened by openLeaf.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // With no key item for this tier, the door can't be opened by clicking.
        Item key = ModItems.crateKeyForTier(tier);
        if (key != null && KeyRing.holds(event.getItemStack(), key)) {
            // Unlock: open the leaf + its double partner and spend a key.
            openLeaf(raid, lower);
            BlockPos partner = doublePartner(raid, lower);
            if (partner != null) openLeaf(raid, partner);
            // The key is spent only after both leaves are set open.
            KeyRing.spendOne(event.getItemStack(), key, player);
            raid.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.9f, 1.2f);
            raid.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 0.9f, 1.0f);
            // With the boss vault door disabled, the boss spawns here at the
            // doorway.
            if (!ExfilCraftConfig.BOSS_VAULT_DOOR_ENABLED.get()) {
                // The boss is placed at the clicked block, which may be the upper half.
                BunkerGuardians.spawnBossFor(raid, pos);
            }
            return;
        }

        // Locked and no (or wrong) key — rattle, and force a resync so the
        // client doesn't show an open door that doesn't exist.
        raid.playSound(null, pos, SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 0.7f, 1.0f);
        player.sendSystemMessage(Component.literal(
                "This bunker is locked. Unlock the doors with a Tier " + tier + " Key."), true);
        // The client may already have toggled the door locally, so both halves of each leaf are
        // resent.
        resyncDoor(raid, player, lower);
    }

    /** True when the given door block is a still-locked bunker entrance door. */
    public static boolean isLockedBunkerDoor(ServerLevel raid, BlockPos pos, BlockState state) {
        return lockedDoorTier(raid, pos, state) > 0;
    }

    /**
     * Open every entrance door of a cleared bunker, both halves of each door,
     * by position. No-op when the bunker has no grid structure.
     */
    public static void openClearedBunkerDoors(ServerLevel raid, Bunker bunker) {
        if (!ZoneStructures.hasGridBunker(raid, bunker)) return;
        // Null means the bunker has no authored layout, so the procedural west entrance is used.
        java.util.List<BlockPos> authored = BunkerRooms.surfaceEntranceDoors(raid, bunker);
        if (authored != null) {
            // Authored layout: open both halves of every entrance door.
            for (BlockPos d : authored) {
                openDoorLeaf(raid, d);
                // Authored entries are lower halves, so the upper half is one block up.
                openDoorLeaf(raid, d.above());
            }
            return;
        }
        // Procedural layout: open both halves of the two-leaf west entrance.
        BlockPos west = com.renrito.exfilcraft.raid.StructureGeometry
                .bunkerDoorWestLower(BunkerRooms.surfaceBunkerColumn(BunkerRooms.anchor(raid, bunker), bunker.tier()), bunker.tier());
        // Two leaves side by side along x, with the lower and upper half of each.
        for (BlockPos d : new BlockPos[]{west, west.above(), west.east(), west.east().above()}) {
            openDoorLeaf(raid, d);
        }
    }

    /** Set a door block open (and a rusty door's UNLOCKED flag). Not a door → no-op. */
    private static void openDoorLeaf(ServerLevel raid, BlockPos p) {
        BlockState state = raid.getBlockState(p);
        if (!(state.getBlock() instanceof DoorBlock)) return;
        BlockState open = state.setValue(DoorBlock.OPEN, true);
        if (state.getBlock() instanceof RustyDoorBlock) {
            open = open.setValue(RustyDoorBlock.UNLOCKED, true);
        }
        // setValue returns the same instance when nothing changes, so the identity test skips a
        // redundant write. Flags 10 are 2 (send to clients) and 8 (immediate), with no neighbour
        // updates, which is why each half is set explicitly.
        if (open != state) raid.setBlock(p.immutable(), open, 10);
    }

    /**
     * Tier of the locked bunker entrance door at {@code pos} (either door-block
     * half), or {@code -1} when the block isn't one — not a door, not an
     * entrance, or a defeated bunker.
     */
    public static int entranceDoorTier(ServerLevel raid, BlockPos pos, BlockState state) {
        return lockedDoorTier(raid, pos, state);
    }

    /** The tier of the undefeated grid bunker whose entrance door (either
     *  half) is at {@code pos}, or -1 when there is none. */
    private static int lockedDoorTier(ServerLevel raid, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof DoorBlock)) return -1;
        RaidData data = RaidData.get(raid);
        java.util.List<Bunker> bunkers = data.bunkers();
        for (int i = 0; i < bunkers.size(); i++) {
            Bunker bunker = bunkers.get(i);
            // Index i must line up with the order of data.bunkers() for the defeated flag to
            // belong to this bunker.
            if (data.isDefeatedBunker(i)) continue;
            // Bunkers without a grid structure never lock a door.
            if (ZoneStructures.hasGridBunker(raid, bunker)) {
                java.util.List<BlockPos> authored = BunkerRooms.surfaceEntranceDoors(raid, bunker);
                if (authored != null) {
                    // Multi-door: ANY authored entrance of this bunker counts,
                    // at either half.
                    for (BlockPos d : authored) {
                        // The first undefeated bunker listing this position wins, so overlapping
                        // bunkers report the earlier one's tier.
                        if (pos.equals(d) || pos.equals(d.above())) return bunker.tier();
                    }
                } else if (isCodeEntranceDoor(raid, bunker, pos)) {
                    return bunker.tier();
                }
            }
        }
        return -1;
    }

    /** True when {@code pos} is one of the four west-entrance door cells (two
     *  leaves, both halves) of this bunker's procedural layout. */
    private static boolean isCodeEntranceDoor(ServerLevel raid, Bunker bunker, BlockPos pos) {
        BlockPos west = com.renrito.exfilcraft.raid.StructureGeometry
                .bunkerDoorWestLower(BunkerRooms.surfaceBunkerColumn(BunkerRooms.anchor(raid, bunker), bunker.tier()), bunker.tier());
        for (BlockPos d : new BlockPos[]{west, west.above(), west.east(), west.east().above()}) {
            if (d.equals(pos)) return true;
        }
        return false;
    }

    /** Resolve whichever half was clicked to the door's lower block. */
    private static BlockPos lowerOf(BlockPos pos, BlockState state) {
        // Precondition: state must be a door, since reading HALF from another block throws.
        return state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    /** Send this player a block update for both halves + their double partner
     *  so the client snaps back to the server's (still closed) door. */
    private static void resyncDoor(ServerLevel raid, ServerPlayer player, BlockPos lower) {
        BlockPos partner = doublePartner(raid, lower);
        // A single door resends only its own two blocks.
        BlockPos[] leaves = partner == null ? new BlockPos[]{lower} : new BlockPos[]{lower, partner};
        for (BlockPos leaf : leaves) {
            for (BlockPos b : new BlockPos[]{leaf, leaf.above()}) {
                // Each packet carries the server's current state at b.
                player.connection.send(new ClientboundBlockUpdatePacket(raid, b));
            }
        }
    }

    /** Open both halves of a door leaf. Skips a block that's already open or
     *  isn't a door. */
    private static void openLeaf(ServerLevel raid, BlockPos lower) {
        for (BlockPos p : new BlockPos[]{lower, lower.above()}) {
            BlockState bs = raid.getBlockState(p);
            if (bs.getBlock() instanceof DoorBlock && !bs.getValue(DoorBlock.OPEN)) {
                // Same flags 10 as openDoorLeaf: clients are updated, neighbours are not.
                raid.setBlock(p, bs.setValue(DoorBlock.OPEN, true), 10);
            }
        }
    }

    /** The other bottom block of a double door (same facing, opposite hinge,
     *  offset along the facing's perpendicular), or null if this door is single. */
    @Nullable
    private static BlockPos doublePartner(ServerLevel raid, BlockPos lower) {
        BlockState state = raid.getBlockState(lower);
        if (!(state.getBlock() instanceof DoorBlock)) return null;
        Direction facing = state.getValue(DoorBlock.FACING);
        DoorHingeSide hinge = state.getValue(DoorBlock.HINGE);
        // The partner sits along the axis PERPENDICULAR to facing.
        for (Direction dir : new Direction[]{facing.getClockWise(), facing.getCounterClockWise()}) {
            BlockPos neighbor = lower.relative(dir);
            BlockState neighborState = raid.getBlockState(neighbor);
            // Both leaves must be lower halves facing the same way with mirrored hinges; the first
            // match is returned.
            if (neighborState.getBlock() instanceof DoorBlock
                    && neighborState.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                    && neighborState.getValue(DoorBlock.FACING) == facing
                    && neighborState.getValue(DoorBlock.HINGE) != hinge) {
                return neighbor;
            }
        }
        return null;
    }
}
