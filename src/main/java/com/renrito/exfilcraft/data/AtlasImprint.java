package com.renrito.exfilcraft.data;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.raid.RaidTerrainSampler;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Cartographer's Atlas — lays the {@link RaidSurvey} of a player's survey maps onto their exploration atlas.
 *
 * <p>Biome colours are resolved per chunk; {@link #healColors} resolves them <em>off the tick thread</em>
 * and only applies the result on the server thread.
 */
public final class AtlasImprint {
    private AtlasImprint() {}

    /** Quest id for the Cartographer's Atlas. */
    public static final String QUEST_ID = "cartographers_atlas";

    /**
     * Re-derives the biome colours of every player's already-explored chunks against the current world
     * generator, so chunks explored under a different seed don't keep a stale colour. Snapshots every
     * player's chart, resolves the current biome colour off-thread, then applies each recolour on the
     * server thread. Tagged colours are left as they are.
     */
    public static void healColors(MinecraftServer server) {
        final ExplorationAtlasData atlas = ExplorationAtlasData.get(server);
        // The worker reads only this snapshot and the generator handles captured below, never the
        // live atlas data.
        final Map<UUID, Long2IntOpenHashMap> charts = atlas.snapshotAll();
        if (charts.isEmpty()) return;

        final ServerLevel ow = server.overworld();
        final RandomState rand = ow.getChunkSource().randomState();
        final BiomeSource biomeSource = ow.getChunkSource().getGenerator().getBiomeSource();
        final int sea = ow.getSeaLevel();

        Thread worker = new Thread(() -> {
            Map<UUID, long[]> chunksByPlayer = new HashMap<>();
            Map<UUID, int[]> colorsByPlayer = new HashMap<>();
            charts.forEach((uuid, chart) -> {
                LongArrayList chunks = new LongArrayList();
                IntArrayList colors = new IntArrayList();
                for (var it = chart.long2IntEntrySet().iterator(); it.hasNext(); ) {
                    Long2IntMap.Entry e = it.next();
                    long packed = e.getLongKey();
                    if (ExplorationAtlasData.isTaggedColor(e.getIntValue())) {
                        continue;
                    }
                    // Samples the chunk's centre block: chunk x 3 gives block 56 (3·16 + 8), and
                    // chunk x -1 gives block -8.
                    int blockX = (ChunkPos.getX(packed) << 4) + 8, blockZ = (ChunkPos.getZ(packed) << 4) + 8;
                    int col = RaidTerrainSampler.biomeColor(biomeSource, rand, sea, blockX, blockZ);
                    // Only chunks whose colour differs are queued, so unchanged entries are not
                    // rewritten.
                    if (col != e.getIntValue()) { chunks.add(packed); colors.add(col); }
                }
                // The two arrays are index-aligned per player; players with no change are left
                // out.
                if (!chunks.isEmpty()) { chunksByPlayer.put(uuid, chunks.toLongArray()); colorsByPlayer.put(uuid, colors.toIntArray()); }
            });
            // When nothing differs, no task is posted to the server.
            if (chunksByPlayer.isEmpty()) return;
            // Writes go back on the server thread against the live data fetched there, not the
            // snapshot.
            server.execute(() -> {
                ExplorationAtlasData live = ExplorationAtlasData.get(server);
                int changed = 0;
                for (Map.Entry<UUID, long[]> e : chunksByPlayer.entrySet())
                    changed += live.recolor(e.getKey(), e.getValue(), colorsByPlayer.get(e.getKey()));
                if (changed > 0)
                    ExfilCraft.LOGGER.info("Exploration atlas recolored for the current world seed: {} chunk(s) across {} player(s)", changed, chunksByPlayer.size());
            });
        }, "exfilcraft-atlas-heal");
        // Daemon, so the worker does not hold the JVM open at shutdown.
        worker.setDaemon(true);
        worker.start();
    }

    /** True if {@code player} carries a map whose survey is still owed to their atlas. */
    public static boolean hasPending(ServerPlayer player) {
        UUID uuid = player.getUUID();
        Inventory inv = player.getInventory();
        // Checks the inventory and the pocket with the same test imprint() uses.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (isOwnedSurveyMap(inv.getItem(i), uuid)) return true;
        }
        for (ItemStack s : ModAttachments.getPocket(player).items) {
            if (isOwnedSurveyMap(s, uuid)) return true;
        }
        return false;
    }

    /** Imprints every survey-map of {@code player} onto their persistent atlas. 
     *
     * @return the number of newly-mapped chunks (0 = nothing to do)
     */
    public static int imprint(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        UUID uuid = player.getUUID();
        ExplorationAtlasData atlas = ExplorationAtlasData.get(server);

        List<ItemStack> maps = new ArrayList<>();
        // Set when the pocket holds a survey map being consumed or an atlas that may be restamped,
        // so the pocket attachment is set again at the end.
        boolean touchedPocket = false;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (isOwnedSurveyMap(s, uuid)) maps.add(s);
        }
        for (ItemStack s : ModAttachments.getPocket(player).items) {
            if (isOwnedSurveyMap(s, uuid)) { maps.add(s); touchedPocket = true; }
            else if (s.is(ModItems.RAID_ATLAS.get())) touchedPocket = true;
        }
        // With no maps, nothing is changed and the pocket is not set again.
        if (maps.isEmpty()) return 0;

        // Resolve colours per chunk on the server thread.
        ServerLevel ow = server.overworld();
        RandomState rand = ow.getChunkSource().randomState();
        BiomeSource biomeSource = ow.getChunkSource().getGenerator().getBiomeSource();
        int sea = ow.getSeaLevel();

        int totalNew = 0;
        for (ItemStack map : maps) {
            RaidSurvey sv = map.get(ModDataComponents.PENDING_SURVEY.get());
            if (sv == null || sv.chunks().isEmpty()) continue;
            int n = sv.chunks().size();
            long[] arr = new long[n];
            int[] cols = new int[n];
            // Phoenix chunks get a fixed colour instead of their biome colour.
            Set<Long> phoenix = sv.phoenix().isEmpty() ? Set.of() : new HashSet<>(sv.phoenix());
            for (int i = 0; i < n; i++) {
                long packed = sv.chunks().get(i);
                arr[i] = packed;
                if (phoenix.contains(packed)) {
                    cols[i] = -19714257;
                } else {
                    int blockX = (ChunkPos.getX(packed) << 4) + 8, blockZ = (ChunkPos.getZ(packed) << 4) + 8;
                    cols[i] = RaidTerrainSampler.biomeColor(biomeSource, rand, sea, blockX, blockZ);
                }
            }
            // lockIn's return is summed as the newly mapped count for the return value and
            // metrics.
            totalNew += atlas.lockIn(uuid, arr, cols);
            map.remove(ModDataComponents.PENDING_SURVEY.get()); // consumed — never double-apply
        }
        if (totalNew > 0) {
            ModAttachments.getMetrics(player).addAtlasChunks(totalNew);
            // Update the progress stamp on live atlases
            stampAtlasItems(player, atlas.count(uuid));
        }
        // The pocket stacks were changed in place, so the attachment is set again with them.
        if (touchedPocket) player.setData(ModAttachments.SAFE_POCKET.get(), ModAttachments.getPocket(player));
        return totalNew;
    }

    /**
     * Refreshes the {@code ATLAS_EXPLORED}/{@code ATLAS_TOTAL} tooltip stamp on every Cartographer's Atlas
     * in the player's inventory and pocket, against this player's current exploration count.
     */
    public static void stampAtlasItems(ServerPlayer player, int explored) {
        // Integer division: a box size of 1024 gives 64 chunks per side and 4096 in total; 1000
        // gives 62 and 3844.
        int side = ExfilCraftConfig.RAID_OUTER_BOX_SIZE.get() / 16;
        int total = side * side;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) stampOne(inv.getItem(i), explored, total);
        for (ItemStack s : ModAttachments.getPocket(player).items) stampOne(s, explored, total);
    }

    private static void stampOne(ItemStack s, int explored, int total) {
        if (!s.is(ModItems.RAID_ATLAS.get())) return;
        s.set(ModDataComponents.ATLAS_EXPLORED.get(), explored);
        s.set(ModDataComponents.ATLAS_TOTAL.get(), total);
    }

    private static boolean isOwnedSurveyMap(ItemStack s, UUID uuid) {
        // Only RAID_MAP items with a non-empty pending survey qualify.
        if (!s.is(ModItems.RAID_MAP.get())) return false;
        RaidSurvey sv = s.get(ModDataComponents.PENDING_SURVEY.get());
        if (sv == null || sv.chunks().isEmpty()) return false;
        return sv.owner().map(o -> o.equals(uuid)).orElse(true); // no owner = anyone's
    }
}
