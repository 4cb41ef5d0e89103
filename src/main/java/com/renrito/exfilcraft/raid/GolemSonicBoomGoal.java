package com.renrito.exfilcraft.raid;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Gives the raid Iron Golem a ranged attack modelled on the Warden's sonic boom.
 *
 * Fires only when the target is out of melee reach or standing above the golem. The knockback
 * is applied by hand — mostly horizontal, with a smaller vertical component.
 */
public class GolemSonicBoomGoal extends Goal {

    private static final int CHARGE_TICKS = 34;   // 1.7 s windup
    private static final int COOLDOWN_TICKS = 80;

    private static final double RANGE_H = 15.0;
    private static final double RANGE_V = 20.0;
    private static final float DAMAGE = 10f;
    private static final double MELEE_SQR = 16.0; // 4-block reach, squared

    // Height above the golem at which a target counts as out of melee reach.
    private static final double ELEVATED = 2.0;

    private final PathfinderMob mob;
    private LivingEntity target;
    private int chargeLeft;
    private int cooldown;

    public GolemSonicBoomGoal(PathfinderMob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private boolean inRange(LivingEntity t) {
        double dx = t.getX() - mob.getX();
        double dz = t.getZ() - mob.getZ();
        // Horizontal range is a circle of radius 15; vertical range is up to 20 blocks above or
        // below.
        return dx * dx + dz * dz <= RANGE_H * RANGE_H
                && Math.abs(t.getY() - mob.getY()) <= RANGE_V;
    }

    /** Only shoot when the golem can't just melee the target — either it is beyond melee reach
     * horizontally, or it stands at least ELEVATED blocks above the golem. */
    private boolean outOfMelee(LivingEntity t) {
        double dx = t.getX() - mob.getX();
        double dz = t.getZ() - mob.getZ();
        boolean elevated = t.getY() - mob.getY() >= ELEVATED;
        // Elevation is one-sided. A target 3 blocks away and 1.5 above (9 ≤ 16, 1.5 < 2) is left
        // to melee, and so is one below within reach.
        return elevated || dx * dx + dz * dz > MELEE_SQR;
    }

    @Override
    public boolean canUse() {
        // The cooldown only counts down on canUse polls, not while the goal runs.
        if (cooldown > 0) { cooldown--; return false; }
        LivingEntity t = mob.getTarget();
        // outOfMelee is checked only here. canContinueToUse drops it, so a charge still fires if
        // the target closes in.
        if (t == null || !t.isAlive() || !inRange(t) || !outOfMelee(t)) return false;
        target = t;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // The charge aborts if the target dies or leaves range. stop then applies the shorter
        // 40-tick cooldown.
        return chargeLeft > 0 && target != null && target.isAlive() && inRange(target);
    }

    @Override
    public void start() {
        chargeLeft = CHARGE_TICKS;
        mob.level().playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                SoundEvents.WARDEN_SONIC_CHARGE, mob.getSoundSource(), 3f, 1f);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // A per-tick update keeps the 34-tick charge exact and the navigation stop in effect.
        return true;
    }

    @Override
    public void tick() {
        if (target != null) mob.getLookControl().setLookAt(target);
        // Clearing navigation every tick keeps the golem rooted for the whole windup.
        mob.getNavigation().stop();
        // fire runs once, on the tick chargeLeft reaches 0. After that canContinueToUse is false.
        if (chargeLeft > 0 && --chargeLeft == 0) fire();
    }

    private void fire() {
        if (target == null || !(mob.level() instanceof ServerLevel level)) return;

        Vec3 from = mob.getEyePosition();
        Vec3 delta = target.getEyePosition().subtract(from);
        Vec3 dir = delta.normalize();
        // The trail runs past the target. At a distance of 10.4, steps = 10 + 7 = 17, giving
        // particles 1 to 16 blocks out along the aim.
        int steps = Mth.floor(delta.length()) + 7;
        for (int step = 1; step < steps; step++) {
            Vec3 p = from.add(dir.scale(step));
            level.sendParticles(ParticleTypes.SONIC_BOOM, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                SoundEvents.WARDEN_SONIC_BOOM, mob.getSoundSource(), 3f, 1f);
        // Knockback is applied only if the damage actually landed.
        if (target.hurtServer(level, level.damageSources().sonicBoom(mob), DAMAGE)) {
            double resist = target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
            // With no resistance, h = 2.5 and v = 0.5; at 0.6 resistance, h = 1.0 and v = 0.2; at
            // 1.0, there is no push. v also scales by dir.y, so a level shot barely lifts the
            // target.
            double h = 2.5 * (1 - resist);
            double v = 0.5 * (1 - resist);
            target.push(dir.x() * h, dir.y() * v, dir.z() * h);
        }
        cooldown = COOLDOWN_TICKS;
    }

    @Override
    public void stop() {
        target = null;
        // An aborted charge leaves cooldown at 0, so 40 is set. After a shot, the 80 set in fire
        // is kept.
        if (cooldown <= 0) cooldown = 40;
    }
}
