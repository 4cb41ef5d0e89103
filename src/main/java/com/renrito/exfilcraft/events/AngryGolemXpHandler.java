package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.raid.AngryGolem;

import net.minecraft.world.entity.animal.golem.IronGolem;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

/**
 * Boost the angry golem's XP drop.
 *
 * <p>On {@link LivingExperienceDropEvent}, set the dropped XP to
 * max(current drop, {@link ExfilCraftConfig#ANGRY_GOLEM_XP}). A config value
 * of zero or less leaves the drop unchanged.</p>
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class AngryGolemXpHandler {

    private AngryGolemXpHandler() {}

    /**
     * HIGH priority runs before normal-priority listeners, so those see the raised value.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onXpDrop(LivingExperienceDropEvent event) {
        if (!(event.getEntity() instanceof IronGolem golem)) return;
        if (!AngryGolem.isAngry(golem)) return;
        int minXp = ExfilCraftConfig.ANGRY_GOLEM_XP.get();
        if (minXp <= 0) return;
        // This is a floor, not a bonus: config 50 with a vanilla drop of 10 gives 50, and a drop
        // of 60 stays 60.
        event.setDroppedExperience(Math.max(event.getDroppedExperience(), minXp));
    }
}
