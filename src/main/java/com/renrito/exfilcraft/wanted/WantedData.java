/*
 * Holds all Wanted state for a server in one saved record, kept in the overworld's data storage
 * and reached through get. Marked rows, head traces and serials live in maps keyed by player UUID.
 * The kill and claim ledgers are append-only lists trimmed from the front at LEDGER_CAP. Each
 * mutator calls setDirty when it changes state, so the record is written on the next save. On
 * load, the codec rebuilds the maps from lists through the private constructor.
 */
package com.renrito.exfilcraft.wanted;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The Wanted ledger, kept as one server-side {@link SavedData}: marked
 * players, head traces, the kill and claim logs, and contract serials.
 */
public final class WantedData extends SavedData {
    /** Hard cap shared by the kill and claim ledgers; pruning is FIFO. */
    public static final int LEDGER_CAP = 2000;

    /**
     * One marked player. {@code countedVictims} holds each distinct victim
     * already counted for this player. A row is kept while its level or its
     * decay ticks are positive.
     */
    public record Marked(UUID player, String name, int level, int decayTicks, long lastSeenMs,
                         List<UUID> countedVictims) {
        /**
         * Only player is required; every other field falls back to an empty or zero default, so
         * partial rows still load.
         */
        public static final Codec<Marked> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.STRING_CODEC.fieldOf("player").forGetter(Marked::player),
                Codec.STRING.optionalFieldOf("name", "").forGetter(Marked::name),
                Codec.INT.optionalFieldOf("level", 0).forGetter(Marked::level),
                Codec.INT.optionalFieldOf("decayTicks", 0).forGetter(Marked::decayTicks),
                Codec.LONG.optionalFieldOf("lastSeenMs", 0L).forGetter(Marked::lastSeenMs),
                UUIDUtil.STRING_CODEC.listOf().optionalFieldOf("countedVictims", List.of())
                        .forGetter(Marked::countedVictims))
                .apply(i, Marked::new));

        /**
         * These withers return new rows, so callers must store the result with put for the change
         * to persist and be marked dirty.
         */
        public Marked withLevel(int lvl) {
            return new Marked(player, name, lvl, decayTicks, lastSeenMs, countedVictims);
        }

        public Marked withDecay(int ticks) {
            return new Marked(player, name, level, ticks, lastSeenMs, countedVictims);
        }

        /**
         * A null or empty newName keeps the stored name, so a lookup that yields nothing never
         * blanks it. lastSeenMs is always replaced.
         */
        public Marked seen(String newName, long ms) {
            return new Marked(player, newName != null && !newName.isEmpty() ? newName : name,
                    level, decayTicks, ms, countedVictims);
        }

        /**
         * Linear scan of the victim list. Each victim appears at most once when added through
         * counting.
         */
        public boolean hasCounted(UUID victim) {
            return countedVictims.contains(victim);
        }

        /**
         * Returns the same instance when the victim is already counted, so counting twice does
         * nothing. Otherwise it copies the list, appends the victim and freezes the result with
         * List.copyOf, leaving the original row's list untouched.
         */
        public Marked counting(UUID victim) {
            if (countedVictims.contains(victim)) {
                return this;
            }
            List<UUID> next = new ArrayList<>(countedVictims);
            next.add(victim);
            return new Marked(player, name, level, decayTicks, lastSeenMs, List.copyOf(next));
        }
    }

    /**
     * Used only to serialize the serials map as a list of player and serial pairs.
     */
    public record MarkSerial(UUID player, int serial) {
        public static final Codec<MarkSerial> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.STRING_CODEC.fieldOf("player").forGetter(MarkSerial::player),
                Codec.INT.optionalFieldOf("serial", 0).forGetter(MarkSerial::serial))
                .apply(i, MarkSerial::new));
    }

    /** Last known position of a marked player's head, and who carries it, if anyone. */
    public record HeadTrace(UUID target, String dimension, int x, int z, int level,
                            long updatedMs, Optional<UUID> carrier) {
        /**
         * carrier is written only when present and loads as empty when absent.
         */
        public static final Codec<HeadTrace> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.STRING_CODEC.fieldOf("target").forGetter(HeadTrace::target),
                Codec.STRING.optionalFieldOf("dimension", "").forGetter(HeadTrace::dimension),
                Codec.INT.optionalFieldOf("x", 0).forGetter(HeadTrace::x),
                Codec.INT.optionalFieldOf("z", 0).forGetter(HeadTrace::z),
                Codec.INT.optionalFieldOf("level", 0).forGetter(HeadTrace::level),
                Codec.LONG.optionalFieldOf("updatedMs", 0L).forGetter(HeadTrace::updatedMs),
                UUIDUtil.STRING_CODEC.optionalFieldOf("carrier").forGetter(HeadTrace::carrier))
                .apply(i, HeadTrace::new));
    }

    /**
     * Kill ledger: one row per player kill. Names are stored next to the
     * UUIDs so the log can be read without a lookup.
     */
    public record KillRow(long timeMs, UUID killer, String killerName,
                          UUID victim, String victimName,
                          int victimLevelBefore, int killerLevelAfter,
                          String map, boolean friendKill, boolean headDropped) {
        /**
         * killer and victim are required, so a row lacking either fails to decode. The other
         * fields default to zero, empty or false.
         */
        public static final Codec<KillRow> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.optionalFieldOf("timeMs", 0L).forGetter(KillRow::timeMs),
                UUIDUtil.STRING_CODEC.fieldOf("killer").forGetter(KillRow::killer),
                Codec.STRING.optionalFieldOf("killerName", "").forGetter(KillRow::killerName),
                UUIDUtil.STRING_CODEC.fieldOf("victim").forGetter(KillRow::victim),
                Codec.STRING.optionalFieldOf("victimName", "").forGetter(KillRow::victimName),
                Codec.INT.optionalFieldOf("victimLevelBefore", 0).forGetter(KillRow::victimLevelBefore),
                Codec.INT.optionalFieldOf("killerLevelAfter", 0).forGetter(KillRow::killerLevelAfter),
                Codec.STRING.optionalFieldOf("map", "").forGetter(KillRow::map),
                Codec.BOOL.optionalFieldOf("friendKill", false).forGetter(KillRow::friendKill),
                Codec.BOOL.optionalFieldOf("headDropped", false).forGetter(KillRow::headDropped))
                .apply(i, KillRow::new));
    }

    /** Claims ledger: one row per turned-in head. */
    public record ClaimRow(long timeMs, UUID claimant, String claimantName,
                           UUID target, String targetName,
                           int capturedLevel, int reward) {
        /**
         * claimant and target are required; the other fields default to 0 or empty.
         */
        public static final Codec<ClaimRow> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.optionalFieldOf("timeMs", 0L).forGetter(ClaimRow::timeMs),
                UUIDUtil.STRING_CODEC.fieldOf("claimant").forGetter(ClaimRow::claimant),
                Codec.STRING.optionalFieldOf("claimantName", "").forGetter(ClaimRow::claimantName),
                UUIDUtil.STRING_CODEC.fieldOf("target").forGetter(ClaimRow::target),
                Codec.STRING.optionalFieldOf("targetName", "").forGetter(ClaimRow::targetName),
                Codec.INT.optionalFieldOf("capturedLevel", 0).forGetter(ClaimRow::capturedLevel),
                Codec.INT.optionalFieldOf("reward", 0).forGetter(ClaimRow::reward))
                .apply(i, ClaimRow::new));
    }

    /**
     * Maps are saved as lists of their values, and serials are saved as MarkSerial pairs. Each
     * section is optional and loads as an empty list when missing. On load, an entry with a
     * repeated key overwrites the earlier one, because the constructor puts entries into the maps
     * in list order.
     */
    private static final Codec<WantedData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Marked.CODEC.listOf().optionalFieldOf("marked", List.of())
                    .forGetter(d -> new ArrayList<>(d.marked.values())),
            HeadTrace.CODEC.listOf().optionalFieldOf("heads", List.of())
                    .forGetter(d -> new ArrayList<>(d.heads.values())),
            KillRow.CODEC.listOf().optionalFieldOf("kills", List.of()).forGetter(d -> d.kills),
            ClaimRow.CODEC.listOf().optionalFieldOf("claims", List.of()).forGetter(d -> d.claims),
            MarkSerial.CODEC.listOf().optionalFieldOf("serials", List.of())
                    .forGetter(d -> d.serials.entrySet().stream()
                            .map(e -> new MarkSerial(e.getKey(), e.getValue())).toList()))
            .apply(i, WantedData::new));

    /**
     * Stored under the exfilcraft_wanted id. The no-argument constructor supplies a fresh instance
     * when nothing has been saved yet.
     */
    private static final SavedDataType<WantedData> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace("exfilcraft_wanted"), WantedData::new,
            CODEC, DataFixTypes.LEVEL);

    /**
     * Rows added through put always have a positive level or positive decay ticks. Rows loaded
     * from disk go in exactly as saved.
     */
    private final Map<UUID, Marked> marked = new HashMap<>();

    // last known head position per target
    private final Map<UUID, HeadTrace> heads = new HashMap<>();

    /**
     * Oldest rows come first; logKill and logClaim append at the end and trim from index 0.
     */
    private final List<KillRow> kills = new ArrayList<>();
    private final List<ClaimRow> claims = new ArrayList<>();

    // last issued contract serial per target
    private final Map<UUID, Integer> serials = new HashMap<>();

    public WantedData() {
    }

    /**
     * Copies the decoded lists into this instance's own maps and lists.
     */
    private WantedData(List<Marked> marked, List<HeadTrace> heads,
                       List<KillRow> kills, List<ClaimRow> claims,
                       List<MarkSerial> serials) {
        for (Marked m : marked) {
            this.marked.put(m.player(), m);
        }
        for (HeadTrace h : heads) {
            this.heads.put(h.target(), h);
        }
        this.kills.addAll(kills);
        this.claims.addAll(claims);
        for (MarkSerial ms : serials) {
            this.serials.put(ms.player(), ms.serial());
        }
    }

    /**
     * Always resolves through the overworld, so every dimension shares one instance.
     * computeIfAbsent loads it, or creates an empty one on first use.
     */
    public static WantedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public Marked marked(UUID uuid) {
        return marked.get(uuid);
    }

    /**
     * Returns the live map view, not a copy. Callers that sort it, or hold it across puts, must
     * copy it first, as list does.
     */
    public Collection<Marked> allMarked() {
        return marked.values();
    }

    public void put(Marked row) {
        // A row with level 0 but 100 decay ticks is kept. The row is dropped only when both values
        // are zero or below, which makes put the way to unmark a player. setDirty runs even when
        // the removal found nothing.
        if (row.level() <= 0 && row.decayTicks() <= 0) {
            marked.remove(row.player());
        } else {
            marked.put(row.player(), row);
        }
        setDirty();
    }

    public void remove(UUID uuid) {
        if (marked.remove(uuid) != null) {
            setDirty();
        }
    }

    /**
     * A target that has never been issued a contract reads as 0.
     */
    public int serialOf(UUID target) {
        return serials.getOrDefault(target, 0);
    }

    /** Increments and returns the contract serial for {@code target}. */
    public int nextSerial(UUID target) {
        // The first serial for a new target is 1 (0 plus 1). Nothing here resets the counter, even
        // when the target's marked row is removed.
        int next = serialOf(target) + 1;
        serials.put(target, next);
        setDirty();
        return next;
    }

    public HeadTrace headTrace(UUID target) {
        return heads.get(target);
    }

    public void putHeadTrace(HeadTrace trace) {
        // Replaces any earlier trace for the same target, so only the newest position is kept.
        heads.put(trace.target(), trace);
        setDirty();
    }

    public void clearHeadTrace(UUID target) {
        if (heads.remove(target) != null) {
            setDirty();
        }
    }

    /**
     * Appends, then trims oldest first. With 2000 rows, the next add makes 2001, and one removal
     * from index 0 brings the list back to 2000.
     */
    public void logKill(KillRow row) {
        kills.add(row);
        while (kills.size() > LEDGER_CAP) {
            kills.remove(0);
        }
        setDirty();
    }

    /**
     * Uses the same FIFO trim as logKill, against the same cap.
     */
    public void logClaim(ClaimRow row) {
        claims.add(row);
        while (claims.size() > LEDGER_CAP) {
            claims.remove(0);
        }
        setDirty();
    }

    /**
     * Returns the stored list itself. Adding through it bypasses both the cap and the dirty flag,
     * so writes should go through logKill.
     */
    public List<KillRow> kills() {
        return kills;
    }

    /**
     * The same live-list rule as kills applies here, with logClaim as the writer.
     */
    public List<ClaimRow> claims() {
        return claims;
    }
}
