package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.RegistryAreaWorld;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.raid.AngryGolem;
import com.renrito.exfilcraft.raid.BossTether;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Mob rules: angry golem rewards, leaders, boat crews, endermen, illager AI and war targets, raid gear, tethers, routs, minis, companions, the arena wither, grudges, plot traders and residents. */
class MobHandlersTest {
    private final Host host = Host.shared();

    private ServerLevel level(ResourceKey<Level> key) {
        return RegistryAreaWorld.levelOf(key);
    }

    private ServerLevel raid() {
        return level(ModDimensions.raidLevelKey("overworld"));
    }

    private final List<Entity> joined = new ArrayList<>();

    private boolean joinRefused(Entity e, ServerLevel level) {
        if (!level.addFreshEntity(e)) return true;
        joined.add(e);
        return false;
    }

    @AfterEach
    void tidy() {
        joined.forEach(Entity::discard);
    }

    @Test
    void anAngryGolemDropsIronBlocksAndEmeraldsWithAnXpFloor() {
        IronGolem angry = new IronGolem(EntityTypes.IRON_GOLEM, raid());
        angry.getPersistentData().putBoolean(AngryGolem.TAG, true);
        List<ItemEntity> drops = Hits.drops(angry, angry.damageSources().generic());
        int iron = drops.stream().filter(d -> d.getItem().is(Items.IRON_BLOCK)).mapToInt(d -> d.getItem().getCount()).sum();
        int emeralds = drops.stream().filter(d -> d.getItem().is(Items.EMERALD)).mapToInt(d -> d.getItem().getCount()).sum();
        assertTrue(iron >= 2 && iron <= 4, "iron blocks " + iron);
        assertTrue(emeralds >= 3 && emeralds <= 8, "emeralds " + emeralds);
        IronGolem slain = new IronGolem(EntityTypes.IRON_GOLEM, raid());
        slain.getPersistentData().putBoolean(AngryGolem.TAG, true);
        ServerPlayer p = host.login("golemSlayer", false);
        long clock = raid().getDayTime(); // the overworld's, which raids share
        raid().setDayTime(clock - Math.floorMod(clock, 24000L) + 1000); // by day: a raid's night adds half again
        assertEquals((int) ExfilCraftConfig.ANGRY_GOLEM_XP.get(), Hits.experience(slain, p.damageSources().playerAttack(p)));
        raid().setDayTime(clock);
        IronGolem calm = new IronGolem(EntityTypes.IRON_GOLEM, raid());
        assertTrue(Hits.drops(calm, calm.damageSources().generic()).isEmpty());
    }

    @Test
    void theCaptainGetsIronAndAKeptBannerAndTheWarlordsBannerAlwaysDrops() {
        Pillager captain = new Pillager(EntityTypes.PILLAGER, raid());
        QuestActors.stamp(captain, PillagerCaptainHandler.PATROL_CAPTAIN_ID);
        joinRefused(captain, raid());
        assertTrue(captain.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE));
        assertFalse(captain.getItemBySlot(EquipmentSlot.HEAD).isEmpty(), "the banner");
        assertEquals(0f, captain.getDropChances().byEquipment(EquipmentSlot.HEAD), 1e-6);
        Pillager warlord = new Pillager(EntityTypes.PILLAGER, raid());
        QuestActors.stamp(warlord, PillagerCaptainHandler.WARLORD_ID);
        joinRefused(warlord, raid());
        assertTrue(warlord.getDropChances().byEquipment(EquipmentSlot.HEAD) > 1f);
    }

    @Test
    void aBoatTakesOneCrew() {
        Boat boat = new Boat(EntityTypes.OAK_BOAT, raid(), () -> Items.OAK_BOAT);
        Pillager first = new Pillager(EntityTypes.PILLAGER, raid()), second = new Pillager(EntityTypes.PILLAGER, raid());
        // Boarding as the crew's boat-seeking goal does: forced past the seat check, the mount event decides.
        assertTrue(first.startRiding(boat, true, true));
        assertFalse(second.startRiding(boat, true, true), "a boat takes one crew");
        assertEquals(List.of(first), boat.getPassengers());
        assertNull(second.getVehicle());
    }

    @Test
    void raidEndermenLoseTheirNearestTargetGoals() {
        EnderMan raidMan = new EnderMan(EntityTypes.ENDERMAN, raid());
        EnderMan owMan = new EnderMan(EntityTypes.ENDERMAN, host.server().overworld());
        for (EnderMan m : List.of(raidMan, owMan))
            m.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(m, Zombie.class, true));
        joinRefused(raidMan, raid());
        joinRefused(owMan, host.server().overworld());
        assertTrue(raidMan.targetSelector.getAvailableGoals().stream().noneMatch(w -> w.getGoal() instanceof NearestAttackableTargetGoal));
        assertEquals(1, owMan.targetSelector.getAvailableGoals().size());
    }

    @Test
    void aTetheredBossIsReleasedOnceAPlayerHitsIt() {
        ServerPlayer p = host.login("tetherBreaker", false);
        Zombie boss = new Zombie(EntityTypes.ZOMBIE, raid());
        boss.setPos(100, 64, 100);
        BossTether.hold(boss);
        Zombie other = new Zombie(EntityTypes.ZOMBIE, raid());
        boss.hurtServer(raid(), other.damageSources().source(DamageTypes.MOB_ATTACK, other), 1f);
        assertTrue(BossTether.isHeld(boss), "a mob's hit keeps it held");
        boss.hurtServer(raid(), p.damageSources().source(DamageTypes.PLAYER_ATTACK, p), 1f);
        assertFalse(BossTether.isHeld(boss));
        assertEquals((int) ExfilCraftConfig.STRUCTURE_GUARD_LEASH_RADIUS.get(), boss.getHomeRadius());
    }

    @Test
    void golemsForgiveADeadPlayerAndForgetAnExpiredGrudgeOnReload() {
        ServerPlayer p = host.login("grudgeVictim", false);
        p.teleportTo(host.server().overworld(), 900, 64, 900, Set.of(), 0f, 0f, false);
        IronGolem golem = new IronGolem(EntityTypes.IRON_GOLEM, host.server().overworld());
        golem.setPos(902, 64, 900);
        host.server().overworld().addFreshEntity(golem);
        golem.setPersistentAngerTarget(EntityReference.of(p));
        Hits.kill(p, p.damageSources().genericKill());
        assertNull(golem.getPersistentAngerTarget());

        IronGolem stale = new IronGolem(EntityTypes.IRON_GOLEM, host.server().overworld());
        stale.setPersistentAngerTarget(EntityReference.of(p));
        stale.setPersistentAngerEndTime(host.server().overworld().getGameTime() - 1);
        joinRefused(stale, host.server().overworld());
        assertNull(stale.getPersistentAngerTarget());
        IronGolem fresh = new IronGolem(EntityTypes.IRON_GOLEM, host.server().overworld());
        fresh.setPersistentAngerTarget(EntityReference.of(p));
        fresh.setPersistentAngerEndTime(host.server().overworld().getGameTime() + 400);
        joinRefused(fresh, host.server().overworld());
        assertNotNull(fresh.getPersistentAngerTarget());
    }

    @Test
    void plotTradersCannotBeHurtKilledOrTargetedAndResidentsNeverConvert() {
        ServerPlayer owner = host.login("traderKeeper", false);
        ServerLevel home = level(ModDimensions.homeLevelKey(owner.getUUID()));
        Villager trader = new Villager(EntityTypes.VILLAGER, home);
        trader.getPersistentData().putBoolean("exfilcraft:trader", true);
        trader.igniteForSeconds(4f);
        assertFalse(trader.hurtServer(home, owner.damageSources().source(DamageTypes.PLAYER_ATTACK, owner), 5f));
        assertFalse(trader.isOnFire());
        trader.setHealth(1f);
        trader.die(owner.damageSources().generic()); // a death that comes by no hit
        assertTrue(trader.isAlive());
        assertEquals(trader.getMaxHealth(), trader.getHealth(), 1e-4);
        Zombie aim = new Zombie(EntityTypes.ZOMBIE, home);
        aim.setTarget(trader);
        assertNull(aim.getTarget());

        PlotVillagerEntity pv = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        PlotResidents.configureResident(pv, 0, 0, 32);
        var convert = new LivingConversionEvent.Pre(pv, EntityTypes.ZOMBIE_VILLAGER);
        NeoForge.EVENT_BUS.post(convert);
        assertTrue(convert.isCanceled());
        var wild = new LivingConversionEvent.Pre(new Villager(EntityTypes.VILLAGER, home), EntityTypes.ZOMBIE_VILLAGER);
        NeoForge.EVENT_BUS.post(wild);
        assertFalse(wild.isCanceled());
    }

    private static boolean hasGoal(net.minecraft.world.entity.ai.goal.GoalSelector sel, Class<?> kind) {
        return sel.getAvailableGoals().stream().anyMatch(w -> kind.isInstance(w.getGoal()));
    }

    @Test
    void raidIllagersGetMeleeAndDoorAiButNotOutsideARaid() {
        Pillager swordsman = new Pillager(EntityTypes.PILLAGER, raid());
        swordsman.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        joinRefused(swordsman, raid());
        assertTrue(hasGoal(swordsman.goalSelector, net.minecraft.world.entity.ai.goal.MeleeAttackGoal.class));
        var vindicator = new net.minecraft.world.entity.monster.illager.Vindicator(EntityTypes.VINDICATOR, raid());
        joinRefused(vindicator, raid());
        assertTrue(hasGoal(vindicator.goalSelector, com.renrito.exfilcraft.raid.OpenUnlockedDoorGoal.class));
        var wild = new net.minecraft.world.entity.monster.illager.Vindicator(EntityTypes.VINDICATOR, host.server().overworld());
        joinRefused(wild, host.server().overworld());
        assertFalse(hasGoal(wild.goalSelector, com.renrito.exfilcraft.raid.OpenUnlockedDoorGoal.class));
    }

    @Test
    void raidMonstersHuntRaidersButWarExemptCastersAndGoldHelmetsAreSpared() {
        Zombie z = new Zombie(EntityTypes.ZOMBIE, raid());
        joinRefused(z, raid());
        assertTrue(hasGoal(z.targetSelector, NearestAttackableTargetGoal.class), "monsters hunt raiders");
        var evoker = new net.minecraft.world.entity.monster.illager.Evoker(EntityTypes.EVOKER, raid());
        joinRefused(evoker, raid());
        assertFalse(hasGoal(evoker.targetSelector, NearestAttackableTargetGoal.class), "casters stay out of the war");
        z.setTarget(evoker);
        assertNull(z.getTarget());
        Pillager gilded = new Pillager(EntityTypes.PILLAGER, raid());
        gilded.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GOLDEN_HELMET));
        var piglin = new net.minecraft.world.entity.monster.zombie.ZombifiedPiglin(EntityTypes.ZOMBIFIED_PIGLIN, raid());
        piglin.setTarget(gilded);
        assertNull(piglin.getTarget());
        Pillager foe = new Pillager(EntityTypes.PILLAGER, raid());
        z.setTarget(foe);
        assertSame(foe, z.getTarget());
    }

    @Test
    void raidZombiesRollGearOnceAndOverworldOnesNever() {
        int geared = 0;
        for (int i = 0; i < 60; i++) {
            Zombie z = new Zombie(EntityTypes.ZOMBIE, raid());
            joinRefused(z, raid());
            assertTrue(z.getPersistentData().getBooleanOr("exfilcraft:gear_rolled", false));
            for (EquipmentSlot s : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.MAINHAND))
                if (!z.getItemBySlot(s).isEmpty()) geared++;
        }
        assertTrue(geared > 0, "some raid zombies are armed");
        for (int i = 0; i < 60; i++) {
            Zombie z = new Zombie(EntityTypes.ZOMBIE, host.server().overworld());
            joinRefused(z, host.server().overworld());
            assertTrue(z.getItemBySlot(EquipmentSlot.CHEST).isEmpty() && z.getMainHandItem().isEmpty());
        }
    }

    @Test
    void aHitEndsAHornRout() {
        var vindicator = new net.minecraft.world.entity.monster.illager.Vindicator(EntityTypes.VINDICATOR, raid());
        com.renrito.exfilcraft.entity.HornRoutGoal.rout(vindicator, new net.minecraft.world.phys.Vec3(0, 64, 0), 200);
        assertTrue(com.renrito.exfilcraft.entity.HornRoutGoal.isRouted(vindicator));
        ServerPlayer p = host.login("routBreaker", false);
        vindicator.hurtServer(raid(), p.damageSources().source(DamageTypes.PLAYER_ATTACK, p), 1f);
        assertFalse(com.renrito.exfilcraft.entity.HornRoutGoal.isRouted(vindicator));
    }

    @Test
    void aMiniItsOwnerRevokedIsDiscardedWhenItLoads() {
        ServerPlayer owner = host.login("miniRevoker", false);
        var kept = new com.renrito.exfilcraft.entity.MiniWardenEntity(ModEntities.MINI_WARDEN.get(), host.server().overworld());
        var revoked = new com.renrito.exfilcraft.entity.MiniWardenEntity(ModEntities.MINI_WARDEN.get(), host.server().overworld());
        kept.setOwnerUuid(owner.getUUID());
        revoked.setOwnerUuid(owner.getUUID());
        com.renrito.exfilcraft.registry.ModAttachments.get(owner).revokedMinis.add(revoked.getUUID());
        try {
            joinRefused(kept, host.server().overworld());
            joinRefused(revoked, host.server().overworld());
            assertFalse(kept.isRemoved());
            assertTrue(revoked.isRemoved());
        } finally {
            com.renrito.exfilcraft.registry.ModAttachments.get(owner).revokedMinis.remove(revoked.getUUID());
        }
    }

    @Test
    void theArenaWitherJoinsWithItsGoalAndHiddenBarAndAPunchTurnsItsSkullAround() {
        ServerLevel ow = host.server().overworld();
        var wither = new net.minecraft.world.entity.boss.wither.WitherBoss(EntityTypes.WITHER, ow);
        wither.addTag("exfilcraft_sky_wither");
        assertFalse(joinRefused(wither, ow), "the arena wither is let in");
        assertTrue(hasGoal(wither.goalSelector, com.renrito.exfilcraft.entity.SkyWitherGoal.class));
        assertFalse(wither.getBossEvent().isVisible());
        wither.setAlternativeTarget(0, 42);
        host.tick();
        assertEquals(0, wither.getAlternativeTarget(0), "the middle head's own target is cleared");

        ServerPlayer p = host.login("skullPuncher", false);
        var skull = new net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull(ow, wither, net.minecraft.world.phys.Vec3.ZERO);
        skull.setDangerous(true);
        p.attack(skull);
        assertSame(p, skull.getOwner());
        var harmless = new net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull(ow, wither, net.minecraft.world.phys.Vec3.ZERO);
        p.attack(harmless);
        assertSame(wither, harmless.getOwner(), "only blue skulls can be punched back");
    }

    @Test
    void anArrowThatMeetsALiveWitherSkullTurnsItToTheArchersSideAndFliesOn() {
        ServerLevel ow = host.server().overworld();
        ServerPlayer archer = host.login("skullShooter", false);
        archer.teleportTo(ow, 960.5, 64, 600.5, Set.of(), 0f, 0f, false);
        var wither = new net.minecraft.world.entity.boss.wither.WitherBoss(EntityTypes.WITHER, ow);
        var skull = new net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull(ow, wither, net.minecraft.world.phys.Vec3.ZERO);
        skull.setDangerous(true);
        skull.setPos(960.5, 65.5, 606.5);
        ow.addFreshEntity(skull);
        var arrow = new net.minecraft.world.entity.projectile.arrow.Arrow(ow, archer, new ItemStack(Items.ARROW), new ItemStack(Items.BOW));
        arrow.shoot(0, 65.5 - arrow.getY(), 6, 1.5F, 0F);
        ow.addFreshEntity(arrow);
        for (int i = 0; i < 8; i++) host.tick();
        assertSame(archer, skull.getOwner(), "the skull now flies for the archer");
        assertTrue(arrow.getZ() > 608, "the arrow's impact was called off, so it flew on: " + arrow.getZ());
        arrow.discard();
        skull.discard();
        host.logout(archer);
    }

    @Test
    void aPetTamedInARaidIsTrackedFollowedAcrossChunksAndForgottenWhenKilled() {
        ServerLevel raid = raid();
        ServerPlayer owner = host.login("raidTamer", false);
        owner.teleportTo(raid, 0.5, 64, 0.5, Set.of(), 0f, 0f, false);
        @SuppressWarnings({"unchecked", "rawtypes"})
        var pet = new net.minecraft.world.entity.TamableAnimal((net.minecraft.world.entity.EntityType) EntityTypes.PARROT, raid);
        pet.setPos(4, 64, 4);
        assertFalse(joinRefused(pet, raid));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.AnimalTameEvent(pet, owner));
        assertTrue(com.renrito.exfilcraft.pet.CompanionTracker.isTracked(host.server(), pet.getUUID()));
        pet.setPos(90, 70, 40); // into another chunk section
        var seen = com.renrito.exfilcraft.pet.CompanionTracker.recordsFor(raid, owner.getUUID());
        assertEquals(90, seen.get(0).x());
        pet.kill(raid);
        Ticking.until(pet::isRemoved); // a dead mob leaves its level 20 ticks on
        assertFalse(com.renrito.exfilcraft.pet.CompanionTracker.isTracked(host.server(), pet.getUUID()));
    }

    @Test
    void aDeployedMiniFollowsItsOwnerIntoTheNextDimension() {
        ServerPlayer owner = host.login("miniWalker", false);
        ServerLevel home = owner.level();
        var mini = new com.renrito.exfilcraft.entity.MiniWardenEntity(ModEntities.MINI_WARDEN.get(), home);
        mini.setOwnerUuid(owner.getUUID());
        mini.setPos(owner.getX() + 1, owner.getY(), owner.getZ());
        home.addFreshEntity(mini);
        com.renrito.exfilcraft.registry.ModAttachments.get(owner).deployedMiniEntity = mini.getUUID();
        ServerLevel ow = host.server().overworld();
        owner.teleportTo(ow, 950.5, 64, 950.5, Set.of(), 0f, 0f, false);
        var arrived = java.util.stream.StreamSupport.stream(ow.getAllEntities().spliterator(), false)
                .filter(e -> e instanceof com.renrito.exfilcraft.entity.AbstractMiniEntity m && owner.getUUID().equals(m.getOwnerUuid()))
                .findFirst().orElseThrow();
        assertTrue(arrived.distanceTo(owner) < 8, "lands beside its owner");
        assertTrue(mini.isRemoved() || mini.level() == ow, "it left the plot");
    }
}
