package com.renrito.exfilcraft.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * The "Silence" effect. It is only a marker and carries no behaviour of its own.
 */
public class SilenceEffect extends MobEffect {

    public static final int SILENCE_COLOR = 0x2FB6AE;

    public SilenceEffect() {
        // Beneficial category; nothing in this class acts on the holder.
        super(MobEffectCategory.BENEFICIAL, SILENCE_COLOR);
    }
}
