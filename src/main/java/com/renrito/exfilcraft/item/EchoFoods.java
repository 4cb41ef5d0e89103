/*
 * Two constants describe the Echo Apple: FoodProperties for hunger and eating rules, and a
 * Consumable whose effect applies all five status effects together when the apple is eaten.
 */
package com.renrito.exfilcraft.item;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;

/**
 * The Echo Apple: always edible. Eating it gives ten seconds of darkness and
 * 90 seconds of resistance, night vision, speed and strength.
 */
public final class EchoFoods {

    /**
     * 20 ticks per second, so 1800 ticks is 90 seconds. The darkness of 200 ticks is 10 seconds.
     */
    private static final int BUFF_TICKS = 90 * 20;
    private static final int DARKNESS_TICKS = 200;

    private EchoFoods() {}

    /**
     * Restores 5 hunger points. The saturation modifier of 1.2 gives 5 × 1.2 × 2 = 12 saturation.
     */
    public static final FoodProperties ECHO_APPLE = new FoodProperties.Builder()
            .nutrition(5).saturationModifier(1.2f).alwaysEdible().build();

    /**
     * Every effect has amplifier 0, which is level I.
     */
    public static final Consumable ECHO_APPLE_CONSUMABLE = Consumable.builder()
            .onConsume(new ApplyStatusEffectsConsumeEffect(List.of(
                    new MobEffectInstance(MobEffects.DARKNESS, DARKNESS_TICKS, 0),
                    new MobEffectInstance(MobEffects.RESISTANCE, BUFF_TICKS, 0),
                    new MobEffectInstance(MobEffects.NIGHT_VISION, BUFF_TICKS, 0),
                    new MobEffectInstance(MobEffects.SPEED, BUFF_TICKS, 0),
                    new MobEffectInstance(MobEffects.STRENGTH, BUFF_TICKS, 0))))
            .build();
}
