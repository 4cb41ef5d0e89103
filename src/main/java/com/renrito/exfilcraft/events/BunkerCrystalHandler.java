package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.raid.Bunker;
import com.renrito.exfilcraft.raid.BunkerRooms;
import com.renrito.exfilcraft.raid.CenterObjective;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.ZoneStructures;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * A bunker crystal that is killed or discarded after its vault was breached
 * clears the bunker. Also holds the clear bookkeeping shared with
 * {@link BunkerBossHandler}.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class BunkerCrystalHandler {
	private BunkerCrystalHandler() {}

	private static final Component FELL =
		Component.literal("The crystal shatters. The bunker is yours.");

	private static boolean isBunkerCrystal(Entity e) {
		// Both the End Crystal type and the tag are required. A null entity fails the instanceof
		// check.
		return e instanceof EndCrystal && e.entityTags().contains("exfilcraft_bunker_crystal");
	}

	@SubscribeEvent
	public static void onLeave(EntityLeaveLevelEvent event) {
		if (!(event.getLevel() instanceof ServerLevel raid)) return;
		if (!ModDimensions.isRaidLevel(raid.dimension())) return;
		Entity e = event.getEntity();
		if (!isBunkerCrystal(e)) return;
		// Only a kill or a discard counts; unloading and other exits do not.
		var why = e.getRemovalReason();
		if (why != Entity.RemovalReason.KILLED && why != Entity.RemovalReason.DISCARDED) return;

		RaidData data = RaidData.get(raid);
		// The position is taken at removal. It locates the bunker and gives the Y for the
		// footprint check.
		BlockPos at = e.blockPosition();
		int idx = BunkerRooms.bunkerAt(data, at);
		if (idx < 0) {
			ExfilCraft.LOGGER.warn("Bunker crystal broken at {} but no bunker owns that column", at);
			return;
		}
		List<Bunker> bunkers = data.bunkers();
		if (idx >= bunkers.size()) return; // stale index
		Bunker bunker = bunkers.get(idx);
		// Already cleared: nothing is credited or announced a second time.
		if (data.isBunkerCleared(RaidData.bunkerKey(bunker.centerX(), bunker.centerZ()))) return;
		// A crystal removed while the vault is still sealed is not a win.
		if (!BunkerRooms.isVaultBreached(raid, bunker)) {
			ExfilCraft.LOGGER.warn("Bunker crystal at {} was removed with its vault still sealed; ignoring", at);
			return;
		}
		// The clear and its credit come before the message, so players inside are credited even if
		// messaging fails.
		clearBunker(raid, data, idx, bunker, at);
		for (ServerPlayer player : raid.players()) {
			// Here the footprint is centered on the crystal's Y, not the boss's Y.
			if (inBunker(player.blockPosition(), bunker, at.getY())) {
				player.sendSystemMessage(FELL, false);
			}
		}
	}

	/**
	 * Shared by the boss kill ({@link BunkerBossHandler}) and a broken crystal
	 * (here): marks the bunker cleared and defeated, updates the objective and
	 * credits the players inside it.
	 */
	static void clearBunker(ServerLevel raid, RaidData data, int idx, Bunker bunker, BlockPos near) {
		// Read before addDefeatedBunker below, or it would always be false.
		boolean firstClear = !data.isDefeatedBunker(idx);
		// The clear is stored by center key and the defeat by index, so both records are kept.
		data.addClearedBunker(RaidData.bunkerKey(bunker.centerX(), bunker.centerZ()));
		data.addDefeatedBunker(idx);
		data.setBunkerProgressThisWindow(true);
		data.setBunkersRebuiltByFailure(false);

		// Only the first clear spawns the reward; re-clears still count for the players.
		if (firstClear) {
			ZoneStructures.spawnBossReward(raid, bunker, near);
		}

		CenterObjective.onBunkerCleared(raid, data);

		// Only players inside the footprint at this moment are credited, on every clear including
		// re-clears.
		for (ServerPlayer player : raid.players()) {
			if (inBunker(player.blockPosition(), bunker, near.getY())) {
				var m = ModAttachments.getMetrics(player);
				m.addBunkerDefeated(bunker.tier());
				Achievements.grant(player, "exfiltration/bunker_cleared");
				// The criterion name follows the tier: tier 2 grants "tier_2".
				Achievements.grant(player, "exfiltration/vault_breaker", "tier_" + bunker.tier());
			}
		}
	}

	// The footprint lives with the boss handler.
	static boolean inBunker(BlockPos pos, Bunker bunker, int y) {
		return BunkerBossHandler.inBunker(pos, bunker, y);
	}

	/** Explosions from a bunker crystal break no blocks and spare players. */
	@SubscribeEvent
	public static void onDetonate(ExplosionEvent.Detonate event) {
		// The direct source may be null, which fails the crystal check and leaves the explosion
		// unchanged.
		if (!isBunkerCrystal(event.getExplosion().getDirectSourceEntity())) return;
		// Emptying the list keeps the terrain intact; the blast itself still goes off.
		event.getAffectedBlocks().clear();
		// Only players are spared; mobs and other entities are still hit.
		event.getAffectedEntities().removeIf(e -> e instanceof Player);
	}
}
