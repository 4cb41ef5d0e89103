/*
 * Tests the daily errand roll of plot residents and how a lapsed errand is withdrawn. The test
 * moves the overworld day clock far ahead and runs ResidentRequests.tick in full rounds. Between
 * rounds it sets the roll chance to 0 or 1 so that each roll has a fixed outcome. Quest ids come
 * from the resident's UUID and the day. In a finally block the test restores the clock and the
 * chance, then forgets every ledger entry from day 500 on.
 */
package com.renrito.exfilcraft.villager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import org.junit.jupiter.api.Test;

/** The daily errand roll of plot residents and the lapse of an errand after its days. */
class ResidentErrandsTest {
    private static final MinecraftServer SERVER = Net.host().server();

    /**
     * Puts the owner at the origin of their first plot, adds a resident configured to that plot's
     * bounds dx blocks east of the origin at y 80, and gives it the weaponsmith job.
     */
    private static PlotVillagerEntity worker(ServerPlayer owner, int dx) {
        ServerLevel home = SERVER.getLevel(ModDimensions.homeLevelKey(owner.getUUID()));
        PlayerHomeData data = ModAttachments.get(owner);
        owner.teleportTo(home, data.plotOriginX(0) + 0.5, 80, data.plotOriginZ(0) + 0.5, Set.of(), 0, 0, true);
        PlotVillagerEntity pv = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        PlotResidents.configureResident(pv, data.plotOriginX(0), data.plotOriginZ(0), data.plotSizeAt(0));
        pv.setPos(data.plotOriginX(0) + dx + 0.5, 80, data.plotOriginZ(0) + 0.5);
        home.addFreshEntity(pv);
        PlotJobs.applyJob(pv, VillagerProfession.WEAPONSMITH);
        return pv;
    }

    /** One full round of the request clock: the work runs on one call in forty. */
    private static void round() {
        // Forty calls make sure the one call in forty that does the work runs exactly once,
        // whatever phase the clock starts in.
        for (int i = 0; i < 40; i++) ResidentRequests.tick(SERVER);
    }

    @Test
    void aResidentRollsOneErrandADayAndALapsedOneIsWithdrawnFromTheOwner() {
        ServerLevel overworld = SERVER.overworld();
        // The clock, chance and expiry are read first so that the finally block can restore them.
        long clock = overworld.getDayTime();
        double chance = ExfilCraftConfig.RESIDENT_REQUEST_CHANCE.get();
        int life = ExfilCraftConfig.RESIDENT_REQUEST_EXPIRY_DAYS.get();
        try {
            // 24000 ticks make a day, so this puts the clock 100 ticks into day 500.
            overworld.setDayTime(24000L * 500 + 100);
            ServerPlayer p = Net.player("residentErrands");
            ExfilCraftConfig.RESIDENT_REQUEST_CHANCE.set(0.0);
            PlotVillagerEntity unlucky = worker(p, 3);
            round();
            assertFalse(ResidentRequests.hasRequest(unlucky));
            // Raising the chance to 1 does not give the first resident a second try; its roll for
            // day 500 was used on the miss.
            ExfilCraftConfig.RESIDENT_REQUEST_CHANCE.set(1.0);
            PlotVillagerEntity pv = worker(p, 5);
            round();
            assertFalse(ResidentRequests.hasRequest(unlucky), "one roll a day, spent on a miss");
            assertTrue(ResidentRequests.hasRequest(pv));
            String quest = ResidentRequests.questId(pv.getUUID(), 500);
            assertNotNull(QuestDefinitions.get(quest));
            assertTrue(QuestManager.accept(p, quest));

            // With an expiry of 3 days, for example, day 502 is the last day the errand is still
            // open and day 503 withdraws it.
            overworld.setDayTime(24000L * (500 + life - 1) + 100);
            round();
            assertTrue(QuestManager.hasActive(p, quest), "still open on its last day");
            overworld.setDayTime(24000L * (500 + life) + 100);
            round();
            assertFalse(QuestManager.hasActive(p, quest));
            assertTrue(Net.said(p).contains("Request withdrawn: "), Net.said(p));
            // On day 500 + life the chance is still 1, so the freed resident at once rolls a new
            // errand under that day's id.
            assertTrue(ResidentRequests.hasRequest(pv), "a lapsed errand frees the resident to ask again");
            assertNotNull(QuestDefinitions.get(ResidentRequests.questId(pv.getUUID(), 500 + life)));
        } finally {
            ExfilCraftConfig.RESIDENT_REQUEST_CHANCE.set(chance);
            overworld.setDayTime(clock);
            // Errands rolled on the test's far-off days, for other tests' residents too, are dropped again.
            var ledger = com.renrito.exfilcraft.data.ResidentRequestLedger.get(SERVER);
            // The loop runs over a copy of the map so that forget can change the ledger during the
            // loop.
            for (var e : java.util.Map.copyOf(ledger.all()).entrySet()) {
                if (e.getValue().day() >= 500) ResidentRequests.forget(SERVER, e.getKey());
            }
        }
    }
}
