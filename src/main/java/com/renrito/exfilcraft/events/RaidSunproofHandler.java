package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Keeps enemies in raid levels from burning in daylight. A burning {@link Enemy} standing in
 * daylight under open sky is extinguished every tick, unless
 * {@link ExfilCraftConfig#RAID_DAYLIGHT_BURNING} is on; quest NPCs
 * ({@link QuestActors#stampedId}) are always extinguished.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidSunproofHandler {

    private RaidSunproofHandler() {}

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // The mob must be both a Mob and an Enemy; passive mobs never get extinguished here.
        if (!(event.getEntity() instanceof Mob mob) || !(mob instanceof Enemy)) return;
        if (mob.level().isClientSide()) return;
        if (!ModDimensions.isRaidLevel(mob.level().dimension())) return;

        // On fire AND in daylight under open sky, together.
        if (mob.getRemainingFireTicks() <= 0 || !mob.level().isBrightOutside()
                || !mob.level().canSeeSky(mob.blockPosition())) return;

        // A non-null stamped id marks a quest NPC, which stays fireproof even when daylight
        // burning is on.
        boolean questNpc = QuestActors.stampedId(mob) != null;
        // Quest NPCs always burn-proof; others only while daylight burning is off.
        if (!questNpc && ExfilCraftConfig.RAID_DAYLIGHT_BURNING.get()) return;
        // Any fire is cleared, not only sunlight fire, while it is daytime and the mob stands
        // under open sky; lava or fire-aspect burns are cleared then too.
        mob.clearFire();
    }
}
