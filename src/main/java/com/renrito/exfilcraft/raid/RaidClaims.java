package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Who owns which ground — the whole-map answer scattered placement consults. */
public final class RaidClaims {
    // The vertical band a surface occupant claims: SURFACE_BELOW under its y, at least SURFACE_ABOVE over it.
    private static final int SURFACE_BELOW = 8;
    private static final int SURFACE_ABOVE = 24;

    // Fallback half-extent for a monument whose bounds weren't recorded.
    private static final int LEGACY_MONUMENT_HALF = 56;
    private static final int FLAG_STAND_HEIGHT = 8;

    private RaidClaims() {}

    /**
     * Each bunker's claim from its tier's extent, widened by {@code pad}. A bunker without a surveyed y claims the
     * whole column.
     */
    public static List<PlacementPicker.Avoid> bunkers(RaidData data, int pad) {
        List<PlacementPicker.Avoid> out = new ArrayList<>();
        if (data == null) return out;
        for (Bunker s : data.bunkers()) {
            int[] e = ZoneStructures.bunkerExtent(s.tier());
            // Integer.MIN_VALUE marks a bunker whose y has not been surveyed.
            if (s.y() == Integer.MIN_VALUE) { // no y yet: claim the whole column
                out.add(new PlacementPicker.Avoid(
                        s.centerX(), s.centerZ(), e[0] + pad, e[1] + pad, Integer.MIN_VALUE, Integer.MAX_VALUE));
                continue;
            }
            // e[0] and e[1] are the horizontal half-extents, e[3] reaches below y and e[2] above
            // it. With y=64, e[3]=10, e[2]=5 and pad 2, the band is 52..71.
            out.add(new PlacementPicker.Avoid(
                    s.centerX(),
                    s.centerZ(),
                    e[0] + pad,
                    e[1] + pad,
                    s.y() - e[3] - pad,
                    s.y() + e[2] + pad));
        }
        return out;
    }

    /** A monument's whole column from its recorded bounds, or a fixed square around its site when none were recorded. */
    public static PlacementPicker.Avoid monumentClaim(Monument m) {
        BoundingBox b = m.box().orElse(null);
        // A monument without a recorded box claims a fixed LEGACY_MONUMENT_HALF around its site.
        if (b == null) return new PlacementPicker.Avoid(m.site().getX(), m.site().getZ(), LEGACY_MONUMENT_HALF);
        // span/2 + 1 always reaches past the box edges. With minX 0 and maxX 9, the span is 10,
        // the centre 4 and the half-extent 6, covering -2..10.
        return new PlacementPicker.Avoid(
                (b.minX() + b.maxX()) / 2,
                (b.minZ() + b.maxZ()) / 2,
                b.getXSpan() / 2 + 1,
                b.getZSpan() / 2 + 1,
                Integer.MIN_VALUE,
                Integer.MAX_VALUE);
    }

    /** Every claim in a raid level: this session's own claims plus the vanilla claims inside the map window. */
    public static List<PlacementPicker.Avoid> all(ServerLevel raid) {
        // Non-raid levels and levels without RaidData claim nothing.
        if (!ModDimensions.isRaidLevel(raid.dimension())) return List.of();
        RaidData data = RaidData.get(raid);
        if (data == null) return List.of();
        List<PlacementPicker.Avoid> out = new ArrayList<>(all(data));
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        int[] o = RaidManager.effectiveOrigin(raid);
        // Vanilla claims are collected only within mapSize/2 of the effective origin.
        out.addAll(VanillaClaims.forWindow(raid, data, o[0], o[1], map.mapSize() / 2));
        return out;
    }

    /** The session half of {@link #all(ServerLevel)}, without a live level. */
    public static List<PlacementPicker.Avoid> all(RaidData data) {
        List<PlacementPicker.Avoid> out = new ArrayList<>();
        for (RaidZone z : data.zones())
            out.add(new PlacementPicker.Avoid(
                    z.x(), z.z(), 4, 1, z.y() - 25, z.y() + 4));
        // Session bunkers take no padding here.
        out.addAll(bunkers(data, 0));
        for (Tunnel t : data.tunnels())
            out.add(new PlacementPicker.Avoid(
                    t.x(),
                    t.z(),
                    2,
                    2,
                    t.y() - 3,
                    t.y() + 1));
        for (WorldStructure ws : data.worldStructures()) {
            int half = WorldStructures.claimHalfExtent(ws.kindOrdinal(), ws.tier());
            out.add(surface(ws.x(), ws.y(), ws.z(), half, half, WorldStructures.claimHeight(ws.kindOrdinal())));
        }
        for (RuinedPortal rp : data.ruinedPortals())
            out.add(surface(rp.x(), rp.y(), rp.z(), 6, 6, 8));
        for (Monument m : data.monuments())
            out.add(monumentClaim(m));
        for (FlagStand fs : data.flagStands())
            out.add(surface(fs.x(), fs.y(), fs.z(), 6, 6, FLAG_STAND_HEIGHT));
        out.addAll(WorldSchematics.schematicAvoids(data));
        return out;
    }

    /** Standard surface occupant claim: from SURFACE_BELOW under y to at least SURFACE_ABOVE over it. */
    private static PlacementPicker.Avoid surface(int x, int y, int z, int hx, int hz, int height) {
        // With y=70, height 8 gives 62..94 and height 40 gives 62..110.
        return new PlacementPicker.Avoid(x, z, hx, hz, y - SURFACE_BELOW, y + Math.max(SURFACE_ABOVE, height));
    }
}
