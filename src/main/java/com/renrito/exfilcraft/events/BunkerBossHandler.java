package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.Bunker;
import com.renrito.exfilcraft.raid.BunkerGuardians;
import com.renrito.exfilcraft.raid.BunkerRooms;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.ZoneStructures;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * A bunker boss dying in a raid level either breaches the vault of a grid
 * bunker (see {@link BunkerRooms#breachVault}) or clears the bunker outright.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class BunkerBossHandler {
	/**
	 * Example: for a center X of 100, players from X 68 to 132 count, which is 65 columns.
	 */
	private static final int BUNKER_HALF_XZ = 32; // +-2 chunks around the center
	/** Vertical reach, in blocks, from the boss's Y. */
	private static final int BUNKER_HALF_Y = 56;

	private BunkerBossHandler() {}

	/** True if a player at this position is inside the bunker's footprint. */
	static boolean inBunker(BlockPos pos, Bunker bunker, int bossY) {
		// All bounds are inclusive. Y is measured from the given Y, not the bunker: with Y 20,
		// players from Y -36 to 76 count.
		return Math.abs(pos.getX() - bunker.centerX()) <= BUNKER_HALF_XZ
			&& Math.abs(pos.getZ() - bunker.centerZ()) <= BUNKER_HALF_XZ
			&& Math.abs(pos.getY() - bossY) <= BUNKER_HALF_Y;
	}

	private static final Component BREACH =
		Component.literal("The wall behind the boss splits open. Something is humming in the dark beyond it.");

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		// Boss deaths in any other level or on the client are ignored.
		if (!(event.getEntity().level() instanceof ServerLevel raid) || !ModDimensions.isRaidLevel(raid.dimension())) return;
		int idx = BunkerGuardians.onBossDeath(raid, event.getEntity());
		if (idx < 0) return; // not a bunker boss
		RaidData data = RaidData.get(raid);
		// Guard against a stale index.
		List<Bunker> bunkers = data.bunkers();
		if (idx >= bunkers.size()) return;
		Bunker bunker = bunkers.get(idx);
		long key = RaidData.bunkerKey(bunker.centerX(), bunker.centerZ());
		// A cleared bunker neither breaches nor clears again, so it gives no second credit.
		if (data.isBunkerCleared(key)) return;
		// A grid bunker whose vault breaches opens rather than clears; otherwise
		// fall through to the clear below.
		if (ZoneStructures.hasGridBunker(raid, bunker) && BunkerRooms.breachVault(raid, bunker)) {
			// The message uses the boss's Y as the footprint's vertical center.
			BlockPos at = event.getEntity().blockPosition();
			for (ServerPlayer player : raid.players()) {
				if (inBunker(player.blockPosition(), bunker, at.getY())) player.sendSystemMessage(BREACH, false);
			}
			// The bunker stays uncleared here; BunkerCrystalHandler clears it when the crystal is
			// removed.
			return;
		}
		// Reached by bunkers that are not grid bunkers and by grid bunkers whose vault did not
		// breach.
		BunkerCrystalHandler.clearBunker(raid, data, idx, bunker, event.getEntity().blockPosition());
	}
}
