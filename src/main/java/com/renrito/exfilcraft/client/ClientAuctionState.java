package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.AuctionDataPayload;

/**
 * Client cache of the auction's server-authoritative state, pushed by
 * {@link AuctionDataPayload}. The payload handler calls {@link #onData} to
 * take a new copy.
 */
public final class ClientAuctionState {

    private ClientAuctionState() {}

    /** Latest auction state, or {@code null} before the server responded. */
    public static volatile AuctionDataPayload data = null;
    public static volatile long receivedAtMs = 0L;
    public static volatile boolean fromFactionOfficer = false;

    /** Last server notice + the wall-clock ms it arrived (rendered for a few seconds). */
    public static volatile String notice = "";
    public static volatile long noticeAtMs = 0L;
    private static final long NOTICE_MS = 6000L;

    /** Called on the client thread when the server pushes auction state. */
    public static void onData(AuctionDataPayload p) {
        data = p;
        receivedAtMs = System.currentTimeMillis();
        // An empty notice keeps the previous one and its timestamp, so an earlier notice finishes
        // its own six-second window.
        if (!p.notice().isEmpty()) {
            notice = p.notice();
            noticeAtMs = receivedAtMs;
        }
    }

    /** The notice to display right now, or "" if it has expired. */
    public static String liveNotice() {
        // Before any notice noticeAtMs is 0, so the gap is huge and nothing shows; a notice at
        // 10000 ms shows until 15999 ms.
        return (System.currentTimeMillis() - noticeAtMs < NOTICE_MS) ? notice : "";
    }

    /** Clears any stored notice. */
    public static void clearNotice() {
        notice = "";
        noticeAtMs = 0L;
    }
}
