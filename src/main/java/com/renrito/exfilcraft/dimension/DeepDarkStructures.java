package com.renrito.exfilcraft.dimension;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.raid.AncientCitySites;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * The giant ancient city used by the Deep Dark worldgen, plus the grid of cells it is placed on.
 * The structure is registered directly into the frozen structure registry at server start and
 * wrapped in a structure set with a fixed-cell placement.
 */
public final class DeepDarkStructures {
    private DeepDarkStructures() {}

    /** The registered giant-city structure. */
    public static final ResourceKey<Structure> GIANT_CITY_KEY = ResourceKey.create(Registries.STRUCTURE,
            Identifier.fromNamespaceAndPath("exfilcraft", "giant_ancient_city"));

    /** Resolved by {@link #registerGiantCity(MinecraftServer)}; null before that or if registration failed. */
    private static volatile Holder<Structure> giantHolder;

    public static Holder<Structure> giantHolder() {
        return giantHolder;
    }

    /** True once the giant city is registered. */
    public static boolean isReady() {
        return giantHolder != null;
    }

    /** Number of cells per grid side: the outer box size divided by the map (cell) size, at least 1. */
    public static int gridN() {
        // Clamped to 1 so a zero or negative map size cannot divide by zero on the next line.
        int cell = Math.max(1, ExfilCraftConfig.DEEP_DARK_MAP_SIZE.get());
        // Integer division floors. An outer box of 1000 with cells of 300 gives 3 per side, and an
        // outer box smaller than a cell still gives 1.
        return Math.max(1, ExfilCraftConfig.DEEP_DARK_OUTER_BOX_SIZE.get() / cell);
    }

    /** Block x/z centres of every grid cell, with the grid centred on the given origin. */
    public static int[][] cellCenters(int originX, int originZ) {
        int cell = Math.max(1, ExfilCraftConfig.DEEP_DARK_MAP_SIZE.get());
        int n = gridN();
        // Offset that centres the grid. With n=3 and cell=300, half=300 and the centres sit at
        // -300, 0 and 300. With n=2, half=150 and they sit at -150 and 150.
        int half = (n - 1) * cell / 2;
        // Filled row by row over gx then gz, so the centre at grid position (gx, gz) sits at index
        // gx*n + gz.
        int[][] out = new int[n * n][2];
        int k = 0;
        for (int gx = 0; gx < n; gx++) {
            for (int gz = 0; gz < n; gz++) {
                out[k][0] = originX + gx * cell - half;
                out[k][1] = originZ + gz * cell - half;
                k++;
            }
        }
        return out;
    }

    /** True if the chunk contains the centre of a grid cell (grid centred on block 0,0). */
    public static boolean isCellChunk(int cx, int cz) {
        int cell = Math.max(1, ExfilCraftConfig.DEEP_DARK_MAP_SIZE.get());
        int n = gridN();
        // Same layout as cellCenters with origin 0,0. The two must change together or the chunks
        // tested here stop matching the centres.
        int half = (n - 1) * cell / 2;
        for (int gx = 0; gx < n; gx++) {
            for (int gz = 0; gz < n; gz++) {
                // Shifting right by 4 floors to a chunk coordinate, negatives included: -300 >> 4
                // = -19.
                if ((gx * cell - half) >> 4 == cx && (gz * cell - half) >> 4 == cz) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The registered giant city wrapped in a structure set with a {@link FixedCellPlacement}, or null
     * while the city is not registered.
     */
    public static Holder<StructureSet> structureSet() {
        // Reads the volatile field once so the null check and the wrapped holder see the same
        // value.
        Holder<Structure> h = giantHolder;
        if (h == null) {
            return null;
        }
        return Holder.direct(
                new net.minecraft.world.level.levelgen.structure.StructureSet(h, new FixedCellPlacement()));
    }

    /**
     * Register the giant city into the server's frozen Structure registry, or reuse it if already
     * present. Non-throwing: any failure is logged and leaves {@link #isReady()} false.
     */
    public static void registerGiantCity(MinecraftServer server) {
        try {
            Registry<Structure> reg = server.registryAccess().lookupOrThrow(Registries.STRUCTURE);
            // Reuses an existing entry, so a second call never registers the key twice.
            if (reg.containsKey(GIANT_CITY_KEY)) {
                giantHolder = reg.getOrThrow(GIANT_CITY_KEY);
                return;
            }
            // Built before unfreezing, so a failure while building leaves the registry still
            // frozen.
            Structure giant = AncientCitySites.buildGiantAncientCity(server.registryAccess());
            @SuppressWarnings("unchecked")
            MappedRegistry<Structure> mapped = (MappedRegistry<Structure>) reg;
            // The structure registry is frozen once the server has loaded, so adding to it needs
            // an unfreeze before and a refreeze after.
            mapped.unfreeze(false);
            Registry.register(reg, GIANT_CITY_KEY, giant);
            mapped.freeze();
            giantHolder = reg.getOrThrow(GIANT_CITY_KEY);
            ExfilCraft.LOGGER.info("DeepDarkStructures: registered giant ancient city {} for worldgen grounding",
                    GIANT_CITY_KEY.identifier());
        } catch (Throwable t) {
            // Clears any earlier holder so isReady() and structureSet() both report the city as
            // missing after a failure.
            giantHolder = null;
            ExfilCraft.LOGGER.error("DeepDarkStructures: failed to register giant ancient city — Deep Dark will "
                    + "place no worldgen city (falls back to force-place path if enabled)", t);
        }
    }
}
