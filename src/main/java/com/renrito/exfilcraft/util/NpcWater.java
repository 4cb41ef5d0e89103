package com.renrito.exfilcraft.util;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;

/**
 * Keeps tagged NPC mobs afloat (vanilla {@code FloatGoal} plus a swim speed attribute) and
 * steers them through water and lava: buoyancy lifts a submerged mob, a driving mob swims
 * toward its stored target with a rate-limited turn, hops when pushing against a wall, and
 * keeps pushing forward for a short while after it stops swimming. A mob that makes no
 * progress for {@link #STUCK_TICKS} is warped to the nearest dry column near its target.
 */
public final class NpcWater {

    /**
     * Persistent data is saved with the mob, so the float flag and the swim state below survive a
     * reload.
     */
    private static final String TAG_FLOAT = "exfilcraft:npcFloat";

    /** Per-tick upward velocity added while under water or in lava. */
    private static final double BUOYANCY = 0.06;
    /** Upper limit on the upward velocity buoyancy can build. */
    private static final double RISE_CAP = 0.1;
    /** Upward velocity applied when the mob pushes against a wall. */
    private static final double LEDGE_HOP = 0.5;
    /** Forward speed while pushing along the current heading without swimming toward the target. */
    private static final double EXIT_SPEED = 0.12;
    /** Ticks to keep pushing forward after swimming toward the target stops. */
    private static final int EXIT_TICKS = 25;
    /** Horizontal distance to the target within which the mob stops swimming toward it. */
    private static final double STOP_DIST = 2.0;
    /** Ticks without progress before the mob is warped. */
    private static final int STUCK_TICKS = 120;
    /** Search radius (blocks) for dry land when warping. */
    private static final int WARP_RADIUS = 24;
    /** Ticks without progress after which the swim drive takes over movement. */
    private static final int TAKEOVER_TICKS = 30;
    /** Ticks the water AI stays in charge after the mob leaves deep water or lava. */
    private static final int GRACE_TICKS = 40;
    /** Maximum degrees per tick the heading may turn while swimming. */
    private static final float TURN_RATE = 12.0F;
    /** Fraction of swim speed added to the horizontal speed per tick. */
    private static final double ACCEL = 0.25;

    /**
     * reset clears all of these except TAG_EXIT, which is removed separately. TAG_FLOAT is never
     * cleared here.
     */
    private static final String TAG_TX = "exfilcraft:npcSwimTX";
    private static final String TAG_TZ = "exfilcraft:npcSwimTZ";
    private static final String TAG_STUCK = "exfilcraft:npcWaterStuck";
    private static final String TAG_BEST = "exfilcraft:npcWaterBest";
    private static final String TAG_EXIT = "exfilcraft:npcWaterExit";
    private static final String TAG_DRIVE = "exfilcraft:npcSwimDrive";
    private static final String TAG_GRACE = "exfilcraft:npcSwimGrace";

    private NpcWater() {
    }

    /** Tags the mob to float, sets its swim speed attribute and adds a {@code FloatGoal} if it has none. */
    public static void ensureFloat(Mob mob) {
        mob.getPersistentData().putBoolean(TAG_FLOAT, true);
        applySwimAttribute(mob);
        for (WrappedGoal wrapped : mob.goalSelector.getAvailableGoals()) {
            if (wrapped.getGoal() instanceof FloatGoal) {
                return;
            }
        }
        // Added at priority 0 only when absent, so repeated calls never stack FloatGoals.
        mob.goalSelector.addGoal(0, new FloatGoal(mob));
    }

    /** Sets the NeoForge {@code swim_speed} base value to config × 10. */
    private static void applySwimAttribute(Mob mob) {
        AttributeInstance inst = mob.getAttribute(NeoForgeMod.SWIM_SPEED);
        if (inst == null) {
            return;
        }
        // The attribute gets config × 10, while swimSpeed uses the raw config: 0.04 gives a base
        // of 0.4. The tolerance skips rewriting an equal value.
        double want = baseSwimSpeed() * 10.0;
        if (Math.abs(inst.getBaseValue() - want) > 1.0e-6) {
            inst.setBaseValue(want);
        }
    }

    /** True if this mob was tagged to float. */
    public static boolean wantsFloat(Mob mob) {
        return mob.getPersistentData().getBooleanOr(TAG_FLOAT, false);
    }

    /** Configured NPC swim speed. */
    private static double baseSwimSpeed() {
        return ExfilCraftConfig.NPC_SWIM_SPEED.get();
    }

    /** Per-tick swim speed: config × (1 + water_movement_efficiency × 0.5). */
    private static double swimSpeed(Mob mob) {
        double efficiency = mob.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY);
        return baseSwimSpeed() * (1.0 + efficiency * 0.5);
    }

    /**
     * Stores the swim target and returns whether the water AI owns movement this tick.
     * Outside deep water and lava the state is cleared once the grace window has run out.
     * Lava always enables the drive; while driving, the navigation is stopped.
     */
    public static boolean handle(Mob mob, double tx, double tz) {
        CompoundTag data = mob.getPersistentData();
        // Grace is refilled to 40 while stranded or in deep water. waterTick counts it down
        // elsewhere, and at 0 the state is wiped and movement goes back to the caller.
        if (stranded(mob) || deepWater(mob)) {
            data.putInt(TAG_GRACE, GRACE_TICKS);
        } else if (data.getIntOr(TAG_GRACE, 0) <= 0) {
            reset(mob);
            return false;
        }
        data.putDouble(TAG_TX, tx);
        data.putDouble(TAG_TZ, tz);
        // Lava starts the drive at once, without waiting for TAKEOVER_TICKS of stall.
        if (mob.isInLava()) {
            data.putBoolean(TAG_DRIVE, true);
        }
        if (!data.getBooleanOr(TAG_DRIVE, false)) {
            return false;
        }
        // Navigation is stopped so the pathfinder doesn't overwrite the velocity waterTick sets.
        mob.getNavigation().stop();
        return true;
    }

    /** In water with water also in the block above the mob's feet. */
    private static boolean deepWater(Mob mob) {
        return mob.isInWater() && mob.level().getFluidState(mob.blockPosition().above()).is(FluidTags.WATER);
    }

    /** True while in lava or with the eyes in water. */
    public static boolean stranded(Mob mob) {
        return mob.isInLava() || mob.isEyeInFluid(FluidTags.WATER);
    }

    /** Per-tick water and lava movement: buoyancy, steering toward the stored target while driving,
     *  a forward push while exiting, and a hop against walls. */
    public static void waterTick(Mob mob) {
        boolean inLava = mob.isInLava();
        CompoundTag data = mob.getPersistentData();
        int grace = data.getIntOr(TAG_GRACE, 0);
        // Counts down only outside lava and deep water; handle refills it otherwise.
        if (grace > 0 && !inLava && !deepWater(mob)) {
            data.putInt(TAG_GRACE, grace - 1);
        }
        if (!mob.isInWater() && !inLava) {
            // Out of the fluid: once on the ground, drop the exit push and the swim state.
            if (mob.onGround()) {
                // In the air, for example falling after a hop, the swim state is kept until the
                // mob lands.
                if (data.contains(TAG_EXIT)) {
                    data.remove(TAG_EXIT);
                }
                reset(mob);
            }
            return;
        }

        boolean hasTarget = data.contains(TAG_TX) && data.contains(TAG_TZ);
        // Without a stored target these fall back to the mob's own position. hasTarget is then
        // false, so nothing steers.
        double tx = data.getDoubleOr(TAG_TX, mob.getX());
        double tz = data.getDoubleOr(TAG_TZ, mob.getZ());
        Vec3 dm = mob.getDeltaMovement();
        double vx = dm.x;
        double vy = dm.y;
        double vz = dm.z;
        double dx = tx - mob.getX();
        double dz = tz - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        boolean swimming = hasTarget && dist > STOP_DIST;

        int exit = data.getIntOr(TAG_EXIT, 0);
        // Tracking runs even while not driving, because the stall count it builds is what turns
        // the drive on.
        if (hasTarget) {
            track(mob, dist, tx, tz);
        }

        if (!data.getBooleanOr(TAG_DRIVE, false)) {
            // Not driving: only buoyancy.
            if (mob.isUnderWater() || inLava) {
                mob.setDeltaMovement(vx, Math.min(vy + BUOYANCY, RISE_CAP), vz);
            }
            return;
        }
        if (swimming) {
            double swim = swimSpeed(mob);
            double current = Math.sqrt(vx * vx + vz * vz);
            // Ramps by a quarter of swim speed per tick. With swim 0.1 from rest it goes 0.025,
            // 0.05 and so on up to 0.1, less any drag between ticks.
            double speed = Math.min(swim, current + swim * ACCEL);
            vx = (dx / dist) * speed;
            vz = (dz / dist) * speed;
            // Turn the body toward the target at a limited rate.
            float want = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            float yaw = Mth.approachDegrees(mob.getYRot(), want, TURN_RATE);
            mob.setYRot(yaw);
            mob.setYBodyRot(yaw);
            mob.setYHeadRot(yaw);
            // Refilled every swimming tick, so the push lasts 25 ticks after swimming stops.
            exit = EXIT_TICKS;
        } else if (hasTarget || exit > 0) {
            // Keep pushing along the current heading.
            float yaw = mob.getYRot() * Mth.DEG_TO_RAD;
            vx = -Mth.sin(yaw) * EXIT_SPEED;
            vz = Mth.cos(yaw) * EXIT_SPEED;
            if (exit > 0) {
                exit--;
            }
        }

        if (mob.isUnderWater() || inLava) {
            vy = Math.min(vy + BUOYANCY, RISE_CAP);
        }
        // Hops only when not already rising faster than 0.05, so the hop isn't reapplied on every
        // tick of the climb.
        if ((swimming || hasTarget || exit > 0) && mob.horizontalCollision && vy <= 0.05) {
            vy = LEDGE_HOP;
        }
        mob.setDeltaMovement(vx, vy, vz);
        if (exit > 0) {
            data.putInt(TAG_EXIT, exit);
        } else if (data.contains(TAG_EXIT)) {
            data.remove(TAG_EXIT);
        }
    }

    /**
     * Tracks progress toward the target. Getting closer than the best distance by more than half
     * a block banks the new best and resets the stuck count; otherwise the count grows, enabling the
     * drive at {@link #TAKEOVER_TICKS} and warping the mob at {@link #STUCK_TICKS}.
     */
    private static void track(Mob mob, double dist, double tx, double tz) {
        CompoundTag data = mob.getPersistentData();
        // Best distance is stored in tenths of a block.
        double best = data.getIntOr(TAG_BEST, Integer.MAX_VALUE) / 10.0;
        // Progress needs a gain above half a block: with best 7.3, dist must be below 6.8.
        if (dist < best - (float) 0.5) {
            data.putInt(TAG_BEST, (int) Math.min(dist * 10.0, Integer.MAX_VALUE));
            data.putInt(TAG_STUCK, 0);
            return;
        }
        int stuck = data.getIntOr(TAG_STUCK, 0) + 1;
        if (stuck >= STUCK_TICKS && dist > STOP_DIST) {
            warp(mob, tx, tz);
            // The reset happens even if no land was found, so the stall count starts again from 0
            // and the warp is retried 120 ticks later.
            reset(mob);
            return;
        }
        data.putInt(TAG_STUCK, stuck);
        if (stuck >= TAKEOVER_TICKS && dist > STOP_DIST) {
            data.putBoolean(TAG_DRIVE, true);
        }
    }

    /** Clears the swim and stall state. */
    private static void reset(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        if (data.contains(TAG_STUCK)) {
            data.putInt(TAG_STUCK, 0);
        }
        if (data.contains(TAG_BEST)) {
            // Writing MAX_VALUE reads the same as a missing key in track.
            data.putInt(TAG_BEST, Integer.MAX_VALUE);
        }
        if (data.contains(TAG_TX)) {
            data.remove(TAG_TX);
        }
        if (data.contains(TAG_TZ)) {
            data.remove(TAG_TZ);
        }
        if (data.contains(TAG_DRIVE)) {
            data.remove(TAG_DRIVE);
        }
        if (data.contains(TAG_GRACE)) {
            data.remove(TAG_GRACE);
        }
    }

    /**
     * Moves the mob onto the nearest dry land column within WARP_RADIUS of the target position.
     */
    private static void warp(Mob mob, double tx, double tz) {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }
        // floor, not a cast, so negative coordinates round down: -0.5 gives -1.
        BlockPos land = nearestDryLand(level, (int) Math.floor(tx), (int) Math.floor(tz));
        if (land == null) {
            return;
        }
        // The heightmap Y is the first free block above the surface. The mob is centred on the
        // column and its pitch reset to 0.
        mob.snapTo(land.getX() + 0.5, land.getY(), land.getZ() + 0.5, mob.getYRot(), 0.0F);
        mob.setDeltaMovement(0.0, 0.0, 0.0);
        mob.getPersistentData().remove(TAG_EXIT);
        mob.getNavigation().stop();
    }

    /** Nearest loaded column whose surface is land (not water/lava), searched in rings. Null if none is found. */
    private static BlockPos nearestDryLand(ServerLevel level, int cx, int cz) {
        // r = 0 tests the target column itself. The worst case walks a 49 × 49 square.
        for (int r = 0; r <= WARP_RADIUS; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Interior columns were covered by smaller rings, so each column is tested
                    // once.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue; // ring perimeter only
                    }
                    BlockPos p = dryColumn(level, cx + dx, cz + dz);
                    if (p != null) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    /** The land surface position of the column at (x, z), or null if it's water, lava, air, or unloaded. */
    private static BlockPos dryColumn(ServerLevel level, int x, int z) {
        // Only probe loaded chunks.
        BlockPos probe = new BlockPos(x, level.getMinY(), z);
        // Columns in chunks that aren't loaded are skipped rather than read.
        if (!level.hasChunkAt(probe)) {
            return null;
        }
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos p = new BlockPos(x, y, z);
        BlockState below = level.getBlockState(p.below());
        // Fluids count for this heightmap, so a water or lava surface, or a waterlogged block, is
        // rejected. An all-air column is rejected too.
        if (below.isAir() || !below.getFluidState().isEmpty()) {
            return null; // water/lava (or void) surface — not dry land
        }
        return p;
    }
}
