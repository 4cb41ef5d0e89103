package com.renrito.exfilcraft.raid;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.archeology.block.LootVaseBlock;
import com.renrito.exfilcraft.block.RustyChestBlock;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.loot.GearTier;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.registry.ModArcheologyBlocks;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.entity.DecoratedPotBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.fml.loading.FMLPaths;

import org.jspecify.annotations.Nullable;

/**
 * Scatters JSON-defined schematics (ruins, forts, shrines ...) across a raid
 * map. Templates (.nbt / .schem) live in {@code config/exfilcraft/structures/world/templates};
 * each plugs into the raid via a JSON definition in {@code .../definitions}
 * (its id, file, dimensions, biomes, role), so a build is routed by biome and dimension.
 */
public final class WorldSchematics {

    private record LoadedFile(String name, SchematicSupport.Loaded loaded) {}
    private record Entry(WorldStructureDef def, List<LoadedFile> files) {}
    /** A placed pick: which definition and the concrete template to stamp. */
    private record Placement(Entry entry, LoadedFile file) {}

    private static final Map<String, Entry> BY_ID = new LinkedHashMap<>();
    /** Loose pool files an assembly can pull in, keyed by file name -> cached load.
        Separate from BY_ID: these are never scattered on their own. */
    private static final Map<String, SchematicSupport.Loaded> PIECES = new LinkedHashMap<>();

    private static final String TEMPLATES_DIR = "templates";
    private static final String DEFINITIONS_DIR = "definitions";
    /** Minimum spacing between scatter points. */
    private static final int MIN_GAP = 40;
    private static final int FEATURE_AVOID_RADIUS = 12;
    /** How far a jigsaw build's scatter point is kept off the bunkers. */
    private static final int JIGSAW_BUNKER_CLEARANCE = 96;
    private static final int SCATTER_EXTENT = 10;
    private static final int CONTESTED_SCATTER_EXTENT = 20;
    private static final int CONTESTED_PATROL_RADIUS = 8;

    /** The bunker footprints an assembled structure must keep clear, padded by {@code extra}. */
    private static List<PlacementPicker.Avoid> bunkerKeepOuts(RaidData data, int extra) {
        List<PlacementPicker.Avoid> out = new ArrayList<>(RaidClaims.bunkers(data, extra));
        return out;
    }

    /** Level-anchored overload: the bunker claims of the raid this level belongs to, or none
        off a raid level. */
    private static List<PlacementPicker.Avoid> bunkerKeepOuts(ServerLevel level) {
        // Off a raid level, or with no raid data, there are no bunker claims to keep clear.
        if (!ModDimensions.isRaidLevel(level.dimension())) return List.of();
        RaidData data = RaidData.get(level);
        return data == null ? List.of() : bunkerKeepOuts(data, 0);
    }

    private static boolean insideKeepOut(BlockPos p, List<PlacementPicker.Avoid> keepOut) {
        for (PlacementPicker.Avoid a : keepOut) {
            // The point is tested as a one-block footprint against each keep-out.
            if (a.overlapsFootprint(p.getX(), p.getZ(), p.getX(), p.getZ())) return true;
        }
        return false;
    }

    /** Which scatter pass is placing: the main friendly/contested pass, the decoration litter
        pass, or the End pillar pass with its own count. */
    private enum Pass { SCATTER, DECORATION, END_PILLAR }

    /** How far around a scatter point the terrain is worked: wider for the main pass than for
        the litter passes. */
    private static int terrainExtent(Pass pass) {
        // The main pass works a 20-block radius around each point. The decoration and pillar
        // passes work 10.
        return pass == Pass.SCATTER ? CONTESTED_SCATTER_EXTENT : SCATTER_EXTENT;
    }

    /** Whether a placement rolls contested: a coin flip for the dual role, otherwise whether the
        definition is contested at all. */
    private static boolean rollContested(RandomSource rng, WorldStructureDef d) {
        boolean friendly = d.roleMatches(WorldStructureDef.Category.FRIENDLY);
        boolean contested = d.roleMatches(WorldStructureDef.Category.CONTESTED);
        // A definition listing both friendly and contested flips a coin for each placement.
        if (friendly && contested) return rng.nextBoolean();
        return contested;
    }

    /** Which roles a pass places. The filter is membership rather than equality, so a definition
        listing several roles enters each matching pass, and end_pillar keeps its own budget. */
    private static boolean passAccepts(WorldStructureDef d, Pass pass) {
        return switch (pass) {
            // Membership, not equality, decides the pass, so one definition may be offered in
            // several passes.
            case SCATTER -> d.roleMatches(WorldStructureDef.Category.FRIENDLY)
                    || d.roleMatches(WorldStructureDef.Category.CONTESTED);
            case DECORATION -> d.roleMatches(WorldStructureDef.Category.DECORATION);
            case END_PILLAR -> d.roleMatches(WorldStructureDef.Category.END_PILLAR);
        };
    }

    private WorldSchematics() {}

    public static int count() { return BY_ID.size(); }

    public static void rescan(MinecraftServer server) {
        BY_ID.clear();
        PIECES.clear();
        ASSEMBLY_BOUNDS.clear();
        // The three caches are cleared before anything loads. A reload therefore never mixes old
        // templates, pieces or measured bounds with new ones.
        Path world = FMLPaths.CONFIGDIR.get().resolve("exfilcraft").resolve("structures").resolve("world");
        Path templates = world.resolve(TEMPLATES_DIR);
        Path definitions = world.resolve(DEFINITIONS_DIR);
        ensureFolders(world);

        DataFixer fixer = server.getFixerUpper();
        HolderGetter<Block> blockLookup = server.overworld().registryAccess().lookupOrThrow(Registries.BLOCK);

        List<WorldStructureDef> defs = loadDefinitions(definitions);
        int skipped = 0;
        for (WorldStructureDef def : defs) {
            String id = def.resolvedId();
            // Definitions arrive in file-name order and then array order. For a duplicate id, the
            // one from the earliest file wins.
            if (BY_ID.containsKey(id)) {
                ExfilCraft.LOGGER.warn("World structure definition id '{}' is duplicated; keeping the first", id);
                skipped++;
                continue;
            }
            // Load every file the definition names; an assembly's start piece is one of these.
            List<LoadedFile> loadedFiles = new ArrayList<>();
            for (String fileName : def.file()) {
                Path file = SchematicSupport.resolveTemplate(templates, fileName);
                if (file == null) {
                    ExfilCraft.LOGGER.warn("World structure '{}' references missing template '{}' (looked in {} for any extension); skipping that file", id, fileName, templates);
                    continue;
                }
                SchematicSupport.Loaded loaded = SchematicSupport.loadTemplate(file, fixer, blockLookup);
                // Null on a bad file; keep whatever else loaded.
                if (loaded != null) loadedFiles.add(new LoadedFile(fileName, loaded));
            }
            if (loadedFiles.isEmpty()) {
                ExfilCraft.LOGGER.warn("World structure '{}' has no usable template files; skipping", id);
                skipped++;
                continue;
            }
            BY_ID.put(id, new Entry(def, loadedFiles));
            // Load the interchangeable pieces an assembly can pull in. Cached flat, by file, and
            // loaded once however many pools list them.
            def.jigsaw().ifPresent(layout -> {
                for (String pieceName : layout.allFiles()) {
                    // A piece listed by several pools or definitions is loaded once. The first
                    // load under that file name is the one every assembly draws.
                    if (PIECES.containsKey(pieceName)) continue;
                    Path piece = SchematicSupport.resolveTemplate(templates, pieceName);
                    if (piece == null) {
                        ExfilCraft.LOGGER.warn("World structure '{}' lists jigsaw piece '{}' which is not in {}; the assembly will skip it", id, pieceName, templates);
                        continue;
                    }
                    SchematicSupport.Loaded loaded = SchematicSupport.loadTemplate(piece, fixer, blockLookup);
                    if (loaded != null) PIECES.put(pieceName, loaded);
                }
            });
        }
        // Log each assembly's measured reach and height at load.
        for (Entry e : BY_ID.values()) {
            if (e.def().jigsaw().isEmpty()) continue;
            // Bounds are measured only here, after every piece has loaded. This call also fills
            // the cache that placement reads later.
            int[] b = bounds(e.def());
            ExfilCraft.LOGGER.info("  assembled '{}': reach {} (asked {}), height {}",
                    e.def().resolvedId(), b[0],
                    e.def().jigsaw().get().effectiveDistance(), b[1]);
        }
        ExfilCraft.LOGGER.info("Loaded {} world-scatter definition(s) from {} ({} skipped){}",
                BY_ID.size(), definitions, skipped,
                PIECES.isEmpty() ? "" : " + " + PIECES.size() + " jigsaw piece(s)");
    }

    /** Stamp a build, support it and dress a crane spire. Returns every part of an assembly,
        or the single box of a one-piece build, so the callers that dress it get the whole build. */
    private static JigsawAssembler.@Nullable Result stamp(ServerLevel level, Entry e, LoadedFile file, BlockPos at, Rotation rotation, int yOffset) {
        return stamp(level, e, file, at, rotation, yOffset, false);
    }

    /** Stamp a build. With {@code deferSupport}, the terrain beard is left for the caller to lay
        in small follow-up ticks (see {@link DeferredWork}) instead of running inside this one. */
    private static JigsawAssembler.@Nullable Result stamp(ServerLevel level, Entry e, LoadedFile file, BlockPos at, Rotation rotation, int yOffset, boolean deferSupport) {
        WorldStructureDef d = e.def();
        boolean replaceFloor = d.replaceFloor();
        // The Nether start band only applies in a Nether raid.
        boolean netherBand = d.hasNetherBand() && isNetherRaid(level);
        BoundingBox box = SchematicSupport.placeTemplate(level, file.loaded.template(),
                file.loaded.baseY(), at, rotation, yOffset, level.getRandom(), 0, replaceFloor,
                netherBand, file.loaded.knownShape(), waterPlacement(level, d, at));
        // Null means the template could not be placed. No support, crane dressing or assembly
        // happens then.
        if (box == null) return null;
        // Break the build out to the open sky and support it up to just above its top.
        if (file.loaded().breakToSky()) {
            SchematicSupport.breakOutToSky(level, box);
            // A sky break-out is supported up to one above its top, whether or not the definition
            // otherwise grounds to terrain.
            TerrainBeard.support(level, box, box.maxY() + 1);
        }
        // Hang lights on a crane spire.
        if (CraneLantern.isCrane(d)) {
            CraneLantern.dress(level, box, level.getRandom());
        }
        JigsawLayout layout = d.jigsaw().orElse(null);
        if (layout == null) {
            // A water build that seats on the surface or stands on pilings gets no land support.
            if (!deferSupport && groundsToTerrain(d)) TerrainBeard.support(level, List.of(box));
            return new JigsawAssembler.Result(box, List.of(box));
        }
        // The start piece is already stamped at box. The assembler grows the rest from it and
        // keeps clear of this level's bunker claims. Its null result is returned as-is.
        JigsawAssembler.Result assembled = JigsawAssembler.assemble(
                level, layout, PIECES::get, file.loaded().template(), box, rotation,
                level.getRandom(), replaceFloor, netherBand, bunkerKeepOuts(level));
        // Support the whole build rather than the start piece.
        if (assembled != null && !deferSupport && groundsToTerrain(d)) TerrainBeard.support(level, assembled.parts());
        return assembled;
    }

    /** Water placement settings for a water-spawning definition, or null for a land build.
        Pilings take their palette from the level's dimension type at {@code at}. */
    private static SchematicSupport.@Nullable WaterPlacement waterPlacement(ServerLevel level, WorldStructureDef d, BlockPos at) {
        if (!d.waterSpawn()) return null;
        // Pilings take their palette from this map's dimension type, or the overworld raid type
        // when no map is found. Water builds without pilings always use the overworld raid
        // palette.
        RuinPalette pal = d.pilingsEnabled()
                ? RuinPalette.fromIds(d.pilingBlocks(), d.pilingFooting(), level,
                        mapFor(level).map(RaidMap::dimensionTypeKey).orElse(ModDimensions.RAID_TYPE), at)
                : RuinPalette.forDimension(ModDimensions.RAID_TYPE);
        return new SchematicSupport.WaterPlacement(
                d.seatsOnSurface(), d.clearWater(), d.pilingsEnabled(), pal);
    }

    /** Whether the build gets land support: always on land; in water only when it neither seats
        on the surface nor stands on pilings. */
    private static boolean groundsToTerrain(WorldStructureDef d) {
        // Land builds always get support. Water builds get it only when they are neither
        // surface-seated nor on pilings.
        return !d.waterSpawn() || (!d.seatsOnSurface() && !d.pilingsEnabled());
    }

    /** Spawn the contested patrol in a ring around the build, guardians or pillagers per the
        definition, keeping out of {@code footprint}. */
    private static void spawnGuards(ServerLevel raid, WorldStructureDef d, BlockPos at, @Nullable BoundingBox footprint) {
        int count = ExfilCraftConfig.PILLAGER_PATROL_SIZE.get();
        if (d.patrolGuardians()) {
            PillagerTower.spawnRingGuardians(raid, at, CONTESTED_PATROL_RADIUS, count, footprint);
        } else {
            PillagerTower.spawnRingPillagers(raid, at, CONTESTED_PATROL_RADIUS, count, footprint);
        }
    }

    /** The passes that run after a build is stamped: End spike crystals, rusty chests,
        container loot and End villagers. */
    private static void restampAll(ServerLevel level, JigsawAssembler.Result placed,
            boolean contested, WorldStructureDef def) {
        EndSpikeCrystals.apply(level, placed, def);
        // Rusty chests are rolled before the loot restamp.
        double chance = def.effectiveRustyChestChance();
        if (chance > 0.0) {
            Set<Long> rolled = new HashSet<>();
            for (BoundingBox part : placed.parts()) {
                lockChests(level, part, chance, rolled, !def.overrideAuthoredContainers());
            }
        }
        for (BoundingBox part : placed.parts()) restampContainers(level, part, contested, def);
        EndVillagers.populate(level, placed, def);
    }

    /**
     * Swap a share of the chests in {@code box} for locked rusty chests, clearing their contents
     * first. Facing and type are kept, and both halves of a double chest share one roll. With
     * {@code sparesAuthored}, only pairs that are empty loot containers are touched.
     */
    private static void lockChests(ServerLevel level, BoundingBox box, double chance, Set<Long> rolled, boolean sparesAuthored) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = box.minY(); y <= box.maxY(); y++) {
            for (int x = box.minX(); x <= box.maxX(); x++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    p.set(x, y, z);
                    if (!level.getBlockState(p).is(Blocks.CHEST)) continue;
                    BlockPos at = p.immutable();
                    // The set records every chest already seen, across all parts. A chest met
                    // again in a later part, or as an already-taken partner, is skipped.
                    if (!rolled.add(at.asLong())) continue;
                    // A double chest is rolled as a pair.
                    List<BlockPos> pair = new ArrayList<>(2);
                    pair.add(at);
                    BlockPos partner = chestPartner(level, at);
                    // The partner joins the pair only if it has not been rolled on its own yet.
                    // Otherwise this half is rolled alone.
                    if (partner != null && rolled.add(partner.asLong())) pair.add(partner);
                    // Keep chests with authored contents when sparing them.
                    if (sparesAuthored && !pairIsFillable(level, pair)) continue;
                    if (level.getRandom().nextDouble() >= chance) continue;
                    // Empty both halves before the swap.
                    for (BlockPos q : pair) {
                        BlockEntity be = level.getBlockEntity(q);
                        if (be instanceof Container c) {
                            c.clearContent();
                            be.setChanged();
                        }
                    }
                    // Read every facing/type first; replacing one half can change the other's type.
                    List<BlockState> before = new ArrayList<>(pair.size());
                    for (BlockPos q : pair) before.add(level.getBlockState(q));
                    for (int i = 0; i < pair.size(); i++) {
                        BlockState was = before.get(i);
                        BlockState now = ModBlocks.RUSTY_CHEST.get().defaultBlockState()
                                .setValue(ChestBlock.FACING, was.getValue(ChestBlock.FACING))
                                .setValue(ChestBlock.TYPE, was.getValue(ChestBlock.TYPE))
                                .setValue(RustyChestBlock.UNLOCKED, Boolean.FALSE);
                        // UPDATE_KNOWN_SHAPE skips neighbour shape updates. Placing one half
                        // therefore cannot re-pair or split the other before its own state is
                        // written.
                        level.setBlock(pair.get(i), now, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    }
                }
            }
        }
    }

    /** Both halves must be empty loot containers. */
    private static boolean pairIsFillable(ServerLevel level, List<BlockPos> pair) {
        for (BlockPos q : pair) if (!StructureGeometry.isEmptyLootContainer(level, q)) return false;
        return true;
    }

    /** The other half when {@code at} is part of a double chest, else null. The partner must be
        a chest facing the same way with the opposite half's type. */
    private static @Nullable BlockPos chestPartner(ServerLevel level, BlockPos at) {
        BlockState state = level.getBlockState(at);
        ChestType type = state.getValue(ChestBlock.TYPE);
        if (type == ChestType.SINGLE) return null;
        Direction facing = state.getValue(ChestBlock.FACING);
        // A RIGHT half's partner lies counter-clockwise of its facing, a LEFT half's clockwise.
        Direction toPartner = type == ChestType.RIGHT ? facing.getCounterClockWise() : facing.getClockWise();
        BlockPos other = at.relative(toPartner);
        BlockState os = level.getBlockState(other);
        if (!os.is(Blocks.CHEST)) return null;
        if (os.getValue(ChestBlock.FACING) != facing) return null;
        // A neighbour carrying the same half type is a separate chest, not this one's partner.
        return os.getValue(ChestBlock.TYPE) == type ? null : other;
    }

    /** Parse every definition JSON in {@code /definitions}. A file may hold one definition OR a
        JSON array of them. Bad files are logged and skipped without aborting the scan. */
    private static List<WorldStructureDef> loadDefinitions(Path dir) {
        List<WorldStructureDef> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.list(dir)) {
            // Files are sorted so definition order, and with it duplicate resolution and owed
            // priority, does not depend on directory listing order.
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                if (!Files.isRegularFile(file)) continue;
                // Only .json files are read, matched case-insensitively. Other files in the folder
                // are ignored.
                if (!file.getFileName().toString().toLowerCase().endsWith(".json")) continue;
                // A failed file only drops its own definitions, and the scan goes on.
                parseFile(file, out);
            }
        } catch (IOException e) {
            ExfilCraft.LOGGER.warn("Failed to list world-structure definitions {}: {}", dir, e.toString());
        }
        return out;
    }

    private static void parseFile(Path file, List<WorldStructureDef> out) {
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonElement root = JsonParser.parseReader(reader);
            List<JsonElement> elems = new ArrayList<>();
            if (root.isJsonArray()) {
                for (JsonElement e : root.getAsJsonArray()) elems.add(e);
            } else {
                elems.add(root);
            }
            // Each array element is parsed on its own, so one bad element does not drop its
            // neighbours.
            for (JsonElement el : elems) {
                DataResult<WorldStructureDef> parsed = WorldStructureDef.CODEC.parse(JsonOps.INSTANCE, el);
                Optional<WorldStructureDef> def = parsed.result();
                if (def.isPresent()) {
                    out.add(def.get());
                } else {
                    ExfilCraft.LOGGER.warn("Bad world-structure definition in {}: {}", file.getFileName(),
                            parsed.error().map(Object::toString).orElse("unknown error"));
                }
            }
        } catch (Exception e) {
            ExfilCraft.LOGGER.warn("Failed to read world-structure definitions {}: {}", file.getFileName(), e.toString());
        }
    }

    /** Create the world folders (templates + definitions) and drop a README on first run. */
    private static void ensureFolders(Path world) {
        try {
            Files.createDirectories(world.resolve(TEMPLATES_DIR));
            Files.createDirectories(world.resolve(DEFINITIONS_DIR));
            Path readme = world.resolve("README.txt");
            // An existing README is never overwritten, so local edits survive restarts.
            if (!Files.exists(readme)) {
                Files.writeString(readme, ROOT_README);
            }
        } catch (IOException e) {
            ExfilCraft.LOGGER.warn("Could not create world-schematic folders under {}: {}", world, e.toString());
        }
    }

    private static final String ROOT_README = """
            ExfilCraft — world scatter structures
            =====================================
            Structures are scattered across the raid using JSON DEFINITION files, so one build spawns in exactly
            the biomes/dimensions you list — no more copying a file into folders.

              templates/    drop your .nbt (structure block, Save mode) or .schem (WorldEdit Sponge) files here.
              definitions/  drop .json files here; each holds ONE definition or an ARRAY of them.

            A definition looks like:

              {
                "id": "cherry_shrine",          // optional; defaults to the file name
                "file": "cherry.schem",         // REQUIRED: a file in templates/
                "dimensions": ["overworld"],    // overworld | nether | end | deep_dark ; "*" = all.
                                                //   OMITTING THIS MEANS OVERWORLD ONLY. List every dimension a
                                                //   build belongs in; a build is not carried into the Nether or
                                                //   the End just because its biome list says "*".
                "biomes": ["cherry_grove"],     // biome ids, "#minecraft:is_forest" tags, or "*" for any.
                                                //   "~name" (or "!name") NEGATES an entry, so ["~forest"] means
                                                //   every biome EXCEPT forest and ["~forest","~desert"] drops
                                                //   both. Mix with positives too: ["#minecraft:is_forest",
                                                //   "~dark_forest"] = any forest but dark forest.
                "excludeBiomes": [],            // remove these from the allow-list ("*" minus a few)
                "role": "friendly",             // friendly (no enemies) | contested (pillager patrol) |
                                                //   decoration (own extra litter pass, no enemies) |
                                                //   end_pillar (a further pass of its own with its own count,
                                                //   for the End's big landforms, which should not eat the
                                                //   decoration budget) |
                                                //   any (the first three; end_pillar is opt-in only)
                                                //   also takes a list: ["friendly","contested"] enters just
                                                //   those passes; the pass that places it decides the patrol
                "weight": 10,                   // relative rarity within the eligible pool (higher = commoner)
                "showOnMap": false,             // surface it on the raid map (as a "?" until approached)
                "yOffset": 0,                   // vertical shift; NEGATIVE sinks it so only surface points show
                "netherStartMinY": 0,           // Nether start-height band (set both, max > min): seat the build
                "netherStartMaxY": 0,           //   at a random absolute Y in this range, the way Eternal Nether's
                                                //   own structures spawn, instead of on the roof-scan floor finder.
                                                //   Keeps a Nether build in the open interior on a netherrack beard
                                                //   rather than buried under an overhang. Ignored off the Nether.
                "replaceFloor": false,          // true = re-skin the build's lowest NATURAL layer (grass, dirt,
                                                //   sand, gravel, snow) to the ground it landed on, so a tent
                                                //   authored on a grass pad comes up on sand in the desert.
                                                //   Authored floors (planks, stone, wool) are never touched.
                                                //   Set it and the build can stay open to every biome.
                "mapColor": "#5CE1E6",          // map-marker colour when showOnMap: hex (#RRGGBB / 0xAARRGGBB)
                                                //   or a name (red green blue yellow gold orange purple magenta
                                                //   pink cyan aqua lime brown white light_gray gray black).
                                                //   OMIT for the default gold every marker uses.
                "overrideAuthoredContainers": true, // true = mod rolls loot into EVERY chest/barrel (replaces
                                                //   author-placed items); false = only fill EMPTY ones, keep
                                                //   hand-filled ones. Global worldStructureRestampLoot is the
                                                //   master switch (off = touch nothing).
                "unique": false,                // true = at most ONE of this structure per raid
                "guaranteed": false,            // true = force at least ONE per raid (pair with unique = exactly 1)
                "maxCount": 0,                  // cap: at most this many per raid (0 = unlimited; unique = 1)
                "minCount": 0                   // floor: force this many per raid (0 = none; guaranteed = 1).
                                                //   Same number in both = exactly that many.
              }

            ASSEMBLED STRUCTURES
            --------------------
            A build made of interchangeable pieces adds a "jigsaw" block. "file" then names the START piece, and
            wherever a piece carries a jigsaw block the named pool supplies the next one:

              {
                "id": "labyrinth",
                "file": "labyrinth_tower.nbt",  // the START piece
                "yOffset": -40,                 // sink it: the tower's top stays above ground, the maze does not
                "jigsaw": {
                  "maxDepth": 7,                // how many pieces deep from the start piece (default 4)
                  "maxDistance": 80,            // no piece may reach further than this from the start (default 80)
                  "leafPools": ["labyrinth/rooms"], // pools that attach WITHOUT costing a level of depth
                  "pools": {                    // pool name -> the template files that can fill it
                    "labyrinth/halls": [        // an entry may be weighted to bias the draw
                      { "file": "hall_with_rooms.nbt", "weight": 5 },
                      "hall_plain.nbt"          // a bare string is weight 1
                    ],
                    "labyrinth/rooms": ["room_0.nbt", "room_1.nbt"]
                  }
                }
              }

            Pool names are whatever the jigsaw blocks inside the templates point at, so the files never need
            editing; the namespace is optional when matching. A connector whose pool has no entry is a dead end
            and becomes its authored final_state, as does every connector that gets used, so no jigsaw block is
            ever left in the world. An assembly is NOT recorded piece by piece — only the definition and its
            point are — so it comes back a DIFFERENT SHAPE in the same place on each reset.

            WEIGHTS ARE THE MAIN DIAL for how a maze feels. Pieces are not all equal: of the labyrinth's eleven
            corridor types only five have a room attached, so an unweighted pool builds a maze that mostly opens
            into stone. "leafPools" is the second dial: a room hanging off a corridor is not the maze reaching
            further, and charging it a level of depth silently drops every room off a last-level corridor.
            Each assembly logs what it drew from each pool and how many connectors nothing would fit
            ("N piece(s) {halls=.., rooms=..}, M dead end(s)") — tune against that line, not by eye.

            The Overworld, the Nether and the End all run this pass (the Deep Dark does not — it is an enclosed
            cave with no open surface to site on). A definition that names no 'dimensions' is OVERWORLD ONLY, so
            a build reaches the Nether or the End only by saying so. Files load at SERVER START; add/edit them
            then run '/exfilcraft structures reload' (new layouts apply on each map's next reset).
            """;

    /** The gear tier of a definition's rank, or of rank 2 for an unknown id. */
    public static GearTier rankOf(String defId) {
        Entry e = BY_ID.get(defId);
        // An unknown id is ranked 2.
        int rank = e != null ? e.def().effectiveRank() : 2;
        return GearTier.ofLevel(rank);
    }

    public static void generate(ServerLevel raid, RaidData data) {
        generate(raid, data, null);
    }

    /** Scatter and stamp in one go. A {@code guard} point, when given, keeps a 48-block radius
        around it clear. */
    public static void generate(ServerLevel raid, RaidData data, @Nullable BlockPos guard) {
        if (!isScatterDim(raid)) return;
        if (BY_ID.isEmpty()) { data.setWorldSchematics(List.of()); return; }
        // Half the map size bounds how far from the origin points are tried.
        int half = mapFor(raid).orElseThrow().mapSize() / 2;
        int[] o = origin(raid);
        List<PlacementPicker.Avoid> avoid = avoidList(data);
        // The guard point keeps a 48-block radius clear in this build-form generate only.
        if (guard != null) avoid.add(new PlacementPicker.Avoid(guard.getX(), guard.getZ(), 48));
        List<PlacementPicker.Avoid> jigsawBunkers = bunkerKeepOuts(data, JIGSAW_BUNKER_CLEARANCE);
        List<WorldSchematic> out = new ArrayList<>();
        PlacementQuota quota = newQuota();
        // Passes run in order and share avoid and quota. Decoration can't land on a main build,
        // and a guaranteed definition already placed is not owed again.
        scatter(raid, o, half, avoid, out, countFor(raid, Pass.SCATTER), Pass.SCATTER, quota, jigsawBunkers);
        scatter(raid, o, half, avoid, out, countFor(raid, Pass.DECORATION), Pass.DECORATION, quota, jigsawBunkers);
        scatter(raid, o, half, avoid, out, countFor(raid, Pass.END_PILLAR), Pass.END_PILLAR, quota, jigsawBunkers);
        data.setWorldSchematics(out);
        ExfilCraft.LOGGER.info("Scattered {} world structure(s) for the {} raid ({} definitions loaded)",
                out.size(), mapFor(raid).map(RaidMap::id).orElse("?"), BY_ID.size());
        warnUnplacedGuarantees(raid, quota);
    }

    /** Measured reach and height per assembled definition id, cached until the next rescan. */
    private static final Map<String, int[]> ASSEMBLY_BOUNDS = new ConcurrentHashMap<>();

    /** Reach below and above a build's floor reserved when its true height is unknown. */
    private static final int BODY_DEPTH = 48;
    private static final int BODY_HEADROOM = 48;

    /** Chance a decorated pot becomes one of the themed loot vases instead. */
    private static final float POT_VASE_CHANCE = 0.5f;

    /** First order number given to the demand builds registered by {@link #rebuildDeferred}. */
    private static final int ORDER_BASE = 1_000_000;

    /** How far below a build's floor its claim reaches. */
    private static final int FOUNDATION_REACH = 12;

    private static boolean reachFitsPlayArea(ServerLevel raid, BlockPos p, WorldStructureDef def) {
        // A single-template build's own footprint is the whole story; only an assembly has a reach.
        if (def.jigsaw().isEmpty()) return true;
        int[] area = RaidManager.playAreaBounds(raid);
        // No announced play area means nothing to keep the build inside.
        if (area[2] <= 0) return true;
        int reach = reachBound(def);
        // The play area is read as a centre (area[0], area[1]) and a half-size area[2]. The offset
        // from the centre plus the reach must fit on both axes. For example, centre 0, half-size
        // 500 and reach 80 reject x = 430, because 430 + 80 > 500.
        return Math.abs(p.getX() - area[0]) + reach <= area[2]
                && Math.abs(p.getZ() - area[1]) + reach <= area[2];
    }

    /** The widest an assembly built here can spread, measured from the templates it can draw:
        the smaller of the connector distance and its depth times the widest piece. */
    private static int reachBound(WorldStructureDef def) {
        return bounds(def)[0];
    }

    /** The height an assembly is assumed to stand. */
    private static int reachHeight(WorldStructureDef def) {
        return bounds(def)[1];
    }

    private static int[] bounds(WorldStructureDef def) {
        com.renrito.exfilcraft.raid.JigsawLayout layout = def.jigsaw().orElse(null);
        if (layout == null) return new int[] { 0, 0 };
        // This is cached per id until the next rescan. It must not run before PIECES is fully
        // loaded, or a partial measurement would stick for the whole session. That is why rescan
        // logs bounds only after its loading loop.
        return ASSEMBLY_BOUNDS.computeIfAbsent(def.resolvedId(), id -> {
            int widest = 0;
            int tallest = 0;
            for (List<com.renrito.exfilcraft.raid.JigsawLayout.Piece> pool : layout.pools().values()) {
                for (var piece : pool) {
                    SchematicSupport.Loaded loaded = PIECES.get(piece.file());
                    if (loaded == null) continue;
                    Vec3i size = loaded.template().getSize();
                    widest = Math.max(widest, Math.max(size.getX(), size.getZ()));
                    tallest = Math.max(tallest, size.getY());
                }
            }
            int depth = layout.effectiveDepth();
            // Reach is the smaller of the connector limit and depth times the widest piece, with a
            // floor of 16. For example, widest 15, depth 4 and distance 80 give min(80, 60) = 60.
            // If no piece loaded, reach is the full distance.
            int reach = widest == 0 ? layout.effectiveDistance()
                    : Math.min(layout.effectiveDistance(), depth * widest);
            // Pools that never loaded fall back to the connector distance, and the height to
            // the default headroom.
            int height = tallest == 0 ? BODY_HEADROOM
                    : Math.min(BODY_HEADROOM, tallest * 2);
            return new int[] { Math.max(16, reach), Math.max(8, height) };
        });
    }

    private static @Nullable Placement pickEntry(RandomSource rng, ServerLevel raid, BlockPos p, Pass pass, PlacementQuota quota, boolean jigsawOk, boolean wet) {
        String dim = dimToken(raid);
        Holder<Biome> holder = biomeAt(raid, p.getX(), p.getY(), p.getZ());
        String path = holder.unwrapKey().map(k -> k.identifier().getPath()).orElse("");
        // Weighted pick over the definitions that allow this dimension + biome.
        List<Entry> pool = new ArrayList<>();
        int total = 0;
        for (Entry e : BY_ID.values()) {
            WorldStructureDef d = e.def();
            if (d.waterSpawn() != wet) continue;   // land builds take dry columns only, water builds submerged ones
            if (!passAccepts(d, pass)) continue;
            // Assemblies stay out of the bunker keep-outs.
            if (!jigsawOk && d.jigsaw().isPresent()) continue;
            if (!d.dimensionMatches(dim)) continue;
            if (!d.biomeMatches(holder, path)) continue;
            if (quota.full(d.resolvedId(), d.effectiveMax())) continue;
            pool.add(e);
            total += d.effectiveWeight();
        }
        if (pool.isEmpty()) return null;
        Entry chosen = pool.get(pool.size() - 1);
        // This is a weighted draw. For example, weights 10, 5 and 1 make a total of 16. A roll of
        // 12 becomes 2 after the first entry and -3 after the second, so the second entry wins.
        // chosen starts as the last entry as a fallback.
        int roll = rng.nextInt(total);
        for (Entry e : pool) {
            roll -= e.def().effectiveWeight();
            if (roll < 0) { chosen = e; break; }
        }

        // Every entry in BY_ID holds at least one file, because rescan skips definitions that
        // loaded none. This draw and get(0) elsewhere therefore never index an empty list.
        LoadedFile file = chosen.files().get(rng.nextInt(chosen.files().size()));
        return new Placement(chosen, file);
    }

    /** Give a decorated pot that has no loot table the loot vase contents. */
    private static void stampPot(ServerLevel raid, BlockPos pos) {
        // An existing table is left in place.
        if (raid.getBlockEntity(pos) instanceof DecoratedPotBlockEntity pot
                && pot.getLootTable() == null) {
            pot.setLootTable(LootVaseBlock.CONTENTS);
            pot.setChanged();
        }
    }

    private static Holder<Biome> biomeAt(ServerLevel raid, int x, int y, int z) {
        return raid.getChunkSource().getGenerator().getBiomeSource()
                .getNoiseBiome(x >> 2, y >> 2, z >> 2, raid.getChunkSource().randomState().sampler());
    }

    /** Configured table for the Overworld and Nether, or the End's own when this is the End. */
    private static String structureTable(ServerLevel raid, boolean contested, boolean barrel) {
        if (ModDimensions.isEndRaidLevel(raid.dimension())) {
            return barrel ? "exfilcraft:barrels/scatter_end" : "exfilcraft:chests/scatter_end";
        }
        if (barrel) {
            return contested ? ExfilCraftConfig.WORLD_CONTESTED_BARREL_LOOT_TABLE.get()
                    : ExfilCraftConfig.WORLD_FRIENDLY_BARREL_LOOT_TABLE.get();
        }
        return contested ? ExfilCraftConfig.WORLD_CONTESTED_CHEST_LOOT_TABLE.get()
                : ExfilCraftConfig.WORLD_FRIENDLY_CHEST_LOOT_TABLE.get();
    }

    /**
     * Re-stamp loot on every chest/barrel in {@code box}, set dig tables on brushable blocks and
     * turn some decorated pots into loot vases. Gated by the global {@code worldStructureRestampLoot}
     * switch; without {@code overrideAuthoredContainers} only empty containers get a table.
     */
    private static void restampContainers(ServerLevel raid, BoundingBox box, boolean contested, WorldStructureDef def) {
        // With the global switch off, no container, pot or brushable is touched.
        if (!ExfilCraftConfig.WORLD_STRUCTURE_RESTAMP_LOOT.get()) return;
        boolean override = def.overrideAuthoredContainers();
        var chestTable = lootKey(structureTable(raid, contested, false));
        var barrelTable = lootKey(structureTable(raid, contested, true));
        var digTable = def.digTable().map(WorldSchematics::lootKey).orElse(null);
        var fossilTable = def.fossilTable().map(WorldSchematics::lootKey).orElse(null);
        // Without the pot opt-in, pots are never turned into vases.
        boolean convertPots = def.convertPots();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = box.minY(); y <= box.maxY(); y++) {
            for (int x = box.minX(); x <= box.maxX(); x++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    p.set(x, y, z);
                    BlockState st = raid.getBlockState(p);
                    boolean isChest = com.renrito.exfilcraft.raid.StructureGeometry.isLootChest(st);
                    // A block counted as a loot chest is never also treated as a barrel.
                    boolean isBarrel = !isChest && st.is(Blocks.BARREL);
                    if (st.is(Blocks.DECORATED_POT)) {
                        // Half the pots, on average, become a vase, split evenly across the three
                        // vase blocks. The rest keep any loot table they already had.
                        if (convertPots && raid.getRandom().nextFloat() < POT_VASE_CHANCE) {
                            Block vase = switch (raid.getRandom().nextInt(3)) {
                                case 0  -> ModArcheologyBlocks.LOOT_VASE.get();
                                case 1  -> ModArcheologyBlocks.LOOT_VASE_CREEPER.get();
                                default -> ModArcheologyBlocks.LOOT_VASE_GREEN.get();
                            };
                            com.renrito.exfilcraft.raid.StructureGeometry.set(raid, p.immutable(), vase.defaultBlockState());
                        } else {
                            stampPot(raid, p.immutable());
                        }
                        continue;
                    }
                    // Brushable blocks get the dig table, or the fossil table on fossiliferous dirt.
                    if (st.getBlock() instanceof BrushableBlock) {
                        boolean bone = st.is(ModArcheologyBlocks.FOSSILIFEROUS_DIRT.get());
                        stampDig(raid, p.immutable(), bone ? fossilTable : digTable);
                        continue;
                    }
                    if (!isChest && !isBarrel) continue;
                    // Chests and barrels each roll their own table.
                    var table = isChest ? chestTable : barrelTable;
                    if (table == null) continue;
                    // Without override, only empty loot containers get a table, and hand-filled
                    // ones keep their items.
                    if (!override && !StructureGeometry.isEmptyLootContainer(raid, p)) continue;   // retain hand-filled loot
                    StructureGeometry.stampLootTable(raid, p.immutable(), table);
                }
            }
        }
    }

    /** Set a brushable block's loot table. */
    private static void stampDig(ServerLevel raid, BlockPos pos, ResourceKey<LootTable> table) {
        // A missing dig or fossil table leaves the block as authored.
        if (table == null) return;
        if (raid.getBlockEntity(pos) instanceof BrushableBlockEntity be) {
            // Each brushable block gets its own seed.
            be.setLootTable(table, raid.getRandom().nextLong());   // seeded roll
            be.setChanged();
        }
    }

    private static ResourceKey<LootTable> lootKey(String id) {
        Identifier loc = Identifier.tryParse(id);
        // An unparsable id gives null. Callers skip chests, barrels or brushables whose table is
        // null.
        return loc == null ? null : ResourceKey.create(Registries.LOOT_TABLE, loc);
    }

    public static void rebuild(ServerLevel raid, RaidData data) {
        if (!isScatterDim(raid)) return;
        // Raise any Nether build recorded below its seat floor first.
        healSeats(raid, data);
        for (WorldSchematic ws : data.worldSchematics()) {
            placeOne(raid, ws);
        }
    }

    /** Register every recorded build as a demand build, stamped on demand through
        {@link #placeOneDeferred}. */
    public static void rebuildDeferred(ServerLevel raid, RaidData data) {
        if (!isScatterDim(raid)) return;
        healSeats(raid, data);
        int order = ORDER_BASE;
        for (WorldSchematic ws : data.worldSchematics()) {
            // A demand build's warm area covers an assembly's reach as well as its recorded
            // footprint.
            int[] h = warmHalfExtent(ws);
            // Order numbers start at ORDER_BASE and rise in record order.
            DemandBuilds.register(raid, data, "schematic", ws.x(), ws.z(), h[0], h[1], order++,
                    () -> placeOneDeferred(raid, ws));
        }
    }

    /** The lowest Y a Nether band build may be seated at: its band minimum, or just above the
        world floor with room for an assembly's body to hang below. */
    private static int netherSeatFloor(ServerLevel raid, WorldStructureDef d) {
        int hangs = d.jigsaw().isPresent() ? BODY_DEPTH : 0;
        // This is the band minimum or five blocks above the world floor, whichever is higher. An
        // assembly also reserves BODY_DEPTH below its seat. For example, minY -64 and a band
        // minimum of 0 give 0 for a single piece, and -11 would be raised to 0 as well. For an
        // assembly the floor term is -11.
        return Math.max(d.netherStartMinY(), raid.getMinY() + 5 + hangs);
    }

    /**
     * Lift every Nether band build recorded below its seat floor up to that floor. A correctly
     * seated list is left untouched.
     */
    private static void healSeats(ServerLevel raid, RaidData data) {
        if (!isNetherRaid(raid)) return;
        // The list is copied only once a build actually needs raising.
        List<WorldSchematic> out = null;
        List<WorldSchematic> all = data.worldSchematics();
        for (int i = 0; i < all.size(); i++) {
            WorldSchematic ws = all.get(i);
            Entry e = BY_ID.get(ws.name());
            if (e == null || !e.def().hasNetherBand()) continue;
            int minSeat = netherSeatFloor(raid, e.def());
            if (ws.y() < minSeat) {
                // The list is copied on the first build that needs raising. A list with nothing to
                // raise is never rewritten.
                if (out == null) out = new ArrayList<>(all);
                out.set(i, ws.withY(minSeat));
                ExfilCraft.LOGGER.warn("{} was placed at y{}, below its seat floor of y{} -- raised. "
                                + "Its body reached under the world floor there.",
                        ws.name(), ws.y(), minSeat);
            }
        }
        // Store the corrected seats.
        if (out != null) data.setWorldSchematics(out);
    }

    /** Whether this raid's dimension type runs the scatter: the Overworld, Nether and End raid types. */
    private static boolean isScatterDim(ServerLevel raid) {
        // With no map, the level runs no scatter.
        return mapFor(raid).map(m -> {
            ResourceKey<DimensionType> t = m.dimensionTypeKey();
            return t.equals(ModDimensions.RAID_TYPE)
                    || t.equals(ModDimensions.RAID_NETHER_TYPE)
                    || t.equals(ModDimensions.RAID_END_TYPE);
        }).orElse(false);
    }

    /** This dimension's content token, or {@code overworld} when we have no map for it. */
    private static String dimToken(ServerLevel raid) {
        return mapFor(raid).map(RaidMap::content).orElse("overworld");
    }
    private static PlacementPicker.SurfaceFinder surfaceFinderFor(RaidMap map) {
        return RaidManager.scatterSurfaceFinder(map);
    }

    /** The footprint check per map: an island check in the End, the scatter validator in the
        Overworld, flat dry ground elsewhere. */
    private static PlacementPicker.FootprintValidator validatorFor(ServerLevel raid, RaidMap map) {
        // The End uses the island validator, the overworld raid type uses the scatter validator,
        // and other types use flat dry ground.
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE)) {
            return RaidManager.endIslandValidator(raid);
        }
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE)) return RaidManager.scatterValidator(raid);
        return RaidManager.flatDryValidator(raid);
    }

    private static int countFor(ServerLevel raid, Pass pass) {
        boolean end = mapFor(raid).map(m -> m.dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE)).orElse(false);
        return switch (pass) {
            case SCATTER -> end ? ExfilCraftConfig.END_WORLD_STRUCTURE_COUNT.get() : ExfilCraftConfig.WORLD_STRUCTURE_COUNT.get();
            case DECORATION -> end ? ExfilCraftConfig.END_WORLD_DECORATION_COUNT.get() : ExfilCraftConfig.WORLD_DECORATION_COUNT.get();
            // Outside the End the pillar pass gets a count of 0 and returns at once.
            case END_PILLAR -> end ? ExfilCraftConfig.END_WORLD_PILLAR_COUNT.get() : 0;
        };
    }

    /** Avoids for the recorded scatter builds. */
    private static List<PlacementPicker.Avoid> avoidList(RaidData data) {
        List<PlacementPicker.Avoid> avoid = new ArrayList<>();
        for (WorldStructure ws : data.worldStructures()) {
            avoid.add(new PlacementPicker.Avoid(ws.x(), ws.z(), FEATURE_AVOID_RADIUS));
        }
        for (RuinedPortal rp : data.ruinedPortals()) {
            avoid.add(new PlacementPicker.Avoid(rp.x(), rp.z(), FEATURE_AVOID_RADIUS));
        }
        avoid.addAll(schematicAvoids(data));
        return avoid;
    }

    private static int[] origin(ServerLevel raid) {
        return RaidManager.effectiveOrigin(raid);
    }

    private static Optional<RaidMap> mapFor(ServerLevel raid) {
        // The map id is the dimension path after its first slash. A path with no slash has no map.
        String path = raid.dimension().identifier().getPath();
        int slash = path.indexOf('/');
        if (slash < 0) return Optional.empty();
        return RaidMapRegistry.get(path.substring(slash + 1));
    }

    // ── Plan / build split ─────────────────────────────

    /**
     * PLAN form: choose the scatter sites with {@code finder} and record them into
     * {@code data.worldSchematics} without stamping; jigsaw assemblies are planned for the later build.
     */
    public static void plan(ServerLevel raid, RaidData data, PlacementPicker.SurfaceFinder finder, RandomSource rng) {
        if (!isScatterDim(raid)) return;
        if (BY_ID.isEmpty()) { data.setWorldSchematics(List.of()); return; }
        int half = mapFor(raid).orElseThrow().mapSize() / 2;
        int[] o = origin(raid);
        // Avoids are loaded once here and grown as sites are chosen, so two picks can't stack footprints.
        List<PlacementPicker.Avoid> avoid = avoidList(data);
        List<PlacementPicker.Avoid> jigsawBunkers = bunkerKeepOuts(data, JIGSAW_BUNKER_CLEARANCE);
        List<WorldSchematic> out = new ArrayList<>();
        var quota = newQuota();
        int salt = data.resetSalt();
        planScatter(raid, rng, o, half, avoid, out, countFor(raid, Pass.SCATTER), Pass.SCATTER, finder, quota, jigsawBunkers, salt);
        planScatter(raid, rng, o, half, avoid, out, countFor(raid, Pass.DECORATION), Pass.DECORATION, finder, quota, jigsawBunkers, salt);
        planScatter(raid, rng, o, half, avoid, out, countFor(raid, Pass.END_PILLAR), Pass.END_PILLAR, finder, quota, jigsawBunkers, salt);
        data.setWorldSchematics(out);
        warnUnplacedGuarantees(raid, quota);
    }

    private static void planScatter(ServerLevel raid, RandomSource rng, int[] o, int half, List<PlacementPicker.Avoid> avoid, List<WorldSchematic> out, int count, Pass pass, PlacementPicker.SurfaceFinder canBuild, PlacementQuota quota, List<PlacementPicker.Avoid> jigsawBunkers, int salt) {
        planScatter(raid, rng, o, half, avoid, out, count, pass, canBuild, quota, jigsawBunkers, salt, false);
    }

    /** With {@code owedOnly}, only definitions still owed by the quota are placed. */
    private static void planScatter(ServerLevel raid, RandomSource rng, int[] o, int half, List<PlacementPicker.Avoid> avoid, List<WorldSchematic> out, int count, Pass pass, PlacementPicker.SurfaceFinder canBuild, PlacementQuota quota, List<PlacementPicker.Avoid> jigsawBunkers, int salt, boolean owedOnly) {
        if (count <= 0) return;
        if (owedOnly && !quota.anyOwed()) return;
        for (var s : PlacementPicker.placeSized(raid, o[0], o[1], half, count, MIN_GAP, avoid, canBuild, terrainExtent(pass), validatorFor(raid, mapFor(raid).orElseThrow()), (level, p) -> sizeAt(raid, rng, p, pass, quota, owedOnly, jigsawBunkers), s -> quota.place(s.value().pl().entry().def().resolvedId()))) {
            Chosen c = s.value();
            // The record is written before the assembly is planned. The plan is keyed by the same
            // site.
            out.add(record(c.pl(), s.pos(), c.rotation(), c.contested()));
            // Reserve the whole footprint, from below the floor to its top.
            avoid.add(new PlacementPicker.Avoid(s.pos().getX(), s.pos().getZ(), s.hx(), s.hz(),
                    s.pos().getY() - s.below(), s.pos().getY() + s.above()));
            planJigsawAssembly(raid, rng, c, s.pos(), salt, jigsawBunkers);
        }
    }

    private record Chosen(Placement pl, Rotation rotation, boolean contested) {}

    /**
     * Pick a definition for a candidate point and size its footprint, or null when nothing fits
     * there. Owed definitions are tried first; with {@code owedOnly} nothing else is.
     */
    private static PlacementPicker.Sized<Chosen> sizeAt(ServerLevel raid, RandomSource rng, BlockPos p, Pass pass, PlacementQuota quota, boolean owedOnly, List<PlacementPicker.Avoid> jigsawBunkers) {
        // Points inside a padded bunker keep-out may still take single-piece builds, but not
        // assemblies.
        boolean jigsawOk = !insideKeepOut(p, jigsawBunkers);
        // Water builds only take submerged columns, land builds only dry ones.
        boolean wet = RaidManager.isSubmergedColumn(raid, p.getX(), p.getZ());
        // Owed definitions get the first claim on a point. The weighted pick runs only when
        // nothing owed fits and owedOnly is off.
        Placement pl = pickOwed(rng, raid, p, pass, quota, jigsawOk, wet);
        if (pl == null && !owedOnly) pl = pickEntry(rng, raid, p, pass, quota, jigsawOk, wet);
        if (pl == null) return null;
        // An assembly's reach must stay inside the play area.
        if (!reachFitsPlayArea(raid, p, pl.entry().def())) return null;
        Rotation rotation = SchematicSupport.ROTATIONS[rng.nextInt(SchematicSupport.ROTATIONS.length)];
        // Only Nether band builds in a Nether raid move off the candidate point here.
        BlockPos site = bandSite(raid, pl, p);
        int[] fb = footprintBox(pl, rotation);
        if (!waterFits(raid, pl, site, fb)) return null;
        // Only the main pass rolls contested.
        boolean contested = pass == Pass.SCATTER && rollContested(rng, pl.entry().def());
        // The footprint below the site is FOUNDATION_REACH and above it is the build's height.
        return new PlacementPicker.Sized<>(new Chosen(pl, rotation, contested), site, fb[0], fb[1], FOUNDATION_REACH, fb[2]);
    }

    /** Whether every column under a water build's footprint is deep enough: a surface-seated
        build needs depth for its keel, a sunk one for its body; at least three blocks either way. */
    private static boolean waterFits(ServerLevel raid, Placement pl, BlockPos site, int[] fb) {
        WorldStructureDef d = pl.entry().def();
        if (!d.waterSpawn()) return true;
        // A surface-seated build needs max(3, 1 - yOffset) blocks of water. For example, yOffset
        // -4 needs 5. A sunk build needs max(3, height + yOffset - 1). For example, height 10 and
        // yOffset -2 need 7.
        int need = d.seatsOnSurface() ? Math.max(3, 1 - d.yOffset()) : Math.max(3, fb[2] + d.yOffset() - 1);
        // Every column of the rotated footprint is checked, (2*hx+1) by (2*hz+1) columns, and one
        // shallow column rejects the site.
        for (int dx = -fb[0]; dx <= fb[0]; dx++) {
            for (int dz = -fb[1]; dz <= fb[1]; dz++) {
                if (RaidManager.waterDepthAt(raid, site.getX() + dx, site.getZ() + dz) < need) return false;
            }
        }
        return true;
    }

    // ── Build form ─────────────────────────────

    /** Scatter and stamp each site as it is chosen. */
    private static void scatter(ServerLevel raid, int[] o, int half, List<PlacementPicker.Avoid> avoid, List<WorldSchematic> out, int count, Pass pass, PlacementQuota quota, List<PlacementPicker.Avoid> jigsawBunkers) {
        scatter(raid, o, half, avoid, out, count, pass, quota, jigsawBunkers, false);
    }
    /** With {@code owedOnly}, only definitions still owed by the quota are placed. */
    private static void scatter(ServerLevel raid, int[] o, int half, List<PlacementPicker.Avoid> avoid, List<WorldSchematic> out, int count, Pass pass, PlacementQuota quota, List<PlacementPicker.Avoid> jigsawBunkers, boolean owedOnly) {
        if (count <= 0) return;
        if (owedOnly && !quota.anyOwed()) return;
        RaidMap map = mapFor(raid).orElseThrow();
        for (var s : PlacementPicker.placeSized(raid, o[0], o[1], half, count, MIN_GAP, avoid, surfaceFinderFor(map), terrainExtent(pass), validatorFor(raid, map), (level, p) -> sizeAt(raid, raid.getRandom(), p, pass, quota, owedOnly, jigsawBunkers), s -> quota.place(s.value().pl().entry().def().resolvedId()))) {
            Chosen c = s.value();
            BlockPos site = s.pos();
            // One piece or many, the passes that follow get every part.
            JigsawAssembler.Result placedBuild = stamp(raid, c.pl().entry(), c.pl().file(), site, c.rotation(), c.pl().entry().def().yOffset());
            if (placedBuild == null) {
                ExfilCraft.LOGGER.warn("World structure '{}' was picked for {},{} but would not stamp; that slot is lost for this raid", c.pl().entry().def().resolvedId(), site.getX(), site.getZ());
                continue;
            }
            restampAll(raid, placedBuild, c.contested(), c.pl().entry().def());
            if (c.contested()) spawnGuards(raid, c.pl().entry().def(), site, placedBuild.patrol());
            out.add(record(c.pl(), site, c.rotation(), c.contested()));
            avoid.add(new PlacementPicker.Avoid(site.getX(), site.getZ(), s.hx(), s.hz(),
                    site.getY() - s.below(), site.getY() + s.above()));
        }
    }

    private static void warnUnplacedGuarantees(ServerLevel raid, PlacementQuota quota) {
        Map<String, Integer> owed = quota.stillOwed();
        if (owed.isEmpty()) return;
        String dim = dimToken(raid);
        List<String> missed = new ArrayList<>();
        for (var e : owed.entrySet()) {
            // Shortfalls belonging to other dimensions are dropped here. Their guarantees are
            // checked by their own raid.
            Entry def = BY_ID.get(e.getKey());
            // Only this dimension's shortfall is worth a warning: another dimension's
            // guarantee was never going to place here.
            if (def != null && def.def().dimensionMatches(dim)) missed.add(e.getKey() + " x" + e.getValue());
        }
        if (missed.isEmpty()) return;
        ExfilCraft.LOGGER.warn("Guaranteed world structure(s) NOT placed in the {} raid: {}. "
                        + "They are offered only at the {} scatter points this pass chose and must "
                        + "match role, dimension AND biome there, so one pinned to a single biome can "
                        + "lose every draw. Raise worldStructureCount, or widen the definition's biomes.",
                dim, String.join(", ", missed),
                countFor(raid, Pass.SCATTER) + countFor(raid, Pass.DECORATION)
                        + countFor(raid, Pass.END_PILLAR));
    }

    /** Owed minimums from the loaded definitions. */
    private static PlacementQuota newQuota() {
        PlacementQuota quota = new PlacementQuota();
        for (Entry e : BY_ID.values()) {
            // Each definition's minimum is registered. A zero minimum leaves it owing nothing.
            quota.require(e.def().resolvedId(), e.def().effectiveMin());
        }
        return quota;
    }

    /**
     * The first owed definition that fits this point, or null. No weight is rolled here: an owed
     * entry must place wherever it fits, as long as role, water, dimension and biome match.
     */
    private static @Nullable Placement pickOwed(RandomSource rng, ServerLevel raid, BlockPos p, Pass pass, PlacementQuota quota, boolean jigsawOk, boolean wet) {
        // Nothing owed is the common case, so it costs no biome lookup.
        if (!quota.anyOwed()) return null;
        String dim = dimToken(raid);
        Holder<Biome> holder = biomeAt(raid, p.getX(), p.getY(), p.getZ());
        String path = holder.unwrapKey().map(k -> k.identifier().getPath()).orElse("");
        // This takes the first owed definition in load order that fits, with no weight roll.
        for (Entry e : BY_ID.values()) {
            WorldStructureDef d = e.def();
            if (!quota.owes(d.resolvedId())) continue;
            if (d.waterSpawn() != wet) continue;
            if (!passAccepts(d, pass)) continue;
            if (!jigsawOk && d.jigsaw().isPresent()) continue;
            if (!d.dimensionMatches(dim)) continue;
            if (!d.biomeMatches(holder, path)) continue;
            LoadedFile file = e.files().get(rng.nextInt(e.files().size()));
            return new Placement(e, file);
        }
        return null;
    }

    private static WorldSchematic record(Placement pl, BlockPos p, Rotation rotation, boolean contested) {
        WorldStructureDef d = pl.entry().def();
        // The same footprint the placement gate tested.
        int[] box = footprintBox(pl, rotation);
        // The file name is kept as the variant, so a rebuild picks the same template by name.
        return new WorldSchematic(p.getX(), p.getY(), p.getZ(), d.resolvedId(),
                rotation.ordinal(), contested, d.yOffset(), d.showOnMap(), pl.file().name(), 0, box[0], box[1], box[2]);
    }

    /**
     * Half-extents of the rotated template plus its height. An assembly's height also covers
     * its measured reach height, since its tallest piece need not be the start file.
     */
    private static int[] footprintBox(Placement pl, Rotation rotation) {
        Vec3i size = pl.file().loaded().template().getSize();
        boolean turned = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
        int spanX = turned ? size.getZ() : size.getX();
        int spanZ = turned ? size.getX() : size.getZ();
        Optional<JigsawLayout> layout = pl.entry().def().jigsaw();
        // Half-extents are half the rotated span plus one. For example, a span of 15 gives 8. A
        // 90-degree turn swaps the X and Z spans first.
        if (layout.isPresent()) return new int[] { spanX / 2 + 1, spanZ / 2 + 1, Math.max(size.getY(), reachHeight(pl.entry().def())) };
        return new int[] { spanX / 2 + 1, spanZ / 2 + 1, size.getY() };
    }

    /**
     * The box a recorded build claims: its footprint from below the floor to its top, widened to
     * an assembly's reach and height.
     */
    public static @Nullable BoundingBox claim(WorldSchematic ws) {
        // A record with no half-extent falls back to its radius, then to 12.
        int hx = ws.halfX() > 0 ? ws.halfX() : (ws.radius() > 0 ? ws.radius() : 12);
        int hz = ws.halfZ() > 0 ? ws.halfZ() : (ws.radius() > 0 ? ws.radius() : 12);
        // The claim is measured from the build's floor, the site Y plus its yOffset. It reaches
        // FOUNDATION_REACH below and the recorded height above, or BODY_HEADROOM when no height
        // was recorded.
        int floor = ws.y() + ws.yOffset();
        int lo = floor - FOUNDATION_REACH;
        int hi = ws.height() > 0 ? floor + ws.height() : floor + BODY_HEADROOM;
        Entry e = BY_ID.get(ws.name());
        if (e != null && e.def().jigsaw().isPresent()) {
            int reach = reachBound(e.def());
            // The claim is widened to a square of the reach only when the reach exceeds the larger
            // half-extent. Assemblies also reserve BODY_DEPTH below the floor.
            if (reach > Math.max(hx, hz)) {
                hx = reach;
                hz = reach;
            }
            lo = Math.min(lo, floor - BODY_DEPTH);
            hi = Math.max(hi, floor + reachHeight(e.def()));
        }
        return new BoundingBox(
                ws.x() - hx, lo, ws.z() - hz,
                ws.x() + hx, hi, ws.z() + hz);
    }

    /**
     * Avoids for every recorded build, plus a wider one for an assembly whose reach exceeds its
     * recorded footprint.
     */
    public static List<PlacementPicker.Avoid> schematicAvoids(RaidData data) {
        List<PlacementPicker.Avoid> out = new ArrayList<>();
        for (WorldSchematic ws : data.worldSchematics()) {
            int hx = ws.halfX() > 0 ? ws.halfX() : (ws.radius() > 0 ? ws.radius() : 12);
            int hz = ws.halfZ() > 0 ? ws.halfZ() : (ws.radius() > 0 ? ws.radius() : 12);
            // Measured from the build's floor, not the recorded surface point.
            int floor = ws.y() + ws.yOffset();
            int top = ws.height() > 0 ? floor + ws.height() : floor + BODY_HEADROOM;
            out.add(new PlacementPicker.Avoid(ws.x(), ws.z(), hx, hz, floor - FOUNDATION_REACH, top));
            Entry e = BY_ID.get(ws.name());
            if (e == null) { continue; }
            Optional<JigsawLayout> layout = e.def().jigsaw();
            if (layout.isEmpty()) continue;
            int reach = reachBound(e.def());
            // The extra avoid is added once the reach exceeds the smaller half-extent. The
            // footprint avoid above always stays as well.
            if (reach <= Math.min(hx, hz)) continue;
            out.add(new PlacementPicker.Avoid(ws.x(), ws.z(), reach, reach, floor - BODY_DEPTH, floor + reachHeight(e.def())));
        }
        return out;
    }

    // ── Jigsaw assemblies, planned ahead of the build ─────────────────────

    /** A planned assembly: the start piece's box and every piece hung from it. */
    public record PlannedAssembly(BoundingBox startBox, List<JigsawAssembler.PlannedPiece> pieces) {}

    /** Planned assemblies keyed by dimension, reset salt and site, so two placements of the same
     *  layout never answer for each other. */
    private static final Map<String, PlannedAssembly> PLANNED_ASSEMBLIES = new ConcurrentHashMap<>();

    private static String assemblyKey(ServerLevel raid, int resetSalt, int x, int z) {
        return raid.dimension().identifier() + "#" + resetSalt + "#" + x + "," + z;
    }

    /** Forget every planned assembly of this raid's dimension. */
    public static void clearPlannedAssemblies(ServerLevel raid) {
        String prefix = raid.dimension().identifier() + "#";
        // The trailing '#' keeps one dimension's prefix from also matching another dimension whose
        // id only starts with it.
        PLANNED_ASSEMBLIES.keySet().removeIf(k -> k.startsWith(prefix));
    }

    /** The boxes a planned assembly occupies, the start piece first, or null when none is planned. */
    public static @Nullable List<BoundingBox> plannedAssemblyBoxes(ServerLevel raid, int resetSalt, WorldSchematic ws) {
        PlannedAssembly a = PLANNED_ASSEMBLIES.get(assemblyKey(raid, resetSalt, ws.x(), ws.z()));
        if (a == null) return null;
        java.util.List<BoundingBox> out = new java.util.ArrayList<>(a.pieces().size() + 1);
        out.add(a.startBox());
        for (JigsawAssembler.PlannedPiece p : a.pieces()) out.add(p.box());
        return out;
    }

    private static void planJigsawAssembly(ServerLevel raid, RandomSource rng, Chosen c, BlockPos at, int salt, List<PlacementPicker.Avoid> jigsawBunkers) {
        WorldStructureDef def = c.pl().entry().def();
        JigsawLayout layout = def.jigsaw().orElse(null);
        if (layout == null) return;
        StructureTemplate template = c.pl().file().loaded().template();
        int baseY = c.pl().file().loaded().baseY();
        boolean netherBand = def.hasNetherBand() && isNetherRaid(raid);
        // Seat the start piece where the build will stamp it: centred over the site.
        var st = new StructurePlaceSettings().setRotation(c.rotation()).setIgnoreEntities(false);
        BoundingBox zero = template.getBoundingBox(st, BlockPos.ZERO);
        // floorDiv keeps the centre correct when a rotated box has negative coordinates at ZERO.
        // For example, minX -15 and maxX 0 give -8, where plain division would give -7 and shift
        // the build one block.
        int boxCx = Math.floorDiv(zero.minX() + zero.maxX(), 2);
        int boxCz = Math.floorDiv(zero.minZ() + zero.maxZ(), 2);
        // A Nether band build keeps its seat; everything else sits on the noise-probed ground.
        int surfY = netherBand ? at.getY() : JigsawAssembler.noiseProbe(raid).groundY(at.getX(), at.getZ());
        // The start piece's origin sits one block under the probed ground, less the template's
        // base row, plus the definition's yOffset. This is where stamp would seat it.
        BlockPos origin = new BlockPos(at.getX() - boxCx, surfY - 1 - baseY + def.yOffset(), at.getZ() - boxCz);
        BoundingBox startBox = zero.moved(origin.getX(), origin.getY(), origin.getZ());
        var pieces = JigsawAssembler.plan(raid, layout, PIECES::get, template, startBox,
                c.rotation(), rng, netherBand, jigsawBunkers);
        // The key carries the reset salt, so a plan from an earlier reset of the same map never
        // matches a later build at the same x,z.
        PLANNED_ASSEMBLIES.put(assemblyKey(raid, salt, at.getX(), at.getZ()),
                new PlannedAssembly(startBox, java.util.List.copyOf(pieces)));
    }

    public static int[] warmHalfExtent(WorldSchematic ws) {
        int hx = ws.halfX() > 0 ? ws.halfX() : (ws.radius() > 0 ? ws.radius() : 12);
        int hz = ws.halfZ() > 0 ? ws.halfZ() : (ws.radius() > 0 ? ws.radius() : 12);
        Entry e = BY_ID.get(ws.name());
        if (e != null && e.def().jigsaw().isPresent()) {
            int reach = reachBound(e.def());
            hx = Math.max(hx, reach);
            hz = Math.max(hz, reach);
        }
        return new int[] { hx, hz };
    }

    /** Whether this raid's scatter builds are stamped on demand. */
    public static boolean isDemandBuilt(ServerLevel raid) {
        return isScatterDim(raid);
    }

    /** Stamp ONE recorded schematic plus every per-structure loot/effect pass it needs,
     * scheduled as deferred follow-ups so the work spreads across server ticks (see {@link DeferredWork}).
     */
    private static void placeOneDeferred(ServerLevel raid, WorldSchematic ws) {
        Entry e = BY_ID.get(ws.name());
        if (e == null) {
            ExfilCraft.LOGGER.warn("World structure '{}' no longer defined; skipping rebuild", ws.name());
            return;
        }
        LoadedFile file = resolveVariant(e, ws.variant());
        // The rotation was recorded as a Rotation ordinal and is read back as an index into
        // ROTATIONS. The two round-trip only while ROTATIONS stays in enum order. floorMod wraps
        // any out-of-range stored value.
        Rotation rotation = SchematicSupport.ROTATIONS[Math.floorMod(ws.rotation(), SchematicSupport.ROTATIONS.length)];
        BlockPos at = new BlockPos(ws.x(), ws.y(), ws.z());
        // A planned assembly is stamped exactly as planned.
        PlannedAssembly planned = PLANNED_ASSEMBLIES.remove(assemblyKey(raid,
                RaidData.get(raid).resetSalt(), ws.x(), ws.z()));
        // A plan found for a definition that is no longer an assembly is ignored, and the build
        // stamps as a single piece.
        if (planned != null && e.def().jigsaw().isPresent()) {
            stampPlannedDeferred(raid, ws, e, file, rotation, planned);
            return;
        }
        // deferSupport leaves the terrain beard to the follow-ups below, one part each, instead of
        // doing it all in this tick.
        JigsawAssembler.Result placedBuild = stamp(raid, e, file, at, rotation, ws.yOffset(), true);
        if (placedBuild == null) {
            ExfilCraft.LOGGER.warn("World structure '{}' would not stamp at {},{},{}; its map marker will point at nothing for the rest of this window", ws.name(), at.getX(), at.getY(), at.getZ());
        }
        // Follow-ups keep the same order as restampAll: crystals, then rusty chests, then the loot
        // restamp, then villagers. Support is laid before all of them.
        List<Runnable> follow = new ArrayList<>();
        if (placedBuild != null) {
            // Support is laid one part per follow-up.
            if (groundsToTerrain(e.def())) {
                for (BoundingBox part : placedBuild.parts()) {
                    follow.add(() -> TerrainBeard.support(raid, List.of(part)));
                }
            }
            JigsawAssembler.Result built = placedBuild;
            follow.add(() -> EndSpikeCrystals.apply(raid, built, e.def()));
            double chance = e.def().effectiveRustyChestChance();
            if (chance > 0.0) {
                // One rolled set is shared by every part's follow-up, so a double chest split
                // across two part boxes is rolled only once.
                var rolled = new HashSet<Long>();
                boolean sparesAuthored = !e.def().overrideAuthoredContainers();
                for (BoundingBox part : placedBuild.parts()) {
                    follow.add(() -> lockChests(raid, part, chance, rolled, sparesAuthored));
                }
            }
            // The same loot pass a freshly scattered build gets, one part per follow-up.
            for (BoundingBox part : placedBuild.parts()) {
                follow.add(() -> restampContainers(raid, part, ws.contested(), e.def()));
            }
            follow.add(() -> EndVillagers.populate(raid, built, e.def()));
        }
        // The patrol spawns even when the stamp failed. It then has no footprint to keep out of.
        if (ws.contested()) {
            // The patrol keeps out of the rebuilt footprint.
            follow.add(() -> spawnGuards(raid, e.def(), at, placedBuild == null ? null : placedBuild.patrol()));
        }

        DeferredWork.submitNext(raid, follow);
    }

    /**
     * Stamp a planned assembly's start piece now and queue every planned piece, socket
     * resolution, support and loot pass as follow-up work.
     */
    private static void stampPlannedDeferred(ServerLevel raid, WorldSchematic ws, Entry e, LoadedFile file, Rotation rotation, PlannedAssembly planned) {
        BlockPos at = new BlockPos(ws.x(), ws.y(), ws.z());
        boolean netherBand = e.def().hasNetherBand() && isNetherRaid(raid);
        boolean replaceFloor = e.def().replaceFloor();
        BoundingBox startBox = SchematicSupport.placeTemplate(raid, file.loaded().template(),
                file.loaded().baseY(), at, rotation, ws.yOffset(), raid.getRandom(), 0, replaceFloor,
                netherBand, file.loaded().knownShape(), waterPlacement(raid, e.def(), at));
        if (startBox == null) {
            ExfilCraft.LOGGER.warn("Planned build '{}' entrance failed to place at {}; skipping", ws.name(), at);
            return;
        }
        // The entrance breaks out to the open sky too.
        if (file.loaded().breakToSky()) {
            SchematicSupport.breakOutToSky(raid, startBox);
        }
        if (CraneLantern.isCrane(e.def())) {
            CraneLantern.dress(raid, startBox, raid.getRandom());
        }

        // The planned pieces follow the start piece by however far it landed from its plan.
        int deltaY = startBox.minY() - planned.startBox().minY();
        java.util.List<BoundingBox> parts = new java.util.ArrayList<>(planned.pieces().size() + 1);
        parts.add(startBox);
        for (JigsawAssembler.PlannedPiece p : planned.pieces()) parts.add(p.box().moved(0, deltaY, 0));
        List<Runnable> follow = new ArrayList<>();
        // One piece per follow-up; each piece sees every other part as a sibling.
        List<JigsawAssembler.PlannedPiece> ps = planned.pieces();
        for (int i = 0; i < ps.size(); i++) {
            JigsawAssembler.PlannedPiece p = ps.get(i);
            int ownIdx = i + 1;
            follow.add(() -> {
                List<BoundingBox> siblings = new ArrayList<>(parts);
                // remove(int) drops by index, not by value, so this takes out this piece's own box
                // and leaves the start box and every other piece as siblings. ownIdx is i + 1
                // because parts holds the start box at index 0.
                siblings.remove(ownIdx);
                JigsawAssembler.stampPlanned(raid, PIECES::get, p, deltaY, siblings, replaceFloor,
                        netherBand);
            });
        }
        // The start piece's origin, derived back from where placeTemplate put its box.
        BoundingBox zero = file.loaded().template()
                .getBoundingBox(new StructurePlaceSettings().setRotation(rotation), BlockPos.ZERO);
        // This recovers the placement origin from the stamped box: origin = box min - box min at
        // ZERO under the same rotation. The socket pass needs the origin, not the box.
        BlockPos startOrigin = new BlockPos(startBox.minX() - zero.minX(),
                startBox.minY() - zero.minY(), startBox.minZ() - zero.minZ());
        // Sockets are queued after every piece's stamp. A connector is then resolved only once
        // whatever might attach to it has been placed.
        follow.add(() -> JigsawAssembler.resolveSockets(raid, file.loaded().template(),
                startOrigin, rotation));
        for (JigsawAssembler.PlannedPiece p : planned.pieces()) {
            follow.add(() -> JigsawAssembler.resolveSockets(raid, PIECES::get, p, deltaY));
        }
        if (groundsToTerrain(e.def())) {
            for (BoundingBox part : parts) {
                follow.add(() -> TerrainBeard.support(raid, List.of(part)));
            }
        }
        follow.add(() -> EndSpikeCrystals.apply(raid, parts, e.def()));
        double chance = e.def().effectiveRustyChestChance();
        if (chance > 0.0) {
            var rolled = new HashSet<Long>();
            boolean sparesAuthored = !e.def().overrideAuthoredContainers();
            for (BoundingBox part : parts) {
                follow.add(() -> lockChests(raid, part, chance, rolled, sparesAuthored));
            }
        }
        for (BoundingBox part : parts) {
            follow.add(() -> restampContainers(raid, part, ws.contested(), e.def()));
        }
        follow.add(() -> EndVillagers.populate(raid, parts, e.def()));
        if (ws.contested()) {
            follow.add(() -> spawnGuards(raid, e.def(), at, startBox));
        }
        DeferredWork.submitNext(raid, follow);
    }

    /** Stamp one recorded build and all its passes at once. */
    private static void placeOne(ServerLevel raid, WorldSchematic ws) {
        Entry e = BY_ID.get(ws.name());
        if (e == null) {
            ExfilCraft.LOGGER.warn("World structure '{}' no longer defined; skipping rebuild", ws.name());
            return;
        }
        LoadedFile file = resolveVariant(e, ws.variant());
        Rotation rotation = SchematicSupport.ROTATIONS[Math.floorMod(ws.rotation(), SchematicSupport.ROTATIONS.length)];
        BlockPos at = new BlockPos(ws.x(), ws.y(), ws.z());
        JigsawAssembler.Result placedBuild = stamp(raid, e, file, at, rotation, ws.yOffset());
        if (placedBuild != null) {
            restampAll(raid, placedBuild, ws.contested(), e.def());
        }
        if (ws.contested()) {
            // The patrol keeps out of the build footprint.
            spawnGuards(raid, e.def(), at, placedBuild == null ? null : placedBuild.patrol());
        }
    }

    /** Every definition id currently loaded. */
    public static Set<String> ids() {
        // This is a read-only view, and it reflects any later rescan.
        return Collections.unmodifiableSet(BY_ID.keySet());
    }

    /**
     * Stamp {@code id} at {@code at} with a random rotation and run its loot passes, using a
     * random variant when {@code variant} is negative, else the indexed one (clamped). Returns the
     * file used, or null for an unknown id.
     */
    public static @Nullable String spawnById(ServerLevel level, String id, BlockPos at, int variant) {
        Entry e = BY_ID.get(id);
        if (e == null) return null;
        LoadedFile file = pickVariant(e, variant, level);
        Rotation rotation = SchematicSupport.ROTATIONS[level.getRandom().nextInt(SchematicSupport.ROTATIONS.length)];
        JigsawAssembler.Result placedBuild = stamp(level, e, file, at, rotation, e.def().yOffset());
        if (placedBuild != null) {
            // A manual spawn is never contested and gets no patrol.
            restampAll(level, placedBuild, /*contested*/ false, e.def());
        }
        return file.name();
    }

    /** Variant count for a definition, 0 for an unknown id. */
    public static int variantCount(String id) {
        Entry e = BY_ID.get(id);
        return e == null ? 0 : e.files().size();
    }

    private static LoadedFile pickVariant(Entry e, int variant, ServerLevel level) {
        int n = e.files().size();
        if (variant < 0) return e.files().get(level.getRandom().nextInt(n));
        // A negative variant is random. A larger one is clamped to the last file. For example, 5
        // with 3 files picks index 2.
        return e.files().get(Math.min(variant, n - 1));
    }

    /** Every raw template filename (.nbt/.schem) loaded across all definitions, jigsaw pieces included. */
    public static Set<String> templateNames() {
        Set<String> out = new LinkedHashSet<>();
        for (Entry e : BY_ID.values()) for (LoadedFile f : e.files()) out.add(f.name());
        out.addAll(PIECES.keySet());   // jigsaw pieces are not in BY_ID
        return out;
    }

    /** A loaded template by FILENAME (not definition id), from the definitions or the jigsaw
     *  pieces, or null. */
    private static SchematicSupport.@Nullable Loaded templateByName(String name) {
        // Definition files are searched before pieces, and the first definition listing the name
        // wins.
        for (Entry e : BY_ID.values()) {
            for (LoadedFile f : e.files()) {
                if (f.name().equals(name)) return f.loaded();
            }
        }
        return PIECES.get(name);
    }

    /** Where a manual spawn landed and what it was called. */
    public record RawSpawn(String file, BoundingBox box) {}

    /**
     * Stamps a template by file name, or a variant of a definition id, at {@code at}.
     * Returns null when nothing matches or the placement fails.
     */
    public static @Nullable RawSpawn spawnRaw(ServerLevel level, String idOrFile, BlockPos at, int variant) {
        // A matching file name takes precedence over a definition id of the same spelling.
        SchematicSupport.Loaded loaded = templateByName(idOrFile);
        String name = idOrFile;
        if (loaded == null) {
            Entry e = BY_ID.get(idOrFile);
            if (e == null || e.files().isEmpty()) return null;
            LoadedFile pick = pickVariant(e, variant, level);
            loaded = pick.loaded(); name = pick.name();
        }
        BoundingBox box = SchematicSupport.placeAt(level, loaded, at, level.getRandom());
        return box == null ? null : new RawSpawn(name, box);
    }

    private static LoadedFile resolveVariant(Entry e, String variant) {
        if (variant != null && !variant.isEmpty()) {
            // A blank or unknown variant name falls back to the first file.
            for (LoadedFile f : e.files()) if (f.name().equals(variant)) return f;
        }
        return e.files().get(0);
    }

    // ── Optional world-map points of interest ─────────────────────────────

    /**
     * Append a marker per {@code showOnMap} world structure for the world-map snapshot,
     * re-centred on the map origin ({@code ox,oz}), labelled and coloured by its definition.
     */
    public static void appendPois(RaidData data, int ox, int oz, List<RaidSnapshotPayload.PoiView> out) {
        for (WorldSchematic ws : data.worldSchematics()) {
            if (!ws.showOnMap()) continue;
            // Marker x and z are relative to the map origin, while y stays absolute.
            out.add(new RaidSnapshotPayload.PoiView(
                    ws.x() - ox, ws.z() - oz, ws.y(), labelFor(ws.name()), colorFor(ws.name())));
        }
    }

    /** Temporary map labels by definition id. Empty. */
    private static final Map<String, String> TEMP_MARKED = Map.ofEntries(
    );

    private static final int WORLD_FLOOR_SLAB = 5;

    /** Append a "TEMP" marker for every recorded build listed in {@code TEMP_MARKED} that lies
        within {@code half} of the map origin. */
    public static void appendTempMarkers(RaidData data, int ox, int oz, int half, List<RaidSnapshotPayload.PoiView> out) {
        if (TEMP_MARKED.isEmpty()) return;
        for (WorldSchematic ws : data.worldSchematics()) {
            String label = TEMP_MARKED.get(ws.name());
            if (label == null) continue;
            int tx = ws.x() - ox;
            int tz = ws.z() - oz;
            // Only builds inside a square of half-size half around the origin get a marker.
            if (Math.abs(tx) <= half && Math.abs(tz) <= half) {
                out.add(new RaidSnapshotPayload.PoiView(tx, tz, ws.y(), "TEMP " + label, 0xFFFFFF00));
            }
        }
    }

    /** Marker color for a definition: its JSON {@code mapColor} when set, else the default gold. */
    private static int colorFor(String id) {
        Entry e = BY_ID.get(id);
        return e == null ? 0xFFEAD24C : e.def().resolvedMapColor();
    }

    /** Human label for an id, capped at 64 characters. */
    public static String labelFor(String id) {
        Entry e = BY_ID.get(id);
        if (e != null) return e.def().displayLabel();
        // Underscores become spaces and the first letter is upper-cased, capped at 64 characters.
        // For example, "old_mill" becomes "Old mill". A blank id reads "Structure".
        String n = id.replace('_', ' ').trim();
        if (n.isEmpty()) return "Structure";
        String cap = Character.toUpperCase(n.charAt(0)) + n.substring(1);
        return cap.length() > 64 ? cap.substring(0, 64) : cap;
    }

    /** Whether this raid's map runs on the Nether raid dimension type. */
    private static boolean isNetherRaid(ServerLevel raid) {
        return mapFor(raid).map(m -> m.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)).orElse(false);
    }

    /** Where a Nether band build seats: an open floor near its rolled start Y, else safe ground at
        or above its seat floor, else the seat floor itself. Every other build keeps {@code p}. */
    private static BlockPos bandSite(ServerLevel raid, Placement pl, BlockPos p) {
        WorldStructureDef d = pl.entry().def();
        if (!d.hasNetherBand() || !isNetherRaid(raid)) return p;
        StructureTemplate t = pl.file().loaded().template();
        Vec3i size = t.getSize();
        // Height is at least 2 and half-width at least 1, so a flat or one-wide template still
        // searches a real space.
        int height = Math.max(2, size.getY());
        int half = Math.max(1, Math.max(size.getX(), size.getZ()) / 2);
        int prefer = d.rollNetherStartY(raid.getRandom());
        int minSeat = netherSeatFloor(raid, d);
        // 1. An open floor near the rolled band height.
        BlockPos floor = RaidManager.findNetherOpenFloorNear(raid, p.getX(), p.getZ(), prefer, height, half, minSeat);
        if (floor != null) return floor;
        // 2. No open floor near the band: seat on safe ground, still above the seat floor.
        BlockPos ground = mapFor(raid)
                .map(m -> RaidManager.netherSafeBuildSite(m, raid, p.getX(), p.getZ(), height))
                .orElse(null);
        if (ground != null && ground.getY() >= minSeat) return ground;
        // 3. Nowhere suitable: seat at the band floor.
        ExfilCraft.LOGGER.info("{}: no site at or above y{} near ({},{}); seating at its band floor",
                d.resolvedId(), minSeat, p.getX(), p.getZ());
        return new BlockPos(p.getX(), minSeat, p.getZ());
    }

}
