package com.renrito.exfilcraft.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Custom tag keys, grouped by registry.
 */
public final class ModTags {
    private ModTags() {}

    /**
     * Block tag keys. Keys only: a block belongs to a tag only if a data file under the exfilcraft
     * namespace lists it.
     */
    public static final class Blocks {
        private Blocks() {}

        /** Ground End saplings and plants may stand on. */
        public static final TagKey<Block> END_PLANTABLE = tag("end_plantable");
        /** Ground the overworld RU saplings may be planted on. */
        public static final TagKey<Block> RU_SAPLING_PLANTABLE = tag("ru_sapling_plantable");
        /** Ground the nether RU saplings (brimwood, cobalt) may be planted on. */
        public static final TagKey<Block> RU_NETHER_SAPLING_PLANTABLE = tag("ru_nether_sapling_plantable");
        /** Ground the infernal plants such as dorcel may stand on. */
        public static final TagKey<Block> SUPPORTS_INFERNAL_PLANT = tag("supports_infernal_plant");
        /** Blocks a sculk tendril may hang from. */
        public static final TagKey<Block> SCULK_TENDRIL_ANCHORS = tag("sculk_tendril_anchors");
        /** Blocks a growing tree may overwrite. */
        public static final TagKey<Block> TREE_REPLACEABLE = tag("tree_replaceable");
        /** Blocks skipped when finding a home plot's ground. */
        public static final TagKey<Block> PLOT_CLEAR = tag("plot_clear");
        /** Dirt and podzol, counted as natural ground around structures. */
        public static final TagKey<Block> DIRT_AND_PODZOL = tag("dirt_and_podzol");
        /** Every ore, which gathering residents leave alone. */
        public static final TagKey<Block> ALL_ORES = tag("all_ores");
        /** Blocks a resident gathers with a pickaxe, shovel or axe. */
        public static final TagKey<Block> GATHER_PICKAXE = tag("gather_pickaxe");
        public static final TagKey<Block> GATHER_SHOVEL = tag("gather_shovel");
        public static final TagKey<Block> GATHER_AXE = tag("gather_axe");

        private static TagKey<Block> tag(String path) {
            return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("exfilcraft", path));
        }
    }
}
