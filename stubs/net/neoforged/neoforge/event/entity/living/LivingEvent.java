// Stand-in for NeoForge's class LivingEvent: the base of events about a living entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class LivingEvent extends EntityEvent {
    private final LivingEntity livingEntity;

    public LivingEvent(LivingEntity livingEntity) {
        super(livingEntity);
        this.livingEntity = livingEntity;
    }

    public LivingEntity getEntity() {
        return livingEntity;
    }

    public static class LivingVisibilityEvent extends LivingEvent {
        private final Entity lookingEntity;
        private double visibilityModifier = 1.0D;

        public LivingVisibilityEvent(LivingEntity livingEntity, Entity lookingEntity) {
            super(livingEntity);
            this.lookingEntity = lookingEntity;
        }

        public Entity getLookingEntity() {
            return lookingEntity;
        }

        public double getVisibilityModifier() {
            return visibilityModifier;
        }

        public void modifyVisibility(double modifier) {
            visibilityModifier *= modifier;
        }
    }
}
