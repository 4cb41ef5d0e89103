/*
 * Gives the raid AI tweaks to each illager that joins a raid-dimension level on the server.
 * RaidMobTuning adds boat AI when PillagerBoats says the illager can crew, melee, bow and speed
 * tuning for pillagers, and door AI for every illager except arbiters.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.ArbiterEntity;
import com.renrito.exfilcraft.raid.PillagerBoats;
import com.renrito.exfilcraft.raid.RaidMobTuning;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

@EventBusSubscriber(modid = "exfilcraft")
public final class IllagerAiHandler {

    private IllagerAiHandler() {
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof AbstractIllager illager)) {
            return;
        }

        if (!ModDimensions.isRaidLevel(event.getLevel().dimension())) {
            return;
        }

        // Boat AI is independent of the type checks below, so any illager passing canCrew gets it.
        if (PillagerBoats.canCrew(illager)) {
            RaidMobTuning.ensureBoatAi(illager);
        }
        if (illager instanceof Pillager pillager) {
            RaidMobTuning.ensurePillagerMeleeAi(pillager);
            RaidMobTuning.ensurePillagerBowAi(pillager);
            RaidMobTuning.applyPillagerSpeed(pillager);
        }
        // Arbiters still get the boat and pillager steps above when they qualify; only the door
        // step is skipped.
        if (illager instanceof ArbiterEntity) {
            // Arbiters don't get the door AI.
            return;
        }
        RaidMobTuning.ensureIllagerDoorAi(illager);
    }
}
