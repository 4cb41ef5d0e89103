package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.AbstractMiniEntity;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * The "mobs never see a mini" rule: any target change onto an
 * AbstractMiniEntity is cancelled.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class MiniUntargetableHandler {

    private MiniUntargetableHandler() {}

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Cancelling keeps the mob's previous target. Clearing a target to null is not an
        // AbstractMiniEntity, so it still goes through.
        if (event.getNewAboutToBeSetTarget() instanceof AbstractMiniEntity) {
            event.setCanceled(true);
        }
    }
}
