/*
 * Turns a generated structure's start piece into a usable extraction portal. It scans that piece's
 * bounding box for reinforced deepslate and takes the box around every block it finds as the
 * frame. It then fills the flat plane one block inside that frame with the extraction portal block
 * and returns the filled extent as a CityPortal. CityPortal can be stored through its codec and
 * answers containment, corner and midpoint queries.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class DeepDarkCityPortal {

    /**
     * Bounds are inclusive on every axis and describe the filled interior, not the frame;
     * swirlAxisX is true when the plane runs along X at a single Z.
     */
    public record CityPortal(int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                             boolean swirlAxisX) {

        /**
         * The string keys are the stored field names, so renaming one stops earlier saved records
         * from decoding.
         */
        public static final Codec<CityPortal> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("minX").forGetter(CityPortal::minX),
                Codec.INT.fieldOf("minY").forGetter(CityPortal::minY),
                Codec.INT.fieldOf("minZ").forGetter(CityPortal::minZ),
                Codec.INT.fieldOf("maxX").forGetter(CityPortal::maxX),
                Codec.INT.fieldOf("maxY").forGetter(CityPortal::maxY),
                Codec.INT.fieldOf("maxZ").forGetter(CityPortal::maxZ),
                Codec.BOOL.fieldOf("swirlAxisX").forGetter(CityPortal::swirlAxisX))
                .apply(i, CityPortal::new));

        public boolean contains(BlockPos p) {
            return p.getX() >= minX && p.getX() <= maxX
                    && p.getY() >= minY && p.getY() <= maxY
                    && p.getZ() >= minZ && p.getZ() <= maxZ;
        }

        public BlockPos anchor() { return new BlockPos(minX, minY, minZ); }

        public BlockPos center() {
            // Integer division truncates toward zero: a span of 10..13 gives 11, and -5..-2 gives
            // -3.
            return new BlockPos((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
        }
    }

    /**
     * Compared against the count of reinforced deepslate blocks found in the scanned box.
     */
    private static final int MIN_FRAME_BLOCKS = 24;

    private DeepDarkCityPortal() {}

    /**
     * Fewer than {@link #MIN_FRAME_BLOCKS} frame blocks means the scan caught a partial remnant
     * rather than the whole arch, so no portal is placed and the caller gets null.
     */
    public static CityPortal placeAt(ServerLevel raid, StructureStart centerStart) {
        List<StructurePiece> pieces = centerStart.getPieces();
        // With no pieces there is no box to scan, so no portal is placed.
        if (pieces.isEmpty()) return null;

        // Scan the start piece's box; only reinforced deepslate frames the portal.
        BoundingBox scan = pieces.get(0).getBoundingBox();
        // Sentinel extremes make the first matching block set both the min and the max on every
        // axis.
        int minX = Integer.MAX_VALUE, minY = minX, minZ = minX;
        int maxX = Integer.MIN_VALUE, maxY = maxX, maxZ = maxX;
        int frame = 0;
        for (int x = scan.minX(); x <= scan.maxX(); x++) {
            for (int z = scan.minZ(); z <= scan.maxZ(); z++) {
                // Loads the chunk column before the block reads, so the scan reads that chunk's
                // stored blocks rather than failing on an unloaded one.
                raid.getChunk(x >> 4, z >> 4);
                for (int y = scan.minY(); y <= scan.maxY(); y++) {
                    if (raid.getBlockState(new BlockPos(x, y, z))
                            .is(Blocks.REINFORCED_DEEPSLATE)) {
                        minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                        minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                        minZ = Math.min(minZ, z); maxZ = Math.max(maxZ, z);
                        frame++;
                    }
                }
            }
        }
        // The frame must also be at least three blocks tall, leaving at least one interior row
        // between its top and bottom.
        if (frame < MIN_FRAME_BLOCKS || maxY - minY < 2) return null;

        // Whichever horizontal axis is short is the swirl's thin axis. Fill the frame's
        // interior plane, one block inside the frame.
        boolean planeConstX = (maxX - minX) <= (maxZ - minZ);
        int cMinY = minY + 1, cMaxY = maxY - 1, cMinX, cMaxX, cMinZ, cMaxZ;
        boolean swirlAxisX;
        if (planeConstX) {
            cMinX = cMaxX = minX; cMinZ = minZ + 1; cMaxZ = maxZ - 1; swirlAxisX = false;
        } else {
            cMinZ = cMaxZ = minZ; cMinX = minX + 1; cMaxX = maxX - 1; swirlAxisX = true;
        }
        // A frame only two blocks across on the long axis, such as z=50..51, leaves cMinZ=51 above
        // cMaxZ=50 with nothing to fill.
        if (cMinX > cMaxX || cMinZ > cMaxZ || cMinY > cMaxY) return null;

        BlockState swirl = ModBlocks.EXTRACTION_PORTAL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS,
                        swirlAxisX ? Direction.Axis.X : Direction.Axis.Z);
        for (int x = cMinX; x <= cMaxX; x++) {
            for (int z = cMinZ; z <= cMaxZ; z++) {
                raid.getChunk(x >> 4, z >> 4);
                for (int y = cMinY; y <= cMaxY; y++) {
                    raid.setBlock(new BlockPos(x, y, z), swirl, 0x122);
                }
            }
        }
        // The returned bounds are the filled interior, so contains() is true only inside the swirl
        // and not on the frame.
        return new CityPortal(cMinX, cMinY, cMinZ, cMaxX, cMaxY, cMaxZ, swirlAxisX);
    }
}
