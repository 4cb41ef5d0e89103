// Stand-in for NeoForge's class LivingChangeTargetEvent: a mob changes its target (cancellable).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private final LivingEntity originalAboutToBeSetTarget;
    private LivingEntity newAboutToBeSetTarget;

    public LivingChangeTargetEvent(LivingEntity livingEntity, LivingEntity originalAboutToBeSetTarget, LivingEntity newAboutToBeSetTarget) {
        super(livingEntity);
        this.originalAboutToBeSetTarget = originalAboutToBeSetTarget;
        this.newAboutToBeSetTarget = newAboutToBeSetTarget;
    }

    public LivingEntity getOriginalAboutToBeSetTarget() {
        return originalAboutToBeSetTarget;
    }

    public LivingEntity getNewAboutToBeSetTarget() {
        return newAboutToBeSetTarget;
    }

    public void setNewAboutToBeSetTarget(LivingEntity newAboutToBeSetTarget) {
        this.newAboutToBeSetTarget = newAboutToBeSetTarget;
    }
}
