package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

/**
 * Night XP boost for mobs that die in a raid level: the dropped experience is scaled by
 * {@link ExfilCraftConfig#OVERWORLD_NIGHT_XP_MULTIPLIER} when
 * {@link ExfilCraftConfig#OVERWORLD_NIGHT_XP_ENABLED} is on. A multiplier {@code <= 1}
 * disables the boost.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidNightXpHandler {

    private RaidNightXpHandler() {}

    @SubscribeEvent
    public static void onXpDrop(LivingExperienceDropEvent event) {
        // The enabled flag is checked before the multiplier, so turning the feature off overrides
        // any multiplier value.
        if (!ExfilCraftConfig.OVERWORLD_NIGHT_XP_ENABLED.get()) return;
        double mult = ExfilCraftConfig.OVERWORLD_NIGHT_XP_MULTIPLIER.get();
        if (mult <= 1.0) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob.level() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;

        // Day 0-12000, night 12000-24000.
        if (level.getDefaultClockTime() % 24000L < 12000L) return;

        // Example: 7 XP at 1.5 is 10.5, which rounds to 11. Night here means clock time modulo
        // 24000 is at least 12000, the same rule as the loot bonus.
        event.setDroppedExperience((int) Math.round(event.getDroppedExperience() * mult));
    }
}
