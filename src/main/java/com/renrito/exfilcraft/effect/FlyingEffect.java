/*
 * Beneficial effect that grants creative flight for as long as it is active, by adding 1.0 to
 * NeoForge's creative-flight attribute through one modifier registered in the constructor.
 */
package com.renrito.exfilcraft.effect;

import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.neoforge.common.NeoForgeMod;

/**
 * Creative flight while active. The effect only <em>grants</em> NeoForge's creative-flight
 * attribute.
 */
public class FlyingEffect extends MobEffect {

    public static final int FLYING_COLOR = 0x9FD8F5;

    /** Creative-flight speed. */
    public static final float FLY_SPEED = 0.0260f;

    /** Base vertical ascent per tick. */
    public static final float ASCENT_SPEED = 0.012f;

    /**
     * The game tracks the modifier under this fixed id and removes it when the effect ends.
     */
    private static final Identifier FLIGHT_ID = Identifier.fromNamespaceAndPath("exfilcraft", "flying_creative_flight");

    public FlyingEffect() {
        super(MobEffectCategory.BENEFICIAL, FLYING_COLOR);
        // A flat ADD_VALUE of 1.0 that ignores the amplifier, so every level grants the same
        // flight.
        addAttributeModifier(NeoForgeMod.CREATIVE_FLIGHT, FLIGHT_ID, 1.0d, AttributeModifier.Operation.ADD_VALUE);
    }
}
