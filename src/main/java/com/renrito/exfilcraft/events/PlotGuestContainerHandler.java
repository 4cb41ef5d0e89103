package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Stops players in Adventure mode from opening container block entities in a home level, and
 * tells them why in the action bar.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PlotGuestContainerHandler {
	private PlotGuestContainerHandler() {}

	@SubscribeEvent
	public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		var level = event.getLevel();
		// Only the server cancels the click; the client side is left to follow the server.
		if (level.isClientSide()) return;
		if (!ModDimensions.isHomeLevel(level.dimension())) return;
		// Only players in Adventure mode are held back from containers.
		if (player.gameMode.getGameModeForPlayer() != GameType.ADVENTURE) return;
		var be = level.getBlockEntity(event.getPos());
		// Only block entities that implement Container are blocked; other right-clicks, such as on
		// doors or buttons, go through.
		if (!(be instanceof Container)) return;
		event.setCanceled(true);
		// The click ends as handled with SUCCESS, not as a failure, after the container open is
		// stopped.
		event.setCancellationResult(InteractionResult.SUCCESS);
		player.sendSystemMessage(
				Component.literal("You can't use containers on this plot."), true);
	}
}
