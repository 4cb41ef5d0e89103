/*
 * Records, per map id, the first nanoTime at which each build stage was marked, and turns the
 * stage of a map's record into a player-facing label. Only EVACUATE, RESET or ARM can create a
 * record; other marks for a map without a record are dropped. open and abandon both discard the
 * record, after which stageLabel returns an empty string.
 */
package com.renrito.exfilcraft.raid;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public final class BuildTimer {
    private BuildTimer() {}

    public enum Mark {
        EVACUATE,
        RESET,
        ARM,
        PLANNED,
        TEMPLATE_DONE,
        CHUNKS_READY,
        BUILT,
        DRAINED
    }

    /**
     * Plain HashMap with no synchronisation.
     */
    private static final Map<String, EnumMap<Mark, Long>> RECORDS = new HashMap<>();

    public static void mark(String mapId, Mark m) {
        EnumMap<Mark, Long> rec = RECORDS.get(mapId);
        if (rec == null) {
            if (m == Mark.EVACUATE || m == Mark.RESET || m == Mark.ARM) {
                rec = new EnumMap<>(Mark.class);
                RECORDS.put(mapId, rec);
            } else {
                return;
            }
        }
        // putIfAbsent keeps the first time, so repeating a mark never moves it.
        rec.putIfAbsent(m, System.nanoTime());
    }

    public static void open(String mapId) {
        RECORDS.remove(mapId);
    }

    public static void abandon(String mapId) {
        RECORDS.remove(mapId);
    }

    public static String stageLabel(String mapId) {
        EnumMap<Mark, Long> rec = RECORDS.get(mapId);
        if (rec == null || rec.isEmpty()) return "";
        Mark latest = null;
        // "Latest" means the mark declared last in the enum, not the most recent time: if EVACUATE
        // and DRAINED are both recorded, DRAINED wins.
        for (Mark m : Mark.values()) if (rec.containsKey(m)) latest = m;
        return switch (latest) {
            case ARM -> "Planning the map";
            case PLANNED -> "Generating terrain";
            case TEMPLATE_DONE -> "Loading terrain";
            case CHUNKS_READY, BUILT -> "Placing structures";
            case DRAINED -> "Settling";
            case EVACUATE -> "Tearing down";
            case RESET -> "Resetting the land";
        };
    }
}
