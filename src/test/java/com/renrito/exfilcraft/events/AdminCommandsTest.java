/*
 * Runs the operator debug commands through the shared host and checks what they change in game
 * state and what they tell the caller. Each test marks how many messages the caller had before a
 * command and reads only the ones after that mark. Command results are checked as the integer each
 * command returns, where 0 means refused. Tests that change shared state, such as faction season
 * data, the config file, raid quest NPCs or player position, put it back in finally blocks because
 * every test class uses the same server.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.data.ResidentRequestLedger;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionSeasonData;
import com.renrito.exfilcraft.faction.FactionSeasonObjective;
import com.renrito.exfilcraft.network.PlotShopDataPayload;
import com.renrito.exfilcraft.raid.QuestNpc;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.shop.DailyDeals;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

/** The op debug commands that change state: spawn, season, dailyreroll, reset confirm, quest, questnpc, resident. */
class AdminCommandsTest {
    private final Host host = Host.shared();

    /**
     * Joins the player's messages from index from onward, one per line, so checks see only what
     * the last commands said.
     */
    private static String said(ServerPlayer p, int from) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages().subList(from, p.getReceivedMessages().size())) {
            sb.append(c.getString()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Sends the player to height 64 in the overworld; tests use it to leave a dimension they
     * entered.
     */
    private static void toOverworld(ServerPlayer p, double x, double z) {
        p.teleportTo(p.level().getServer().overworld(), x, 64, z, Set.of(), 0f, 0f, false);
    }

    @Test
    void spawnPlacesPersistentMobsOnTheCallerAndRejectsBadCounts() {
        ServerPlayer op = host.login("spawnMobsOp", true);
        toOverworld(op, 5000.5, 5000.5);
        ServerLevel level = op.level();
        // The return value is the number of mobs spawned, and a second argument of 0 keeps them
        // within one block of the caller.
        assertEquals(3, host.run(op, "exfilcraft spawn minecraft:zombie 3 0"));
        // The filter accepts every zombie; the one-block box around the caller does all the
        // selecting.
        List<Zombie> zs = level.getEntitiesOfClass(Zombie.class, op.getBoundingBox().inflate(1), z -> true);
        assertEquals(3, zs.size());
        assertTrue(zs.stream().allMatch(z -> z.isPersistenceRequired()));
        // A count of 0 and a second argument of 65 are both refused; the zombie count within 70
        // blocks staying at 3 proves that neither placed anything.
        assertEquals(0, host.run(op, "exfilcraft spawn minecraft:zombie 0"));
        assertEquals(0, host.run(op, "exfilcraft spawn minecraft:zombie 2 65"));
        assertEquals(3, level.getEntitiesOfClass(Zombie.class, op.getBoundingBox().inflate(70), z -> true).size());
        // Removes the mobs, which are marked persistent and would otherwise stay in the shared
        // world.
        zs.forEach(z -> z.discard());
    }

    @Test
    void seasonCompleteFillsOneObjectiveOrAllAndResetWipesThem() {
        ServerPlayer op = host.login("seasonDebugOp", true);
        FactionSeasonData data = FactionSeasonData.get(host.server());
        // The season commands act on the caller's faction, so the operator joins the Sheep first.
        ModAttachments.get(op).faction = Faction.SHEEP.id();
        try {
            int from = op.getReceivedMessages().size();
            assertEquals(1, host.run(op, "exfilcraft season complete pillagers"));
            assertTrue(data.isObjectiveComplete(Faction.SHEEP, FactionSeasonObjective.PILLAGERS));
            assertFalse(data.isObjectiveComplete(Faction.SHEEP, FactionSeasonObjective.FLAG_STANDS));
            assertTrue(said(op, from).contains("Completed Pillager Cull for the Sheep."), said(op, from));
            // With no objective named, the command completes every objective.
            assertEquals(1, host.run(op, "exfilcraft season complete"));
            for (FactionSeasonObjective o : FactionSeasonObjective.values()) {
                assertTrue(data.isObjectiveComplete(Faction.SHEEP, o), o.id());
            }
            assertEquals(1, host.run(op, "exfilcraft season reset"));
            for (FactionSeasonObjective o : FactionSeasonObjective.values()) {
                assertFalse(data.isObjectiveComplete(Faction.SHEEP, o), o.id());
                // After a reset, a completed season of -1 marks an objective that has never been
                // completed.
                assertEquals(-1, data.completedSeason(Faction.SHEEP, o));
            }
        } finally {
            // Clears the season data and the faction even if a check fails.
            data.debugReset(Faction.SHEEP, op.getUUID());
            ModAttachments.get(op).faction = "";
        }
    }

    @Test
    void dailyRerollMovesTheDealCycleAndResendsTheShop() {
        ServerPlayer op = host.login("dailyRerollOp", true);
        int cycle = DailyDeals.currentCycle();
        int payloads = op.getReceivedPayloads().size();
        assertEquals(1, host.run(op, "exfilcraft dailyreroll"));
        // A reroll moves the deal cycle on by exactly one and sends the caller a new shop payload.
        assertEquals(cycle + 1, DailyDeals.currentCycle());
        assertTrue(op.getReceivedPayloads().subList(payloads, op.getReceivedPayloads().size()).stream()
                .anyMatch(p -> p instanceof PlotShopDataPayload));
    }

    @Test
    void resetConfirmDeletesTheConfigFileAndFlagsTheRaidRebuild() throws Exception {
        ServerPlayer op = host.login("modResetOp", true);
        // The common config file in the config folder, and the raid reset marker in the world's
        // root folder.
        Path toml = FMLPaths.CONFIGDIR.get().resolve("exfilcraft-common.toml");
        Path marker = host.server().getWorldPath(LevelResource.ROOT).resolve(ResetCommand.RAID_RESET_MARKER);
        Files.createDirectories(toml.getParent());
        boolean hadToml = Files.exists(toml);
        // Keeps the real config to write back afterwards, or writes a small placeholder so there
        // is a file for confirm to delete.
        byte[] old = hadToml ? Files.readAllBytes(toml) : "# stale\n".getBytes();
        Files.write(toml, old);
        // Starts with no marker, so its appearance can only come from the command.
        Files.deleteIfExists(marker);
        try {
            assertEquals(1, host.run(op, "exfilcraft reset"));
            // Without confirm the command succeeds but leaves both files as they were.
            assertTrue(Files.exists(toml) && !Files.exists(marker), "the bare command changes nothing");
            int from = op.getReceivedMessages().size();
            assertEquals(1, host.run(op, "exfilcraft reset confirm"));
            assertFalse(Files.exists(toml));
            assertTrue(Files.exists(marker));
            assertTrue(said(op, from).contains("config cleared (regenerates on boot)"), said(op, from));
            from = op.getReceivedMessages().size();
            // With the file already gone, a second confirm reports the config unchanged.
            host.run(op, "exfilcraft reset confirm");
            assertTrue(said(op, from).contains("config unchanged"), said(op, from));
        } finally {
            Files.deleteIfExists(marker);
            // A placeholder the test created is left deleted; only a config that was there before
            // is written back.
            if (hadToml) Files.write(toml, old);
        }
    }

    @Test
    void questDebugAcceptsShowsTurnsInAndResetsAPlayersQuests() {
        ServerPlayer op = host.login("questDebugOp", true), p = host.login("questDebugP", false);
        int from = op.getReceivedMessages().size();
        // Quest commands name the target player by login name, so the operator can act on another
        // player.
        host.run(op, "exfilcraft quest active questDebugP");
        assertTrue(said(op, from).contains("(no active quests)"));
        host.run(op, "exfilcraft quest accept questDebugP iron_for_the_smith");
        assertTrue(said(op, from).contains("accepted iron_for_the_smith"), said(op, from));
        QuestJournal j = ModAttachments.getQuestJournal(p);
        assertNotNull(j.find("iron_for_the_smith"));
        // Accepting a quest that is already active is refused with the unknown/duplicate message.
        host.run(op, "exfilcraft quest accept questDebugP iron_for_the_smith");
        assertTrue(said(op, from).contains("not accepted (unknown/duplicate)"));
        host.run(op, "exfilcraft quest active questDebugP");
        assertTrue(said(op, from).contains("iron_for_the_smith @ step deliver"), said(op, from));
        // The player is given the eight iron ingots the turn-in takes.
        p.getInventory().add(new ItemStack(Items.IRON_INGOT, 8));
        // The quest giver id is quoted because it contains a colon.
        assertEquals(1, host.run(op, "exfilcraft quest turnin questDebugP \"market_merchant:weaponsmith\""));
        // The journal is read again after each command so the checks see it as it is then.
        j = ModAttachments.getQuestJournal(p);
        // On failure the message shows everything the player was told, from their first message
        // on.
        assertNull(j.find("iron_for_the_smith"), said(p, 0));
        assertTrue(j.completed.contains("iron_for_the_smith"));
        assertEquals(1, host.run(op, "exfilcraft quest reset questDebugP"));
        j = ModAttachments.getQuestJournal(p);
        // A reset empties the completed, active and flag records all together.
        assertTrue(j.completed.isEmpty() && j.active.isEmpty() && j.flags.isEmpty());
    }

    @Test
    void questNpcListAndTpUseTheRaidsReservedSpots() {
        ServerPlayer op = host.login("questNpcTpOp", true);
        // Uses the nether raid level and saves its quest NPC list, which the finally block puts
        // back.
        ServerLevel raid = host.server().getLevel(ModDimensions.raidLevelKey("nether"));
        RaidData data = RaidData.get(raid);
        List<QuestNpc> before = List.copyOf(data.questNpcs());
        op.teleportTo(raid, 0.5, 64, 0.5, Set.of(), 0f, 0f, false);
        try {
            data.setQuestNpcs(List.of());
            int from = op.getReceivedMessages().size();
            host.run(op, "exfilcraft questnpc list");
            // With no NPCs, list says so and tp returns 0 with a message of its own.
            assertEquals(0, host.run(op, "exfilcraft questnpc tp"));
            assertTrue(said(op, from).contains("(no quest NPCs in this level)"), said(op, from));
            assertTrue(said(op, from).contains("no quest NPCs here"), said(op, from));
            // The last constructor argument decides the reserved note: the NPC with false is shown
            // as reserved, the one with true is not.
            data.setQuestNpcs(List.of(new QuestNpc("lost_scout", 120, 70, -40, "minecraft:villager", false),
                    new QuestNpc("other", 5, 64, 5, "minecraft:villager", true)));
            from = op.getReceivedMessages().size();
            host.run(op, "exfilcraft questnpc list");
            assertTrue(said(op, from).contains("lost_scout @ 120,70,-40  (reserved, waiting for a player to approach)"), said(op, from));
            // The line break right after the coordinates proves this line has no reserved note.
            assertTrue(said(op, from).contains("other @ 5,64,5\n"), said(op, from));
            assertEquals(1, host.run(op, "exfilcraft questnpc tp"));
            // Teleports to the centre of block (120, 70, -40), one block up: (120.5, 71, -39.5).
            assertEquals(new net.minecraft.world.phys.Vec3(120.5, 71, -39.5), op.position());
        } finally {
            data.setQuestNpcs(before);
            toOverworld(op, 0.5, 0.5);
        }
    }

    @Test
    void residentSleeplessSetsThePlotsResidentsAndRequestNeedsATrade() {
        ServerPlayer op = host.login("residentDebugOp", true);
        // Adds a resident to the operator's plot, which lives in a home level keyed by their UUID.
        assertEquals(1, host.run(op, "exfilcraft resident add"));
        ServerLevel home = host.server().getLevel(ModDimensions.homeLevelKey(op.getUUID()));
        List<Villager> residents = PlotResidents.list(home, ModAttachments.get(op), 0);
        assertEquals(1, residents.size());
        PlotVillagerEntity pv = (PlotVillagerEntity) residents.get(0);
        // The resident commands act on a resident near the caller, so the operator stands right on
        // it.
        op.teleportTo(home, pv.getX(), pv.getY(), pv.getZ(), Set.of(), 0f, 0f, false);
        assertEquals(1, host.run(op, "exfilcraft resident sleepless 5"));
        assertEquals(5, pv.getNightsAwake());

        // A resident with no profession cannot make a request, and the command returns 0.
        pv.setVillagerData(pv.getVillagerData().withProfession(host.server().registryAccess(), VillagerProfession.NONE));
        int from = op.getReceivedMessages().size();
        assertEquals(0, host.run(op, "exfilcraft resident request"));
        assertTrue(said(op, from).contains("That resident has no trade."), said(op, from));
        pv.setVillagerData(pv.getVillagerData().withProfession(host.server().registryAccess(), VillagerProfession.ARMORER));
        assertEquals(1, host.run(op, "exfilcraft resident request"));
        assertTrue(said(op, from).contains("a kill request: "), said(op, from));
        // The request is kept in the server-wide ledger, under the resident's UUID and its
        // profession.
        ResidentRequestLedger.Request r = ResidentRequestLedger.get(host.server()).request(pv.getUUID());
        assertNotNull(r);
        assertEquals("armorer", r.profession());

        toOverworld(op, 0.5, 0.5);
        // In the overworld the command finds no resident, returns 0 and leaves the count at 5.
        assertEquals(0, host.run(op, "exfilcraft resident sleepless 1"));
        assertEquals(5, pv.getNightsAwake());
    }
}
