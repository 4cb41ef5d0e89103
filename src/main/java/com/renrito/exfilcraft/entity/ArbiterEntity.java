/*
 * Defines a shield-carrying illager whose damage handling, stun timer, one-time enrage and
 * pathing-frustration slam all run off server-side hooks. Each incoming hit goes through
 * hurtServer, which sends it via guardedHurt to one of three outcomes: a counted shield block, a
 * guard break that clears the offhand and sets the synced stun flag, or ordinary damage.
 * hurtServer then checks the enrage threshold. The stun flag is shared state: tick counts it down,
 * hasLineOfSight and isImmobile read it to blind and freeze the mob, and tickFrustration and
 * finalRoar act on it. aiStep breaks blocks before the parent step and runs the reachability probe
 * after it, and save and load keep the stun flag, block count and enrage flag.
 */
package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.util.GoalUtils;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.creaking.Creaking;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.WebBlock;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Arbiter — an illager raider that batters through structures.
 *
 * Behaviour:
 * - While aggressive, blocks arrows and melee hits with its shield until hit
 *   by an axe or an iron golem, or after several blocked hits; then the
 *   shield breaks, it is stunned for 4s and nearby non-monsters are pushed
 *   back and weakened.
 * - When stunned, it can't see targets and can't move.
 * - Avoids Creaking; targets players, villagers and iron golems.
 * - Breaks leaves, doors and cobwebs it collides with.
 * - When at or below 30% health gives one final roar that knocks back and
 *   briefly slows nearby non-raider entities, and briefly empowers itself.
 * - Slams the ground when it can't find a path to a nearby target.
 * - Spawns alone.
 */
public class ArbiterEntity extends AbstractIllager {
    /**
     * Stun flag, held as synced entity data so clients see it as well; isStunned reads it and
     * setStalled writes it.
     */
    private static final EntityDataAccessor<Boolean> DATA_STALLED =
            SynchedEntityData.defineId(ArbiterEntity.class, EntityDataSerializers.BOOLEAN);

    // Balance tuning — change these to adjust combat feel.
    private static final double MAX_HEALTH = 80.0;
    private static final double MOVEMENT_SPEED = 0.33;
    private static final double ATTACK_DAMAGE = 10.0;
    private static final double ATTACK_KNOCKBACK = 1.6;
    private static final double KNOCKBACK_RESISTANCE = 0.8;
    /**
     * Blocks that must already be counted before a living attacker's next hit breaks the guard.
     * With 4, hits one to four are blocked and the fifth hit from a living attacker breaks the
     * shield.
     */
    private static final int BLOCKS_TO_TAKEN = 4;
    /**
     * Stun length in ticks; at the standard 20 ticks per second this is 4 seconds.
     */
    private static final int STALL_DURATION = 80;
    /**
     * Added to each side of the bounding box when gathering shockwave victims, so the search area
     * is a box rather than a sphere; the roar and slam radii work the same way.
     */
    private static final double BLOCK_SHOCKWAVE_RANGE = 8.0;
    /**
     * 200 ticks of Weakness, which is 10 seconds.
     */
    private static final int MOB_WEAKNESS_DURATION = 200;
    // Final roar — one-time, at 30% health.
    private static final float ROAR_HP_THRESHOLD = 0.3f;
    private static final double ROAR_RADIUS = 8.0;
    /**
     * Slowness on roar victims: 120 ticks, or 6 seconds.
     */
    private static final int ROAR_NON_RAIDER_SLOW_TICKS = 120;
    /**
     * Duration of the Strength and Speed effects that the Arbiter gives itself on the roar.
     */
    private static final int ROAR_BUFF_TICKS = 400;
    // Frustration slam — ~0.5s probe via path.canReach().
    private static final int FRUSTRATION_PROBE_TICKS = 10;
    /**
     * With one probe every 10 ticks, six failed probes in a row take 60 ticks before a slam fires.
     */
    private static final int FRUSTRATION_PROBES_BEFORE_SLAM = 6;
    private static final double SLAM_RADIUS = 4.5;
    private static final double SLAM_KNOCKBACK = 0.9;
    private static final double SLAM_UPWARD = 0.4;
    private static final float SLAM_DAMAGE = 6.0f;
    /**
     * Targets farther than 8 blocks by straight-line distanceTo reset the frustration counters
     * instead of being probed.
     */
    private static final double FRUSTRATION_TARGET_RANGE = 8.0;

    /**
     * Ticks left in the current stun. It is refilled to 80 when a stun ends or when the roar
     * clears one. It is not saved, so a stun restored from disk runs a fresh 80 ticks.
     */
    private int stallTick = 80;
    /**
     * Shield blocks counted so far, compared against BLOCKS_TO_TAKEN; only guardedHurt and loading
     * change it.
     */
    private int blocktaken;
    /**
     * Set when the roar fires and saved, so the roar cannot happen again after a reload.
     */
    private boolean finalRoarDone;
    /**
     * Consecutive failed reachability probes. It is cleared by a reachable path, by losing the
     * target, or after a slam.
     */
    private int frustrationProbes;
    /**
     * Ticks since the last probe, counted up to FRUSTRATION_PROBE_TICKS.
     */
    private int frustrationProbeTick;

    public ArbiterEntity(EntityType<? extends ArbiterEntity> type, Level level) {
        super(type, level);
        this.xpReward = 20;
        // A zero malus lets the pathfinder route through leaves as if they were open, and aiStep
        // then breaks them on collision.
        this.setPathfindingMalus(PathType.LEAVES, 0.0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the shared monster attribute defaults and overrides five of them with the
        // tuning constants above.
        return AbstractIllager.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
                .add(Attributes.ATTACK_KNOCKBACK, ATTACK_KNOCKBACK)
                .add(Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE);
    }

    @Override
    protected void registerGoals() {
        // Parent goals are added first, then these; when goals compete, the lower priority number
        // wins.
        super.registerGoals();
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Respect Creaking — avoid within 8 blocks.
        this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Creaking.class, 8.0f, 1.0, 1.2));
        // Priority 4 puts this goal ahead of the plain melee goal at 5, so it gets first claim
        // when both could run.
        this.goalSelector.addGoal(4, new HoldGroundAttackGoal(this, 10.0f));
        this.goalSelector.addGoal(5, new MeleeAttackGoal(this, 1.0, false));
        this.goalSelector.addGoal(8, new RandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 3.0f, 1.0f));
        this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Mob.class, 8.0f));
        // Retaliates against whoever hurt it unless the attacker is a Raider, and alerts nearby
        // mobs of its kind.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Raider.class).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Villagers and iron golems share priority 3, and players at 2 come first. The true flag
        // requires sight, which hasLineOfSight denies while the Arbiter is stunned.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts unstunned; the value is defined here so the accessor exists before any get or
        // set.
        builder.define(DATA_STALLED, false);
    }

    public boolean isStunned() {
        return this.entityData.get(DATA_STALLED);
    }

    private void setStalled(boolean stalled) {
        this.entityData.set(DATA_STALLED, stalled);
    }

    /**
     * Runs on every server AI step, so the door flag follows the raid state. Once AI runs, it
     * replaces the true set in finalizeSpawn. It is skipped for NoAi mobs and for non-ground
     * navigation.
     */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        // Doors can only be opened while the area is being raided.
        if (!this.isNoAi() && GoalUtils.hasGroundPathNavigation(this)) {
            ((GroundPathNavigation) this.getNavigation()).setCanOpenDoors(level.isRaided(this.blockPosition()));
        }
        super.customServerAiStep(level);
    }

    @Override
    public void aiStep() {
        // Break leaves, doors and cobwebs in the way when bumping into them.
        if (this.horizontalCollision && this.level() instanceof ServerLevel serverLevel
                && EventHooks.canEntityGrief(serverLevel, this)) {
            // Grows the box by one block on every side so blocks just past the contact face are
            // caught. Flooring each corner gives an inclusive block range; for example, a box
            // spanning x 10.2 to 10.8 becomes 9.2 to 11.8 and covers blocks 9 to 11.
            AABB box = this.getBoundingBox().inflate(1.0);
            for (BlockPos pos : BlockPos.betweenClosed(
                    Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                    Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
                Block block = serverLevel.getBlockState(pos).getBlock();
                // The type test runs first, so destroyBlock is only called on leaves, doors and
                // webs. Passing true drops their items, and the door sound plays only when the
                // destroy succeeded.
                if ((block instanceof LeavesBlock || block instanceof DoorBlock || block instanceof WebBlock)
                        && serverLevel.destroyBlock(pos, true, this)) {
                    if (block instanceof DoorBlock) {
                        this.playSound(SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, 1.0f, 1.0f);
                    }
                }
            }
        }
        // Blocks are broken before the parent step, which runs this tick's AI and movement, so
        // cleared blocks no longer stop the move. The probe runs after that step.
        super.aiStep();
        // Frustration-based slam — probes once per FRUSTRATION_PROBE_TICKS (~0.5s).
        if (this.isAlive() && this.level() instanceof ServerLevel sl) {
            this.tickFrustration(sl);
        }
    }

    @Override
    public boolean hasLineOfSight(Entity entity) {
        // Blind while stunned, so any goal that checks sight cannot acquire or keep a target.
        return this.isStunned() ? false : super.hasLineOfSight(entity);
    }

    @Override
    protected boolean isImmobile() {
        // Adds the stun on top of the parent's own immobility conditions, which suppresses
        // movement.
        return super.isImmobile() || this.isStunned();
    }

    @Override
    public void tick() {
        super.tick();
        // Each tick while stunned lowers stallTick by one. At zero the stun ends and the counter
        // is refilled, so a stun that starts from 80 lasts 80 ticks.
        if (this.isAlive() && this.isStunned()) {
            this.stallTick--;
            if (this.stallTick <= 0) {
                this.setStalled(false);
                this.stallTick = STALL_DURATION;
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Shield handling decides first; the roar check then uses the health left after any damage
        // that got through.
        boolean hurt = this.guardedHurt(level, source, damage);
        // Final roar — one-time enrage when health first drops to 30% or lower.
        if (hurt && this.isAlive() && !this.finalRoarDone
                && this.getHealth() <= this.getMaxHealth() * ROAR_HP_THRESHOLD) {
            // With 80 max health the threshold is 24. A hit that drops health from 30 to 20
            // triggers the roar, while a blocked hit returns false and never does.
            this.finalRoar(level);
        }
        return hurt;
    }

    private boolean guardedHurt(ServerLevel level, DamageSource source, float damage) {
        // Any offhand item with the attack-blocking component counts as a guard, not only one item
        // type.
        boolean guarded = isShield(this.getOffhandItem());
        // When not aggressive, the shield does nothing and every hit goes straight to normal
        // damage.
        if (this.isAggressive()) {
            if (source.getEntity() instanceof LivingEntity attacker) {
                // The guard breaks on an axe in the attacker's main hand, an iron golem attacker,
                // or once four blocks are already counted. The breaking hit still passes its
                // damage to the parent.
                if (guarded && (attacker.getMainHandItem().is(ItemTags.AXES)
                        || attacker instanceof IronGolem || this.blocktaken >= BLOCKS_TO_TAKEN)) {
                    this.breakGuard(level, source, damage);
                    return super.hurtServer(level, source, damage);
                }
            }
            // A hit is blocked only if the direct hitter is an arrow or a living body, so damage
            // with no direct entity, such as fire or falls, bypasses the shield. After a break the
            // offhand is empty, so guarded stays false.
            if (guarded && (source.getDirectEntity() instanceof AbstractArrow
                    || source.getDirectEntity() instanceof LivingEntity)) {
                this.blocktaken++;
                this.playSound(SoundEvents.SHIELD_BLOCK.value(), 1.0f, 1.0f);
                // Returning false reports no damage, which also stops hurtServer from checking the
                // roar.
                return false;
            }
        }
        return super.hurtServer(level, source, damage);
    }

    private void breakGuard(ServerLevel level, DamageSource source, float damage) {
        // The stack is read before the offhand is cleared below, because the particles need the
        // shield as it was.
        ItemStack shield = this.getOffhandItem();
        this.playSound(SoundEvents.SHIELD_BREAK.value(), 1.0f, 1.0f);
        // Starts the stun, which tick ends once stallTick runs out.
        this.setStalled(true);

        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, ItemStackTemplate.fromNonEmptyStack(shield)),
                this.getX(), this.getY() + 1.5, this.getZ(), 30, 0.3, 0.2, 0.3, 0.003);
        level.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 1.0, this.getZ(), 30, 0.3, 0.3, 0.3, 0.1);

        this.playSound(SoundEvents.RAVAGER_ROAR, 1.0f, 1.0f);

        this.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);

        // Monsters are skipped, including the Arbiter and other illagers. The shockwave therefore
        // reaches players, villagers, golems and animals within 8 blocks of the box.
        List<LivingEntity> others = level.getEntitiesOfClass(
                LivingEntity.class, this.getBoundingBox().inflate(BLOCK_SHOCKWAVE_RANGE),
                Predicate.not(Monster.class::isInstance));
        others.forEach((other) -> this.blockedByItem(other, source, damage));
    }

    protected void blockedByItem(LivingEntity entity, DamageSource source, float strength) {
        // The horizontal offset is divided by its squared length, so the push weakens with
        // distance. One block away along x gives a push of 0.6, and two blocks gives 0.3. The
        // 0.001 floor avoids dividing by zero when centres coincide.
        double dx = entity.getX() - this.getX();
        double dz = entity.getZ() - this.getZ();
        double dist = Math.max(dx * dx + dz * dz, 0.001);
        entity.push(dx / dist * 0.6, 0.4, dz / dist * 0.6);
        // Marks the entity's motion as changed so the push is sent to its client.
        entity.hurtMarked = true;
        // Amplifier 0 is Weakness I.
        entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, MOB_WEAKNESS_DURATION, 0));
    }

    private static boolean isShield(ItemStack stack) {
        return stack.has(DataComponents.BLOCKS_ATTACKS);
    }

    // ── Final roar (at or below 30% health) ──────────────────────────

    /**
     * One-time enrage: knocks back and briefly slows nearby non-raider
     * entities, and grants the Arbiter a short strength + speed buff.
     */
    private void finalRoar(ServerLevel level) {
        // The flag is set first. The roar also ends any running stun and refills stallTick, so a
        // hit that both breaks the guard and crosses the threshold leaves the Arbiter free to act.
        this.finalRoarDone = true;
        this.setStalled(false);
        this.stallTick = STALL_DURATION;

        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(ROAR_RADIUS),
                e -> e.isAlive() && !(e instanceof Raider));
        for (LivingEntity e : nearby) {
            // Knockback + brief slow — soft stun, not helpless.
            Vec3 push = e.position().subtract(this.position()).normalize();
            // Knockback resistance scales every axis by 1 minus its value: 0.5 halves the push and
            // 1.0 cancels it. normalize gives a zero vector when positions coincide, which leaves
            // only the upward part.
            double resist = e.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
            e.push(push.x * 1.2 * (1.0 - resist), 0.45 * (1.0 - resist), push.z * 1.2 * (1.0 - resist));
            // Amplifier 1 is Slowness II; the flags make it non-ambient with visible particles.
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, ROAR_NON_RAIDER_SLOW_TICKS, 1, false, true));
        }
        // Brief self-buff (strength + speed for ~20s).
        this.addEffect(new MobEffectInstance(MobEffects.STRENGTH, ROAR_BUFF_TICKS, 0, false, true));
        this.addEffect(new MobEffectInstance(MobEffects.SPEED, ROAR_BUFF_TICKS, 0, false, true));

        // A null player means every nearby player hears it; this roar is louder and lower pitched
        // than the one at the guard break.
        level.playSound(null, this.blockPosition(), SoundEvents.RAVAGER_ROAR, this.getSoundSource(), 2.0f, 0.6f);
        level.sendParticles(ParticleTypes.ANGRY_VILLAGER, this.getX(), this.getY() + 1.6, this.getZ(),
                30, 0.8, 0.6, 0.8, 0.02);
    }

    // ── Frustration slam (blocked pathfinding / no path to target) ───

    /**
     * Probes reachability to the target every FRUSTRATION_PROBE_TICKS. After
     * FRUSTRATION_PROBES_BEFORE_SLAM consecutive failed probes (~3s total),
     * fires one slam and resets. No continuous cube scan, no range-triggered
     * AoE — only genuine pathing frustration.
     */
    private void tickFrustration(ServerLevel level) {
        // A lost, dead or distant target, or a stun, clears both counters, so failures only build
        // up while the Arbiter stays engaged.
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive() || this.isStunned()
                || this.distanceTo(target) > FRUSTRATION_TARGET_RANGE) {
            this.frustrationProbes = 0;
            this.frustrationProbeTick = 0;
            return;
        }

        // The first probe comes after 10 ticks of engagement, then one every 10 ticks.
        this.frustrationProbeTick++;
        if (this.frustrationProbeTick < FRUSTRATION_PROBE_TICKS) {
            return;
        }
        this.frustrationProbeTick = 0;

        // Builds a fresh path with accuracy 0. A missing path and a path that ends short of the
        // target both count as failures.
        Path path = this.getNavigation().createPath(target, 0);
        if (path != null && path.canReach()) {
            // A reachable route was found — no frustration.
            this.frustrationProbes = 0;
            // Only the failure count is cleared here; the tick counter is already zero, so the
            // next probe comes 10 ticks later.
            return;
        }

        // For example, if probes fail at ticks 10, 20 and so on up to 60, the sixth failure
        // reaches 6 and fires the slam, and counting then restarts from zero.
        this.frustrationProbes++;
        if (this.frustrationProbes < FRUSTRATION_PROBES_BEFORE_SLAM) {
            return;
        }
        this.frustrationProbes = 0;
        this.slam(level);
    }

    /**
     * Ground-pound: damages + knocks up every living non-Raider within
     * SLAM_RADIUS. One slam per frustration cycle, not a continuous blast.
     */
    private void slam(ServerLevel level) {
        // The damage is attributed to the Arbiter as a mob attack.
        DamageSource source = level.damageSources().mobAttack(this);
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(SLAM_RADIUS),
                e -> e.isAlive() && e != this && !(e instanceof Raider));
        for (LivingEntity v : victims) {
            // Only victims that actually took damage are pushed. A refused hit, for example during
            // invulnerability frames, leaves the victim in place.
            if (!v.hurtServer(level, source, SLAM_DAMAGE)) {
                continue;
            }
            double resist = v.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
            double kx = v.getX() - this.getX();
            double kz = v.getZ() - this.getZ();
            // Example with resistance 0 and an offset of 3 by 4: length 5, giving a push of 0.54
            // on x, 0.72 on z and 0.4 up. Below 0.01 the direction is zeroed and klen set to 1 to
            // avoid dividing by zero, leaving only the lift.
            double klen = Math.sqrt(kx * kx + kz * kz);
            if (klen < 0.01) { kx = 0; kz = 0; klen = 1; }
            v.push(kx / klen * SLAM_KNOCKBACK * (1.0 - resist),
                    SLAM_UPWARD * (1.0 - resist),
                    kz / klen * SLAM_KNOCKBACK * (1.0 - resist));
        }
        // Sound and particles play once per slam, even when no victim was found.
        level.playSound(null, this.blockPosition(), SoundEvents.RAVAGER_ATTACK, this.getSoundSource(), 1.6f, 0.6f);
        level.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY(), this.getZ(),
                4, 0.6, 0.1, 0.6, 0.0);
    }

    // ── Equipment ────────────────────────────────────────────────────

    /**
     * Gives the default kit: a stone sword in the mainhand and the iron
     * shield in the offhand, neither of which is ever dropped (drop chance 0).
     * Skipped for Arbiters that belong to a raid.
     */
    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        if (this.getCurrentRaid() == null) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_SWORD));
            this.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.IRON_SHIELD.get()));
            this.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
            this.setDropChance(EquipmentSlot.OFFHAND, 0.0f);
        }
    }

    // Never becomes a raid leader.
    public boolean canBeLeader() {
        return false;
    }

    // No extra buffs from raid waves.
    public void applyRaidBuffs(ServerLevel level, int wave, boolean increaseLeader) {
    }

    // ── Spawn ────────────────────────────────────────────────────────

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, SpawnGroupData spawnGroupData) {
        // Parent setup runs first, then doors are enabled and the kit is handed out. Enchantments
        // are applied after the equipment so there is gear to enchant.
        spawnGroupData = super.finalizeSpawn(level, difficulty, reason, spawnGroupData);
        ((GroundPathNavigation) this.getNavigation()).setCanOpenDoors(true);
        this.populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        this.populateDefaultEquipmentEnchantments(level, level.getRandom(), difficulty);
        return spawnGroupData;
    }

    // ── Save/load ────────────────────────────────────────────────────

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("ExfilStunned", this.isStunned());
        output.putInt("ExfilBlockedCount", this.blocktaken);
        output.putBoolean("ExfilRoared", this.finalRoarDone);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // If a key is absent, the defaults give an unstunned Arbiter with no blocks counted and
        // the roar still available.
        this.setStalled(input.getBooleanOr("ExfilStunned", false));
        this.blocktaken = input.getIntOr("ExfilBlockedCount", 0);
        this.finalRoarDone = input.getBooleanOr("ExfilRoared", false);
    }

    // ── Pose and sounds ──────────────────────────────────────────────

    public IllagerArmPose getArmPose() {
        // Celebration takes precedence over the attacking pose.
        if (this.isCelebrating()) {
            return IllagerArmPose.CELEBRATING;
        }
        return this.isAggressive() ? IllagerArmPose.ATTACKING : IllagerArmPose.NEUTRAL;
    }

    /**
     * Reuses the vindicator's sounds for celebrating, ambient, death and hurt.
     */
    public SoundEvent getCelebrateSound() { return SoundEvents.VINDICATOR_CELEBRATE; }
    protected SoundEvent getAmbientSound() { return SoundEvents.VINDICATOR_AMBIENT; }
    protected SoundEvent getDeathSound() { return SoundEvents.VINDICATOR_DEATH; }
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.VINDICATOR_HURT; }

    @Override
    public int getMaxSpawnClusterSize() { return 1; }
}
