package com.renrito.exfilcraft.events;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.TraderLlama;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Wandering traders and trader llamas that do not carry one of the mod's own tags are kept
 * from joining a level on the server. Entities carrying those tags cannot be chosen as a
 * target.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidTraderProtectionHandler {

    private RaidTraderProtectionHandler() {}

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Client-side joins are not filtered; the server decides.
        if (event.getLevel().isClientSide()) return;

        Entity e = event.getEntity();
        // This runs in every level, not only raid levels, so a trader must have its tag before it
        // joins or it is refused.
        if ((e instanceof WanderingTrader || e instanceof TraderLlama) && !isOurs(e)) {
            event.setCanceled(true);
        }
    }

    /** Cancels any attempt to target an entity carrying one of the mod's tags. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewAboutToBeSetTarget();
        // A null target means the mob is clearing its target, which is always allowed.
        if (target != null && isOurs(target)) {
            // The guard holds for any would-be attacker, whether mob or other living entity.
            event.setCanceled(true);
        }
    }

    /** Raid trader, chest collector, archeologist and defector tags. */
    private static boolean isOurs(Entity e) {
        // Tags must match exactly; a new role needs its tag added here to be both admitted and
        // untargetable.
        return          e.entityTags().contains("exfilcraft_raid_trader")
                || e.entityTags().contains("exfilcraft_chest_collector")
                || e.entityTags().contains("exfilcraft_archeologist")
                || e.entityTags().contains("exfilcraft_defector");
    }
}
