package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Per-dimension, session-only registry of placed build footprints. On the first lookup in a raid
 * dimension, {@link #seed} backfills it from every {@link WorldSchematic} in that level's
 * {@link RaidData}.
 */
public final class PlacedBuilds {
    private PlacedBuilds() {}

    /**
     * Entries are keyed by dimension and held in memory only. Nothing here is saved.
     */
    private static final Map<ResourceKey<Level>, List<BoundingBox>> BUILDS = new HashMap<>();
    /** Dimensions already backfilled from their {@link RaidData}; cleared on {@link #forget}. */
    private static final Set<ResourceKey<Level>> SEEDED = new HashSet<>();

    /** Record a finished placement's footprint. */
    public static void record(ServerLevel level, BoundingBox box) {
        if (level == null || box == null) return;
        BUILDS.computeIfAbsent(level.dimension(), k -> new ArrayList<>()).add(box);
    }

    /** Records near {@code around} (±{@code reach} blocks). Empty when none. */
    public static List<BoundingBox> near(ServerLevel level, BoundingBox around, int reach) {
        if (level == null || around == null) return List.of();
        // Seeding runs before reading so saved schematics show up on the first lookup.
        seed(level);
        List<BoundingBox> all = BUILDS.get(level.dimension());
        if (all == null || all.isEmpty()) return List.of();
        // The window grows by reach on every side, e.g. minX 0 and maxX 10 with reach 4 give
        // -4..14.
        BoundingBox window = new BoundingBox(
                around.minX() - reach, around.minY() - reach, around.minZ() - reach,
                around.maxX() + reach, around.maxY() + reach, around.maxZ() + reach);
        List<BoundingBox> out = new ArrayList<>(4);
        for (BoundingBox b : all) if (b.intersects(window)) out.add(b);
        return out;
    }

    /** Drop a dimension's cache. */
    public static void forget(ServerLevel level) {
        if (level == null) return;
        BUILDS.remove(level.dimension());
        // Clearing SEEDED as well means the next near() backfills this dimension again.
        SEEDED.remove(level.dimension());
    }

    /** Backfill every {@link WorldSchematic} footprint of a raid level, once per dimension. */
    private static void seed(ServerLevel level) {
        // add returns false once a dimension is present. Non-raid dimensions are also marked, so
        // they are checked only once.
        if (!SEEDED.add(level.dimension())) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        List<BoundingBox> into = BUILDS.computeIfAbsent(level.dimension(), k -> new ArrayList<>());
        for (WorldSchematic ws : RaidData.get(level).worldSchematics()) {
            // A schematic with a zero or negative half-width has no footprint and is skipped.
            if (ws.halfX() <= 0 || ws.halfZ() <= 0) continue;
            // The footprint spans 2*half+1 blocks, e.g. x=100 with halfX=5 gives 95..105. It is
            // always at least one block tall.
            into.add(new BoundingBox(
                    ws.x() - ws.halfX(), ws.y(), ws.z() - ws.halfZ(),
                    ws.x() + ws.halfX(), ws.y() + Math.max(1, ws.height()), ws.z() + ws.halfZ()));
        }
    }
}
