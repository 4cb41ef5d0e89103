// Stand-in for Minecraft's class Arrow: the vanilla arrow.
package net.minecraft.world.entity.projectile.arrow;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    private final List<MobEffectInstance> effects = new ArrayList<>();

    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level, double x, double y, double z, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        super(EntityTypes.ARROW, x, y, z, level, pickupItemStack, firedFromWeapon);
    }

    public Arrow(Level level, LivingEntity owner, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        super(EntityTypes.ARROW, owner, level, pickupItemStack, firedFromWeapon);
    }

    public void addEffect(MobEffectInstance effect) {
        effects.add(effect);
    }

    // What it hurts takes the effects of its potion (the arrow item's) at an eighth of their duration, at least a
    // tick, and its other effects whole.
    @Override
    protected void doPostHurtEffects(LivingEntity target) {
        super.doPostHurtEffects(target);
        PotionContents contents = getPickupItemStackOrigin().getOrDefault(DataComponents.POTION_CONTENTS,
                PotionContents.EMPTY);
        contents.potion().ifPresent(potion -> {
            for (MobEffectInstance e : potion.value().getEffects()) {
                target.addEffect(new MobEffectInstance(e.getEffect(), Math.max(e.mapDuration(d -> d / 8), 1),
                        e.getAmplifier(), e.isAmbient(), e.isVisible()), getEffectSource());
            }
        });
        for (MobEffectInstance e : contents.customEffects()) target.addEffect(new MobEffectInstance(e), getEffectSource());
        for (MobEffectInstance e : effects) target.addEffect(new MobEffectInstance(e), getEffectSource());
    }

    public int getColor() {
        return -1;
    }
}
