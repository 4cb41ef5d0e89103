package com.renrito.exfilcraft.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.Level;

/**
 * The Ashen — a zombie that doesn't burn in daylight, doesn't convert in
 * water, and uses the husk's sounds.
 */
public class AshenEntity extends Zombie {

    public AshenEntity(EntityType<? extends AshenEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Returning false keeps daylight from setting it on fire, since the inherited zombie logic
     * checks this.
     */
    @Override
    protected boolean isSunSensitive() {
        return false;
    }

    /** Ashen never turn into drowned. */
    @Override
    protected boolean convertsInWater() {
        return false;
    }

    /**
     * Only the sounds come from the husk. Every other behaviour stays the zombie's.
     */
    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.HUSK_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.HUSK_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.HUSK_DEATH;
    }

    @Override
    protected SoundEvent getStepSound() {
        return SoundEvents.HUSK_STEP;
    }
}
