package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.BossTether;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Releases a mob from its {@link BossTether} as soon as it targets a player
 * or is hurt by one.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class BunkerBossTetherHandler {
	private BunkerBossTetherHandler() {}

	/** Player attention -> free. */
	@SubscribeEvent
	public static void onChangeTarget(LivingChangeTargetEvent event) {
		if (!(event.getEntity() instanceof Mob mob)) return;
		// Only a player target frees the mob; switching to another mob or to no target keeps the
		// tether.
		if (!(event.getNewAboutToBeSetTarget() instanceof Player)) return;
		BossTether.release(mob);
	}

	/** Damage from a player -> free. */
	@SubscribeEvent
	public static void onHurt(LivingIncomingDamageEvent event) {
		if (!(event.getEntity() instanceof Mob mob)) return;
		// getEntity is the causing entity, so a projectile shot by a player also frees the mob.
		if (!(event.getSource().getEntity() instanceof Player)) return;
		BossTether.release(mob);
	}
}
