package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * The frozen hold for mobs: while the FROZEN effect runs the mob is held in
 * place, and when the effect ends its freeze counter is cleared.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class FrozenHoldHandler {

    private FrozenHoldHandler() {
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Runs after the mob's own tick, so it overrides whatever its AI set this tick. Only mobs
        // on the server are held; players are not.
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide()
                || !mob.hasEffect(ModEffects.FROZEN)) {
            return;
        }
        // Pin head, body, yaw and pitch to the previous tick's values so the
        // mob can't turn.
        mob.yHeadRot = mob.yHeadRotO;
        mob.yBodyRot = mob.yBodyRotO;
        mob.setYRot(mob.yRotO);
        mob.setXRot(mob.xRotO);
        // Zero the horizontal velocity but keep Y so gravity still applies.
        mob.setDeltaMovement(mob.getDeltaMovement().multiply(0.0, 1.0, 0.0));
    }

    /** Natural expiry of the effect. */
    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        // The expired event can carry no effect instance, so it is guarded before use.
        MobEffectInstance instance = event.getEffectInstance();
        if (instance != null) {
            thaw(event.getEntity(), instance.getEffect());
        }
    }

    /** Explicit removal of the effect. */
    @SubscribeEvent
    public static void onRemove(MobEffectEvent.Remove event) {
        thaw(event.getEntity(), event.getEffect());
    }

    /**
     * Compared by underlying effect value, so any holder for FROZEN matches. Null entity or effect
     * is ignored. Applies to any living entity, and clearFreeze resets the whole freeze counter,
     * whatever built it up.
     */
    private static void thaw(LivingEntity entity,
                             Holder<MobEffect> effect) {
        if (entity != null && effect != null
                && effect.value() == ModEffects.FROZEN.value()) {
            entity.clearFreeze();
        }
    }
}
