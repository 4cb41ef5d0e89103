package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jspecify.annotations.Nullable;

public final class TrialChamberSite {
    private TrialChamberSite() {}

    // An entrance piece's box, its "entrance" jigsaw position in world coords, and that jigsaw's
    // front facing. Captured by walking the placement's jigsaw blocks (see entrancesOf).
    public record Entrance(BoundingBox box, BlockPos mouth, Direction facing) {}
    private static final Identifier ENTRANCE_JIGSAW = Identifier.withDefaultNamespace("entrance");

    // The generated chamber, as data.
    public record TrialChamber(BoundingBox box, List<Entrance> entrances) {}

    // The chamber's bounding box for a candidate home chunk, or null if the structure can't spawn there.
    // The same box generate() records, computed without placing anything.
    @Nullable
    public static BoundingBox boxAt(ServerLevel raid, ChunkPos cp) {
        // Kept in step with generate(): it passes the same arguments, so the box found here for a
        // chunk is the box generate() records there.
        Holder<Structure> holder = raid.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.TRIAL_CHAMBERS);
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        // Reference count 0 and a biome test that accepts everything, so only the structure's own
        // placement rules can make the start invalid. The seed is always the overworld's,
        // whichever level is passed.
        StructureStart start = holder.value().generate(holder, raid.dimension(), raid.registryAccess(),
                gen, gen.getBiomeSource(), raid.getChunkSource().randomState(), raid.getStructureManager(),
                raid.getServer().overworld().getSeed(), cp, 0, raid, b -> true);
        // Null is the only signal that this chunk can't hold the chamber.
        return start.isValid() ? start.getBoundingBox() : null;
    }

    // Roll a Trial Chamber start at the candidate chunk, place it, then (deferred, for chunks to gen)
    // walk its jigsaw blocks to capture the entrances and report the finished {boundingBox, entrances}.
    public static void generate(ServerLevel raid, ChunkPos cp, Consumer<TrialChamber> onDone) {
        Holder<Structure> holder = raid.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.TRIAL_CHAMBERS);
        Structure structure = holder.value();
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        RandomState rs = raid.getChunkSource().randomState();
        long seed = raid.getServer().overworld().getSeed();

        StructureStart start = structure.generate(holder, raid.dimension(), raid.registryAccess(),
                gen, gen.getBiomeSource(), rs, raid.getStructureManager(), seed, cp, 0, raid, b -> true);
        // onDone receives null here, so every callback must accept a null chamber.
        if (!start.isValid()) { ExfilCraft.LOGGER.warn("TrialChamber: no valid start at {}", cp); onDone.accept(null); return; }
        BoundingBox bb = start.getBoundingBox();
        // Clears decor over the start's box widened one block on X and Z and one above the top,
        // but not below. This runs before placement, so nothing placed afterwards is stripped.
        StructureGeometry.stripDecor(raid, new BoundingBox(bb.minX() - 1, bb.minY(), bb.minZ() - 1,
                bb.maxX() + 1, bb.maxY() + 1, bb.maxZ() + 1));
        // Entrances are read only after placement finishes, because their jigsaw blocks are walked
        // on the placed pieces. bb is captured beforehand and reused as is.
        StructureGeometry.placeStructureDeferred(raid, start, () -> {
            List<Entrance> entrances = entrancesOf(raid, start);
            ExfilCraft.LOGGER.info("TrialChamber placed at {} (bbox {} .. {}), {} entrance piece(s)", cp,
                    bb.minX() + "," + bb.minY() + "," + bb.minZ(), bb.maxX() + "," + bb.maxY() + "," + bb.maxZ(),
                    entrances.size());
            onDone.accept(new TrialChamber(bb, entrances));
        });
    }

    // The "entrance"-keyed jigsaw blocks across the chamber's entrance pieces, one Entrance per piece
    // that has one.
    public static List<Entrance> entrancesOf(ServerLevel raid, StructureStart start) {
        List<Entrance> entrances = new ArrayList<>();
        for (StructurePiece p : start.getPieces()) {
            if (!(p instanceof PoolElementStructurePiece pe)) continue;
            if (!(pe.getElement() instanceof SinglePoolElement spe)) continue;
            // A substring match: any template whose path contains "entrance" anywhere counts as an
            // entrance piece.
            if (!spe.getTemplateLocation().getPath().contains("entrance")) continue;
            Entrance e = entranceOf(raid, pe, spe);
            if (e != null) entrances.add(e);
        }
        return entrances;
    }

    // The "entrance" jigsaw in one entrance piece → its mouth + facing (null if this piece has none).
    @Nullable
    private static Entrance entranceOf(ServerLevel raid, PoolElementStructurePiece pe, SinglePoolElement spe) {
        // The order is shuffled with the level's random, so if a piece has several "entrance"
        // jigsaws, which one wins varies between calls.
        for (StructureTemplate.JigsawBlockInfo j : spe.getShuffledJigsawBlocks(
                raid.getStructureManager(), pe.getPosition(), pe.getRotation(), raid.getRandom())) {
            if (!ENTRANCE_JIGSAW.equals(j.name())) continue;
            Direction facing = JigsawBlock.getFrontFacing(j.info().state());
            // The box is this piece's own box, not the whole chamber's.
            return new Entrance(pe.getBoundingBox(), j.info().pos(), facing);
        }
        return null;
    }
}
