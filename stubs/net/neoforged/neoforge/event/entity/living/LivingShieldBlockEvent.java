// Stand-in for NeoForge's class LivingShieldBlockEvent: a shield blocks (or fails to block) damage.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingShieldBlockEvent extends LivingEvent implements ICancellableEvent {
    private final DamageSource damageSource;
    private float blockedDamage;
    private boolean blocked;
    private int shieldDamage = -1;

    public LivingShieldBlockEvent(LivingEntity livingEntity, DamageSource damageSource, float blockedDamage, boolean blocked) {
        super(livingEntity);
        this.damageSource = damageSource;
        this.blockedDamage = blockedDamage;
        this.blocked = blocked;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }

    public float getBlockedDamage() {
        return blockedDamage;
    }

    public void setBlockedDamage(float blockedDamage) {
        this.blockedDamage = blockedDamage;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setShieldDamage(int shieldDamage) {
        this.shieldDamage = shieldDamage;
    }

    // The durability the shield loses; -1 means the shield's own rule decides.
    public int shieldDamage() {
        return shieldDamage;
    }
}
