package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.structures.StrongholdPieces;

import org.jspecify.annotations.Nullable;

/**
 * Merges the <I>natural</I> landmarks — the ones world generation placed — into each
 * raid’s {@link RaidData}:
 *
 * <ul>
 *   <li><B>The stronghold.</B> The stronghold ring positions of the generator state
 *       ({@link ChunkGeneratorStructureState#getRingPositionsFor}) that fall inside this window
 *       are tried in order; the first one with a confirmed start, a portal room and all twelve
 *       portal frames gets a well carved over its portal.
 *   <li><B>Trial chambers.</B> As many as the window holds ({@link TrialChamberSite}). The
 *       structure’s chunks come from its random-spread placement, and each confirmed one gets a
 *       water elevator.
 * </ul>
 */
public final class NaturalSites {

    private NaturalSites() {}

    /**
     * Only the overworld raid is decorated. The stronghold runs first and synchronously; trial
     * chambers are only queued here and built later through DeferredWork.
     */
    public static void decorate(ServerLevel raid, RaidData data) {
        if (!StrongholdSite.isOverworld(raid)) return;
        decorateStronghold(raid, data);
        decorateTrialChambers(raid);
    }

    /** Finds the first usable stronghold in this window and carves a well over its portal. */
    private static void decorateStronghold(ServerLevel raid, RaidData data) {
        Holder<Structure> holder = raid.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.STRONGHOLD);
        ChunkGeneratorStructureState state = raid.getChunkSource().getGeneratorState();
        int[] o = RaidManager.effectiveOrigin(raid);
        // Ring and cell chunks count only when their middle block lies within this many blocks of
        // the origin on each axis. For example, a map size of 1000 gives playHalf 500, and a
        // margin of 50 then leaves 450.
        int half = playHalf() - ExfilCraftConfig.NATURAL_ENTRANCE_MARGIN.get();
        // Returning here skips setNatural, so any natural strongholds already in data are left
        // untouched.
        if (half <= 0) return;

        // Every stronghold ring position inside the play area is a candidate; the first one
        // that passes all checks below is taken.
        List<ChunkPos> candidates = new ArrayList<>();
        for (StructurePlacement placement : state.getPlacementsForStructure(holder)) {
            if (placement instanceof ConcentricRingsStructurePlacement rings) {
                List<ChunkPos> ringPositions = state.getRingPositionsFor(rings);
                // A null ring list is skipped, not treated as an error.
                if (ringPositions == null) continue;
                for (ChunkPos cp : ringPositions) {
                    if (inPlayArea(cp, o, half)) candidates.add(cp);
                }
            }
        }
        if (candidates.isEmpty()) {
            ExfilCraft.LOGGER.info(
                    "Natural stronghold: none of the world's ring positions fall inside this window (origin {},{}) — this raid has no natural stronghold",
                    o[0], o[1]);
            // An empty list still clears earlier natural entries, so a stale natural stronghold
            // does not survive into this raid.
            setNatural(data, List.of());
            return;
        }

        for (ChunkPos cp : candidates) {
            StructureStart start = confirmedStart(raid, holder, cp);
            if (start == null) continue;
            BoundingBox portalRoom = portalRoomBox(start);
            if (portalRoom == null) {
                ExfilCraft.LOGGER.warn(
                        "Natural stronghold at {} has no portal room piece — skipping the well", cp);
                continue;
            }
            List<BlockPos> frames = StrongholdSite.scanFrames(raid, portalRoom);
            // portalCenter is only given a full set of 12 frames. Any other count drops this
            // candidate and moves on to the next.
            if (frames.size() != 12) {
                ExfilCraft.LOGGER.warn(
                        "Natural stronghold at {}: found {} portal frames, expected 12 — skipping the well",
                        cp, frames.size());
                continue;
            }
            BlockPos center = StrongholdSite.portalCenter(frames);
            StrongholdSite.carveWell(raid, center);
            // The site is the ring chunk's center at the portal's height; the portal center is
            // kept alongside it.
            BlockPos anchor = new BlockPos(cp.getMiddleBlockX(), center.getY(), cp.getMiddleBlockZ());
            setNatural(data, List.of(new Stronghold(anchor, center, List.of(), 0, false, true, true)));
            ExfilCraft.LOGGER.info("Natural stronghold found at {}; well carved over its portal at {}", cp, center);
            // At most one natural stronghold is recorded per raid: the first candidate that passes
            // every check.
            return;
        }
        ExfilCraft.LOGGER.info("Natural stronghold: {} ring position(s) in this window, none of them grew one", candidates.size());
        setNatural(data, List.of());
    }

    /** Replaces the natural strongholds in {@code data} with {@code found}, keeping all others. */
    private static void setNatural(RaidData data, List<Stronghold> found) {
        List<Stronghold> out = new ArrayList<>();
        for (Stronghold sh : data.strongholds()) {
            // Non-natural entries keep their order, and the natural ones are appended after them.
            if (!sh.natural()) out.add(sh); // keep the non-natural entries
        }
        out.addAll(found);
        data.setStrongholds(out);
    }

    /** The first portal-room piece’s box, or null if the start has none. */
    private static @Nullable BoundingBox portalRoomBox(StructureStart start) {
        for (StructurePiece p : start.getPieces()) {
            // Only the first PortalRoom piece is used, even if the start holds more than one.
            if (p instanceof StrongholdPieces.PortalRoom) return p.getBoundingBox();
        }
        return null;
    }

    /**
     * Queues an elevator for every natural trial chamber the window holds. Candidate chunks come
     * from the structure's {@code random_spread} placements, one per placement cell; the
     * structure check and the building itself run through the deferred queue.
     */
    private static void decorateTrialChambers(ServerLevel raid) {
        Holder<Structure> holder = raid.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.TRIAL_CHAMBERS);
        ChunkGeneratorStructureState state = raid.getChunkSource().getGeneratorState();
        int[] o = RaidManager.effectiveOrigin(raid);
        int half = playHalf() - ExfilCraftConfig.NATURAL_ENTRANCE_MARGIN.get();
        if (half <= 0) return;

        List<ChunkPos> candidates = new ArrayList<>();
        for (StructurePlacement placement : state.getPlacementsForStructure(holder)) {
            if (!(placement instanceof RandomSpreadStructurePlacement spread)) continue;
            // Clamped to at least 1 so the floorDiv below never divides by zero.
            int spacing = Math.max(1, spread.spacing());
            // The block edge is shifted to a chunk coordinate, rounding down, and then
            // floor-divided into a placement cell. With origin 0, half 450 and spacing 34:
            // (-450)>>4 = -29, so the cell is -1; 450>>4 = 28, so the cell is 0. The cells scanned
            // are -1..0.
            int cellLoX = Math.floorDiv((o[0] - half) >> 4, spacing);
            int cellHiX = Math.floorDiv((o[0] + half) >> 4, spacing);
            int cellLoZ = Math.floorDiv((o[1] - half) >> 4, spacing);
            int cellHiZ = Math.floorDiv((o[1] + half) >> 4, spacing);
            for (int cx = cellLoX; cx <= cellHiX; cx++) {
                for (int cz = cellLoZ; cz <= cellHiZ; cz++) {
                    // Each cell yields at most one potential chunk, computed from the world seed
                    // and the cell's first chunk coordinate.
                    ChunkPos cp = spread.getPotentialStructureChunk(
                            state.getLevelSeed(), cx * spacing, cz * spacing);
                    // Border cells reach past the window, so chunks that pass the placement check
                    // are still filtered by inPlayArea.
                    if (spread.isStructureChunk(state, cp.x(), cp.z()) && inPlayArea(cp, o, half)) {
                        candidates.add(cp);
                    }
                }
            }
        }
        ExfilCraft.LOGGER.info(
                "Natural trial chambers: {} candidate cell(s) inside this window (origin {},{})",
                candidates.size(), o[0], o[1]);

        for (ChunkPos cp : candidates) {
            // Each candidate is confirmed and built in its own deferred job. The chunk loading in
            // confirmedStart therefore happens there, not here.
            DeferredWork.submit(raid, () -> raiseElevator(raid, holder, cp));
        }
    }

    /** One deferred pass over one candidate chamber: structure check, entrance, tower. */
    private static void raiseElevator(ServerLevel raid, Holder<Structure> holder, ChunkPos cp) {
        StructureStart start = confirmedStart(raid, holder, cp);
        if (start == null) return;
        List<TrialChamberSite.Entrance> entrances = TrialChamberSite.entrancesOf(raid, start);
        if (entrances.isEmpty()) {
            ExfilCraft.LOGGER.info("Natural trial chamber at {} has no entrance corridor — no elevator", cp);
            return;
        }
        // Only the first entrance is connected; any other entrances are ignored.
        TrialChamberSite.Entrance entrance = entrances.get(0);
        BlockPos towerTop = WaterElevatorTower.connectToEntrance(raid, entrance.mouth(), entrance.facing());
        if (towerTop == null) {
            ExfilCraft.LOGGER.info("Natural trial chamber at {}: entrance too shallow for an elevator — skipped", cp);
            return;
        }
        // Only recorded once a tower was actually built.
        RaidManager.addTrialElevator(raid, towerTop);
        ExfilCraft.LOGGER.info("Elevator tower placed onto natural trial chamber at {} (top {})", cp, towerTop);
    }

    /**
     * The structure's start in this exact chunk, or null. {@code findNearestMapStructure} with
     * radius 0 must find the structure first; the start is then read from the chunk loaded to
     * {@code STRUCTURE_STARTS}, and only a valid start is returned.
     */
    private static @Nullable StructureStart confirmedStart(ServerLevel raid, Holder<Structure> holder, ChunkPos cp) {
        HolderSet<Structure> wanted = HolderSet.direct(holder);
        net.minecraft.core.BlockPos anchor = new net.minecraft.core.BlockPos(cp.getMiddleBlockX(), 64, cp.getMiddleBlockZ());
        if (raid.getChunkSource().getGenerator()
                .findNearestMapStructure(raid, wanted, anchor, 0, false) == null) return null;
        // Loads the chunk, generating it if needed, up to STRUCTURE_STARTS. Starts are recorded at
        // that status, so later generation steps are not required.
        ChunkAccess chunk = raid.getChunk(cp.x(), cp.z(), ChunkStatus.STRUCTURE_STARTS, true);
        if (chunk == null) return null;
        StructureStart start = raid.structureManager()
                .getStartForStructure(net.minecraft.core.SectionPos.bottomOf(chunk), holder.value(), chunk);
        // An invalid start means the structure did not generate in this chunk.
        return (start != null && start.isValid()) ? start : null;
    }

    private static boolean inPlayArea(ChunkPos cp, int[] origin, int half) {
        // Both bounds are inclusive and checked per axis, so the window is a square. Only the
        // chunk middle is tested, not the structure's extent.
        return Math.abs(cp.getMiddleBlockX() - origin[0]) <= half
                && Math.abs(cp.getMiddleBlockZ() - origin[1]) <= half;
    }

    /** Half of the overworld raid map's size. */
    private static int playHalf() {
        // Throws if no "overworld" map is registered. Both stronghold and trial chamber windows
        // use this size.
        RaidMap overworld = RaidMapRegistry.get("overworld").orElseThrow();
        return overworld.mapSize() / 2;
    }
}
