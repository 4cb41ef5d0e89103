package com.renrito.exfilcraft.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * The suffocating (gas) effect. It is only a marker and carries no behaviour of its own.
 */
public class SuffocatingEffect extends MobEffect {

    public static final int GAS_COLOR = 0xE0D820;

    public SuffocatingEffect() {
        // Harmful category, so it lists as a debuff; this class deals no damage.
        super(MobEffectCategory.HARMFUL, GAS_COLOR);
    }
}
