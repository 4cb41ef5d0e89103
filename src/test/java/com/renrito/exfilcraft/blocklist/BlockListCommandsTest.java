/*
 * Drives the /exfilcraft blocklist subcommands as ordinary players through the shared Host. Each
 * step checks the reply, the command's return value and the stored block relations. Host.run
 * yields 1 when a subcommand succeeds and 0 when it refuses, and last reads back the newest chat
 * line.
 */
package com.renrito.exfilcraft.blocklist;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** /exfilcraft blocklist: add, remove, list and clear, and the inputs it refuses. */
class BlockListCommandsTest {

    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Returns the text of the newest message, or an empty string if the player has received none,
     * so a missing reply fails the string checks rather than throwing.
     */
    static String last(ServerPlayer player) {
        List<Component> received = player.getReceivedMessages();
        return received.isEmpty() ? "" : received.get(received.size() - 1).getString();
    }

    @Test
    void aNonOperatorBlocksListsUnblocksAndClears(TestInfo info) {
        // The first 10 characters of the method name keep derived names such as name + Bob short.
        // The two methods differ within those 10, so their players don't clash.
        String name = info.getTestMethod().get().getName().substring(0, 10);
        ServerPlayer me = onOverworld(host.login(name, false));
        ServerPlayer bob = onOverworld(host.login(name + "Bob", false));
        ServerPlayer cy = onOverworld(host.login(name + "Cy", false));
        assertEquals(1, host.run(me, "exfilcraft blocklist add " + bob.getGameProfile().name()));
        assertTrue(last(me).startsWith("Blocked " + bob.getGameProfile().name() + "."), last(me));
        assertTrue(BlockedPlayers.blocks(me, bob));
        assertFalse(BlockedPlayers.blocks(bob, me), "blocking is one-way");
        assertEquals(1, host.run(me, "exfilcraft blocklist add " + cy.getGameProfile().name()));
        assertEquals(1, host.run(me, "exfilcraft blocklist list"));
        assertEquals("Blocked (2): " + bob.getGameProfile().name() + ", " + cy.getGameProfile().name(), last(me));
        // Removing by the upper-cased name still works, so names are matched regardless of case.
        assertEquals(1, host.run(me, "exfilcraft blocklist remove " + bob.getGameProfile().name().toUpperCase()));
        assertFalse(BlockedPlayers.blocks(me, bob));
        // Only cy is left after bob's removal, hence 1 player in the reply.
        assertEquals(1, host.run(me, "exfilcraft blocklist clear"));
        assertEquals("Cleared your block list. 1 player can reach you again.", last(me));
        // Clearing an empty list is not a failure: it still returns 1, just with a different
        // message.
        assertEquals(1, host.run(me, "exfilcraft blocklist clear"));
        assertEquals("Your block list is already empty.", last(me));
        assertEquals(1, host.run(me, "exfilcraft blocklist list"));
        assertEquals("Your block list is empty.", last(me));
    }

    @Test
    void selfDuplicatesUnknownNamesAndMissingArgumentsAreRefused(TestInfo info) {
        String name = info.getTestMethod().get().getName().substring(0, 10);
        ServerPlayer me = onOverworld(host.login(name, false));
        ServerPlayer bob = onOverworld(host.login(name + "Bob", false));
        assertEquals(0, host.run(me, "exfilcraft blocklist add " + name));
        assertEquals("You can't block yourself.", last(me));
        assertEquals(1, host.run(me, "exfilcraft blocklist add " + bob.getGameProfile().name()));
        assertEquals(0, host.run(me, "exfilcraft blocklist add " + bob.getGameProfile().name()));
        assertEquals(bob.getGameProfile().name() + " is already on your block list.", last(me));
        assertEquals(0, host.run(me, "exfilcraft blocklist add NobodyEverJoined"));
        assertEquals("No player named NobodyEverJoined has joined this server.", last(me));
        assertEquals(0, host.run(me, "exfilcraft blocklist remove NobodyEverJoined"));
        assertEquals("NobodyEverJoined is not on your block list.", last(me));
        // A missing name argument fails with 0. Afterwards only bob is stored, so none of the
        // refused calls changed the list.
        assertEquals(0, host.run(me, "exfilcraft blocklist add"));
        assertEquals(1, BlockedPlayers.size(me));
    }
}
