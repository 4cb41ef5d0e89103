package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.worldgen.util.GenBounds;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BambooLeaves;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A small oasis: a pond with a grass-and-sand rim stamped onto a dry natural basin.
 *
 * <p>Centres on the calling chunk and only places when {@link Basin#survey} finds natural, water-free ground at a
 * consistent elevation out to the rim. The pond is carved and filled with water, banked with grass and sand, then
 * dressed with palms, bamboo, cacti, flora, an occasional sunken chest and a few loot barrels. Writes go straight
 * to the {@link WorldGenLevel} without block updates and are clipped to the generation bounds.
 */
public class OasisFeature extends Feature<NoneFeatureConfiguration> {

    // --- Loot tables -------------------------------------------------------------------------------------------

    /** Loot table for the chest sunk on the pond floor. */
    public static final ResourceKey<LootTable> CHEST_LOOT =
        ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("exfilcraft", "chests/oasis"));
    /**
     * Fallback barrel loot table, used when {@link ExfilCraftConfig#WORLD_SCATTER_BARREL_LOOT_TABLE} does not parse.
     * The configured table is read at place-time, not class-load.
     */
    private static final ResourceKey<LootTable> BARREL_LOOT_DEFAULT =
        ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("exfilcraft", "barrels/scatter"));

    private static ResourceKey<LootTable> barrelLoot() {
        // An unparsable config value gives null and falls back to the default table.
        Identifier id = Identifier.tryParse(ExfilCraftConfig.WORLD_SCATTER_BARREL_LOOT_TABLE.get());
        return id == null ? BARREL_LOOT_DEFAULT : ResourceKey.create(Registries.LOOT_TABLE, id);
    }

    /** Palm resolved by key and placed as the plain tree it is. */
    private static final ResourceKey<ConfiguredFeature<?, ?>> PALM =
        ResourceKey.create(Registries.CONFIGURED_FEATURE, Identifier.fromNamespaceAndPath("exfilcraft", "tree/palm"));

    // --- Noise ---------------------------------------------------------------------------------------------------

    /** Wobble of the pond and rim outline. */
    private static final OpenSimplexNoise OUTLINE = new OpenSimplexNoise(70412L);
    /** Water-depth field — where the pond is deep vs shallow. */
    private static final OpenSimplexNoise BED     = new OpenSimplexNoise(70413L);
    /** Where the grass bank gives way to the sand fringe. */
    private static final OpenSimplexNoise FRINGE  = new OpenSimplexNoise(70414L);

    // --- Tuning -----------------------------------------------------------------------------------------------

    /** Greatest water depth of the pond. */
    private static final int MAX_DEPTH = 5;
    /** Chance that a pond gets a sunken chest. */
    private static final double CHEST_CHANCE = 0.75;
    /** Barrels scattered along the sand banks — a small handful. */
    private static final int BARRELS_MIN = 1;
    private static final int BARRELS_MAX = 3;

    /** Bamboo stalk shapes. */
    private static final BlockState BAMBOO_TRUNK = Blocks.BAMBOO.defaultBlockState()
        .setValue(BambooStalkBlock.AGE, 1).setValue(BambooStalkBlock.LEAVES, BambooLeaves.NONE)
        .setValue(BambooStalkBlock.STAGE, 0);
    private static final BlockState BAMBOO_HEAD  = BAMBOO_TRUNK.setValue(BambooStalkBlock.LEAVES, BambooLeaves.LARGE).setValue(BambooStalkBlock.STAGE, 1);
    private static final BlockState BAMBOO_LARGE = BAMBOO_TRUNK.setValue(BambooStalkBlock.LEAVES, BambooLeaves.LARGE);
    private static final BlockState BAMBOO_SMALL = BAMBOO_TRUNK.setValue(BambooStalkBlock.LEAVES, BambooLeaves.SMALL);

    // --- Column classes (kept per column so the dressing pass knows where to plant) ----------------------------

    /** Untouched column — outside the carved area. */
    private static final byte UNTOUCHED = 0;
    /** Dry sand rim / beach — sand[, sandstone] top, cactus/deadbush candidates. */
    private static final byte SAND = 1;
    /** Lush grass bank — reeds, cattail, palms, bamboo, flowers. */
    private static final byte GRASS = 2;
    /** Pond column — lilypads & duckweed on the surface. */
    private static final byte WATER = 3;

    public OasisFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BoundingBox bounds  = GenBounds.of(level, context.origin());

        // Decoration origin is the chunk's min corner; key on the real chunk center.
        int cx = (context.origin().getX() & ~15) + 8;
        // Masking with ~15 rounds toward negative infinity, so z = 37 gives 32 + 8 = 40 and z =
        // -37 gives -48 + 8 = -40; either way the oasis centres on the middle of the chunk that
        // holds the origin.
        int cz = (context.origin().getZ() & ~15) + 8;

        // Pond and rim radii.
        int radius      = 8 + random.nextInt(5);      // 8..12 → pond shoreline
        // shoreRadius is 12..18, which makes span 13..19 and the per-column tables 27..39 wide.
        int shoreRadius = radius + 4 + random.nextInt(3); // +4.. +6 → sand rim

        // The survey only reads the level, so a rejected site returns before any block has been
        // written.
        Basin basin = Basin.survey(level, bounds, cx, cz, radius, shoreRadius);
        if (basin == null) return false;   // not a clean natural basin here

        basin.carve(random);
        // Dressing must follow carving because it plants from the kind and top tables that carving
        // fills in.
        basin.dress(context.chunkGenerator(), random);
        return true;
    }

    /**
     * Working context for one pond: the surveyed ground, the carved shell, and per-column class flags consumed
     * later by the dressing pass. All coordinates are absolute; {@code bounds} clips every write.
     */
    private static final class Basin {
        private final WorldGenLevel level;
        private final BoundingBox bounds;
        private final int cx, cz;
        private final int radius, shoreRadius;
        private final int waterY;        // ground height at the centre; the water surface sits here
        private final BlockState shoreTop; // the centre's sand block (else plain sand)
        private final BlockState shoreSub; // 1–2 below the beach surface: sandstone under sand, red-sandstone under red sand
        private final int span;          // half-extent covering the carved region
        // Per-column working tables indexed [dx + span][dz + span].
        private final int[][] ground;    // original ground top, or NO_GROUND
        private final byte[][] kind;     // column class
        private final int[][] top;       // final top block Y (bank soil or wet bed Y)

        private Basin(WorldGenLevel level, BoundingBox bounds, int cx, int cz, int radius, int shoreRadius,
                      int waterY, BlockState shoreTop, int span, int[][] ground) {
            this.level = level; this.bounds = bounds; this.cx = cx; this.cz = cz;
            this.radius = radius; this.shoreRadius = shoreRadius; this.waterY = waterY;
            // Keep a sand rim even when the centre sits on non-sand ground.
            this.shoreTop = shoreTop.is(BlockTags.SAND) ? shoreTop : Blocks.SAND.defaultBlockState();
            this.shoreSub = this.shoreTop.is(Blocks.RED_SAND) ? Blocks.RED_SANDSTONE.defaultBlockState()
                                                              : Blocks.SANDSTONE.defaultBlockState();
            this.span = span; this.ground = ground;
            this.kind = new byte[span * 2 + 1][span * 2 + 1];
            this.top  = new int[span * 2 + 1][span * 2 + 1];
        }

        /**
         * Surveys the dry basin: returns a {@link Basin} when every column out to {@code shoreRadius} is a natural
         * terrain block at a consistent elevation with no fluid on top, else {@code null}.
         */
        static Basin survey(WorldGenLevel level, BoundingBox bounds, int cx, int cz, int radius, int shoreRadius) {
            int centreY = groundTop(level, cx, cz);
            // The centre must sit at least two blocks above sea level. Its ground height becomes
            // the water surface.
            if (centreY == NO_GROUND || centreY <= level.getSeaLevel() + 1) return null;
            // Leave room below the centre for the deepest pond floor and its sandstone.
            if (centreY - MAX_DEPTH - 3 <= level.getMinY()) return null;
            BlockState centreSurface = level.getBlockState(new BlockPos(cx, centreY, cz));
            if (!natural(centreSurface)) return null;

            // Disk columns farther than span from the centre are marked NO_GROUND and never
            // carved. Wobbled shore beyond span is dropped because the tables stop there.
            int span = shoreRadius + 1;
            int[][] ground = new int[span * 2 + 1][span * 2 + 1];
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            for (int dx = -span; dx <= span; dx++) {
                for (int dz = -span; dz <= span; dz++) {
                    double dist = Math.sqrt((double) dx * dx + (double) dz * dz);
                    if (dist > span) { ground[dx + span][dz + span] = NO_GROUND; continue; }
                    int x = cx + dx, z = cz + dz;
                    int gy = groundTop(level, x, z);
                    // One column with no full block in its 8-block scan rejects the whole site,
                    // not just that column.
                    if (gy == NO_GROUND) return null;
                    // Every column must be natural terrain.
                    m.set(x, gy, z);
                    if (!natural(level.getBlockState(m))) return null;
                    // Refuse ground that already has fluid on top.
                    m.setY(gy + 1);
                    // The ground heightmap passes through water, so this check is what rejects
                    // flooded columns.
                    if (!level.getFluidState(m).isEmpty()) return null;
                    // Within the pond, ground may sit at most 4 above or 6 below the centre; beyond it only the
                    // drop below the centre is bounded.
                    if (dist <= radius) {
                        // Example: with centreY 70, pond columns must lie in 64..74. Shore columns
                        // need only be 66 or higher.
                        if (gy - centreY > 4 || centreY - gy > 6) return null;
                    } else if (centreY - gy > 4) {
                        return null;
                    }
                    ground[dx + span][dz + span] = gy;
                }
            }
            return new Basin(level, bounds, cx, cz, radius, shoreRadius, centreY, centreSurface, span, ground);
        }

        /** Carves the water column + sand banks per column from the loaded original ground. */
        void carve(RandomSource random) {
            for (int dx = -span; dx <= span; dx++) {
                for (int dz = -span; dz <= span; dz++) {
                    int gy = ground[dx + span][dz + span];
                    if (gy == NO_GROUND) continue;
                    int x = cx + dx, z = cz + dz;
                    double dist = Math.sqrt((double) dx * dx + (double) dz * dz);
                    // OUTLINE is sampled once per column and shared by both radii, so the pond
                    // edge and the rim bulge together.
                    double wob  = OUTLINE.eval(x * 0.09, z * 0.09);
                    double wr   = radius * (1.0 + 0.20 * wob);
                    // Keeping sr at least wr + 2 leaves a shore band at least two blocks wide. It
                    // also keeps (sr - dist) / (sr - wr) from dividing by zero.
                    double sr   = Math.max(shoreRadius * (1.0 + 0.15 * wob), wr + 2.0);

                    if (dist <= wr) {
                        // t runs from 0 at the centre to 1 at the wobbled shoreline. A
                        // non-positive wr is treated as the very edge.
                        carveWater(dx, dz, gy, wr <= 0.0 ? 1.0 : dist / wr, random);
                    } else if (dist <= sr) {
                        carveShore(dx, dz, gy, (sr - dist) / (sr - wr));
                    }
                    // beyond sr: leave the ground as-is.
                }
            }
        }

        private void carveWater(int dx, int dz, int gy, double t, RandomSource random) {
            int x = cx + dx, z = cz + dz;
            // Depth fans out from the centre, modulated by noise for a natural shelf.
            double fan = 1.0 - t * t;
            // Example: at t = 0.5, fan is 0.75, so 1 + 3.0 plus a BED of 0.5 × 0.8 rounds to 4. At
            // the edge the depth is about 1 plus noise.
            int depth = (int) Math.round(1.0 + 4.0 * fan + BED.eval(x * 0.18, z * 0.18) * 0.8);
            // Clamping holds the floor at 1..MAX_DEPTH below the surface. The survey's headroom
            // check relies on that bound.
            depth = Math.clamp(depth, 1, MAX_DEPTH);

            // Example: waterY 70 and depth 4 put water in 67..70, the floor at 66 and sandstone in
            // 64..65.
            int floorY = waterY - depth;
            // Clear up to three blocks above the higher of ground and water surface.
            for (int y = Math.max(gy, waterY) + 3; y > waterY; y--) clear(x, y, z);
            // Fill the column with water down to the floor.
            for (int y = waterY; y > floorY; y--) set(x, y, z, Blocks.WATER.defaultBlockState());
            // Floor soil a couple deep; the occasional clay patch breaks the sand for a believable bed.
            set(x, floorY, z, random.nextInt(8) == 0 ? Blocks.CLAY.defaultBlockState() : shoreTop);
            // fill keeps existing full blocks such as stone, so only non-full gaps under the floor
            // get sandstone.
            for (int y = floorY - 1; y >= floorY - 2; y--) fill(x, y, z, shoreSub);

            kind[dx + span][dz + span] = WATER;
            // For water columns, top holds the floor Y, not the surface. scatter uses waterY for
            // these columns instead.
            top[dx + span][dz + span] = floorY;
        }

        private void carveShore(int dx, int dz, int gy, double w) {
            // w is 1 at the shoreline and 0 at sr. Columns at or under 0.12 keep UNTOUCHED, so
            // dressing skips them too.
            if (w <= 0.12) return;   // outer beach stays untouched as plain surface
            int x = cx + dx, z = cz + dz;
            // Bank height blends from the water level at the pond toward the original ground further out, never
            // dropping below the water level.
            int target = Math.max(waterY, waterY + (int) Math.round((1.0 - w) * Math.max(0, gy - waterY)));

            for (int y = Math.max(gy, target) + 3; y > target; y--) clear(x, y, z);
            // Where the bank is raised above gy, this fills the gap beneath it. Existing full
            // blocks are left alone.
            for (int y = Math.min(gy, target); y <= target; y++) fill(x, y, z, shoreSub);
            // Bank surface: grass toward the pond, sand toward the rim, with a noisy boundary.
            boolean green = w >= 0.55 + 0.22 * FRINGE.eval(x * 0.16, z * 0.16);
            // These three layers overwrite whatever is there, unlike fill, so the bank surface is
            // always the chosen soil.
            if (green) {
                set(x, target, z, Blocks.GRASS_BLOCK.defaultBlockState());
                set(x, target - 1, z, Blocks.DIRT.defaultBlockState());
                set(x, target - 2, z, Blocks.DIRT.defaultBlockState());
            } else {
                set(x, target, z, shoreTop);
                set(x, target - 1, z, shoreTop);
                set(x, target - 2, z, shoreSub);
            }

            kind[dx + span][dz + span] = green ? GRASS : SAND;
            top[dx + span][dz + span] = target;
        }

        /** Plants trees/bamboo/cacti/barrel-cacti/barrels, scatters flora, and (sometimes) sinks the chest. */
        void dress(ChunkGenerator generator, RandomSource random) {
            plantPalms(generator, random);
            plantBamboo(random);
            plantCacti(random);
            scatter(random);
            sinkChest(random);
            dropBarrels(random);
        }

        private void plantPalms(ChunkGenerator generator, RandomSource random) {
            Optional<Holder.Reference<ConfiguredFeature<?, ?>>> holder =
                level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE).get(PALM);
            if (holder.isEmpty()) return;
            int wanted = 3 + random.nextInt(4);
            List<BlockPos> planted = new ArrayList<>();
            // The cap of wanted × 6 attempts means a crowded or narrow rim can end with fewer
            // palms than wanted.
            for (int attempt = 0; attempt < wanted * 6 && planted.size() < wanted; attempt++) {
                int dx = random.nextInt(shoreRadius * 2 + 1) - shoreRadius;
                int dz = random.nextInt(shoreRadius * 2 + 1) - shoreRadius;
                // |dx| and |dz| are at most shoreRadius, which is less than span, so this index
                // needs no bounds check.
                byte k = kind[dx + span][dz + span];
                if (k != SAND && k != GRASS) continue;
                BlockPos at = new BlockPos(cx + dx, top[dx + span][dz + span] + 1, cz + dz);
                // Keep palms reasonably apart (≥4 blocks) and only plant into open air above the land.
                if (!level.isEmptyBlock(at) || tooClose(planted, at)) continue;
                // Spacing only counts palms whose feature reports success.
                if (holder.get().value().place(level, generator, random, at)) planted.add(at);
            }
        }

        private static boolean tooClose(List<BlockPos> planted, BlockPos at) {
            // distSqr includes Y, so two palms closer than 4 blocks in full 3D distance are
            // refused.
            for (BlockPos other : planted) if (other.distSqr(at) < 16.0) return true;
            return false;
        }

        private void plantBamboo(RandomSource random) {
            int clumps = 2 + random.nextInt(3);
            for (int clump = 0; clump < clumps; clump++) {
                int[] anchor = pickColumn(random, GRASS);
                if (anchor == null) continue;
                int wanted = 3 + random.nextInt(5);   // a generous thicket along the grass banks
                int grown = 0;
                for (int attempt = 0; attempt < wanted * 4 && grown < wanted; attempt++) {
                    // The anchor plus an offset of -2..2 can reach past span, so isShore checks
                    // bounds before the tables are indexed.
                    int dx = anchor[0] + random.nextInt(5) - 2;
                    int dz = anchor[1] + random.nextInt(5) - 2;
                    if (!isShore(dx, dz)) continue;
                    BlockPos at = new BlockPos(cx + dx, top[dx + span][dz + span] + 1, cz + dz);
                    if (!level.isEmptyBlock(at)) continue;
                    bambooStalk(at, random);
                    grown++;
                }
            }
        }

        private void bambooStalk(BlockPos base, RandomSource random) {
            // Survival is checked only at the base. The upper stalk needs only empty space.
            if (!BAMBOO_TRUNK.canSurvive(level, base)) return;
            int height = 4 + random.nextInt(5);   // 4..8
            int grown = 0;
            for (grown = 0; grown < height; grown++) {
                if (!level.isEmptyBlock(base.above(grown))) break;
                set(base.above(grown), BAMBOO_TRUNK);
            }
            // Leaves are added only to stalks of at least 4. The top three blocks are replaced by
            // head, large and small leaves, so a 4-tall stalk keeps one bare trunk block.
            if (grown >= 4) {
                set(base.above(grown - 1), BAMBOO_HEAD);
                set(base.above(grown - 2), BAMBOO_LARGE);
                set(base.above(grown - 3), BAMBOO_SMALL);
            }
        }

        private void plantCacti(RandomSource random) {
            int patches = 2 + random.nextInt(4);
            for (int patch = 0; patch < patches; patch++) {
                int[] anchor = pickColumn(random, SAND);
                if (anchor == null) continue;
                int wanted = 1 + random.nextInt(3);
                int grown = 0;
                for (int attempt = 0; attempt < wanted * 4 && grown < wanted; attempt++) {
                    int dx = anchor[0] + random.nextInt(7) - 3;
                    int dz = anchor[1] + random.nextInt(7) - 3;
                    // isShore must run first: it bounds-checks the -3..3 offset before kind is
                    // indexed.
                    if (!isShore(dx, dz) || kind[dx + span][dz + span] != SAND) continue; // only the sand band
                    BlockPos at = new BlockPos(cx + dx, top[dx + span][dz + span] + 1, cz + dz);
                    if (!level.isEmptyBlock(at)) continue;
                    BlockState barrel = ModBlocks.BARREL_CACTUS.get().defaultBlockState();
                    // One in three tries a barrel cactus; otherwise a vanilla cactus column.
                    if (random.nextInt(3) == 0 && barrel.canSurvive(level, at)) {
                        set(at, barrel); grown++;
                    } else if (cactusColumn(at, random)) {
                        grown++;
                    }
                }
            }
        }

        private boolean cactusColumn(BlockPos base, RandomSource random) {
            BlockState cactus = Blocks.CACTUS.defaultBlockState();
            int height = 1 + random.nextInt(3);
            int grown = 0;
            for (int i = 0; i < height; i++) {
                BlockPos at = base.above(i);
                // Survival is rechecked at each level, so a column can stop short of its rolled
                // height.
                if (!level.isEmptyBlock(at) || !cactus.canSurvive(level, at)) break;
                set(at, cactus);
                grown++;
            }
            // An attempt counts only when at least one cactus block was placed.
            return grown > 0;
        }

        /** Picks a random column of an exact class within the rim square, or {@code null} after 24 misses. */
        private int[] pickColumn(RandomSource random, byte want) {
            for (int attempt = 0; attempt < 24; attempt++) {
                int dx = random.nextInt(shoreRadius * 2 + 1) - shoreRadius;
                int dz = random.nextInt(shoreRadius * 2 + 1) - shoreRadius;
                // A null result means 24 misses, which is likely when the wanted class covers
                // little of the square.
                if (kind[dx + span][dz + span] == want) return new int[] { dx, dz };
            }
            return null;
        }

        private boolean isShore(int dx, int dz) {
            if (Math.abs(dx) > span || Math.abs(dz) > span) return false;
            byte k = kind[dx + span][dz + span];
            return k == SAND || k == GRASS;
        }

        private void scatter(RandomSource random) {
            for (int dx = -span; dx <= span; dx++) {
                for (int dz = -span; dz <= span; dz++) {
                    byte k = kind[dx + span][dz + span];
                    if (k == UNTOUCHED) continue;
                    int x = cx + dx, z = cz + dz;
                    // Water flora goes on the surface at waterY + 1, not on the pond floor.
                    BlockPos at = new BlockPos(x, (k == WATER ? waterY : top[dx + span][dz + span]) + 1, z);
                    if (!level.isEmptyBlock(at)) continue;
                    float roll = random.nextFloat();
                    switch (k) {
                        case SAND -> {
                            if (roll < 0.06F) set(at, Blocks.DEAD_BUSH.defaultBlockState());
                        }
                        case GRASS -> {
                            boolean bank = touchesWater(dx, dz);
                            // Bank columns: under 0.20 gets cane, 0.20..0.34 a cattail, and
                            // 0.34..0.50 cover. Other grass gets cover below 0.50.
                            if (bank && roll < 0.20F) sugarCane(at, random);
                            else if (bank && roll < 0.34F) cattail(at);
                            else if (roll < 0.50F) set(at, cover(random));
                        }
                        case WATER -> {
                            if (roll < 0.06F) set(at, Blocks.LILY_PAD.defaultBlockState());
                            else if (roll < 0.12F) set(at, ModBlocks.DUCKWEED.get().defaultBlockState());
                        }
                        default -> {}
                    }
                }
            }
        }

        /** A bank ground-cover pick: sandy or bladed grass, a dandelion, or short grass. */
        private BlockState cover(RandomSource random) {
            // Weights: sandy grass 2/6, bladed grass 1/6, dandelion 1/6, short grass 2/6.
            return switch (random.nextInt(6)) {
                case 0, 1 -> ModBlocks.SANDY_GRASS.get().defaultBlockState();
                case 2    -> ModBlocks.BLADED_GRASS.get().defaultBlockState();
                case 3    -> Blocks.DANDELION.defaultBlockState();
                default   -> Blocks.SHORT_GRASS.defaultBlockState();
            };
        }

        /** A 1–3 tall sugar cane reed rising from the water-adjacent bank. */
        private void sugarCane(BlockPos at, RandomSource random) {
            int height = 1 + random.nextInt(3);
            for (int i = 0; i < height; i++) {
                BlockPos p = at.above(i);
                if (!level.isEmptyBlock(p)) break;
                set(p, Blocks.SUGAR_CANE.defaultBlockState());
            }
        }

        /** A two-block cattail on the water-adjacent bank. */
        private void cattail(BlockPos at) {
            // Only the upper half is checked here, because scatter has already checked that the
            // lower position is empty.
            if (!level.isEmptyBlock(at.above())) return;
            BlockState reed = ModBlocks.CATTAIL.get().defaultBlockState();
            set(at, reed.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER));
            set(at.above(), reed.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
        }

        /** {@code true} if any 4-neighbour is a water column (used to keep reeds on the waterline). */
        private boolean touchesWater(int dx, int dz) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                int nx = dx + dir.getStepX() + span, nz = dz + dir.getStepZ() + span;
                // Neighbours of edge columns fall outside the table, hence the range checks.
                if (nx >= 0 && nz >= 0 && nx < kind.length && nz < kind.length && kind[nx][nz] == WATER) return true;
            }
            return false;
        }

        /** Sometimes sinks a waterlogged loot chest on a deep enough stretch of the pond floor. */
        private void sinkChest(RandomSource random) {
            // No loot in the home dimension.
            if (ModDimensions.isHomeLevel(level.getLevel().dimension())) return;
            // About three ponds in four get a chest.
            if (random.nextFloat() >= CHEST_CHANCE) return;
            // Try random pond columns for one deep enough.
            for (int attempt = 0; attempt < 32; attempt++) {
                // Sampling covers only the unwobbled radius square. Pond columns pushed farther
                // out by the wobble are never tried.
                int dx = random.nextInt(radius * 2 + 1) - radius;
                int dz = random.nextInt(radius * 2 + 1) - radius;
                if (kind[dx + span][dz + span] != WATER) continue;
                int floorY = top[dx + span][dz + span];
                // Depth 3 or more puts the chest at floorY + 1 with at least two water blocks
                // above it.
                if (waterY - floorY < 3) continue;   // need 2+ blocks of water above the chest
                BlockPos at = new BlockPos(cx + dx, floorY + 1, cz + dz);
                // set would skip an out-of-bounds write silently, so the loot table must not be
                // assigned there.
                if (!bounds.isInside(at)) continue;
                set(at, Blocks.CHEST.defaultBlockState()
                    .setValue(ChestBlock.FACING, Direction.from2DDataValue(random.nextInt(4)))
                    .setValue(ChestBlock.WATERLOGGED, true));
                // The loot table is attached after the chest is placed, so the block entity
                // exists.
                RandomizableContainer.setBlockEntityLootTable(level, random, at, CHEST_LOOT);
                return;
            }
        }

        /**
         * Stocks the dry beach with a few barrels. A barrel rests on a bank sand column exactly like a cactus does,
         * and carries the configured barrel loot table.
         */
        private void dropBarrels(RandomSource random) {
            // No loot in the home dimension.
            if (ModDimensions.isHomeLevel(level.getLevel().dimension())) return;
            // 1..3 barrels.
            int wanted = BARRELS_MIN + random.nextInt(BARRELS_MAX - BARRELS_MIN + 1);
            int placed = 0;
            for (int attempt = 0; attempt < wanted * 8 && placed < wanted; attempt++) {
                int[] column = pickColumn(random, SAND);   // the dry sand band only, never grass or the pond
                // One failed pickColumn ends the whole barrel pass, not just this attempt.
                if (column == null) return;
                int dx = column[0], dz = column[1];
                BlockPos at = new BlockPos(cx + dx, top[dx + span][dz + span] + 1, cz + dz);
                // Bounds are checked before writing so the loot table is only set on a barrel that
                // was actually placed.
                if (!bounds.isInside(at) || !level.isEmptyBlock(at)) continue;
                set(at, Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP));
                // The configured table is resolved again for each barrel.
                RandomizableContainer.setBlockEntityLootTable(level, random, at, barrelLoot());
                placed++;
            }
        }

        // --- Absolute-coordinate block writers (re-check bounds; mutable, no per-call allocation) --------------

        private final BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        private void set(int x, int y, int z, BlockState state) {
            m.set(x, y, z);
            // Every writer reuses the shared m, so these calls must not nest or run concurrently.
            if (bounds.isInside(m)) TreeBlocks.setWithoutUpdate(level, m, state);
        }

        private void set(BlockPos at, BlockState state) {
            if (bounds.isInside(at)) TreeBlocks.setWithoutUpdate(level, at, state);
        }

        private void clear(int x, int y, int z) {
            m.set(x, y, z);
            // Skipping air avoids writing blocks that are already clear.
            if (bounds.isInside(m) && !level.getBlockState(m).isAir()) {
                TreeBlocks.setWithoutUpdate(level, m, Blocks.AIR.defaultBlockState());
            }
        }

        /** Fills a solid column gap only if the existing block is not already a collision-full block. */
        private void fill(int x, int y, int z, BlockState state) {
            m.set(x, y, z);
            // Full collision blocks already present are never replaced by fill.
            if (bounds.isInside(m) && !level.getBlockState(m).isCollisionShapeFullBlock(level, m)) {
                TreeBlocks.setWithoutUpdate(level, m, state);
            }
        }
    }

    /** Sentinel for a column with no usable ground, or outside the radial disk. */
    private static final int NO_GROUND = Integer.MIN_VALUE;

    /** Top full-collision block within 8 below the ocean-floor heightmap at an x/z column, or {@link #NO_GROUND}. */
    private static int groundTop(WorldGenLevel level, int x, int z) {
        // The heightmap gives the first free Y, so the scan starts one below it. It steps down at
        // most 8 blocks past non-full blocks.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
            x, level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1, z);
        for (int i = 0; i < 8; i++) {
            if (level.getBlockState(pos).isCollisionShapeFullBlock(level, pos)) return pos.getY();
            pos.move(Direction.DOWN);
        }
        return NO_GROUND;
    }

    /** {@code true} for terrain blocks an oasis may be carved from. */
    private static boolean natural(BlockState state) {
        return state.is(BlockTags.SAND) || state.is(BlockTags.TERRACOTTA) || state.is(BlockTags.DIRT)
            || state.is(Blocks.GRAVEL) || state.is(Blocks.STONE) || state.is(Blocks.SANDSTONE)
            || state.is(Blocks.RED_SANDSTONE);
    }
}
