package com.renrito.exfilcraft.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Shared base for the contract effects. Each one is harmful and takes its own colour; the effect
 * does nothing on its own.
 */
public class ContractEffect extends MobEffect {

    /**
     * Callers choose only the colour; every contract effect is harmful.
     */
    public ContractEffect(int color) {
        super(MobEffectCategory.HARMFUL, color);
    }
}
