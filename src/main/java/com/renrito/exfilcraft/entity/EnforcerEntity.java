package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.registry.ModItems;

import java.util.EnumSet;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The Enforcer — an illager that fights with an iron hatchet. Up close it swings it; at range it
 * winds up and hurls a copy at its target. As a patrolling illager it can lead a patrol, and
 * overworld patrols sometimes spawn one as their bannered captain.
 */
public class EnforcerEntity extends AbstractIllager {

    /** Ticks spent winding up the current throw; 0 while not charging. */
    private static final EntityDataAccessor<Integer> DATA_CHARGE =
            SynchedEntityData.defineId(EnforcerEntity.class, EntityDataSerializers.INT);

    // Balance tuning, kept together.
    private static final double MAX_HEALTH = 32.0;
    private static final double MOVEMENT_SPEED = 0.35;
    private static final double ATTACK_DAMAGE = 6.0;
    private static final double FOLLOW_RANGE = 24.0;

    /** A throw is released after this many ticks of wind-up (1 s). */
    private static final int CHARGE_TICKS = 20;
    /** Ticks between throws (4 s). */
    private static final int THROW_COOLDOWN = 80;
    /** Throws are made only at targets between these distances; closer ones get the swing. */
    private static final double MIN_THROW_RANGE = 5.0;
    private static final double MAX_THROW_RANGE = 16.0;
    private static final float THROW_VELOCITY = 1.6F;
    private static final float THROW_INACCURACY = 6.0F;

    /** Chance that the spawn hatchet is dropped on death. */
    private static final float HATCHET_DROP_CHANCE = 0.085F;

    /** The charge one tick ago, kept on the client so the wind-up animates between ticks. */
    private int chargeO;

    public EnforcerEntity(EntityType<? extends EnforcerEntity> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractIllager.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CHARGE, 0);
    }

    @Override
    protected void registerGoals() {
        // super adds the patrol goals, so an Enforcer can lead or follow a patrol.
        super.registerGoals();
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The throw outranks the swing, so a target at range draws a throw first.
        this.goalSelector.addGoal(3, new ThrowHatchetGoal());
        this.goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, false));
        this.goalSelector.addGoal(8, new RandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 3.0f, 1.0f));
        this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Mob.class, 8.0f));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Raider.class).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    @Override
    public void tick() {
        // Read before the tick so getChargingProgress can blend last tick's value into this one.
        this.chargeO = this.getCharge();
        super.tick();
    }

    private int getCharge() {
        return this.entityData.get(DATA_CHARGE);
    }

    private void setCharge(int ticks) {
        this.entityData.set(DATA_CHARGE, ticks);
    }

    /** How far the current throw is wound up, from 0 (not charging) to 1 (about to release). */
    public float getChargingProgress(float partialTick) {
        return Mth.clamp(Mth.lerp(partialTick, (float) this.chargeO, (float) this.getCharge()) / CHARGE_TICKS,
                0.0F, 1.0F);
    }

    // ── Equipment and spawn ──────────────────────────────────────────

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.IRON_HATCHET.get()));
        this.setDropChance(EquipmentSlot.MAINHAND, HATCHET_DROP_CHANCE);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, SpawnGroupData spawnGroupData) {
        spawnGroupData = super.finalizeSpawn(level, difficulty, reason, spawnGroupData);
        // Mob.finalizeSpawn leaves the hands empty, so the hatchet is given here.
        this.populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        this.populateDefaultEquipmentEnchantments(level, level.getRandom(), difficulty);
        return spawnGroupData;
    }

    // No extra buffs from raid waves.
    @Override
    public void applyRaidBuffs(ServerLevel level, int wave, boolean isCaptain) {
    }

    // ── Pose and sounds ──────────────────────────────────────────────

    @Override
    public IllagerArmPose getArmPose() {
        if (this.isCelebrating()) {
            return IllagerArmPose.CELEBRATING;
        }
        // The model raises the weapon arm only in the attacking pose.
        return this.isAggressive() || this.getCharge() > 0 ? IllagerArmPose.ATTACKING : IllagerArmPose.NEUTRAL;
    }

    @Override
    public SoundEvent getCelebrateSound() {
        return SoundEvents.VINDICATOR_CELEBRATE;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.VINDICATOR_AMBIENT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VINDICATOR_DEATH;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VINDICATOR_HURT;
    }

    /**
     * Winds up for {@link #CHARGE_TICKS} while standing and facing a target in throwing range, then
     * hurls a copy of the held hatchet at it. The thrown copy cannot be picked up.
     */
    private class ThrowHatchetGoal extends Goal {
        private int nextThrowTick;

        ThrowHatchetGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = EnforcerEntity.this.getTarget();
            if (target == null || !target.isAlive()) return false;
            if (EnforcerEntity.this.tickCount < this.nextThrowTick) return false;
            if (EnforcerEntity.this.getMainHandItem().isEmpty()) return false;
            double dist = EnforcerEntity.this.distanceTo(target);
            return dist >= MIN_THROW_RANGE && dist <= MAX_THROW_RANGE
                    && EnforcerEntity.this.hasLineOfSight(target);
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = EnforcerEntity.this.getTarget();
            // A lost target or a lost line of sight cancels the wind-up.
            return target != null && target.isAlive() && EnforcerEntity.this.getCharge() > 0
                    && EnforcerEntity.this.hasLineOfSight(target);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            EnforcerEntity.this.getNavigation().stop();
            EnforcerEntity.this.setCharge(1);
        }

        @Override
        public void stop() {
            EnforcerEntity.this.setCharge(0);
            // A cancelled wind-up costs the cooldown too, so it doesn't restart every tick.
            this.nextThrowTick = EnforcerEntity.this.tickCount + THROW_COOLDOWN;
        }

        @Override
        public void tick() {
            LivingEntity target = EnforcerEntity.this.getTarget();
            if (target == null) return;
            EnforcerEntity.this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            int charge = EnforcerEntity.this.getCharge() + 1;
            if (charge < CHARGE_TICKS) {
                EnforcerEntity.this.setCharge(charge);
                return;
            }
            throwAt(target);
            // Zero ends the goal through canContinueToUse.
            EnforcerEntity.this.setCharge(0);
        }

        private void throwAt(LivingEntity target) {
            Level level = EnforcerEntity.this.level();
            ThrownHatchetEntity hatchet = new ThrownHatchetEntity(level, EnforcerEntity.this,
                    EnforcerEntity.this.getMainHandItem());
            double dx = target.getX() - EnforcerEntity.this.getX();
            double dy = target.getY(0.3333) - hatchet.getY();
            double dz = target.getZ() - EnforcerEntity.this.getZ();
            // Aims a little high, by a fifth of the flat distance, to offset the drop in flight.
            double flat = Math.sqrt(dx * dx + dz * dz);
            hatchet.shoot(dx, dy + flat * 0.2, dz, THROW_VELOCITY, THROW_INACCURACY);
            EnforcerEntity.this.playSound(SoundEvents.WITCH_THROW, 1.0F,
                    0.8F + EnforcerEntity.this.getRandom().nextFloat() * 0.4F);
            level.addFreshEntity(hatchet);
        }
    }
}
