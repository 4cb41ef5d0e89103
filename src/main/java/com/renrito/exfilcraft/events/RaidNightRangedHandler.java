package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.RaidMobTuning;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Applies {@link RaidMobTuning#scaleNightRangedDamage} to incoming damage in raid levels.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidNightRangedHandler {

    private RaidNightRangedHandler() {}

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only the server adjusts damage; client-side events pass through untouched.
        if (event.getEntity().level().isClientSide()) return;
        if (!ModDimensions.isRaidLevel(event.getEntity().level().dimension())) return;

        // The decision whether and how much to scale lives in scaleNightRangedDamage; this
        // handler only passes in the attacker, the direct entity and the amount.
        DamageSource src = event.getSource();
        // The attacker and the direct entity are null for damage with no entity behind it, such as
        // falls; they are passed on as they are.
        float scaled = RaidMobTuning.scaleNightRangedDamage(
                src.getEntity(), src.getDirectEntity(), event.getAmount());
        // The amount is written back only when it changed, so an unscaled hit leaves the event as
        // other listeners set it.
        if (scaled != event.getAmount()) {
            event.setAmount(scaled);
        }
    }
}
