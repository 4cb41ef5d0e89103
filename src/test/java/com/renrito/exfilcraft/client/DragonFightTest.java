package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.raid.EndFight;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.projectile.hurtingprojectile.DragonFireball;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.EndSpikeFeature;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The End raid's dragon fight from typed lines: its boss bar, its flight by phases, its fireballs and the spikes. */
class DragonFightTest {
    private static final Pattern BAR = Pattern.compile("Ender Dragon (\\d+)%");

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    private static ServerLevel end() {
        return host().server().getLevel(END);
    }

    private static EnderDragonPhase<?> phase(EnderDragon d) {
        return d.getPhaseManager().getCurrentPhase().getPhase();
    }

    private static float health(EnderDragon d) {
        return d.getHealth() / d.getMaxHealth();
    }

    // The entities of the kind within r blocks of the dragon.
    private static <T extends Entity> List<T> near(Class<T> type, EnderDragon d, double r) {
        return end().getEntitiesOfClass(type, new AABB(d.blockPosition()).inflate(r));
    }

    // The phases the dragon went through, each once in a row; record adds the one it is in now.
    private static final class Phases {
        final List<String> seen = new ArrayList<>();

        String last() {
            return seen.isEmpty() ? "" : seen.getLast();
        }

        String record(EnderDragon d) {
            String now = phase(d).toString();
            if (!now.equals(last())) seen.add(now);
            return now;
        }

        boolean went(String path) {
            return String.join(" ", seen).contains(path);
        }

        @Override
        public String toString() {
            return String.join(" ", seen);
        }
    }

    // The boss bar's progress as the HUD printed it, or -1.
    private static int barPercent() {
        for (String line : client().hud()) {
            Matcher m = BAR.matcher(line);
            if (m.matches()) return Integer.parseInt(m.group(1));
        }
        return -1;
    }

    // The player, teleported onto the top of the dragon's box looking straight down, hits it with the held sword.
    private static void hitFromAbove(EnderDragon d) {
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f 0 90",
                d.getX(), d.getY() + d.getBbHeight() + 0.2, d.getZ()));
        key("key.attack");
        watch(12, () -> false); // past the attack cooldown and the hurt cooldown
    }

    // Typed hits until the dragon's health is at most the fraction.
    private static void hitDownTo(EnderDragon d, float fraction) {
        for (int swings = 0; swings < 80 && health(d) > fraction; swings++) hitFromAbove(d);
        assertTrue(health(d) <= fraction, "hit down to " + fraction + ": " + health(d));
    }

    @Test
    void theDragonsBossBarIsPrintedAndItsProgressFallsAsItIsHit() {
        EnderDragon d = enterTheEnd("barWatcher", "creative", 0, 90);
        ServerPlayer p = client().serverPlayer();
        Ticking.until(() -> barPercent() >= 0);
        int before = barPercent();
        assertEquals(Math.round(health(d) * 100), before, "the bar shows the dragon's health: " + client().hud());
        hold(p, Items.NETHERITE_SWORD);
        hitFromAbove(d);
        assertTrue(barPercent() < before, "the bar fell from " + before + ": " + client().hud());
    }

    @Test
    void theBossBarIsTakenOffTheScreenOfAPlayerWhoLeavesTheEnd() {
        enterTheEnd("barLeaver", "creative", 0, 92);
        Ticking.until(() -> barPercent() >= 0);
        assertTrue(barPercent() >= 0, "shown in the End: " + client().hud());
        moveTo(Level.OVERWORLD);
        Ticking.until(() -> barPercent() < 0);
        assertEquals(-1, barPercent(), "gone elsewhere: " + client().hud());
    }

    @Test
    void theRaidsPillarsAreDressedOnTheTenSpikesTheSeedLaysOut() {
        enterTheEnd("pillarViewer", "creative", 0, 94);
        List<EndSpikeFeature.EndSpike> spikes = EndSpikeFeature.getSpikesForLevel(end());
        assertEquals(10, spikes.size(), "ten spikes");
        Set<Integer> heights = new HashSet<>();
        for (EndSpikeFeature.EndSpike spike : spikes) {
            heights.add(spike.getHeight());
            assertEquals(42.0, Math.hypot(spike.getCenterX(), spike.getCenterZ()), 1.0, "on the ring");
            BlockPos seat = new BlockPos(spike.getCenterX(), spike.getHeight(), spike.getCenterZ());
            assertTrue(end().getBlockState(seat).is(Blocks.BEDROCK), "the crystal's seat on " + seat);
            assertTrue(end().getBlockState(seat.above()).is(Blocks.FIRE), "its fire on " + seat);
        }
        assertEquals(10, heights.size(), "each spike its own height: " + heights);
    }

    @Test
    void itCirclesStrafesAPlayerAndShootsAFireballFromItsHead() {
        EnderDragon d = enterTheEnd("strafeTarget", "survival", 0, 75);
        d.setHealth(d.getMaxHealth()); // a fresh dragon's flight, whatever other tests hit it down to
        Set<Integer> sectors = new HashSet<>();
        Phases phases = new Phases();
        Set<DragonFireball> known = new HashSet<>(near(DragonFireball.class, d, 300));
        double[] fromHead = {Double.NaN};
        boolean shot = watch(12000, () -> {
            outOfItsClouds(client().serverPlayer(), d);
            boolean strafing = phases.last().equals("STRAFE_PLAYER"); // up to this tick
            double r = Math.hypot(d.getX(), d.getZ());
            if (phases.record(d).equals("HOLDING_PATTERN") && r > 35 && r < 45) {
                sectors.add((int) Math.floor(Math.toDegrees(Math.atan2(d.getZ(), d.getX())) / 30));
            }
            for (DragonFireball ball : near(DragonFireball.class, d, 300)) {
                if (known.add(ball) && ball.getOwner() == d && strafing && Double.isNaN(fromHead[0])) {
                    fromHead[0] = ball.position().distanceTo(d.head.position());
                }
            }
            return !Double.isNaN(fromHead[0]) && sectors.size() >= 3;
        });
        assertTrue(shot, "a strafe's fireball, and a circle: " + phases + ", " + sectors);
        assertTrue(fromHead[0] < 3.0, "the fireball left the head: " + fromHead[0]);
        assertTrue(d.head.position().distanceTo(d.position()) > 5.0, "the head is ahead of the body");
    }

    // A survival player steps out of a cloud of the dragon's that reaches him (its Instant Damage II would kill him
    // standing in it): a /tp to the spot of the row he stands in (12 blocks apart along x) farthest from its clouds'
    // edges.
    private static void outOfItsClouds(ServerPlayer p, EnderDragon d) {
        List<AreaEffectCloud> clouds = near(AreaEffectCloud.class, d, 300).stream().filter(c -> c.getOwner() == d).toList();
        java.util.function.ToDoubleFunction<Vec3> clear = at -> clouds.stream()
                .mapToDouble(c -> Math.hypot(c.getX() - at.x, c.getZ() - at.z) - c.getRadius()).min().orElse(99.0);
        if (clear.applyAsDouble(p.position()) > 1.0) return;
        Vec3 spot = java.util.stream.IntStream.rangeClosed(-2, 2).mapToObj(i -> new Vec3(i * 12 + 0.5, 64, p.getZ()))
                .max(java.util.Comparator.comparingDouble(clear)).orElseThrow();
        host().run(String.format(Locale.ROOT, "/tp @s %.1f %.1f %.1f", spot.x, spot.y, spot.z));
    }

    @Test
    void atRestlessHealthItStrafesThenCirclesAgainAndLaterABarrageAndAFrenzyDiveCome() {
        EnderDragon d = enterTheEnd("restlessBait", "creative", 0, 60);
        ServerPlayer p = client().serverPlayer();
        try {
            hold(p, Items.NETHERITE_SWORD);
            hitDownTo(d, 0.6F);
            host().run("/gamemode survival");
            host().run("/tp @s 0.5 64 60.5");
            Phases phases = new Phases();
            Set<DragonFireball> known = new HashSet<>();
            int[] barrageShots = {0};
            assertTrue(watch(12000, () -> {
                outOfItsClouds(p, d);
                String now = phases.record(d);
                for (DragonFireball ball : near(DragonFireball.class, d, 300)) {
                    if (known.add(ball) && now.equals("HOVERING")) barrageShots[0]++;
                }
                return phases.went("STRAFE_PLAYER HOLDING_PATTERN") && barrageShots[0] > 0;
            }), "a strafe back to the holding pattern and a barrage from the hover: " + phases);
            assertTrue(phases.went("CHARGING_PLAYER HOVERING"), "charged to its station, then hovered: " + phases);

            host().run("/gamemode creative");
            hitDownTo(d, 0.25F);
            host().run("/gamemode survival");
            host().run("/tp @s 0.5 64 60.5");
            Phases frenzied = new Phases();
            assertTrue(watch(12000, () -> {
                outOfItsClouds(p, d);
                String before = frenzied.last();
                String now = frenzied.record(d);
                return before.startsWith("LANDING") && (now.equals("STRAFE_PLAYER") || now.equals("HOLDING_PATTERN"));
            }), "a dive broken off: " + frenzied);
            int ground = end().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, d.getBlockX(), d.getBlockZ());
            assertTrue(d.getY() - ground > 10.0, "broken off well over the ground: " + (d.getY() - ground));
            assertFalse(frenzied.went("SITTING"), "never perched: " + frenzied);
        } finally {
            d.setHealth(d.getMaxHealth()); // the other tests' dragon is a whole one again
        }
    }

    @Test
    void itLandsAtTheCentreAndSweepsItsBreathWhileItSits() {
        EnderDragon d = enterTheEnd("sweepWatcher", "creative", 0, 95);
        d.setHealth(d.getMaxHealth()); // a Frenzied dragon would not perch
        assertTrue(watch(12000, () -> phase(d) == EnderDragonPhase.SITTING_FLAMING), "landed: " + phase(d));
        int ground = end().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0);
        assertEquals(0.0, d.position().distanceTo(new Vec3(0.5, ground, 0.5)), 0.5, "on the centre's ground");
        float yaw = d.getYRot();
        Set<AreaEffectCloud> before = new HashSet<>(near(AreaEffectCloud.class, d, 40));
        AreaEffectCloud[] cloud = {null};
        assertTrue(watch(200, () -> {
            for (AreaEffectCloud c : near(AreaEffectCloud.class, d, 40)) {
                if (!before.contains(c) && c.getOwner() == d) cloud[0] = c;
            }
            return cloud[0] != null;
        }), "a breath cloud while it sits");
        assertEquals(EnderDragonPhase.SITTING_FLAMING, phase(d), "still sitting, flaming");
        assertNotEquals(yaw, d.getYRot(), "it turned as it swept");
        assertTrue(Math.hypot(cloud[0].getX() - d.head.getX(), cloud[0].getZ() - d.head.getZ()) < 3.5,
                "ahead of its head");
    }

    @Test
    void aSpikeCrystalDestroyedIsMadeGoodByARelightWhereTheDragonPassesNear() {
        EnderDragon d = enterTheEnd("crystalBreaker", "creative", 0, 100);
        ServerPlayer p = client().serverPlayer();
        List<EndSpikeFeature.EndSpike> spikes = EndSpikeFeature.getSpikesForLevel(end());
        assertEquals(10, spikes.size(), "ten spikes");
        List<EndCrystal> lit = new ArrayList<>();
        assertTrue(watch(14000, () -> lit.addAll(newlyLit(spikes))), "a spike lit");
        EndCrystal crystal = lit.getFirst();
        hold(p, Items.NETHERITE_SWORD);
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f 0 90",
                crystal.getX(), crystal.getY() + crystal.getBbHeight() + 1.0, crystal.getZ()));
        key("key.attack");
        assertFalse(crystal.isAlive(), "destroyed by the hit");
        host().run("/tp @s 0.5 64 100.5");
        List<EndCrystal> relit = new ArrayList<>();
        assertTrue(watch(14000, () -> relit.addAll(newlyLit(spikes))), "relit");
        EndSpikeFeature.EndSpike spike = spikes.stream()
                .filter(s -> s.getTopBoundingBox().contains(relit.getFirst().position())).findFirst().orElseThrow();
        assertEquals(new Vec3(spike.getCenterX() + 0.5, spike.getHeight() + 1, spike.getCenterZ() + 0.5),
                relit.getFirst().position(), "one block over the spike's top");
        // Within the relight's 24 blocks when it was set (the dragon may have flown on a block since).
        assertTrue(Math.hypot(d.getX() - spike.getCenterX() - 0.5, d.getZ() - spike.getCenterZ() - 0.5) <= 25.0,
                "the dragon near it");
    }

    // The crystals the relight set on the spikes since the last look.
    private static final Set<EndCrystal> SEEN_CRYSTALS = new HashSet<>();

    private static List<EndCrystal> newlyLit(List<EndSpikeFeature.EndSpike> spikes) {
        List<EndCrystal> out = new ArrayList<>();
        for (EndSpikeFeature.EndSpike spike : spikes) {
            for (EndCrystal c : end().getEntitiesOfClass(EndCrystal.class, spike.getTopBoundingBox(), Entity::isAlive)) {
                if (c.getPersistentData().getBooleanOr(EndFight.RELIT_TAG, false) && SEEN_CRYSTALS.add(c)) out.add(c);
            }
        }
        return out;
    }
}
