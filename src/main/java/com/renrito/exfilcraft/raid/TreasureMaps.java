package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.mixin.MapItemSavedDataAccessor;
import com.renrito.exfilcraft.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * A map bound to one buried cache. It paints the raid's {@link RaidTerrainSampler} field into the
 * item, or plain parchment when no field is available, and marks the cache with a red X.
 */
public final class TreasureMaps {
    private TreasureMaps() {}

    /**
     * A locked map centred on the given origin, painted with the raid terrain and marked with a
     * treasure decoration at {@code target}. The smallest scale that covers {@code mapSize} is used.
     */
    public static ItemStack createBoundMap(ServerLevel raid, BlockPos target, int originX, int originZ, int mapSize) {
        // Smallest scale where 128 << scale covers mapSize, capped at 4. For mapSize 300 that is
        // 128, 256, 512, so scale 2. Above 2048 the scale stays 4.
        int scale = 0;
        while (scale < 4 && (128 << scale) < mapSize) scale++;

        ItemStack stack = MapItem.create(raid, originX, originZ, (byte) scale, true, true);
        MapItemSavedData data = MapItem.getSavedData(stack, raid);
        if (data != null) {
            MapItemSavedDataAccessor acc = (MapItemSavedDataAccessor) data;
            // Centre exactly on the origin rather than the scale-snapped centre.
            acc.exfilcraft$setCenterX(originX);
            acc.exfilcraft$setCenterZ(originZ);
            ((ZoomedMapData) data).exfilcraft$setZoom(zoomFor(mapSize, scale));
            paintTerrain(raid, data, originX, originZ, mapSize, scale);
        }

        // The red X marks target on the stack, whatever the map centre.
        MapItemSavedData.addTargetDecoration(stack, target, "treasure", MapDecorationTypes.RED_X);

        // Store a locked copy under a fresh id so the painted image is never redrawn.
        if (data != null) {
            // Without saved data the stack keeps the id from MapItem.create and is not locked.
            MapId lockedId = raid.getFreeMapId();
            raid.setMapData(lockedId, data.locked());
            stack.set(DataComponents.MAP_ID, lockedId);
        }
        // The cache position is kept on the stack as an immutable copy.
        stack.set(ModDataComponents.TREASURE_TARGET.get(), target.immutable());
        stack.set(DataComponents.ITEM_NAME, Component.literal("Treasure Map").withStyle(ChatFormatting.GOLD));
        return stack;
    }

    /**
     * Picks a random buried cache of this raid that has not been claimed yet, marks it claimed and
     * returns a map bound to it. Returns null when every cache has been claimed or there are none.
     */
    public static ItemStack claim(ServerLevel raid, RaidData data) {
        Set<Long> claimed = new HashSet<>(data.claimedTargets());

        List<BlockPos> pool = new ArrayList<>();
        for (BuriedCache c : data.buriedCaches()) {
            BlockPos pos = new BlockPos(c.x(), c.y(), c.z());
            if (!claimed.contains(pos.asLong())) pool.add(pos);
        }
        // Returns null, not an empty stack.
        if (pool.isEmpty()) return null;  // every one taken

        BlockPos target = pool.get(raid.getRandom().nextInt(pool.size()));
        // Claimed before the map is built, so this cache is never handed out twice.
        data.addClaimedTarget(target.asLong());
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        int[] o = RaidManager.originForPublic(data, map);
        return createBoundMap(raid, target, o[0], o[1], map.mapSize());
    }

    /**
     * Paint the raid's cached {@link RaidTerrainSampler.Grid} into the map, stretched over all
     * 128x128 pixels. Paints parchment when no grid is cached for the current reset.
     */
    private static void paintTerrain(ServerLevel raid, MapItemSavedData data,
                                     int originX, int originZ, int mapSize, int scale) {
        // The grid is precomputed, then fetched by the current reset salt. A miss falls back to
        // parchment.
        RaidManager.precomputeTerrain(raid);
        RaidTerrainSampler.Grid grid = RaidTerrainSampler.cached(raid, RaidData.get(raid).resetSalt());
        if (grid == null) {
            paintParchment(data);
            return;
        }
        int n = grid.resolution();
        int[] argb = grid.argb();

        // The nearest map colour depends only on the grid colour, so each distinct colour is searched once.
        Map<Integer, Byte> memo = new HashMap<>();
        for (int py = 0; py < 128; py++) {
            for (int px = 0; px < 128; px++) {
                // Samples each pixel centre. With n = 256, px 0 maps to 1 and px 127 to 255. The
                // clamp keeps edge rounding inside the grid.
                int gx = clamp((int) ((px + 0.5f) / 128.0f * n), 0, n - 1);
                int gz = clamp((int) ((py + 0.5f) / 128.0f * n), 0, n - 1);
                // Grid is row-major: x + z * n.
                int c = argb[gx + gz * n];
                Byte cached = memo.get(c);
                // Nearest-colour search runs once per distinct grid colour.
                if (cached == null) { cached = nearestPacked(c); memo.put(c, cached); }
                data.setColor(px, py, cached);
            }
        }
    }

    private static int clamp(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }

    /** Ratio of the block span a map covers at {@code scale} to {@code mapSize}. */
    private static float zoomFor(int mapSize, int scale) {
        // Scale 2 with mapSize 300 gives 512 / 300, about 1.71.
        return (float) (128 * (1 << scale)) / mapSize;
    }

    /** The packed map colour nearest an RGB value, searched over every map colour and brightness. */
    private static byte nearestPacked(int argb) {
        // Alpha is ignored; only RGB is compared.
        int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        long best = Long.MAX_VALUE;
        byte bestPacked = 0;
        for (int id = 1; id < 64; id++) {
            MapColor mc = MapColor.byId(id);
            // Id 0 is skipped so no pixel takes the empty map colour.
            if (mc == null || mc.id == 0) continue;
            int base = mc.col;
            int br0 = (base >> 16) & 0xff, bg0 = (base >> 8) & 0xff, bb0 = base & 0xff;
            for (MapColor.Brightness br : MapColor.Brightness.values()) {
                // Each channel is scaled by modifier / 255, as the map shades that brightness.
                int cr = br0 * br.modifier / 255, cg = bg0 * br.modifier / 255, cb = bb0 * br.modifier / 255;
                long dr = r - cr, dg = g - cg, db = b - cb;
                long d = dr * dr + dg * dg + db * db;
                // Packed as id * 4 + brightness. Strict < keeps the first match on ties.
                if (d < best) { best = d; bestPacked = (byte) (mc.id * 4 + br.id); }
            }
        }
        return bestPacked;
    }

    /** Fallback when no terrain is available: plain sand-coloured parchment. */
    private static void paintParchment(MapItemSavedData data) {
        // Sand at brightness 2 with a wood border at brightness 0.
        byte sand = packed(MapColor.SAND, 2);
        byte edge = packed(MapColor.WOOD, 0);
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 128; x++) {
                byte c = sand;
                if (x == 0 || x == 127 || y == 0 || y == 127) c = edge;  // a wooden border
                data.setColor(x, y, c);
            }
        }
    }

    /** The packed map colour for a base colour at a brightness step (0..3). */
    private static byte packed(MapColor color, int brightness) {
        // Brightness is masked to 0..3 so it cannot spill into the id. Id 2 at brightness 1 packs
        // to 9.
        return (byte) (color.id * 4 + (brightness & 3));
    }
}
