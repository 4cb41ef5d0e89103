package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.KillCredit;
import com.renrito.exfilcraft.rebirth.BossKills;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Records which players damage a boss and hands out kill credit when the
 * boss dies.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class BossParticipationHandler {
	private BossParticipationHandler() {}

	/** Every incoming hit on a boss that a player is credited with. */
	@SubscribeEvent
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		var victim = event.getEntity();
		if (!BossKills.isBoss(victim)) return;
		// Hits that credit no player are ignored, so only player hits make someone a participant.
		ServerPlayer p = KillCredit.playerFor(event.getSource());
		if (p != null) BossKills.recordDamager(victim, p);
	}

	/** The boss died: credit the participants and the killer, if any. */
	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		var victim = event.getEntity();
		String bossId = BossKills.bossId(victim);
		// A null id means the victim is not a boss.
		if (bossId == null) return;
		// The killer may be null, and participants are still credited then.
		ServerPlayer killer = KillCredit.playerFor(event.getSource());
		BossKills.creditOnDeath(victim, bossId, killer);
	}
}
