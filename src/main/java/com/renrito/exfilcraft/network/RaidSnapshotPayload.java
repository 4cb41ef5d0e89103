/*
 * Bundles everything the raid map draws into one server-to-client packet: map size and timing, the
 * player's position and facing, the exfil zones, and an Extras record of overlays. Each nested
 * record owns a composite codec, and lists are built by wrapping those codecs with
 * ByteBufCodecs.list(). The payload codec nests them in field order, so the whole packet is a
 * fixed sequence of fields with VarInt-counted lists. Sentinels for unknown elevation, no courier
 * and no track are ordinary field values that survive the encoding, so the receiver recognises
 * them by comparing against the same constants.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S→C: live raid state for the map, registry-encoded: map size, raid timing,
 * the player, the exfil zones and the map overlays.
 */
public record RaidSnapshotPayload(
        int mapSize,
        int durationTicks,
        int elapsedTicks,
        Player player,
        List<Zone> zones,
        Extras extras
) implements CustomPacketPayload {

    /** {@link Player#y()} / {@link Zone#y()} sentinel: elevation unknown. */
    public static final int NO_ELEVATION = Integer.MIN_VALUE;

    /** {@link PoiView#track()} sentinel: this entry has no track. */
    public static final String NO_TRACK = "";

    /** Tracks are bounded to this many chars. */
    public static final int TRACK_MAX = 32;

    /**
     * This label is 20 characters long, well within the 64-character cap the PoiView codec puts on
     * labels.
     */
    public static final String VILLAGE_ALERT_LABEL = "Village Under Attack";

    /** Map-relevant player state: position, facing and the map origin. */
    public record Player(int x, int z, int y, float yaw, int originX, int originZ) {
        /**
         * y is sent as a fixed four-byte INT, so the NO_ELEVATION sentinel (Integer.MIN_VALUE)
         * round-trips exactly; yaw is a FLOAT and keeps its fractional part.
         */
        public static final StreamCodec<ByteBuf, Player> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, Player::x,
                ByteBufCodecs.INT, Player::z,
                ByteBufCodecs.INT, Player::y,
                ByteBufCodecs.FLOAT, Player::yaw,
                ByteBufCodecs.INT, Player::originX,
                ByteBufCodecs.INT, Player::originZ,
                Player::new
        );
    }

    /** Exfil zone: position, deadline and whether it is open. */
    public record Zone(int x, int z, int y, int deadlineTicks, boolean open) {
        /**
         * deadlineTicks is a VarInt, so small non-negative values are compact: 6000 ticks takes
         * two bytes and 100 takes one. y stays a fixed INT so the NO_ELEVATION sentinel fits.
         */
        public static final StreamCodec<ByteBuf, Zone> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, Zone::x,
                ByteBufCodecs.INT, Zone::z,
                ByteBufCodecs.INT, Zone::y,
                ByteBufCodecs.VAR_INT, Zone::deadlineTicks,
                ByteBufCodecs.BOOL, Zone::open,
                Zone::new
        );
    }

    /** An air drop: the landing ring plus the optional courier position and track. */
    public record AirDropView(int x, int z, int radius, int colorIndex,
                              int courierX, int courierZ, String courierTrack) {
        /** {@link #courierX} sentinel: no courier — the ring stands alone. */
        public static final int NO_COURIER = Integer.MIN_VALUE;

        /**
         * Only courierX is tested, so a view meant to have no courier needs courierX set to
         * NO_COURIER; courierZ and courierTrack are not consulted here.
         */
        public boolean hasCourier() {
            return courierX != NO_COURIER;
        }

        /**
         * courierX and courierZ use fixed INT so the NO_COURIER sentinel survives. courierTrack is
         * capped at TRACK_MAX, and encoding a longer string throws, which fails the whole
         * snapshot.
         */
        public static final StreamCodec<ByteBuf, AirDropView> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, AirDropView::x,
                ByteBufCodecs.INT, AirDropView::z,
                ByteBufCodecs.VAR_INT, AirDropView::radius,
                ByteBufCodecs.VAR_INT, AirDropView::colorIndex,
                ByteBufCodecs.INT, AirDropView::courierX,
                ByteBufCodecs.INT, AirDropView::courierZ,
                ByteBufCodecs.stringUtf8(TRACK_MAX), AirDropView::courierTrack,
                AirDropView::new
        );
    }

    /** A tunnel access point and whether it is active. */
    public record TunnelView(int x, int z, int y, boolean active) {
        /**
         * Fields are written in the order x, z, y, active, and the boolean costs one byte.
         */
        public static final StreamCodec<ByteBuf, TunnelView> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, TunnelView::x,
                ByteBufCodecs.INT, TunnelView::z,
                ByteBufCodecs.INT, TunnelView::y,
                ByteBufCodecs.BOOL, TunnelView::active,
                TunnelView::new
        );
    }

    /** A structure on the map with its tier, kind ordinal and marker kind. */
    public record StructureView(int x, int z, int y, int tier, int kindOrdinal,
                                int markerKind) {
        /**
         * Coordinates stay fixed INTs, while tier, kindOrdinal and markerKind are VarInts, so each
         * of those values below 128 costs a single byte.
         */
        public static final StreamCodec<ByteBuf, StructureView> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, StructureView::x,
                ByteBufCodecs.INT, StructureView::z,
                ByteBufCodecs.INT, StructureView::y,
                ByteBufCodecs.VAR_INT, StructureView::tier,
                ByteBufCodecs.VAR_INT, StructureView::kindOrdinal,
                ByteBufCodecs.VAR_INT, StructureView::markerKind,
                StructureView::new
        );
    }

    /** A point of interest. An empty {@code track} means it has no track. */
    public record PoiView(int x, int z, int y, String label, int color, int radius, String track) {
        /** Point POI with no radius and no track. */
        public PoiView(int x, int z, int y, String label, int color) {
            // Fills radius with 0 and track with NO_TRACK, the empty string, so the seven-field
            // codec always has values to write.
            this(x, z, y, label, color, 0, NO_TRACK);
        }

        /** POI with a radius but no track. */
        public PoiView(int x, int z, int y, String label, int color, int radius) {
            // Keeps the given radius and fills track with NO_TRACK.
            this(x, z, y, label, color, radius, NO_TRACK);
        }

        /**
         * Both strings are capped on the wire: label at 64 characters and track at TRACK_MAX (32).
         * A longer value throws during encoding rather than being cut.
         */
        public static final StreamCodec<ByteBuf, PoiView> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, PoiView::x,
                ByteBufCodecs.INT, PoiView::z,
                ByteBufCodecs.INT, PoiView::y,
                ByteBufCodecs.stringUtf8(64), PoiView::label,
                ByteBufCodecs.INT, PoiView::color,
                ByteBufCodecs.INT, PoiView::radius,
                ByteBufCodecs.stringUtf8(TRACK_MAX), PoiView::track,
                PoiView::new
        );
    }

    /** A teammate's position, facing and colour. */
    public record Mate(int x, int z, int y, float yaw, int color) {
        /**
         * Coordinates and colour are fixed INTs and yaw is a FLOAT, giving 20 bytes per teammate.
         */
        public static final StreamCodec<ByteBuf, Mate> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, Mate::x,
                ByteBufCodecs.INT, Mate::z,
                ByteBufCodecs.INT, Mate::y,
                ByteBufCodecs.FLOAT, Mate::yaw,
                ByteBufCodecs.INT, Mate::color,
                Mate::new
        );
    }

    /** A map pin. */
    public record MarkerView(int x, int z, int color) {
        /**
         * Each pin takes twelve fixed bytes: x, z and colour as INTs.
         */
        public static final StreamCodec<ByteBuf, MarkerView> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, MarkerView::x,
                ByteBufCodecs.INT, MarkerView::z,
                ByteBufCodecs.INT, MarkerView::color,
                MarkerView::new
        );
    }

    /** A death marker: position and name. */
    public record DeathView(int x, int z, int y, String name) {
        /**
         * name is capped at 64 characters; a longer name makes encoding throw.
         */
        public static final StreamCodec<ByteBuf, DeathView> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, DeathView::x,
                ByteBufCodecs.INT, DeathView::z,
                ByteBufCodecs.INT, DeathView::y,
                ByteBufCodecs.stringUtf8(64), DeathView::name,
                DeathView::new
        );
    }

    /** Map markers: teammates, pins and deaths. */
    public record Markers(
            int size,
            List<Mate> mates,
            List<MarkerView> markers,
            List<DeathView> residentDeaths
    ) {
        /**
         * size is its own VarInt, written first and independent of the three list counts; each
         * list is a VarInt count followed by its elements.
         */
        public static final StreamCodec<ByteBuf, Markers> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Markers::size,
                Mate.STREAM_CODEC.apply(ByteBufCodecs.list()), Markers::mates,
                MarkerView.STREAM_CODEC.apply(ByteBufCodecs.list()), Markers::markers,
                DeathView.STREAM_CODEC.apply(ByteBufCodecs.list()), Markers::residentDeaths,
                Markers::new
        );
    }

    /** A Most Wanted pin: the target's id and name plus its position. */
    public record WantedPinView(int x, int z, UUID target, String name) {
        /**
         * UUIDUtil's codec writes the UUID as two longs, 16 bytes, between the coordinates and the
         * 64-character-capped name.
         */
        public static final StreamCodec<ByteBuf, WantedPinView> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, WantedPinView::x,
                ByteBufCodecs.INT, WantedPinView::z,
                UUIDUtil.STREAM_CODEC, WantedPinView::target,
                ByteBufCodecs.stringUtf8(64), WantedPinView::name,
                WantedPinView::new
        );
    }

    /** Map overlays sent with the snapshot. */
    public record Extras(
            List<AirDropView> airDrops,
            List<TunnelView> tunnels,
            List<StructureView> structures,
            List<PoiView> pois,
            int terrainKey,
            Markers markers,
            List<WantedPinView> wantedPins
    ) {

        /**
         * Wire order is airDrops, tunnels, structures, pois, terrainKey, markers, wantedPins.
         * Decoding passes values to the constructor in this same order, so a new field needs its
         * codec and getter pair here in the matching constructor position.
         */
        public static final StreamCodec<ByteBuf, Extras> STREAM_CODEC = StreamCodec.composite(
                AirDropView.STREAM_CODEC.apply(ByteBufCodecs.list()), Extras::airDrops,
                TunnelView.STREAM_CODEC.apply(ByteBufCodecs.list()), Extras::tunnels,
                StructureView.STREAM_CODEC.apply(ByteBufCodecs.list()), Extras::structures,
                PoiView.STREAM_CODEC.apply(ByteBufCodecs.list()), Extras::pois,
                ByteBufCodecs.VAR_INT, Extras::terrainKey,
                Markers.STREAM_CODEC, Extras::markers,
                WantedPinView.STREAM_CODEC.apply(ByteBufCodecs.list()), Extras::wantedPins,
                Extras::new
        );
    }

    /**
     * type() returns this constant, so the payload is routed under this identifier.
     */
    public static final Type<RaidSnapshotPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "raid_snapshot"));

    /**
     * The nested codecs are typed on plain ByteBuf and are accepted here because
     * RegistryFriendlyByteBuf is a ByteBuf. mapSize and durationTicks are fixed INTs, while
     * elapsedTicks is a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RaidSnapshotPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, RaidSnapshotPayload::mapSize,
            ByteBufCodecs.INT, RaidSnapshotPayload::durationTicks,
            ByteBufCodecs.VAR_INT, RaidSnapshotPayload::elapsedTicks,
            Player.STREAM_CODEC, RaidSnapshotPayload::player,
            Zone.STREAM_CODEC.apply(ByteBufCodecs.list()), RaidSnapshotPayload::zones,
            Extras.STREAM_CODEC, RaidSnapshotPayload::extras,
            RaidSnapshotPayload::new
    );

    @Override public Type<RaidSnapshotPayload> type() { return TYPE; }
}
