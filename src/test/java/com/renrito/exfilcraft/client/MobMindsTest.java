package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.ApothecaryEntity;
import com.renrito.exfilcraft.entity.ArchevokerEntity;
import com.renrito.exfilcraft.entity.BonecallerEntity;
import com.renrito.exfilcraft.entity.EchosEntity;
import com.renrito.exfilcraft.entity.EnforcerEntity;
import com.renrito.exfilcraft.entity.HornRoutGoal;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.entity.ResidentRaidGoals;
import com.renrito.exfilcraft.entity.SorcererEntity;
import com.renrito.exfilcraft.entity.TrophyhunterEntity;
import com.renrito.exfilcraft.entity.fish.RayFishEntity;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.raid.RaidLevels;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mobs' own minds from typed lines: their goals, their server AI steps and what they see of a player. */
class MobMindsTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    // The player steps up beside the mob, faces it and swings once (after a full attack strength).
    private static float strike(ServerPlayer p, Mob mob) {
        for (int i = 0; i < 15; i++) host().tick();
        return swing(mob);
    }

    // The player steps up two blocks east of the mob, faces it and swings: the health it took.
    private static float swing(Mob mob) {
        float before = mob.getHealth();
        standLookingAt(mob.blockPosition().offset(2, 0, 0), mob.getBoundingBox().getCenter());
        key("key.attack");
        return before - mob.getHealth();
    }

    // The hostiles about the spot are taken away.
    private static void clear(Level level, AABB box) {
        level.getEntitiesOfClass(Mob.class, box, m -> m instanceof Enemy).forEach(Entity::discard);
    }

    @Test
    void aBonecallerHurtRaisesTheDeadAndTheyWardHim() {
        ServerPlayer p = operatorAt("wardBreaker", 13100, 13300);
        ServerLevel level = (ServerLevel) p.level();
        AABB room = p.getBoundingBox().inflate(24);
        clear(level, room);
        hold(p, Items.NETHERITE_SWORD);
        BonecallerEntity boss = spawned(p, "exfilcraft:bonecaller", 3, BonecallerEntity.class);
        float bare = strike(p, boss);
        assertTrue(bare > 7.0f, "an unwarded hit lands whole: " + bare);
        Ticking.until(() -> !level.getEntitiesOfClass(Mob.class, room,
                m -> m.entityTags().contains(BonecallerEntity.RAISED_TAG)).isEmpty());
        List<Mob> raised = level.getEntitiesOfClass(Mob.class, room, m -> m.entityTags().contains(BonecallerEntity.RAISED_TAG));
        assertEquals(3, raised.size(), "hurt by the player, he raised three dead");
        Ticking.until(boss::isWarded);
        assertTrue(boss.isWarded(), "the dead beside him ward him");
        // The player goes creative for the second swing: the dead leave him be, so none knocks him off his aim in the
        // swing's tick. The crosshair takes the nearest entity on its line, so a dead standing between the player and
        // him took the whole swing (0 on him): once the attack strength is full, the dead are set four blocks behind
        // him, still in his ward's reach and sight, and the player swings from his other side.
        host().run("/gamemode creative");
        for (int i = 0; i < 15; i++) host().tick();
        level.getEntitiesOfClass(Mob.class, room, m -> m.entityTags().contains(BonecallerEntity.RAISED_TAG))
                .forEach(m -> m.teleportTo(boss.getX() - 4, boss.getY(), boss.getZ()));
        assertTrue(boss.isWarded(), "still warded");
        float warded = swing(boss);
        assertTrue(warded > 0 && warded < bare * 0.7f, "a warded hit takes less: " + warded + " of " + bare);
        clear(level, room);
    }

    @Test
    void anArchevokerCastsItsFangRingAroundAPlayerInReach() {
        ServerPlayer p = operatorAt("fangBait", 13300, 13300);
        ServerLevel level = (ServerLevel) p.level();
        clear(level, p.getBoundingBox().inflate(24));
        ArchevokerEntity caster = spawned(p, "exfilcraft:archevoker", 0, ArchevokerEntity.class);
        standLookingAt(caster.blockPosition().offset(7, 0, 0), caster.getEyePosition());
        AABB around = p.getBoundingBox().inflate(4);
        Ticking.until(() -> !level.getEntitiesOfClass(EvokerFangs.class, around).isEmpty());
        List<EvokerFangs> fangs = level.getEntitiesOfClass(EvokerFangs.class, around);
        assertFalse(fangs.isEmpty(), "fangs rose around the player");
        assertTrue(fangs.stream().allMatch(f -> f.getOwner() == caster), "his");
        assertTrue(fangs.stream().allMatch(f -> Math.abs(Math.hypot(f.getX() - p.getX(), f.getZ() - p.getZ()) - 3.0) < 0.1),
                "on the ring about the player");
        clear(level, p.getBoundingBox().inflate(24));
    }

    @Test
    void aSorcererBlinksAwayFromAPlayerCloseBy() {
        ServerPlayer p = operatorAt("blinkBait", 13500, 13300);
        clear((ServerLevel) p.level(), p.getBoundingBox().inflate(24));
        SorcererEntity sorcerer = spawned(p, "exfilcraft:sorcerer", 0, SorcererEntity.class);
        // He walks off from a player within 8 blocks, and once past the blink's 8 blocks (and his flames' 12) he stood
        // idle with the player out of reach of every spell: the player keeps closing in to 4 blocks, as a chaser would.
        boolean blinked = false;
        for (int i = 0; i < 60 && !blinked; i++) {
            standLookingAt(sorcerer.blockPosition().offset(4, 0, 0), sorcerer.getEyePosition());
            for (int t = 0; t < 10 && !blinked; t++) {
                Vec3 last = sorcerer.position();
                host().tick();
                blinked = sorcerer.position().distanceTo(last) > 2.0; // farther than a tick's walk
            }
        }
        assertTrue(blinked, "he blinked");
        assertSame(p, sorcerer.getTarget());
        sorcerer.discard();
    }

    @Test
    void anApothecaryThrowsAFlaskAndDrinksWhenHurt() {
        ServerPlayer p = operatorAt("flaskBait", 13700, 13300);
        ServerLevel level = (ServerLevel) p.level();
        clear(level, p.getBoundingBox().inflate(24));
        hold(p, Items.NETHERITE_SWORD);
        ApothecaryEntity apothecary = spawned(p, "exfilcraft:apothecary", 0, ApothecaryEntity.class);
        standLookingAt(apothecary.blockPosition().offset(8, 0, 0), apothecary.getEyePosition());
        // The player keeps 8 blocks from her (she backs off while she drinks her first brew, to vanish).
        boolean thrown = false;
        for (int i = 0; i < 60 && !thrown; i++) {
            standLookingAt(apothecary.blockPosition().offset(8, 0, 0), apothecary.getEyePosition());
            for (int t = 0; t < 10 && !thrown; t++) {
                host().tick();
                thrown = !level.getEntitiesOfClass(ThrownSplashPotion.class, p.getBoundingBox().inflate(12),
                        f -> f.getOwner() == apothecary).isEmpty();
            }
        }
        assertTrue(thrown, "a flask thrown at the player");
        for (int i = 0; i < 20 && apothecary.getHealth() > apothecary.getMaxHealth() * 0.6f; i++) strike(p, apothecary);
        Ticking.until(() -> apothecary.hasEffect(MobEffects.REGENERATION) || apothecary.hasEffect(MobEffects.INSTANT_HEALTH)
                || apothecary.getHealth() > apothecary.getMaxHealth() * 0.6f);
        assertTrue(apothecary.hasEffect(MobEffects.REGENERATION), "hurt, she drank a regeneration brew");
        apothecary.discard();
    }

    @Test
    void aMiniFollowsItsOwner() {
        ServerPlayer p = operatorAt("miniOwner", 13900, 13300);
        clear((ServerLevel) p.level(), p.getBoundingBox().inflate(24));
        hold(p, ModItems.MINI_WITHER.get());
        key("key.use");
        List<AbstractMiniEntity> minis = p.level().getEntitiesOfClass(AbstractMiniEntity.class, p.getBoundingBox().inflate(4));
        assertEquals(1, minis.size(), "deployed");
        AbstractMiniEntity mini = minis.getFirst();
        host().run(String.format(Locale.ROOT, "/tp @s %.1f 64 %.1f", p.getX() + 12, p.getZ()));
        Ticking.until(() -> mini.distanceTo(p) < 6);
        assertTrue(mini.distanceTo(p) < 6, "it caught up: " + mini.distanceTo(p));
        mini.discard();
    }

    @Test
    void aSneakingPlayerIsPickedAsATargetOnlyFromNearerThanAStandingOne() {
        ServerPlayer p = operatorAt("sneaker", 14100, 13300);
        clear(p.level(), p.getBoundingBox().inflate(40));
        host().run("!key key.sneak 400");
        host().tick();
        assertTrue(p.isDiscrete(), "sneaking");
        EchosEntity echos = spawned(p, "exfilcraft:echos", 0, EchosEntity.class);
        // 24 blocks off lies within its 32-block sight but beyond half of it; 40 off it lets a target go.
        awayFrom(echos, 40);
        Ticking.until(() -> echos.getTarget() == null);
        awayFrom(echos, 24);
        for (int i = 0; i < 100; i++) host().tick();
        assertNull(echos.getTarget(), "a sneaking player 24 blocks off goes unseen");
        awayFrom(echos, 12);
        Ticking.until(() -> echos.getTarget() == p);
        assertSame(p, echos.getTarget(), "seen from 12 blocks while sneaking");

        awayFrom(echos, 40);
        Ticking.until(() -> echos.getTarget() == null && !p.isDiscrete());
        assertFalse(p.isDiscrete(), "standing again");
        awayFrom(echos, 24);
        Ticking.until(() -> echos.getTarget() == p);
        assertSame(p, echos.getTarget(), "a standing player is seen from 24 blocks");
        echos.discard();
    }

    // The player stands the distance east of the mob, facing it.
    private static void awayFrom(Mob mob, int distance) {
        standLookingAt(mob.blockPosition().offset(distance, 0, 0), mob.getEyePosition());
    }

    @Test
    void aRayFishStingsAPlayerItTouchesInARaid() {
        operator("rayWader");
        moveTo(RAID);
        untilRaidOpen();
        ServerPlayer p = client().serverPlayer();
        host().run("/tp @s 380.5 64 320.5");
        clear(p.level(), p.getBoundingBox().inflate(32)); // the raid's hostiles leave the wader be
        RayFishEntity ray = spawned(p, "exfilcraft:stingray", 0, RayFishEntity.class);
        for (int i = 0; i < 100 && !p.hasEffect(MobEffects.POISON); i++) {
            host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f", ray.getX(), ray.getY(), ray.getZ()));
            host().tick();
        }
        assertTrue(p.hasEffect(MobEffects.POISON), "stung: poisoned");
        ray.discard();
    }

    @Test
    void theDefectorsHornRoutsAnIllagerAwayFromThePlayer() {
        ServerPlayer p = operatorAt("hornBlower", 14300, 13300);
        clear((ServerLevel) p.level(), p.getBoundingBox().inflate(24));
        hold(p, ModItems.DEFECTORS_HORN.get());
        Vindicator vindicator = spawned(p, "minecraft:vindicator", 0, Vindicator.class);
        standLookingAt(vindicator.blockPosition().offset(6, 0, 0), vindicator.getEyePosition());
        key("key.use");
        assertTrue(HornRoutGoal.isRouted(vindicator), "routed");
        Ticking.until(() -> vindicator.distanceTo(p) > 12);
        assertTrue(vindicator.distanceTo(p) > 12, "it ran from the player: " + vindicator.distanceTo(p));
        assertNull(vindicator.getTarget(), "and let the player be");
        vindicator.discard();
    }

    @Test
    void anEnlistedResidentFollowsHerOwnerInARaidAndFightsAZombieThatAttacksHim() {
        ServerPlayer p = operator("squadCaptain");
        var data = ModAttachments.get(p);
        PlotVillagerEntity resident = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), p.level());
        PlotResidents.configureResident(resident, data.plotOriginX(0), data.plotOriginZ(0), data.plotSizeAt(0));
        resident.setPos(p.getX(), p.getY(), p.getZ() + 2);
        assertTrue(p.level().addFreshEntity(resident)); // one of his plot's residents
        standLookingAt(p.blockPosition(), resident.getEyePosition());
        key("key.use");
        assertTrue(click(screen(), "Add to Squad"));
        host().run("!close");
        ServerLevel raid = RaidLevels.deployPlanned(host(), p, "overworld");
        try {
            PlotVillagerEntity there = (PlotVillagerEntity) raid.getEntity(resident.getUUID());
            assertNotNull(there, "she came along");
            clear(raid, p.getBoundingBox().inflate(40));
            host().run(String.format(Locale.ROOT, "/tp @s %.1f %.1f %.1f", p.getX() + 12, p.getY(), p.getZ()));
            Ticking.until(() -> there.distanceTo(p) < ResidentRaidGoals.FOLLOW_STOP + 1);
            assertTrue(there.distanceTo(p) < ResidentRaidGoals.FOLLOW_STOP + 1, "she followed him: " + there.distanceTo(p));

            host().run("/exfilcraft spawn minecraft:zombie 1 2");
            Zombie zombie = raid.getEntitiesOfClass(Zombie.class, p.getBoundingBox().inflate(4)).getFirst();
            Ticking.until(() -> zombie.getTarget() == p);
            assertSame(p, zombie.getTarget(), "it went for him");
            // Other hostiles the raid brings up are kept off him while they fight.
            for (int i = 0; i < 60 && zombie.getLastHurtByMob() != there; i++) {
                raid.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(40), m -> m instanceof Enemy && m != zombie)
                        .forEach(Entity::discard);
                for (int t = 0; t < 10 && zombie.getLastHurtByMob() != there; t++) host().tick();
            }
            assertSame(there, zombie.getLastHurtByMob(), "she struck it");
            zombie.discard();
        } finally {
            RaidLevels.restore(host(), "overworld");
        }
    }

    @Test
    void theHornsRoutTakesTheMoveFromAnEnforcersFightByItsHigherPriority() {
        ServerPlayer p = operatorAt("enforcerRouter", 14500, 13300);
        clear(p.level(), p.getBoundingBox().inflate(24));
        hold(p, ModItems.DEFECTORS_HORN.get());
        EnforcerEntity enforcer = spawned(p, "exfilcraft:enforcer", 0, EnforcerEntity.class);
        awayFrom(enforcer, 6);
        Ticking.until(() -> moving(enforcer) != null);
        Goal fight = moving(enforcer);
        assertNotNull(fight, "it went for the player (a hatchet throw or its melee)");
        standLookingAt(p.blockPosition(), enforcer.getEyePosition());
        key("key.use");
        Ticking.until(() -> moving(enforcer) instanceof HornRoutGoal);
        assertInstanceOf(HornRoutGoal.class, moving(enforcer), "the rout took the move");
        assertTrue(enforcer.goalSelector.getRunningGoals().noneMatch(w -> w.getGoal() == fight), "its fight gave way");
        enforcer.discard();
    }

    @Test
    void aTrophyhunterHatchedFromItsEggCanCarryAShieldBesideItsGoldenSword() {
        ServerPlayer p = operatorAt("hunterHatcher", 14700, 13300);
        host().run("/gamemode creative"); // the hunters leave him be, and the egg is not used up
        hold(p, ModItems.TROPHYHUNTER_SPAWN_EGG.get());
        BlockPos floor = p.blockPosition().south(2).below();
        // The shield is rolled at each spawn (at least a 35% chance): eggs are used until a hunter hatches with one.
        TrophyhunterEntity hunter = null;
        for (int i = 0; i < 30 && (hunter == null || !hunter.getOffhandItem().is(ModItems.IRON_SHIELD.get())); i++) {
            if (hunter != null) hunter.discard();
            standLookingAt(p.blockPosition(), Vec3.atCenterOf(floor).add(0, 0.5, 0));
            key("key.use");
            List<TrophyhunterEntity> hatched = p.level().getEntitiesOfClass(TrophyhunterEntity.class,
                    new AABB(floor.above()), Entity::isAlive);
            assertEquals(1, hatched.size(), "one hatched");
            hunter = hatched.getFirst();
            assertTrue(hunter.getMainHandItem().is(Items.GOLDEN_SWORD), "with its golden sword");
        }
        assertTrue(hunter.getOffhandItem().is(ModItems.IRON_SHIELD.get()), "one hatched with a shield");
        hunter.discard();
    }

    // The running goal that holds the mob's move, if any.
    private static Goal moving(Mob mob) {
        return mob.goalSelector.getRunningGoals().filter(w -> w.getFlags().contains(Goal.Flag.MOVE))
                .map(WrappedGoal::getGoal).findFirst().orElse(null);
    }
}
