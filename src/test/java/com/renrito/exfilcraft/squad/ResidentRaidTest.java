/*
 * Checks what happens to enlisted residents once they cross into a raid level. A helper builds a
 * stone floor in the shared nether raid level, puts the owner on it, and spawns and enlists a
 * resident in the owner's home level. The tests then call `ResidentDeploy` and `ResidentSquad` and
 * check where she ends up and how the owner's `PlayerHomeData` records her. Raid-level state such
 * as the villager window is shared, so tests restore what they change, and every player is sent
 * back to the overworld after each test.
 */
package com.renrito.exfilcraft.squad;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Enlisted residents in a raid: delivered beside the owner and marked away, leashed back, recalled home, or lost with the window. */
class ResidentRaidTest {
    /**
     * The raid level key and the prefix of the away marker both come from this name.
     */
    private static final String MAP = "nether";
    private final Host host = Host.shared();

    private ServerLevel raid() {
        return host.server().getLevel(ModDimensions.raidLevelKey(MAP));
    }

    private ServerLevel home(ServerPlayer p) {
        return host.server().getLevel(ModDimensions.homeLevelKey(p.getUUID()));
    }

    /** The owner on a stone floor in the raid, with one resident of his enlisted. */
    private PlotVillagerEntity enlistedInRaid(ServerPlayer owner, int x, int z) {
        // A 9x9 stone floor at y 63 gives both the owner and the delivered resident solid ground
        // at y 64. Each test passes different x and z values so the floors and entities stay
        // apart.
        ServerLevel raid = raid();
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) raid.setBlockAndUpdate(new BlockPos(x + dx, 63, z + dz), Blocks.STONE.defaultBlockState());
        }
        owner.teleportTo(raid, x + 0.5, 64, z + 0.5, Set.of(), 0f, 0f, false);
        PlotVillagerEntity pv = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home(owner));
        // She starts at the origin of plot 0 in the home level, which is where `sendHome` must
        // later bring her back.
        pv.snapTo(ModAttachments.get(owner).plotOriginX(0), 64, ModAttachments.get(owner).plotOriginZ(0), 0f, 0f);
        assertTrue(home(owner).addFreshEntity(pv));
        // Enlisting must succeed, because `deliver` is only tested on enlisted residents.
        assertTrue(ResidentSquad.enlist(owner, pv));
        return pv;
    }

    @AfterEach
    void leave() {
        // Works on a copy of the player list so that moving players cannot disturb the loop.
        // Anyone left in a raid level is sent to the overworld so later tests on the shared server
        // do not start inside the raid.
        for (ServerPlayer p : List.copyOf(host.players())) {
            if (ModDimensions.isRaidLevel(p.level().dimension())) {
                p.teleportTo(host.server().overworld(), 0, 64, 0, Set.of(), 0f, 0f, false);
            }
        }
    }

    @Test
    void deliveredResidentsLandBesideTheOwnerMarkedAwayAndGoHomeOnRecall() {
        ServerPlayer owner = host.login("resDeliver", false);
        PlotVillagerEntity pv = enlistedInRaid(owner, 4000, 4000);
        // She is looked up by UUID in the raid level to prove that the same entity crossed over.
        ResidentDeploy.deliver(owner, List.of(pv));
        PlotVillagerEntity there = (PlotVillagerEntity) raid().getEntity(pv.getUUID());
        assertNotNull(there, "she crossed into the raid");
        assertTrue(there.distanceTo(owner) < 6, "beside the owner");
        PlayerHomeData data = ModAttachments.get(owner);
        // The away marker is the map name, a colon and the raid's current villager window, for
        // example "nether:3" when the window is 3.
        assertEquals(MAP + ":" + RaidData.get(raid()).villagerWindow(), data.residentAway.get(pv.getUUID()));

        // The return value counts residents sent home, and here there is exactly one.
        assertEquals(1, ResidentDeploy.sendHome(host.server(), owner.getUUID(), raid()));
        assertNull(raid().getEntity(pv.getUUID()));
        assertNotNull(home(owner).getEntity(pv.getUUID()), "back home");
        assertFalse(data.residentAway.containsKey(pv.getUUID()));
        // Recall clears the away marker but keeps her enlisted.
        assertTrue(data.enlistedResidents.contains(pv.getUUID()), "still enlisted");
    }

    @Test
    void aStrayResidentIsLeashedBackBesideHerOwner() {
        ServerPlayer owner = host.login("resLeash", false);
        PlotVillagerEntity pv = enlistedInRaid(owner, -4000, 4000);
        ResidentDeploy.deliver(owner, List.of(pv));
        PlotVillagerEntity there = (PlotVillagerEntity) raid().getEntity(pv.getUUID());
        double leash = ExfilCraftConfig.RESIDENT_LEASH_DISTANCE.get();
        // She is placed 10 blocks beyond the configured leash distance, in the +x direction.
        there.snapTo(owner.getX() + leash + 10, 64, owner.getZ(), 0f, 0f);
        try {
            for (int i = 0; i < 20; i++) host.tick();
            // Within 20 ticks she must be pulled back to within 5 blocks and placed on the floor
            // at y 64.
            assertTrue(there.distanceTo(owner) < 5, "pulled back: " + there.position());
            assertEquals(64, there.getBlockY(), "on the floor");
        } finally {
            // She is removed whatever the outcome, so she does not linger in the shared raid
            // level.
            there.discard();
        }
    }

    @Test
    void aResidentLeftInARaidWhoseWindowMovedOnIsLost() {
        ServerPlayer owner = host.login("resLost", false);
        PlotVillagerEntity pv = enlistedInRaid(owner, 4000, -4000);
        ResidentDeploy.deliver(owner, List.of(pv));
        PlayerHomeData data = ModAttachments.get(owner);
        // While the window has not moved, pruning keeps her as away and enlisted.
        ResidentSquad.pruneLost(host.server(), owner);
        assertTrue(data.enlistedResidents.contains(pv.getUUID()), "same window: still away");
        RaidData d = RaidData.get(raid());
        int window = d.villagerWindow();
        // She is removed from the raid and the window is advanced. Together these stand for a raid
        // that ended without her coming home.
        raid().getEntity(pv.getUUID()).discard();
        d.incrementVillagerWindow();
        try {
            ResidentSquad.pruneLost(host.server(), owner);
            assertFalse(data.enlistedResidents.contains(pv.getUUID()), "the slot is freed");
            assertFalse(data.residentAway.containsKey(pv.getUUID()));
            assertTrue(owner.getReceivedMessages().stream().anyMatch(c -> c.getContents() instanceof TranslatableContents t
                    && t.getKey().equals("exfilcraft.resident.death.lost")), "the owner is told");
        } finally {
            // The original window is restored because other tests read the same raid data.
            d.setVillagerWindow(window);
        }
    }
}
