// Stand-in for Minecraft's class TargetingConditions: the conditions a target must meet.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class TargetingConditions {
    public static final TargetingConditions DEFAULT = forCombat();
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private boolean testInvisible = true;
    private Selector selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public static TargetingConditions forNonCombat() {
        return new TargetingConditions(false);
    }

    public TargetingConditions copy() {
        TargetingConditions c = new TargetingConditions(isCombat);
        c.range = range;
        c.checkLineOfSight = checkLineOfSight;
        c.testInvisible = testInvisible;
        c.selector = selector;
        return c;
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions ignoreInvisibilityTesting() {
        this.testInvisible = false;
        return this;
    }

    public TargetingConditions selector(Selector selector) {
        this.selector = selector;
        return this;
    }

    // For combat a creative or spectating player is no enemy, nor one the source may not attack or is allied to; the
    // range is scaled by how much of the target the source sees (at least 2 blocks), and a mob must see it.
    public boolean test(ServerLevel level, LivingEntity source, LivingEntity target) {
        if (source == target || target == null || !target.isAlive()) return false;
        if (isCombat && target instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        if (selector != null && !selector.test(target, level)) return false;
        if (source == null) return true;
        if (isCombat && (!source.canAttack(target) || source.isAlliedTo(target))) return false;
        if (range > 0) {
            double seen = Math.max(range * (testInvisible ? target.getVisibilityPercent(source) : 1.0), 2.0);
            if (source.distanceToSqr(target) > seen * seen) return false;
        }
        return !checkLineOfSight || !(source instanceof Mob mob) || mob.getSensing().hasLineOfSight(target);
    }

    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}
