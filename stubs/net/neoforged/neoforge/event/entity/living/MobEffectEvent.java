// Stand-in for NeoForge's class MobEffectEvent: a mob effect is added to, removed from or expires on a living entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effectInstance;

    public MobEffectEvent(LivingEntity livingEntity, MobEffectInstance effectInstance) {
        super(livingEntity);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    public static class Remove extends MobEffectEvent implements ICancellableEvent {
        private final Holder<MobEffect> effect;

        public Remove(LivingEntity livingEntity, MobEffectInstance effectInstance, Holder<MobEffect> effect) {
            super(livingEntity, effectInstance);
            this.effect = effect;
        }

        public Holder<MobEffect> getEffect() {
            return effect;
        }
    }

    public static class Expired extends MobEffectEvent {

        public Expired(LivingEntity livingEntity, MobEffectInstance effectInstance) {
            super(livingEntity, effectInstance);
        }
    }

    public static class Added extends MobEffectEvent {

        public Added(LivingEntity livingEntity, MobEffectInstance effectInstance) {
            super(livingEntity, effectInstance);
        }
    }
}
