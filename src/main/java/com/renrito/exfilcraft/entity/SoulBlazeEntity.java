/*
 * A blaze variant whose fighting runs through one inner goal. The target goals pick a target. Each
 * tick the volley goal then chooses one of three actions: a touch hit, a step in a timed
 * three-shot volley, or closing in on the target. The goal keeps attackStep and attackTime between
 * ticks. start clears only the step, and tick lowers the timer by one each tick. Fireballs and
 * hits are only made when the level is a ServerLevel.
 */
package com.renrito.exfilcraft.entity;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Soul Blaze — a blaze that fires bursts of {@link SoulFireballEntity} instead of plain small
 * fireballs, so its hits soul-burn and the fire they light is soul blaze fire. It always counts as
 * soul-burning itself ({@link SoulBurn#isSoulBurning}).
 */
public class SoulBlazeEntity extends Blaze {

    private static final double HEALTH = 30.0;
    private static final double ATTACK_DAMAGE = 6.0;
    /**
     * Also the volley's reach, since tick compares the squared distance against this value
     * squared.
     */
    private static final double FOLLOW_RANGE = 48.0;
    private static final double SPEED = 0.23;

    public SoulBlazeEntity(EntityType<? extends SoulBlazeEntity> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, HEALTH)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED, SPEED)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE);
    }

    /** The blaze's own goals, with the soul volley in place of the vanilla fireball attack. */
    @Override
    protected void registerGoals() {
        // super is not called, so these are the only goals registered here; slots 1 to 3 and 6 are
        // left empty.
        this.goalSelector.addGoal(4, new SoulVolleyGoal());
        this.goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 1.0));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.0, 0.0F));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // true means the target must be visible to be chosen.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * The blaze attack: a touch hit when its target is right beside it; otherwise, while it can see
     * the target, a wind-up and then three soul fireballs in quick succession, every 5 s.
     */
    private class SoulVolleyGoal extends Goal {
        /** Ticks of wind-up before the first shot, between shots and after a volley. */
        private static final int WIND_UP = 60;
        private static final int BETWEEN_SHOTS = 6;
        private static final int RECOVER = 100;
        private static final int SHOTS = 3;
        /** Squared reach of the touch hit. */
        private static final double TOUCH_RANGE_SQR = 4.0;

        /**
         * attackStep is 0 when idle or recovered, 1 during the wind-up, 2 to 4 for the three
         * shots, and 5 starts recovery; attackTime counts ticks to the next step and may go
         * negative.
         */
        private int attackStep;
        private int attackTime;

        SoulVolleyGoal() {
            // MOVE and LOOK keep the lower-priority stroll and look goals idle while a target is
            // held.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = SoulBlazeEntity.this.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public void start() {
            this.attackStep = 0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = SoulBlazeEntity.this.getTarget();
            if (target == null || !(SoulBlazeEntity.this.level() instanceof ServerLevel level)) return;
            // The timer starts at 0 and drops to -1 on the first tick, so the wind-up begins at
            // once.
            this.attackTime--;
            double distSqr = SoulBlazeEntity.this.distanceToSqr(target);
            double range = SoulBlazeEntity.this.getAttributeValue(Attributes.FOLLOW_RANGE);
            boolean sees = SoulBlazeEntity.this.hasLineOfSight(target);
            // A squared distance of 4 means within 2 blocks. Without sight it does nothing here,
            // not even move, and it strikes at most once every 20 ticks.
            if (distSqr < TOUCH_RANGE_SQR) {
                if (!sees) return;
                if (this.attackTime <= 0) {
                    this.attackTime = 20;
                    SoulBlazeEntity.this.doHurtTarget(level, target);
                }
                SoulBlazeEntity.this.getMoveControl().setWantedPosition(target.getX(), target.getY(), target.getZ(), 1.0);
            } else if (distSqr < range * range && sees) {
                // Trace: step 1 sets 60 ticks of wind-up. Steps 2, 3 and 4 each fire and wait 6
                // ticks. Step 5 sets 100 ticks of recovery and resets to 0, so the next pass
                // starts a new wind-up.
                if (this.attackTime <= 0) {
                    this.attackStep++;
                    if (this.attackStep == 1) {
                        this.attackTime = WIND_UP;
                    } else if (this.attackStep <= SHOTS + 1) {
                        this.attackTime = BETWEEN_SHOTS;
                    } else {
                        this.attackTime = RECOVER;
                        this.attackStep = 0;
                    }
                    // Checked after the reset, so the recovery step fires nothing and only steps 2
                    // to 4 shoot.
                    if (this.attackStep > 1) {
                        shoot(level, target, distSqr);
                    }
                }
                SoulBlazeEntity.this.getLookControl().setLookAt(target, 10.0F, 10.0F);
            } else {
                // Out of reach or out of sight, it only closes in; the timer keeps running, so a
                // step may fire at once when sight returns.
                SoulBlazeEntity.this.getMoveControl().setWantedPosition(target.getX(), target.getY(), target.getZ(), 1.0);
            }
        }

        /**
         * The spread is the square root of the distance times 0.5. For a target 16 blocks away,
         * distSqr is 256, the spread is 2 and each horizontal triangle width is about 4.59. The
         * vertical aim has no scatter.
         */
        private void shoot(ServerLevel level, LivingEntity target, double distSqr) {
            // Farther targets get a wider scatter, as with the vanilla blaze.
            double spread = Math.sqrt(Math.sqrt(distSqr)) * 0.5;
            double fromY = SoulBlazeEntity.this.getY(0.5) + 0.5;
            Vec3 aim = new Vec3(
                    SoulBlazeEntity.this.getRandom().triangle(target.getX() - SoulBlazeEntity.this.getX(), 2.297 * spread),
                    target.getY(0.5) - fromY,
                    SoulBlazeEntity.this.getRandom().triangle(target.getZ() - SoulBlazeEntity.this.getZ(), 2.297 * spread));
            SoulFireballEntity fireball = new SoulFireballEntity(level, SoulBlazeEntity.this, aim);
            // Only the height is changed: the fireball is lifted to half a block above the blaze's
            // mid-height, and its x and z stay as the constructor set them.
            fireball.setPos(fireball.getX(), fromY, fireball.getZ());
            level.addFreshEntity(fireball);
            level.playSound(null, SoulBlazeEntity.this.blockPosition(), SoundEvents.BLAZE_SHOOT,
                    SoulBlazeEntity.this.getSoundSource(), 1.0F, 1.0F);
        }
    }
}
