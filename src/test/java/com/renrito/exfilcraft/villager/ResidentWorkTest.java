package com.renrito.exfilcraft.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.OpenPlotVillagerEquipmentPayload;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Resident work: the equipment boxes, gathering, fishing, charting, meals, and the XP and trait steps work pays. */
class ResidentWorkTest {

    private static PlotVillagerEntity residentOf(ServerPlayer owner) {
        ServerLevel home = Net.host().server().getLevel(ModDimensions.homeLevelKey(owner.getUUID()));
        PlayerHomeData data = ModAttachments.get(owner);
        int ox = data.plotOriginX(0);
        int oz = data.plotOriginZ(0);
        owner.teleportTo(home, ox + 0.5, 80, oz + 0.5, Set.of(), 0, 0, true);
        PlotVillagerEntity pv = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        PlotResidents.configureResident(pv, ox, oz, data.plotSizeAt(0));
        pv.setPos(ox + 2.5, 80, oz + 0.5);
        home.addFreshEntity(pv);
        return pv;
    }

    /** Puts {@code stack} in main-inventory slot 9 (menu index 8) and shift-clicks it. */
    private static ItemStack shiftClick(ServerPlayer p, PlotVillagerEquipmentMenu menu, ItemStack stack) {
        p.getInventory().setItem(9, stack);
        menu.clicked(8, 0, ClickType.QUICK_MOVE, p);
        return p.getInventory().getItem(9);
    }

    @Test
    void shiftClickedGearFindsItsBoxAndTheToolSetsTheJob() {
        ServerPlayer p = Net.player("residentBoxes");
        PlotVillagerEntity pv = residentOf(p);
        ItemStack prop = new ItemStack(Items.FISHING_ROD);
        prop.set(ModDataComponents.DISPLAY_PROP.get(), true);
        pv.setItemSlot(EquipmentSlot.MAINHAND, prop);
        Net.send(p, new OpenPlotVillagerEquipmentPayload(pv.getId()));
        PlotVillagerEquipmentMenu menu = (PlotVillagerEquipmentMenu) p.containerMenu;
        assertTrue(pv.getMainHandItem().isEmpty(), "the display prop is shed");

        assertTrue(shiftClick(p, menu, new ItemStack(Items.IRON_HELMET)).isEmpty());
        assertTrue(pv.getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET), "armour finds its own box");
        assertTrue(shiftClick(p, menu, new ItemStack(Items.BREAD, 5)).isEmpty());
        assertEquals(5, pv.getFieldFood().getCount());
        assertTrue(shiftClick(p, menu, new ItemStack(Items.SHEARS)).isEmpty());
        assertTrue(pv.getItemBySlot(PlotJobs.SLOT).is(Items.SHEARS));
        assertTrue(pv.getVillagerData().profession().is(VillagerProfession.SHEPHERD), "the tool gives the job");
        assertEquals(3, shiftClick(p, menu, new ItemStack(Items.DIRT, 3)).getCount(), "dirt has no box");
        assertFalse(PlotVillagerEquipmentMenu.mayPlaceIn(pv, 5, new ItemStack(Items.SPLASH_POTION)), "not a cleric");

        p.getInventory().setItem(9, ItemStack.EMPTY);
        menu.clicked(4, 0, ClickType.QUICK_MOVE, p);
        assertTrue(pv.getItemBySlot(PlotJobs.SLOT).isEmpty());
        assertEquals(1, Net.count(p, Items.SHEARS), "the tool comes back to the player");
        assertFalse(pv.getVillagerData().profession().is(VillagerProfession.SHEPHERD), "and the job goes with it");
    }

    @Test
    void workXpIsScaledByTheConfigAndTenLevelsGrantAStatStep() {
        ServerPlayer p = Net.player("residentWorkXp");
        PlotVillagerEntity pv = residentOf(p);
        double mult = ExfilCraftConfig.RESIDENT_JOB_XP_MULTIPLIER.get();
        try {
            ExfilCraftConfig.RESIDENT_JOB_XP_MULTIPLIER.set(0.0);
            ResidentLevels.awardWork(pv, ResidentLevels.Work.CHART);
            assertEquals(0, pv.residentXp() + pv.residentLevel());
            ExfilCraftConfig.RESIDENT_JOB_XP_MULTIPLIER.set(2.0);
            ResidentLevels.awardWork(pv, ResidentLevels.Work.GATHER);
        } finally {
            ExfilCraftConfig.RESIDENT_JOB_XP_MULTIPLIER.set(mult);
        }
        assertEquals(1, pv.residentLevel(), "5 x 2 = 10 xp: 7 for the first level");
        assertEquals(3, pv.residentXp());
        assertTrue(pv.levelTraits().isEmpty());
        int toTen = -3;
        for (int l = 1; l < 10; l++) toTen += ResidentLevels.xpForNextLevel(l);
        ResidentLevels.award(pv, toTen);
        assertEquals(10, pv.residentLevel());
        assertEquals(1, pv.levelTraits().size(), "a stat step at level 10");
    }

    @Test
    void nearbyOrbsAreAbsorbedAsXpAndFartherOnesOnlyPulled() {
        ServerPlayer p = Net.player("residentOrbs");
        PlotVillagerEntity pv = residentOf(p);
        ServerLevel home = (ServerLevel) pv.level();
        ExperienceOrb near = new ExperienceOrb(home, pv.getX(), pv.getY() + 0.5, pv.getZ(), 5);
        ExperienceOrb far = new ExperienceOrb(home, pv.getX() + 5, pv.getY(), pv.getZ(), 50);
        home.addFreshEntity(near);
        home.addFreshEntity(far);
        ResidentLevels.gatherOrbs(home, pv, true);
        assertTrue(near.isRemoved());
        assertFalse(far.isRemoved());
        assertEquals(5, pv.residentXp());
        assertTrue(far.getDeltaMovement().x < 0, "pulled toward the resident");
    }
    @Test
    void aGathererTakesTheItemOfASampleBesideItsStationAndBanksIt() {
        ServerPlayer p = Net.player("residentGather");
        PlotVillagerEntity pv = residentOf(p);
        ServerLevel home = (ServerLevel) pv.level();
        net.minecraft.core.BlockPos marker = net.minecraft.core.BlockPos.containing(pv.getX() + 0.5, 80, pv.getZ() + 1);
        net.minecraft.core.BlockPos chest = marker.east();
        home.setBlock(marker, com.renrito.exfilcraft.registry.ModBlocks.TABLE_SAW.get().defaultBlockState(), 3);
        home.setBlock(chest, net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState(), 3);
        home.setBlock(marker.below(), net.minecraft.world.level.block.Blocks.OAK_LOG.defaultBlockState(), 3);
        pv.setItemSlot(PlotJobs.SLOT, new ItemStack(Items.IRON_AXE));
        PlotJobs.applyJob(pv, PlotJobs.professionFor(new ItemStack(Items.IRON_AXE)));
        home.setGameTime(home.getGameTime() + 1000);
        pv.setGatherReadyAt(home.getGameTime());

        assertTrue(GatherWork.tick(home, pv));
        assertTrue(WorkSite.carrying(pv).is(Items.OAK_LOG), "the sample's item");
        assertTrue(home.getBlockState(marker.below()).is(net.minecraft.world.level.block.Blocks.OAK_LOG), "the sample stays");
        assertEquals(1, pv.getItemBySlot(PlotJobs.SLOT).getDamageValue(), "the tool wears");
        assertTrue(pv.getGatherReadyAt() > home.getGameTime(), "the next gather waits");
        assertTrue(GatherWork.tick(home, pv));
        assertTrue(WorkSite.carrying(pv).isEmpty());
        net.minecraft.world.Container box = WorkSite.chestContainer(home, chest);
        int banked = 0;
        for (int i = 0; i < box.getContainerSize(); i++) if (box.getItem(i).is(Items.OAK_LOG)) banked += box.getItem(i).getCount();
        assertEquals(1, banked);
    }
    @Test
    void aFishermanEmptiesHerTrapBaitsItAndBanksTheCatch() {
        ServerPlayer p = Net.player("residentFisher");
        PlotVillagerEntity pv = residentOf(p);
        ServerLevel home = (ServerLevel) pv.level();
        net.minecraft.core.BlockPos at = pv.blockPosition();
        net.minecraft.core.BlockPos trap = at.east();
        net.minecraft.core.BlockPos chest = at.south();
        home.setBlock(trap, com.renrito.exfilcraft.registry.ModBlocks.FISH_TRAP.get().defaultBlockState(), 3);
        home.setBlock(chest, net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState(), 3);
        pv.setItemSlot(PlotJobs.SLOT, new ItemStack(Items.FISHING_ROD));
        PlotJobs.applyJob(pv, VillagerProfession.FISHERMAN);
        pv.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(com.renrito.exfilcraft.registry.ModItems.FISHING_BAIT.get(), 2));
        var trapBox = (com.renrito.exfilcraft.block.FishTrapBlockEntity) home.getBlockEntity(trap);
        trapBox.setItem(0, new ItemStack(Items.COD, 3));

        assertTrue(FishermanWork.tick(home, pv));
        assertTrue(trapBox.isEmpty(), "the catch is taken out");
        assertEquals(1, pv.getItemBySlot(PlotJobs.SLOT).getDamageValue());
        assertTrue(FishermanWork.tick(home, pv));
        assertTrue(trapBox.isBaited());
        assertEquals(1, pv.getItemBySlot(EquipmentSlot.OFFHAND).getCount(), "one bait spent");
        assertTrue(FishermanWork.tick(home, pv));
        net.minecraft.world.Container box = WorkSite.chestContainer(home, chest);
        int banked = 0;
        for (int i = 0; i < box.getContainerSize(); i++) if (box.getItem(i).is(Items.COD)) banked += box.getItem(i).getCount();
        assertEquals(3, banked, "the catch is banked, the bait kept");
        assertEquals(1, pv.getItemBySlot(EquipmentSlot.OFFHAND).getCount());
    }
    @Test
    void traitStepsBecomeAttributeModifiersThatAreReplacedNotStacked() {
        ServerPlayer p = Net.player("residentTraits");
        PlotVillagerEntity pv = residentOf(p);
        var health = pv.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
        net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.fromNamespaceAndPath("exfilcraft", "level_health");
        double plain = health.getValue();
        pv.setLevelTraits(java.util.List.of(new ResidentTraits.Trait(ResidentTraits.Stat.HEALTH, -4)));
        pv.setHealth((float) plain);
        ResidentTraits.apply(pv);
        ResidentTraits.apply(pv);
        assertEquals(-4.0, health.getModifier(id).amount());
        assertEquals(plain - 4, health.getValue(), 1e-6, "applied once however often it runs");
        assertEquals(plain - 4, pv.getHealth(), 1e-6, "health kept within the lowered cap");
        pv.setLevelTraits(java.util.List.of());
        ResidentTraits.apply(pv);
        assertEquals(null, health.getModifier(id));
        assertEquals(plain, health.getValue(), 1e-6);
    }
    @Test
    void aHungryResidentEatsHerRationsThenFromHerStoreAndOtherwiseReportsNoFood() {
        ServerPlayer p = Net.player("residentMeal");
        PlotVillagerEntity pv = residentOf(p);
        ServerLevel home = (ServerLevel) pv.level();
        pv.setHunger(0);
        assertFalse(WorkSite.takeMeal(home, pv));
        assertEquals(PlotVillagerEntity.Trouble.NO_FOOD, pv.trouble(), "no rations, no store");

        pv.setFieldFood(new ItemStack(Items.BREAD, 2));
        assertTrue(WorkSite.takeMeal(home, pv));
        assertTrue(pv.isEating());
        assertEquals(1, pv.getFieldFood().getCount(), "one bread from her rations");
        assertEquals(PlotVillagerEntity.Trouble.NONE, pv.trouble());

        PlotVillagerEntity cook = residentOf(p);
        cook.setHunger(0);
        net.minecraft.core.BlockPos marker = cook.blockPosition().east();
        net.minecraft.core.BlockPos chest = marker.south();
        home.setBlock(marker, com.renrito.exfilcraft.registry.ModBlocks.TABLE_SAW.get().defaultBlockState(), 3);
        home.setBlock(chest, net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState(), 3);
        PlotJobs.applyJob(cook, PlotJobs.professionFor(new ItemStack(Items.IRON_AXE)));
        net.minecraft.world.Container box = WorkSite.chestContainer(home, chest);
        box.setItem(0, new ItemStack(Items.BREAD, 3));
        assertTrue(WorkSite.takeMeal(home, cook));
        assertTrue(cook.isEating());
        assertEquals(2, box.getItem(0).getCount(), "one meal taken from her store");
    }
    @Test
    void theCartographerRedrawsNearbyAtlasesOncePerWindowAndThePhoenixBoxOnlyForTheReborn() {
        ServerPlayer p = Net.player("residentCharts");
        PlotVillagerEntity pv = residentOf(p);
        ServerLevel home = (ServerLevel) pv.level();
        net.minecraft.core.BlockPos table = pv.blockPosition().east();
        home.setBlock(table, net.minecraft.world.level.block.Blocks.CARTOGRAPHY_TABLE.defaultBlockState(), 3);
        pv.setItemSlot(PlotJobs.SLOT, new ItemStack(com.renrito.exfilcraft.registry.ModItems.RAID_MAP.get()));
        PlotJobs.applyJob(pv, VillagerProfession.CARTOGRAPHER);
        var atlas = new com.renrito.exfilcraft.entity.AtlasDisplayEntity(home, table.above(2), net.minecraft.core.Direction.NORTH, p.getUUID());
        home.addFreshEntity(atlas);
        net.minecraft.server.MinecraftServer server = Net.host().server();

        assertTrue(CartographerWork.tick(home, pv));
        assertTrue(atlas.markedWindow(server, "overworld").present());
        assertFalse(atlas.markedWindow(server, "phoenix").present(), "nobody reborn on the plot");
        assertTrue(pv.residentLevel() > 0, "charting pays its XP");
        assertFalse(CartographerWork.tick(home, pv), "nothing new to draw");

        var phoenix = com.renrito.exfilcraft.raid.RaidData.get(server.getLevel(ModDimensions.raidLevelKey("phoenix")));
        int window = phoenix.villagerWindow();
        try {
            phoenix.setVillagerWindow(window + 1);
            ModAttachments.get(p).rebirths = 1;
            assertTrue(CartographerWork.tick(home, pv), "a new Phoenix window");
            assertTrue(atlas.markedWindow(server, "phoenix").present());
        } finally {
            phoenix.setVillagerWindow(window);
        }
    }
    @Test
    void aFarmerHarvestsTheRipeCropAndLeavesTheGreenOne() {
        ServerPlayer p = Net.player("residentFarmer");
        PlotVillagerEntity pv = residentOf(p);
        ServerLevel home = (ServerLevel) pv.level();
        net.minecraft.core.BlockPos composter = pv.blockPosition().east();
        net.minecraft.core.BlockPos chest = composter.north();
        net.minecraft.core.BlockPos ripe = pv.blockPosition().south();
        net.minecraft.core.BlockPos green = ripe.south();
        home.setBlock(composter, net.minecraft.world.level.block.Blocks.COMPOSTER.defaultBlockState(), 3);
        home.setBlock(chest, net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState(), 3);
        var wheat = (net.minecraft.world.level.block.CropBlock) net.minecraft.world.level.block.Blocks.WHEAT;
        for (net.minecraft.core.BlockPos at : java.util.List.of(ripe, green)) {
            home.setBlock(at.below(), net.minecraft.world.level.block.Blocks.FARMLAND.defaultBlockState(), 3);
        }
        home.setBlock(ripe, wheat.getStateForAge(wheat.getMaxAge()), 3);
        home.setBlock(green, wheat.getStateForAge(2), 3);
        pv.setItemSlot(PlotJobs.SLOT, new ItemStack(Items.IRON_HOE));
        PlotJobs.applyJob(pv, VillagerProfession.FARMER);

        assertTrue(FarmerWork.tick(home, pv));
        assertTrue(home.getBlockState(ripe).isAir(), "the ripe wheat is cut");
        assertTrue(home.getBlockState(green).is(net.minecraft.world.level.block.Blocks.WHEAT), "the green wheat stands");
        assertEquals(1, pv.getItemBySlot(PlotJobs.SLOT).getDamageValue());
        assertTrue(pv.isFarmDelivering(), "off to deliver the yield");
        assertEquals(1, pv.residentXp(), "a harvest is worth 1 xp");
    }

    @Test
    void aHiredFarmerWalksToHerFieldCutsTheWheatOnceItHasGrownAndTakesTheYieldToHerChest() {
        ServerPlayer owner = Net.op("residentFarmHand");
        assertEquals(1, Net.host().run(owner, "exfilcraft resident add"));
        ServerLevel home = Net.host().server().getLevel(ModDimensions.homeLevelKey(owner.getUUID()));
        PlotVillagerEntity pv = (PlotVillagerEntity) PlotResidents.list(home, ModAttachments.get(owner), 0).get(0);
        owner.teleportTo(home, pv.getX() + 2, pv.getY(), pv.getZ(), Set.of(), 0, 0, true);
        Net.send(owner, new OpenPlotVillagerEquipmentPayload(pv.getId()));
        assertTrue(shiftClick(owner, (PlotVillagerEquipmentMenu) owner.containerMenu, new ItemStack(Items.IRON_HOE)).isEmpty());
        owner.closeContainer();
        assertTrue(pv.getVillagerData().profession().is(VillagerProfession.FARMER), "the hoe makes her a farmer");
        owner.teleportTo(home, pv.getX(), pv.getY() + 12, pv.getZ(), Set.of(), 0, 0, true); // walks off: the talk ends

        // Her work site across the plot: a composter with a chest beside it, and a field of wheat an age short of ripe.
        int[] plot = com.renrito.exfilcraft.dimension.TraderController.plotBounds(pv);
        int fx = pv.getBlockX() > (plot[0] + plot[1]) / 2 ? plot[0] + 2 : plot[1] - 2;
        net.minecraft.core.BlockPos composter = new net.minecraft.core.BlockPos(fx, pv.getBlockY(), (plot[2] + plot[3]) / 2);
        net.minecraft.core.BlockPos chest = composter.north();
        net.minecraft.core.BlockPos wheat = composter.south(4);
        home.setBlock(composter, net.minecraft.world.level.block.Blocks.COMPOSTER.defaultBlockState(), 3);
        home.setBlock(chest, net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState(), 3);
        home.setBlock(wheat.below(), net.minecraft.world.level.block.Blocks.FARMLAND.defaultBlockState(), 3);
        var crop = (net.minecraft.world.level.block.CropBlock) net.minecraft.world.level.block.Blocks.WHEAT;
        home.setBlock(wheat, crop.getStateForAge(crop.getMaxAge() - 1), 3);
        double away = Math.sqrt(pv.distanceToSqr(wheat.getCenter()));
        assertTrue(away > 6, "she starts well away from the field: " + away);
        for (int i = 0; i < 40; i++) Net.host().tick();
        assertTrue(home.getBlockState(wheat).is(net.minecraft.world.level.block.Blocks.WHEAT), "green wheat is left standing");

        // A random tick ripens it; cutting it means standing beside it (reach 2); then she carries the yield back.
        com.renrito.exfilcraft.Ticking.withFastRandomTicks(() -> com.renrito.exfilcraft.Ticking.until(
                () -> crop.isMaxAge(home.getBlockState(wheat)) || home.getBlockState(wheat).isAir()));
        com.renrito.exfilcraft.Ticking.until(() -> home.getBlockState(wheat).isAir() && !pv.isFarmDelivering());
        assertTrue(home.getBlockState(wheat).isAir(), "the wheat is cut: " + pv.recentNotes());
        assertEquals(1, pv.getItemBySlot(PlotJobs.SLOT).getDamageValue(), "with her hoe");
        assertEquals(1, pv.residentXp(), "a harvest's xp");
        assertFalse(pv.isFarmDelivering(), "the delivery is done: " + pv.recentNotes());
        assertTrue(WorkSite.reached(pv, chest), "at her chest");
        assertTrue(((net.minecraft.world.Container) home.getBlockEntity(chest)).countItem(Items.WHEAT) > 0, "the wheat is home");
    }
}
