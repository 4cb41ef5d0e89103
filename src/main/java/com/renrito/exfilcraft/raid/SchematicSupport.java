package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.datafixers.DataFixer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jspecify.annotations.Nullable;

/**
 * Shared schematic loading and placement helpers for raid builds. Accepts vanilla structure
 * {@code .nbt} files and Sponge {@code .schem} files.
 */
public final class SchematicSupport {
    private SchematicSupport() {}

    /**
     * Cached once, because Rotation.values() returns a new array on every call.
     */
    public static final Rotation[] ROTATIONS = Rotation.values();

    /** Margin passed to tree clearing around a placed build. */
    static final int TREE_CLEAR_MARGIN = 2;

    /** Root tag flag read into {@link Loaded#selfClearing}. */
    public static final String SELF_CLEARING_FLAG = "exfilcraft_self_clearing";

    /** Root tag flag read into {@link Loaded#breakToSky}: break out to open sky (towers, minarets). */
    public static final String BREAK_TO_SKY_FLAG = "exfilcraft_break_to_sky";

    /** Root tag flag read into {@link Loaded#knownShape}. */
    public static final String KNOWN_SHAPE_FLAG = "exfilcraft_known_shape";

    /**
     * How many blocks above a build's top breakOutToSky clears; the world's top still caps it.
     */
    private static final int BREAK_OUT_MAX = 48;

    /**
     * A loaded template plus the geometry read from it.
     *
     * <p>{@code baseY} — the template-local Y of its lowest non-air block.
     * {@code connection} — local position of the first sign mentioning {@code connection}, or
     * {@code null}.
     * {@code entrances} — local positions of signs mentioning {@code entrance}.
     */
    public record Loaded(StructureTemplate template, int baseY, @Nullable BlockPos connection,
            List<BlockPos> entrances, boolean selfClearing, boolean breakToSky, boolean knownShape) {

        /**
         * No entrance markers, and all three behaviour flags false.
         */
        public Loaded(StructureTemplate template, int baseY, @Nullable BlockPos connection) {
            this(template, baseY, connection, List.of());
        }

        /**
         * All three behaviour flags false.
         */
        public Loaded(StructureTemplate template, int baseY, @Nullable BlockPos connection,
                List<BlockPos> entrances) {
            this(template, baseY, connection, entrances, false, false, false);
        }
    }

    /** Template file extensions, in resolution preference order ({@code .nbt} before {@code .schem}). */
    private static final String[] TEMPLATE_EXTENSIONS = {".nbt", ".schem"};

    /**
     * Resolves a schematic reference to a file on disk. The reference may be a bare name or path
     * (no extension) or carry an extension; each known extension is tried on the base name first,
     * then the exact filename.
     *
     * @return the file, or {@code null} if no matching template exists in {@code dir}
     */
    public static @Nullable Path resolveTemplate(Path dir, String named) {
        // A null or blank reference resolves to nothing rather than to the directory itself.
        if (named == null || named.isBlank()) return null;
        String base = named;
        // A dot counts as an extension only after the last slash, so "ruins.v2/tower" stays whole
        // while "ruins/tower.schem" becomes "ruins/tower".
        int dot = base.lastIndexOf('.');
        int slash = Math.max(base.lastIndexOf('/'), base.lastIndexOf('\\'));
        if (dot > slash) base = base.substring(0, dot); // strip a trailing extension, if any

        // A stripped name is tried as .nbt first, so "tower.schem" resolves to tower.nbt whenever
        // both files exist.
        for (String ext : TEMPLATE_EXTENSIONS) {
            Path p = dir.resolve(base + ext);
            if (Files.isRegularFile(p)) return p;
        }
        // The exact name is tried last, which lets other extensions such as "tower.dat" resolve.
        Path exact = dir.resolve(named);
        return Files.isRegularFile(exact) ? exact : null;
    }

    /**
     * Loads a template file, converting a Sponge schematic to a vanilla structure tag before
     * datafixing. Returns {@code null} if the file cannot be loaded.
     */
    public static Loaded loadTemplate(Path file, DataFixer fixer, HolderGetter<Block> blockLookup) {
        try {
            // Reads a gzip-compressed tag with no size limit; any read or parse failure falls
            // through to the catch below.
            CompoundTag raw = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());

            // Sponge schematics are converted to a vanilla structure tag before datafixing.
            CompoundTag structureTag = SpongeSchematic.isSchematicTag(raw)
                    ? SpongeSchematic.toStructureTag(raw)
                    : raw;

            // A file with no DataVersion is treated as version 500 and upgraded from there.
            int version = NbtUtils.getDataVersion(structureTag, 500);
            CompoundTag fixed = DataFixTypes.STRUCTURE.updateToCurrentVersion(fixer, structureTag, version);

            StructureTemplate template = new StructureTemplate();
            template.load(blockLookup, fixed);
            // Base Y and the sign markers come from the upgraded tag, the same tag the template is
            // built from.
            return new Loaded(template, computeBaseY(fixed), findConnection(fixed),
                    findMarkers(fixed, "entrance"),
                    // Behaviour flags are read from the raw file tag.
                    raw.getBooleanOr(SELF_CLEARING_FLAG, false),
                    raw.getBooleanOr(BREAK_TO_SKY_FLAG, false),
                    raw.getBooleanOr(KNOWN_SHAPE_FLAG, false));
        } catch (Exception e) {
            // Every failure, including a bad datafix or template load, comes back as null, so
            // callers must check for null.
            ExfilCraft.LOGGER.warn("Skipping schematic {} (failed to load): {}", file.getFileName(), e.toString());
            return null;
        }
    }

    /** Lowest template-local Y containing a non-air block (0 if none / not found). */
    public static int computeBaseY(CompoundTag tag) {
        try {
            // Only the single "palette" list is read; a template without it has base Y 0.
            ListTag palette = tag.getListOrEmpty("palette");
            if (palette.isEmpty()) return 0;
            Set<Integer> air = new HashSet<>();
            for (int i = 0; i < palette.size(); i++) {
                String name = palette.getCompoundOrEmpty(i).getStringOr("Name", "");
                if (name.equals("minecraft:air") || name.equals("minecraft:cave_air")
                        || name.equals("minecraft:void_air") || name.equals("minecraft:structure_void")) {
                    air.add(i);
                }
            }
            ListTag blocks = tag.getListOrEmpty("blocks");
            int minY = Integer.MAX_VALUE;
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag blk = blocks.getCompoundOrEmpty(i);
                // A block with no "state" reads as -1, which is never in the air set, so it counts
                // as solid.
                if (air.contains(blk.getIntOr("state", -1))) continue;
                ListTag pos = blk.getListOrEmpty("pos");
                if (pos.size() < 3) continue;
                int y = pos.getIntOr(1, 0);
                if (y < minY) minY = y;
            }
            // A template made only of air-like blocks has base Y 0.
            return minY == Integer.MAX_VALUE ? 0 : minY;
        } catch (Exception e) {
            // Any malformed entry makes the whole template seat at local Y 0.
            return 0;
        }
    }

    /**
     * The first match in the "blocks" list order wins; null if no sign mentions "connection".
     */
    public static @Nullable BlockPos findConnection(CompoundTag tag) {
        List<BlockPos> found = findMarkers(tag, "connection");
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Local positions of every sign in the template whose block-entity data contains
     * {@code keyword} (case-insensitive).
     */
    public static List<BlockPos> findMarkers(CompoundTag tag, String keyword) {
        List<BlockPos> out = new ArrayList<>();
        String want = keyword.toLowerCase(Locale.ROOT);
        try {
            ListTag blocks = tag.getListOrEmpty("blocks");
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag blk = blocks.getCompoundOrEmpty(i);
                CompoundTag be = blk.getCompoundOrEmpty("nbt");
                // Any block entity whose id contains "sign" qualifies, hanging signs included.
                if (be.isEmpty() || !be.getStringOr("id", "").contains("sign")) continue;
                // The keyword is matched against the whole block-entity tag text, not only the
                // sign's lines.
                if (!be.toString().toLowerCase(Locale.ROOT).contains(want)) continue;
                ListTag pos = blk.getListOrEmpty("pos");
                if (pos.size() >= 3) {
                    out.add(new BlockPos(pos.getIntOr(0, 0), pos.getIntOr(1, 0), pos.getIntOr(2, 0)));
                }
            }
        } catch (Exception ignored) {}
        return out;
    }

    /**
     * Places the template horizontally centred on {@code center}, with its {@code baseY} seated on
     * the surface there (shifted by {@code yOffset}). Returns the placed bounding box, or
     * {@code null} if the template is empty or placement fails.
     */
    public static BoundingBox placeTemplate(ServerLevel raid, StructureTemplate template, int baseY,
                                            BlockPos center, Rotation rotation, int yOffset,
                                            RandomSource rand) {
        return placeTemplate(raid, template, baseY, center, rotation, yOffset, rand, 0);
    }

    /**
     * As above, but resolves the template's reward-tier marker blocks for {@code tier} (see
     * {@link #resolveTierMarkers}).
     */
    public static BoundingBox placeTemplate(ServerLevel raid, StructureTemplate template, int baseY,
                                            BlockPos center, Rotation rotation, int yOffset,
                                            RandomSource rand, int tier) {
        return placeTemplate(raid, template, baseY, center, rotation, yOffset, rand, tier, false);
    }

    /**
     * As above, plus {@code replaceFloor}: the build's floor is matched to the surrounding ground
     * after placement.
     */
    public static BoundingBox placeTemplate(ServerLevel raid, StructureTemplate template, int baseY,
                                     BlockPos center, Rotation rotation, int yOffset,
                                     RandomSource rand, int tier, boolean replaceFloor) {
        return placeTemplate(raid, template, baseY, center, rotation, yOffset, rand, tier,
                replaceFloor, false);
    }

    /**
     * As above, plus {@code netherBand}: in the raid nether dimension the build is placed at
     * {@code center} as given, without surface seating or foundation grading.
     */
    public static BoundingBox placeTemplate(ServerLevel raid, StructureTemplate template, int baseY,
            BlockPos center, Rotation rotation, int yOffset, RandomSource rand, int tier,
            boolean replaceFloor, boolean netherBand) {
        return placeTemplate(raid, template, baseY, center, rotation, yOffset, rand, tier,
                replaceFloor, netherBand, false);
    }

    /**
     * As above, plus {@code knownShape}, passed through to the placement settings.
     */
    public static BoundingBox placeTemplate(ServerLevel raid, StructureTemplate template, int baseY,
            BlockPos center, Rotation rotation, int yOffset, RandomSource rand, int tier,
            boolean replaceFloor, boolean netherBand, boolean knownShape) {
        return placeTemplate(raid, template, baseY, center, rotation, yOffset, rand, tier,
                replaceFloor, netherBand, knownShape, null);
    }

    /**
     * As above, plus {@code water}: when set, the build is seated on water near {@code center}
     * and the water around it is settled after placement.
     */
    public static BoundingBox placeTemplate(ServerLevel raid, StructureTemplate template, int baseY,
            BlockPos center, Rotation rotation, int yOffset, RandomSource rand, int tier,
            boolean replaceFloor, boolean netherBand, boolean knownShape, @Nullable WaterPlacement water) {
        Vec3i size = template.getSize();
        // An empty template is rejected before any world change.
        if (size.getX() <= 0 || size.getY() <= 0 || size.getZ() <= 0) return null;

        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(rotation)
                .setIgnoreEntities(false)
                .setKnownShape(knownShape);
        // In the raid nether, a nether-band build is placed at `center` as given.
        boolean netherAbsolute = netherBand
                && raid.dimensionTypeRegistration().is(ModDimensions.RAID_NETHER_TYPE);
        // A nether-band build in the raid nether skips surface and water seating entirely.
        BlockPos surface = netherAbsolute ? center : waterSeat(raid, center, water);
        // The waterline a water structure's surroundings are settled to.
        int waterY = water == null ? Integer.MIN_VALUE
                : raid.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.getX(), center.getZ()) - 1;

        // Centre the rotated footprint horizontally on the seat.
        BoundingBox zeroBox = template.getBoundingBox(settings, BlockPos.ZERO);
        // floorDiv rounds down for negative boxes: minX -8 and maxX -1 give -5, where plain
        // division would give -4.
        int boxCx = Math.floorDiv(zeroBox.minX() + zeroBox.maxX(), 2);
        int boxCz = Math.floorDiv(zeroBox.minZ() + zeroBox.maxZ(), 2);
        // Puts the template's baseY layer at surface Y - 1 + yOffset. Example: surface 64, baseY
        // 2, yOffset 0 give origin Y 61, so layer 2 lands at 63.
        BlockPos origin = new BlockPos(surface.getX() - boxCx,
                surface.getY() - 1 - baseY + yOffset,
                surface.getZ() - boxCz);
        BoundingBox box = template.getBoundingBox(settings, origin);

        // Loads a ring of chunks around the box, because the decor strip and tree clearing reach
        // past the box edges.
        forceLoadForStamp(raid, box);
        // Clear decor and trees around the footprint, sparing nearby placed builds.
        List<BoundingBox> standing = PlacedBuilds.near(raid, box, 72);
        StructureGeometry.stripDecor(raid, new BoundingBox(
                box.minX() - 1, box.minY(), box.minZ() - 1,
                box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1), standing);
        StructureGeometry.clearTrees(raid, box, TREE_CLEAR_MARGIN, standing);
        // Runs before placement, so cells the template leaves unset above the floor end up as air,
        // not leftover terrain.
        clearInterior(raid, box, box.minY() + baseY);
        boolean placed = template.placeInWorld(raid, origin, origin, settings, rand, 290);
        // Clearing has already happened, so a failed placement leaves the cleared area empty.
        if (!placed) return null;

        // Markers are read back from the world, so this must follow placement.
        resolveTierMarkers(raid, box, tier);
        StructureGeometry.recolorTierBanners(raid, box, tier);
        // Grade the foundation to the terrain unless the build is seated on water or pilings.
        if (!netherAbsolute && gradesToTerrain(water)) {
            gradeFoundation(raid, box, box.minY() + baseY);
        }
        if (replaceFloor) {
            StructureGeometry.matchFloorToGround(raid, box, box.minY() + baseY);
        }
        // Runs whether or not the floor was replaced above; replaceFloor is passed along.
        StructureGeometry.harmoniseSurfaceGround(raid, box, box.minY() + baseY, replaceFloor);
        if (raid.dimensionTypeRegistration().is(ModDimensions.RAID_NETHER_TYPE)) {
            if (netherAbsolute) {
                StructureGeometry.seatNetherStructure(raid, box, List.of());
            } else {
                StructureGeometry.exposeNetherPocket(raid, box, List.of());
            }
        }
        if (water != null) {
            if (water.pilings()) {
                RuinSupports.support(raid, box.minX(), box.minZ(), box.maxX(), box.maxZ(),
                        box.minY() + baseY, water.pilingPalette(), rand);
            }
            StructureGeometry.settleWater(raid, box, waterY, water.clearWater());
        }
        // The same one-block-wider, one-block-taller area as the earlier decor strip.
        BoundingBox skirt = new BoundingBox(
                box.minX() - 1, box.minY(), box.minZ() - 1,
                box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1);
        forceLoad(raid, skirt);
        StructureGeometry.clearUnsupportedDecor(raid, skirt, standing);
        // Picks up items dropped by the clearing and placement above.
        StructureGeometry.clearDroppedItems(raid, skirt);

        SpawnSigns.apply(raid, box);
        EnderWall.preFill(raid, box, ExfilCraftConfig.STRONGHOLD_PORTAL_MISSING_EYES.get(), rand);
        // Recorded last, so later placements that query nearby builds spare this one.
        PlacedBuilds.record(raid, box);
        return box;
    }

    /**
     * The column a build is seated on: for a water structure, the water column found near
     * {@code center}, falling back to dry ground with a warning; otherwise the surface at
     * {@code center}.
     */
    private static BlockPos waterSeat(ServerLevel raid, BlockPos center, @Nullable WaterPlacement water) {
        if (water != null) {
            BlockPos wet = RaidManager.waterSiteColumn(raid, center.getX(), center.getZ(), water.surfaceSeat());
            // waterSiteColumn may find no water column; the dry-ground fallback below is used
            // then.
            if (wet != null) return wet;
            ExfilCraft.LOGGER.warn("Water structure at ({},{}) found no water there at stamp time; seating it on dry ground instead",
                    center.getX(), center.getZ());
        }
        return RaidManager.stampSurfacePos(raid, center.getX(), center.getZ());
    }

    /** Whether the build resting on {@code water} may grade down to reach the terrain outside it. */
    private static boolean gradesToTerrain(@Nullable WaterPlacement water) {
        // && binds tighter than ||: true with no water, or with water that is neither
        // surface-seated nor on pilings.
        return water == null || !water.surfaceSeat() && !water.pilings();
    }

    /** How a water structure is seated, whether its water is cleared, and whether it gets pilings. */
    public record WaterPlacement(boolean surfaceSeat, boolean clearWater, boolean pilings,
            RuinPalette pilingPalette) {}

    /** Grades the build's foundation to the terrain via {@link StructureGeometry#gradeFoundation}. */
    private static void gradeFoundation(ServerLevel raid, BoundingBox box, int floorY) {
        StructureGeometry.gradeFoundation(raid, box, floorY);
    }

    /**
     * Resolves reward-tier marker blocks in {@code box}: a command block needs tier 2 and a chain
     * command block tier 3. A marker whose tier is reached becomes a chest facing the marker's
     * horizontal direction; any other marker becomes air.
     */
    private static void resolveTierMarkers(ServerLevel raid, BoundingBox box, int tier) {
        // With the default tier 0, every marker becomes air; tier 2 turns command blocks into
        // chests and chain command blocks into air.
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int y = box.minY(); y <= box.maxY(); y++)
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    m.set(x, y, z);
                    BlockState s = raid.getBlockState(m);
                    int need;
                    if (s.is(Blocks.COMMAND_BLOCK)) need = 2;
                    else if (s.is(Blocks.CHAIN_COMMAND_BLOCK)) need = 3;
                    else continue;
                    if (tier >= need) {
                        // A marker with no FACING property yields a chest facing north.
                        Direction f = s.hasProperty(BlockStateProperties.FACING)
                                ? s.getValue(BlockStateProperties.FACING) : Direction.NORTH;
                        if (f.getAxis().isVertical()) f = Direction.NORTH;   // chests won't stand face up/down
                        raid.setBlock(m, Blocks.CHEST.defaultBlockState()
                                .setValue(BlockStateProperties.HORIZONTAL_FACING, f), 290);
                    } else {
                        raid.setBlock(m, air, 290);
                    }
                }
    }

    /**
     * Clears every non-air block above the build's footprint, up to {@link #BREAK_OUT_MAX} blocks
     * above its top, and warns when blocks remained up to that ceiling. Returns the number of cells
     * cleared.
     */
    public static int breakOutToSky(ServerLevel raid, BoundingBox box) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Example: a box top of 70 gives a ceiling of 118, unless the world top is lower.
        int ceiling = Math.min(raid.getMaxY(), box.maxY() + BREAK_OUT_MAX);
        int cleared = 0;
        int highest = box.maxY();
        // Scans from the ceiling down, so highest records the topmost block that was cleared.
        for (int y = ceiling; y > box.maxY(); y--)
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    m.set(x, y, z);
                    if (!raid.getBlockState(m).isAir()) {
                        raid.setBlock(m, air, 290);
                        cleared++;
                        if (y > highest) highest = y;
                    }
                }
        // Also warns when the box top is already at or above the world top, because then no rows
        // are scanned and highest stays at box.maxY.
        if (highest >= ceiling) {
            ExfilCraft.LOGGER.warn("breakOutToSky at {},{},{} reached its {}-block ceiling -- this build is seated far below the ground around it, not slightly off",
                    box.minX(), box.maxY(), box.minZ(), BREAK_OUT_MAX);
        }
        return cleared;
    }

    /** Void every non-air block in the box at or above {@code fromY}. */
    static void clearInterior(ServerLevel raid, BoundingBox box, int fromY) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // A fromY below the box starts at the box bottom; one above the box clears nothing.
        int y0 = Math.max(box.minY(), fromY);
        for (int y = y0; y <= box.maxY(); y++)
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    m.set(x, y, z);
                    if (!raid.getBlockState(m).isAir()) raid.setBlock(m, air, 290);
                }
    }

    /**
     * Places the loaded template at {@code origin} as drawn, with no seating, tree or interior
     * clearing and no marker resolution. Returns the placed box, or {@code null} if the template
     * is empty or placement fails.
     */
    public static BoundingBox placeAt(ServerLevel raid, Loaded loaded, BlockPos origin, RandomSource rand) {
        return placeAt(raid, loaded, origin, rand, Rotation.NONE);
    }

    /**
     * As {@link #placeAt(ServerLevel, Loaded, BlockPos, RandomSource)}, but placed at
     * {@code rotation}.
     */
    public static BoundingBox placeAt(ServerLevel raid, Loaded loaded, BlockPos origin, RandomSource rand,
                                      Rotation rotation) {
        // The Loaded markers and flags are ignored here; the build is not recorded with
        // PlacedBuilds, so later placements do not spare it.
        StructureTemplate template = loaded.template();
        Vec3i size = template.getSize();
        if (size.getX() <= 0 || size.getY() <= 0 || size.getZ() <= 0) return null;
        StructurePlaceSettings settings = settingsFor(rotation);
        BoundingBox box = template.getBoundingBox(settings, origin);
        forceLoadForStamp(raid, box);
        StructureGeometry.stripDecor(raid, new BoundingBox(
                box.minX() - 1, box.minY(), box.minZ() - 1,
                box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1));
        return template.placeInWorld(raid, origin, origin, settings, rand, 290) ? box : null;
    }

    /** Placement settings for {@code rotation}, keeping the template's entities. */
    public static StructurePlaceSettings settingsFor(Rotation rotation) {
        return new StructurePlaceSettings().setRotation(rotation).setIgnoreEntities(false);
    }

    /** World position of a template-local position after placing at {@code origin} with {@code rotation}. */
    public static BlockPos stampedAt(BlockPos local, BlockPos origin, Rotation rotation) {
        // Uses the same settings as placeAt, so it gives the world positions of markers in builds
        // placed through placeAt.
        return StructureTemplate.calculateRelativePosition(settingsFor(rotation), local).offset(origin);
    }

    /** Loads every chunk the box touches. */
    public static void forceLoad(ServerLevel raid, BoundingBox box) {
        // >> 4 is floor division by 16, so x = -1 falls in chunk -1, not chunk 0.
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                raid.getChunk(cx, cz);
            }
        }
    }

    /** Loads every chunk the box touches plus a one-chunk ring around them. */
    public static void forceLoadForStamp(ServerLevel raid, BoundingBox box) {
        // One chunk wider on each side than forceLoad.
        for (int cx = (box.minX() >> 4) - 1; cx <= (box.maxX() >> 4) + 1; cx++) {
            for (int cz = (box.minZ() >> 4) - 1; cz <= (box.maxZ() >> 4) + 1; cz++) {
                raid.getChunk(cx, cz);
            }
        }
    }
}
