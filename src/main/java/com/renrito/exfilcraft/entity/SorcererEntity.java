/*
 * Defines an illager spellcaster that runs from nearby players and uses two spells: a short
 * teleport when its target gets close, and a fire attack on a target it can see. Both spells are
 * inner goals built on the inherited spell-goal base. Each supplies a cast time, an interval
 * between casts, a prepare sound and a spell id, and applies its effect in performSpellCasting
 * when the cast ends. The target selector chooses whom the spells aim at. The goal selector's
 * priorities choose between fleeing, blinking, flaming and idle behaviour.
 */
package com.renrito.exfilcraft.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.illager.SpellcasterIllager;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class SorcererEntity extends SpellcasterIllager {

    /**
     * Base attributes read by createAttributes. Follow range 32 is how far, in blocks, the mob
     * keeps tracking a target.
     */
    private static final double HEALTH = 50;
    private static final double SPEED = 0.38;
    private static final double FOLLOW_RANGE = 32;

    // blink
    private static final float BLINK_TRIGGER_RANGE = 8;
    /**
     * A blink moves at most this far along each horizontal axis. The trigger range above is a
     * separate limit on distance to the target.
     */
    private static final double BLINK_RANGE = 8;
    /**
     * Both values are in ticks: a 20-tick cast, and a 120-tick spacing before the next blink may
     * start.
     */
    private static final int BLINK_CAST_TIME = 20;
    private static final int BLINK_INTERVAL = 120;
    /**
     * Random spots tried per cast before the blink gives up.
     */
    private static final int BLINK_ATTEMPTS = 16;

    // flame
    private static final int FLAME_SECONDS = 6;
    /**
     * The flame spell deals 3 damage and burns for FLAME_SECONDS. It casts for 30 ticks, waits 80
     * between casts, and needs the target within 12 blocks.
     */
    private static final float FLAME_DAMAGE = 3;
    private static final int FLAME_CAST_TIME = 30;
    private static final int FLAME_INTERVAL = 80;
    private static final double FLAME_RANGE = 12;

    public SorcererEntity(EntityType<? extends SorcererEntity> type, Level level) {
        super(type, level);
        // Experience dropped when this mob is killed.
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the generic monster attributes and overrides health, speed and follow range.
        return SpellcasterIllager.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, HEALTH)
                .add(Attributes.MOVEMENT_SPEED, SPEED)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Lower numbers are higher priority. The casting goal at 1 holds the mob still while a
        // spell plays, and fleeing players at 2 ranks above both spells.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new SpellcasterCastingSpellGoal());
        // Flees players within 8 blocks, using 0.6 as both the walk and the sprint speed modifier.
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Player.class, 8.0f, 0.6, 0.6));
        this.goalSelector.addGoal(3, new BlinkGoal());
        this.goalSelector.addGoal(4, new ConjureFlamesGoal());
        this.goalSelector.addGoal(8, new RandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 3.0f, 1.0f));
        this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Mob.class, 8.0f));
        // Strikes back at whatever hurts it, except other raiders, and alerts nearby allies to the
        // same attacker.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Raider.class).setAlertOthers());
        // A player must be visible to be chosen as a target. Once chosen, a target that drops out
        // of sight is kept for 300 ticks.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true).setUnseenMemoryTicks(300));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, false).setUnseenMemoryTicks(300));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, false));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.EVOKER_AMBIENT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.EVOKER_DEATH;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.EVOKER_HURT;
    }

    @Override
    protected SoundEvent getCastingSoundEvent() {
        return SoundEvents.EVOKER_CAST_SPELL;
    }

    @Override
    public SoundEvent getCelebrateSound() {
        return SoundEvents.EVOKER_CELEBRATE;
    }

    /**
     * Empty, so joining a raid wave gives this mob no extra gear or effects.
     */
    @Override
    public void applyRaidBuffs(ServerLevel level, int wave, boolean unused) {
    }

    private class BlinkGoal extends SpellcasterUseSpellGoal {
        @Override
        public boolean canUse() {
            LivingEntity target = SorcererEntity.this.getTarget();
            // The inherited check must pass and the target must be closer than 8 blocks, so the
            // blink only starts when a target is near.
            return super.canUse() && target != null
                    && SorcererEntity.this.distanceTo(target) < BLINK_TRIGGER_RANGE;
        }

        @Override
        protected void performSpellCasting() {
            // The teleport, particles and sound run only on the server.
            if (!(SorcererEntity.this.level() instanceof ServerLevel level)) return;
            for (int i = 0; i < BLINK_ATTEMPTS; i++) {
                // Each horizontal offset is (r - 0.5) * 2 * 8, with r in [0,1), so it stays within
                // 8 blocks either way. For example, r = 0.75 gives +4. The Y offset is nextInt(5)
                // - 2, one of -2 to +2.
                double targetX = SorcererEntity.this.getX()
                        + (SorcererEntity.this.getRandom().nextDouble() - 0.5) * 2.0 * BLINK_RANGE;
                double targetZ = SorcererEntity.this.getZ()
                        + (SorcererEntity.this.getRandom().nextDouble() - 0.5) * 2.0 * BLINK_RANGE;
                double targetY = SorcererEntity.this.getY() + (SorcererEntity.this.getRandom().nextInt(5) - 2);
                // A false result leaves the mob in place and the next spot is tried. The first
                // success ends the cast. If all 16 tries fail, the blink has no effect.
                if (SorcererEntity.this.randomTeleport(targetX, targetY, targetZ, false)) {
                    // The position is read after the teleport, so the portal particles and the
                    // sound appear at the arrival point.
                    level.sendParticles(ParticleTypes.PORTAL,
                            SorcererEntity.this.getX(), SorcererEntity.this.getY() + 1.0, SorcererEntity.this.getZ(),
                            24, 0.4, 0.6, 0.4, 0.05);
                    level.playSound(null, SorcererEntity.this.blockPosition(),
                            SoundEvents.ILLUSIONER_MIRROR_MOVE, SorcererEntity.this.getSoundSource(), 1.0F, 1.0F);
                    return;
                }
            }
        }

        /**
         * Ticks spent casting before performSpellCasting runs.
         */
        @Override
        protected int getCastingTime() {
            return BLINK_CAST_TIME;
        }

        @Override
        protected int getCastingInterval() {
            return BLINK_INTERVAL;
        }

        @Override
        protected SoundEvent getSpellPrepareSound() {
            return SoundEvents.ILLUSIONER_PREPARE_MIRROR;
        }

        /**
         * This is the spell the base class records as current while casting. The actual effect is
         * the teleport above.
         */
        @Override
        protected IllagerSpell getSpell() {
            return IllagerSpell.DISAPPEAR;
        }
    }

    private class ConjureFlamesGoal extends SpellcasterUseSpellGoal {
        @Override
        public boolean canUse() {
            LivingEntity target = SorcererEntity.this.getTarget();
            // The target must be within 12 blocks and in line of sight when the cast starts.
            return super.canUse() && target != null
                    && SorcererEntity.this.distanceTo(target) < FLAME_RANGE
                    && SorcererEntity.this.hasLineOfSight(target);
        }

        @Override
        protected void performSpellCasting() {
            // The target is read again because it may be lost during the 30-tick cast. Range and
            // line of sight are not checked again here.
            LivingEntity target = SorcererEntity.this.getTarget();
            if (target == null || !(SorcererEntity.this.level() instanceof ServerLevel level)) return;
            // The target is set alight before the hit. The indirect-magic source names the
            // sorcerer as both the direct and the causing entity.
            target.igniteForSeconds(FLAME_SECONDS);
            target.hurtServer(level,
                    SorcererEntity.this.damageSources().indirectMagic(SorcererEntity.this, SorcererEntity.this),
                    FLAME_DAMAGE);
            level.sendParticles(ParticleTypes.FLAME,
                    target.getX(), target.getY() + 0.4, target.getZ(), 40, 0.4, 0.5, 0.4, 0.02);
            level.playSound(null, target.blockPosition(), SoundEvents.BLAZE_SHOOT,
                    SorcererEntity.this.getSoundSource(), 1.0F, 0.8F);
        }

        @Override
        protected int getCastingTime() {
            return FLAME_CAST_TIME;
        }

        @Override
        protected int getCastingInterval() {
            return FLAME_INTERVAL;
        }

        @Override
        protected SoundEvent getSpellPrepareSound() {
            return SoundEvents.EVOKER_PREPARE_ATTACK;
        }

        @Override
        protected IllagerSpell getSpell() {
            // This is the spell recorded while casting. The actual effect is the burn and damage
            // above.
            return IllagerSpell.BLINDNESS;
        }
    }
}
