package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.MapListPayload;

import java.util.List;

/**
 * Latest available-maps payload from the server (see {@link MapListPayload}).
 * Updated only from the MapListPayload handler on the game thread.
 */
public final class ClientMapListState {
    private ClientMapListState() {}

    public static volatile List<MapListPayload.Entry> entries = List.of();
    public static volatile boolean multipleContracts = false;
    /** From {@link MapListPayload#mobCapNote()}. */
    public static volatile String mobCapNote = "";

    /** Single-line phrasing of the multi-contract refusal. */
    public static final String MULTI_CONTRACT_REASON = "You can only take ONE contract into a raid at a time. Leave the rest at home.";

    /** Returns the server-provided display name for a map id, or the id
     * itself if it isn't known yet. */
    public static String displayName(String mapId) {
        // Linear scan over the server list; if ids repeat, the first match wins.
        for (MapListPayload.Entry e : entries) {
            if (e.id().equals(mapId)) return e.displayName();
        }
        // Unknown ids fall back to the raw id, so a name shows even before the list arrives.
        return mapId;
    }
}
