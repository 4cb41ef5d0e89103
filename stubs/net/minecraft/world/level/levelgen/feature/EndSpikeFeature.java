// Stand-in for Minecraft's class EndSpikeFeature: the End's obsidian pillars, as the world's seed lays them out.
package net.minecraft.world.level.levelgen.feature;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public class EndSpikeFeature {
    private EndSpikeFeature() {
    }

    // Ten spikes stand in a ring of radius 42 around the End's centre. The seed shuffles the sizes among them: the
    // n-th smallest is 76 + 3n high with radius 2 + n / 3, and the second and third smallest are caged.
    public static List<EndSpike> getSpikesForLevel(ServerLevel level) {
        int[] size = new int[10];
        for (int i = 0; i < size.length; i++) size[i] = i;
        RandomSource random = RandomSource.create(level.getSeed());
        for (int i = size.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = size[i];
            size[i] = size[j];
            size[j] = t;
        }
        List<EndSpike> spikes = new ArrayList<>();
        for (int i = 0; i < size.length; i++) {
            double angle = 2.0 * Math.PI * i / size.length;
            int n = size[i];
            spikes.add(new EndSpike((int) Math.round(42.0 * Math.cos(angle)), (int) Math.round(42.0 * Math.sin(angle)),
                    2 + n / 3, 76 + 3 * n, n == 1 || n == 2));
        }
        return spikes;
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
