package com.renrito.exfilcraft.dimension;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The personal home world: created on login, commands that move the player, and the plot rules. */
class HomeDimensionTest {
    private final Host host = Host.shared();

    private ServerLevel home(ServerPlayer player) {
        return host.server().getLevel(ModDimensions.homeLevelKey(player.getUUID()));
    }

    private void moveTo(ServerPlayer player, ServerLevel level, double x, double z, float yaw) {
        player.teleportTo(level, x, player.getY(), z, Set.of(), yaw, 0f, false);
    }

    @Test
    void loginCreatesTheHomeAndSendsThePlayerThere() {
        ServerPlayer player = host.login("loginCreatesHome", false);
        assertEquals(ModDimensions.homeLevelKey(player.getUUID()), player.level().dimension());
        PlayerHomeData data = ModAttachments.get(player);
        assertTrue(data.homeCreated && data.originSet);
        assertEquals(ExfilCraftConfig.INITIAL_PLOT_SIZE.get(), data.plotSize);
        assertEquals(0, data.plotIndexContaining(player.getBlockX(), player.getBlockZ()));
        assertNotNull(data.plotTraderId(0), "the starter plot gets its trader");
        assertSame(home(player), HomeDimensionManager.getOrCreateLevel(host.server(), player.getUUID()));
    }

    @Test
    void homeCommandBringsThePlayerBackButNotFromARaid() {
        ServerPlayer player = host.login("homeCommandBack", false);
        ServerLevel home = home(player);
        moveTo(player, host.server().overworld(), 100.5, 100.5, 0f);
        assertEquals(1, host.run(player, "exfilcraft home"));
        assertSame(home, player.level());
        assertEquals(0, ModAttachments.get(player).plotIndexContaining(player.getBlockX(), player.getBlockZ()));
        ServerLevel raid = host.server().getLevel(ModDimensions.raidLevelKey("overworld"));
        assertNotNull(raid);
        moveTo(player, raid, 0.5, 0.5, 0f);
        assertEquals(0, host.run(player, "exfilcraft home"));
        assertEquals(0, host.run(player, "exfilcraft unstuck"));
        assertSame(raid, player.level());
    }

    @Test
    void plotSpawnIsStoredOnlyOnTheOwnersPlot() {
        ServerPlayer player = host.login("plotSetSpawn", false);
        PlayerHomeData data = ModAttachments.get(player);
        ServerLevel home = home(player);
        int ox = data.plotOriginX(0), oz = data.plotOriginZ(0);
        moveTo(player, home, ox + 5.5, oz + 3.5, 90f);
        assertEquals(1, host.run(player, "exfilcraft plot setspawn"));
        assertEquals(new PlayerHomeData.PlotSpawn(ox + 5, player.getBlockY(), oz + 3, 90f), data.plotSpawn(0));
        moveTo(player, host.server().overworld(), 0.5, 0.5, 0f);
        assertEquals(HomeDimensionManager.SetSpawnResult.NOT_HOME_DIM, HomeDimensionManager.setCustomSpawn(player));
        host.run(player, "exfilcraft home");
        assertEquals(ox + 5, player.getBlockX());
        assertEquals(oz + 3, player.getBlockZ());
        moveTo(player, home, ox + 100.5, oz, 0f);
        assertEquals(0, host.run(player, "exfilcraft plot setspawn"));
        assertEquals(HomeDimensionManager.SetSpawnResult.NOT_ON_OWN_PLOT, HomeDimensionManager.setCustomSpawn(player));
    }

    @Test
    void extraPlotCostsRiseAndLandFarAway() {
        ServerPlayer player = host.login("buyExtraPlot", false);
        int base = ExfilCraftConfig.PLOT_PURCHASE_BASE_COST.get(), step = ExfilCraftConfig.PLOT_PURCHASE_COST_STEP.get();
        player.giveExperienceLevels(base + step - 1);
        assertTrue(HomeDimensionManager.buyExtraPlot(player));
        assertEquals(step - 1, player.experienceLevel);
        PlayerHomeData data = ModAttachments.get(player);
        assertEquals(2, data.plotCount());
        long sep = Math.max(Math.abs((long) data.plotOriginX(1) - data.plotOriginX(0)),
                Math.abs((long) data.plotOriginZ(1) - data.plotOriginZ(0)));
        assertTrue(sep >= 2L * ExfilCraftConfig.MAX_ISLAND_SIZE.get(), "plots " + sep + " apart");
        assertEquals(1, data.plotIndexContaining(player.getBlockX(), player.getBlockZ()), "teleported to the new plot");
        player.giveExperienceLevels(base + step - player.experienceLevel - 1); // one short of base + step
        assertFalse(HomeDimensionManager.buyExtraPlot(player));
        assertEquals(2, data.plotCount());
    }

    @Test
    void unstuckDropsThePlayerInsideTheLastPlot() {
        ServerPlayer player = host.login("unstuckDrop", false);
        moveTo(player, host.server().overworld(), 500.5, 500.5, 0f);
        assertEquals(1, host.run(player, "exfilcraft unstuck"));
        assertSame(home(player), player.level());
        PlayerHomeData data = ModAttachments.get(player);
        int dx = player.getBlockX() - data.plotOriginX(0), dz = player.getBlockZ() - data.plotOriginZ(0);
        int lo = HomeDimensionManager.plotLo(data.plotSize) + 1, hi = HomeDimensionManager.plotHi(data.plotSize) - 1;
        assertTrue(dx >= lo && dx <= hi && dz >= lo && dz <= hi, "landed at " + dx + "," + dz);
    }

    @Test
    void rerollIsFreeUntilThePlotIsBuiltOn() {
        ServerPlayer player = host.login("rerollFree", false);
        PlayerHomeData data = ModAttachments.get(player);
        int ox = data.plotOriginX(0), oz = data.plotOriginZ(0);
        assertEquals(1, host.run(player, "exfilcraft reroll"));
        assertTrue(data.plotOriginX(0) != ox || data.plotOriginZ(0) != oz, "a new origin");
        assertEquals(1, traders(player).size(), "the old site's trader does not stay behind");
        assertEquals(0, data.plotIndexContaining(player.getBlockX(), player.getBlockZ()));
        data.incPlotEdits(0);
        data.incPlotEdits(0);
        int nx = data.plotOriginX(0);
        assertEquals(0, host.run(player, "exfilcraft reroll"));
        assertEquals(nx, data.plotOriginX(0));
    }

    private List<? extends Villager> traders(ServerPlayer player) {
        return home(player).getEntities(EntityTypeTest.forClass(Villager.class), HomeDimensionManager::isTrader);
    }

    @Test
    void starterPlotHasABarrierRingAndOneTrader() {
        ServerPlayer player = host.login("starterPlotRing", false);
        PlayerHomeData data = ModAttachments.get(player);
        int ox = data.plotOriginX(0), oz = data.plotOriginZ(0), y = player.getBlockY() + 1;
        int ring = HomeDimensionManager.plotHi(data.plotSize) + 1;
        assertTrue(home(player).getBlockState(new BlockPos(ox + ring, y, oz)).is(Blocks.BARRIER));
        assertTrue(home(player).getBlockState(new BlockPos(ox, y, oz + HomeDimensionManager.plotLo(data.plotSize) - 1)).is(Blocks.BARRIER));
        assertFalse(home(player).getBlockState(new BlockPos(ox + ring - 1, y, oz)).is(Blocks.BARRIER));
        assertEquals(1, traders(player).size());
        assertEquals(data.plotTraderId(0), traders(player).get(0).getUUID());
    }

    @Test
    void traderResetBringsBackALostTrader() {
        ServerPlayer player = host.login("traderResetLost", false);
        Villager old = traders(player).get(0);
        old.discard();
        assertEquals(1, host.run(player, "exfilcraft trader reset"));
        assertEquals(1, traders(player).size(), "exactly one trader per plot");
        assertNotEquals(old.getUUID(), traders(player).get(0).getUUID());
    }

    @Test
    void borderBlockTakesOnlyAHeldFullCube() {
        ServerPlayer player = host.login("borderBlockHeld", false);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STICK));
        assertEquals(0, host.run(player, "exfilcraft borderblock set"));
        assertNull(ModAttachments.get(player).edgeBlockId);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_BRICKS));
        assertEquals(1, host.run(player, "exfilcraft borderblock set"));
        assertEquals("minecraft:stone_bricks", ModAttachments.get(player).edgeBlockId);
        assertEquals(1, host.run(player, "exfilcraft borderblock reset"));
        assertNull(ModAttachments.get(player).edgeBlockId);
    }

    @Test
    void aRelogKeepsTheInventoryDataAndPlaceAndBuildsNoSecondHome() {
        ServerPlayer player = host.login("relogKeeps", false);
        PlayerHomeData data = ModAttachments.get(player);
        int ox = data.plotOriginX(0), oz = data.plotOriginZ(0);
        moveTo(player, home(player), ox + 5.5, oz + 3.5, 90f);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.set(DataComponents.DAMAGE, 40);
        player.getInventory().setItem(4, sword);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        player.getPersistentData().putInt("relogMark", 3);
        ModAttachments.getMetrics(player).lifetimeQuestsCompleted = 12;
        player.giveExperienceLevels(5);
        int books = player.getInventory().countItem(Items.WRITTEN_BOOK);
        host.logout(player);

        ServerPlayer back = host.login("relogKeeps", false);
        assertNotSame(player, back);
        assertEquals(40, back.getInventory().getItem(4).getDamageValue());
        assertTrue(back.getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET));
        assertEquals(books, back.getInventory().countItem(Items.WRITTEN_BOOK), "the first-login books come once");
        assertEquals(3, back.getPersistentData().getIntOr("relogMark", 0));
        assertEquals(12, ModAttachments.getMetrics(back).lifetimeQuestsCompleted);
        assertEquals(5, back.experienceLevel);
        assertEquals(ox, ModAttachments.get(back).plotOriginX(0));
        assertEquals(oz, ModAttachments.get(back).plotOriginZ(0));
        assertSame(home(back), back.level());
        assertEquals(ox + 5, back.getBlockX());
        assertEquals(oz + 3, back.getBlockZ());
        assertEquals(1, traders(back).size(), "still one trader on the one plot");
    }

    @Test
    void logoutUnloadsTheEmptyHome() {
        ServerPlayer player = host.login("logoutUnloadsHome", false);
        var key = ModDimensions.homeLevelKey(player.getUUID());
        assertNotNull(host.server().getLevel(key));
        host.logout(player);
        host.tick(); // the sweep is queued on the server thread
        assertNull(host.server().getLevel(key));
    }

    @Test
    void residentsMoveInUpToThePlotCap() {
        ServerPlayer guest = host.login("residentAddGuest", false);
        assertEquals(0, host.run(guest, "exfilcraft resident add"), "operators only");
        ServerPlayer op = host.login("residentAddOp", true);
        PlayerHomeData data = ModAttachments.get(op);
        int cap = PlotResidents.capFor(data.plotSize);
        assertEquals(1, host.run(op, "exfilcraft resident add " + (cap + 2)));
        assertEquals(cap, PlotResidents.count(home(op), data, 0));
        assertEquals(cap, PlotResidents.population(host.server(), op.getUUID(), 0));
        assertEquals(0, host.run(op, "exfilcraft resident add"), "the plot is full");
        assertEquals(0, host.run(op, "exfilcraft resident add 0"), "count below 1 is bad input");
    }

    @Test
    void rebirthResetsToOneStarterPlotAndRebuildsTheHome() {
        ServerPlayer player = host.login("rebirthHomeReset", false);
        player.giveExperienceLevels(100);
        assertTrue(HomeDimensionManager.buyExtraPlot(player));
        PlayerHomeData data = ModAttachments.get(player);
        HomeDimensionManager.nameCurrentPlot(player, "Annex");
        ServerLevel before = home(player);
        HomeDimensionManager.rebirthResetHome(player, data);
        assertEquals(1, data.plotCount());
        assertEquals(ExfilCraftConfig.INITIAL_PLOT_SIZE.get(), data.plotSize);
        host.tick(); // the queued wipe runs on the server tick
        assertNotSame(before, home(player), "a fresh home level");
        assertSame(home(player), player.level(), "the owner is brought back");
        assertEquals(0, data.plotIndexContaining(player.getBlockX(), player.getBlockZ()));
    }

    @Test
    void hostileHomeQueuesAMobKilledByAMonster() {
        ServerPlayer player = host.login("hostileSecondLife", false);
        ServerLevel home = home(player);
        var cow = (net.minecraft.world.entity.LivingEntity) net.minecraft.world.entity.EntityTypes.COW.create(home,
                net.minecraft.world.entity.EntitySpawnReason.COMMAND);
        cow.setPos(player.getX(), player.getY(), player.getZ());
        home.addFreshEntity(cow);
        var zombie = (net.minecraft.world.entity.LivingEntity) net.minecraft.world.entity.EntityTypes.ZOMBIE.create(home,
                net.minecraft.world.entity.EntitySpawnReason.COMMAND);
        var bite = home.damageSources().mobAttack(zombie);
        assertFalse(HostileRespawn.qualifies(cow, bite), "a peaceful home gives no second life");
        PlayerHomeData data = ModAttachments.get(player);
        PlotModeRegistry modes = PlotModeRegistry.get(host.server());
        modes.mirror(player.getUUID(), data);
        modes.setHostileHome(player.getUUID(), true);
        assertFalse(HostileRespawn.qualifies(cow, home.damageSources().starve()));
        assertFalse(HostileRespawn.qualifies(zombie, home.damageSources().mobAttack(cow)), "monsters never come back");
        cow.hurtServer(home, bite, Float.MAX_VALUE);
        assertTrue(HostileRespawn.pending(host.server(), cow.getUUID()));
    }
}
