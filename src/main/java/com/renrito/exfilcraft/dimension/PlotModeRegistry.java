package com.renrito.exfilcraft.dimension;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Each household's plot layout and hostility, kept in the overworld's saved-data.
 *
 * <p>Bounds are mirrored from the owner's {@link PlayerHomeData}; hostility is kept here, so it can
 * be read and changed without the owner's data at hand.</p>
 */
public final class PlotModeRegistry extends SavedData {

    private static final String ID = "exfilcraft_plot_modes";

    /** One plot: its origin, its size and whether it is hostile. */
    public record Plot(int originX, int originZ, int size, boolean hostile) {

        /**
         * Saved as a list per owner under the owner's UUID string.
         */
        static final Codec<Plot> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT .fieldOf("x").forGetter(Plot::originX),
            Codec.INT .fieldOf("z").forGetter(Plot::originZ),
            Codec.INT .fieldOf("size").forGetter(Plot::size),
            // Optional, reading as peaceful when absent.
            Codec.BOOL.optionalFieldOf("hostile", false).forGetter(Plot::hostile)
        ).apply(i, Plot::new));

        /** Whether the point lies inside the plot's footprint around its origin. */
        boolean contains(int x, int z) {
            // Size 5 spans offsets -2 to 2; size 4 spans -2 to 1, one further on the negative
            // side; size 0 contains nothing.
            int lo = -(size / 2);
            int hi = lo + size - 1;
            return x - originX >= lo && x - originX <= hi
                && z - originZ >= lo && z - originZ <= hi;
        }
    }

    private static final Codec<PlotModeRegistry> CODEC =
        Codec.unboundedMap(UUIDUtil.STRING_CODEC, Plot.CODEC.listOf())
            .xmap(PlotModeRegistry::new, r -> r.byOwner);

    private static final SavedDataType<PlotModeRegistry> TYPE = new SavedDataType<>(
        Identifier.withDefaultNamespace(ID), PlotModeRegistry::new, CODEC, DataFixTypes.LEVEL);

    private final Map<UUID, List<Plot>> byOwner = new HashMap<>();

    public PlotModeRegistry() {}

    private PlotModeRegistry(Map<UUID, List<Plot>> from) {
        // Copied into mutable lists, because setHostile replaces elements in place.
        from.forEach((owner, plots) -> byOwner.put(owner, new ArrayList<>(plots)));
    }

    public static PlotModeRegistry get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }


    /**
     * Rebuild one household's plot bounds from its data.
     *
     * <p>Hostility is kept by plot index from the previous record; new plots start peaceful. Nothing
     * is written when the result is unchanged.</p>
     */
    public void mirror(UUID owner, PlayerHomeData data) {
        // A household whose origin is not set is left as recorded.
        if (owner == null || data == null || !data.originSet) return;

        List<Plot> was = byOwner.get(owner);
        List<Plot> now = new ArrayList<>(data.plotCount());
        for (int i = 0; i < data.plotCount(); i++) {
            // Hostility follows the index, not the location, so reordered plots swap their
            // hostility.
            boolean hostile = was != null && i < was.size() && was.get(i).hostile();
            now.add(new Plot(data.plotOriginX(i), data.plotOriginZ(i), data.plotSizeAt(i), hostile));
        }

        // A first mirror always writes, even an empty list, because `was` is null.
        if (!now.equals(was)) {
            byOwner.put(owner, now);
            setDirty();
        }
    }


    // ── Hostility ──────────────────────────────

    /** Whether plot {@code plotIndex} of the household is hostile in this record. */
    public boolean hostile(UUID owner, int plotIndex) {
        List<Plot> plots = owner == null ? null : byOwner.get(owner);
        // An unknown owner or an index out of range reads as peaceful.
        return plots != null && plotIndex >= 0 && plotIndex < plots.size()
            && plots.get(plotIndex).hostile();
    }

    public void setHostile(UUID owner, int plotIndex, boolean hostile) {
        List<Plot> plots = owner == null ? null : byOwner.get(owner);
        if (plots == null || plotIndex < 0 || plotIndex >= plots.size()) return;

        Plot p = plots.get(plotIndex);
        // An unchanged value marks nothing dirty.
        if (p.hostile() == hostile) return;

        plots.set(plotIndex, new Plot(p.originX(), p.originZ(), p.size(), hostile));
        setDirty();
    }

    /** Index of the household's first plot containing the point, or -1. */
    public int plotAt(UUID owner, int x, int z) {
        List<Plot> plots = owner == null ? null : byOwner.get(owner);
        if (plots == null) return -1;
        for (int i = 0; i < plots.size(); i++) {
            // Where plots overlap, the lowest index wins.
            if (plots.get(i).contains(x, z)) return i;
        }
        return -1;
    }

    /** The footprint of one plot as {@code minX, minZ, maxX, maxZ}, or null. */
    public int[] boundsOf(UUID owner, int plotIndex) {
        List<Plot> plots = owner == null ? null : byOwner.get(owner);
        if (plots == null || plotIndex < 0 || plotIndex >= plots.size()) return null;

        Plot p = plots.get(plotIndex);
        // The same arithmetic as contains; the bounds are inclusive, so size 5 at origin 10 gives
        // 8 to 12.
        int lo = -(p.size() / 2);
        int hi = lo + p.size() - 1;
        return new int[]{
            p.originX() + lo, p.originZ() + lo,
            p.originX() + hi, p.originZ() + hi
        };
    }


    /** Drops everything recorded for a household. */
    public void forget(UUID owner) {
        // Marked dirty only when something was actually removed.
        if (owner != null && byOwner.remove(owner) != null) setDirty();
    }


    /** Whether the owner of this home level has any hostile plot, read from this record. */
    public static boolean hostileIn(ServerLevel level) {
        UUID owner = ModDimensions.homeOwner(level.dimension());
        // A level that is not a home has no owner, so it reads as not hostile.
        if (owner == null || level.getServer() == null) return false;
        return get(level.getServer()).hostileHome(owner);
    }

    /** Whether any of the household's plots is hostile. */
    public boolean hostileHome(UUID owner) {
        List<Plot> plots = owner == null ? null : byOwner.get(owner);
        if (plots == null) return false;
        for (Plot p : plots) if (p.hostile()) return true;
        return false;
    }

    /** Sets every plot of the household to the given hostility. */
    public void setHostileHome(UUID owner, boolean hostile) {
        List<Plot> plots = owner == null ? null : byOwner.get(owner);
        if (plots == null) return;
        boolean changed = false;
        for (int i = 0; i < plots.size(); i++) {
            Plot p = plots.get(i);
            if (p.hostile() != hostile) {
                plots.set(i, new Plot(p.originX(), p.originZ(), p.size(), hostile));
                changed = true;
            }
        }
        // Saved only if at least one plot changed.
        if (changed) setDirty();
    }
}
