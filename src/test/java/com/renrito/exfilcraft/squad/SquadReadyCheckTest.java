/*
 * Drives the squad deploy ready check directly through SquadReadyCheck and through chat commands.
 * A three-player squad is built, A asks to deploy to one map, and the others answer. The tests
 * then check when the check launches and what it launches with, that a paid key is refunded, and
 * that the check is cancelled by timeout or by a squad change. Checks are keyed by leader UUID and
 * map name, so isOpen and clear take that pair.
 */
package com.renrito.exfilcraft.squad;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.SquadReadyHudPayload;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The squad deploy ready check: everyone online must Ready or Skip before the timeout; launches with the ready set. */
class SquadReadyCheckTest {
    private static final String MAP = "socialtestmap";
    private final Host host = Host.shared();
    private final MinecraftServer server = host.server();

    /**
     * Joins every message the player has received, one per line, so a check can search the whole
     * chat history at once.
     */
    private static String said(ServerPlayer p) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages()) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    /**
     * A leads the squad and B and C are added under A, so ready checks in these tests are filed
     * under A's UUID.
     */
    private List<ServerPlayer> squad(String prefix) {
        ServerPlayer a = host.login(prefix + "A", false), b = host.login(prefix + "B", false),
                c = host.login(prefix + "C", false);
        SquadManager.addToSquad(a.getUUID(), b.getUUID(), 4);
        SquadManager.addToSquad(a.getUUID(), c.getUUID(), 4);
        return List.of(a, b, c);
    }

    @Test
    void launchesOnceEveryMemberIsReadyOrSkippedWithTheReadyOnes() {
        List<ServerPlayer> party = squad("rdyAll");
        ServerPlayer a = party.get(0), b = party.get(1), c = party.get(2);
        // A's answer alone cannot launch the check because B and C have not yet replied.
        var r = SquadReadyCheck.markReady(server, a, a.getUUID(), MAP, party, ItemStack.EMPTY);
        assertFalse(r.launch());
        assertTrue(SquadReadyCheck.isOpen(a.getUUID(), MAP));
        assertTrue(said(b).contains("rdyAllA wants to deploy to ") && said(b).contains("[✓ Ready Up]  [✗ Skip]"), said(b));
        assertFalse(said(a).contains("wants to deploy"), "the asker is not prompted");
        assertTrue(b.getReceivedPayloads().stream().anyMatch(SquadReadyHudPayload.class::isInstance));
        // C's skip counts as an answer, but the check stays waiting while B is silent.
        assertFalse(SquadReadyCheck.skip(server, c, a.getUUID(), MAP, party).launch(), "b has not answered");
        r = SquadReadyCheck.markReady(server, b, a.getUUID(), MAP, party, ItemStack.EMPTY);
        assertTrue(r.launch());
        // C skipped, so only the two Ready players make up the launch set.
        assertEquals(Set.of(a.getUUID(), b.getUUID()), r.readyUuids());
        assertFalse(SquadReadyCheck.isOpen(a.getUUID(), MAP));
    }

    @Test
    void readyTwiceUnreadiesAndAnEmptyCheckIsDroppedWithItsKeyReturned() {
        List<ServerPlayer> party = squad("rdyToggle");
        ServerPlayer a = party.get(0);
        // The diamond is passed as the key A pays, and the next line shows it was taken out of the
        // inventory.
        SquadReadyCheck.markReady(server, a, a.getUUID(), MAP, party, new ItemStack(Items.DIAMOND));
        assertFalse(a.getInventory().contains(new ItemStack(Items.DIAMOND)));
        // A second Ready from the same player withdraws it. Nobody else is ready, so the whole
        // check is dropped and the key is refunded.
        SquadReadyCheck.markReady(server, a, a.getUUID(), MAP, party, ItemStack.EMPTY);
        assertTrue(said(a).contains("You un-readied"), said(a));
        assertFalse(SquadReadyCheck.isOpen(a.getUUID(), MAP));
        assertTrue(a.getInventory().contains(new ItemStack(Items.DIAMOND)), "the paid key comes back");
    }

    @Test
    void checkIsCancelledWhenTheWindowRunsOut() {
        List<ServerPlayer> party = squad("rdyTime");
        ServerPlayer a = party.get(0), b = party.get(1);
        SquadReadyCheck.markReady(server, a, a.getUUID(), MAP, party, ItemStack.EMPTY);
        ServerLevel ow = server.overworld();
        // Moves the clock to five ticks short of the timeout, counting 20 ticks per second. With a
        // 30-second timeout that would be 600 − 5 = 595 ticks ahead, so the tick that follows
        // still finds the check open.
        ow.setGameTime(ow.getGameTime() + ExfilCraftConfig.SQUAD_READY_TIMEOUT_SECONDS.get() * 20L - 5);
        host.tick();
        assertTrue(SquadReadyCheck.isOpen(a.getUUID(), MAP));
        // Five more ticks reach the full window, and the next tick closes the check and tells the
        // squad.
        ow.setGameTime(ow.getGameTime() + 5);
        host.tick();
        assertFalse(SquadReadyCheck.isOpen(a.getUUID(), MAP));
        assertTrue(said(b).contains("cancelled — not everyone readied in time."), said(b));
    }

    @Test
    void squadChangeCancelsTheCheck() {
        List<ServerPlayer> party = squad("rdyChange");
        ServerPlayer a = party.get(0), c = party.get(2);
        SquadReadyCheck.markReady(server, a, a.getUUID(), MAP, party, ItemStack.EMPTY);
        host.tick();
        SquadManager.removeMember(c.getUUID());
        host.tick();
        assertFalse(SquadReadyCheck.isOpen(a.getUUID(), MAP));
        assertTrue(said(a).contains("Squad deploy cancelled — your squad changed."), said(a));
    }

    @Test
    void chatButtonsOpenAndAnswerTheLeadersCheck() {
        List<ServerPlayer> party = squad("rdyCmd");
        ServerPlayer a = party.get(0), b = party.get(1), c = party.get(2);
        // B is not the leader, yet the ready command opens the check under A and prompts A,
        // because checks are filed under the leader.
        assertEquals(1, host.run(b, "exfilcraft squad ready " + MAP));
        assertTrue(SquadReadyCheck.isOpen(a.getUUID(), MAP), "the check is filed under the leader");
        assertTrue(said(a).contains("rdyCmdB wants to deploy to "), said(a));
        assertEquals(1, host.run(c, "exfilcraft squad skip " + MAP));
        assertTrue(said(c).contains("You skipped the deploy at "), said(c));
        assertTrue(SquadReadyCheck.isOpen(a.getUUID(), MAP), "the leader has not answered");
        // Cleared so the still-open check does not carry over on the shared host.
        SquadReadyCheck.clear(a.getUUID(), MAP);
    }
}
