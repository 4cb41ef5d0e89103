// Stand-in for Minecraft's class ThrownSplashPotion: the vanilla thrown splash potion, bursting where it lands.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * No splash particles or sound are sent on impact here, unlike Minecraft's splash potion.
 */
public class ThrownSplashPotion extends AbstractThrownPotion {
    private static final double REACH = 4.0;

    public ThrownSplashPotion(EntityType<? extends ThrownSplashPotion> type, Level level) {
        super(type, level);
    }

    public ThrownSplashPotion(Level level, LivingEntity owner, ItemStack stack) {
        super(EntityTypes.SPLASH_POTION, level, owner, stack);
    }

    /** The potion's effects reach the living within four blocks of the hit, weaker farther out; then it is gone. */
    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!(level() instanceof ServerLevel level)) return;
        PotionContents contents = getItem().getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        Vec3 at = result.getLocation();
        LivingEntity struck = result instanceof EntityHitResult hit && hit.getEntity() instanceof LivingEntity l ? l : null;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(REACH, REACH / 2, REACH))) {
            double scale = target == struck ? 1.0 : 1.0 - Math.sqrt(target.getBoundingBox().distanceToSqr(at)) / REACH;
            if (scale <= 0 || !target.isAffectedByPotions()) continue;
            for (MobEffectInstance effect : contents.getAllEffects()) {
                MobEffect kind = effect.getEffect().value();
                if (kind.isInstantaneous()) {
                    kind.applyInstantaneousEffect(level, this, getOwner(), target, effect.getAmplifier(), scale);
                } else {
                    int duration = effect.mapDuration(d -> (int) (scale * d + 0.5));
                    if (duration > 20) target.addEffect(new MobEffectInstance(effect.getEffect(), duration,
                            effect.getAmplifier(), effect.isAmbient(), effect.isVisible()), getEffectSource());
                }
            }
        }
        discard();
    }
}
