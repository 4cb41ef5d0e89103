/*
 * Beneficial effect that raises movement speed by a configured percentage for each amplifier
 * level, reading the rate from the server rules each time the modifier amount is computed.
 */
package com.renrito.exfilcraft.effect;

import com.renrito.exfilcraft.config.ServerRules;

import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Movement speed that scales with amplifier: each level is worth
 * {@link ServerRules.Rule#UNBURDENED_PERCENT_PER_LEVEL} percent.
 */
public class UnburdenedEffect extends MobEffect {

    public static final int UNBURDENED_COLOR = 0x3DBE3D;

    /**
     * Percent per level used when the rule lookup fails.
     */
    private static final double DEFAULT_PERCENT = 5.0d;

    private static final Identifier MOVEMENT_MODIFIER = Identifier.fromNamespaceAndPath("exfilcraft", "unburdened_movement");

    public UnburdenedEffect() {
        super(MobEffectCategory.BENEFICIAL, UNBURDENED_COLOR);
        // Amplifier 0 is level I. At 5 percent, amplifier 2 gives 5 * 3 / 100 = 0.15, so speed is
        // multiplied by 1.15.
        addAttributeModifier(Attributes.MOVEMENT_SPEED, MOVEMENT_MODIFIER,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL,
                (int amplifier) -> percentPerLevel() * (amplifier + 1) / 100.0d);
    }

    private static double percentPerLevel() {
        try {
            return ServerRules.d(ServerRules.Rule.UNBURDENED_PERCENT_PER_LEVEL);
        } catch (IllegalStateException configNotLoadedYet) {
            // An IllegalStateException from the rule lookup falls back to the default, so the
            // effect still has a valid amount.
            return DEFAULT_PERCENT;
        }
    }
}
