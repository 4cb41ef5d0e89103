package com.renrito.exfilcraft.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * The "A.F.K." mob effect. It is only a marker and carries no behaviour of its own.
 */
public class AfkEffect extends MobEffect {

    /**
     * Grey-blue tint; neutral, so it is neither a buff nor a debuff.
     */
    public static final int AFK_COLOR = 0x8A93A6;

    public AfkEffect() {
        super(MobEffectCategory.NEUTRAL, AFK_COLOR);
    }
}
