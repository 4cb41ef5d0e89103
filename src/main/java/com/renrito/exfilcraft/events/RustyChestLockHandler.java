/*
 * Server-side listeners that veto Rusty Chest block actions. Breaking is cancelled whenever
 * RustyChestBlock.isLocked reports the chest locked, and the breaker gets a locked sound and a
 * message. Placement is cancelled everywhere except a home dimension whose recorded owner is the
 * placing player.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.block.RustyChestBlock;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Guards Rusty Chests: cancels breaking one while it is locked, and only lets
 * the owner of a home plot place one there. Creative players bypass both.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RustyChestLockHandler {
	private RustyChestLockHandler() {}

	@SubscribeEvent
	public static void onBreak(BreakBlockEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		if (!(event.getState().getBlock() instanceof RustyChestBlock)) return;
		Player player = event.getPlayer();
		// A null player, meaning a break not caused by a player, still goes through the lock check
		// below.
		if (player != null && player.getAbilities().instabuild) return; // creative
		if (RustyChestBlock.isLocked(level, event.getPos(), event.getState())) {
			event.setCanceled(true);
			level.playSound(null, event.getPos(), SoundEvents.CHEST_LOCKED,
					SoundSource.BLOCKS, 0.7f, 1.0f);
			if (player instanceof ServerPlayer sp) {
				// The true flag shows the text above the hotbar rather than in chat.
				sp.sendSystemMessage(
						Component.translatable("exfilcraft.rusty_chest.break_locked"), true);
			}
		}
	}

	@SubscribeEvent
	public static void onPlace(BlockEvent.EntityPlaceEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		if (!(event.getPlacedBlock().getBlock() instanceof RustyChestBlock)) return;
		if (event.getEntity() instanceof Player p && p.getAbilities().instabuild) return;
		// Outside a home dimension the owner is null, so any placement there, for example in the
		// Lobby, is refused.
		UUID homeOwner = ModDimensions.isHomeLevel(level.dimension())
				? ModDimensions.homeOwner(level.dimension()) : null;
		// Non-player entities never match, so their placements are cancelled too.
		boolean ownerPlacing = homeOwner != null
				&& event.getEntity() instanceof Player p
				&& homeOwner.equals(p.getUUID());
		if (ownerPlacing) return;
		event.setCanceled(true);
		if (event.getEntity() instanceof ServerPlayer sp) {
			sp.sendSystemMessage(
					Component.translatable("exfilcraft.rusty_chest.place_own_plot"), true);
		}
	}
}
