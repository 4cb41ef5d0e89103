// Stand-in for NeoForge's class LivingConversionEvent: a living entity converts into another (zombie villager cures etc.).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingConversionEvent extends LivingEvent {

    public LivingConversionEvent(LivingEntity livingEntity) {
        super(livingEntity);
    }

    public static class Pre extends LivingConversionEvent implements ICancellableEvent {
        private final EntityType<? extends LivingEntity> outcome;

        public Pre(LivingEntity livingEntity, EntityType<? extends LivingEntity> outcome) {
            super(livingEntity);
            this.outcome = outcome;
        }

        public EntityType<? extends LivingEntity> getOutcome() {
            return outcome;
        }
    }

    public static class Post extends LivingConversionEvent {
        private final LivingEntity outcome;

        public Post(LivingEntity livingEntity, LivingEntity outcome) {
            super(livingEntity);
            this.outcome = outcome;
        }

        public LivingEntity getOutcome() {
            return outcome;
        }
    }
}
