package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.world.entity.animal.chicken.Chicken;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Keeps chickens in the home dimension from laying eggs by topping up their
 * egg timer on the server, so it never runs out.
 *
 * Chickens in other dimensions are untouched.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class HomeChickenEggHandler {

    private HomeChickenEggHandler() {
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Chicken chicken) || chicken.level().isClientSide()) {
            return;
        }
        if (!ModDimensions.isHomeLevel(chicken.level().dimension())) {
            return;
        }
        // The egg timer counts down and drops an egg when it runs out; refill
        // it well before that.
        if (chicken.eggTime < 600) {
            chicken.eggTime = 6000;
        }
    }
}
