/*
 * Checks two atlas request payloads against the server-wide exploration atlas data. chart records
 * one chunk meant to be inside a raid map's square and one meant to be outside it. The first test
 * waits for the overworld raid to finish warming up, sets its phase, zones and origin, and sends
 * RequestExploredPayload with and without a Raid Map in hand; origin and zones are restored in
 * finally. The second test places an AtlasDisplayEntity owned by one player and requests its data
 * as another player.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.data.ExplorationAtlasData;
import com.renrito.exfilcraft.entity.AtlasDisplayEntity;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidPhase;
import com.renrito.exfilcraft.raid.RaidZone;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

/** RequestExploredPayload (the raider's charted chunks within the map square) and AtlasDisplayDataRequestPayload. */
class AtlasRequestsTest {
    /**
     * Chunk x 100 starts at block 1600, 800 blocks east of the origin set below. Chunk x -20
     * starts at block -320, 1120 blocks west of it.
     */
    private static final long INSIDE = ChunkPos.asLong(100, 0);
    private static final long OUTSIDE = ChunkPos.asLong(-20, 0);

    private static void chart(ServerPlayer p) {
        // Stores both chunks under the player's UUID; the int array runs parallel to the chunk
        // array.
        ExplorationAtlasData.get(Net.host().server()).lockIn(p.getUUID(), new long[] {INSIDE, OUTSIDE}, new int[] {1, 2});
    }

    @Test
    void exploredChunksAreTheRaidersOwnWithinTheMapSquareAroundTheShiftedOrigin() {
        ServerLevel raid = Net.host().server().getLevel(ModDimensions.raidLevelKey("overworld"));
        // Ticks at most 200 times until the overworld warmup ends, so the raid data is settled
        // before it is edited.
        for (int i = 0; i < 200 && RaidManager.isWarming("overworld"); i++) Net.host().tick();
        RaidData d = RaidData.get(raid);
        // The original origin and zones are copied first so the finally block can put them back.
        int ox = d.originX(), oz = d.originZ();
        List<RaidZone> zones = List.copyOf(d.zones());
        d.setPhase(RaidPhase.OPEN);
        d.setZones(List.of(new RaidZone(800, 64, 0, 1_000_000, true)));
        // The origin moves to x 800, the same point the player is then teleported to.
        d.setOrigin(800, 0);
        ServerPlayer p = Net.player("exploredChunks");
        chart(p);
        p.teleportTo(raid, 800.5, 64, 0.5, Set.of(), 0, 0, true);
        try {
            Net.send(p, new RequestExploredPayload());
            // Without a Raid Map in the inventory the request gets no reply at all.
            assertTrue(Net.got(p, RaidExploredPayload.class).isEmpty(), "no Raid Map in hand");
            Net.give(p, new ItemStack(ModItems.RAID_MAP.get()));
            Net.send(p, new RequestExploredPayload());
            // Only the chunk inside the map square around the moved origin is sent back; the one
            // to the west is filtered out.
            assertEquals(List.of(INSIDE), Net.got(p, RaidExploredPayload.class).getLast().chunks());
        } finally {
            Net.host().logout(p);
            d.setOrigin(ox, oz);
            d.setZones(zones);
        }
    }

    @Test
    void anAtlasOnTheWallShowsItsPlacersChartToAnyViewer() {
        ServerPlayer placer = Net.player("atlasPlacer");
        chart(placer);
        ServerPlayer viewer = Net.inLobby("atlasViewer");
        AtlasDisplayEntity atlas = new AtlasDisplayEntity(viewer.level(), new BlockPos(2, 65, 0), Direction.NORTH,
                placer.getUUID());
        viewer.level().addFreshEntity(atlas);
        // The viewer's own entity id does not name an atlas, so this request is ignored.
        Net.send(viewer, new AtlasDisplayDataRequestPayload(viewer.getId()));
        assertTrue(Net.got(viewer, AtlasDisplayDataPayload.class).isEmpty(), "not an atlas");
        Net.send(viewer, new AtlasDisplayDataRequestPayload(atlas.getId()));
        AtlasDisplayDataPayload data = Net.got(viewer, AtlasDisplayDataPayload.class).getLast();
        assertEquals(atlas.getId(), data.entityId());
        // The wall atlas sends back the placer's whole chart, unfiltered. Both lists are compared
        // as sets, so order does not matter.
        assertEquals(Set.of(INSIDE, OUTSIDE), Set.copyOf(data.chunks()));
    }
}
