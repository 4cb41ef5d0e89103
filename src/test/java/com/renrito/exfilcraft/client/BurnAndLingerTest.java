package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.entity.MotherEntity;
import com.renrito.exfilcraft.entity.SorcererEntity;
import com.renrito.exfilcraft.entity.VenomGlobEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.projectile.hurtingprojectile.DragonFireball;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What burns and lingers, from typed lines: fire on a player, the dragon's breath clouds, a venom glob's pool. */
class BurnAndLingerTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    @Test
    void aSorcerersFlamesSetAPlayerBurningSheLosesHealthAsSheBurnsAndWaterPutsHerOut() {
        ServerPlayer p = operatorAt("burningAlice", 15500, 15500);
        SorcererEntity sorcerer = spawned(p, "exfilcraft:sorcerer", 0, SorcererEntity.class);
        // Within his flames' 12 blocks and past his blink's 8, facing him, as he walks about.
        boolean lit = false;
        for (int i = 0; i < 60 && !lit; i++) {
            standLookingAt(sorcerer.blockPosition().offset(10, 0, 0), sorcerer.getEyePosition());
            lit = watch(10, p::isOnFire);
        }
        assertTrue(lit, "his flames set her alight");
        sorcerer.discard();
        // Two seconds of burning, past the flames' hurt cooldown: the health she lost tick by tick (her food heals
        // her meanwhile, so the losses are summed).
        float[] lost = {0, p.getHealth()};
        Hits.withoutLagImmunity(() -> watch(45, () -> {
            lost[0] += Math.max(0, lost[1] - p.getHealth());
            lost[1] = p.getHealth();
            return false;
        }));
        assertTrue(p.isOnFire(), "still burning");
        // Two points, or three where the fire's first second was not kept off by the flames' hurt cooldown.
        assertTrue(lost[0] == 2.0F || lost[0] == 3.0F, "a point a second: " + lost[0]);

        BlockPos stand = p.blockPosition(), floor = stand.south(2).below();
        hold(p, Items.WATER_BUCKET);
        standLookingAt(stand, Vec3.atCenterOf(floor).add(0, 0.5, 0));
        key("key.use");
        standLookingAt(stand, Vec3.atCenterOf(floor.above()));
        assertTrue(p.getRemainingFireTicks() > 40, "burning on: " + p.getRemainingFireTicks());
        host().run("!key key.forward 20");
        assertTrue(watch(20, () -> !p.isOnFire()), "put out");
        assertTrue(p.isInWater(), "by the water she walked into: " + p.position());
    }

    private static List<AreaEffectCloud> clouds(EnderDragon d) {
        return d.level().getEntitiesOfClass(AreaEffectCloud.class, new AABB(d.blockPosition()).inflate(80),
                c -> c.getOwner() == d);
    }

    // The player goes into survival, stands in the cloud and is hurt by it; then back where he was, in creative again.
    private static void hurtStandingIn(ServerPlayer p, AreaEffectCloud cloud) {
        Vec3 was = p.position();
        host().run("/gamemode survival");
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f", cloud.getX(), cloud.getY(), cloud.getZ()));
        float before = p.getHealth();
        boolean[] hurt = {false};
        Hits.withoutLagImmunity(() -> hurt[0] = watch(40, () -> p.getHealth() < before));
        host().run("/gamemode creative");
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f", was.x, was.y, was.z));
        assertTrue(hurt[0], "the cloud hurt him: " + p.getHealth() + " of " + before);
    }

    @Test
    void theDragonsBreathSweepHurtsAPlayerStandingInItAndItsCloudsAreGoneAfterTheirDuration() {
        EnderDragon d = enterTheEnd("sweptBob", "creative", 0, 85);
        d.setHealth(d.getMaxHealth()); // a whole dragon's flight, whatever other tests hit it down to
        ServerPlayer p = client().serverPlayer();
        Set<AreaEffectCloud> before = new HashSet<>(clouds(d));
        AreaEffectCloud[] cloud = {null};
        assertTrue(watch(12000, () -> d.getPhaseManager().getCurrentPhase().getPhase() == EnderDragonPhase.SITTING_FLAMING
                && (cloud[0] = clouds(d).stream().filter(c -> !before.contains(c)).findFirst().orElse(null)) != null),
                "a breath cloud of the sweep");
        hurtStandingIn(p, cloud[0]);
        assertTrue(watch(200, cloud[0]::isRemoved), "gone");
        assertEquals(20 + cloud[0].getDuration(), cloud[0].tickCount, "gone after its wait and its duration");
    }

    @Test
    void aDragonFireballStrikingAStandingPlayerLeavesABreathCloudAtHisFeetThatHurtsHimAndIsGoneAfterItsDuration() {
        EnderDragon d = enterTheEnd("shotBob", "creative", 0, 70);
        d.setHealth(d.getMaxHealth());
        ServerPlayer p = client().serverPlayer();
        host().run("/gamemode survival");
        // Each fireball of the dragon's where it was last seen; the cloud a landed one left where he stands (one that
        // struck him, or landed within 4 blocks of him, leaves it at his feet).
        Map<DragonFireball, Vec3> flying = new HashMap<>();
        Set<AreaEffectCloud> before = new HashSet<>(clouds(d));
        AreaEffectCloud[] cloud = {null};
        assertTrue(watch(12000, () -> {
            for (var e : Map.copyOf(flying).entrySet()) {
                if (!e.getKey().isRemoved()) continue;
                flying.remove(e.getKey());
                for (AreaEffectCloud c : clouds(d)) {
                    if (!before.contains(c) && c.position().distanceTo(p.position()) < 1.0E-6) {
                        cloud[0] = c;
                    }
                }
            }
            d.level().getEntitiesOfClass(DragonFireball.class, new AABB(d.blockPosition()).inflate(300),
                    b -> b.getOwner() == d).forEach(b -> flying.put(b, b.position()));
            return cloud[0] != null;
        }), "a fireball landed and left a cloud at his feet");
        host().run("/gamemode creative");
        hurtStandingIn(p, cloud[0]);
        assertTrue(watch(700, cloud[0]::isRemoved), "gone");
        assertEquals(20 + cloud[0].getDuration(), cloud[0].tickCount, "gone after its wait and its duration");
    }

    @Test
    void aVenomGlobsPoolPoisonsAPlayerStandingInIt() {
        ServerPlayer p = operatorAt("pooledCarol", 15700, 15500);
        ServerLevel level = (ServerLevel) p.level();
        MotherEntity mother = spawned(p, "exfilcraft:mother", 0, MotherEntity.class);
        // Twelve blocks off her, past the eight within which she does not spit, as she comes on; she spits every 70
        // ticks, half her globs webs that leave no pool.
        AreaEffectCloud pool = null;
        for (int i = 0; i < 150 && pool == null; i++) {
            standLookingAt(mother.blockPosition().offset(12, 0, 0), mother.getEyePosition());
            watch(10, () -> pool(mother) != null);
            pool = pool(mother);
        }
        assertNotNull(pool, "a venom glob left its pool");
        mother.discard();
        level.getEntitiesOfClass(VenomGlobEntity.class, pool.getBoundingBox().inflate(48)).forEach(Entity::discard);
        host().run(String.format(Locale.ROOT, "/tp @s %.3f 64 %.3f", pool.getX(), pool.getZ()));
        // A glob that struck her poisoned her for 100 ticks; past them only the pool keeps her poisoned.
        watch(120, () -> false);
        assertTrue(p.hasEffect(MobEffects.POISON), "the pool poisons her: " + pool.position() + " " + p.position());
        assertFalse(pool.isRemoved(), "the pool still lies");
    }

    // A pool the Mother's glob left about her, if any.
    private static AreaEffectCloud pool(MotherEntity mother) {
        return mother.level().getEntitiesOfClass(AreaEffectCloud.class, mother.getBoundingBox().inflate(32),
                c -> c.getOwner() == mother).stream().findFirst().orElse(null);
    }
}
