package com.renrito.exfilcraft.entity;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.UseEffects;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Shield discipline: after a warmup the mob raises its shield and holds it for a while, then lowers it
 * and waits out a cooldown before the goal ends. {@link #isBlocking()} tells combat code whether the
 * shield is up right now.
 *
 * <p>The goal starts when the mob holds a shield and {@link #threat()} returns something;
 * {@link #aimingAtMe()} provides the default policy. Subclasses override {@link #threat()} with whatever
 * makes them raise their shields - see {@link ResidentShieldGoal} for one implementation.</p>
 *
 * <p>While the shield is up, the item's use-effect speed multiplier is applied as a movement speed
 * modifier.</p>
 */
public class RaiseShieldGoal extends Goal {

    /**
     * Default timing (ticks): warmup 8-20, shield raised for 30-60, then a 25-50 cooldown.
     */
    public static RaiseShieldGoal standard(Mob mob) {
        // One full cycle lasts 63 to 130 ticks: warmup 8-20, raised 30-60, cooldown 25-50.
        return new RaiseShieldGoal(mob, 8, 20, 30, 60, 25, 50);
    }

    /**
     * A fixed id keeps at most one shield slowdown on the mob; applySlow replaces or removes it by
     * this id.
     */
    private static final Identifier SLOW_ID =
            Identifier.fromNamespaceAndPath("exfilcraft", "shield_block_slow");

    /** Extra range past follow_range at which a player aiming at us still counts. */
    private static final double AIM_SEARCH_PADDING = 4.0;

    /**
     * IDLE is the state between runs; once advance() returns to IDLE, canContinueToUse() ends the
     * goal.
     */
    private enum Stage {IDLE, WARMUP, ACTIVE, COOLDOWN}

    /** The entity holding the shield. */
    protected final Mob mob;

    private final int warmupMin;
    private final int warmupMax;
    private final int activeMin;
    private final int activeMax;
    private final int cooldownMin;
    private final int cooldownMax;

    private Stage stage = Stage.IDLE;

    /** Ticks left on the current stage; at zero advance to the next one. */
    private int timer;

    /**
     * Durations are in ticks and rolled as a random value in [min, max] for each stage entry.
     */
    public RaiseShieldGoal(Mob mob, int warmupMin, int warmupMax, int activeMin, int activeMax,
                           int cooldownMin, int cooldownMax) {
        this.mob = mob;
        this.warmupMin = warmupMin;
        this.warmupMax = warmupMax;
        this.activeMin = activeMin;
        this.activeMax = activeMax;
        this.cooldownMin = cooldownMin;
        this.cooldownMax = cooldownMax;
    }

    /**
     * True only while the shield is held up - not in warmup and not in cooldown.
     */
    public boolean isBlocking() {
        return stage == Stage.ACTIVE;
    }

    @Override
    public boolean canUse() {
        // The threat is checked only when the goal starts. After that the cycle runs to its end
        // even if the threat leaves.
        return shieldHand() != null && threat() != null;
    }

    /**
     * The shield policy: what makes the mob raise its shield.
     *
     * @return the entity we're shielding from, or {@code null} to stand down
     */
    protected @Nullable LivingEntity threat() {
        return aimingAtMe();
    }

    @Override
    public boolean canContinueToUse() {
        // The threat is deliberately not rechecked here. Losing the shield or dying ends the cycle
        // early, and stop() then clears the use and the slowdown.
        return stage != Stage.IDLE && mob.isAlive() && shieldHand() != null;
    }

    @Override
    public void start() {
        stage = Stage.WARMUP;
        timer = roll(warmupMin, warmupMax);
    }

    @Override
    public void stop() {
        stage = Stage.IDLE;
        // Only a blocking item is put down, so an item used for something else is not interrupted
        // when this goal stops.
        if (mob.isUsingItem() && mob.getUseItem().has(DataComponents.BLOCKS_ATTACKS)) {
            mob.stopUsingItem();
        }
        // Without this the mob would stay slowed after the goal ends while its shield was up.
        applySlow(false);
    }

    /**
     * Is the mob currently using a blocking item?
     */
    private boolean shieldRaised() {
        return mob.isUsingItem() && mob.getUseItem().has(DataComponents.BLOCKS_ATTACKS);
    }

    /**
     * Syncs the "raising a shield slows you" modifier to whether the shield is up.
     */
    private void applySlow(boolean raised) {
        AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        if (!raised) {
            if (speed.getModifier(SLOW_ID) != null) {
                speed.removeModifier(SLOW_ID);
            }
            return;
        }
        // ADD_MULTIPLIED_TOTAL scales the final speed by (1 + amount). For example, a multiplier
        // of 0.2 gives an amount of -0.8, and speed becomes 0.2 times normal.
        float multiplier = mob.getUseItem().getOrDefault(DataComponents.USE_EFFECTS, UseEffects.DEFAULT).speedMultiplier();
        double amount = multiplier - 1.0;
        AttributeModifier existing = speed.getModifier(SLOW_ID);
        // An unchanged amount is left alone, so the modifier is not removed and re-added every
        // tick.
        if (existing != null && Math.abs(existing.amount() - amount) < 1.0e-6) {
            return;
        }
        // The old modifier must be removed first because the same id cannot be applied twice.
        if (existing != null) {
            speed.removeModifier(SLOW_ID);
        }
        speed.addTransientModifier(new AttributeModifier(SLOW_ID, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Every-tick updates make each timer step one game tick. Otherwise the goal would tick
        // every other tick and the stage durations would double.
        return true;
    }

    @Override
    public void tick() {
        advance();
        // This follows the real use state after this tick's stage change, so the slowdown starts
        // and ends on the same tick as the raise or lower.
        applySlow(shieldRaised());
    }

    private void advance() {
        // Pre-decrementing means a stage rolled at t ticks ends on its t-th tick.
        if (--timer > 0) {
            return;
        }
        switch (stage) {
            case WARMUP -> {
                InteractionHand hand = shieldHand();
                // If the shield was dropped during warmup, the mob skips the raised stage and goes
                // straight to cooldown.
                if (hand == null) {
                    stage = Stage.COOLDOWN;
                    timer = roll(cooldownMin, cooldownMax);
                    return;
                }
                stage = Stage.ACTIVE;
                timer = roll(activeMin, activeMax);
                mob.startUsingItem(hand);
            }
            case ACTIVE -> {
                stage = Stage.COOLDOWN;
                timer = roll(cooldownMin, cooldownMax);
                mob.stopUsingItem();
            }
            // COOLDOWN ending, or an unexpected IDLE, lands here and lets the goal finish.
            default -> stage = Stage.IDLE;
        }
    }

    /**
     * Inclusive roll in [min, max] using the mob's RNG.
     */
    private int roll(int min, int max) {
        // This requires min <= max, because the bound passed to nextInt must be positive. For
        // example, roll(8, 20) calls nextInt(13) and yields 8..20.
        return min + mob.getRandom().nextInt(max - min + 1);
    }

    /**
     * The hand holding a blocking item, off hand first. {@code null} if neither holds one.
     */
    protected @Nullable InteractionHand shieldHand() {
        // The off hand is checked first, so it wins when both hands hold a blocking item.
        for (InteractionHand hand : new InteractionHand[]{InteractionHand.OFF_HAND, InteractionHand.MAIN_HAND}) {
            if (mob.getItemInHand(hand).has(DataComponents.BLOCKS_ATTACKS)) {
                return hand;
            }
        }
        return null;
    }

    /**
     * The nearest visible, non-spectator, non-creative player within follow range (plus padding)
     * who is drawing a bow or holding a charged crossbow.
     *
     * @return nearest such player, or {@code null} if none
     */
    protected @Nullable LivingEntity aimingAtMe() {
        // With a follow range of 16, the search box reaches 20 blocks each way. The box is a cube,
        // so players in its corners can lie beyond that distance.
        double reach = mob.getAttributeValue(Attributes.FOLLOW_RANGE) + AIM_SEARCH_PADDING;
        AABB box = mob.getBoundingBox().inflate(reach);
        List<Player> nearby = mob.level().getEntitiesOfClass(Player.class, box,
                player -> !player.isSpectator()
                        && !player.isCreative()
                        && player.isAlive()
                        && takingAim(player));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Player p : nearby) {
            double d = mob.distanceToSqr(p);
            // Sight is tested only for players nearer than the current best. A hidden nearer
            // player is skipped, and a farther visible one can still win.
            if (d < bestDist && mob.hasLineOfSight(p)) {
                best = p;
                bestDist = d;
            }
        }
        return best;
    }

    /**
     * Whether {@code who} holds a bow while using an item, or a charged crossbow, in either hand.
     */
    protected static boolean takingAim(LivingEntity who) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = who.getItemInHand(hand);

            // A bow counts only while the holder is actively using an item; a crossbow counts only
            // while it is charged.
            if (held.is(Items.BOW) && who.isUsingItem()) {
                return true;
            }
            if (held.is(Items.CROSSBOW) && CrossbowItem.isCharged(held)) {
                return true;
            }
        }
        return false;
    }
}
