/*
 * Runs a wither boss's whole fight from one goal that ticks every game tick while the wither has a
 * live target and no invulnerable ticks left. Each tick it faces the target, runs the one-time
 * powered transition if due, then takes the dash path when powered and the hover path otherwise.
 * Both paths share burstShot and shotCooldown, so a burst started before powering carries on after
 * it. The hover path keeps hoverPoint and cornered, and the dash path keeps dashTicks, dashDir and
 * dashHit.
 */
package com.renrito.exfilcraft.entity;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/**
 * The Sky Wither's fight. Unpowered it hovers at points around its target and
 * fires bursts of four skulls, the last one dangerous; with no clear hover
 * point on Normal or Hard it also fires wild skulls. Once powered it explodes
 * once, calls three wither skeletons on Normal or Hard, and after each burst
 * dashes at the target, breaking blocks and ramming mobs in its way.
 */
public final class SkyWitherGoal extends Goal {

    /**
     * Added to the wither's entity tags by maybeEnterSecondPhase; its presence is what stops the
     * explosion and skeleton call from repeating.
     */
    private static final String PHASE2_TAG = "exfilcraft_sky_wither_p2";
    private static final float DASH_DAMAGE = 12.0f;

    private final WitherBoss wither;
    /**
     * Ids of entities already rammed in the current dash, so each takes DASH_DAMAGE at most once
     * per charge; cleared when a new dash begins.
     */
    private final Set<Integer> dashHit = new HashSet<>();

    /**
     * Null means a new point is searched for on the next hover tick, which happens after every
     * four-shot burst and on start.
     */
    private @Nullable BlockPos hoverPoint;
    /**
     * Set from each hover point search; while no point is found the search repeats every tick, so
     * this updates each time.
     */
    private boolean cornered;
    /**
     * Index 0 to 3 of the next shot in the burst; index 3 fires the dangerous skull.
     */
    private int burstShot;
    private int shotCooldown;
    /**
     * Remaining ticks of the current charge; above zero, the dash path does nothing but charge.
     */
    private int dashTicks;
    private Vec3 dashDir = Vec3.ZERO;

    public SkyWitherGoal(WitherBoss wither) {
        this.wither = wither;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.wither.getTarget();
        return target != null && target.isAlive() && this.wither.getInvulnerableTicks() <= 0;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        this.hoverPoint = null;
        this.burstShot = 0;
        // The first shot waits a full interval rather than firing on the first tick.
        this.shotCooldown = shotInterval();
        this.dashTicks = 0;
    }

    @Override
    public void stop() {
        // Clearing dashTicks stops a charge that would otherwise resume when the goal restarts.
        this.dashTicks = 0;
        this.wither.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = this.wither.getTarget();
        if (target == null || !(this.wither.level() instanceof ServerLevel level)) {
            return;
        }
        this.wither.getLookControl().setLookAt(target, 30.0f, 30.0f);
        // Checked before the mode choice, so the tick on which the wither becomes powered already
        // runs the dash path.
        maybeEnterSecondPhase(level);
        if (this.wither.isPowered()) {
            tickDash(level, target);
        } else {
            tickHover(level, target);
        }
    }

    /** Phase one: hover around the target and fire 4-skull bursts. */
    private void tickHover(ServerLevel level, LivingEntity target) {
        if (this.hoverPoint == null) {
            this.hoverPoint = pickHoverPoint(level, target);
            // No clear hover point found: the wither is cornered.
            this.cornered = this.hoverPoint == null;
        }
        if (this.hoverPoint != null) {
            this.wither.getMoveControl().setWantedPosition(
                    this.hoverPoint.getX() + 0.5,
                    this.hoverPoint.getY(),
                    this.hoverPoint.getZ() + 0.5,
                    1.0);
        }
        // Pre-decrement: a cooldown of 1 fires on this tick.
        if (--this.shotCooldown > 0) {
            return;
        }
        shootAt(level, target, this.burstShot == 3);
        Difficulty diff = level.getDifficulty();
        // A cornered wither on Normal or Hard adds one wild dangerous skull to each aimed shot.
        if (this.cornered && (diff == Difficulty.NORMAL || diff == Difficulty.HARD)) {
            shootWild(level);
        }
        this.shotCooldown = shotInterval();
        // After the fourth shot the point is cleared so the wither moves somewhere new before the
        // next burst.
        if (++this.burstShot >= 4) {
            this.burstShot = 0;
            this.hoverPoint = null;
        }
    }

    /** Random point 8-18 blocks around and above the target with four blocks of clear air, or null after 16 tries. */
    private @Nullable BlockPos pickHoverPoint(ServerLevel level, LivingEntity target) {
        RandomSource rng = this.wither.getRandom();
        // Angle is uniform, radius 8 to 18 blocks, height 3 to 7 blocks above the target
        // (nextInt(5) gives 0 to 4); the air check covers p and the three blocks above it.
        for (int attempt = 0; attempt < 16; attempt++) {
            double a = rng.nextDouble() * Math.PI * 2.0;
            double dist = 8.0 + rng.nextDouble() * 10.0;
            BlockPos p = BlockPos.containing(
                    target.getX() + Math.cos(a) * dist,
                    target.getY() + 3.0 + rng.nextInt(5),
                    target.getZ() + Math.sin(a) * dist);
            boolean clear = true;
            for (int dy = 0; dy < 4 && clear; dy++) {
                clear = level.getBlockState(p.above(dy)).isAir();
            }
            if (clear) {
                return p;
            }
        }
        return null;
    }

    /** Phase two: faster bursts, each followed by a dash at the target. */
    private void tickDash(ServerLevel level, LivingEntity target) {
        if (this.dashTicks > 0) {
            // Velocity is re-set every tick, so the charge holds 1.1 blocks per tick along dashDir
            // whatever slows it.
            this.wither.setDeltaMovement(this.dashDir.scale(1.1));
            this.wither.needsSync = true;
            smashPath(level);
            ramEntities(level);
            this.dashTicks--;
            // Reaching the target ends the charge.
            if (this.wither.distanceToSqr(target) < 4.0) {
                this.dashTicks = 0;
            }
            return;
        }
        // Shots and cooldown are frozen while charging, since the dash branch returns first.
        if (--this.shotCooldown > 0) {
            return;
        }
        shootAt(level, target, this.burstShot == 3);
        // Powered bursts are 4 ticks quicker, never under 4: a full-health interval of 30 becomes
        // 26, and 8 becomes 4.
        this.shotCooldown = Math.max(4, shotInterval() - 4);
        if (++this.burstShot >= 4) {
            this.burstShot = 0;
            Vec3 aim = target.position()
                    .add(0.0, target.getBbHeight() * 0.5, 0.0)
                    .subtract(this.wither.position());
            // A target at the wither's own position gives no direction, so the burst ends without
            // a dash.
            if (aim.lengthSqr() < 1.0e-4) {
                return;
            }
            this.dashDir = aim.normalize();
            // The further away, the longer the charge.
            this.dashTicks = Math.min(30, (int) aim.length() + 8);
            this.dashHit.clear();
            level.playSound(null, this.wither.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 2.0f, 0.6f);
        }
    }

    /** Breaks the blocks around the charging wither, if it may grief. */
    private void smashPath(ServerLevel level) {
        if (!EventHooks.canEntityGrief(level, this.wither)) {
            return;
        }
        // Floors of the inflated box's corners take in every block that box touches.
        AABB box = this.wither.getBoundingBox().inflate(0.6);
        boolean broke = false;
        for (BlockPos pos : BlockPos.betweenClosed(
                Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            BlockState st = level.getBlockState(pos);
            // Air, blocks this wither cannot destroy, and blocks whose destroy event is refused
            // are all left alone.
            if (st.isAir() || !st.canEntityDestroy(level, pos, this.wither) || !EventHooks.onEntityDestroyBlock(this.wither, pos, st)) {
                continue;
            }
            // The position is copied because betweenClosed reuses one mutable position across
            // iterations.
            broke |= level.destroyBlock(pos.immutable(), true, this.wither);
        }
        if (broke) {
            // One break event per tick, however many blocks fell.
            level.levelEvent(null, 1022, this.wither.blockPosition(), 0); // WITHER_BREAK_BLOCK
        }
    }

    /** Rake every mob the charge drives through, once per dash. */
    private void ramEntities(ServerLevel level) {
        // The box is wider than the wither so mobs grazed by the charge are caught; wither allies
        // and already-hit ids are excluded.
        for (LivingEntity e : level.getEntitiesOfClass(
                LivingEntity.class,
                this.wither.getBoundingBox().inflate(1.0),
                e -> e != this.wither
                        && e.attackable()
                        && !e.is(EntityTypeTags.WITHER_FRIENDS)
                        && !this.dashHit.contains(e.getId()))) {
            this.dashHit.add(e.getId());
            e.hurtServer(level, level.damageSources().mobAttack(this.wither), DASH_DAMAGE);
            // The knockback follows the dash heading horizontally, with a fixed upward lift.
            e.push(this.dashDir.x * 0.8, 0.4, this.dashDir.z * 0.8);
        }
    }

    /** One-shot transition once powered: an explosion and three wither skeletons on Normal and Hard. */
    private void maybeEnterSecondPhase(ServerLevel level) {
        if (!this.wither.isPowered() || this.wither.entityTags().contains(PHASE2_TAG)) {
            return;
        }
        this.wither.addTag(PHASE2_TAG);
        // Radius 5 with no fire; the explosion happens on every difficulty, only the skeletons are
        // gated below.
        level.explode(
                this.wither,
                this.wither.getX(),
                this.wither.getY() + this.wither.getBbHeight() / 2.0,
                this.wither.getZ(),
                5.0f,
                false,
                Level.ExplosionInteraction.MOB);
        Difficulty diff = level.getDifficulty();
        if (diff == Difficulty.PEACEFUL || diff == Difficulty.EASY) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            WitherSkeleton skeleton = EntityTypes.WITHER_SKELETON.create(level, EntitySpawnReason.EVENT);
            if (skeleton == null) {
                continue;
            }
            // Three positions 120 degrees apart on a 2.5-block ring, all turned by one shared
            // random offset of up to one radian.
            double a = Math.PI * 2.0 * i / 3.0 + this.wither.getRandom().nextDouble();
            skeleton.snapTo(
                    this.wither.getX() + Math.cos(a) * 2.5,
                    this.wither.getY(),
                    this.wither.getZ() + Math.sin(a) * 2.5,
                    this.wither.getRandom().nextFloat() * 360.0f,
                    0.0f);
            skeleton.finalizeSpawn(level, level.getCurrentDifficultyAt(skeleton.blockPosition()), EntitySpawnReason.EVENT, null);
            level.addFreshEntity(skeleton);
        }
    }

    private void shootAt(ServerLevel level, LivingEntity target, boolean dangerous) {
        // Skulls leave from 3 blocks above the wither's position and aim at the target's
        // mid-height.
        Vec3 from = head();
        shoot(level, new Vec3(
                target.getX() - from.x,
                target.getY(0.5) - from.y,
                target.getZ() - from.z), dangerous);
    }

    /** A dangerous skull in a random direction. */
    private void shootWild(ServerLevel level) {
        RandomSource rng = this.wither.getRandom();
        // Horizontal parts range from -1 to 1 and the vertical part from -0.1 to 0.3, so wild
        // skulls fly mostly level and slightly upward.
        Vec3 dir = new Vec3(rng.nextDouble() * 2.0 - 1.0, rng.nextDouble() * 0.4 - 0.1, rng.nextDouble() * 2.0 - 1.0);
        // A near-zero vector has no usable direction to normalize.
        if (dir.lengthSqr() < 1.0e-4) {
            return;
        }
        shoot(level, dir, true);
    }

    private Vec3 head() {
        return new Vec3(this.wither.getX(), this.wither.getY() + 3.0, this.wither.getZ());
    }

    /** Fire one skull from the head along {@code dir}. */
    private void shoot(ServerLevel level, Vec3 dir, boolean dangerous) {
        if (!this.wither.isSilent()) {
            level.levelEvent(null, 1024, this.wither.blockPosition(), 0); // WITHER_SHOOT
        }
        Vec3 from = head();
        WitherSkull skull = new WitherSkull(level, this.wither, dir.normalize());
        skull.setOwner(this.wither);
        if (dangerous) {
            skull.setDangerous(true);
        }
        // The position is set after construction so the skull starts at the head.
        skull.setPos(from.x, from.y, from.z);
        level.addFreshEntity(skull);
    }

    /** Shortens as the wither loses health. */
    private int shotInterval() {
        // Integer truncation: full health gives 8 + 22 = 30 ticks, half health 8 + 11 = 19, near
        // death 8.
        return 8 + (int) (22.0f * this.wither.getHealth() / this.wither.getMaxHealth());
    }
}
