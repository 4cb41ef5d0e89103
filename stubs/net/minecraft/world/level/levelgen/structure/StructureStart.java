// Stand-in for Minecraft's class StructureStart: one generated instance of a structure and its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import org.jspecify.annotations.Nullable;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, List.of());

    private final @Nullable Structure structure;
    private final ChunkPos chunkPos;
    private int references;
    private final List<StructurePiece> pieces;

    public StructureStart(@Nullable Structure structure, ChunkPos chunkPos, int references, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = List.copyOf(pieces);
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public BoundingBox getBoundingBox() {
        BoundingBox box = null;
        for (StructurePiece piece : pieces) {
            box = box == null ? piece.getBoundingBox() : BoundingBox.encapsulating(box, piece.getBoundingBox());
        }
        // No pieces gives a flat box over the chunk at y 0, e.g. chunk (2, -1) gives x 32..47, z
        // -16..-1; Minecraft throws here instead.
        if (box != null) return box;
        int x = chunkPos.getMinBlockX();
        int z = chunkPos.getMinBlockZ();
        return new BoundingBox(x, 0, z, x + 15, 0, z + 15);
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    public @Nullable Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public int getReferences() {
        return references;
    }

    public void addReference() {
        references++;
    }

    // Hands each piece the chunk to build in; the pieces' own postProcess does the work.
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunkPos) {
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().intersects(box)) {
                // Minecraft pivots every piece on the first box's center at its minY, then calls
                // afterPlace.
                piece.postProcess(level, structureManager, generator, random, box, chunkPos,
                        piece.getBoundingBox().getCenter());
            }
        }
    }
}
