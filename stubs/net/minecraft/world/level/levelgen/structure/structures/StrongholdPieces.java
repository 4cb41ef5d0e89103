// Stand-in for Minecraft's class StrongholdPieces: the piece types of a stronghold.
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public class StrongholdPieces {
    public abstract static class StrongholdPiece extends StructurePiece {
        protected StrongholdPiece(int genDepth, BoundingBox boundingBox) {
            super(genDepth, boundingBox);
        }
    }

    public static class PortalRoom extends StrongholdPiece {
        public PortalRoom(int genDepth, BoundingBox boundingBox) {
            super(genDepth, boundingBox);
        }
    }
}
