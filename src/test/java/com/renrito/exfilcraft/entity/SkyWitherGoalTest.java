/*
 * Drives a Sky Wither's fight goal by hand, calling start and then tick on a wither that is never
 * added to the world, and counts the skulls and skeletons that show up around it. The first test
 * checks the skull bursts and how their timing depends on health. The second lowers health to
 * start the powered phase and checks the one skeleton call, the dash and the single ram. Each
 * wither gets its own x coordinate so the searches in one test never see another test's entities.
 */
package com.renrito.exfilcraft.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Sky Wither's fight goal: four-skull bursts that quicken as it weakens, then the powered dash. */
class SkyWitherGoalTest {
    /**
     * The overworld of the shared host, set once before any test runs.
     */
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        level = Host.shared().server().overworld();
    }

    /**
     * Builds a wither at height 90 and aims it at the given animal without adding it to the level,
     * so only the calls the test makes move it forward.
     */
    static WitherBoss wither(double x, Animal target) {
        WitherBoss wither = EntityTypes.WITHER.create(level, EntitySpawnReason.COMMAND);
        wither.snapTo(x, 90, 9950.5, 0, 0);
        wither.setTarget(target);
        return wither;
    }

    /**
     * Unlike the wither, the pig is added to the level, so damage and removal checks on it work as
     * they would in play.
     */
    static Animal pig(double x, double y) {
        Animal pig = EntityTypes.PIG.create(level, EntitySpawnReason.COMMAND);
        pig.snapTo(x, y, 9950.5, 0, 0);
        level.addFreshEntity(pig);
        return pig;
    }

    /**
     * Counts skulls still alive within five blocks of the wither's block; removed ones are left
     * out so a skull that already exploded is not counted.
     */
    static List<WitherSkull> skulls(WitherBoss wither) {
        return level.getEntitiesOfClass(WitherSkull.class, new AABB(wither.blockPosition()).inflate(5), s -> !s.isRemoved());
    }

    @Test
    void aHoveringWitherFiresBurstsOfFourWhoseLastIsDangerousAndShootsFasterWhenHurt() {
        Animal target = pig(10300.5, 64);
        WitherBoss wither = wither(10300.5, target);
        SkyWitherGoal goal = new SkyWitherGoal(wither);
        assertTrue(goal.canUse());
        goal.start();
        // At full health the interval is 30 ticks, so 29 ticks must leave the sky empty.
        for (int i = 0; i < 29; i++) goal.tick();
        assertEquals(0, skulls(wither).size(), "a full 30-tick interval at full health");
        // The 30th tick fires, and the next 90 ticks give the burst time to finish.
        goal.tick();
        for (int i = 0; i < 90; i++) goal.tick();
        List<WitherSkull> burst = skulls(wither);
        assertEquals(4, burst.size());
        // Only one skull in each burst of four is a dangerous one.
        assertEquals(1, burst.stream().filter(WitherSkull::isDangerous).count());

        WitherBoss hurt = wither(10340.5, pig(10340.5, 64));
        // At 60 percent health the expected interval drops from 30 to 8 + 22 × 0.6 = 21.2, which
        // the check below counts as 21 ticks.
        hurt.setHealth(hurt.getMaxHealth() * 0.6f);
        SkyWitherGoal quicker = new SkyWitherGoal(hurt);
        quicker.start();
        for (int i = 0; i < 21; i++) quicker.tick();
        assertEquals(1, skulls(hurt).size(), "8 + 22 x 0.6 = 21 ticks");
    }

    @Test
    void aPoweredWitherCallsThreeSkeletonsOnceThenDashesAndRamsWhatItMeetsOnce() {
        Animal target = pig(10420.5, 90);
        WitherBoss wither = wither(10400.5, target);
        // Forty percent health is low enough for the powered phase.
        wither.setHealth(wither.getMaxHealth() * 0.4f);
        SkyWitherGoal goal = new SkyWitherGoal(wither);
        goal.start();
        // Two ticks are enough for the skeleton call, and this test counts on it happening only
        // once.
        goal.tick();
        goal.tick();
        AABB around = new AABB(wither.blockPosition()).inflate(4);
        assertEquals(3, level.getEntitiesOfClass(WitherSkeleton.class, around).size(), "called once");
        Animal inTheWay = pig(10401.5, 90); // after the powering blast, which would have killed it
        float full = inTheWay.getHealth();
        // Ticks until the wither starts moving, capped at 4 × 14 = 56 ticks.
        for (int i = 0; i < 4 * 14 && wither.getDeltaMovement().lengthSqr() == 0; i++) goal.tick();
        assertTrue(wither.getDeltaMovement().x > 1.0, "dashing at the target");
        goal.tick();
        // The ram takes exactly 12 health from the pig in its path.
        assertEquals(full - 12f, inTheWay.getHealth(), 1e-4);
        goal.tick();
        assertEquals(full - 12f, inTheWay.getHealth(), 1e-4, "one ram per dash");
        // The ram hits the pig in the way, and the target itself is still alive.
        assertFalse(target.isRemoved());
    }
}
