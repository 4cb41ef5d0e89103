// Stand-in for NeoForge's class LivingDeathEvent: a living entity dies (cancellable).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDeathEvent extends LivingEvent implements ICancellableEvent {
    private final DamageSource source;

    public LivingDeathEvent(LivingEntity livingEntity, DamageSource source) {
        super(livingEntity);
        this.source = source;
    }

    public DamageSource getSource() {
        return source;
    }
}
