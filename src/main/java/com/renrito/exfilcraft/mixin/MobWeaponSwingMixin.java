package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.item.WeaponSwing;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Weapon-paced swing for mobs using {@link MeleeAttackGoal}. After {@code resetAttackCooldown()}
 * the cooldown is replaced with the weapon's swing ticks; cooldowns shorter than the vanilla
 * 20 ticks only apply when the config enables them. {@link PlotVillagerEntity} is skipped.
 */
@Mixin(MeleeAttackGoal.class)
public abstract class MobWeaponSwingMixin {

    @Shadow @Final protected PathfinderMob mob;
    @Shadow private int ticksUntilNextAttack;

    /**
     * At RETURN, so this assignment replaces the cooldown the vanilla method has just set.
     */
    @Inject(method = "resetAttackCooldown", at = @At("RETURN"))
    private void exfilcraft$weaponPacedSwing(CallbackInfo ci) {
        // Plot villagers always keep the vanilla cooldown.
        if (this.mob instanceof PlotVillagerEntity) return;
        int ticks = WeaponSwing.ticksFor(this.mob);
        if (ticks == 20) return; // already the vanilla base
        // Slower weapons (over 20 ticks) always apply. Faster ones need the config flag. For
        // example, 30 ticks always applies, but 12 ticks applies only when enabled.
        if (ticks < 20 && !ExfilCraftConfig.MOB_WEAPON_SWING_SPEED.get()) return; // speed-ups opt-in
        this.ticksUntilNextAttack = ticks;
    }
}
