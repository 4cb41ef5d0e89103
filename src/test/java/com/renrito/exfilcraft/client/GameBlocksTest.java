package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static com.renrito.exfilcraft.client.HandsTest.said;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.fletching.FletchingMenu;
import com.renrito.exfilcraft.entity.BoltEntity;
import com.renrito.exfilcraft.entity.MiniBabyDragonEntity;
import com.renrito.exfilcraft.hatch.MiniHatchManager;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.WorldStructure;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModEffects;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.registry.ModPotions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.vault.VaultBlockEntity;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The game's blocks and items the mod's jobs reach for, set down and used from the client start, and /give's components. */
class GameBlocksTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    @Test
    void aFletchingTableUsedOpensTheModsFletchingMenu() {
        ServerPlayer p = operator("fletchingTableUser");
        setDownAhead(p, Blocks.FLETCHING_TABLE.asItem());
        key("key.use");
        assertInstanceOf(FletchingMenu.class, p.containerMenu);
    }

    @Test
    void aFletchingTableMakesArrowsFromFeatherStickAndFlintUsingOneOfEachPerCraft() {
        ServerPlayer p = operator("arrowFletcher");
        openFletchingTableWith(p, "feather 2", "stick 2", "flint 2");
        assertEquals(1, host().run("!shift " + FletchingMenu.RESULT_SLOT));
        assertEquals(4, p.getInventory().countItem(Items.ARROW));
        for (int slot = FletchingMenu.GRID_START; slot < FletchingMenu.GRID_START + 3; slot++) {
            assertEquals(1, p.containerMenu.getSlot(slot).getItem().getCount(), "one of each used");
        }
    }

    @Test
    void aFletchingGridMatchingNoRecipeGivesNothing() {
        ServerPlayer p = operator("strayFletcher");
        openFletchingTableWith(p, "feather", "stick", "dirt");
        assertTrue(p.containerMenu.getSlot(FletchingMenu.RESULT_SLOT).getItem().isEmpty());
    }

    @Test
    void aFletchingTableMakesBoltsAndTipsOneWithAPotion() {
        ServerPlayer p = operator("boltFletcher");
        openFletchingTableWith(p, "stick", "flint");
        assertEquals(1, host().run("!shift " + FletchingMenu.RESULT_SLOT));
        assertEquals(2, p.getInventory().countItem(ModItems.BOLT.get()));
        host().run("/give @s potion[potion_contents={potion:\"minecraft:poison\"}]");
        for (Item item : List.of(ModItems.BOLT.get(), Items.POTION)) {
            assertEquals(1, host().run("!shift " + ClientHandsTest.slotOf(item)));
        }
        assertEquals(1, host().run("!shift " + FletchingMenu.RESULT_SLOT));
        ItemStack tipped = p.containerMenu.getSlot(ClientHandsTest.slotOf(ModItems.TIPPED_BOLT.get())).getItem();
        assertTrue(tipped.get(DataComponents.POTION_CONTENTS).is(Potions.POISON), "the potion carried over");
        assertEquals(1, p.containerMenu.getSlot(FletchingMenu.GRID_START).getItem().getCount(), "one bolt tipped");
        assertEquals(0, p.getInventory().countItem(Items.POTION), "the potion used");
    }

    /** The player sets a fletching table down and uses it, with each /give's items shift-clicked into its grid. */
    private static void openFletchingTableWith(ServerPlayer p, String... given) {
        setDownAhead(p, Blocks.FLETCHING_TABLE.asItem());
        for (String g : given) host().run("/give @s " + g);
        key("key.use");
        for (String g : given) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(g.split(" ")[0]));
            assertEquals(1, host().run("!shift " + ClientHandsTest.slotOf(item)));
        }
    }

    @Test
    void aKilnWithCoalFiresClayIntoBricksAndSandIntoGlassALumpLastingHalfAsLongAsInTheFurnace() {
        ServerPlayer p = operator("kilnFirer");
        setDownAhead(p, ModItems.KILN.get());
        host().run("/give @s clay_ball 8");
        host().run("/give @s coal");
        key("key.use");
        int claySlot = ClientHandsTest.slotOf(Items.CLAY_BALL);
        move(claySlot, AbstractFurnaceMenu.INGREDIENT_SLOT);
        move(ClientHandsTest.slotOf(Items.COAL), AbstractFurnaceMenu.FUEL_SLOT);
        for (int i = 0; i < 1000; i++) host().tick();
        // The furnace's 1600 ticks of coal cook eight at 200 ticks each; the kiln's half, four.
        assertEquals(4, p.containerMenu.getSlot(AbstractFurnaceMenu.RESULT_SLOT).getItem().getCount());
        assertEquals(4, p.containerMenu.getSlot(AbstractFurnaceMenu.INGREDIENT_SLOT).getItem().getCount());
        move(AbstractFurnaceMenu.RESULT_SLOT, claySlot);
        host().run("/give @s sand");
        host().run("/give @s coal");
        int sandSlot = ClientHandsTest.slotOf(Items.SAND);
        move(sandSlot, AbstractFurnaceMenu.INGREDIENT_SLOT);
        host().run("!slot " + sandSlot);
        move(ClientHandsTest.slotOf(Items.COAL), AbstractFurnaceMenu.FUEL_SLOT);
        for (int i = 0; i < 250; i++) host().tick();
        assertTrue(p.containerMenu.getSlot(AbstractFurnaceMenu.RESULT_SLOT).getItem().is(Items.GLASS));
    }

    /** Picks up the stack of one slot of the open container screen and clicks it onto another. */
    private static void move(int from, int to) {
        assertEquals(1, host().run("!slot " + from));
        assertEquals(1, host().run("!slot " + to));
    }

    @Test
    void trialKeysClickedOntoAKeyRingOpenTheTrialVaultThatWokeForThePlayer() {
        ServerPlayer p = operator("vaultKeyRinger");
        BlockPos at = setDownAhead(p, Blocks.VAULT.asItem());
        host().run("/give @s " + id(ModItems.KEY_RING.get()));
        host().run("/give @s trial_key 2");
        key("key.inventory");
        // The keys picked up and clicked onto the ring go into it.
        move(ClientHandsTest.slotOf(Items.TRIAL_KEY), ClientHandsTest.slotOf(ModItems.KEY_RING.get()));
        assertEquals(0, p.getInventory().countItem(Items.TRIAL_KEY), "on the ring");
        host().run("!close");
        select(p, ModItems.KEY_RING.get());
        key("key.use");
        assertTrue(((VaultBlockEntity) p.level().getBlockEntity(at)).getServerData().hasRewardedPlayer(p.getUUID()));
        assertEquals(1, p.getMainHandItem().get(DataComponents.BUNDLE_CONTENTS).itemCopyStream()
                .mapToInt(s -> s.getCount()).sum(), "one key taken off the ring");
    }

    @Test
    void aRustyDoorSetDownStandsTwoHighOpensWholeAndGoesWholeWhenItsTopIsBroken() {
        ServerPlayer p = operator("rustyDoorHanger");
        BlockPos lower = setDownAhead(p, ModItems.RUSTY_DOOR.get()), upper = lower.above();
        assertEquals(DoubleBlockHalf.UPPER, p.level().getBlockState(upper).getValue(DoorBlock.HALF), "two blocks high");
        hold(p, ModItems.RUSTY_KEY.get());
        key("key.use"); // the plot's owner unlocks it and swings it open
        assertTrue(p.level().getBlockState(lower).getValue(DoorBlock.OPEN) && p.level().getBlockState(upper).getValue(DoorBlock.OPEN));
        key("key.hotbar.9"); // an empty hand, which only swings it
        // At the open door's upper panel: its doorway lets the crosshair through.
        Vec3 panel = p.level().getBlockState(upper).getShape(p.level(), upper).bounds().move(upper).getCenter();
        standLookingAt(p.blockPosition(), panel);
        key("key.use");
        assertFalse(p.level().getBlockState(lower).getValue(DoorBlock.OPEN), "shut whole from its top");
        key("key.attack");
        assertTrue(p.level().getBlockState(lower).isAir() && p.level().getBlockState(upper).isAir(), "broken whole by its top");
    }

    @Test
    void aSlabSetOnASlabMakesTheDoubleSlabWhichDropsTwo() {
        ServerPlayer p = operator("slabStacker");
        Item slab = ModItems.ASHEN_SLAB.get();
        host().run("/give @s " + id(slab) + " 2");
        BlockPos at = setDownHeld(p, slab);
        key("key.use");
        assertEquals(SlabType.DOUBLE, p.level().getBlockState(at).getValue(SlabBlock.TYPE));
        key("key.attack");
        assertEquals(2, p.level().getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(1), e -> e.getItem().is(slab))
                .stream().mapToInt(e -> e.getItem().getCount()).sum());
    }

    @Test
    void aBellSetOnThePlotAndRungGathersItsResidents() {
        ServerPlayer p = operator("plotBellRinger");
        ServerLevel home = p.level();
        PlayerHomeData data = ModAttachments.get(p);
        PlotVillagerEntity resident = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        PlotResidents.configureResident(resident, data.plotOriginX(0), data.plotOriginZ(0), data.plotSizeAt(0));
        resident.setPos(Vec3.atBottomCenterOf(p.blockPosition().east(4)));
        home.addFreshEntity(resident);
        BlockPos bell = setDownAhead(p, Items.BELL);
        key("key.use");
        assertEquals(bell, resident.gatherTarget(home.getGameTime()));
        resident.discard();
    }

    @Test
    void aShulkerBoxSetsDownOnThePlotButIsRefusedInARaid() {
        ServerPlayer p = operator("shulkerBoxCarrier");
        setDownAhead(p, Items.SHULKER_BOX);
        moveTo(RAID);
        host().run("/give @s shulker_box");
        select(p, Items.SHULKER_BOX);
        BlockPos stand = new BlockPos(960, 64, 960), floor = stand.south(2).below();
        // The raid's mobs another raider drew near would take the click, or shoot the player off the spot.
        p.level().getEntitiesOfClass(Mob.class, new AABB(stand).inflate(32)).forEach(Entity::discard);
        standLookingAt(stand, Vec3.atCenterOf(floor).add(0, 0.5, 0));
        key("key.use");
        assertTrue(p.level().getBlockState(floor.above()).isAir(), "refused");
        assertEquals(1, p.getInventory().countItem(Items.SHULKER_BOX), "and kept");
        assertTrue(said().contains("You can't set a shulker box down in a raid."), said().toString());
    }

    @Test
    void anAwkwardPotionUnderAWardenHeartBrewsSilenceWithBlazePowderForFuel() {
        ServerPlayer p = operator("silenceBrewer");
        setDownAhead(p, Blocks.BREWING_STAND.asItem());
        host().run("/give @s potion[potion_contents={potion:\"minecraft:awkward\"}]");
        host().run("/give @s " + id(ModItems.WARDEN_HEART.get()));
        host().run("/give @s blaze_powder");
        key("key.use");
        assertInstanceOf(BrewingStandMenu.class, p.containerMenu, "the plain container screen shows the stand");
        for (Item item : List.of(Items.POTION, ModItems.WARDEN_HEART.get(), Items.BLAZE_POWDER)) {
            assertEquals(1, host().run("!shift " + ClientHandsTest.slotOf(item)));
        }
        for (int i = 0; i <= BrewingStandBlockEntity.BREW_TIME; i++) host().tick();
        assertTrue(p.containerMenu.getSlot(0).getItem().get(DataComponents.POTION_CONTENTS).is(ModPotions.SILENCE));
        assertTrue(p.containerMenu.getSlot(3).getItem().isEmpty(), "the heart is used up");
    }

    @Test
    void aTippedArrowShotIntoAGroupSplashesItsEffectOnTheStrucksNeighbours() {
        ServerPlayer p = operator("tippedArcher");
        moveTo(RAID);
        ServerLevel raid = p.level();
        List<LivingEntity> group = new java.util.ArrayList<>();
        for (double[] at : new double[][] {{980.5, 986.5}, {982.0, 986.5}, {980.5, 988.0}}) {
            LivingEntity cow = EntityTypes.COW.create(raid, EntitySpawnReason.COMMAND);
            cow.setPos(at[0], 64, at[1]);
            raid.addFreshEntity(cow);
            group.add(cow);
        }
        host().run("/give @s bow");
        host().run("/give @s tipped_arrow[potion_contents=\"minecraft:slowness\"]");
        select(p, Items.BOW);
        standLookingAt(new BlockPos(980, 64, 980), group.getFirst().getBoundingBox().getCenter());
        host().run("!key key.use 20");
        for (int i = 0; i < 30; i++) host().tick();
        assertEquals(0, p.getInventory().countItem(Items.TIPPED_ARROW), "shot");
        assertTrue(group.get(1).hasEffect(MobEffects.SLOWNESS) && group.get(2).hasEffect(MobEffects.SLOWNESS));
        group.forEach(Entity::discard);
    }

    // Held on the use key long enough to drink it (1.6 s), looking up at the open sky.
    private static void drink(ServerPlayer p, Item drink) {
        host().run(String.format(java.util.Locale.ROOT, "/tp @s %.3f %.3f %.3f 0 -90", p.getX(), p.getY(), p.getZ()));
        select(p, drink);
        host().run("!key key.use 40");
        for (int i = 0; i < 41; i++) host().tick();
    }

    @Test
    void aDrunkSilencePotionSilencesAndMilkClearsItButNotTheAfkMark() {
        ServerPlayer p = withoutTrader(operator("silenceDrinker"));
        host().run("/give @s potion[potion_contents={potion:\"exfilcraft:silence\"}]");
        drink(p, Items.POTION);
        assertTrue(p.hasEffect(ModEffects.SILENCE));
        assertTrue(p.getMainHandItem().is(Items.GLASS_BOTTLE), "the empty bottle is left");
        host().run("/exfilcraft afk enable");
        com.renrito.exfilcraft.Ticking.until(() -> p.hasEffect(ModEffects.AFK));
        host().run("/give @s milk_bucket");
        drink(p, Items.MILK_BUCKET);
        assertFalse(p.hasEffect(ModEffects.SILENCE), "milk clears it");
        assertTrue(p.hasEffect(ModEffects.AFK), "the mod keeps its AFK mark on");
        assertTrue(p.getMainHandItem().is(Items.BUCKET), "the empty bucket is left");
        host().run("/exfilcraft afk disable");
    }

    @Test
    void aCrossbowChargesOnTheUseKeyAndShootsOnTheNextUseAndOneLoadedWithABoltShootsTheBolt() {
        ServerPlayer p = withoutTrader(operator("crossbowShooter"));
        host().run(String.format(java.util.Locale.ROOT, "/tp @s %.3f %.3f %.3f 180 0", p.getX(), p.getY(), p.getZ()));
        AABB around = p.getBoundingBox().inflate(40);
        host().run("/give @s crossbow");
        host().run("/give @s arrow");
        select(p, Items.CROSSBOW);
        host().run("!key key.use 20");
        for (int i = 0; i < 21; i++) host().tick();
        assertFalse(CrossbowItem.isCharged(p.getMainHandItem()), "let go before its charge time: not loaded");
        host().run("!key key.use 30");
        for (int i = 0; i < 31; i++) host().tick();
        assertTrue(CrossbowItem.isCharged(p.getMainHandItem()), "held past its charge time: loaded");
        key("key.use");
        assertEquals(1, p.level().getEntitiesOfClass(Arrow.class, around).size(), "and shot");
        p.level().getEntitiesOfClass(Arrow.class, around).forEach(Entity::discard);

        host().run("/give @s crossbow[charged_projectiles=[{id:\"" + id(ModItems.BOLT.get()) + "\"}]]");
        int loaded = 0;
        while (!CrossbowItem.isCharged(p.getInventory().getItem(loaded))) loaded++;
        key("key.hotbar." + (loaded + 1));
        key("key.use");
        assertEquals(1, p.level().getEntitiesOfClass(BoltEntity.class, around).size(), "the bolt flies");
        assertFalse(CrossbowItem.isCharged(p.getMainHandItem()));
        p.level().getEntitiesOfClass(BoltEntity.class, around).forEach(Entity::discard);
    }

    @Test
    void aDragonEggSetOnASoulCampfireHatchesAMiniDragonADayLater() {
        ServerPlayer p = operator("dragonHatcher");
        BlockPos fire = setDownAhead(p, Blocks.SOUL_CAMPFIRE.asItem());
        assertTrue(CampfireBlock.isLitCampfire(p.level().getBlockState(fire)), "set down lit");
        host().run("/give @s dragon_egg");
        select(p, Items.DRAGON_EGG);
        standLookingAt(p.blockPosition(), Vec3.atCenterOf(fire).add(0, 0.5, 0));
        key("key.use");
        assertTrue(p.level().getBlockState(fire.above()).is(Blocks.DRAGON_EGG));
        for (int i = 0; i <= MiniHatchManager.HATCH_TICKS + 20; i++) host().tick();
        assertTrue(p.level().getBlockState(fire.above()).isAir(), "hatched");
        assertEquals(1, p.level().getEntitiesOfClass(MiniBabyDragonEntity.class, p.getBoundingBox().inflate(30)).size());
    }

    @Test
    void takeTheTowersPillagerIsScoutedThroughASpyglassAtARaidTower() {
        ServerPlayer p = operator("towerScout");
        host().run("/exfilcraft quest accept towerScout fletcher_take_tower");
        moveTo(RAID);
        untilRaidOpen();
        WorldStructure tower = RaidData.get(p.level()).worldStructures().stream().filter(ws -> ws.kindOrdinal() == 2)
                .findFirst().orElseThrow(() -> new AssertionError("the raid has no tower"));
        // A pillager 24 blocks out from the tower, and the player 10 further out, looking back at it.
        host().run(String.format(java.util.Locale.ROOT, "/tp @s %d.5 64 %d.5", tower.x(), tower.z() + 24));
        host().run("/exfilcraft spawn minecraft:pillager 1 0");
        Pillager pillager = p.level().getEntitiesOfClass(Pillager.class, p.getBoundingBox().inflate(1)).getFirst();
        hold(p, Items.SPYGLASS);
        standLookingAt(new BlockPos(tower.x(), 64, tower.z() + 34), pillager.getEyePosition());
        host().run("!key key.use 5");
        for (int i = 0; i < 6; i++) host().tick();
        assertTrue(said().contains("Pillager spotted at the tower."), said().toString());
        pillager.discard();
    }
}
