// Stand-in for Minecraft's class EndSpikeFeature: the End's obsidian pillars (the list is empty: none are generated).
package net.minecraft.world.level.levelgen.feature;

import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

public class EndSpikeFeature {
    private EndSpikeFeature() {
    }

    /**
     * Always empty here, while Minecraft works the pillars out from the world seed.
     */
    public static List<EndSpike> getSpikesForLevel(ServerLevel level) {
        return List.of();
    }

    public static class EndSpike {
        private final int centerX;
        private final int centerZ;
        private final int radius;
        private final int height;
        private final boolean guarded;
        private final AABB topBoundingBox;

        public EndSpike(int centerX, int centerZ, int radius, int height, boolean guarded) {
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.radius = radius;
            this.height = height;
            this.guarded = guarded;
            // Y spans -64 to 320 here, while Minecraft's box spans the full allowed height range.
            this.topBoundingBox = new AABB(centerX - radius, -64, centerZ - radius, centerX + radius, 320,
                    centerZ + radius);
        }

        public int getCenterX() {
            return centerX;
        }

        public int getCenterZ() {
            return centerZ;
        }

        public int getRadius() {
            return radius;
        }

        public int getHeight() {
            return height;
        }

        public boolean isGuarded() {
            return guarded;
        }

        public AABB getTopBoundingBox() {
            return topBoundingBox;
        }
    }
}
