package com.renrito.exfilcraft.raid;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.LookAtTradingPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TradeWithPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;

/**
 * Converts a raid-roaming {@link WanderingTrader} into a calm, visible roamer
 * in place: no hostile-avoid goal and no invisibility.
 */
public final class RoamerAi {

    /** Step height given to map roamers: one full block. */
    private static final double STEP_HEIGHT = 1.0;

    private RoamerAi() {}

    /**
     * If the trader still carries an {@link AvoidEntityGoal}, convert it into a
     * calm roamer; otherwise leave it untouched.
     */
    public static void ensureCalm(WanderingTrader t) {
        // Only an unconverted trader still has AvoidEntityGoal, because calm removes it. Repeat
        // calls therefore do nothing.
        boolean wild = t.goalSelector.getAvailableGoals().stream()
                .anyMatch(g -> g.getGoal() instanceof AvoidEntityGoal);
        if (wild) calm(t);
    }

    /**
     * Clears every goal then installs a minimal set: float,
     * {@link TradeWithPlayerGoal}, look-at-trading, stroll, look-at-player,
     * look-around. No hostile-avoid.
     */
    private static void calm(WanderingTrader t) {
        // Every goal is removed, vanilla ones included. A lower number means a higher priority,
        // and trading and looking at the trading player share priority 1.
        t.goalSelector.removeAllGoals(g -> true);
        t.goalSelector.addGoal(0, new FloatGoal(t));
        t.goalSelector.addGoal(1, new TradeWithPlayerGoal(t));
        t.goalSelector.addGoal(1, new LookAtTradingPlayerGoal(t));
        // 0.35 is a speed modifier applied to the mob's movement speed.
        t.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(t, 0.35));
        t.goalSelector.addGoal(3, new LookAtPlayerGoal(t, Player.class, 8.0F));
        t.goalSelector.addGoal(4, new RandomLookAroundGoal(t));
        // Make the trader visible again.
        t.removeEffect(MobEffects.INVISIBILITY);
        stepUp(t);
    }

    /**
     * Raise the mob's step height to one full block if it is lower. Idempotent.
     */
    public static void stepUp(Mob m) {
        AttributeInstance step = m.getAttribute(Attributes.STEP_HEIGHT);
        // The result is null when the mob lacks the attribute. An existing base value above one
        // block is never lowered.
        if (step != null && step.getBaseValue() < STEP_HEIGHT) {
            step.setBaseValue(STEP_HEIGHT);
        }
    }
}
