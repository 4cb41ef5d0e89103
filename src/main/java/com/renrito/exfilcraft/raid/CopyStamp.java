package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.mixin.MinecraftServerAccessor;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Restores a raid map by overwriting the raid dimension's region files that
 * cover the map window with the template dimension's region files.
 *
 * <ol>
 *   <li>{@link #prepareTemplate}: flush write-back to the template, save the
 *       template level, and resolve the two region directories.</li>
 *   <li>{@link #copyRegions}: copy each window region {@code .mca}
 *       template-&gt;raid (REPLACE_EXISTING).</li>
 * </ol>
 */
public final class CopyStamp {
    private CopyStamp() {}

    /** Template dimension whose region files seed the given raid map id. Null for
     *  a map id with no backing dimension. */
    static ResourceKey<Level> templateKeyFor(String mapId) {
        // "phoenix" has no template of its own and reuses the overworld's region files.
        return switch (mapId) {
            case "overworld", "phoenix" -> Level.OVERWORLD;
            case "nether" -> Level.NETHER;
            case "deepdark" -> ModDimensions.templateLevelKey("deepdark");
            default -> null;
        };
    }

    /** Inputs for the copy: the two region dirs, the raid window, and the
     *  map id (for logging). */
    public record CopyPlan(Path templateRegion, Path raidRegion,
                           String mapId, int originX, int originZ, int mapSize) {}

    /**
     * Flush dirty template chunks to disk, save the template level, and resolve
     * the region dirs. Returns null when this map has no template dimension or
     * the template has no region directory.
     */
    public static CopyPlan prepareTemplate(MinecraftServer server, String mapId,
                                           int originX, int originZ, int mapSize) {
        ResourceKey<Level> templateKey = templateKeyFor(mapId);
        if (templateKey == null) return null;

        // Write pending template changes back, then save so the region files
        // on disk are current before they are copied.
        TemplateWriteBack.flushFor(server, templateKey);
        ServerLevel template = server.getLevel(templateKey);
        // A template level that is not loaded is not saved; its files on disk are copied as they
        // stand.
        if (template != null) template.save(null, true, false);

        MinecraftServerAccessor access = (MinecraftServerAccessor) server;
        Path templateRegion = access.exfilcraft$getStorageSource()
                .getDimensionPath(templateKey).resolve("region");
        // With no template region directory there is nothing to copy, so no plan is returned.
        if (!Files.isDirectory(templateRegion)) return null;

        // The raid directory may not exist yet; copyRegions creates it.
        Path raidRegion = access.exfilcraft$getStorageSource()
                .getDimensionPath(ModDimensions.raidLevelKey(mapId)).resolve("region");
        return new CopyPlan(templateRegion, raidRegion, mapId, originX, originZ, mapSize);
    }

    /**
     * Copy every region file covering the window from template to raid.
     * Missing source regions are skipped. Returns the number of region files
     * copied.
     */
    public static int copyRegions(CopyPlan plan) {
        // Region files span 512 blocks; >> 9 is a floor division by 512.
        int half = plan.mapSize() / 2;
        // The sum is shifted as a whole, because + and - bind tighter than >>. Example: originX 0
        // and mapSize 1024 give half 512, so rxLo = -512 >> 9 = -1.
        int rxLo = plan.originX() - half >> 9;
        // The -1 makes the far edge exclusive. With the same numbers, 511 >> 9 = 0, so regions -1
        // and 0 are copied, but not region 1.
        int rxHi = plan.originX() + half - 1 >> 9;
        int rzLo = plan.originZ() - half >> 9;
        int rzHi = plan.originZ() + half - 1 >> 9;

        int copied = 0;
        try {
            // Without the directory every copy would fail, so the whole stamp stops and reports 0.
            Files.createDirectories(plan.raidRegion());
        } catch (IOException e) {
            ExfilCraft.LOGGER.error("CopyStamp: cannot create raid region dir {}", plan.raidRegion(), e);
            return 0;
        }
        for (int rx = rxLo; rx <= rxHi; rx++) {
            for (int rz = rzLo; rz <= rzHi; rz++) {
                String name = "r." + rx + "." + rz + ".mca";
                Path src = plan.templateRegion().resolve(name);
                // A region the template never generated is skipped, and any raid file of that name
                // is left as it is.
                if (!Files.exists(src)) continue;
                Path dst = plan.raidRegion().resolve(name);
                try {
                    Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
                    copied++;
                } catch (IOException e) {
                    // A failed copy is logged and the loop continues. The count covers only
                    // successes, so a partial restore shows up as a lower number.
                    ExfilCraft.LOGGER.error("CopyStamp: failed copying {} -> {}", src, dst, e);
                }
            }
        }
        ExfilCraft.LOGGER.info("CopyStamp: restored {} region file(s) for raid/{} window at ({},{})",
                copied, plan.mapId(), plan.originX(), plan.originZ());
        return copied;
    }
}
