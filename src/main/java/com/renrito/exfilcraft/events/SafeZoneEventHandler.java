package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.dimension.PlotModeRegistry;
import com.renrito.exfilcraft.entity.TargetStands;
import com.renrito.exfilcraft.entity.fish.PiranhaEntity;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Phantom;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/**
 * Keeps hostiles out of the Lobby and the home plots, except where a plot's
 * mode allows hostiles, and can sweep a home world clean.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SafeZoneEventHandler {

	private SafeZoneEventHandler() {}

	/**
	 * Cancels natural and chunk-generation spawns of Piranhas in home worlds
	 * and of every mob in the Lobby. Other spawn reasons are left alone.
	 */
	@SubscribeEvent
	public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
		if (!(event.getLevel().getLevel() instanceof ServerLevel level)) return;
		var reason = event.getSpawnType();
		// Only natural and chunk-generation spawns are judged here. Spawn eggs, spawners and
		// commands pass through.
		if (reason != EntitySpawnReason.NATURAL
				&& reason != EntitySpawnReason.CHUNK_GENERATION) return;
		// Checked before the Lobby test, so in home worlds only Piranhas are stopped here. In the
		// Lobby every mob, passive ones too, is cancelled.
		if (event.getEntity() instanceof PiranhaEntity
				&& ModDimensions.isHomeLevel(level.dimension())) {
			event.setSpawnCancelled(true);
			return;
		}
		// Outside the Lobby the remaining spawns are left untouched here.
		if (!ModDimensions.isLobbyLevel(level.dimension())) return;
		event.setSpawnCancelled(true);
	}

	/**
	 * Fails the placement check for monsters in the Lobby and in home worlds,
	 * unless the home's plot mode allows hostiles.
	 */
	@SubscribeEvent
	public static void onSpawnPlacement(MobSpawnEvent.SpawnPlacementCheck event) {
		// Only the MONSTER category is judged. Other mobs keep their normal placement rules.
		if (event.getEntityType().getCategory() != MobCategory.MONSTER) return;
		ServerLevel level = event.getLevel().getLevel();
		boolean home = ModDimensions.isHomeLevel(level.dimension());
		if (!home && !ModDimensions.isLobbyLevel(level.dimension())) return;
		if (home && PlotModeRegistry.hostileIn(level)) {
			return;
		}
		event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
	}

	/** A safety net for anything that reaches a world by another route. */
	@SubscribeEvent
	public static void onEntityJoin(EntityJoinLevelEvent event) {
		if (event.getLevel().isClientSide()) return;
		if (!(event.getEntity() instanceof Enemy)) return;
		// Target stands count as Enemy but are let in everywhere, the Lobby included.
		if (TargetStands.isTargetStand(
				event.getEntity())) {
			return;
		}

		// The Lobby never admits hostiles.
		if (ModDimensions.isLobbyLevel(event.getLevel().dimension())) {
			event.setCanceled(true);
			return;
		}
		if (!ModDimensions.isHomeLevel(event.getLevel().dimension())) return;
		if (event.getLevel() instanceof ServerLevel home) {
			// Phantoms are always kept out of home worlds.
			if (event.getEntity() instanceof Phantom) {
				event.setCanceled(true);
				return;
			}
			// Homes whose plot mode allows hostiles let them in.
			if (PlotModeRegistry.hostileIn(home)) {
				return;
			}
			event.setCanceled(true);
			return;
		}
		// A home level that somehow isn't a ServerLevel: fail closed.
		event.setCanceled(true);
	}

	/** Removes every hostile currently in the given home world. */
	public static int sweepPeaceful(ServerLevel home) {
		// Returns how many were discarded, 0 when none. Unlike onEntityJoin, target stands are not
		// exempted.
		int gone = 0;
		for (Entity e : home.getAllEntities()) {
			if (e instanceof Enemy) {
				e.discard();
				gone++;
			}
		}
		return gone;
	}
}
