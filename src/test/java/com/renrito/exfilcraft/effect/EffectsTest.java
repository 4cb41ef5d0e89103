package com.renrito.exfilcraft.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModEffects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Effects with behaviour: frozen pins and stops, flying grants flight, unburdened scales speed per level. */
class EffectsTest {

    @BeforeAll
    static void boot() {
        Host.shared();
    }

    @AfterEach
    @org.junit.jupiter.api.BeforeEach
    void localRules() {
        ServerRules.clearClient();
    }

    static Map<Holder<Attribute>, AttributeModifier> modifiers(Holder<MobEffect> effect, int amplifier) {
        Map<Holder<Attribute>, AttributeModifier> out = new HashMap<>();
        effect.value().createModifiers(amplifier, out::put);
        return out;
    }

    @Test
    void frozenPinsTheFreezeAndStopsAMobEveryTickAndThawsItWhenItRunsOut() {
        ServerLevel level = Host.shared().server().overworld();
        Animal cow = EntityTypes.COW.create(level, EntitySpawnReason.COMMAND);
        level.addFreshEntity(cow);
        cow.setTarget(cow);
        cow.setDeltaMovement(new Vec3(0.4, 0.2, -0.3));
        double pace = cow.getAttributeValue(Attributes.MOVEMENT_SPEED);
        assertTrue(cow.addEffect(new MobEffectInstance(ModEffects.FROZEN, 2)));
        assertEquals(0.0, cow.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9, "its modifier takes all speed");
        Host.shared().tick();
        assertEquals(cow.getTicksRequiredToFreeze() + 2, cow.getTicksFrozen());
        assertNull(cow.getTarget());
        assertEquals(0.0, cow.getDeltaMovement().x);
        assertTrue(cow.getDeltaMovement().y > 0.1, "its rise is kept");
        Host.shared().tick();
        assertFalse(cow.hasEffect(ModEffects.FROZEN), "run out");
        assertEquals(0, cow.getTicksFrozen(), "thawed");
        assertEquals(pace, cow.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        cow.discard();
    }

    @Test
    void flyingGrantsCreativeFlight() {
        AttributeModifier flight = modifiers(ModEffects.FLYING, 0).get(NeoForgeMod.CREATIVE_FLIGHT);
        assertEquals(1.0, flight.amount());
        assertEquals(AttributeModifier.Operation.ADD_VALUE, flight.operation());
    }

    @Test
    void unburdenedAddsTheRulesPercentPerLevel() {
        assertEquals(0.10, modifiers(ModEffects.UNBURDENED, 0).get(Attributes.MOVEMENT_SPEED).amount(), 1e-9);
        assertEquals(0.30, modifiers(ModEffects.UNBURDENED, 2).get(Attributes.MOVEMENT_SPEED).amount(), 1e-9);
        List<Double> rules = new ArrayList<>(ServerRules.capture());
        rules.set(ServerRules.Rule.UNBURDENED_PERCENT_PER_LEVEL.ordinal(), 4.0);
        ServerRules.acceptFromServer(rules);
        assertEquals(0.08, modifiers(ModEffects.UNBURDENED, 1).get(Attributes.MOVEMENT_SPEED).amount(), 1e-9);
    }
}
