package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.HornRoutGoal;

import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

// Any damage to an illager routed by the Defector's horn ends the rout.
@EventBusSubscriber(modid = "exfilcraft")
public final class DefectorHornHandler
{
    private DefectorHornHandler() {}

    // Server side only; the client-side event is ignored.
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event)
    {
        if (!(event.getEntity() instanceof AbstractIllager illager)) return;
        // The client copy of the event is ignored, so the rout is cleared only on the server.
        if (illager.level().isClientSide()) return;
        // Any incoming hit ends the rout, however small.
        if (HornRoutGoal.isRouted(illager)) HornRoutGoal.clear(illager);
    }
}
