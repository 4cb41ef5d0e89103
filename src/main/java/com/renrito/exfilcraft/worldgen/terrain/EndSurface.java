package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.dimension.EndBiomes;
import com.renrito.exfilcraft.registry.ModTags;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The End ground, sampled in the world. Decorating features read their surface out of the
 * worldgen heightmap and the biome at their anchor.
 */
public final class EndSurface {

    /** The dressing under a feature: what covers it, and what it is padded with below the cover. */
    public record Dress(BlockState cover, BlockState stone) {
    }

    /** Biome key to End biome entry, resolved once, lazily. */
    private static volatile Map<ResourceKey<Biome>, EndBiomes.Entry> byKey;

    private EndSurface() {
    }

    /**
     * Two threads may both find it null and each build a map; the last write wins, and every build
     * reads the same EndBiomes.ALL. A duplicate key keeps the later entry.
     */
    private static Map<ResourceKey<Biome>, EndBiomes.Entry> table() {
        Map<ResourceKey<Biome>, EndBiomes.Entry> map = byKey;
        if (map == null) {
            map = new HashMap<>();
            for (EndBiomes.Entry e : EndBiomes.ALL) {
                map.put(e.key(), e);
            }
            // Published only after it is filled, so a reader of the volatile field never sees a
            // half-built map.
            byKey = map;
        }
        return map;
    }

    /**
     * The Y of the first air cell above the topmost non-air block of column (x, z), from the
     * worldgen surface heightmap.
     */
    public static int surfaceY(WorldGenLevel level, int x, int z) {
        // The _WG heightmap is the one kept during generation, so features see terrain placed
        // before them.
        return level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
    }

    /** {@code pos} moved to the surface Y of its column. */
    public static BlockPos onSurface(WorldGenLevel level, BlockPos pos) {
        return pos.atY(surfaceY(level, pos.getX(), pos.getZ()));
    }

    /** Whether the block at {@code pos} is ground a plant may stand in. */
    public static boolean isEndGround(WorldGenLevel level, BlockPos pos) {
        return level.getBlockState(pos).is(ModTags.Blocks.END_PLANTABLE);
    }

    /**
     * The ground dressing for the biome at {@code anchor}. Unknown biomes, and entries without a
     * cover or stone, fall back to end stone.
     */
    public static Dress dressingAt(WorldGenLevel level, BlockPos anchor) {
        // A biome without a key is looked up as null, which HashMap accepts.
        EndBiomes.Entry entry = table().get(level.getBiome(anchor).unwrapKey().orElse(null));
        BlockState end = Blocks.END_STONE.defaultBlockState();
        if (entry == null) {
            return new Dress(end, end);
        }
        // Cover and stone fall back separately, so an entry with only a cover still gets end stone
        // beneath.
        BlockState cover = entry.cover() == null ? end : entry.cover().get().defaultBlockState();
        BlockState stone = entry.stone() == null ? end : entry.stone().get().defaultBlockState();
        return new Dress(cover, stone);
    }
}
