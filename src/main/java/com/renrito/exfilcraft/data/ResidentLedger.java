package com.renrito.exfilcraft.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * Registry of resident ⇄ plot bindings, keyed by resident UUID → {owner, plot,
 * last position, home plot}. Answers which plot a resident is on, how many
 * residents a plot has, and which owner a resident belongs to.
 */
public final class ResidentLedger extends SavedData {

    private static final String ID = "exfilcraft_residents";

    /** Plot index for a resident who is not on any plot. */
    public static final int AWAY = -1;

    /**
     * homePlot is -1 until the resident is first recorded on a plot. A pos of BlockPos.ZERO stands
     * for "unknown".
     */
    private record At(UUID owner, int plot, BlockPos pos, int homePlot) {
        static final Codec<At> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("owner").forGetter(At::owner),
                Codec.INT.fieldOf("plot").forGetter(At::plot),
                BlockPos.CODEC.optionalFieldOf("pos", BlockPos.ZERO).forGetter(At::pos),
                Codec.INT.optionalFieldOf("home", -1).forGetter(At::homePlot)
                ).apply(i, At::new));
    }

    /**
     * Map keys are written as UUID strings.
     */
    private static final Codec<ResidentLedger> CODEC = Codec
            .unboundedMap(UUIDUtil.STRING_CODEC, At.CODEC)
            .xmap(ResidentLedger::new, l -> l.where);

    private static final SavedDataType<ResidentLedger> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID), ResidentLedger::new, CODEC, DataFixTypes.LEVEL);

    private final Map<UUID, At> where;

    public ResidentLedger() {
        this.where = new HashMap<>();
    }

    private ResidentLedger(Map<UUID, At> where) {
        // The decoded map is copied so that later put and remove calls act on a HashMap this
        // ledger owns.
        this.where = new HashMap<>(where);
    }

    public static ResidentLedger get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public int population(UUID owner, int plotIndex) {
        // AWAY and any other negative index always count as 0.
        if (owner == null || plotIndex < 0) return 0;
        int n = 0;
        for (At at : where.values()) {
            if (at.plot() == plotIndex && owner.equals(at.owner())) n++;
        }
        return n;
    }

    /** The owner recorded for this resident. {@code null} means unknown. */
    public @Nullable UUID ownerOf(UUID resident) {
        At at = resident == null ? null : where.get(resident);
        return at == null ? null : at.owner();
    }

    /** The plot index a resident is recorded on, or -1 for away/unknown. */
    public int plotOf(UUID owner, UUID resident) {
        At at = where.get(resident);
        // An entry held by a different owner also reads as -1. A null owner throws
        // NullPointerException.
        return (at == null || !owner.equals(at.owner())) ? -1 : at.plot();
    }

    /** Register a resident onto a plot. {@code plotIndex = AWAY} records a
     *  resident's whereabouts without binding them to a plot. Marks dirty only
     *  when the binding changes. */
    public void record(UUID owner, UUID resident, int plotIndex, BlockPos pos) {
        if (owner == null || resident == null) return;
        At was = where.get(resident);
        // A plot record sets the home; an away record keeps the previous home.
        int home = plotIndex >= 0 ? plotIndex : (was == null ? -1 : was.homePlot());
        // A null pos is stored as ZERO. immutable() keeps a mutable position from changing the
        // stored entry later.
        At now = new At(owner, plotIndex, pos == null ? BlockPos.ZERO : pos.immutable(), home);
        // Record equality covers owner, plot, pos and home, so re-recording identical data does
        // not mark dirty.
        if (!now.equals(where.put(resident, now))) setDirty();
    }

    /** The resident's home plot, or -1 if unknown or not set. */
    public int homePlotOf(UUID owner, UUID resident) {
        At at = where.get(resident);
        return (at == null || !owner.equals(at.owner())) ? -1 : at.homePlot();
    }

    /** Where a resident last stood. Null for unknown. */
    public @Nullable BlockPos posOf(UUID resident) {
        At at = where.get(resident);
        // A resident standing exactly at 0,0,0 reads as unknown, the same as a missing entry.
        return (at == null || at.pos().equals(BlockPos.ZERO)) ? null : at.pos();
    }

    /** Drop a resident from the ledger. Marks dirty only if there was something to forget. */
    public void forget(UUID resident) {
        if (resident == null) return;
        if (where.remove(resident) != null) setDirty();
    }

    /** Drop every resident bound to this owner. Returns the UUIDs freed. */
    public Set<UUID> forgetOwner(UUID owner) {
        if (owner == null) return Set.of();
        Set<UUID> gone = new HashSet<>();
        for (Map.Entry<UUID, At> e : where.entrySet()) {
            if (owner.equals(e.getValue().owner())) gone.add(e.getKey());
        }
        // IDs are collected first and removed afterwards, because removing while iterating the
        // entry set would throw ConcurrentModificationException.
        for (UUID id : gone) where.remove(id);
        if (!gone.isEmpty()) setDirty();
        return gone;
    }

    /**
     * Passing AWAY lists this owner's residents who are off-plot. owner must not be null.
     */
    public Set<UUID> on(UUID owner, int plotIndex) {
        Set<UUID> out = new HashSet<>();
        for (Map.Entry<UUID, At> e : where.entrySet()) {
            if (e.getValue().plot() == plotIndex && owner.equals(e.getValue().owner())) out.add(e.getKey());
        }
        return out;
    }

}
