package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.events.RaidMobGearHandler;

import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips vanilla default spawn equipment for mobs in dimensions where our mob gear is rolled,
 * when mob gear is enabled in the config. Elsewhere vanilla gear is kept.
 */
@Mixin({ Mob.class, Zombie.class })
public abstract class RaidMobVanillaGearMixin {

    // Zombie is listed as well because it overrides this method, and a Mob-only hook would miss
    // it.
    @Inject(method = "populateDefaultEquipmentSlots", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$noVanillaRaidGear(RandomSource random, DifficultyInstance difficulty, CallbackInfo ci) {
        Mob self = (Mob) (Object) this;
        // Both the dimension and the config flag must hold before vanilla gear is skipped.
        if (!RaidMobGearHandler.rollsGearIn(self.level().dimension())) return;
        if (!ExfilCraftConfig.GEAR_MOB_ENABLED.get()) return;
        ci.cancel();
    }
}
