package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.PlotShopDataPayload;

/**
 * Holds the most recent {@link PlotShopDataPayload} the server pushed
 * to this client. Updated by
 * {@link com.renrito.exfilcraft.client.ClientPayloadHandlers#onPlotShopData}.
 *
 * Also keeps a wall-clock time of the next daily reset, derived from the
 * moment the payload was received, so the reset countdown ticks smoothly
 * between server pushes.
 */
public final class ClientPlotShopState {

    private ClientPlotShopState() {}

    /** Latest data snapshot, or null before the server has responded. */
    public static volatile PlotShopDataPayload data = null;

    /** Wall-clock millis at which the daily reset is expected, computed
     *  when the current {@link #data} was received. */
    public static volatile long dailyResetAtMs = 0L;

    /** Called on the client thread when the server pushes shop state. */
    public static void onData(PlotShopDataPayload p) {
        ClientPlotShopState.data = p;
        // Stored as an absolute time so the countdown runs between pushes. For example, receipt at
        // 1000000 ms with 90 s left gives 1090000. The long cast keeps large second counts from
        // overflowing int.
        ClientPlotShopState.dailyResetAtMs = System.currentTimeMillis()
                + (long) p.dailyResetSeconds() * 1000L;
    }
}
