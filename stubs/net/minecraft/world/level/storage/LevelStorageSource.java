// Stand-in for Minecraft's class LevelStorageSource: the saves folder and access to one world in it.
package net.minecraft.world.level.storage;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    public Path getBaseDir() {
        return baseDir;
    }

    /**
     * No session lock is taken here and close releases none, unlike Minecraft's.
     */
    public LevelStorageAccess createAccess(String levelId) {
        return new LevelStorageAccess(baseDir.resolve(levelId));
    }

    public static class LevelStorageAccess implements AutoCloseable {
        private final Path levelDirectory;

        public LevelStorageAccess(Path levelDirectory) {
            this.levelDirectory = levelDirectory;
        }

        public Path getLevelPath(LevelResource resource) {
            return levelDirectory.resolve(resource.getId()).normalize();
        }

        // The overworld lives in the world folder itself; other dimensions under dimensions/<namespace>/<path>.
        public Path getDimensionPath(ResourceKey<Level> dimension) {
            // Minecraft keeps the nether in DIM-1 and the end in DIM1; this stub puts them under
            // dimensions.
            if (dimension == Level.OVERWORLD) return levelDirectory;
            return levelDirectory.resolve("dimensions")
                    .resolve(dimension.identifier().getNamespace())
                    .resolve(dimension.identifier().getPath());
        }

        public String getLevelId() {
            return levelDirectory.getFileName().toString();
        }

        @Override
        public void close() {
        }
    }
}
