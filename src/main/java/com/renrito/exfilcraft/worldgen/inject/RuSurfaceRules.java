/*
 * Builds the mod's two surface-rule trees. overworld and nether each take a biome lookup and
 * return one rule that picks a block state per position. In every sequence the first entry that
 * yields a state wins, and ifTrue yields nothing when its condition fails. Block rules, water
 * checks and noise conditions are built once per call as locals and shared across branches, so the
 * order of entries, not only their conditions, decides which biome override wins. The overworld
 * tree tries an above-preliminary-surface branch for the listed overworld biomes, then ancient
 * delta argillite, ice-cave ceilings and cave floor crusts. The nether tree is one body gated by
 * biome and height.
 */
package com.renrito.exfilcraft.worldgen.inject;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Noises;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

import static net.minecraft.world.level.levelgen.SurfaceRules.ifTrue;
import static net.minecraft.world.level.levelgen.SurfaceRules.sequence;

/**
 * Hand-built surface rule trees for the mod's overworld and nether biomes.
 */
public final class RuSurfaceRules {
  /**
   * Holds only static builders, so the constructor is private and never called.
   */
  private RuSurfaceRules() {}

  /** Slope at or above which chalk cliffs show bare chalk. */
  private static final int CHALK_CLIFF_SLOPE = 3;

  // ──────────────────── noise parameters ────────────────────

  private static ResourceKey<NormalNoise.NoiseParameters> noise(String path) {
    // Keys a noise in the mod namespace; the noise conditions below refer to the noise by this key
    // rather than holding its parameters.
    return ResourceKey.create(Registries.NOISE, Identifier.fromNamespaceAndPath("exfilcraft", path));
  }

  /**
   * Drives the Joshua desert sand, outback terracotta bands, maple forest stone, old growth forest
   * floor, autumnal and dry bushland patches, and ancient delta argillite.
   */
  private static final ResourceKey<NormalNoise.NoiseParameters> SHIELD = noise("shield");
  private static final ResourceKey<NormalNoise.NoiseParameters> SURFACE_MEDIUM = noise("surface_medium");
  /**
   * Each use is a second test at zero nested inside a band of another noise, so only part of that
   * band passes and the patch edges break up.
   */
  private static final ResourceKey<NormalNoise.NoiseParameters> WEIGHTED = noise("weighted");

  // ──────────────────── biome keys ────────────────────

  private static ResourceKey<Biome> ru(String path) {
    // Builds a biome key in the mod namespace for the isBiome conditions below.
    return ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("exfilcraft", path));
  }

  /**
   * Several keys here, such as the sparse redwoods below, appear only in ALL_OVERWORLD and match
   * no biome-specific rule, so their top ends on the plain grass-at-water-line-over-dirt entry.
   */
  private static final ResourceKey<Biome> REDWOODS = ru("redwoods");
  private static final ResourceKey<Biome> SPARSE_REDWOODS = ru("sparse_redwoods");
  private static final ResourceKey<Biome> PINE_TAIGA = ru("pine_taiga");
  private static final ResourceKey<Biome> TOWERING_CLIFFS = ru("towering_cliffs");
  private static final ResourceKey<Biome> MAPLE_FOREST = ru("maple_forest");
  private static final ResourceKey<Biome> WILLOW_FOREST = ru("willow_forest");
  private static final ResourceKey<Biome> AUTUMNAL_MAPLE_FOREST = ru("autumnal_maple_forest");
  private static final ResourceKey<Biome> WINDSWEPT_MAPLE_FOREST = ru("windswept_maple_forest");
  private static final ResourceKey<Biome> MAGNOLIA_WOODLAND = ru("magnolia_woodland");
  private static final ResourceKey<Biome> ASHEN_WOODLAND = ru("ashen_woodland");
  private static final ResourceKey<Biome> BLACKWOOD_TAIGA = ru("blackwood_taiga");
  private static final ResourceKey<Biome> WISTERIA_GROVE = ru("wisteria_grove");
  private static final ResourceKey<Biome> JOSHUA_DESERT = ru("joshua_desert");
  private static final ResourceKey<Biome> SAGUARO_DESERT = ru("saguaro_desert");
  private static final ResourceKey<Biome> MUDDY_RIVER = ru("muddy_river");
  private static final ResourceKey<Biome> TROPICAL_RIVER = ru("tropical_river");
  private static final ResourceKey<Biome> COLD_RIVER = ru("cold_river");
  private static final ResourceKey<Biome> HYACINTH_DEEPS = ru("hyacinth_deeps");
  private static final ResourceKey<Biome> ROCKY_REEF = ru("rocky_reef");
  private static final ResourceKey<Biome> SPIRES = ru("spires");
  private static final ResourceKey<Biome> ANCIENT_DELTA = ru("ancient_delta");
  /**
   * These three cave biomes are absent from ALL_OVERWORLD, so only the cave ceiling and floor
   * branches at the end of overworld place blocks for them.
   */
  private static final ResourceKey<Biome> BIOSHROOM_CAVES = ru("bioshroom_caves");
  private static final ResourceKey<Biome> PRISMACHASM = ru("prismachasm");
  private static final ResourceKey<Biome> ICE_CAVES = ru("ice_caves");
  /**
   * Listed in ALL_OVERWORLD but named by no rule, so it gets the default grass over dirt and dirt
   * under the surface.
   */
  private static final ResourceKey<Biome> INFERNO = ru("inferno");
  /**
   * Matched only by the nether tree, whose outer condition lists these two with glistering meadow
   * and mycotoxic undergrowth.
   */
  private static final ResourceKey<Biome> INFERNAL_HOLT = ru("infernal_holt");
  private static final ResourceKey<Biome> BLACKSTONE_BASIN = ru("blackstone_basin");

  private static final ResourceKey<Biome> SILVER_BIRCH_FOREST = ru("silver_birch_forest");
  private static final ResourceKey<Biome> FROZEN_PINE_TAIGA = ru("frozen_pine_taiga");
  private static final ResourceKey<Biome> PINE_SLOPES = ru("pine_slopes");
  private static final ResourceKey<Biome> BOREAL_TAIGA = ru("boreal_taiga");
  private static final ResourceKey<Biome> COLD_BOREAL_TAIGA = ru("cold_boreal_taiga");
  private static final ResourceKey<Biome> OLD_GROWTH_BOREAL_TAIGA = ru("old_growth_boreal_taiga");
  private static final ResourceKey<Biome> GRASSLAND = ru("grassland");
  private static final ResourceKey<Biome> PRAIRIE = ru("prairie");
  private static final ResourceKey<Biome> SHRUBLAND = ru("shrubland");
  private static final ResourceKey<Biome> CLOVER_PLAINS = ru("clover_plains");
  private static final ResourceKey<Biome> FLOWER_FIELDS = ru("flower_fields");
  private static final ResourceKey<Biome> POPPY_FIELDS = ru("poppy_fields");
  private static final ResourceKey<Biome> HIGHLAND_FIELDS = ru("highland_fields");
  private static final ResourceKey<Biome> GRASSY_BEACH = ru("grassy_beach");
  private static final ResourceKey<Biome> GRAVEL_BEACH = ru("gravel_beach");
  private static final ResourceKey<Biome> TUNDRA = ru("tundra");
  private static final ResourceKey<Biome> ICY_HEIGHTS = ru("icy_heights");
  private static final ResourceKey<Biome> MARSH = ru("marsh");
  private static final ResourceKey<Biome> FEN = ru("fen");
  private static final ResourceKey<Biome> OLD_GROWTH_FOREST = ru("old_growth_forest");
  private static final ResourceKey<Biome> OLD_GROWTH_GOLDEN_BOREAL_TAIGA = ru("old_growth_golden_boreal_taiga");
  private static final ResourceKey<Biome> EUCALYPTUS_FOREST = ru("eucalyptus_forest");
  private static final ResourceKey<Biome> ORCHARD = ru("orchard");
  private static final ResourceKey<Biome> CHALK_CLIFFS = ru("chalk_cliffs");
  private static final ResourceKey<Biome> BAYOU = ru("bayou");
  private static final ResourceKey<Biome> OLD_GROWTH_BAYOU = ru("old_growth_bayou");
  private static final ResourceKey<Biome> FUNGAL_FEN = ru("fungal_fen");
  private static final ResourceKey<Biome> TROPICS = ru("tropics");
  private static final ResourceKey<Biome> BAOBAB_SAVANNA = ru("baobab_savanna");
  private static final ResourceKey<Biome> DRY_BUSHLAND = ru("dry_bushland");
  private static final ResourceKey<Biome> OUTBACK = ru("outback");
  private static final ResourceKey<Biome> RAINFOREST = ru("rainforest");
  private static final ResourceKey<Biome> SPARSE_RAINFOREST = ru("sparse_rainforest");
  private static final ResourceKey<Biome> MYCOTOXIC_UNDERGROWTH = ru("mycotoxic_undergrowth");
  private static final ResourceKey<Biome> GLISTERING_MEADOW = ru("glistering_meadow");
  private static final ResourceKey<Biome> CATHEDRAL_REDWOODS = ru("cathedral_redwoods");

  /** Overworld biomes whose above-surface rules this tree applies; the above-surface rules below are gated to these. */
  private static final ResourceKey<Biome>[] ALL_OVERWORLD = new ResourceKey[] {
    REDWOODS, SPARSE_REDWOODS, PINE_TAIGA, TOWERING_CLIFFS, MAPLE_FOREST, WILLOW_FOREST,
    AUTUMNAL_MAPLE_FOREST, WINDSWEPT_MAPLE_FOREST, MAGNOLIA_WOODLAND, ASHEN_WOODLAND, BLACKWOOD_TAIGA,
    WISTERIA_GROVE, JOSHUA_DESERT, SAGUARO_DESERT, MUDDY_RIVER, TROPICAL_RIVER, COLD_RIVER,
    HYACINTH_DEEPS, ROCKY_REEF, SPIRES, ANCIENT_DELTA, INFERNO, SILVER_BIRCH_FOREST,
    FROZEN_PINE_TAIGA, PINE_SLOPES, BOREAL_TAIGA, COLD_BOREAL_TAIGA, OLD_GROWTH_BOREAL_TAIGA,
    GRASSLAND, PRAIRIE, SHRUBLAND, CLOVER_PLAINS, FLOWER_FIELDS, POPPY_FIELDS, HIGHLAND_FIELDS,
    GRASSY_BEACH, GRAVEL_BEACH, TUNDRA, ICY_HEIGHTS, MARSH, FEN, OLD_GROWTH_FOREST,
    OLD_GROWTH_GOLDEN_BOREAL_TAIGA, EUCALYPTUS_FOREST, ORCHARD, CHALK_CLIFFS, BAYOU,
    OLD_GROWTH_BAYOU, FUNGAL_FEN, TROPICS, BAOBAB_SAVANNA, DRY_BUSHLAND, OUTBACK, RAINFOREST,
    SPARSE_RAINFOREST, CATHEDRAL_REDWOODS };

  /**
   * In these biomes the fallback top is peat grass at or above the water line and peat dirt below
   * it, and the under-surface layer is peat dirt. Biome entries placed earlier in the sequences
   * win first, such as the pine taiga coarse dirt and podzol patches or the fen pools.
   */
  private static final ResourceKey<Biome>[] SURFACE_PEAT = new ResourceKey[] {
    FEN, PINE_TAIGA, BLACKWOOD_TAIGA, COLD_BOREAL_TAIGA, BOREAL_TAIGA,
    OLD_GROWTH_BOREAL_TAIGA, OLD_GROWTH_GOLDEN_BOREAL_TAIGA, BAYOU };

  /**
   * Handled like the peat biomes, with silt grass and silt dirt. They are reached only where
   * earlier entries yield nothing, for example a Joshua desert column with shield below 0 or a
   * tropics column at y 65 or higher.
   */
  private static final ResourceKey<Biome>[] SURFACE_SILT = new ResourceKey[] {
    AUTUMNAL_MAPLE_FOREST, SILVER_BIRCH_FOREST, JOSHUA_DESERT, PRAIRIE, ORCHARD,
    TROPICS, DRY_BUSHLAND };

  // ──────────────────── rule helpers ────────────────────

  private static SurfaceRules.RuleSource block(Block block) {
    // Wraps the default state of a block as a rule that always yields that state.
    return SurfaceRules.state(block.defaultBlockState());
  }

  // ──────────────────── overworld tree ────────────────────

  public static SurfaceRules.RuleSource overworld(HolderGetter<Biome> biomes) {
    // Block rules are built once per call and shared by every branch that places the same block.
    var grass = block(Blocks.GRASS_BLOCK);
    var dirt = block(Blocks.DIRT);
    var coarseDirt = block(Blocks.COARSE_DIRT);
    var podzol = block(Blocks.PODZOL);
    var stone = block(Blocks.STONE);
    var deepslate = block(Blocks.DEEPSLATE);
    var cobblestone = block(Blocks.COBBLESTONE);
    var gravel = block(Blocks.GRAVEL);
    var sand = block(Blocks.SAND);
    var sandstone = block(Blocks.SANDSTONE);
    var snowBlock = block(Blocks.SNOW_BLOCK);
    // Powder snow is placed only at or above the water line: on frozen pine taiga tops where
    // powder snow noise is 0.35 to 0.6, and under the surface in the snowy biomes where it is 0.45
    // to 0.58.
    var powderSnow = block(Blocks.POWDER_SNOW);
    // Packed ice goes under ice cave ceilings, on ice cave floors above the deepslate band, and in
    // the very deep band of icy heights and spires.
    var packedIce = block(Blocks.PACKED_ICE);
    var blueIce = block(Blocks.BLUE_ICE);
    var mud = block(Blocks.MUD);
    var mycelium = block(Blocks.MYCELIUM);
    var terracotta = block(Blocks.TERRACOTTA);
    var redSand = block(Blocks.RED_SAND);
    var redSandstone = block(Blocks.RED_SANDSTONE);
    var water = block(Blocks.WATER);
    var mossyStone = block(ModBlocks.MOSSY_STONE.get());
    var ashenDirt = block(ModBlocks.ASHEN_DIRT.get());
    // Ash appears only where medium surface noise is at least 0.3 and the earlier 0.18 to 0.42
    // band with weighted noise at least 0 has not already given ashen dirt. For example, 0.35 with
    // weighted noise at -0.1 gives ash. Every other ashen woodland top is ashen dirt.
    var ash = block(ModBlocks.ASH.get());
    var siltPodzol = block(ModBlocks.SILT_PODZOL.get());
    var siltGrass = block(ModBlocks.SILT_GRASS_BLOCK.get());
    var siltDirt = block(ModBlocks.SILT_DIRT.get());
    var siltCoarseDirt = block(ModBlocks.SILT_COARSE_DIRT.get());
    var peatGrass = block(ModBlocks.PEAT_GRASS_BLOCK.get());
    var peatDirt = block(ModBlocks.PEAT_DIRT.get());
    var peatCoarseDirt = block(ModBlocks.PEAT_COARSE_DIRT.get());
    var peatPodzol = block(ModBlocks.PEAT_PODZOL.get());
    var peatMud = block(ModBlocks.PEAT_MUD.get());
    var argillite = block(ModBlocks.ARGILLITE.get());
    var argilliteGrass = block(ModBlocks.ARGILLITE_GRASS_BLOCK.get());
    // Chalk tops come from the slope condition at CHALK_CLIFF_SLOPE or from lying below the water
    // line; chalk grass is used only otherwise, and chalk also fills the very deep band below.
    var chalk = block(ModBlocks.CHALK.get());
    var chalkGrass = block(ModBlocks.CHALK_GRASS_BLOCK.get());

    // Water-level checks: the first still passes one block below the water surface, the second only at or above it.
    var aboveWater = SurfaceRules.waterBlockCheck(-1, 0);
    // Passes at or above the water height, one block higher than aboveWater. With a water height
    // of 63, a floor block at y 62 enters surface through aboveWater but fails here, so the
    // default entry gives dirt instead of grass. Snow, powder snow, peat, silt and chalk grass use
    // it the same way.
    var atWaterLine = SurfaceRules.waterBlockCheck(0, 0);

    // These biome overrides are inserted into both the surface and under-surface sequences, so
    // deserts, rivers and beaches keep one material through both. An entry whose inner condition
    // fails lets later entries run. Outback at shield 0.04: the ±0.025 band fails, and the ±0.06
    // band gives terracotta where weighted noise is at least 0; otherwise the shield ≥ 0.025
    // branch gives red sand. At shield -0.1 all three bands miss and the default grass or dirt
    // applies.
    var surfaceAndUnder = sequence(
      // ── biome overrides shared by the surface and under-surface layers ──
      ifTrue(
        SurfaceRules.isBiome(biomes, SPIRES, ICY_HEIGHTS),
        ifTrue(aboveWater, snowBlock)),
      ifTrue(
        SurfaceRules.isBiome(biomes, JOSHUA_DESERT),
        // Sand only where the shield noise is positive.
        ifTrue(
          SurfaceRules.noiseCondition2d(SHIELD, 0),
          sequence(ifTrue(SurfaceRules.ON_CEILING, sandstone), sand))),
      ifTrue(SurfaceRules.isBiome(biomes, SAGUARO_DESERT),
        sequence(ifTrue(SurfaceRules.ON_CEILING, sandstone), sand)),
      ifTrue(
        SurfaceRules.isBiome(biomes, MARSH),
        ifTrue(SurfaceRules.noiseCondition2d(Noises.SURFACE, 0), mud)),
      ifTrue(SurfaceRules.isBiome(biomes, MUDDY_RIVER), peatMud),
      ifTrue(
        SurfaceRules.isBiome(biomes, COLD_RIVER, GRAVEL_BEACH),
        sequence(ifTrue(SurfaceRules.ON_CEILING, stone), gravel)),
      ifTrue(
        SurfaceRules.isBiome(biomes, ROCKY_REEF, TROPICAL_RIVER, GRASSY_BEACH),
        sequence(ifTrue(SurfaceRules.ON_CEILING, sandstone), sand)),
      ifTrue(
        SurfaceRules.isBiome(biomes, TROPICS),
        ifTrue(
          SurfaceRules.not(SurfaceRules.yBlockCheck(VerticalAnchor.absolute(64), 0)),
          sequence(ifTrue(SurfaceRules.ON_CEILING, sandstone), sand))),
      ifTrue(
        SurfaceRules.isBiome(biomes, OUTBACK),
        sequence(
          ifTrue(SurfaceRules.noiseCondition2d(SHIELD, -0.025, 0.025), terracotta),
          ifTrue(
            SurfaceRules.noiseCondition2d(SHIELD, -0.06, 0.06),
            ifTrue(SurfaceRules.noiseCondition2d(WEIGHTED, 0), terracotta)),
          ifTrue(
            SurfaceRules.noiseCondition2d(SHIELD, 0.025),
            sequence(ifTrue(SurfaceRules.ON_CEILING, redSandstone), redSand)))),
      ifTrue(SurfaceRules.isBiome(biomes, BAOBAB_SAVANNA),
        ifTrue(SurfaceRules.noiseCondition2d(Noises.SURFACE, 0.25), terracotta)));

    // Top surface block, in priority order.
    var surface = sequence(
      // Frozen pine taiga: powder snow patches over snow.
      ifTrue(
        SurfaceRules.isBiome(biomes, FROZEN_PINE_TAIGA),
        sequence(
          ifTrue(
            SurfaceRules.noiseCondition2d(Noises.POWDER_SNOW, 0.35, 0.6),
            ifTrue(atWaterLine, powderSnow)),
          ifTrue(atWaterLine, snowBlock))),
      surfaceAndUnder,
      ifTrue(
        SurfaceRules.isBiome(biomes, TOWERING_CLIFFS),
        sequence(
          ifTrue(
            SurfaceRules.noiseCondition2d(Noises.SURFACE, 0.21),
            sequence(
              ifTrue(SurfaceRules.noiseCondition2d(Noises.SWAMP, 0.25), cobblestone),
              ifTrue(SurfaceRules.noiseCondition2d(Noises.SWAMP, 0), gravel),
              stone)),
          ifTrue(
            SurfaceRules.noiseCondition2d(Noises.SURFACE, -0.06),
            sequence(
              ifTrue(SurfaceRules.noiseCondition2d(Noises.SWAMP, 0.25), grass),
              ifTrue(SurfaceRules.noiseCondition2d(Noises.SWAMP, -0.25), coarseDirt),
              cobblestone)))),
      ifTrue(
        SurfaceRules.isBiome(biomes, MAPLE_FOREST),
        sequence(
          ifTrue(
            SurfaceRules.noiseCondition2d(SHIELD, 0.2),
            sequence(
              ifTrue(SurfaceRules.noiseCondition2d(Noises.SWAMP, 0.25), stone),
              ifTrue(SurfaceRules.noiseCondition2d(Noises.SWAMP, 0), mossyStone),
              stone)),
          ifTrue(
            SurfaceRules.noiseCondition2d(SHIELD, 0),
            sequence(
              ifTrue(SurfaceRules.noiseCondition2d(Noises.SWAMP, 0.25), grass),
              ifTrue(SurfaceRules.noiseCondition2d(Noises.SWAMP, -0.25), coarseDirt),
              mossyStone)))),
      ifTrue(
        SurfaceRules.isBiome(biomes, OLD_GROWTH_FOREST),
        sequence(
          ifTrue(SurfaceRules.noiseCondition2d(SHIELD, 0.4), coarseDirt),
          ifTrue(SurfaceRules.noiseCondition2d(SHIELD, 0.2), podzol))),
      // Pine taiga: patchy peat coarse dirt and peat podzol.
      ifTrue(
        SurfaceRules.isBiome(biomes, PINE_TAIGA),
        sequence(
          ifTrue(SurfaceRules.noiseCondition2d(Noises.SURFACE, 0.2), peatCoarseDirt),
          ifTrue(SurfaceRules.noiseCondition2d(Noises.SURFACE, -0.12), peatPodzol))),
      ifTrue(
        SurfaceRules.isBiome(biomes, AUTUMNAL_MAPLE_FOREST),
        ifTrue(
          SurfaceRules.noiseCondition2d(Noises.SURFACE, 0.15),
          sequence(
            ifTrue(SurfaceRules.noiseCondition2d(SHIELD, 0.25), siltPodzol),
            ifTrue(
              SurfaceRules.noiseCondition2d(SHIELD, 0.15),
              ifTrue(SurfaceRules.noiseCondition2d(WEIGHTED, 0), siltPodzol))))),
      ifTrue(SurfaceRules.isBiome(biomes, FEN), ifTrue(SurfaceRules.noiseCondition2d(Noises.SURFACE, 0.15), peatCoarseDirt)),
      // Ashen woodland: ash drifts on ashen dirt.
      ifTrue(
        SurfaceRules.isBiome(biomes, ASHEN_WOODLAND),
        sequence(
          ifTrue(
            SurfaceRules.noiseCondition2d(SURFACE_MEDIUM, 0.18, 0.42),
            ifTrue(SurfaceRules.noiseCondition2d(WEIGHTED, 0), ashenDirt)),
          ifTrue(SurfaceRules.noiseCondition2d(SURFACE_MEDIUM, 0.3), ash),
          ashenDirt)),
      ifTrue(SurfaceRules.isBiome(biomes, PINE_SLOPES), coarseDirt),
      // Redwood forest floor: podzol.
      ifTrue(SurfaceRules.isBiome(biomes, REDWOODS, CATHEDRAL_REDWOODS), podzol),
      ifTrue(
        SurfaceRules.isBiome(biomes, TUNDRA),
        sequence(
          ifTrue(SurfaceRules.noiseCondition2d(SURFACE_MEDIUM, 0.3), coarseDirt),
          ifTrue(
            SurfaceRules.noiseCondition2d(SURFACE_MEDIUM, 0.25),
            ifTrue(SurfaceRules.noiseCondition2d(WEIGHTED, 0), coarseDirt)))),
      // Chalk cliffs: bare chalk on steep slopes and below the water line, chalk grass elsewhere.
      ifTrue(
        SurfaceRules.isBiome(biomes, CHALK_CLIFFS),
        sequence(
          ifTrue(RuSlopeCondition.atLeast(CHALK_CLIFF_SLOPE), chalk),
          ifTrue(SurfaceRules.not(atWaterLine), chalk),
          chalkGrass)),
      // Bayou: peat mud patches below y 64.
      ifTrue(
        SurfaceRules.isBiome(biomes, BAYOU),
        ifTrue(
          SurfaceRules.not(SurfaceRules.yBlockCheck(VerticalAnchor.absolute(64), 0)),
          ifTrue(SurfaceRules.noiseCondition2d(Noises.SWAMP, 0), peatMud))),
      // Old growth bayou: widespread mud.
      ifTrue(
        SurfaceRules.isBiome(biomes, OLD_GROWTH_BAYOU),
        sequence(
          ifTrue(SurfaceRules.noiseCondition2d(Noises.SURFACE, -0.11), mud),
          ifTrue(SurfaceRules.noiseCondition2d(Noises.SWAMP, 0), mud))),
      // Fungal fen: mycelium patches.
      ifTrue(
        SurfaceRules.isBiome(biomes, FUNGAL_FEN),
        sequence(
          ifTrue(SurfaceRules.noiseCondition2d(Noises.SURFACE, 0.2), mycelium),
          ifTrue(SurfaceRules.noiseCondition2d(Noises.SURFACE, -0.06), ifTrue(SurfaceRules.noiseCondition2d(WEIGHTED, 0), mycelium)))),
      // Tropics: sand patches below y 65.
      ifTrue(
        SurfaceRules.isBiome(biomes, TROPICS),
        ifTrue(
          SurfaceRules.not(SurfaceRules.yBlockCheck(VerticalAnchor.absolute(65), 0)),
          ifTrue(
            SurfaceRules.noiseCondition2d(Noises.SWAMP, 0),
            sequence(ifTrue(SurfaceRules.ON_CEILING, sandstone), sand)))),
      // Dry bushland: silt coarse dirt patches.
      ifTrue(
        SurfaceRules.isBiome(biomes, DRY_BUSHLAND),
        ifTrue(
          SurfaceRules.noiseCondition2d(Noises.SURFACE, 0.15),
          sequence(
            ifTrue(SurfaceRules.noiseCondition2d(SHIELD, 0.25), siltCoarseDirt),
            ifTrue(
              SurfaceRules.noiseCondition2d(SHIELD, 0.15),
              ifTrue(SurfaceRules.noiseCondition2d(WEIGHTED, 0), siltCoarseDirt))))),
      // Baobab savanna: coarse dirt patches.
      ifTrue(
        SurfaceRules.isBiome(biomes, BAOBAB_SAVANNA),
        ifTrue(SurfaceRules.noiseCondition2d(Noises.SURFACE, 0.2), coarseDirt)),
      ifTrue(SurfaceRules.isBiome(biomes, SURFACE_PEAT), sequence(ifTrue(atWaterLine, peatGrass), peatDirt)),
      ifTrue(SurfaceRules.isBiome(biomes, SURFACE_SILT), sequence(ifTrue(atWaterLine, siltGrass), siltDirt)),
      sequence(ifTrue(atWaterLine, grass), dirt));

    // This is the layer just below the top block, reached through UNDER_FLOOR. Like surface, it
    // ends on an unconditional dirt entry, so both always yield a state and nothing after them in
    // a sequence runs for blocks that enter them. Inside surface, noise bands are tested high to
    // low. For towering cliffs, surface noise 0.1 skips the 0.21 band and enters the -0.06 band,
    // where swamp noise -0.3 gives cobblestone.
    var underSurface = sequence(
      // Powder snow pockets in the snowy biomes.
      ifTrue(
        SurfaceRules.isBiome(biomes, SPIRES, ICY_HEIGHTS, FROZEN_PINE_TAIGA),
        ifTrue(
          SurfaceRules.noiseCondition2d(Noises.POWDER_SNOW, 0.45, 0.58),
          ifTrue(atWaterLine, powderSnow))),
      surfaceAndUnder,
      ifTrue(SurfaceRules.isBiome(biomes, TOWERING_CLIFFS), ifTrue(SurfaceRules.noiseCondition2d(Noises.SURFACE, 0.225), stone)),
      ifTrue(SurfaceRules.isBiome(biomes, MAPLE_FOREST), ifTrue(SurfaceRules.noiseCondition2d(SHIELD, 0.175), stone)),
      ifTrue(SurfaceRules.isBiome(biomes, HYACINTH_DEEPS), stone),
      ifTrue(SurfaceRules.isBiome(biomes, ASHEN_WOODLAND), ashenDirt),
      ifTrue(SurfaceRules.isBiome(biomes, SURFACE_PEAT), peatDirt),
      ifTrue(SurfaceRules.isBiome(biomes, SURFACE_SILT), siltDirt),
      dirt);

    // Fen pools form only at y 62, since the first check passes from 62 up and the negated one
    // below 63, and only where swamp noise is at least 0. They come first among the floor entries,
    // so they beat the fen surface.
    var fenWater = ifTrue(
      SurfaceRules.isBiome(biomes, FEN),
      ifTrue(
        SurfaceRules.yBlockCheck(VerticalAnchor.absolute(62), 0),
        ifTrue(
          SurfaceRules.not(SurfaceRules.yBlockCheck(VerticalAnchor.absolute(63), 0)),
          ifTrue(SurfaceRules.noiseCondition2d(Noises.SWAMP, 0), water))));

    // Floors at or above one below the water height take surface. Deeper hyacinth deeps floors get
    // mossy stone where swamp noise is at least 0.15, else gravel. In the water-start branch,
    // chalk cliffs get chalk through the whole very deep band because that test precedes
    // UNDER_FLOOR; the deeper sandstone and packed ice apply only beyond the under-floor layer.
    // ON_CEILING puts sandstone, or stone over gravel, on a block directly under a ceiling. The
    // last floor entry runs only when both earlier entries yield nothing.
    var abovePrelimBody = sequence(
      ifTrue(SurfaceRules.ON_FLOOR, sequence(
        fenWater,
        ifTrue(aboveWater, surface),
        // Hyacinth deeps floor: mossy stone patches on gravel.
        ifTrue(
          SurfaceRules.isBiome(biomes, HYACINTH_DEEPS),
          sequence(
            ifTrue(SurfaceRules.noiseCondition2d(Noises.SWAMP, 0.15), mossyStone),
            gravel)))),
      ifTrue(SurfaceRules.waterStartCheck(-6, -1), sequence(
        ifTrue(
          SurfaceRules.VERY_DEEP_UNDER_FLOOR,
          ifTrue(SurfaceRules.isBiome(biomes, CHALK_CLIFFS), chalk)),
        ifTrue(SurfaceRules.UNDER_FLOOR, underSurface),
        ifTrue(SurfaceRules.DEEP_UNDER_FLOOR, ifTrue(SurfaceRules.isBiome(biomes, ROCKY_REEF, TROPICAL_RIVER, GRASSY_BEACH), sandstone)),
        ifTrue(SurfaceRules.VERY_DEEP_UNDER_FLOOR,
          sequence(
            ifTrue(SurfaceRules.isBiome(biomes, SAGUARO_DESERT), sandstone),
            ifTrue(SurfaceRules.isBiome(biomes, ICY_HEIGHTS, SPIRES), packedIce))))),
      // Remaining floors (rocky reef, muddy river).
      ifTrue(SurfaceRules.ON_FLOOR, sequence(
        ifTrue(SurfaceRules.isBiome(biomes, ROCKY_REEF), sequence(ifTrue(SurfaceRules.ON_CEILING, sandstone), sand)),
        ifTrue(SurfaceRules.isBiome(biomes, MUDDY_RIVER), peatMud))));

    // From six blocks above the world bottom upward, ancient delta floors where shield is at least
    // -0.12 get argillite grass at or above the water line and argillite below. Blocks within the
    // surface depth under a ceiling get argillite. Because this comes after the above-preliminary
    // branch, it only reaches blocks that branch left without a state.
    var ancientDelta = ifTrue(
      SurfaceRules.yBlockCheck(VerticalAnchor.aboveBottom(6), 0),
      sequence(
        ifTrue(
          SurfaceRules.UNDER_FLOOR,
          ifTrue(
            SurfaceRules.isBiome(biomes, ANCIENT_DELTA),
            ifTrue(
              SurfaceRules.ON_FLOOR,
              ifTrue(
                SurfaceRules.noiseCondition2d(SHIELD, -0.12),
                sequence(ifTrue(atWaterLine, argilliteGrass), argillite))))),
        ifTrue(SurfaceRules.UNDER_CEILING, ifTrue(SurfaceRules.isBiome(biomes, ANCIENT_DELTA), argillite))));

    // Packed ice within the surface depth under ice cave ceilings, with the same bottom limit as
    // the floor branch. It runs before the floor crust, so a block that is both under a ceiling
    // and on a floor gets packed ice.
    var iceCaveCeiling = ifTrue(
      SurfaceRules.yBlockCheck(VerticalAnchor.aboveBottom(6), 0),
      ifTrue(SurfaceRules.UNDER_CEILING, ifTrue(SurfaceRules.isBiome(biomes, ICE_CAVES), packedIce)));

    // A random per-position test named by the given string. It passes at y 0 and below, fails at y
    // 8 and above, and between them passes with a chance that falls linearly, for example about
    // half at y 4.
    var deepslateBand = SurfaceRules.verticalGradient(
      "minecraft:deepslate", VerticalAnchor.absolute(0), VerticalAnchor.absolute(8));
    // On cave floors from six above the bottom up, ice and bioshroom caves always get their crust,
    // and prismachasm does only where surface noise is at least 0.06. Other biomes yield nothing
    // here.
    var caves = ifTrue(
      SurfaceRules.yBlockCheck(VerticalAnchor.aboveBottom(6), 0),
      ifTrue(SurfaceRules.ON_FLOOR, sequence(
        ifTrue(
          SurfaceRules.isBiome(biomes, ICE_CAVES),
          caveCrust(deepslateBand, atWaterLine, packedIce, blueIce, stone, deepslate)),
        ifTrue(
          SurfaceRules.isBiome(biomes, BIOSHROOM_CAVES),
          caveCrust(
            deepslateBand, atWaterLine,
            block(ModBlocks.VIRIDESCENT_NYLIUM.get()), block(ModBlocks.DEEPSLATE_VIRIDESCENT_NYLIUM.get()),
            stone, deepslate)),
        // Prismachasm: prismoss patches on the cave floor.
        ifTrue(
          SurfaceRules.isBiome(biomes, PRISMACHASM),
          ifTrue(
            SurfaceRules.noiseCondition2d(Noises.SURFACE, 0.06),
            caveCrust(
              deepslateBand, atWaterLine,
              block(ModBlocks.PRISMOSS.get()), block(ModBlocks.DEEPSLATE_PRISMOSS.get()),
              stone, deepslate))))));

    // The above-preliminary branch runs first, so the argillite, ice ceiling and cave floor
    // branches only fill blocks it yields nothing for. A position matching no entry gets no state
    // from this tree.
    return sequence(
      ifTrue(SurfaceRules.abovePreliminarySurface(), ifTrue(SurfaceRules.isBiome(biomes, ALL_OVERWORLD), abovePrelimBody)),
      ancientDelta,
      iceCaveCeiling,
      caves);
  }

  /** Cave floor crust: inside the deepslate band the deep crust over deepslate, else the crust over stone; crust only where dry holds. */
  private static SurfaceRules.RuleSource caveCrust(
    SurfaceRules.ConditionSource deepslateBand,
    SurfaceRules.ConditionSource dry,
    SurfaceRules.RuleSource crust,
    SurfaceRules.RuleSource deepCrust,
    SurfaceRules.RuleSource stone,
    SurfaceRules.RuleSource deepslate
  ) {
    // For an ice cave floor at y -20, the band test passes, giving blue ice where dry holds and
    // deepslate where it fails. At y 30 the band test fails, giving packed ice over stone. Between
    // y 0 and 8 the result varies per position with the gradient.
    return sequence(
      ifTrue(deepslateBand, sequence(ifTrue(dry, deepCrust), deepslate)),
      sequence(ifTrue(dry, crust), stone));
  }

  // ──────────────────── nether tree ────────────────────

  public static SurfaceRules.RuleSource nether(HolderGetter<Biome> biomes) {
    var lava = block(Blocks.LAVA);
    var blackstone = block(Blocks.BLACKSTONE);
    var brimsproutNylium = block(ModBlocks.BRIMSPROUT_NYLIUM.get());
    var cobaltNylium = block(ModBlocks.COBALT_NYLIUM.get());
    var netherrack = block(Blocks.NETHERRACK);
    var glisteringNylium = block(ModBlocks.GLISTERING_NYLIUM.get());
    var glisteringWart = block(ModBlocks.GLISTERING_WART.get());
    var mycotoxicMoss = block(ModBlocks.MYCOTOXIC_MOSS.get());

    // Passes from y 31 upward; the nylium, wart and moss floors need it.
    var aboveLavaLevel = SurfaceRules.yBlockCheck(VerticalAnchor.absolute(31), 0);
    // Passes from y 32 upward; its negation limits lava to floors at y 31 and below where hole()
    // finds a surface depth of zero or less.
    var aboveLavaSurface = SurfaceRules.yBlockCheck(VerticalAnchor.absolute(32), 0);
    // Netherrack noise of 0.54 or more marks blackstone patches on basin and holt floors; the
    // negated test keeps mycotoxic moss off those spots.
    var netherrackNoise = SurfaceRules.noiseCondition2d(Noises.NETHERRACK, 0.54);
    // A state selector noise of 0 or more puts blackstone under ceilings in the basin and holt.
    var stateSelectorNoise = SurfaceRules.noiseCondition2d(Noises.NETHER_STATE_SELECTOR, 0.0);
    // Uses the same noise as netherrackNoise with a lower 0.45 cut, so glistering meadow floors
    // skip a wider area than mycotoxic ones.
    var meadowNoise = SurfaceRules.noiseCondition2d(Noises.NETHERRACK, 0.45);
    // Picks the wart or netherrack spots inside meadow and mycotoxic floors.
    var wartNoise = SurfaceRules.noiseCondition2d(Noises.NETHER_WART, 1.17);

    // Holt entries come first and cover non-floor blocks: those under ceilings outside the
    // under-floor layer, and those under floors below the top block. A floor that matches no floor
    // entry falls through to the basin tail. For example, a basin floor at y 30 with netherrack
    // noise below 0.54 gets blackstone there from UNDER_FLOOR. Holt floors below y 31 get a state
    // only from lava or the 0.54 blackstone patches, and meadow and mycotoxic floors there get one
    // only from lava.
    var body = sequence(
      ifTrue(
        SurfaceRules.isBiome(biomes, INFERNAL_HOLT),
        sequence(
          ifTrue(
            SurfaceRules.UNDER_CEILING,
            ifTrue(
              stateSelectorNoise,
              ifTrue(SurfaceRules.not(SurfaceRules.UNDER_FLOOR), blackstone))),
          ifTrue(SurfaceRules.UNDER_FLOOR, ifTrue(SurfaceRules.not(SurfaceRules.ON_FLOOR), ifTrue(netherrackNoise, blackstone))))),
      ifTrue(
        SurfaceRules.ON_FLOOR,
        sequence(
          ifTrue(
            SurfaceRules.not(aboveLavaSurface),
            ifTrue(SurfaceRules.hole(), lava)),
          ifTrue(
            SurfaceRules.isBiome(biomes, BLACKSTONE_BASIN),
            sequence(
              ifTrue(netherrackNoise, blackstone),
              ifTrue(aboveLavaLevel, cobaltNylium))),
          ifTrue(
            SurfaceRules.isBiome(biomes, INFERNAL_HOLT),
            sequence(
              ifTrue(netherrackNoise, blackstone),
              ifTrue(aboveLavaLevel, brimsproutNylium))),
          ifTrue(
            SurfaceRules.isBiome(biomes, GLISTERING_MEADOW),
            ifTrue(
              SurfaceRules.not(meadowNoise),
              ifTrue(
                aboveLavaLevel,
                sequence(
                  ifTrue(wartNoise, glisteringWart),
                  glisteringNylium)))),
          ifTrue(
            SurfaceRules.isBiome(biomes, MYCOTOXIC_UNDERGROWTH),
            ifTrue(
              SurfaceRules.not(netherrackNoise),
              ifTrue(
                aboveLavaLevel,
                sequence(
                  ifTrue(wartNoise, netherrack),
                  mycotoxicMoss)))))),
      ifTrue(
        SurfaceRules.isBiome(biomes, BLACKSTONE_BASIN),
        sequence(
          ifTrue(SurfaceRules.UNDER_CEILING, ifTrue(stateSelectorNoise, blackstone)),
          ifTrue(SurfaceRules.UNDER_FLOOR, blackstone))));
    // Only the mod's nether biomes, from y 6 up to y 121.
    return ifTrue(
      SurfaceRules.isBiome(biomes, INFERNAL_HOLT, BLACKSTONE_BASIN, GLISTERING_MEADOW, MYCOTOXIC_UNDERGROWTH),
      ifTrue(SurfaceRules.yBlockCheck(VerticalAnchor.absolute(6), 0),
        ifTrue(SurfaceRules.not(SurfaceRules.yBlockCheck(VerticalAnchor.absolute(122), 0)), body)));
  }
}
