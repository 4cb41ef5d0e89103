package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * Builds and caches avoid-boxes for vanilla structure starts that can reach a square window around
 * (ox, oz) in a raid level.
 */
public final class VanillaClaims {

    private VanillaClaims() {}

    /** Cap on candidate starts enumerated per structure in one window. Structures that hit it
     *  are logged as sampled rather than fully enumerated. */
    private static final int MAX_PER_STRUCTURE = 1024;

    /** Backstop on claims kept for one window; hitting it is logged as a warning. */
    private static final int MAX_CLAIMS = 8192;

    /** Claims per dimension, reset salt and window origin. */
    private static final Map<String, List<PlacementPicker.Avoid>> CACHE = new ConcurrentHashMap<>();

    public static List<PlacementPicker.Avoid> forWindow(ServerLevel raid, RaidData data, int ox, int oz, int half) {
        String key = raid.dimension().identifier() + "#" + data.resetSalt() + "#" + ox + "," + oz;
        // Half is floored at 16 blocks, so the window always spans at least a chunk on each side
        // of the origin.
        return CACHE.computeIfAbsent(key, k -> sweep(raid, ox, oz, Math.max(16, half)));
    }

    public static void clear(ServerLevel raid) {
        String prefix = raid.dimension().identifier() + "#";
        // The prefix ends in '#', so a dimension id that is a prefix of another id does not match
        // its keys. Every salt and origin for this dimension is dropped.
        CACHE.keySet().removeIf(k -> k.startsWith(prefix));
    }

    /** A structure-start attempt to resolve: which structure (by its registry holder) and
     *  which spread chunk is its potential start */
    private record Candidate(Holder<Structure> holder, ChunkPos cp) {}

    private static List<PlacementPicker.Avoid> sweep(ServerLevel raid, int ox, int oz, int half) {
        long t0 = System.nanoTime();
        Registry<Structure> registry = raid.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        ChunkGeneratorStructureState state = raid.getChunkSource().getGeneratorState();
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        RandomState rs = raid.getChunkSource().randomState();
        long seed = state.getLevelSeed();

        // Phase 1, serial: walk every RandomSpread placement of every structure and collect the
        // spread chunks in the window that pass isStructureChunk, capped per structure.
        List<Candidate> candidates = new ArrayList<>();
        List<String> clipped = new ArrayList<>();
        for (Structure structure : registry) {
            Holder<Structure> holder = registry.wrapAsHolder(structure);
            int mine = 0;
            for (StructurePlacement placement : state.getPlacementsForStructure(holder)) {
                if (!(placement instanceof RandomSpreadStructurePlacement spread)) continue;
                int spacing = Math.max(1, spread.spacing());
                // The >> 4 shift and floorDiv both round toward negative infinity. For example,
                // block -1 is chunk -1, and with spacing 32 that is cell -1; plain division would
                // give cell 0.
                int loX = Math.floorDiv((ox - half) >> 4, spacing);
                int hiX = Math.floorDiv((ox + half) >> 4, spacing);
                int loZ = Math.floorDiv((oz - half) >> 4, spacing);
                int hiZ = Math.floorDiv((oz + half) >> 4, spacing);
                for (int cx = loX; cx <= hiX && mine < MAX_PER_STRUCTURE; cx++) {
                    for (int cz = loZ; cz <= hiZ && mine < MAX_PER_STRUCTURE; cz++) {
                        // Cell index times spacing is a chunk inside that cell. The placement then
                        // picks the one chunk in the cell where a start may sit.
                        ChunkPos cp = spread.getPotentialStructureChunk(seed, cx * spacing, cz * spacing);
                        if (spread.isStructureChunk(state, cp.x(), cp.z())) {
                            candidates.add(new Candidate(holder, cp));
                            mine++;
                        }
                    }
                }
            }
            // The count is shared across all of a structure's placements, so the cap applies to
            // the structure as a whole.
            if (mine >= MAX_PER_STRUCTURE) {
                clipped.add(String.valueOf(registry.getKey(structure)));
            }
        }

        // Phase 2, parallel: generate each candidate's start and keep those whose box reaches
        // the window.
        List<PlacementPicker.Avoid> out = candidates.parallelStream()
            .map(c -> {
                BoundingBox box = boxAt(raid, c.holder(), gen, rs, seed, c.cp());
                if (box == null) return null;
                // The test is loose. A start is kept if its center lies within half plus its whole
                // span of the origin on both axes, so boxes that only touch the edge still count.
                if (Math.abs(box.getCenter().getX() - ox) > half + box.getXSpan()
                    || Math.abs(box.getCenter().getZ() - oz) > half + box.getZSpan()) return null;
                return claim(box);
            })
            .filter(Objects::nonNull)
            .collect(Collectors.toCollection(ArrayList::new));

        boolean capped = out.size() > MAX_CLAIMS;
        // A parallel stream collected this way keeps the candidate order, so the trim drops the
        // entries that come last in registry order.
        if (capped) out.subList(MAX_CLAIMS, out.size()).clear();

        if (!clipped.isEmpty()) {
            ExfilCraft.LOGGER.info("VanillaClaims: sampled rather than enumerated (>{} in this window): {}. " +
                "These are the per-chunk structures; a landmark never reaches that number",
                MAX_PER_STRUCTURE, String.join(", ", clipped));
        }
        if (capped) {
            ExfilCraft.LOGGER.warn("VanillaClaims: hit the {}-claim total in {}; some vanilla structures in this " +
                "window are NOT being avoided", MAX_CLAIMS, raid.dimension().identifier());
        }
        ExfilCraft.LOGGER.info("VanillaClaims: {} vanilla structure(s) claimed in {} from {} candidate(s) in {}ms",
            out.size(), raid.dimension().identifier(), candidates.size(), (System.nanoTime() - t0) / 1_000_000L);
        return out;
    }

    /** Full structure start for one candidate, generated from its registry holder; null if
     *  the start is invalid or generation fails. */
    private static BoundingBox boxAt(ServerLevel raid, Holder<Structure> holder, ChunkGenerator gen,
                                     RandomState rs, long seed, ChunkPos cp) {
        try {
            StructureStart start = holder.value().generate(
                holder, raid.dimension(), raid.registryAccess(), gen, gen.getBiomeSource(),
                rs, raid.getStructureManager(), seed, cp, 0, raid,
                holder.value().biomes()::contains);
            // An invalid start means the structure would not generate at that chunk, for example
            // because the biome test failed.
            return start.isValid() ? start.getBoundingBox() : null;
        } catch (Exception e) {
            // some structures need other context to generate; skip those
            return null;
        }
    }

    private static PlacementPicker.Avoid claim(BoundingBox b) {
        // Center and half-extent padded by one. For example, minX 10 and maxX 20 give center 15
        // and xSpan 11, so the half-extent is 11 / 2 + 1 = 6.
        return new PlacementPicker.Avoid(
            (b.minX() + b.maxX()) / 2, (b.minZ() + b.maxZ()) / 2,
            b.getXSpan() / 2 + 1, b.getZSpan() / 2 + 1, b.minY(), b.maxY());
    }

}
