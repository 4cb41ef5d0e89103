/*
 * Tests AtlasImprint against the shared Host's server. imprint moves the pending RaidSurvey
 * carried by raid maps into the server-wide ExplorationAtlasData and stamps the count of explored
 * chunks on the raid atlas item. healColors recolours stored chunks on a named background thread.
 * The test waits for that thread and then runs the server's queued tasks before it reads the
 * atlas. Each test logs in a fresh player, so atlas entries do not overlap between tests.
 */
package com.renrito.exfilcraft.data;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.raid.RaidTerrainSampler;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

/** Survey maps imprinted onto the player's exploration atlas, and the colour heal run at server start. */
class AtlasImprintTest {
    private final Host host = Host.shared();
    private final MinecraftServer server = host.server();

    /**
     * Builds a raid map whose PENDING_SURVEY holds the owner, which is an empty Optional for null,
     * along with the surveyed and phoenix chunk keys.
     */
    private static ItemStack surveyMap(UUID owner, List<Long> chunks, List<Long> phoenix) {
        ItemStack map = new ItemStack(ModItems.RAID_MAP.get());
        map.set(ModDataComponents.PENDING_SURVEY.get(), new RaidSurvey(Optional.ofNullable(owner), chunks, 0, phoenix));
        return map;
    }

    @Test
    void ownedSurveysAreImprintedOnceAndTheAtlasIsStamped() {
        ServerPlayer player = host.login("atlasImprinter", false);
        UUID id = player.getUUID();
        // ChunkPos.asLong packs a chunk's x and z into one long key. Chunk b is surveyed and also
        // listed as phoenix.
        long a = ChunkPos.asLong(2, 3), b = ChunkPos.asLong(-4, 1), c = ChunkPos.asLong(5, 5);
        ItemStack mine = surveyMap(id, List.of(a, b), List.of(b));
        ItemStack theirs = surveyMap(UUID.randomUUID(), List.of(c), List.of());
        ItemStack atlasBook = new ItemStack(ModItems.RAID_ATLAS.get());
        // The stacks go into slots 9 to 11, outside the hotbar.
        player.getInventory().setItem(9, theirs);
        assertFalse(AtlasImprint.hasPending(player), "someone else's survey is not owed to this atlas");
        player.getInventory().setItem(10, mine);
        player.getInventory().setItem(11, atlasBook);
        assertTrue(AtlasImprint.hasPending(player));

        // Two chunks are imprinted: a and b from the player's own survey. Chunk c, from the other
        // owner's survey, is not imprinted.
        assertEquals(2, AtlasImprint.imprint(player));
        ExplorationAtlasData atlas = ExplorationAtlasData.get(server);
        assertEquals(2, atlas.count(id));
        assertEquals(ExplorationAtlasData.PHOENIX_COLOR, atlas.snapshot(id).get(b), "phoenix chunks keep their tag");
        assertFalse(ExplorationAtlasData.isTaggedColor(atlas.snapshot(id).get(a)));
        assertFalse(atlas.isLocked(id, c));
        assertNull(mine.get(ModDataComponents.PENDING_SURVEY.get()), "the survey is consumed");
        assertEquals(2, atlasBook.get(ModDataComponents.ATLAS_EXPLORED.get()));
        assertFalse(AtlasImprint.hasPending(player));
        // The survey has been consumed, so a second imprint adds nothing.
        assertEquals(0, AtlasImprint.imprint(player));
    }

    @Test
    void healRecoloursStaleChunksButNotTaggedOnes() throws Exception {
        ServerPlayer player = host.login("atlasHealer", false);
        UUID id = player.getUUID();
        long stale = ChunkPos.asLong(7, -2), tagged = ChunkPos.asLong(8, -2);
        ExplorationAtlasData atlas = ExplorationAtlasData.get(server);
        // The stale chunk gets an untagged colour, and the tagged chunk gets PHOENIX_COLOR, which
        // the heal must leave alone.
        atlas.lockIn(id, new long[] {stale, tagged}, new int[] {0xFF000001, ExplorationAtlasData.PHOENIX_COLOR});
        AtlasImprint.healColors(server);
        // Waits up to ten seconds for the heal thread. runAllTasks then runs whatever that thread
        // queued on the server.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("exfilcraft-atlas-heal")) t.join(10_000);
        server.runAllTasks();
        ServerLevel ow = server.overworld();
        // Samples the biome colour at the chunk's centre block: x = 7 * 16 + 8 = 120 and z = -2 *
        // 16 + 8 = -24.
        int expected = RaidTerrainSampler.biomeColor(ow.getChunkSource().getGenerator().getBiomeSource(),
                ow.getChunkSource().randomState(), ow.getSeaLevel(), 7 * 16 + 8, -2 * 16 + 8);
        // If the sampled colour equaled the stale one, a heal that did nothing would still pass,
        // so that case is excluded.
        assertNotEquals(0xFF000001, expected);
        assertEquals(expected, atlas.snapshot(id).get(stale));
        assertEquals(ExplorationAtlasData.PHOENIX_COLOR, atlas.snapshot(id).get(tagged));
    }
}
