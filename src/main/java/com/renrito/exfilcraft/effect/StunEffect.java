package com.renrito.exfilcraft.effect;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * A short daze (a boomerang hit gives one second): the entity cannot walk, and a mob stops
 * pathing and drifting for as long as it lasts. Unlike {@link FrozenEffect} it keeps its target,
 * so it picks the fight back up the moment the stun ends.
 */
public class StunEffect extends MobEffect {

    public static final int STUN_COLOR = 0xE8E070;

    public StunEffect() {
        super(MobEffectCategory.HARMFUL, STUN_COLOR);
        // ADD_MULTIPLIED_TOTAL of -1.0 multiplies the final speed by 0 at any amplifier.
        addAttributeModifier(Attributes.MOVEMENT_SPEED,
                Identifier.fromNamespaceAndPath("exfilcraft", "stunned_movement"),
                -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        if (entity instanceof Mob mob) {
            mob.getNavigation().stop();
            mob.setDeltaMovement(mob.getDeltaMovement().multiply(0.0, 1.0, 0.0));
        }
        // True keeps the effect in place.
        return true;
    }

    /** Ticks every game tick, so the mob never gets a step in between. */
    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }
}
