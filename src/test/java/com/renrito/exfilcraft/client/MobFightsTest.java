package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.block.BackpackBlockEntity;
import com.renrito.exfilcraft.block.RewardChestBlockEntity;
import com.renrito.exfilcraft.block.VillageRewardChestBlock;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.BonecallerEntity;
import com.renrito.exfilcraft.entity.ChargedPrimedTnt;
import com.renrito.exfilcraft.entity.TargetStands;
import com.renrito.exfilcraft.item.RegrowthKibbleItem;
import com.renrito.exfilcraft.quest.Givers;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidLevels;
import com.renrito.exfilcraft.raid.WorldSchematic;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Mobs that walk up and fight, what a hit pushes, what eggs, stands and TNT put into the world, and a boss slain for its
 * cache, from typed lines.
 */
class MobFightsTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    // The player, standing where they are, uses the held item on the floor n blocks south; what stands there after.
    private static <T extends Entity> T useOnFloorSouth(ServerPlayer p, int n, Class<T> type) {
        BlockPos stand = p.blockPosition(), floor = stand.south(n).below();
        standLookingAt(stand, Vec3.atCenterOf(floor).add(0, 0.5, 0));
        key("key.use");
        List<T> there = p.level().getEntitiesOfClass(type, new AABB(floor.above()), Entity::isAlive);
        assertEquals(1, there.size(), "one " + type.getSimpleName() + " placed");
        return there.getFirst();
    }

    // An operator on ground no other test uses, in the level.
    private static ServerPlayer operatorAt(String name, ResourceKey<Level> dim, int x, int z) {
        operator(name);
        return at(dim, x, z);
    }

    // The server moves the local player into the level, and a typed /tp onto that ground.
    private static ServerPlayer at(ResourceKey<Level> dim, int x, int z) {
        moveTo(dim);
        host().run(String.format(Locale.ROOT, "/tp @s %d.5 64 %d.5", x, z));
        return client().serverPlayer();
    }

    @Test
    void zombiesWalkUpAndHurtThePlayerAndARaisedShieldTakesTheBlowAndWears() {
        ServerPlayer p = operatorAt("zombieBait", Level.OVERWORLD, 11100, 11200);
        host().run("/exfilcraft spawn minecraft:zombie 1 4");
        Zombie zombie = p.level().getEntitiesOfClass(Zombie.class, p.getBoundingBox().inflate(6)).getFirst();
        Ticking.until(() -> p.getHealth() < p.getMaxHealth());
        assertTrue(p.getHealth() < p.getMaxHealth(), "the zombie walked up and hit");
        assertEquals(3f, p.getMaxHealth() - p.getHealth(), 1e-4, "its attack damage");

        p.setHealth(p.getMaxHealth());
        ItemStack shield = new ItemStack(Items.SHIELD);
        p.setItemInHand(InteractionHand.OFF_HAND, shield); // no key line fills the off hand
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f 0 -90", p.getX(), p.getY(), p.getZ()));
        host().run("!key key.use 60");
        zombie.swinging = false;
        Ticking.until(() -> zombie.swinging);
        assertTrue(p.isBlocking());
        assertEquals(p.getMaxHealth(), p.getHealth(), 1e-4, "the raised shield took the blow");
        assertTrue(shield.getDamageValue() > 0, "the shield handler leaves a player's shield its wear");
        zombie.discard();
    }

    @Test
    void anIronChestplateTakesItsShareOfAZombiesHitAndTwoHitsWithinHalfASecondCountOnce() {
        ServerPlayer p = operatorAt("ironWearer", Level.OVERWORLD, 11700, 11200);
        hold(p, Items.IRON_CHESTPLATE);
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f 0 -90", p.getX(), p.getY(), p.getZ()));
        key("key.use");
        host().run("/exfilcraft spawn minecraft:zombie 2 0"); // both on the player: in reach at once
        List<Zombie> zombies = p.level().getEntitiesOfClass(Zombie.class, p.getBoundingBox().inflate(1));
        Ticking.until(() -> zombies.stream().allMatch(z -> z.swinging));
        assertEquals(3f * (1 - 4.5f / 25), p.getMaxHealth() - p.getHealth(), 1e-4,
                "one zombie's 3, less the chestplate's 6 armour's share; the other's hit within half a second adds nothing");
        zombies.forEach(Entity::discard);
    }

    @Test
    void aZombieHittingEnderiteArmourWithAWallBehindItIsThrownOnlyAsFarAsTheWallLeavesRoom() {
        ServerPlayer p = operatorAt("enderiteWalled", Level.OVERWORLD, 11900, 11200);
        BlockPos stand = p.blockPosition();
        host().run("/give @s minecraft:stone 3");
        select(p, Items.STONE);
        for (int s = 2; s >= 0; s--) { // a wall two blocks east, farthest first so none stands in the way of the next
            standLookingAt(stand, Vec3.atCenterOf(stand.east(2).south(s).below()).add(0, 0.5, 0));
            key("key.use");
        }
        assertTrue(p.level().getBlockState(stand.east(2).south()).is(Blocks.STONE), "the wall stands");
        hold(p, ModItems.ENDERITE_CHESTPLATE.get());
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f 0 -90", p.getX(), p.getY(), p.getZ()));
        key("key.use");
        hold(p, Items.ZOMBIE_SPAWN_EGG);
        standLookingAt(stand, Vec3.atCenterOf(stand.east().south().below()).add(0, 0.5, 0));
        key("key.use");
        Zombie zombie = p.level().getEntitiesOfClass(Zombie.class, new AABB(stand.east().south())).getFirst();
        Vec3 from = zombie.position();
        Ticking.until(() -> p.getHealth() < p.getMaxHealth());
        // Thrown south-east, away from her: the full throw and the three-quarter and half ones reach into the wall.
        double quarter = 0.25 * ExfilCraftConfig.ENDERITE_SHOVE_BACK.get() * Math.sqrt(0.5);
        assertEquals(from.x + quarter, zombie.getX(), 1e-3, "the quarter throw, short of the wall");
        assertEquals(from.z + quarter, zombie.getZ(), 1e-3);
        assertFalse(zombie.getBoundingBox().intersects(new AABB(stand.east(2).south())), "outside the wall");
        zombie.discard();
    }

    // The raid's own hostiles near the player, and what they threw or shot, are taken away (all but kept): the fight
    // stays the test's own however many the raid brings. True, so it can run inside a wait.
    private static boolean clearHostilesBut(ServerPlayer p, Entity kept) {
        AABB around = p.getBoundingBox().inflate(48);
        p.level().getEntitiesOfClass(Entity.class, around, e -> e != kept && (e instanceof net.minecraft.world.entity.monster.Enemy
                || e instanceof net.minecraft.world.entity.projectile.Projectile shot && shot.getOwner() != kept))
                .forEach(Entity::discard);
        return true;
    }

    @Test
    void aSkeletonInARaidShootsArrowsAtThePlayer() {
        ServerPlayer p = operatorAt("skeletonTarget", RAID, 360, 300);
        untilRaidOpen();
        clearHostilesBut(p, null);
        host().run("/exfilcraft spawn minecraft:skeleton 1 8");
        Skeleton skeleton = p.level().getEntitiesOfClass(Skeleton.class, p.getBoundingBox().inflate(12)).getFirst();
        assertTrue(skeleton.getMainHandItem().is(Items.BOW), "spawned with its bow");
        Ticking.until(() -> clearHostilesBut(p, skeleton)
                && !p.level().getEntitiesOfClass(AbstractArrow.class, p.getBoundingBox().inflate(12)).isEmpty());
        assertEquals(skeleton, p.level().getEntitiesOfClass(AbstractArrow.class, p.getBoundingBox().inflate(12))
                .getFirst().getOwner(), "its arrow");
        Ticking.until(() -> clearHostilesBut(p, skeleton) && p.getHealth() < p.getMaxHealth());
        assertSame(skeleton, p.getLastHurtByMob(), "shot");
        skeleton.discard();
    }

    @Test
    void anArrowShotAlongARowOfMobsHurtsOnlyTheFirstAndATippedOneGivesItThePotionsEffect() {
        ServerPlayer p = operatorAt("rowArcher", Level.OVERWORLD, 11800, 11200);
        BlockPos stand = p.blockPosition();
        List<Animal> row = new java.util.ArrayList<>();
        for (int n = 3; n <= 7; n += 2) {
            host().run(String.format(Locale.ROOT, "/tp @s %d.5 64 %d.5", stand.getX(), stand.getZ() + n));
            host().run("/exfilcraft spawn minecraft:cow 1 0");
            row.add(p.level().getEntitiesOfClass(Animal.class, p.getBoundingBox()).getFirst());
        }
        host().run("/give @s bow");
        host().run("/give @s tipped_arrow[potion_contents=\"minecraft:slowness\"]");
        select(p, Items.BOW);
        standLookingAt(stand, row.getFirst().getBoundingBox().getCenter());
        host().run("!key key.use 20");
        for (int i = 0; i < 30; i++) host().tick();
        assertTrue(row.get(0).getHealth() < row.get(0).getMaxHealth(), "the first is hurt");
        assertTrue(row.get(0).getEffect(MobEffects.SLOWNESS).getDuration() <= 1800 / 8, "an eighth of the potion's slowness");
        assertEquals(row.get(1).getMaxHealth(), row.get(1).getHealth(), "the arrow was spent on the first");
        assertEquals(row.get(2).getMaxHealth(), row.get(2).getHealth());
        row.forEach(Entity::discard);
    }

    @Test
    void aPlayerWhoLogsOutTakesNoMoreHits() {
        ServerPlayer p = operatorAt("zombieQuitter", Level.OVERWORLD, 11600, 11200);
        host().run("/exfilcraft spawn minecraft:zombie 1 4");
        Ticking.until(() -> p.getHealth() < p.getMaxHealth());
        float left = p.getHealth();
        leave();
        for (int i = 0; i < 60; i++) host().tick();
        assertEquals(left, p.getHealth(), "the zombie let go of the player who left");
        p.level().getEntitiesOfClass(Zombie.class, p.getBoundingBox().inflate(8)).forEach(Entity::discard);
    }

    @Test
    void wornEchoArmourRingsAZombiesHitIntoTheVillagerBeside() {
        ServerPlayer p = operatorAt("echoWearer", Level.OVERWORLD, 11200, 11200);
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.ECHO_CHESTPLATE.get())); // no key line wears it
        hold(p, Items.VILLAGER_SPAWN_EGG);
        Villager beside = useOnFloorSouth(p, 1, Villager.class);
        host().run("/exfilcraft spawn minecraft:zombie 1 4");
        Ticking.until(() -> p.getHealth() < p.getMaxHealth());
        assertTrue(beside.getHealth() < beside.getMaxHealth(), "the hit rang out into the villager");
        p.level().getEntitiesOfClass(Zombie.class, p.getBoundingBox().inflate(8)).forEach(Entity::discard);
    }

    @Test
    void anEnderiteSwordsHitPullsTheStruckVillagerTowardThePlayer() {
        ServerPlayer p = operatorAt("enderiteYanker", Level.OVERWORLD, 11300, 11200);
        hold(p, Items.VILLAGER_SPAWN_EGG);
        Villager struck = useOnFloorSouth(p, 2, Villager.class);
        double from = struck.getZ();
        hold(p, ModItems.ENDERITE_SWORD.get());
        standLookingAt(p.blockPosition(), struck.getBoundingBox().getCenter());
        for (int i = 0; i < 20; i++) host().tick(); // a full swing
        key("key.attack");
        for (int i = 0; i < 20; i++) host().tick();
        assertTrue(struck.getZ() < from - 0.5, "pulled north, toward the player: " + from + " -> " + struck.getZ());
    }

    @Test
    void aSpawnEggAndAnArmourStandPlaceWhatTheyNameAndATargetMakesTheStandATargetStandThatShowsItsHits() {
        ServerPlayer p = operatorAt("standPlacer", Level.OVERWORLD, 11400, 11200);
        hold(p, Items.ZOMBIE_SPAWN_EGG);
        useOnFloorSouth(p, 2, Zombie.class).discard();
        hold(p, Items.ARMOR_STAND);
        ArmorStand stand = useOnFloorSouth(p, 2, ArmorStand.class);
        assertFalse(p.getInventory().contains(new ItemStack(Items.ARMOR_STAND)), "the stand was used up");
        hold(p, Items.TARGET);
        standLookingAt(p.blockPosition(), stand.getBoundingBox().getCenter());
        key("key.use");
        Entity target = p.level().getEntitiesOfClass(Entity.class, stand.getBoundingBox().inflate(1)).stream()
                .filter(TargetStands::isTargetStand).findFirst().orElseThrow(() -> new AssertionError("a target stand"));
        standLookingAt(p.blockPosition(), target.getBoundingBox().getCenter());
        try {
            key("key.attack");
            assertEquals(1, ClientStateHandlersTest.popupFrame().size(), "a damage number over the stand");
        } finally {
            TargetStandNumbers.clear();
        }
    }

    @Test
    void shearsShearASheepAndARegrowthKibbleStartsItsWoolRegrowing() {
        ServerPlayer p = operatorAt("shepherd", Level.OVERWORLD, 11700, 11200);
        assertEquals(1, host().run("/exfilcraft spawn minecraft:sheep 1 0"));
        Sheep sheep = p.level().getEntitiesOfClass(Sheep.class, p.getBoundingBox().inflate(1)).getFirst();
        hold(p, Items.SHEARS);
        standLookingAt(p.blockPosition().north(2), sheep.getBoundingBox().getCenter());
        key("key.use");
        assertTrue(sheep.isSheared(), "sheared");
        hold(p, ModItems.REGROWTH_KIBBLE.get());
        key("key.use");
        assertTrue(RegrowthKibbleItem.regrowing(sheep), "its wool is growing back");
        assertEquals(0, p.getInventory().countItem(ModItems.REGROWTH_KIBBLE.get()), "the kibble is eaten");
        sheep.discard();
    }

    @Test
    void chargedTntLitWithFlintAndSteelBlowsAHoleFiveBlocksWide() {
        ServerPlayer p = operatorAt("tntLighter", Level.OVERWORLD, 11500, 11200);
        BlockPos tnt = setDownAhead(p, ModItems.CHARGED_TNT.get());
        hold(p, Items.FLINT_AND_STEEL);
        standLookingAt(p.blockPosition(), Vec3.atCenterOf(tnt));
        key("key.use");
        assertFalse(p.level().getEntitiesOfClass(ChargedPrimedTnt.class, new AABB(tnt).inflate(1)).isEmpty(), "lit");
        host().run(String.format(Locale.ROOT, "/tp @s %d.5 64 %d.5", tnt.getX() + 30, tnt.getZ()));
        Ticking.until(() -> p.level().getEntitiesOfClass(ChargedPrimedTnt.class, new AABB(tnt).inflate(1)).isEmpty());
        assertTrue(p.level().getBlockState(tnt.below()).isAir(), "the floor under it is gone");
        assertTrue(p.level().getBlockState(tnt.below().east(4)).isAir(), "four blocks out: beyond plain TNT's reach");
        assertFalse(p.level().getBlockState(tnt.below().east(6)).isAir());
    }

    @Test
    void aPlayerKilledByZombiesInARaidLeavesTheirKitInADeathBackpack() {
        ServerPlayer p = operatorAt("zombieFodder", RAID, 300, 300);
        untilRaidOpen();
        host().run("/give @s minecraft:diamond 5");
        host().run("/exfilcraft spawn minecraft:zombie 8 2");
        ServerPlayer back = Ticking.respawned(p);
        assertNotSame(p, back);
        assertInstanceOf(BackpackBlockEntity.class, p.level().getBlockEntity(p.blockPosition()), "packed where they fell");
        BackpackBlockEntity pack = (BackpackBlockEntity) p.level().getBlockEntity(p.blockPosition());
        int diamonds = 0;
        for (int i = 0; i < pack.getContainerSize(); i++) if (pack.getItem(i).is(Items.DIAMOND)) diamonds += pack.getItem(i).getCount();
        assertEquals(5, diamonds);
        // The raid's own hostiles (a witch's potion) may land the last blow before the zombies do.
        String killer = "killed by " + p.getLastHurtByMob().getType().getDescription().getString();
        assertTrue(pack.mark().cause().getString().endsWith(killer), "the cause names the killer: " + pack.mark().cause().getString());
        p.level().getEntitiesOfClass(Zombie.class, p.getBoundingBox().inflate(8)).forEach(Entity::discard);
    }

    @Test
    void holdTheLineSetsRaidersOnTheVillageAndBeatingEveryWavePlacesTheRewardByTheBellAndDoesTheQuest() {
        Givers.take(operator("lineHolder"), "market_merchant:armorer", "armorer_hold_the_line");
        ServerPlayer p = at(RAID, 240, -240);
        untilRaidOpen();
        host().run("!close"); // the armorer's dialog
        ServerLevel raid = p.level();
        BlockPos bed = setDownAhead(p, Items.WHITE_BED);
        BlockPos bell = bed.east(6);
        raid.setBlock(bell, Blocks.BELL.defaultBlockState(), 3);
        hold(p, Items.VILLAGER_SPAWN_EGG);
        Villager villager = useOnFloorSouth(p, 1, Villager.class);
        try {
            Ticking.until(() -> !RaidData.get(raid).villageSites().isEmpty());
            Raid attack = raid.getRaids().getNearbyRaid(villager.blockPosition(), 64 * 64);
            assertNotNull(attack, "the quest's wish set the raid on the village its villager claimed");
            p.setInvulnerable(true); // the test's defender outlasts every wave
            hold(p, Items.NETHERITE_SWORD);
            long end = System.currentTimeMillis() + 60_000;
            while (!attack.isOver() && System.currentTimeMillis() < end) {
                Raider next = raid.getEntitiesOfClass(Raider.class, new AABB(bell).inflate(96),
                        r -> r.isAlive() && r.getCurrentRaid() == attack).stream()
                        .min(Comparator.comparingDouble(r -> r.distanceToSqr(p))).orElse(null);
                if (next == null) {
                    host().tick();
                    continue;
                }
                standLookingAt(next.blockPosition().east(2), next.getBoundingBox().getCenter());
                if (p.getAttackStrengthScale(0.5F) < 1F) { // the defender waits for full swings
                    host().tick();
                    continue;
                }
                key("key.attack");
            }
            assertTrue(attack.isVictory(), "every wave beaten");
            Ticking.until(() -> RaidData.get(raid).villageSites().isEmpty());
            assertTrue(BlockPos.betweenClosedStream(bell.offset(-1, -1, -1), bell.offset(1, 2, 1))
                    .anyMatch(b -> raid.getBlockState(b).getBlock() instanceof VillageRewardChestBlock), "the reward by the bell");
            assertTrue(Givers.done(p, "armorer_hold_the_line"), "defend_village credited");
        } finally {
            villager.discard();
            raid.removeBlock(bell, false);
        }
    }

    // The first block within 8 of the point (the tomb's ritual room around it) that holds the block entity.
    private static BlockPos near(ServerLevel level, BlockPos at, Class<?> type) {
        for (BlockPos b : BlockPos.betweenClosed(at.offset(-8, -8, -8), at.offset(8, 8, 8))) {
            if (type.isInstance(level.getBlockEntity(b))) return b.immutable();
        }
        return null;
    }

    // The player stands in the room on the free corner of the lectern nearest the point and looks at it.
    private static void faceFromBesideTheLectern(BlockPos lectern, Vec3 point) {
        BlockPos stand = List.of(lectern.offset(1, 0, 1), lectern.offset(1, 0, -1), lectern.offset(-1, 0, 1),
                lectern.offset(-1, 0, -1)).stream().min(Comparator.comparingDouble(b -> b.distToCenterSqr(point))).orElseThrow();
        standLookingAt(stand, point);
    }

    @Test
    void slayingTheBonecallerUnderTheTombUnsealsItsCacheChest() {
        ServerPlayer p = operator("tombRaider");
        p.setGameMode(GameType.CREATIVE); // the boss and the raid's hostiles leave him be: his aim stays on them
        ServerLevel raid = RaidLevels.deployPlanned(host(), p, "overworld");
        try {
            slayTheBonecaller(p, raid, RaidLevels.site(raid, "stormborn_tomb"));
        } finally {
            RaidLevels.restore(host(), "overworld"); // the raid back on the ground the other tests use
        }
    }

    private static void slayTheBonecaller(ServerPlayer p, ServerLevel raid, WorldSchematic tomb) {
        host().run(String.format(Locale.ROOT, "/tp @s %d.5 %d %d.5", tomb.x(), tomb.y() + 1, tomb.z()));
        AABB room = new AABB(tomb.x() - 8, tomb.y() - 40, tomb.z() - 8, tomb.x() + 8, tomb.y(), tomb.z() + 8);
        Ticking.until(() -> !raid.getEntitiesOfClass(BonecallerEntity.class, room).isEmpty());
        BonecallerEntity boss = raid.getEntitiesOfClass(BonecallerEntity.class, room).getFirst();
        BlockPos cache = near(raid, boss.blockPosition(), RewardChestBlockEntity.class);
        BlockPos lectern = near(raid, boss.blockPosition(), LecternBlockEntity.class);
        assertNotNull(cache, "the reward sign became the cache chest");

        faceFromBesideTheLectern(lectern, Vec3.atCenterOf(cache));
        key("key.use");
        assertSame(p.inventoryMenu, p.containerMenu, "sealed while the Bonecaller lives");
        hold(p, Items.NETHERITE_SWORD);
        // Struck from straight above, in the open shaft: a blow from there knocks him nowhere.
        for (int swings = 0; swings < 60 && boss.isAlive(); swings++) {
            standLookingAt(boss.blockPosition().above(2), boss.getEyePosition());
            key("key.attack");
            for (int i = 0; i < 10; i++) host().tick(); // past the hurt cooldown
        }
        assertFalse(boss.isAlive(), "slain");
        faceFromBesideTheLectern(lectern, Vec3.atCenterOf(cache));
        key("key.use");
        assertNotSame(p.inventoryMenu, p.containerMenu, "the cache opens");
        host().run("!close");
    }
}
