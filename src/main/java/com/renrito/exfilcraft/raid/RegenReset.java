package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.mixin.MinecraftServerAccessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Resets a raid level by tearing it down and closing it, then deleting its
 * regenerable on-disk data so the next deploy regenerates pristine terrain.
 *
 * <p>Closing is retried a bounded number of times; if it still fails, the
 * wipe is skipped so region files are never deleted out from under a level
 * that may still be writing them.
 */
public final class RegenReset implements RaidReset {

    /** Bound on the retry loop so a permanently-failing close can't hang the reset. */
    private static final int CLOSE_ATTEMPTS = 3;

    @Override
    public void resetToPristine(MinecraftServer server, ServerLevel raid) {
        // Null means every close attempt failed; the region files must then stay on disk because
        // the level may still be writing them.
        Path dimensionPath = detachAndClose(server, raid);
        if (dimensionPath == null) return; // close failed; skip the wipe (already logged loudly)

        // Wipes region, entities and poi; the dimension's data dir is spared.
        deleteRegenerableData(dimensionPath, false);
        ExfilCraft.LOGGER.info("RegenReset: tore down raid level {} and wiped region/entities/poi; next deploy will regenerate pristine terrain",
                raid.dimension().identifier());
    }

    /**
     * The full teardown; returns the dimension path for the wipe, or
     * {@code null} if the close failed (wipe skipped to avoid corruption).
     */
    @Override
    public Path detachAndClose(MinecraftServer server, ServerLevel raid) {
        ResourceKey<Level> key = raid.dimension();
        MinecraftServerAccessor access = (MinecraftServerAccessor) server;
        LevelStorageSource.LevelStorageAccess storage = access.exfilcraft$getStorageSource();
        // The path is resolved while the level is still registered, because the wipe uses it after
        // the level has been closed.
        Path dimensionPath = storage.getDimensionPath(key);

        // Re-enable saving so the save below writes any pending state.
        raid.noSave = false;

        // Release the level's chunk tickets before closing it.
        raid.getChunkSource().deactivateTicketsOnClosing();

        // Save the level, then remove it from the server's level map.
        raid.save(null, true, false);
        Map<ResourceKey<Level>, ServerLevel> levels = access.exfilcraft$getLevels();
        levels.remove(key);
        server.markWorldsDirty();

        // Fire LevelEvent.Unload for the detached level.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(raid));

        // Close the level, retrying a bounded number of times.
        for (int attempt = 1; attempt <= CLOSE_ATTEMPTS; attempt++) {
            // Only IOException is retried; any other exception escapes the loop and the wipe never
            // runs. The first successful close returns at once.
            try {
                raid.close();
                if (attempt > 1) {
                    ExfilCraft.LOGGER.warn("RegenReset: raid level {} closed on attempt {} of {}",
                            key.identifier(), attempt, CLOSE_ATTEMPTS);
                }
                return dimensionPath;
            } catch (IOException e) {
                // The trailing exception argument is logged as the stack trace, not as a format
                // value.
                if (attempt < CLOSE_ATTEMPTS) {
                    ExfilCraft.LOGGER.warn("RegenReset: failed to close raid level {} "
                            + "(attempt {} of {}); retrying", key.identifier(), attempt, CLOSE_ATTEMPTS, e);
                } else {
                    ExfilCraft.LOGGER.error("RegenReset: failed to close raid level {} cleanly after {} "
                            + "attempts; leaving it torn down and SKIPPING the on-disk wipe to avoid corruption. "
                            + "The map stays unavailable until the server restarts, which rebuilds it pristine.",
                            key.identifier(), CLOSE_ATTEMPTS, e);
                }
            }
        }
        // Reached only after all CLOSE_ATTEMPTS closes threw.
        return null;
    }

    /**
     * Wipes the dimension's region, entities and poi data without the full
     * teardown; the data dir is spared.
     */
    public static void deleteChunkData(Path dimensionPath) {
        // This deletes the same set as resetToPristine but never touches the level, so the caller
        // must ensure nothing is writing to these files.
        deleteRegenerableData(dimensionPath, false);
    }

    /**
     * Wipe regenerable chunk-backed data: {@code region}, {@code entities} and
     * {@code poi}. When {@code includeData} is true, the dimension's
     * {@code data} dir is deleted as well.
     */
    public static void deleteRegenerableData(Path dimensionPath, boolean includeData) {
        // Any missing subdirectory is skipped, so a dimension that was never saved wipes without
        // errors.
        deleteRecursively(dimensionPath.resolve("region"));
        deleteRecursively(dimensionPath.resolve("entities"));
        deleteRecursively(dimensionPath.resolve("poi"));
        if (includeData) deleteRecursively(dimensionPath.resolve("data"));
    }

    private static void deleteRecursively(Path root) {
        // A root that does not exist is a no-op.
        if (!Files.exists(root)) return;
        // Deepest paths first so directories are empty when deleted; per-file
        // failures are logged and the walk continues.
        try (Stream<Path> walk = Files.walk(root)) {
            // A child path sorts after its parent, so reverse order deletes region/r.0.0.mca
            // before region itself. A failed file leaves its parent non-empty, and deleting that
            // parent then fails and is logged too.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> {
                try { Files.delete(p); }
                catch (IOException e) {
                    ExfilCraft.LOGGER.error("RegenReset: could not delete {} — terrain may not "
                            + "be pristine on recreate ({})", p, e.toString());
                }
            });
        } catch (IOException e) {
            ExfilCraft.LOGGER.error("RegenReset: could not walk {} for deletion — terrain may not "
                    + "be pristine on recreate ({})", root, e.toString());
        }
    }
}
