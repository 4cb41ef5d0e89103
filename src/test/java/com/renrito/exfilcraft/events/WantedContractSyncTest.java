/*
 * Tests the per-second sync of wanted contracts. A contract in a hunter's inventory is reported to
 * them with the target's level and reward, and it stops resolving once its listing is cleared or
 * replaced. Each test lists a target through `WantedManager`, makes a contract bound to the
 * current listing serial, and then runs the server for a second. After that it reads the
 * `WantedContractInfoPayload` messages and `WantedContract.infoOf`.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.WantedContractInfoPayload;
import com.renrito.exfilcraft.wanted.WantedContract;
import com.renrito.exfilcraft.wanted.WantedManager;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Once a second a contract holder is told where the target stands; settled or outdated contracts expire. */
class WantedContractSyncTest {
    private final Host host = Host.shared();
    private final MinecraftServer server = host.server();

    /**
     * Runs 20 ticks, which is one second at the normal tick rate and so one sync cycle.
     */
    private void second() {
        for (int i = 0; i < 20; i++) host.tick();
    }

    @Test
    void boundContractReportsItsTargetAndExpiresOnceSettled() {
        ServerPlayer hunter = host.login("contractHunter", false), target = host.login("contractQuarry", false);
        WantedManager.setLevel(server, target.getUUID(), "contractQuarry", 3);
        // The contract records the listing's current serial, which ties it to this listing and not
        // just to the target.
        ItemStack contract = WantedContract.create(target.getUUID(), "contractQuarry",
                WantedManager.currentSerial(server, target.getUUID()));
        // Slot 9 is the first main-inventory slot, so the contract is carried without being held.
        hunter.getInventory().setItem(9, contract);
        second();
        List<WantedContractInfoPayload> got = hunter.getReceivedPayloads().stream()
                .filter(WantedContractInfoPayload.class::isInstance).map(WantedContractInfoPayload.class::cast).toList();
        // The last payload received holds the most recent report. Its first entry is this
        // contract, with the target, level 3 and the reward for level 3.
        var entry = got.get(got.size() - 1).entries().get(0);
        assertEquals(target.getUUID(), entry.target());
        assertEquals(3, entry.level());
        assertEquals(WantedManager.reward(3), entry.reward());
        assertNotNull(WantedContract.infoOf(hunter.getInventory().getItem(9)));
        // Clearing the target's wanted status means the next sync leaves the contract with no
        // info.
        WantedManager.clear(server, target.getUUID());
        second();
        assertNull(WantedContract.infoOf(hunter.getInventory().getItem(9)), "the target is no longer wanted");
    }

    @Test
    void contractFromAnEarlierListingExpires() {
        ServerPlayer hunter = host.login("contractLate", false), target = host.login("contractRelisted", false);
        // Clearing and then listing again at the same level gives a new listing. Only the listing
        // differs from the contract's, and that alone must make the old contract expire.
        WantedManager.setLevel(server, target.getUUID(), "contractRelisted", 2);
        ItemStack old = WantedContract.create(target.getUUID(), "contractRelisted",
                WantedManager.currentSerial(server, target.getUUID()));
        WantedManager.clear(server, target.getUUID());
        WantedManager.setLevel(server, target.getUUID(), "contractRelisted", 2);
        hunter.getInventory().setItem(9, old);
        second();
        assertNull(WantedContract.infoOf(hunter.getInventory().getItem(9)));
        // Clears the listing so the target does not stay wanted on the shared server.
        WantedManager.clear(server, target.getUUID());
    }
}
