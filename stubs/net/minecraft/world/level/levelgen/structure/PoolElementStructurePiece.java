// Stand-in for Minecraft's class PoolElementStructurePiece: a structure piece built from a jigsaw pool element.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class PoolElementStructurePiece extends StructurePiece {
    protected final StructurePoolElement element;
    protected BlockPos position;
    protected final int groundLevelDelta;
    protected final Rotation rotation;

    public PoolElementStructurePiece(StructurePoolElement element, BlockPos position, int groundLevelDelta,
            Rotation rotation, BoundingBox boundingBox) {
        super(0, boundingBox);
        this.element = element;
        this.position = position;
        this.groundLevelDelta = groundLevelDelta;
        this.rotation = rotation;
    }

    public StructurePoolElement getElement() {
        return element;
    }

    public BlockPos getPosition() {
        return position;
    }

    public int getGroundLevelDelta() {
        return groundLevelDelta;
    }

    public Rotation getRotation() {
        return rotation;
    }
}
