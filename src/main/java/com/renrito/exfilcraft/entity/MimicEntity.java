package com.renrito.exfilcraft.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * A chest that is really a monster. While resting it is silent, hangs without
 * gravity, blocks like a solid chest and none of its goals run. The first
 * right-click or damage wakes it: the lid throws back with a creak and a roar,
 * and from then on it hunts players, biting with a 32-tick animation.
 */
public class MimicEntity extends Monster {
    /** Synced so the client can read {@link #isAwake()}. */
    private static final EntityDataAccessor<Boolean> DATA_AWAKE =
            SynchedEntityData.defineId(MimicEntity.class, EntityDataSerializers.BOOLEAN);
    /** Entity event that starts the bite animation on clients. */
    private static final byte EVENT_BITE = 71;

    /**
     * Ticks left in the bite animation; while non-zero the melee goal in
     * {@link #registerGoals} does not attack.
     */
    private int biteTicks;
    /**
     * Server and clients each count down from this value, so the animation length and the attack
     * lockout match.
     */
    public static final int BITE_TICKS = 32;
    private static final double HEALTH = 30.0D;
    private static final double SPEED = 0.25D;
    private static final double ATTACK_DAMAGE = 7.0D;
    private static final double SIGHT = 24.0D;
    private static final double KNOCKBACK_RESISTANCE = 0.6D;
    private static final double CHASE_SPEED_MULTIPLIER = 1.0D;
    private static final double PLACER_RANGE = 8.0D;

    public MimicEntity(final EntityType<? extends MimicEntity> type, final Level level) {
        super(type, level);
        this.xpReward = 5;
        // Never despawns, so a placed mimic stays until it is killed.
        this.setPersistenceRequired();
        // a resting chest makes no sound
        this.setSilent(true);
        // and stays where it was placed
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, HEALTH)
                .add(Attributes.MOVEMENT_SPEED, SPEED)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
                .add(Attributes.FOLLOW_RANGE, SIGHT)
                .add(Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE);
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts resting; readAdditionalSaveData restores the saved state.
        builder.define(DATA_AWAKE, false);
    }

    /** Ticks left in the bite animation. */
    public int getBiteTicks() {
        return this.biteTicks;
    }

    /** Starts a bite; the event syncs the animation to watchers. */
    private void beginBite() {
        // The server starts its own countdown, and the broadcast starts the same countdown on
        // watching clients.
        this.biteTicks = BITE_TICKS;
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.broadcastEntityEvent(this, EVENT_BITE);
        }
    }

    @Override
    public void handleEntityEvent(final byte event) {
        // Clients restart their counter on the bite event; every other event goes to super so
        // vanilla events still work.
        if (event == EVENT_BITE) {
            this.biteTicks = BITE_TICKS;
        } else {
            super.handleEntityEvent(event);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Stops at 0, which is the value canPerformAttack waits for.
        if (this.biteTicks > 0) {
            this.biteTicks--;
        }
    }

    @Override
    public boolean doHurtTarget(final ServerLevel level, final Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // The bite plays only on hits that land.
        if (hit) {
            this.beginBite();
        }
        return hit;
    }

    @Override
    protected void registerGoals() {
        // every goal gates on the lid: a resting mimic does nothing
        this.goalSelector.addGoal(0, new FloatGoal(this) {
            @Override
            public boolean canUse() {
                return MimicEntity.this.isAwake() && super.canUse();
            }
        });
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, CHASE_SPEED_MULTIPLIER, true) {
            @Override
            public boolean canUse() {
                return MimicEntity.this.isAwake() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return MimicEntity.this.isAwake() && super.canContinueToUse();
            }

            // no follow-up bites while the bite animation plays
            @Override
            protected boolean canPerformAttack(final LivingEntity target) {
                // A landed hit sets biteTicks to 32, so there are at least 32 ticks between hits.
                return MimicEntity.this.getBiteTicks() == 0 && super.canPerformAttack(target);
            }
        });
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F) {
            @Override
            public boolean canUse() {
                return MimicEntity.this.isAwake() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return MimicEntity.this.isAwake() && super.canContinueToUse();
            }
        });
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                return MimicEntity.this.isAwake() && super.canUse();
            }
        });
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true) {
            @Override
            public boolean canUse() {
                return MimicEntity.this.isAwake() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return MimicEntity.this.isAwake() && super.canContinueToUse();
            }
        });
    }

    public boolean isAwake() {
        return this.entityData.get(DATA_AWAKE);
    }

    /** Snaps the facing to the nearest 90° step, like a placed chest. */
    public void squareUp(final float desiredYaw) {
        // Rounds to the nearest multiple of 90. For example, 135 gives round(1.5) = 2, which is
        // 180; -100 gives -1, which is -90.
        float yaw = (float) Math.round(desiredYaw / 90.0F) * 90.0F;
        this.snapTo(this.getX(), this.getY(), this.getZ(), yaw, 0.0F);
        this.setYBodyRot(yaw);
        this.setYHeadRot(yaw);
    }

    @Override
    public SpawnGroupData finalizeSpawn(final ServerLevelAccessor level, final DifficultyInstance difficulty,
                                        final EntitySpawnReason reason, final @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        // face the nearest player, if there is one close by
        Player placer = level.getNearestPlayer(this, PLACER_RANGE);
        // Adding 180 to the player's yaw turns the front toward that player. With no player within
        // 8 blocks, it keeps its own yaw but still squares up.
        this.squareUp(placer != null ? placer.getYRot() + 180.0F : this.getYRot());
        return result;
    }

    /**
     * Open the lid: become a mob, and target whoever woke it.
     */
    public void wake(final @Nullable LivingEntity byWhom) {
        // Wakes only once, so further clicks or hits never replay the sounds or restart the bite.
        if (this.isAwake()) {
            return;
        }
        this.entityData.set(DATA_AWAKE, true);
        this.setSilent(false);
        // Gravity returns so the awake mimic can fall and walk.
        this.setNoGravity(false);
        // the lid throws back
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.CHEST_OPEN, SoundSource.HOSTILE, 1.0F, 0.6F);
        // then the mimic roars
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.0F, 1.4F);
        // the waking opens with a bite
        this.beginBite();
        this.swing(InteractionHand.MAIN_HAND);
        if (byWhom != null) {
            // A waking with no living cause sets no target; the nearest-player goal can then find
            // one.
            this.setTarget(byWhom);
        }
    }

    @Override
    public InteractionResult mobInteract(final Player player, final InteractionHand hand) {
        // right-clicking a resting mimic wakes it instead of the default interaction
        if (!this.isAwake()) {
            // Only the server changes state; the awake flag then syncs to clients. Both sides
            // return SUCCESS so the click is consumed.
            if (!this.level().isClientSide()) {
                this.wake(player);
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // Only damage that was actually applied wakes it.
        if (hurt && !this.isAwake()) {
            // getEntity is the causing entity, so an arrow wakes the mimic against its shooter.
            this.wake(source.getEntity() instanceof LivingEntity attacker ? attacker : null);
        }
        return hurt;
    }

    // -- resting state: solid like a chest, never pushed around ---------------

    /** Solid while resting, like the chest it pretends to be. */
    @Override
    public boolean canBeCollidedWith(final @Nullable Entity other) {
        // Resting, it blocks entities like a solid chest; once awake it stops doing so.
        return !this.isAwake();
    }

    /** Only pushable once awake. */
    @Override
    public boolean isPushable() {
        return this.isAwake();
    }

    /** Ignores pushes from other entities while resting. */
    @Override
    public void push(final Entity other) {
        if (this.isAwake()) {
            super.push(other);
        }
    }

    // -- sounds: silent while resting, layered chest and ravager once awake ----

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return this.isAwake() ? SoundEvents.RAVAGER_AMBIENT : null;
    }

    /** No single hurt sound: {@link #playHurtSound} plays layers instead. */
    @Nullable
    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return null;
    }

    /** No single death sound: {@link #die} plays layers instead. */
    @Nullable
    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }

    /** Lock rattle, splintering wood and a ravager groan. */
    @Override
    protected void playHurtSound(final DamageSource source) {
        // Resting mimics are silent, so the hurt layers play only once awake.
        if (this.isSilent()) {
            return;
        }
        this.playLayer(SoundEvents.CHEST_LOCKED, 1.1F, 0.55F);
        this.playLayer(SoundEvents.WOOD_BREAK, 0.9F, 0.65F);
        this.playLayer(SoundEvents.RAVAGER_HURT, 0.8F, 1.7F);
    }

    /** Plays the layered death sound once, on the server. */
    @Override
    public void die(final DamageSource source) {
        // die can be called again on an entity that is already dead. Checking the flag before and
        // after makes the layers play once, and only when super actually killed it.
        boolean alreadyDead = this.dead;
        super.die(source);
        if (!alreadyDead && this.dead && !this.level().isClientSide()) {
            this.playLayer(SoundEvents.RAVAGER_DEATH, 1.0F, 1.6F);
            this.playLayer(SoundEvents.WOOD_BREAK, 1.2F, 0.6F);
            this.playLayer(SoundEvents.CHEST_CLOSE, 1.2F, 0.5F);
        }
    }

    private void playLayer(final SoundEvent sound, final float volume, final float pitch) {
        // heard by everyone nearby, with a slight random pitch variation
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), sound, SoundSource.HOSTILE,
                volume, pitch * (0.95F + this.random.nextFloat() * 0.1F));
    }

    /** Wooden footsteps. */
    @Override
    protected void playStepSound(final BlockPos pos, final BlockState state) {
        playSound(SoundEvents.WOOD_STEP, 0.3F, 0.8F);
    }

    // -- save data ------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("ExfilAwake", this.isAwake());
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key loads as resting.
        this.entityData.set(DATA_AWAKE, input.getBooleanOr("ExfilAwake", false));
        // silence and gravity follow the awake state
        this.setSilent(!this.isAwake());
        this.setNoGravity(!this.isAwake());
    }
}
