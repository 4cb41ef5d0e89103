// Stand-in for Minecraft's class ClearAllStatusEffectsConsumeEffect: drinking milk clears the drinker's effects.
package net.minecraft.world.item.consume_effects;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record ClearAllStatusEffectsConsumeEffect() implements ConsumeEffect {
    // Each effect comes off through LivingEntity.removeEffect, whose MobEffectEvent.Remove may keep it on.
    @Override
    public boolean apply(Level level, ItemStack stack, LivingEntity user) {
        return !level.isClientSide() && user.removeAllEffects();
    }
}
