package com.renrito.exfilcraft.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * The "wanted" marker. The effect itself carries no behaviour.
 */
public class WantedEffect extends MobEffect {

    public static final int WANTED_COLOR = 0xD93A2B;

    public WantedEffect() {
        // Harmful category, so it lists as a debuff; no behaviour here.
        super(MobEffectCategory.HARMFUL, WANTED_COLOR);
    }
}
