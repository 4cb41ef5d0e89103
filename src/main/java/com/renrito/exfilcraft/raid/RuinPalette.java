/*
 * Chooses the block materials for ruin dressing: a wall set, a floor block, an accent block and a
 * cobweb flag. A palette can be built from a list of block ids, from a site's biome, or from the
 * dimension type alone. These form a fallback chain: an id list with no resolvable ids defers to
 * the site, and a site that is not a desert, or has no level or position, defers to the dimension.
 * In the fixed wall arrays, some blocks are listed twice so that random wall draws pick them more
 * often.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

/** The materials a dressing piece is made from. */
public record RuinPalette(BlockState[] walls, BlockState floor, BlockState accent, boolean cobwebs) {

    /** A wall material drawn at random, so a bare wall face is rubble texture, never one flat colour. */
    public BlockState wall(RandomSource rng) {
        // Repeated entries weight the draw, so in the default palette cracked deepslate bricks
        // come up 2 times in 5. Every factory here supplies a non-empty array.
        return walls[rng.nextInt(walls.length)];
    }

    /**
     * A palette built from block ids. Unknown ids are skipped; if none resolve, the site's own palette is
     * used. The footing falls back to the first wall block, which is also the accent.
     */
    public static RuinPalette fromIds(List<String> walls, Optional<String> footing, ServerLevel level,
                                      ResourceKey<DimensionType> dim, BlockPos at) {
        // Resolved ids keep their input order, and duplicates are kept, so repeating an id weights
        // it in wall draws just like the fixed palettes.
        List<BlockState> resolved = new ArrayList<>(walls.size());
        for (String id : walls) {
            BlockState s = lookup(id);
            if (s != null) {
                resolved.add(s);
            }
        }
        // This covers an empty id list as well as a list where every id was unknown.
        if (resolved.isEmpty()) {
            return forSite(level, dim, at);
        }
        // An unknown footing id is logged by lookup and then treated as absent, so it falls back
        // the same way as a missing one.
        BlockState foot = footing.map(RuinPalette::lookup).orElse(null);
        if (foot == null) {
            foot = resolved.get(0);
        }
        // The first resolved wall block doubles as the accent, and palettes built from ids never
        // get cobwebs.
        return new RuinPalette(resolved.toArray(new BlockState[0]), foot, resolved.get(0), false);
    }

    private static BlockState lookup(String id) {
        // A bare id gets the minecraft namespace, so "stone" becomes "minecraft:stone"; an id that
        // already contains a colon is parsed as given.
        Identifier key = Identifier.tryParse(id.contains(":") ? id : "minecraft:" + id);
        // A malformed id (null key) and a well-formed but unregistered id both end in the same
        // warning and a null result.
        Block block = key == null ? null : BuiltInRegistries.BLOCK.getOptional(key).orElse(null);
        if (block == null) {
            ExfilCraft.LOGGER.warn("Structure definition names piling block '{}', which is not a registered block; ignoring it", id);
            return null;
        }
        return block.defaultBlockState();
    }

    /** Desert sites take sandstone in any dimension; elsewhere the dimension's palette applies. */
    public static RuinPalette forSite(ServerLevel level, ResourceKey<DimensionType> dim, BlockPos at) {
        // Without a level or position the biome cannot be read, so the dimension palette is used
        // directly.
        if (level != null && at != null && isDesert(level.getBiome(at))) {
            return desert();
        }
        return forDimension(dim);
    }

    /**
     * The sandstone palette uses sand as its accent and keeps cobwebs, whatever the dimension.
     */
    private static RuinPalette desert() {
        return new RuinPalette(
                new BlockState[] {
                        Blocks.SANDSTONE.defaultBlockState(),
                        Blocks.SANDSTONE.defaultBlockState(),
                        Blocks.CUT_SANDSTONE.defaultBlockState(),
                        Blocks.SMOOTH_SANDSTONE.defaultBlockState(),
                        Blocks.CHISELED_SANDSTONE.defaultBlockState(),
                },
                Blocks.SMOOTH_SANDSTONE.defaultBlockState(),
                Blocks.SAND.defaultBlockState(),
                true);
    }

    private static boolean isDesert(Holder<Biome> biome) {
        if (biome.is(Biomes.DESERT)) {
            return true;
        }
        // Besides the vanilla desert key, any biome whose key path contains "desert" counts, for
        // example a modded "red_desert"; a holder with no key counts as not desert.
        return biome.unwrapKey()
                .map(k -> k.identifier().getPath().contains("desert"))
                .orElse(false);
    }

    /**
     * Each of the three raid dimension types gets its own set, and any other type, including null,
     * gets the mossy deepslate fallback.
     */
    public static RuinPalette forDimension(ResourceKey<DimensionType> dim) {
        if (ModDimensions.RAID_NETHER_TYPE.equals(dim)) {
            return new RuinPalette(
                    new BlockState[] {
                            Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
                            Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
                            Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
                            Blocks.BLACKSTONE.defaultBlockState(),
                            Blocks.BASALT.defaultBlockState(),
                    },
                    Blocks.POLISHED_BLACKSTONE.defaultBlockState(),
                    Blocks.GILDED_BLACKSTONE.defaultBlockState(),
                    true);
        }
        // The End set is the only fixed palette without cobwebs.
        if (ModDimensions.RAID_END_TYPE.equals(dim)) {
            return new RuinPalette(
                    new BlockState[] {
                            Blocks.END_STONE_BRICKS.defaultBlockState(),
                            Blocks.END_STONE_BRICKS.defaultBlockState(),
                            Blocks.PURPUR_BLOCK.defaultBlockState(),
                            Blocks.PURPUR_PILLAR.defaultBlockState(),
                    },
                    Blocks.END_STONE_BRICKS.defaultBlockState(),
                    Blocks.OBSIDIAN.defaultBlockState(),
                    false);
        }
        if (ModDimensions.RAID_DEEPDARK_TYPE.equals(dim)) {
            return new RuinPalette(
                    new BlockState[] {
                            Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState(),
                            Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState(),
                            Blocks.DEEPSLATE_TILES.defaultBlockState(),
                            Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState(),
                    },
                    Blocks.DEEPSLATE_TILES.defaultBlockState(),
                    Blocks.SCULK.defaultBlockState(),
                    true);
        }
        // This fallback covers every dimension type not matched above.
        return new RuinPalette(
                new BlockState[] {
                        Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState(),
                        Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState(),
                        Blocks.DEEPSLATE_BRICKS.defaultBlockState(),
                        Blocks.MOSSY_COBBLESTONE.defaultBlockState(),
                        Blocks.DEEPSLATE_TILES.defaultBlockState(),
                },
                Blocks.MOSSY_STONE_BRICKS.defaultBlockState(),
                Blocks.MOSSY_COBBLESTONE.defaultBlockState(),
                true);
    }
}
