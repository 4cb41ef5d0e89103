package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.block.RustyDoorBlock;
import com.renrito.exfilcraft.block.RustyTrapdoorBlock;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.item.KeyRing;
import com.renrito.exfilcraft.raid.BunkerGuardians;
import com.renrito.exfilcraft.raid.SkyArena;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.UUID;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.jspecify.annotations.Nullable;

/**
 * Guards Rusty Doors and Trapdoors: cancels breaking them while locked, only
 * lets the owner of a home plot place them there, and handles locking,
 * unlocking and toggling on right-click. Creative players bypass breaking and
 * placing rules.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RustyDoorLockHandler {
	private RustyDoorLockHandler() {}

	@SubscribeEvent
	public static void onBreak(BreakBlockEvent event) {
		BlockState state = event.getState();
		boolean door = state.getBlock() instanceof RustyDoorBlock;
		boolean trapdoor = state.getBlock() instanceof RustyTrapdoorBlock;
		if (!door && !trapdoor) return;
		Player p = event.getPlayer();
		// A null player, as in a non-player break, still gets the lock check.
		if (p != null && p.isCreative()) return;
		// Each block type reads its own unlocked flag. Unlocked doors and trapdoors break
		// normally.
		if (door ? RustyDoorBlock.isUnlocked(state) : RustyTrapdoorBlock.isUnlocked(state)) return;
		event.setCanceled(true);
		if (event.getLevel() instanceof ServerLevel level) {
			level.playSound(null, event.getPos(), SoundEvents.CHEST_LOCKED,
					SoundSource.BLOCKS, 0.7f, 1.0f);
		}
		if (p instanceof ServerPlayer sp) {
			sp.sendSystemMessage(Component.translatable(
					door ? "exfilcraft.rusty_door.break_locked"
							: "exfilcraft.rusty_trapdoor.break_locked"), true);
		}
	}

	@SubscribeEvent
	public static void onPlace(BlockEvent.EntityPlaceEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		boolean door = event.getPlacedBlock().getBlock() instanceof RustyDoorBlock;
		if (!door && !(event.getPlacedBlock().getBlock() instanceof RustyTrapdoorBlock)) return;
		if (event.getEntity() instanceof Player p && p.getAbilities().instabuild) return;
		if (homeOwnerHere(level) != null && event.getEntity() instanceof Player p
				&& homeOwnerHere(level).equals(p.getUUID())) return;
		// Anywhere other than the placer's own plot, placement is refused.
		event.setCanceled(true);
		if (event.getEntity() instanceof ServerPlayer sp) {
			sp.sendSystemMessage(Component.translatable(
					door ? "exfilcraft.rusty_door.place_own_plot"
							: "exfilcraft.rusty_trapdoor.place_own_plot"), true);
		}
	}

	/** The Plot owner's UUID if <code>level</code> is a Plot world. */
	private static @Nullable UUID homeOwnerHere(ServerLevel level) {
		return ModDimensions.isHomeLevel(level.dimension())
				? ModDimensions.homeOwner(level.dimension()) : null;
	}
	/** True when <code>player</code> owns the Plot world <code>level</code> is. */
	private static boolean isPlotOwner(ServerLevel level, ServerPlayer player) {
		UUID owner = homeOwnerHere(level);
		return owner != null && owner.equals(player.getUUID());
	}

	/** The Plot owner's display name, for the "locked by" message. */
	private static String plotOwnerName(ServerLevel level) {
		UUID owner = homeOwnerHere(level);
		ServerPlayer op = owner == null ? null
				: level.getServer().getPlayerList().getPlayer(owner);
		// Falls back to a fixed name when the owner is offline or the level is not a home.
		return op != null ? op.getGameProfile().name() : "the plot owner";
	}

	/**
	 * Unlocked doors toggle on right-click; the plot owner holding a rusty
	 * key locks them again. Locked doors open only with a rusty key: at a home
	 * plot only for its owner, elsewhere by spending one key.
	 */
	@SubscribeEvent
	public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
		// Main hand only — the off-hand event must not double-fire.
		if (event.getHand() != InteractionHand.MAIN_HAND) return;
		Level level = event.getLevel();
		BlockPos pos = event.getPos();
		BlockState state = level.getBlockState(pos);
		boolean trapdoor = state.getBlock() instanceof RustyTrapdoorBlock;
		if (!trapdoor && !(state.getBlock() instanceof RustyDoorBlock)) return;
		// Cancelled on both sides before the server check, so the client never runs the vanilla
		// door toggle or item use. The server alone decides, and SUCCESS marks the click as
		// handled.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
		if (!(level instanceof ServerLevel serverLevel)) return;
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (trapdoor) {
			handleTrapdoor(serverLevel, player, pos, state, event.getItemStack());
			return;
		}

		// A click may land on either half. Every rule below reads the lock from the lower half and
		// writes from there.
		BlockPos lower = lowerOf(pos, state);
		BlockState lowerState = serverLevel.getBlockState(lower);
		// Null when this leaf has no matching neighbour. Every partner write below is guarded for
		// that.
		BlockPos partner = doublePartner(serverLevel, lower);
		boolean holdingKey = KeyRing.holds(event.getItemStack(), ModItems.RUSTY_KEY.get());
		// True in any home world, not only the clicker's own. plotOwner narrows it to the owner.
		boolean atHome = homeOwnerHere(serverLevel) != null;
		boolean plotOwner = isPlotOwner(serverLevel, player);

		if (RustyDoorBlock.isUnlocked(lowerState)) {
			// Unlocked doors toggle for anyone, except that the plot owner
			// holding a rusty key locks them again.
			if (holdingKey && plotOwner) {
				lockLeaf(serverLevel, lower);
				if (partner != null) lockLeaf(serverLevel, partner);
				serverLevel.playSound(null, pos, SoundEvents.IRON_DOOR_CLOSE,
						SoundSource.BLOCKS, 0.9f, 1.0f);
				serverLevel.playSound(null, pos, SoundEvents.LEVER_CLICK,
						SoundSource.BLOCKS, 0.9f, 0.8f);
				player.sendSystemMessage(
						Component.translatable("exfilcraft.rusty_door.locked_now"), true);
				return;
			}
			// The new value comes from this leaf alone and is forced onto the partner, so a
			// partner that was out of step ends up matching.
			boolean nowOpen = !lowerState.getValue(DoorBlock.OPEN);
			setLeafOpen(serverLevel, lower, nowOpen);
			if (partner != null) setLeafOpen(serverLevel, partner, nowOpen);
			serverLevel.playSound(null, pos,
					nowOpen ? SoundEvents.IRON_DOOR_OPEN : SoundEvents.IRON_DOOR_CLOSE,
					SoundSource.BLOCKS, 0.9f, 1.0f);
			return;
		}

		// At a home no key is ever spent. The owner unlocks for free, and everyone else is refused
		// even when holding a key.
		if (atHome) {
			if (!plotOwner) {
				// Only the plot owner may unlock doors at a home.
				serverLevel.playSound(null, pos, SoundEvents.CHEST_LOCKED,
						SoundSource.BLOCKS, 0.7f, 1.0f);
				player.sendSystemMessage(Component.translatable(
						"exfilcraft.rusty_door.locked_by", plotOwnerName(serverLevel)), true);
				// The refused click may already show the door toggled on the client, so both
				// halves of each leaf are sent again.
				resyncDoor(serverLevel, player, lower, partner);
				return;
			}
			if (!holdingKey) {
				serverLevel.playSound(null, pos, SoundEvents.CHEST_LOCKED,
						SoundSource.BLOCKS, 0.7f, 1.0f);
				player.sendSystemMessage(
						Component.translatable("exfilcraft.rusty_door.locked_generic"), true);
				resyncDoor(serverLevel, player, lower, partner);
				return;
			}
			// Owner + key at their base: unlock and swing it open now.
			unlockLeaf(serverLevel, lower);
			if (partner != null) unlockLeaf(serverLevel, partner);
			serverLevel.playSound(null, pos, SoundEvents.LEVER_CLICK,
					SoundSource.BLOCKS, 0.9f, 1.2f);
			serverLevel.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN,
					SoundSource.BLOCKS, 0.9f, 1.0f);
			player.sendSystemMessage(
					Component.translatable("exfilcraft.rusty_door.unlocked_now"), true);
			return;
		}

		if (!holdingKey) {
			serverLevel.playSound(null, pos, SoundEvents.CHEST_LOCKED,
					SoundSource.BLOCKS, 0.7f, 1.0f);
			player.sendSystemMessage(
					Component.translatable("exfilcraft.rusty_door.locked_generic"), true);
			resyncDoor(serverLevel, player, lower, partner);
			return;
		}

		// Away from home one key is consumed per unlock, and it is spent only after both leaves
		// are unlocked.
		unlockLeaf(serverLevel, lower);
		if (partner != null) unlockLeaf(serverLevel, partner);
		KeyRing.spendOne(event.getItemStack(), ModItems.RUSTY_KEY.get(), player);
		if (player instanceof ServerPlayer sp) {
			Achievements.grant(
					sp, "exfiltration/breaking_and_entering");
		}
		serverLevel.playSound(null, pos, SoundEvents.LEVER_CLICK,
				SoundSource.BLOCKS, 0.9f, 1.2f);
		serverLevel.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN,
				SoundSource.BLOCKS, 0.9f, 1.0f);
		// With the boss-vault door disabled, unlocking a bunker entrance
		// door spawns the boss instead.
		if (!ExfilCraftConfig.BOSS_VAULT_DOOR_ENABLED.get()
				&& BunkerDoorLockHandler.entranceDoorTier(serverLevel, lower,
				lowerState) > 0) {
			BunkerGuardians.spawnBossFor(serverLevel, lower);
		}
		// Runs for every away-from-home key unlock, whatever the config says.
		SkyArena.onDoorUnlocked(serverLevel, lower);
	}

	/** Sets one trapdoor's open flag and plays the matching sound. */
	private static void openTrapdoor(ServerLevel level, BlockPos pos,
			BlockState state, boolean open) {
		// Flag 10 (2 + 8) sends the change to clients without notifying neighbouring blocks. Every
		// door and trapdoor write here uses it.
		level.setBlock(pos, state.setValue(TrapDoorBlock.OPEN, open), 10);
		level.playSound(null, pos,
				open ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE,
				SoundSource.BLOCKS, 0.9f, 1.0f);
	}

	private static void handleTrapdoor(ServerLevel level, ServerPlayer player,
			BlockPos pos, BlockState state, ItemStack held) {
		BlockState current = state;
		boolean holdingKey = KeyRing.holds(held, ModItems.RUSTY_KEY.get());
		boolean atHome = homeOwnerHere(level) != null;
		boolean plotOwner = isPlotOwner(level, player);

		if (RustyTrapdoorBlock.isUnlocked(current)) {
			// Same gate as doors: the plot owner holding a rusty key locks it
			// again; anyone can operate it otherwise.
			if (holdingKey && plotOwner) {
				// Locking also clears OPEN and POWERED, so a locked trapdoor is always shut and
				// its stored power starts from off.
				current = current
						.setValue(RustyTrapdoorBlock.UNLOCKED, false)
						.setValue(TrapDoorBlock.OPEN, false)
						.setValue(TrapDoorBlock.POWERED, false);
				level.setBlock(pos, current, 10);
				level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_CLOSE,
						SoundSource.BLOCKS, 0.9f, 1.0f);
				level.playSound(null, pos, SoundEvents.LEVER_CLICK,
						SoundSource.BLOCKS, 0.9f, 0.8f);
				player.sendSystemMessage(Component.translatable(
						"exfilcraft.rusty_trapdoor.locked_now"), true);
				return;
			}
			openTrapdoor(level, pos, current, !current.getValue(TrapDoorBlock.OPEN));
			return;
		}

		if (atHome) {
			// At home only the plot owner with a rusty key unlocks and opens it.
			if (plotOwner && holdingKey) {
				// POWERED takes the current redstone signal, so the stored flag agrees with the
				// neighbours at the moment of unlocking.
				current = current
						.setValue(RustyTrapdoorBlock.UNLOCKED, true)
						.setValue(TrapDoorBlock.OPEN, true)
						.setValue(TrapDoorBlock.POWERED, level.hasNeighborSignal(pos));
				level.setBlock(pos, current, 10);
				level.playSound(null, pos, SoundEvents.LEVER_CLICK,
						SoundSource.BLOCKS, 0.9f, 1.2f);
				level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_OPEN,
						SoundSource.BLOCKS, 0.9f, 1.0f);
				player.sendSystemMessage(Component.translatable(
						"exfilcraft.rusty_trapdoor.unlocked_now"), true);
				return;
			}
			level.playSound(null, pos, SoundEvents.CHEST_LOCKED,
					SoundSource.BLOCKS, 0.7f, 1.0f);
			// The owner without a key gets the generic message. Anyone else is told whose plot it
			// is.
			player.sendSystemMessage(plotOwner
					? Component.translatable("exfilcraft.rusty_trapdoor.locked_generic")
					: Component.translatable("exfilcraft.rusty_trapdoor.locked_by",
							plotOwnerName(level)), true);
			// Resends the trapdoor so a client that predicted the toggle snaps back.
			player.connection.send(new ClientboundBlockUpdatePacket(level, pos));
			return;
		}

		if (!holdingKey) {
			level.playSound(null, pos, SoundEvents.CHEST_LOCKED,
					SoundSource.BLOCKS, 0.7f, 1.0f);
			player.sendSystemMessage(Component.translatable(
					"exfilcraft.rusty_trapdoor.locked_generic"), true);
			// The failed click flipped the client trapdoor; force it back.
			player.connection.send(new ClientboundBlockUpdatePacket(level, pos));
			return;
		}

		current = current
				.setValue(RustyTrapdoorBlock.UNLOCKED, true)
				.setValue(TrapDoorBlock.OPEN, true)
				.setValue(TrapDoorBlock.POWERED, level.hasNeighborSignal(pos));
		level.setBlock(pos, current, 10);
		KeyRing.spendOne(held, ModItems.RUSTY_KEY.get(), player);
		level.playSound(null, pos, SoundEvents.LEVER_CLICK,
				SoundSource.BLOCKS, 0.9f, 1.2f);
		level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_OPEN,
				SoundSource.BLOCKS, 0.9f, 1.0f);
	}

	/** The lower leaf of the door this block state belongs to. */
	private static BlockPos lowerOf(BlockPos pos, BlockState state) {
		// A lower-half state returns pos unchanged. An upper half maps to the block below it.
		return state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER
				? pos.below() : pos;
	}

	/** Opens/closes both halves of a door leaf to the given state. */
	private static void setLeafOpen(ServerLevel level, BlockPos lower, boolean open) {
		for (BlockPos p : new BlockPos[] {lower, lower.above()}) {
			BlockState bs = level.getBlockState(p);
			// A half that is missing or no longer a Rusty Door is left untouched. Halves already
			// in the target state are not rewritten.
			if (bs.getBlock() instanceof RustyDoorBlock
					&& bs.getValue(DoorBlock.OPEN) != open) {
				level.setBlock(p, bs.setValue(DoorBlock.OPEN, open), 10);
			}
		}
	}

	/** Re-locks both halves of a door leaf: flag off, shut and unpowered. */
	private static void lockLeaf(ServerLevel level, BlockPos lower) {
		for (BlockPos p : new BlockPos[] {lower, lower.above()}) {
			BlockState bs = level.getBlockState(p);
			// Non-door blocks at either position are skipped, so a lone remaining half is still
			// locked.
			if (bs.getBlock() instanceof RustyDoorBlock) {
				level.setBlock(p, bs
						.setValue(RustyDoorBlock.UNLOCKED, false)
						.setValue(DoorBlock.OPEN, false)
						.setValue(DoorBlock.POWERED, false), 10);
			}
		}
	}

	/** Marks both halves of a door leaf unlocked and opens them. */
	private static void unlockLeaf(ServerLevel level, BlockPos lower) {
		// Powered state follows the current redstone signal.
		boolean powered = level.hasNeighborSignal(lower)
				|| level.hasNeighborSignal(lower.above());
		for (BlockPos p : new BlockPos[] {lower, lower.above()}) {
			BlockState bs = level.getBlockState(p);
			if (bs.getBlock() instanceof RustyDoorBlock) {
				level.setBlock(p, bs
						.setValue(RustyDoorBlock.UNLOCKED, true)
						.setValue(DoorBlock.OPEN, true)
						.setValue(DoorBlock.POWERED, powered), 10);
			}
		}
	}

	/** The other leaf of a double door, checked on both sides. */
	private static @Nullable BlockPos doublePartner(ServerLevel level, BlockPos lower) {
		BlockState st = level.getBlockState(lower);
		if (!(st.getBlock() instanceof RustyDoorBlock)) return null;
		Direction facing = st.getValue(DoorBlock.FACING);
		DoorHingeSide hinge =
				st.getValue(DoorBlock.HINGE);
		// Both sides are tried, clockwise first, and the first match wins. A partner must be a
		// lower half facing the same way with the opposite hinge.
		for (Direction dir : new Direction[] {
				facing.getClockWise(), facing.getCounterClockWise()}) {
			BlockPos n = lower.relative(dir);
			BlockState ns = level.getBlockState(n);
			if (ns.getBlock() instanceof RustyDoorBlock
					&& ns.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
					&& ns.getValue(DoorBlock.FACING) == facing
					&& ns.getValue(DoorBlock.HINGE) != hinge) {
				return n;
			}
		}
		return null;
	}

	/** Re-sends the door halves a blocked click desynced on the client. */
	private static void resyncDoor(ServerLevel level, ServerPlayer player,
			BlockPos lower, @Nullable BlockPos partner) {
		// Both halves of each leaf are resent, since the client may have flipped either.
		BlockPos[] leaves = partner == null
				? new BlockPos[] {lower} : new BlockPos[] {lower, partner};
		for (BlockPos leaf : leaves) {
			player.connection.send(new ClientboundBlockUpdatePacket(level, leaf));
			player.connection.send(new ClientboundBlockUpdatePacket(level, leaf.above()));
		}
	}
}
