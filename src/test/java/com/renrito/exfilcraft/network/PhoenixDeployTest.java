/*
 * Covers deploys to the Phoenix map, which takes Rebirth Sigils instead of a key item. Each test
 * opens the raid window with openPhoenix and builds players with a set rebirth count and sigil
 * balance through raider. It then drives deploys through DeployRequestPayload, SquadReadyCheck or
 * ServerPayloadHandlers.deployParty, and reads balances back through sigils. Ready checks hold
 * each answering member's sigil in escrow; the launch either spends that escrow or hands it back,
 * and a player who is offline gets it at their next login. leave disbands and logs out every phx
 * player after each test and reopens the window, so tests do not see each other's squads or phase.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidPhase;
import com.renrito.exfilcraft.raid.RaidZone;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.SquadManager;
import com.renrito.exfilcraft.squad.SquadReadyCheck;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Deploys to the keyless Phoenix map paid in Rebirth Sigils: ready-check escrow (and owed refunds), the all-or-nothing party
 * charge, squad joins, the map list entry, and the two-contract hold. */
class PhoenixDeployTest {
    /**
     * The map id shared by the raid level key, the deploy payloads and the map-list lookups.
     */
    private static final String MAP = "phoenix";

    /** The Phoenix raid level, open at the start of its window with one zone laid out. */
    private static ServerLevel openPhoenix() {
        // Ticks the host at most 200 times while the map is still warming. It then forces OPEN
        // with zero elapsed ticks, so each caller starts at the beginning of a window whatever
        // earlier tests did to the phase or clock.
        ServerLevel raid = Net.host().server().getLevel(ModDimensions.raidLevelKey(MAP));
        for (int i = 0; i < 200 && RaidManager.isWarming(MAP); i++) Net.host().tick();
        RaidData d = RaidData.get(raid);
        d.setPhase(RaidPhase.OPEN);
        d.setElapsedTicks(0);
        // Lays out one zone so deploys have somewhere to land. noLayout clears this layout once
        // the class has run.
        d.setZones(List.of(new RaidZone(0, 64, 0, 1_000_000, true)));
        return raid;
    }

    /**
     * Builds a player with a given rebirth count and sigil balance. A rebirth count of 0 trips the
     * reborn-only gate, and the balance is what the deploy paths escrow, charge and refund.
     */
    private static ServerPlayer raider(String name, int rebirths, int sigils) {
        ServerPlayer p = Net.player(name);
        PlayerHomeData home = ModAttachments.get(p);
        home.rebirths = rebirths;
        home.setSigilBalance(sigils);
        return p;
    }

    private static long sigils(ServerPlayer p) {
        return ModAttachments.get(p).getSigilBalance();
    }

    /**
     * Runs once after all tests and empties the zone list that openPhoenix set.
     */
    @AfterAll
    static void noLayout() {
        RaidData.get(Net.host().server().getLevel(ModDimensions.raidLevelKey(MAP))).setZones(List.of());
    }

    @AfterEach
    void leave() {
        // Copies the player list first, because logging out inside the loop would change the live
        // list. Only players whose names start with the phx prefix from Net.name are disbanded and
        // logged out.
        for (ServerPlayer p : List.copyOf(Net.host().players())) {
            String n = p.getGameProfile().name();
            if (n.startsWith(Net.name("phx"))) {
                SquadManager.disband(p.getUUID());
                Net.host().logout(p);
            }
        }
        // Reopens the window after each test, because some tests move elapsed ticks into the
        // lockout or set WARMUP.
        openPhoenix();
    }

    @Test
    void eachReadyMemberEscrowsTheirSigilOnceAndTheLaunchSpendsNoMore() {
        openPhoenix();
        // The lead has 3 sigils and the mate 1. After one sigil each is held they show 2 and 0,
        // and any second charge at launch would push the lead to 1, so the assertions can tell
        // escrow apart from a double charge.
        ServerPlayer lead = raider("phxReadyLead", 1, 3);
        ServerPlayer mate = raider("phxReadyMate", 1, 1);
        assertTrue(SquadManager.addToSquad(lead.getUUID(), mate.getUUID(), 4));

        // The lead's request in a squad opens a ready check instead of a pending deploy, and takes
        // the lead's sigil at once.
        Net.send(lead, new DeployRequestPayload(MAP, false));
        assertTrue(SquadReadyCheck.isOpen(lead.getUUID(), MAP));
        assertEquals(2, sigils(lead), "the caller's sigil is held while the squad answers");
        assertEquals(1, sigils(mate));
        assertFalse(RaidManager.hasPendingDeploy(lead.getUUID()));

        // The mate's answer completes the check and both players get a pending deploy. Balances
        // stay at 2 and 0, so the launch spent only what was already escrowed.
        Net.send(mate, new DeployRequestPayload(MAP, false));
        assertFalse(SquadReadyCheck.isOpen(lead.getUUID(), MAP));
        assertTrue(RaidManager.hasPendingDeploy(lead.getUUID()));
        assertTrue(RaidManager.hasPendingDeploy(mate.getUUID()));
        assertEquals(2, sigils(lead), "the escrow paid the way in");
        assertEquals(0, sigils(mate));
    }

    @Test
    void aMateWhoCannotPayStaysUnreadyAndAFailedLaunchReturnsTheSigils() {
        ServerLevel raid = openPhoenix();
        ServerPlayer lead = raider("phxFailLead", 1, 1);
        // The mate has 5 sigils but no rebirths. Payment is refused, nothing is taken, and the
        // check stays open waiting on the mate.
        ServerPlayer mate = raider("phxFailMate", 0, 5);
        assertTrue(SquadManager.addToSquad(lead.getUUID(), mate.getUUID(), 4));

        Net.send(lead, new DeployRequestPayload(MAP, false));
        assertEquals(0, sigils(lead));
        Net.send(mate, new DeployRequestPayload(MAP, false));
        assertTrue(Net.said(mate).contains("You cannot pay the way in to "), Net.said(mate));
        assertEquals(5, sigils(mate), "not reborn: nothing taken");
        assertTrue(SquadReadyCheck.isOpen(lead.getUUID(), MAP), "still waiting on the mate");

        // Moves elapsed ticks to one past windowTicks minus deployLockoutTicks, into the lockout
        // at the end of the window. The launch that the mate's request with true settles is then
        // refused, and the lead's escrowed sigil goes back.
        RaidData.get(raid).setElapsedTicks(RaidManager.windowTicks(raid) - RaidManager.deployLockoutTicks() + 1);
        Net.send(mate, new DeployRequestPayload(MAP, true));
        assertFalse(SquadReadyCheck.isOpen(lead.getUUID(), MAP), "the skip settled the check");
        assertFalse(RaidManager.hasPendingDeploy(lead.getUUID()));
        assertEquals(1, sigils(lead), "the refused launch hands the escrow back");
        assertTrue(Net.said(lead).contains("1 Rebirth Sigils were returned."), Net.said(lead));
        assertEquals(5, sigils(mate));
    }

    @Test
    void aPartyDeployChecksEveryMemberBeforeChargingAnyone() {
        openPhoenix();
        ServerPlayer lead = raider("phxPartyLead", 1, 2);
        ServerPlayer poor = raider("phxPartyPoor", 1, 0);
        // deployParty returns false and names the member who cannot pay. The lead's 2 sigils are
        // untouched, which shows every member is checked before anyone is charged.
        assertFalse(ServerPayloadHandlers.deployParty(Net.host().server(), lead, MAP, List.of(lead, poor)));
        assertTrue(Net.said(lead).contains("Cannot deploy there. " + Net.name("phxPartyPoor") + " cannot pay the way in."),
                Net.said(lead));
        assertEquals(2, sigils(lead), "nobody is charged when one member is refused");
        assertFalse(RaidManager.hasPendingDeploy(lead.getUUID()));

        // With 1 sigil the poor member passes, and each member pays one: the lead goes from 2 to 1
        // and the poor member from 1 to 0.
        ModAttachments.get(poor).setSigilBalance(1);
        assertTrue(ServerPayloadHandlers.deployParty(Net.host().server(), lead, MAP, List.of(lead, poor)));
        assertEquals(1, sigils(lead));
        assertEquals(0, sigils(poor));
        assertTrue(RaidManager.hasPendingDeploy(poor.getUUID()));
    }

    @Test
    void aMateJoiningTheLeadersRaidPassesTheRebirthAndSigilGate() {
        ServerLevel raid = openPhoenix();
        ServerPlayer lead = raider("phxJoinLead", 1, 0);
        ServerPlayer mate = raider("phxJoinMate", 0, 1);
        assertTrue(SquadManager.addToSquad(lead.getUUID(), mate.getUUID(), 4));
        // With the lead already inside the raid level, the mate's request takes the join path and
        // opens no ready check.
        lead.teleportTo(raid, 0.5, 64, 0.5, Set.of(), 0, 0, true);

        // The gates are met one at a time: first rebirth, then the sigil balance, then the raid
        // phase. Each refusal is read from the last message the mate received.
        Net.send(mate, new DeployRequestPayload(MAP, false));
        assertEquals("Only those who have been reborn may go here.", mate.getReceivedMessages().getLast().getString());
        ModAttachments.get(mate).rebirths = 1;
        ModAttachments.get(mate).setSigilBalance(0);
        Net.send(mate, new DeployRequestPayload(MAP, false));
        assertEquals("You need 1 Rebirth Sigils to go here.", mate.getReceivedMessages().getLast().getString());
        ModAttachments.get(mate).setSigilBalance(1);
        // In the WARMUP phase the join is refused with the window-closing message, and the mate's
        // sigil is not taken.
        RaidData.get(raid).setPhase(RaidPhase.WARMUP);
        Net.send(mate, new DeployRequestPayload(MAP, false));
        assertEquals("Your squad's raid window is closing. You can't join right now.",
                mate.getReceivedMessages().getLast().getString());
        assertEquals(1, sigils(mate));

        RaidData.get(raid).setPhase(RaidPhase.OPEN);
        // Back in OPEN, the join succeeds and costs the mate's single sigil.
        Net.send(mate, new DeployRequestPayload(MAP, false));
        assertTrue(RaidManager.hasPendingDeploy(mate.getUUID()), "joins the leader's raid");
        assertEquals(0, sigils(mate));
        assertFalse(SquadReadyCheck.isOpen(lead.getUUID(), MAP), "no ready check on the join path");
    }
    @Test
    void theMapListPricesPhoenixInSigilsAndSaysWhyItIsLocked() {
        // Zero rebirths with 5 sigils shows that holding sigils is not enough for playerHasKey.
        ServerPlayer p = raider("phxMapList", 0, 5);
        // Starts a nether re-entry cooldown, so the list can show a positive wait for nether and
        // zero for end.
        RaidManager.startReentryCooldown(p, "nether");
        Net.send(p, new RequestMapListPayload());
        MapListPayload.Entry phoenix = entry(p, MAP);
        assertEquals("exfilcraft:rebirth_sigil", phoenix.keyItemId());
        assertEquals(com.renrito.exfilcraft.config.ExfilCraftConfig.PHOENIX_SIGIL_COST.get(), phoenix.keyCost());
        assertFalse(phoenix.playerHasKey());
        assertEquals("Only those who have been reborn may go here.", phoenix.lockNote());
        assertTrue(entry(p, "nether").cooldownSeconds() > 0, "the nether re-entry wait is shown");
        assertEquals(0, entry(p, "end").cooldownSeconds());

        // The lock note follows the same order as the deploy gate: once the player is reborn, the
        // missing sigils are named next.
        ModAttachments.get(p).rebirths = 1;
        ModAttachments.get(p).setSigilBalance(0);
        Net.send(p, new RequestMapListPayload());
        assertEquals("You need 1 Rebirth Sigils to go here.", entry(p, MAP).lockNote());
        ModAttachments.get(p).setSigilBalance(1);
        Net.send(p, new RequestMapListPayload());
        assertTrue(entry(p, MAP).playerHasKey());
        assertEquals("", entry(p, MAP).lockNote());
    }

    /**
     * Finds the entry with the given id in the newest map list sent to the player. orElseThrow
     * fails the test if the map is not listed.
     */
    private static MapListPayload.Entry entry(ServerPlayer p, String id) {
        return Net.got(p, MapListPayload.class).getLast().entries().stream().filter(e -> e.id().equals(id))
                .findFirst().orElseThrow();
    }
    @Test
    void carryingTwoContractsHoldsTheDeployAndFlagsTheMapList() {
        openPhoenix();
        ServerPlayer p = raider("phxTwoContracts", 1, 1);
        // Both contract stacks are bound to the same player. One bound contract leaves
        // multipleContracts false; the second stack turns it on.
        net.minecraft.world.item.Item contract = com.renrito.exfilcraft.registry.ModItems.contractItem(
                com.renrito.exfilcraft.item.Contract.FACTION_1);
        Net.give(p, com.renrito.exfilcraft.item.Contract.bind(new net.minecraft.world.item.ItemStack(contract), p));
        Net.send(p, new RequestMapListPayload());
        assertFalse(Net.got(p, MapListPayload.class).getLast().multipleContracts());

        Net.give(p, com.renrito.exfilcraft.item.Contract.bind(new net.minecraft.world.item.ItemStack(contract), p));
        Net.send(p, new RequestMapListPayload());
        assertTrue(Net.got(p, MapListPayload.class).getLast().multipleContracts());
        // The deploy is held before any payment, so no pending deploy exists and the balance stays
        // at 1.
        Net.send(p, new DeployRequestPayload(MAP, true));
        assertTrue(p.getReceivedMessages().getLast().getString().startsWith("You are carrying more than one contract."));
        assertFalse(RaidManager.hasPendingDeploy(p.getUUID()));
        assertEquals(1, sigils(p), "nothing paid");
    }
    @Test
    void aMateWhoLeftBeforeTheCheckLapsedGetsTheirSigilBackAtLogin() {
        openPhoenix();
        ServerPlayer lead = raider("phxOwedLead", 1, 1);
        ServerPlayer mate = raider("phxOwedMate", 1, 1);
        assertTrue(SquadManager.addToSquad(lead.getUUID(), mate.getUUID(), 4));
        // The mate's request opens the squad's check, which is looked up by the lead's id, and
        // holds the mate's sigil while the lead has not answered.
        Net.send(mate, new DeployRequestPayload(MAP, false));
        assertEquals(0, sigils(mate), "held in the check's escrow");
        // The mate logs out before the timeout, so the refund is only seen when they come back.
        Net.host().logout(mate);

        ServerLevel overworld = Net.host().server().overworld();
        // Moves overworld game time one tick past the timeout converted to ticks (seconds times
        // 20). The next SquadReadyCheck.tick then finds the check lapsed.
        overworld.setGameTime(overworld.getGameTime()
                + com.renrito.exfilcraft.config.ExfilCraftConfig.SQUAD_READY_TIMEOUT_SECONDS.get() * 20L + 1);
        SquadReadyCheck.tick(Net.host().server());
        assertFalse(SquadReadyCheck.isOpen(lead.getUUID(), MAP), "the check lapsed");
        // Net.player with the same name brings the mate back. The return message and a balance of
        // 1 show the owed sigil was paid at login.
        ServerPlayer back = Net.player("phxOwedMate");
        assertTrue(Net.said(back).contains("1 Rebirth Sigils from a cancelled squad deploy were returned."), Net.said(back));
        assertEquals(1, sigils(back));
    }
}
