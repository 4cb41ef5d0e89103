/*
 * Scales up incoming damage of the on-fire type when the victim is soul burning; every other
 * damage source and every unaffected victim passes through unchanged.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.SoulBurn;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Doubles fire damage taken by a soul-burning target (see
 * {@link com.renrito.exfilcraft.entity.SoulBurn}).
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SoulBurnHandler {

    private SoulBurnHandler() {}

    private static final float SOUL_FIRE_SCALE = 2.0f;

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only the ON_FIRE damage type is matched, so other fire-related types such as IN_FIRE or
        // LAVA keep their normal amount.
        if (!event.getSource().is(DamageTypes.ON_FIRE)) return;
        LivingEntity victim = event.getEntity();
        if (!SoulBurn.isSoulBurning(victim)) return;

        // A 1.0 burn tick arrives as 2.0.
        event.setAmount(event.getAmount() * SOUL_FIRE_SCALE);
    }

}
