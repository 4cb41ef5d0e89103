package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.KeyRing;
import com.renrito.exfilcraft.item.KeyRingItem;
import com.renrito.exfilcraft.item.QuiverItem;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

/**
 * Picking up an item while a bundle sits in the off hand files it into the
 * bundle instead of the inventory. Quivers and key rings only take what they
 * accept. A stack that only partly fits stays on the ground with the rest.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class BundlePickupHandler {
	private BundlePickupHandler() {}

	/**
	 * LOW priority lets handlers at normal priority refuse the pickup first; the next line honours
	 * that.
	 */
	@SubscribeEvent(priority = EventPriority.LOW)
	public static void onPickup(ItemEntityPickupEvent.Pre event) {
		if (event.canPickup().isFalse()) return; // another handler already refused it
		if (!(event.getPlayer() instanceof ServerPlayer player)) return;

		if (TwoHandedHandler.offhandDisabled(player)) return;

		ItemStack bundle = player.getItemInHand(InteractionHand.OFF_HAND);
		if (!(bundle.getItem() instanceof BundleItem)) return;

		var ie = event.getItemEntity();
		// The entity's own stack: tryInsert shrinks it in place.
		ItemStack live = ie.getItem();
		// Check the bundle type first so unacceptable items fall through to the normal pickup
		// path.
		if (live.isEmpty() || !accepts(bundle, live)) return;
		// Done only after the cheap checks, and only when no handler forced the pickup.
		if (!mayPickUp(event, ie, player.getUUID())) return;

		var contents = new BundleContents.Mutable(
			bundle.getOrDefault(DataComponents.BUNDLE_CONTENTS,
				BundleContents.EMPTY));
		// Copy before inserting, because tryInsert empties live and its item would then read as
		// air for the stat and the achievement.
		ItemStack banked = live.copy();
		int added = contents.tryInsert(live);
		if (added <= 0) return; // nothing fit

		// The Mutable works on a copy, so the result must be written back or the bundle stays
		// unchanged.
		bundle.set(DataComponents.BUNDLE_CONTENTS, contents.toImmutable());
		player.playSound(SoundEvents.BUNDLE_INSERT, 0.8F,
			0.8F + player.level().getRandom().nextFloat() * 0.4F);

		if (!live.isEmpty()) { event.setCanPickup(TriState.FALSE); return; } // partially banked: the stack stays on the ground

		// Called while the entity still exists, so the pickup animation shows this entity and
		// count.
		player.take(ie, added);
		ie.discard();
		player.awardStat(Stats.ITEM_PICKED_UP.get(banked.getItem()), added);
		player.onItemPickup(ie);
		GearAchievementHandler.onBanked(player, banked);
		// FALSE stops the default pickup from running on the discarded entity.
		event.setCanPickup(TriState.FALSE);
	}

	/** Quivers take only what they accept, key rings only keys; other bundles take any item. */
	private static boolean accepts(ItemStack bundle, ItemStack stack) {
		if (bundle.getItem() instanceof QuiverItem) return QuiverItem.accepts(stack);
		if (bundle.getItem() instanceof KeyRingItem) return KeyRing.isKey(stack);
		return true;
	}

	/** True if this player may take the item. */
	private static boolean mayPickUp(ItemEntityPickupEvent.Pre event,
			ItemEntity ie, UUID player) {
		// A TRUE set by another handler skips the pickup delay and the owner check.
		if (event.canPickup().isTrue()) return true;
		if (ie.hasPickUpDelay()) return false;
		var target = ie.getTarget();
		// A null target means anyone may take the item.
		return target == null || target.equals(player);
	}
}
