package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.KillCredit;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Strips arrow drops from skeletons anywhere and from mobs in a raid level.
 *
 * <p>The one exception: a non-skeleton raid mob holding a bow or crossbow in
 * either hand keeps its arrow drops when the killing player's faction
 * currently has the Reinforced Arrows bounty.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class UnarmedArrowDropHandler {

    private UnarmedArrowDropHandler() {}

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity mob = event.getEntity();
        // Skeletons are handled everywhere; other mobs only inside raid levels.
        boolean skeleton = mob instanceof net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
        // Non-skeletons outside raid levels keep their drops untouched.
        if (!skeleton && !ModDimensions.isRaidLevel(mob.level().dimension())) return;
        // Arrows stay only for an armed non-skeleton killed by a player whose
        // faction hunts Reinforced Arrows.
        if (skeleton || !armedToShoot(mob) || !killerHoldsArrowBounty(event, mob)) {
            // Only the three arrow items are removed; every other drop stays.
            event.getDrops().removeIf(drop -> isArrow(drop.getItem().getItem()));
        }
    }

    /** A bow or crossbow in either hand. */
    public static boolean armedToShoot(LivingEntity mob) {
        // A bow or crossbow in either hand counts, so an off-hand crossbow qualifies.
        return isBow(mob.getMainHandItem().getItem()) || isBow(mob.getOffhandItem().getItem());
    }

    private static boolean isBow(net.minecraft.world.item.Item item) {
        return item instanceof net.minecraft.world.item.BowItem
                || item instanceof net.minecraft.world.item.CrossbowItem;
    }

    /** True when the killing player's faction currently hunts Reinforced
     *  Arrows. */
    private static boolean killerHoldsArrowBounty(LivingDropsEvent event, LivingEntity mob) {
        MinecraftServer server = mob.level().getServer();
        // A missing server or a disabled bounty config means no exception, so the arrows are
        // stripped.
        if (server == null
                || !ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get()) return false;
        Entity cause = event.getSource().getEntity();
        // The credited killer takes priority over the last player who hurt the mob.
        ServerPlayer killer = KillCredit.playerFor(cause);
        if (killer == null) {
            // No credited player: fall back to the last player who hurt the mob.
            var last = mob.getLastHurtByPlayer();
            // Only a ServerPlayer is accepted from the fallback.
            if (last instanceof ServerPlayer sp) killer = sp;
        }
        if (killer == null) return false;
        var faction = com.renrito.exfilcraft.faction.Faction.byId(
                com.renrito.exfilcraft.registry.ModAttachments.get(killer).faction);
        // An unknown faction id counts as no bounty.
        if (faction == null) return false;
        return com.renrito.exfilcraft.faction.FactionBountyData.get(server)
                .forFaction(faction) == com.renrito.exfilcraft.faction.FactionCollectible.REINFORCED_ARROWS;
    }

    private static boolean isArrow(Item item) {
        // This compares against exactly these three items, so any other arrow item is not
        // stripped.
        return item == Items.ARROW
                || item == Items.TIPPED_ARROW
                || item == Items.SPECTRAL_ARROW;
    }
}
