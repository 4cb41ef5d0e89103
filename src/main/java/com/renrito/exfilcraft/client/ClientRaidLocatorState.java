package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.RaidLocatorPayload;

import java.util.List;

/**
 * Client-side cache of the raid locator points for the compass bar.
 *
 * <p>Tracked points are interpolated linearly from where they were last
 * drawn toward their newest reported position over the measured gap between
 * packets, so the bar glides instead of stepping. Marker points are drawn
 * where they were reported.
 */
public final class ClientRaidLocatorState {

    /** Real-time age beyond which the cached points are no longer drawn. */
    private static final long TTL_MS = 4_000L;

    private ClientRaidLocatorState() {}

    /** One point the bar renders at this instant. */
    public record Pip(double x, double y, double z, /** ARGB */ int color, boolean marker) {}

    /** A tracked point's glide between two packets. */
    private record Track(double fromX, double fromY, double fromZ,
                         double toX, double toY, double toZ,
                         long startMs, long durMs) {
        double t(long now) {
            // Progress from 0 to 1, clamped at both ends. For example, start 1000, dur 500 and now
            // 1250 give 0.5. A non-positive duration snaps straight to the target.
            return durMs <= 0 ? 1.0 : Math.min(1.0, Math.max(0.0, (double) (now - startMs) / durMs));
        }

        double x(long now) {
            return fromX + (toX - fromX) * t(now);
        }

        double y(long now) {
            return fromY + (toY - fromY) * t(now);
        }

        double z(long now) {
            return fromZ + (toZ - fromZ) * t(now);
        }
    }

    /**
     * Glide length is the packet gap clamped to this range. Packets 50 ms apart glide for 100 ms;
     * 5 s apart glide for 2 s.
     */
    private static final long MIN_INTERP_MS = 100L;
    private static final long MAX_INTERP_MS = 2_000L;
    private static final long DEFAULT_INTERP_MS = 1_000L;

    public static volatile boolean hasCompass = false;

    /** The raw points as received. */
    public static volatile List<RaidLocatorPayload.Point> points = List.of();
    /** Real-time stamp for {@link #TTL_MS} staleness. */
    public static volatile long updatedAtMs = 0L;

    /** Glides of the non-marker points, keyed by colour. Swapped wholesale per packet. */
    private static volatile java.util.Map<Integer, Track> tracks = java.util.Map.of();
    /** Marker points -- never interpolated. */
    private static volatile List<RaidLocatorPayload.Point> markers = List.of();
    /** Real-time stamp of the previous packet, for sizing the next glide. 0 = first. */
    private static volatile long lastPacketMs = 0L;

    public static void set(boolean hasCompass, List<RaidLocatorPayload.Point> points) {
        long now = System.currentTimeMillis();
        List<RaidLocatorPayload.Point> incoming = points == null ? List.of() : points;
        // With no previous packet there is no gap to measure, so the default is used.
        long gap = lastPacketMs == 0L ? DEFAULT_INTERP_MS : now - lastPacketMs;
        gap = Math.max(MIN_INTERP_MS, Math.min(MAX_INTERP_MS, gap));

        // Each new glide starts from where the point currently renders, not
        // from the previous target, so a changed target never makes it jump.
        java.util.Map<Integer, Track> prev = tracks;
        java.util.Map<Integer, Track> next = new java.util.HashMap<>();
        List<RaidLocatorPayload.Point> nextMarkers = new java.util.ArrayList<>();
        for (RaidLocatorPayload.Point p : incoming) {
            if (p.marker()) { nextMarkers.add(p); continue; }
            // Tracks are keyed by colour. Two points of one colour in a packet leave only the
            // later one. A colour missing from this packet loses its track.
            Track old = prev.get(p.color());
            // A colour seen for the first time starts at its target, so it appears without
            // gliding.
            double fx = old == null ? p.x() : old.x(now);
            double fy = old == null ? p.y() : old.y(now);
            double fz = old == null ? p.z() : old.z(now);
            next.put(p.color(), new Track(fx, fy, fz, p.x(), p.y(), p.z(), now, gap));
        }
        // These fields are written one by one, so a reader may briefly mix old and new values.
        ClientRaidLocatorState.hasCompass = hasCompass;
        ClientRaidLocatorState.points = incoming;
        ClientRaidLocatorState.markers = List.copyOf(nextMarkers);
        ClientRaidLocatorState.tracks = java.util.Map.copyOf(next);
        lastPacketMs = now;
        updatedAtMs = now;
    }

    /** Whether the cached data is recent enough to draw. */
    private static boolean fresh() {
        return System.currentTimeMillis() - updatedAtMs <= TTL_MS;
    }

    /** Whether the compass bar should be drawn at all. */
    public static boolean showBar() {
        return hasCompass && fresh();
    }

    /** What the bar should render this frame: each tracked point at its
     *  interpolated position, plus the marker points. */
    public static List<Pip> current() {
        // Stale data draws nothing, even though tracks and markers are still held.
        if (!fresh()) return List.of();
        long now = System.currentTimeMillis();
        java.util.Map<Integer, Track> t = tracks;
        List<RaidLocatorPayload.Point> m = markers;
        List<Pip> out = new java.util.ArrayList<>(t.size() + m.size());
        // Iteration order of the copied map is unspecified, so tracked pips come in no fixed
        // order. Markers always follow them.
        for (java.util.Map.Entry<Integer, Track> e : t.entrySet()) {
            Track tr = e.getValue();
            out.add(new Pip(tr.x(now), tr.y(now), tr.z(now), e.getKey(), false));
        }
        for (RaidLocatorPayload.Point p : m) {
            out.add(new Pip(p.x(), p.y(), p.z(), p.color(), true));
        }
        return out;
    }
}
