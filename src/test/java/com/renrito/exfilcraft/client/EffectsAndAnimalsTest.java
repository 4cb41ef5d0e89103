package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.item.BreedingKibbleItem;
import com.renrito.exfilcraft.item.QuiverItem;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.pet.CompanionTracker;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The game's effects and animals from typed lines: poison, wither and harming hurt; shears take a sheep's wool, and it
 * stays shorn after a restart; fed animals breed (at home only on kibble); a wolf fed bones is tamed and travels on its
 * owner's lead to the lobby and back; the mod's ammo is in minecraft:arrows.
 */
class EffectsAndAnimalsTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    // An operator on ground no other test uses, in the level.
    private static ServerPlayer operatorAt(String name, ResourceKey<Level> dim, int x, int z) {
        operator(name);
        moveTo(dim);
        tp(x + 0.5, z + 0.5);
        return client().serverPlayer();
    }

    private static void tp(double x, double z) {
        assertEquals(1, host().run(String.format(Locale.ROOT, "/tp @s %.3f 64 %.3f", x, z)));
    }

    // The player steps onto the spot, spawns one of the kind there by the mod's command, and steps back.
    private static <T extends Entity> T spawnAt(ServerPlayer p, String id, Class<T> type, double x, double z) {
        Vec3 from = p.position();
        tp(x, z);
        host().run("/exfilcraft spawn " + id + " 1 0");
        T spawned = p.level().getEntitiesOfClass(type, p.getBoundingBox().inflate(0.5), Entity::isAlive).getFirst();
        tp(from.x, from.z);
        return spawned;
    }

    // The player, given the item, holds it and uses it on the entity in front of them.
    private static void useOn(ServerPlayer p, Item item, Entity target) {
        if (!p.getMainHandItem().is(item)) select(p, item);
        standLookingAt(p.blockPosition(), target.getBoundingBox().getCenter());
        key("key.use");
    }

    // The player throws the held splash potion at the entity five blocks off, out of hand's reach.
    private static void throwAt(ServerPlayer p, String potion, LivingEntity target) {
        assertEquals(1, host().run("/give @s splash_potion[potion_contents=" + potion + "]"));
        select(p, Items.SPLASH_POTION);
        standLookingAt(p.blockPosition(), target.getBoundingBox().getCenter());
        key("key.use");
    }

    @Test
    void aPoisonedVillagerLosesHealthOverTheEffectButNotBelowOne() {
        ServerPlayer p = operatorAt("poisoner", Level.OVERWORLD, 12100, 12300);
        Villager villager = spawnAt(p, "minecraft:villager", Villager.class, 12100.5, 12305.5);
        throwAt(p, "\"minecraft:strong_poison\"", villager);
        Ticking.until(() -> villager.hasEffect(MobEffects.POISON));
        assertTrue(villager.hasEffect(MobEffects.POISON), "the splash poisoned it");
        float lowest = villager.getHealth();
        for (int i = 0; i < 600 && villager.hasEffect(MobEffects.POISON); i++) {
            host().tick();
            lowest = Math.min(lowest, villager.getHealth());
        }
        assertFalse(villager.hasEffect(MobEffects.POISON), "the effect ran out");
        assertEquals(1.0F, lowest, 1e-4, "hurt down to one, never below");
        assertTrue(villager.isAlive());
        villager.discard();
    }

    @Test
    void aWitherSkeletonsHitWithersAndTheWitherHurtsOnItsOwn() {
        ServerPlayer p = operatorAt("witherer", Level.OVERWORLD, 12200, 12300);
        assertFalse(p.isCreative(), "a survival player");
        host().run("/exfilcraft spawn minecraft:wither_skeleton 1 3");
        Ticking.until(() -> p.hasEffect(MobEffects.WITHER));
        assertTrue(p.hasEffect(MobEffects.WITHER), "its hit withered the player");
        p.level().getEntitiesOfClass(WitherSkeleton.class, p.getBoundingBox().inflate(8)).forEach(Entity::discard);
        boolean hurtAlone = false;
        float last = p.getHealth();
        for (int i = 0; i < 200 && !hurtAlone && p.hasEffect(MobEffects.WITHER); i++) {
            host().tick();
            hurtAlone = p.getHealth() < last;
            last = p.getHealth();
        }
        assertTrue(hurtAlone, "with nothing near, the wither hurt");
    }

    @Test
    void aSplashOfHarmingHurtsAtOnce() {
        ServerPlayer p = operatorAt("harmer", Level.OVERWORLD, 12250, 12300);
        Villager harmed = spawnAt(p, "minecraft:villager", Villager.class, 12250.5, 12305.5);
        throwAt(p, "\"minecraft:harming\"", harmed);
        Ticking.until(() -> harmed.getHealth() < harmed.getMaxHealth());
        float after = harmed.getHealth();
        assertTrue(after <= harmed.getMaxHealth() - 3, "up to 6 at once, by its share: " + after);
        assertFalse(harmed.hasEffect(MobEffects.INSTANT_DAMAGE), "instant: nothing lasts");
        assertEquals(p, harmed.getLastHurtByMob(), "the thrower hurt it");
        harmed.discard();
    }

    @Test
    void harmingHealsTheUndeadInstead() {
        ServerPlayer p = operatorAt("undeadMender", Level.OVERWORLD, 12300, 12300);
        Zombie zombie = spawnAt(p, "minecraft:zombie", Zombie.class, 12300.5, 12305.5);
        zombie.setNoAi(true); // left standing where the splash lands
        zombie.setHealth(10.0F);
        throwAt(p, "\"minecraft:harming\"", zombie);
        Ticking.until(() -> zombie.getHealth() > 10.0F);
        assertTrue(zombie.getHealth() > 10.0F, "healed: " + zombie.getHealth());
        zombie.discard();
    }

    @Test
    void shearsOnASheepDropItsWoolAndItStaysShornAfterARestart() {
        ServerPlayer p = operatorAt("shearer", Level.OVERWORLD, 12400, 12300);
        Sheep sheep = spawnAt(p, "minecraft:sheep", Sheep.class, 12400.5, 12302.5);
        UUID id = sheep.getUUID();
        hold(p, Items.SHEARS);
        useOn(p, Items.SHEARS, sheep);
        assertTrue(sheep.isSheared());
        client().sync();
        assertTrue(((Sheep) net.minecraft.client.Minecraft.getInstance().level.getEntity(sheep.getId())).isSheared(),
                "the client's sheep is shorn too");
        assertEquals(1, p.getMainHandItem().getDamageValue(), "the shears wore by one");
        int wool = p.level().getEntitiesOfClass(ItemEntity.class, sheep.getBoundingBox().inflate(3),
                e -> e.getItem().is(Items.WHITE_WOOL)).stream().mapToInt(e -> e.getItem().getCount()).sum()
                + Net.count(p, Items.WHITE_WOOL);
        assertTrue(wool >= 1 && wool <= 3, "one to three white wool: " + wool);
        useOn(p, Items.SHEARS, sheep);
        assertEquals(1, p.getMainHandItem().getDamageValue(), "a shorn sheep takes no second shearing");

        host().restart();
        operator("shearer");
        ServerLevel overworld = host().server().overworld();
        assertInstanceOf(Sheep.class, overworld.getEntity(id), "the sheep came back");
        assertTrue(((Sheep) overworld.getEntity(id)).isSheared(), "still shorn");
        overworld.getEntity(id).discard();
    }

    @Test
    void twoCowsFedWheatAtHomeMakeNoCalfButKibbleOnTwoSheepThereMakesALamb() {
        // The server's owner locks breeding at home in the mod's config (on by default).
        ExfilCraftConfig.PASSIVE_MOB_BREEDING.set(false);
        try {
            breedAtHome();
        } finally {
            ExfilCraftConfig.PASSIVE_MOB_BREEDING.set(true);
        }
    }

    private static void breedAtHome() {
        ServerPlayer p = operator("homeBreeder");
        ServerLevel home = p.level();
        double x = p.getX(), z = p.getZ();
        Cow a = spawnAt(p, "minecraft:cow", Cow.class, x - 1, z + 2);
        Cow b = spawnAt(p, "minecraft:cow", Cow.class, x + 1, z + 2);
        assertEquals(1, host().run("/give @s wheat 3"));
        useOn(p, Items.WHEAT, a);
        useOn(p, Items.WHEAT, a);
        assertEquals(2, Net.count(p, Items.WHEAT), "a cow in love takes no more");
        useOn(p, Items.WHEAT, b);
        assertTrue(a.isInLove() && b.isInLove(), "both fed");
        assertEquals(1, Net.count(p, Items.WHEAT), "one wheat each");
        Ticking.until(() -> !a.isInLove() && !b.isInLove());
        assertFalse(a.isInLove() || b.isInLove(), "their love was spent on a birth the plot's lock stopped");
        assertTrue(home.getEntitiesOfClass(Cow.class, a.getBoundingBox().inflate(8), Cow::isBaby).isEmpty(), "no calf");
        a.discard();
        b.discard();

        Sheep ewe = spawnAt(p, "minecraft:sheep", Sheep.class, x - 1, z + 2);
        Sheep ram = spawnAt(p, "minecraft:sheep", Sheep.class, x + 1, z + 2);
        assertEquals(1, host().run("/give @s " + id(ModItems.BREEDING_KIBBLE.get()) + " 2"));
        useOn(p, ModItems.BREEDING_KIBBLE.get(), ewe);
        useOn(p, ModItems.BREEDING_KIBBLE.get(), ram);
        assertTrue(ewe.getPersistentData().getBooleanOr(BreedingKibbleItem.FLAG, false));
        Ticking.until(() -> !home.getEntitiesOfClass(Sheep.class, ewe.getBoundingBox().inflate(8), Sheep::isBaby).isEmpty());
        List<Sheep> lambs = home.getEntitiesOfClass(Sheep.class, ewe.getBoundingBox().inflate(8), Sheep::isBaby);
        assertEquals(1, lambs.size(), "a lamb");
        assertFalse(ewe.getPersistentData().getBooleanOr(BreedingKibbleItem.FLAG, false), "the kibble spent on it");
        assertTrue(ewe.getAge() > 0 && ram.getAge() > 0, "the parents wait before breeding again");
        lambs.forEach(Entity::discard);
        ewe.discard();
        ram.discard();
    }

    @Test
    void aWolfFedBonesInARaidIsTamedNotedAmongTheCompanionsAndTravelsWithItsOwnerHomeToTheLobbyAndBack() {
        ServerPlayer p = operatorAt("wolfTamer", RAID, 420, 300);
        untilRaidOpen();
        Wolf wolf = spawnAt(p, "minecraft:wolf", Wolf.class, 420.5, 302.5);
        assertEquals(1, host().run("/give @s bone 64"));
        for (int tries = 0; tries < 40 && !wolf.isTame(); tries++) useOn(p, Items.BONE, wolf);
        assertTrue(wolf.isTame(), "tamed within forty bones");
        assertTrue(wolf.isOwnedBy(p));
        assertTrue(wolf.isOrderedToSit(), "a newly tamed wolf sits");
        assertTrue(Net.count(p, Items.BONE) < 64, "bones eaten");
        assertEquals(p.getUUID(), CompanionTracker.ownerOf(host().server(), wolf.getUUID()), "noted among the companions");

        assertEquals(1, host().run("/exfilcraft extract"));
        assertTrue(ModDimensions.isHomeLevel(p.level().dimension()), "home");
        Wolf arrived = p.level().getEntitiesOfClass(Wolf.class, p.getBoundingBox().inflate(8),
                w -> w.getUUID().equals(wolf.getUUID())).stream().findFirst().orElse(null);
        assertNotNull(arrived, "the wolf came home with its owner");
        assertTrue(arrived.isTame() && arrived.isOwnedBy(p), "still hers");

        // The raid's summary closed, and the wolf on her lead, she deploys to the Market from the plot trader's page.
        assertInstanceOf(RaidSummaryScreen.class, screen());
        host().run("!close");
        assertEquals(1, host().run("/give @s lead"));
        useOn(p, Items.LEAD, arrived);
        assertTrue(arrived.isLeashed() && arrived.getLeashHolder() == p, "on her lead");
        assertEquals(0, Net.count(p, Items.LEAD), "the lead spent");
        host().run("/exfilcraft plot setspawn");
        host().run("/exfilcraft trader reset");
        host().run("!key key.use");
        client().tick();
        host().run("!click Open");
        host().run("!click Deploy");
        host().run("!click Confirm");
        assertTrue(ModDimensions.isLobbyLevel(p.level().dimension()), "in the Market");
        assertNotNull(ledWolf(p, wolf.getUUID()), "the wolf came along on her lead");

        // Back through the Market's portal.
        ServerLevel lobby = (ServerLevel) p.level();
        BlockPos portal = BlockPos.betweenClosedStream(new net.minecraft.world.phys.AABB(p.blockPosition()).inflate(6))
                .filter(at -> lobby.getBlockState(at).is(ModBlocks.EXTRACTION_PORTAL.get())).findFirst()
                .orElseThrow().immutable();
        host().run(String.format(Locale.ROOT, "/tp @s %.1f %d %.1f", portal.getX() + 0.5, portal.getY(), portal.getZ() + 0.5));
        Ticking.until(() -> ModDimensions.isHomeLevel(p.level().dimension()));
        Wolf back = ledWolf(p, wolf.getUUID());
        assertNotNull(back, "home again on her lead");
        back.discard();
    }

    // The wolf of that id on the player's lead, within a few blocks of them in their level.
    private static Wolf ledWolf(ServerPlayer p, UUID id) {
        return p.level().getEntitiesOfClass(Wolf.class, p.getBoundingBox().inflate(4),
                w -> w.getUUID().equals(id) && w.getLeashHolder() == p).stream().findFirst().orElse(null);
    }

    // The player, facing south along the open ground, shoots the held weapon: the use key held for ticks, let go.
    private static AbstractArrow shoot(ServerPlayer p, int ticks, Item ammo) {
        standLookingAt(p.blockPosition(), p.position().add(0, 1.62, 30));
        List<AbstractArrow> before = arrows(p);
        assertEquals(1, host().run("!key key.use " + ticks));
        Ticking.until(() -> arrows(p).size() > before.size());
        List<AbstractArrow> shot = arrows(p);
        shot.removeAll(before);
        assertEquals(1, shot.size(), "one shot");
        assertTrue(shot.getFirst().getPickupItemStackOrigin().is(ammo), "shot " + id(ammo) + ": "
                + shot.getFirst().getPickupItemStackOrigin());
        return shot.getFirst();
    }

    private static List<AbstractArrow> arrows(ServerPlayer p) {
        return new java.util.ArrayList<>(p.level().getEntitiesOfClass(AbstractArrow.class,
                p.getBoundingBox().inflate(64), a -> a.getOwner() == p));
    }

    @Test
    void aBowShootsReinforcedAndEchoArrowsFromTheInventoryAndFromAQuiver() {
        ServerPlayer p = operatorAt("modArcher", Level.OVERWORLD, 12600, 12300);
        assertFalse(p.isCreative(), "a survival player");
        assertEquals(1, host().run("/give @s bow"));
        select(p, Items.BOW);
        for (Item ammo : List.of(ModItems.REINFORCED_ARROWS.get(), ModItems.ECHO_ARROW.get())) {
            assertEquals(1, host().run("/give @s " + id(ammo)));
            shoot(p, 20, ammo);
            assertEquals(0, Net.count(p, ammo), "the arrow was spent from the inventory");
        }
        for (Item ammo : List.of(ModItems.REINFORCED_ARROWS.get(), ModItems.ECHO_ARROW.get())) {
            assertEquals(1, host().run("/give @s " + id(ModItems.QUIVER.get()) + "[bundle_contents=[{id:\"" + id(ammo)
                    + "\",count:2}]]"));
            shoot(p, 20, ammo);
            host().tick(); // the quiver is charged for the shot after the player's tick
            ItemStack quiver = p.getInventory().getNonEquipmentItems().stream()
                    .filter(s -> s.is(ModItems.QUIVER.get())).findFirst().orElseThrow();
            assertEquals(1, QuiverItem.firstMatching(quiver, s -> s.is(ammo)).getCount(), "one left in the quiver");
            quiver.shrink(1); // set aside, so the next quiver is the one drawn from
        }
        arrows(p).forEach(Entity::discard);
    }

    @Test
    void aCrossbowLoadsAndShootsABoltAndATippedBolt() {
        ServerPlayer p = operatorAt("boltShooter", Level.OVERWORLD, 12700, 12300);
        assertFalse(p.isCreative(), "a survival player");
        assertEquals(1, host().run("/give @s crossbow"));
        select(p, Items.CROSSBOW);
        for (Item ammo : List.of(ModItems.BOLT.get(), ModItems.TIPPED_BOLT.get())) {
            assertEquals(1, host().run("/give @s " + id(ammo)
                    + (ammo == ModItems.TIPPED_BOLT.get() ? "[potion_contents=\"minecraft:slowness\"]" : "")));
            assertEquals(1, host().run("!key key.use 30"));
            for (int i = 0; i < 32; i++) host().tick();
            assertTrue(CrossbowItem.isCharged(p.getMainHandItem()), "loaded with " + id(ammo));
            assertEquals(0, Net.count(p, ammo), "taken from the inventory");
            shoot(p, 1, ammo);
            assertFalse(CrossbowItem.isCharged(p.getMainHandItem()), "shot");
        }
        arrows(p).forEach(Entity::discard);
    }
}
