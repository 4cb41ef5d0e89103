/*
 * Tests plot residents through their static helpers and through network payloads sent as if from
 * the client. Areas covered are the tool-to-profession job board, the resident xp curve, the
 * recall row's text form, the squad, evict and equipment payloads, errands offered under a
 * resident's quest actor, queued owner notices, and trait rolls. Most tests build a resident with
 * residentOf, which places the owner at their first plot's origin and the resident two blocks
 * east. Payload handlers are checked for both who may act and how far away they may be.
 */
package com.renrito.exfilcraft.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.network.EvictPlotVillagerPayload;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.NpcDialogActionPayload;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.network.OpenPlotVillagerEquipmentPayload;
import com.renrito.exfilcraft.network.ResidentNoticePayload;
import com.renrito.exfilcraft.network.ToggleResidentSquadPayload;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Plot residents: the job board, levels, the recall row, and the resident payloads (squad, evict, equipment). */
class ResidentTest {

    /** The player, standing at home, with a resident two blocks away. */
    private static PlotVillagerEntity residentOf(ServerPlayer owner) {
        // The resident is configured with plot 0's origin and size, which ties it to the owner's
        // plot.
        ServerLevel home = Net.host().server().getLevel(ModDimensions.homeLevelKey(owner.getUUID()));
        com.renrito.exfilcraft.data.PlayerHomeData data = com.renrito.exfilcraft.registry.ModAttachments.get(owner);
        int ox = data.plotOriginX(0);
        int oz = data.plotOriginZ(0);
        owner.teleportTo(home, ox + 0.5, 80, oz + 0.5, Set.of(), 0, 0, true);
        PlotVillagerEntity pv = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        PlotResidents.configureResident(pv, ox, oz, data.plotSizeAt(0));
        pv.setPos(ox + 2.5, 80, oz + 0.5);
        home.addFreshEntity(pv);
        return pv;
    }

    /**
     * Returns the newest ResidentNoticePayload text the player received.
     */
    private static String lastNotice(ServerPlayer p) {
        return Net.got(p, ResidentNoticePayload.class).getLast().message();
    }

    @Test
    void theJobBoardMapsToolsToProfessionsAndSpentToolsDoNotCount() {
        // Each tool maps to one profession; dirt maps to none, and an empty stack is not a job
        // tool.
        assertEquals(VillagerProfession.SHEPHERD, PlotJobs.professionFor(new ItemStack(Items.SHEARS)));
        assertEquals(VillagerProfession.FISHERMAN, PlotJobs.professionFor(new ItemStack(Items.FISHING_ROD)));
        assertEquals(VillagerProfession.LIBRARIAN, PlotJobs.professionFor(new ItemStack(Items.BOOK)));
        assertEquals(VillagerProfession.LEATHERWORKER, PlotJobs.professionFor(new ItemStack(Items.LEATHER)));
        assertEquals(VillagerProfession.FLETCHER, PlotJobs.professionFor(new ItemStack(Items.ARROW)));
        assertEquals(VillagerProfession.BUTCHER, PlotJobs.professionFor(new ItemStack(ModItems.BUTCHER_KNIFE.get())));
        assertEquals(VillagerProfession.CARTOGRAPHER, PlotJobs.professionFor(new ItemStack(ModItems.RAID_MAP.get())));
        assertEquals(VillagerProfession.ARMORER, PlotJobs.professionFor(new ItemStack(Items.IRON_INGOT)));
        assertEquals(VillagerProfession.CLERIC, PlotJobs.professionFor(new ItemStack(Items.REDSTONE)));
        assertNull(PlotJobs.professionFor(new ItemStack(Items.DIRT)));
        assertFalse(PlotJobs.isJobTool(ItemStack.EMPTY));

        ItemStack shears = new ItemStack(Items.SHEARS);
        // A tool is fresh only for the profession it maps to, and only while it is not spent.
        assertTrue(PlotJobs.freshToolFor(shears, VillagerProfession.SHEPHERD));
        assertFalse(PlotJobs.freshToolFor(shears, VillagerProfession.FARMER));
        // One point short of maximum damage already counts as spent, even though one use remains.
        shears.setDamageValue(shears.getMaxDamage() - 1);
        assertTrue(PlotJobs.spent(shears));
        assertFalse(PlotJobs.freshToolFor(shears, VillagerProfession.SHEPHERD));
    }

    @Test
    void takingAJobSignalsTheOwnersAssignJobQuest() {
        // Defines a one-step quest at runtime whose only objective is the raid action
        // assign_job_librarian.
        QuestDef def = QuestDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("""
                {"displayName": "Hire a Librarian", "steps": [{"id": "hire",
                 "objectives": [{"type": "raid_action", "action": "assign_job_librarian"}]}]}""")).getOrThrow();
        QuestDefinitions.registerRuntime("test_hire_librarian", def);
        ServerPlayer p = Net.player("residentHire");
        PlotVillagerEntity pv = residentOf(p);
        assertTrue(QuestManager.accept(p, "test_hire_librarian"));
        // A non-matching job leaves the quest active; the librarian job on the next step completes
        // it.
        PlotJobs.applyJob(pv, VillagerProfession.FARMER);
        assertTrue(QuestManager.hasActive(p, "test_hire_librarian"));
        PlotJobs.applyJob(pv, VillagerProfession.LIBRARIAN);
        assertTrue(pv.getVillagerData().profession().is(VillagerProfession.LIBRARIAN));
        assertFalse(QuestManager.hasActive(p, "test_hire_librarian"));
    }

    @Test
    void levelsFollowTheXpCurveAndStopAtTheCap() {
        // The asserted points rise by 2 per level from 0 to 15 (7 to 37) and by 5 per level from
        // 15 to 30 (37 to 112).
        assertEquals(7, ResidentLevels.xpForNextLevel(0));
        assertEquals(35, ResidentLevels.xpForNextLevel(14));
        assertEquals(37, ResidentLevels.xpForNextLevel(15));
        assertEquals(107, ResidentLevels.xpForNextLevel(29));
        assertEquals(112, ResidentLevels.xpForNextLevel(30));

        ServerPlayer p = Net.player("residentLevels");
        PlotVillagerEntity pv = residentOf(p);
        // 6 xp is short of the 7 needed for level 1.
        ResidentLevels.award(pv, 6);
        assertEquals(0, pv.residentLevel());
        // That makes 18 in all: 7 reach level 1 and leave 11, then 9 reach level 2 and leave 2 as
        // xp.
        ResidentLevels.award(pv, 1 + 9 + 2);
        assertEquals(2, pv.residentLevel(), "7 then 9 xp: two levels, 2 xp over");
        assertEquals(2, pv.residentXp());
        ResidentLevels.award(pv, 1_000_000);
        assertEquals(ResidentLevels.MAX_LEVEL, pv.residentLevel());

        // This villager was never configured as a resident, so awarded xp is ignored.
        PlotVillagerEntity stranger = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), pv.level());
        ResidentLevels.award(stranger, 100);
        assertEquals(0, stranger.residentLevel(), "only residents level up");
    }

    @Test
    void recallRowsSurviveTheirTextFormAndBadTextIsRefused() {
        ServerPlayer p = Net.player("residentRow");
        PlotVillagerEntity pv = residentOf(p);
        // The resident is two blocks from the owner, so its row is marked nearby.
        ResidentRow row = ResidentRow.of(pv, p);
        assertTrue(row.nearby());
        assertEquals(pv.getStringUUID(), row.uuid());
        // The encoded text parses back to an equal row.
        assertEquals(row, ResidentRow.parse(row.encode()));
        // A trailing extra field makes the text invalid, so parse returns null.
        assertNull(ResidentRow.parse(row.encode() + ";extra"));
        // Replaces the first field made only of digits with "x", so a non-numeric value there is
        // refused.
        assertNull(ResidentRow.parse(row.encode().replaceFirst(";\\d+;", ";x;")));
    }

    @Test
    void theOwnerTakesAResidentIntoTheSquadAndOutAgain() {
        ServerPlayer p = Net.player("residentSquad");
        PlotVillagerEntity pv = residentOf(p);
        // Sending the same payload twice flips enlistment on, then off.
        Net.send(p, new ToggleResidentSquadPayload(pv.getId()));
        assertTrue(pv.isEnlisted());
        assertEquals("The resident joined your squad.", lastNotice(p));
        Net.send(p, new ToggleResidentSquadPayload(pv.getId()));
        assertFalse(pv.isEnlisted());
        assertEquals("The resident left your squad.", lastNotice(p));
    }

    @Test
    void onlyAManagerEvictsOrOpensTheEquipmentAndOnlyWithinReach() {
        ServerPlayer p = Net.player("residentEvict");
        PlotVillagerEntity pv = residentOf(p);
        ServerPlayer visitor = Net.player("residentEvictVisitor");
        // The visitor stands one block from the resident, so the refusal is due to who they are,
        // not how far away they are.
        visitor.teleportTo((ServerLevel) pv.level(), pv.getX() - 1, 80, pv.getZ(), Set.of(), 0, 0, true);
        Net.send(visitor, new EvictPlotVillagerPayload(pv.getId()));
        assertFalse(pv.isRemoved(), "a stranger cannot evict");

        Net.send(p, new OpenPlotVillagerEquipmentPayload(pv.getId()));
        assertTrue(p.containerMenu instanceof PlotVillagerEquipmentMenu);
        // Builds the client-side menu from the last opened screen's data; it has to resolve the
        // same entity from the id the server wrote.
        var client = (PlotVillagerEquipmentMenu) p.getOpenedScreens().getLast().clientMenu(p.getInventory(), p.registryAccess());
        assertSame(pv, client.villager(), "the client's screen finds the resident by the id the server wrote");
        p.closeContainer();
        // Moving the resident 18 blocks east takes it beyond reach, so the menu does not open.
        pv.setPos(pv.getX() + 18, 80, pv.getZ());
        Net.send(p, new OpenPlotVillagerEquipmentPayload(pv.getId()));
        assertFalse(p.containerMenu instanceof PlotVillagerEquipmentMenu, "more than 8 blocks away");
        // Moved back within reach before the owner evicts.
        pv.setPos(pv.getX() - 18, 80, pv.getZ());
        Net.send(p, new EvictPlotVillagerPayload(pv.getId()));
        assertTrue(pv.isRemoved());
    }

    @Test
    void aResidentsErrandIsOfferedUnderItsActorAndOnlyItsManagerRetiresIt() {
        ServerPlayer p = Net.player("residentErrand");
        PlotVillagerEntity pv = residentOf(p);
        // Without a job the resident has no errand to give, so null comes back.
        assertNull(ResidentRequests.forceKillRequest(Net.host().server(), pv), "a jobless resident asks nothing");
        PlotJobs.applyJob(pv, VillagerProfession.WEAPONSMITH);
        assertTrue(ResidentRequests.forceKillRequest(Net.host().server(), pv) != null);
        assertTrue(ResidentRequests.hasRequest(pv));
        // The resident's actor id must match the one QuestActors gives the entity, so the errand
        // is offered at that actor.
        String actor = ResidentRequests.actorId(pv.getUUID());
        assertEquals(actor, QuestActors.idOf(pv));
        assertFalse(QuestManager.businessAt(p, actor).offers().isEmpty());

        // Opening the resident menu reports that a quest is on offer and gives a request title;
        // opening the quest then sends exactly one dialog.
        Net.send(p, new com.renrito.exfilcraft.network.OpenResidentMenuPayload(pv.getId()));
        com.renrito.exfilcraft.network.OpenPlotVillagerMenuPayload menu =
                Net.got(p, com.renrito.exfilcraft.network.OpenPlotVillagerMenuPayload.class).getLast();
        assertTrue(menu.hasQuest());
        assertFalse(menu.requestTitle().isEmpty());
        Net.send(p, new com.renrito.exfilcraft.network.OpenResidentQuestPayload(pv.getId()));
        assertEquals(1, Net.got(p, com.renrito.exfilcraft.network.OpenNpcDialogPayload.class).size());

        ServerPlayer visitor = Net.player("residentErrandVisitor");
        visitor.teleportTo((ServerLevel) pv.level(), pv.getX() - 1, 80, pv.getZ(), Set.of(), 0, 0, true);
        // Dialog action 4 from a non-manager leaves the request in place; the same action from the
        // owner removes it.
        Net.send(visitor, new NpcDialogActionPayload(actor, pv.getId(), 4, ""));
        assertTrue(ResidentRequests.hasRequest(pv));
        Net.send(p, new NpcDialogActionPayload(actor, pv.getId(), 4, ""));
        assertFalse(ResidentRequests.hasRequest(pv));
        assertFalse(Net.got(p, com.renrito.exfilcraft.network.OpenPlotVillagerMenuPayload.class).getLast().hasQuest(),
                "the resident menu reopens without the errand");
    }

    @Test
    void noticesReachOnlineOwnersAtOnceAndAbsentOwnersAtLogin() {
        ServerPlayer online = Net.player("residentNoticeOnline");
        // The owner is online, so the notice key arrives in chat at once.
        ResidentObituary.report(Net.host().server(), online.getUUID(), "exfilcraft.test.notice", "Ada");
        assertTrue(Net.said(online).contains("exfilcraft.test.notice"));

        // This player has not logged in yet; the report is held and delivered when they log in.
        java.util.UUID away = Net.uuidOf("residentNoticeAway");
        ResidentObituary.report(Net.host().server(), away, "exfilcraft.test.away", "Bo");
        ServerPlayer back = Net.player("residentNoticeAway");
        assertTrue(Net.said(back).contains("exfilcraft.test.away"));
        int heard = back.getReceivedMessages().size();
        // A second flush after login sends nothing, so a held notice is delivered only once.
        ResidentObituary.flush(back);
        assertEquals(heard, back.getReceivedMessages().size(), "told once");
        // tell for an offline player is not queued, so the key never reaches them after login.
        ResidentObituary.tell(Net.host().server(), Net.uuidOf("residentNoticeNever"),
                "exfilcraft.test.never");
        assertTrue(Net.player("residentNoticeNever").getReceivedMessages().stream()
                .noneMatch(m -> m.getString().contains("exfilcraft.test.never")), "tell is never queued");
    }

    @Test
    void traitsSpendAtMostTheConfiguredPointsOnDistinctStats() {
        int points = com.renrito.exfilcraft.config.ExfilCraftConfig.RESIDENT_TRAIT_POINTS.get();
        boolean any = false;
        // Seeds 0 to 199 make the rolls repeatable. Each roll must use nonzero steps on distinct
        // stats and spend no more than the configured points. At least one seed must spend some
        // points.
        for (int seed = 0; seed < 200; seed++) {
            java.util.List<ResidentTraits.Trait> traits = ResidentTraits.roll(net.minecraft.util.RandomSource.create(seed));
            int spent = 0;
            java.util.Set<ResidentTraits.Stat> stats = new java.util.HashSet<>();
            for (ResidentTraits.Trait t : traits) {
                assertTrue(t.steps() != 0);
                assertTrue(stats.add(t.stat()), "one entry per stat");
                spent += Math.abs(t.steps());
            }
            assertTrue(spent <= points, "spent " + spent);
            any |= spent > 0;
        }
        assertTrue(any);
    }

    @Test
    void theShopPreviewsGearAndOpensTheEquipmentOfResidentsOnThisPlot() {
        ServerPlayer p = Net.player("residentGear");
        PlotVillagerEntity pv = residentOf(p);
        // Shears go in the job slot, so the gear list must include them.
        pv.setItemSlot(PlotJobs.SLOT, new ItemStack(Items.SHEARS));
        Net.send(p, new com.renrito.exfilcraft.network.RequestResidentGearPayload(pv.getStringUUID()));
        com.renrito.exfilcraft.network.ResidentGearPayload gear =
                Net.got(p, com.renrito.exfilcraft.network.ResidentGearPayload.class).getLast();
        assertEquals(pv.getStringUUID(), gear.residentUuid());
        // The gear list has eight entries for this resident.
        assertEquals(8, gear.gear().size());
        assertTrue(gear.gear().stream().anyMatch(s -> s.is(Items.SHEARS)));
        // A random UUID matches no resident here, so no second gear payload is sent.
        Net.send(p, new com.renrito.exfilcraft.network.RequestResidentGearPayload(java.util.UUID.randomUUID().toString()));
        assertEquals(1, Net.got(p, com.renrito.exfilcraft.network.ResidentGearPayload.class).size(), "not a resident here");

        // Twelve blocks away is too far for OpenResidentEquipmentPayload, and the owner gets a
        // notice instead of the menu.
        pv.setPos(pv.getX() + 12, 80, pv.getZ());
        Net.send(p, new com.renrito.exfilcraft.network.OpenResidentEquipmentPayload(pv.getStringUUID()));
        assertFalse(p.containerMenu instanceof PlotVillagerEquipmentMenu);
        assertEquals("They are too far away. Summon them over first.", lastNotice(p));
        // Back in reach, the same payload opens the equipment menu.
        pv.setPos(pv.getX() - 12, 80, pv.getZ());
        Net.send(p, new com.renrito.exfilcraft.network.OpenResidentEquipmentPayload(pv.getStringUUID()));
        assertTrue(p.containerMenu instanceof PlotVillagerEquipmentMenu);
    }
}
