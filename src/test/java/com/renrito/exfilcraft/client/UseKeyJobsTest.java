package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static com.renrito.exfilcraft.client.HandsTest.said;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.block.AirDropCrateBlock;
import com.renrito.exfilcraft.entity.BoomerangEntity;
import com.renrito.exfilcraft.quest.Givers;
import com.renrito.exfilcraft.raid.AirDrop;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs the use key reaches through the game's own steps: a two-handed weapon's hold on the off hand, a plot's bed by the
 * overworld's clock, building in the Market by game mode, a cure, a throw on letting go, a stack of treasure maps read
 * one by one, an air drop called in by its flare.
 */
class UseKeyJobsTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    private static int hotbarSlotOf(ServerPlayer p, Item item) {
        int slot = 0;
        while (slot < 8 && !p.getInventory().getItem(slot).is(item)) slot++;
        return slot + 1;
    }

    @Test
    void aTwoHandedWeaponKeepsTheOffHandsShieldDown() {
        ServerPlayer p = operator("twoHandedWielder");
        host().run("/give @s minecraft:shield");
        key("key.hotbar." + hotbarSlotOf(p, Items.SHIELD));
        key("key.swapOffhand");
        assertTrue(p.getOffhandItem().is(Items.SHIELD), "the swap key puts it in the off hand");
        Item greatsword = ModItems.STONE_GREATSWORD.get();
        host().run("/give @s " + id(greatsword));
        key("key.hotbar." + hotbarSlotOf(p, greatsword));
        // Looking at the open sky, so the use key falls to the held items.
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f 0 -90", p.getX(), p.getY(), p.getZ()));
        key("key.use");
        assertFalse(p.isUsingItem(), "the greatsword keeps the off hand's shield down");
        int free = 0;
        while (!p.getInventory().getItem(free).isEmpty()) free++;
        key("key.hotbar." + (free + 1));
        key("key.use");
        assertTrue(p.isBlocking(), "with the main hand free the shield comes up");
    }

    @Test
    void aBedOnThePlotGoesByTheOverworldsClockThatTimeSetMoves() {
        ServerPlayer p = operator("nightSleeper");
        setDownAhead(p, Items.WHITE_BED);
        long time = host().server().overworld().getDayTime();
        try {
            assertEquals(13000, host().run("/time set night"));
            key("key.use");
            assertFalse(p.isSleeping());
            assertTrue(said().contains("You cannot sleep through the night."), "the mod's refusal: " + said());
            assertEquals(1000, host().run("/time set day"));
            int before = said().size();
            key("key.use");
            assertFalse(p.isSleeping(), "refused by day");
            assertEquals(List.of("block.minecraft.bed.no_sleep"), said().subList(before, said().size()),
                    "the game's own refusal, not the mod's");
        } finally {
            host().run("/time set " + time);
        }
    }

    // Looking at the floor under spot, the use key with the held stone; whether stone stands at spot then.
    private static boolean placesStone(ServerPlayer p, BlockPos stand, BlockPos spot) {
        standLookingAt(stand, Vec3.atCenterOf(spot.below()).add(0, 0.5, 0));
        key("key.use");
        return p.level().getBlockState(spot).is(Blocks.STONE);
    }

    @Test
    void creativeModeLetsTheOperatorBuildInTheMarketAndSurvivalTakesItBack() {
        ServerPlayer p = operator("marketBuilder");
        moveTo(ModDimensions.lobbyLevelKey());
        hold(p, Items.STONE);
        host().run("/give @s minecraft:stone 2");
        BlockPos stand = p.blockPosition();
        assertFalse(placesStone(p, stand, stand.south(2)), "a survival operator may not build in the Market");
        assertEquals(1, host().run("/gamemode creative"));
        assertTrue(placesStone(p, stand, stand.south(2).east()), "in creative they may");
        assertEquals(1, host().run("/gamemode survival"));
        assertFalse(placesStone(p, stand, stand.south(2).west()), "back in survival they may not");
    }

    @Test
    void aZombieVillagerWeakenedByAGivenSplashAndGivenAGoldenAppleIsCuredForTheLibrariansQuest() {
        ServerPlayer p = operator("cureGiver");
        Givers.take(p, "market_merchant:librarian", "cleric_cure_villager");
        moveTo(RAID);
        host().run("!close"); // the librarian's dialog
        ServerLevel raid = p.level();
        BlockPos stand = new BlockPos(600, 64, 700);
        ZombieVillager patient = new ZombieVillager(EntityTypes.ZOMBIE_VILLAGER, raid);
        patient.setPos(600.5, 64, 702.5);
        patient.setNoAi(true); // it stays where the splash and the apple are aimed, not going for the player
        assertTrue(raid.addFreshEntity(patient));
        host().run("/give @s splash_potion[potion_contents={potion:\"minecraft:weakness\"}]");
        key("key.hotbar." + hotbarSlotOf(p, Items.SPLASH_POTION));
        standLookingAt(stand, patient.getEyePosition());
        key("key.use");
        Ticking.until(() -> patient.hasEffect(MobEffects.WEAKNESS));
        host().run("/give @s minecraft:golden_apple 2");
        key("key.hotbar." + hotbarSlotOf(p, Items.GOLDEN_APPLE));
        key("key.use");
        assertEquals(1, p.getInventory().countItem(Items.GOLDEN_APPLE), "one apple given");
        for (int i = 0; i <= 6000 && !patient.isRemoved(); i++) host().tick();
        assertTrue(patient.isRemoved(), "cured within its conversion time");
        assertTrue(ModAttachments.getQuestJournal(p).completed.contains("cleric_cure_villager"));
        raid.getEntitiesOfClass(Villager.class, new AABB(stand).inflate(4), v -> true).forEach(Villager::discard);
    }

    // Two of the food given, then held on the use key, looking up at the open sky, long enough to eat one.
    private static void eat(ServerPlayer p, Item food) {
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f 0 -90", p.getX(), p.getY(), p.getZ()));
        host().run("/give @s " + id(food) + " 2");
        key("key.hotbar." + hotbarSlotOf(p, food));
        host().run("!key key.use 40");
        for (int i = 0; i < 41; i++) host().tick();
    }

    // Sprinting 250 blocks across the overworld's floor wears the starting saturation away and a point of food.
    private static void runHungry(ServerPlayer p) {
        moveTo(Level.OVERWORLD);
        host().run("/tp @s -2400.5 64 1500.5 0 0");
        host().run("!key key.sprint 890");
        host().run("!key key.forward 890");
        for (int i = 0; i < 891; i++) host().tick();
        assertTrue(p.getFoodData().needsFood(), "hungry: " + p.getFoodData().getFoodLevel());
    }

    @Test
    void breadIsEatenOnlyOnceThePlayerHasRunHungryAndAGoldenAppleEvenWhenFull() {
        ServerPlayer p = operator("appleEater");
        eat(p, Items.BREAD);
        assertEquals(2, p.getInventory().countItem(Items.BREAD), "a full player eats no bread");
        runHungry(p);
        eat(p, Items.BREAD);
        assertEquals(3, p.getInventory().countItem(Items.BREAD), "a hungry one eats one of the two more");
        assertFalse(p.getFoodData().needsFood(), "and is full again");
        eat(p, Items.GOLDEN_APPLE);
        assertEquals(1, p.getInventory().countItem(Items.GOLDEN_APPLE), "one apple eaten");
        assertTrue(p.hasEffect(MobEffects.REGENERATION) && p.hasEffect(MobEffects.ABSORPTION), "its effects");
    }

    @Test
    void aDuskmelonSliceEatenByAHungryPlayerBlindsThem() {
        ServerPlayer p = operator("melonEater");
        runHungry(p);
        eat(p, ModItems.DUSKMELON_SLICE.get());
        assertEquals(1, p.getInventory().countItem(ModItems.DUSKMELON_SLICE.get()), "one eaten");
        assertTrue(p.hasEffect(MobEffects.BLINDNESS));
    }

    @Test
    void aBoomerangHeldOnTheUseKeyPastItsWindUpFliesWhenLetGoAndATapThrowsNothing() {
        ServerPlayer p = operator("useKeyThrower");
        Item boomerang = ModItems.WOODEN_BOOMERANG.get();
        host().run("/give @s " + id(boomerang));
        key("key.hotbar." + hotbarSlotOf(p, boomerang));
        AABB around = p.getBoundingBox().inflate(40);
        key("key.use");
        host().tick();
        assertFalse(p.isUsingItem(), "a tap is let go on the next tick");
        assertEquals(1, p.getInventory().countItem(boomerang), "let go before its wind-up: nothing thrown");

        host().run("!key key.use 12");
        for (int i = 0; i < 13; i++) host().tick();
        assertEquals(0, p.getInventory().countItem(boomerang), "held past the wind-up, it leaves the hand");
        assertEquals(1, p.level().getEntitiesOfClass(BoomerangEntity.class, around).size(), "and flies");
    }
    @Test
    void aMiniIsStowedByItsOwnersEmptyHandedUse() {
        ServerPlayer p = operator("miniStower");
        Item item = ModItems.MINI_BABY_DRAGON.get();
        hold(p, item);
        BlockPos stand = p.blockPosition(), floor = stand.south(2).below();
        standLookingAt(stand, Vec3.atCenterOf(floor).add(0, 0.5, 0));
        key("key.use");
        AbstractMiniEntity mini = p.level().getEntitiesOfClass(AbstractMiniEntity.class, new AABB(floor.above()).inflate(1))
                .getFirst();
        int free = 0;
        while (!p.getInventory().getItem(free).isEmpty()) free++;
        key("key.hotbar." + (free + 1));
        standLookingAt(stand, mini.getBoundingBox().getCenter());
        key("key.use");
        assertTrue(mini.isRemoved(), "stowed");
        assertEquals(1, p.getInventory().countItem(item), "back in the inventory");
    }

    @Test
    void twoUsesOfAStackOfThreeTreasureMapsInTheRaidLeaveOneMapAndTwoBoundMaps() {
        ServerPlayer p = operator("treasureReader");
        moveTo(RAID);
        untilRaidOpen();
        host().run("/give @s " + id(ModItems.TREASURE_MAP.get()) + " 3");
        key("key.hotbar." + hotbarSlotOf(p, ModItems.TREASURE_MAP.get()));
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f 0 -90", p.getX(), p.getY(), p.getZ()));
        key("key.use");
        key("key.use");
        assertTrue(said().contains("Treasure map revealed! Check your inventory."), said().toString());
        assertTrue(p.getMainHandItem().is(ModItems.TREASURE_MAP.get()) && p.getMainHandItem().getCount() == 1,
                "one map left in the hand: " + p.getMainHandItem());
        List<BlockPos> caches = IntStream.range(0, p.getInventory().getContainerSize())
                .mapToObj(p.getInventory()::getItem).filter(s -> s.is(Items.FILLED_MAP))
                .map(s -> s.get(ModDataComponents.TREASURE_TARGET.get())).toList();
        assertEquals(2, caches.size(), "two bound maps in the inventory");
        assertNotEquals(caches.get(0), caches.get(1), "bound to two caches");
    }

    @Test
    void aFlaresAirDropCrateFallsFromTheSkyAndLandsOnTheFloor() {
        ServerPlayer p = operator("flareCaller");
        host().run("/gamemode creative"); // the raid's hostiles leave the caller be through the long wait
        moveTo(RAID);
        untilRaidOpen();
        ServerLevel raid = p.level();
        // The caller stands inside the window's box (each window picks its own origin): a drop called outside it never
        // comes over its column, the courier's line crossing the box only.
        int[] o = RaidManager.effectiveOrigin(raid);
        host().run(String.format(Locale.ROOT, "/tp @s %d.5 64 %d.5", o[0] + 150, o[1] + 150));
        int called = RaidData.get(raid).airDrops().size();
        hold(p, ModItems.AIR_DROP_FIREWORK_1.get());
        key("key.use");
        assertEquals(called + 1, RaidData.get(raid).airDrops().size(), "the flare calls a drop");
        // The courier flies in and releases the crate high up; it falls and lands before the watchdog's minute is up
        // (the wait goes on past a busy machine's half minute, up to that minute's ticks).
        int[] ticks = {0};
        boolean[] fell = {false};
        BooleanSupplier landedOrLate = () -> {
            ticks[0]++;
            fell[0] |= !raid.getEntities(EntityTypeTest.forClass(FallingBlockEntity.class), e -> e.getY() > 100).isEmpty();
            return RaidData.get(raid).airDrops().get(called).status() == AirDrop.LANDED || ticks[0] >= 1200;
        };
        while (!landedOrLate.getAsBoolean()) Ticking.until(landedOrLate);
        AirDrop landed = RaidData.get(raid).airDrops().get(called);
        assertEquals(AirDrop.LANDED, landed.status(), "after " + ticks[0] + " ticks");
        assertTrue(fell[0] && ticks[0] < 1200, "fell from the sky, in " + ticks[0] + " ticks");
        BlockPos crate = new BlockPos(landed.landX(), raid.getMaxY() - 1, landed.landZ());
        while (crate.getY() > raid.getMinY() && !(raid.getBlockState(crate).getBlock() instanceof AirDropCrateBlock)) {
            crate = crate.below();
        }
        assertTrue(raid.getBlockState(crate.below()).blocksMotion(), "the crate stands on the ground at " + crate);
    }
}
