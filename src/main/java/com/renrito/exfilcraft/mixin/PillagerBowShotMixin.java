/*
 * Takes over a pillager's ranged attack when its main hand holds a bow, cancelling the vanilla
 * shot and firing an arrow built through the bow item instead. Pillagers without a bow, or outside
 * a server level, fall through to vanilla unchanged.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.entity.ShotArc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Vanilla Pillager's ranged attack assumes a crossbow. For bow-armed pillagers, fire an
 * arrow through the bow's {@code customArrow()} hook instead; others keep vanilla behaviour.
 *
 * The vertical aim comes from {@link ShotArc}.
 */
@Mixin(Pillager.class)
public abstract class PillagerBowShotMixin {

    @Inject(method = "performRangedAttack", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$looseArrowFromBow(LivingEntity target, float power, CallbackInfo ci) {
        Pillager self = (Pillager) (Object) this;
        ItemStack bow = self.getMainHandItem();

        // non-bow: untouched vanilla attack
        if (!(bow.getItem() instanceof BowItem bowItem)) return;
        // The cancel comes only after both checks pass, so vanilla is suppressed only when this
        // custom shot is actually fired.
        if (!(self.level() instanceof ServerLevel level)) return;

        ci.cancel();

        // getProjectile picks the ammo for this bow, getMobArrow builds the arrow with the given
        // power, and customArrow lets the bow item substitute or adjust that arrow.
        ItemStack projectile = self.getProjectile(bow);
        AbstractArrow arrow = bowItem.customArrow(
                ProjectileUtil.getMobArrow(self, projectile, power, bow), projectile, bow);

        double dx = target.getX() - self.getX();
        // Vertical offset runs from the arrow's spawn height to ShotArc's aim point on the target,
        // while horizontal offsets use the shooter's position.
        double dy = ShotArc.aimPoint(target) - arrow.getY();
        double dz = target.getZ() - self.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);

        // ShotArc turns horizontal distance, height difference and the 1.6 launch speed into the
        // vertical aim; the same 1.6 goes to the shot so the two agree.
        double aimDy = ShotArc.aimY(horizontal, dy, 1.6F);
        // Inaccuracy is 14 minus 4 per difficulty id, e.g. easy (1) gives 10 and hard (3) gives 2.
        Projectile.spawnProjectileUsingShoot(arrow, level, projectile, dx, aimDy, dz, 1.6F,
                14 - level.getDifficulty().getId() * 4);
        // Pitch is 1 divided by a random 0.8 to 1.2, so it ranges from about 0.83 to 1.25.
        self.playSound(SoundEvents.SKELETON_SHOOT, 1.0F, 1.0F / (self.getRandom().nextFloat() * 0.4F + 0.8F));
    }
}
