package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The spectral bolt: a bolt that sets the Glowing effect on whatever it wounds, as the spectral
 * arrow does.
 */
public class SpectralBoltEntity extends BoltEntity {

    /** Glowing time in ticks, 10 seconds, as for the spectral arrow. */
    private static final int GLOW_TICKS = 200;

    public SpectralBoltEntity(EntityType<? extends SpectralBoltEntity> type, Level level) {
        super(type, level);
    }

    /** Firing constructor. */
    public SpectralBoltEntity(Level level, LivingEntity shooter, ItemStack pickupItemStack,
            @Nullable ItemStack firedFromWeapon) {
        super(ModEntities.SPECTRAL_BOLT.get(), level, shooter, pickupItemStack, firedFromWeapon);
    }

    /** Positional constructor, for dispensers. */
    public SpectralBoltEntity(Level level, double x, double y, double z, ItemStack pickupItemStack) {
        super(ModEntities.SPECTRAL_BOLT.get(), level, x, y, z, pickupItemStack);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(ModItems.SPECTRAL_BOLT.get());
    }

    /** Runs only after a hit that did damage, so a blocked bolt lights nothing. */
    @Override
    protected void doPostHurtEffects(LivingEntity target) {
        super.doPostHurtEffects(target);
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, GLOW_TICKS, 0), this.getEffectSource());
    }
}
