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
 * Holds the entity fully frozen. Every tick it pins {@code getTicksFrozen} just over the required
 * threshold, and movement speed is removed through an attribute modifier.
 */
public class FrozenEffect extends MobEffect {

    public static final int FROZEN_COLOR = 0x96D8F0;

    /** Extra ticks past the freeze threshold. */
    private static final int FROST_HEADROOM = 2;

    public FrozenEffect() {
        super(MobEffectCategory.HARMFUL, FROZEN_COLOR);
        // With ADD_MULTIPLIED_TOTAL, -1.0 multiplies the final speed by (1 - 1) = 0, so walking
        // stops at any amplifier.
        addAttributeModifier(Attributes.MOVEMENT_SPEED,
                Identifier.fromNamespaceAndPath("exfilcraft", "frozen_movement"),
                -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        // Two ticks over the threshold, so the usual thaw between ticks never drops the entity
        // below fully frozen.
        entity.setTicksFrozen(entity.getTicksRequiredToFreeze() + FROST_HEADROOM);
        if (entity instanceof Mob mob) {
            // Stop pathing and targeting, and drop horizontal motion.
            mob.getNavigation().stop();
            mob.setTarget(null);
            mob.setDeltaMovement(mob.getDeltaMovement().multiply(0.0, 1.0, 0.0));
        }
        // True keeps the effect in place.
        return true;
    }

    /**
     * Ticks every game tick at any duration and amplifier, so the freeze never lapses.
     */
    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }
}
