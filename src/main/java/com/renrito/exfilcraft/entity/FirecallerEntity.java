/*
 * A spellcasting illager that backs away from nearby players and, when its target is in sight and
 * closer than 16 blocks, casts a volley of three small fireballs aimed at it. registerGoals adds
 * the casting hold, player avoidance, the volley goal and idle wandering to the inherited illager
 * goals, plus target goals for players, villagers and iron golems. FireVolleyGoal runs on the
 * SpellcasterIllager casting machinery: its canUse adds range and sight checks to the base timing
 * checks, and performSpellCasting spawns the volley once the wind-up ends. The sound getters swap
 * in evoker and blaze sounds.
 */
package com.renrito.exfilcraft.entity;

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
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Spellcasting illager that keeps its distance and calls down volleys of fireballs on its
 * target. Like the other casters it stays out of the raid faction war.
 */
public class FirecallerEntity extends SpellcasterIllager {

    /**
     * These feed createAttributes. FOLLOW_RANGE of 24 also limits how far the target goals search
     * for players, villagers and golems.
     */
    private static final double HEALTH = 32;
    private static final double SPEED = 0.5;
    private static final double FOLLOW_RANGE = 24;

    /** Fireballs in one volley. */
    private static final int VOLLEY_SIZE = 3;
    /** Sideways scatter of each fireball's heading, in blocks at the target. */
    private static final double VOLLEY_SPREAD = 1.5;
    /** Times are in ticks: a 1.5 s wind-up, and 5 s between volleys. */
    private static final int VOLLEY_CAST_TIME = 30;
    /**
     * The spellcaster base counts this interval from the start of a cast, so volleys begin at most
     * once every 100 ticks.
     */
    private static final int VOLLEY_INTERVAL = 100;
    /**
     * distanceTo measures straight-line distance in blocks, and canUse needs the target strictly
     * closer than this.
     */
    private static final double VOLLEY_RANGE = 16;

    public FirecallerEntity(EntityType<? extends FirecallerEntity> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    /**
     * No melee goal is registered, so the fireballs are its only attack.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return SpellcasterIllager.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, HEALTH)
                .add(Attributes.MOVEMENT_SPEED, SPEED)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE);
    }

    @Override
    protected void registerGoals() {
        // super registers the goals shared by raiders and illagers; the goals below sit alongside
        // them.
        super.registerGoals();
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Holds it still and facing its target while a volley winds up.
        this.goalSelector.addGoal(1, new SpellcasterCastingSpellGoal());
        // Flees any player within 8 blocks, walking at 0.6 and running at 1.0 speed modifier when
        // the player is very close, which keeps it at casting range.
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Player.class, 8.0f, 0.6, 1.0));
        this.goalSelector.addGoal(4, new FireVolleyGoal());
        this.goalSelector.addGoal(8, new RandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 3.0f, 1.0f));
        this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Mob.class, 8.0f));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Raider.class).setAlertOthers());
        // A player must be visible to be picked as a target (the true flag), and is kept as the
        // target for 300 ticks after it drops out of sight.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true).setUnseenMemoryTicks(300));
        // Villagers and golems can be picked without line of sight; golems keep the default unseen
        // memory.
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

    /** Does nothing, so raid waves add no buffs or gear to this mob. */
    @Override
    public void applyRaidBuffs(ServerLevel level, int wave, boolean unused) {
    }

    private class FireVolleyGoal extends SpellcasterUseSpellGoal {
        @Override
        public boolean canUse() {
            LivingEntity target = FirecallerEntity.this.getTarget();
            // super.canUse applies the spellcaster timing rules; range and sight are then
            // required, so a volley starts only at a visible target.
            return super.canUse() && target != null
                    && FirecallerEntity.this.distanceTo(target) < VOLLEY_RANGE
                    && FirecallerEntity.this.hasLineOfSight(target);
        }

        @Override
        protected void performSpellCasting() {
            // The target is read again, as it can change or clear during the wind-up.
            LivingEntity target = FirecallerEntity.this.getTarget();
            // Fireballs are spawned only on a server level; on a client nothing happens.
            if (target == null || !(FirecallerEntity.this.level() instanceof ServerLevel level)) return;
            // Launch height is half a block above the mob's middle, and the aim below is computed
            // from this same height.
            double fromY = FirecallerEntity.this.getY(0.5) + 0.5;
            for (int i = 0; i < VOLLEY_SIZE; i++) {
                // Each horizontal offset is uniform between -1.5 and +1.5 blocks: nextDouble 0.75
                // gives (0.75 - 0.5) * 2.0 * 1.5 = +0.75. dy gets no scatter, so the volley
                // spreads only sideways.
                double dx = target.getX() - FirecallerEntity.this.getX()
                        + (FirecallerEntity.this.getRandom().nextDouble() - 0.5) * 2.0 * VOLLEY_SPREAD;
                double dy = target.getY(0.5) - fromY;
                double dz = target.getZ() - FirecallerEntity.this.getZ()
                        + (FirecallerEntity.this.getRandom().nextDouble() - 0.5) * 2.0 * VOLLEY_SPREAD;
                // Normalizing makes the heading a unit vector, so the target's distance doesn't
                // change the launch speed.
                SmallFireball fireball = new SmallFireball(level, FirecallerEntity.this, new Vec3(dx, dy, dz).normalize());
                // The constructor places the fireball at the caster; only Y is replaced, so it
                // matches the fromY that the aim was computed from.
                fireball.setPos(fireball.getX(), fromY, fireball.getZ());
                level.addFreshEntity(fireball);
            }
            // A single sound for the whole volley, played after the loop; the null player means
            // every nearby player hears it.
            level.playSound(null, FirecallerEntity.this.blockPosition(), SoundEvents.BLAZE_SHOOT,
                    FirecallerEntity.this.getSoundSource(), 1.0F, 0.9F);
        }

        @Override
        protected int getCastingTime() {
            // The base class uses this as the number of ticks the casting state lasts, and the
            // priority-1 casting goal holds the mob still during it.
            return VOLLEY_CAST_TIME;
        }

        @Override
        protected int getCastingInterval() {
            return VOLLEY_INTERVAL;
        }

        @Override
        protected SoundEvent getSpellPrepareSound() {
            // Played as the cast begins, before the fireballs are released.
            return SoundEvents.EVOKER_PREPARE_ATTACK;
        }

        @Override
        protected IllagerSpell getSpell() {
            // Only selects the casting particle colour.
            return IllagerSpell.FANGS;
        }
    }
}
