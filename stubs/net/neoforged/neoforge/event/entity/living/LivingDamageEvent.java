// Stand-in for NeoForge's class LivingDamageEvent: damage is about to be applied (Pre) or was applied (Post).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public class LivingDamageEvent extends LivingEvent {

    public LivingDamageEvent(LivingEntity livingEntity) {
        super(livingEntity);
    }

    public static class Pre extends LivingDamageEvent {
        private final DamageContainer container;

        public Pre(LivingEntity livingEntity, DamageContainer container) {
            super(livingEntity);
            this.container = container;
        }

        public DamageContainer getContainer() {
            return container;
        }

        public DamageSource getSource() {
            return container.getSource();
        }

        public float getOriginalDamage() {
            return container.getOriginalDamage();
        }

        public float getNewDamage() {
            return container.getNewDamage();
        }

        public void setNewDamage(float newDamage) {
            container.setNewDamage(newDamage);
        }
    }

    public static class Post extends LivingDamageEvent {
        private final DamageSource source;
        private final float originalDamage;
        private final float newDamage;
        private final float blockedDamage;
        private final float shieldDamage;

        public Post(LivingEntity livingEntity, DamageSource source, float originalDamage, float newDamage, float blockedDamage, float shieldDamage) {
            super(livingEntity);
            this.source = source;
            this.originalDamage = originalDamage;
            this.newDamage = newDamage;
            this.blockedDamage = blockedDamage;
            this.shieldDamage = shieldDamage;
        }

        public DamageSource getSource() {
            return source;
        }

        public float getOriginalDamage() {
            return originalDamage;
        }

        public float getNewDamage() {
            return newDamage;
        }

        public float getBlockedDamage() {
            return blockedDamage;
        }

        public float getShieldDamage() {
            return shieldDamage;
        }

        // The damage that reached the entity's health.
        public float getHealthDamage() {
            return newDamage;
        }

        public float getInflictedDamage() {
            return newDamage;
        }
    }
}
