/*
 * Builds and tidies raid structures by writing blocks straight into a ServerLevel: bunkers, camps,
 * a ruined portal, End pillars, a flag plaza and a captive cage. It also holds helpers for loot
 * chests, mob standing spots, water settling, tree felling and foundation grading. Most writes go
 * through set, which clears a stale snowy flag and logs when a stocked container is overwritten
 * before writing with BUILD_FLAGS. The builders follow one pattern: load the chunks they touch,
 * strip vegetation and anchored decor, lay blocks, then run clearUnsupportedDecor and
 * clearDroppedItems over a box one block larger. Loot containers are expected to be stamped after
 * the other writes, as the overwrite warning spells out.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.AnchoredDecor;
import com.renrito.exfilcraft.block.RustyChestBlock;
import com.renrito.exfilcraft.block.StackedPlant;
import com.renrito.exfilcraft.config.BunkerEntranceDoor;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModTags;
import com.renrito.exfilcraft.worldgen.ru.RuGround;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.EndSpikeFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Static-only helper class; the private constructor below keeps it from being instantiated.
 */
public final class StructureGeometry {
    private static final int BUNKER_WALL = 3;       // exterior - interior half extent, per side
    private static final int BUNKER_INTERIOR_H = 4; // interior height (floor y 0 -> ceiling y 3)
    /**
     * Sideways margin and headroom that exposeNetherPocket carves around a structure box, and how
     * far below the floor supportNetherBeard searches for terrain.
     */
    public static final int NETHER_EXPOSE_MARGIN = 3;
    public static final int NETHER_EXPOSE_HEAD = 6;
    public static final int NETHER_BEARD_DEPTH = 48;
    /**
     * Largest vertical gap allowed between a mob and a dry surface that nearestDryLand will
     * accept.
     */
    private static final int SHORE_BAND = 48;
    /**
     * Rise and drop limits, in blocks, for the strict pass of nearestBoatLanding; the _LOOSE pair
     * is used by its second pass.
     */
    private static final int LANDING_RISE = 2;
    private static final int LANDING_DROP = 3;
    private static final int LANDING_RISE_LOOSE = 5;
    private static final int LANDING_DROP_LOOSE = 8;
    // Block-update flags for every build write.
    public static final int BUILD_FLAGS = 290;
    public static final int BUILD_FLAGS_NOTIFY = 291;
    /**
     * Number of overwritten-loot warnings logged before further ones are dropped; nothing in this
     * class resets the counter.
     */
    private static final int LOOT_OVERWRITE_WARN_CAP = 20;

    private StructureGeometry() {}

    // ===== Bunker and camp geometry (shared by placement and the cover heightmap) =====

    /** Half-extent used for the camp fence. */
    public static int bunkerHalfExtent(int tier) { return 2 + tier; }

    /** Interior (carved air) half-extent. */
    public static int bunkerInteriorHalf(int tier) { return 1 + tier; }

    /** Exterior half-extent of the shell (interior half + wall thickness). */
    public static int bunkerOuterHalf(int tier) { return bunkerInteriorHalf(tier) + BUNKER_WALL; }

    /** Outer footprint of the bunker shell. */
    public static BoundingBox bunkerBox(BlockPos c, int tier) {
        // Spans the interior plus three wall layers on every side, vertically from three below the
        // floor to three above the top interior layer. For tier 1: r = 2 + 3 = 5, so an 11 by 11
        // footprint from c.y-3 to c.y+6, ten blocks tall.
        int r = bunkerOuterHalf(tier);
        return new BoundingBox(c.getX() - r, c.getY() - BUNKER_WALL, c.getZ() - r,
                c.getX() + r, c.getY() + BUNKER_INTERIOR_H - 1 + BUNKER_WALL, c.getZ() + r);
    }

    /** Lower block of the west entrance door. */
    public static BlockPos bunkerDoorWestLower(BlockPos c, int tier) {
        // dx 0 and dz = -R is the outermost shell layer, the same cell where buildBunker writes
        // the lower half of the first door leaf.
        return c.offset(0, 0, -bunkerOuterHalf(tier));
    }

    /**
     * Builds with plain iron doors and a stone button on each side of the entrance.
     */
    public static void buildBunker(ServerLevel raid, BlockPos c, int tier, StructurePalette pal, boolean pillagerBanner) {
        buildBunker(raid, c, tier, pal, pillagerBanner, false);
    }

    /**
     * Read from config on each call: iron door for the IRON setting, the mod's rusty door for any
     * other.
     */
    public static Block entranceDoorBlock() {
        return ExfilCraftConfig.BUNKER_ENTRANCE_DOOR.get() == BunkerEntranceDoor.IRON
                ? Blocks.IRON_DOOR : ModBlocks.RUSTY_DOOR.get();
    }

    public static void buildBunker(ServerLevel raid, BlockPos c, int tier, StructurePalette pal, boolean pillagerBanner,
            boolean keyLockedDoors) {
        // Every cell in the shell box falls into one of three classes: interior air within ih
        // horizontally for dy 0..h-1, the floor layer at dy -1 under that interior, and shell
        // everywhere else up to R sideways and yLo..yHi vertically.
        int ih = bunkerInteriorHalf(tier);
        int wall = BUNKER_WALL;
        int R = ih + wall;
        int h = BUNKER_INTERIOR_H;
        int yLo = -wall;
        int yHi = h - 1 + wall;
        BlockState brick = pal.bunkerShell();
        BlockState core = Blocks.REINFORCED_DEEPSLATE.defaultBlockState();
        BlockState floor = pal.bunkerFloor();
        BlockState air = Blocks.AIR.defaultBlockState();
        // Loads every chunk the shell spans before writing; >> 4 turns block coordinates into
        // chunk coordinates.
        for (int cx = (c.getX() - R) >> 4; cx <= (c.getX() + R) >> 4; cx++)
            for (int cz = (c.getZ() - R) >> 4; cz <= (c.getZ() + R) >> 4; cz++) raid.getChunk(cx, cz);
        // Plants and anchored decor one block beyond the shell, including the layer under its
        // floor, are removed before the shell goes in.
        stripDecor(raid, new BoundingBox(c.getX() - R - 1, c.getY() - 1, c.getZ() - R - 1,
                c.getX() + R + 1, c.getY() + yHi + 1, c.getZ() + R + 1));
        for (int dx = -R; dx <= R; dx++)
            for (int dz = -R; dz <= R; dz++)
                for (int dy = yLo; dy <= yHi; dy++) {
                    // Interior uses the same ih as bunkerInteriorHalf, so chestPos and
                    // bunkerInteriorFloor find spots inside this air volume.
                    boolean interior = Math.abs(dx) <= ih && Math.abs(dz) <= ih && dy >= 0 && dy <= h - 1;
                    BlockPos p = c.offset(dx, dy, dz);
                    if (interior) {
                        set(raid, p, air);
                    } else if (dy == -1 && Math.abs(dx) <= ih && Math.abs(dz) <= ih) {
                        set(raid, p, floor);
                    } else {
                        // distance into the shell; the layer two deep is the reinforced core
                        int ox = Math.max(0, Math.abs(dx) - ih);
                        int oz = Math.max(0, Math.abs(dz) - ih);
                        // oy is how far below the floor or above the ceiling the cell lies; taking
                        // the maximum of the three gives Chebyshev depth, so the core forms a
                        // closed box. Tier 1 (ih 2): dx 4, dz 0, dy 1 gives depth 2, reinforced
                        // deepslate; dx 5 gives depth 3, palette brick.
                        int oy = Math.max(0, Math.max(-dy, dy - (h - 1)));
                        int depth = Math.max(ox, Math.max(oy, oz));
                        set(raid, p, depth == 2 ? core : brick);
                    }
                }
        // Runs after the shell is written: it skips the shell's own cells, opens the rock around
        // and above, and plugs air or fluid under it.
        if (pal == StructurePalette.NETHER) openAndGroundNether(raid, c, R, yLo, yHi);
        // 2x2 entrance tunnel through the north wall
        for (int dx = 0; dx <= 1; dx++)
            for (int dy = 0; dy <= 1; dy++)
                for (int dz = -R; dz <= -(ih + 1); dz++) set(raid, c.offset(dx, dy, dz), air);
        // Both leaves sit at the outer end of the tunnel at dz = -R, facing south with opposite
        // hinges so they swing apart as a pair.
        placeDoubleDoor(raid, c.offset(0, 0, -R), c.offset(1, 0, -R),
                keyLockedDoors ? entranceDoorBlock() : Blocks.IRON_DOOR);
        // Unlocked bunkers get a button on each side of the doorway, one block north of the wall
        // face at dy 1; key-locked doors get none.
        if (!keyLockedDoors) {
            placeStoneButton(raid, c.offset(-1, 1, -R - 1), Direction.NORTH);
            placeStoneButton(raid, c.offset(2, 1, -R - 1), Direction.NORTH);
        }
        set(raid, c.offset(0, h - 1, 0), Blocks.LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, true));
        // Banners hang at the top shell layer, one block north of the north face: tier or ominous
        // banners at the corners x = ±R, ominous ones just inside at ±(R-1).
        int bannerY = yHi;
        placeBunkerBanner(raid, c.offset(-R, bannerY, -R - 1), tier, pillagerBanner);
        placeBunkerBanner(raid, c.offset(R, bannerY, -R - 1), tier, pillagerBanner);
        placeOminousWallBanner(raid, c.offset(-(R - 1), bannerY, -R - 1));
        placeOminousWallBanner(raid, c.offset(R - 1, bannerY, -R - 1));
        // Same box as the strip box above, so decor that lost support during the build, and the
        // items it dropped, are cleared over the whole worked area.
        BoundingBox tidy = new BoundingBox(c.getX() - R - 1, c.getY() - 1, c.getZ() - R - 1,
                c.getX() + R + 1, c.getY() + yHi + 1, c.getZ() + R + 1);
        clearUnsupportedDecor(raid, tidy);
        clearDroppedItems(raid, tidy);
    }

    /** Clears the Nether rock around and above the bunker shell and fills any gap right under it. */
    private static void openAndGroundNether(ServerLevel raid, BlockPos c, int R, int yLo, int yHi) {
        // Wider margin and taller headroom than the public NETHER_EXPOSE constants; foundation is
        // how many layers under the shell get plugged.
        int margin = 5;
        int head = 8;
        int foundation = 4;
        int ext = R + margin;
        for (int cx = (c.getX() - ext) >> 4; cx <= (c.getX() + ext) >> 4; cx++)
            for (int cz = (c.getZ() - ext) >> 4; cz <= (c.getZ() + ext) >> 4; cz++) raid.getChunk(cx, cz);
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState rock = Blocks.NETHERRACK.defaultBlockState();
        // Clears every non-air block from floor level up to head blocks over the roof across the
        // widened square, skipping cells inside the shell's footprint at or below its top so the
        // new shell stays.
        for (int dx = -ext; dx <= ext; dx++)
            for (int dz = -ext; dz <= ext; dz++)
                for (int dy = 0; dy <= yHi + head; dy++) {
                    if (Math.abs(dx) <= R && Math.abs(dz) <= R && dy <= yHi) continue;
                    BlockPos p = c.offset(dx, dy, dz);
                    if (!raid.getBlockState(p).isAir()) set(raid, p, air);
                }
        // Only air or fluid under the footprint becomes netherrack, four layers deep, so lava or
        // voids under the bunker are plugged without replacing existing rock.
        for (int dx = -R; dx <= R; dx++)
            for (int dz = -R; dz <= R; dz++)
                for (int dy = yLo - foundation; dy < yLo; dy++) {
                    BlockPos p = c.offset(dx, dy, dz);
                    BlockState bs = raid.getBlockState(p);
                    if (bs.isAir() || !bs.getFluidState().isEmpty()) set(raid, p, rock);
                }
    }

    /** Carves open air around and above a structure in the Nether, sparing the protected boxes. */
    public static void exposeNetherPocket(ServerLevel raid, BoundingBox box, List<BoundingBox> protect) {
        // The carve box grows the structure box by the margin sideways and by the head above, but
        // not below, so the ground the structure rests on stays.
        int x0 = box.minX() - NETHER_EXPOSE_MARGIN;
        int x1 = box.maxX() + NETHER_EXPOSE_MARGIN;
        int z0 = box.minZ() - NETHER_EXPOSE_MARGIN;
        int z1 = box.maxZ() + NETHER_EXPOSE_MARGIN;
        int y0 = box.minY();
        int y1 = box.maxY() + NETHER_EXPOSE_HEAD;
        for (int cx = x0 >> 4; cx <= x1 >> 4; cx++)
            for (int cz = z0 >> 4; cz <= z1 >> 4; cz++) raid.getChunk(cx, cz);
        BlockState air = Blocks.AIR.defaultBlockState();
        // One mutable cursor is reused for the scan; immutable() copies it only when set needs a
        // stable position.
        var m = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++)
                for (int y = y0; y <= y1; y++) {
                    m.set(x, y, z);
                    // The structure's own box is never touched, and protected boxes are spared as
                    // well, so neighbouring structures survive the carving.
                    if (box.isInside(m)) continue;
                    if (!inAny(m, protect) && !raid.getBlockState(m).isAir()) set(raid, m.immutable(), air);
                }
    }

    /**
     * Opens the space around and above the box first, then plugs the void under its floor.
     */
    public static void seatNetherStructure(ServerLevel raid, BoundingBox box, List<BoundingBox> protect) {
        exposeNetherPocket(raid, box, protect);
        supportNetherBeard(raid, box, protect);
    }

    /** Fills air and fluid under the structure's floor down to the first solid terrain found. */
    private static void supportNetherBeard(ServerLevel raid, BoundingBox box, List<BoundingBox> protect) {
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++)
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) raid.getChunk(cx, cz);
        BlockState rock = Blocks.NETHERRACK.defaultBlockState();
        int floorY = box.minY();
        // The search never goes below one above the level minimum; with a floor at y 100 it stops
        // at y 52.
        int limit = Math.max(raid.getMinY() + 1, floorY - NETHER_BEARD_DEPTH);
        var m = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++)
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                int terrainY = Integer.MIN_VALUE;
                for (int y = floorY - 1; y >= limit; y--) {
                    m.set(x, y, z);
                    BlockState s = raid.getBlockState(m);
                    if (!s.isAir() && s.getFluidState().isEmpty()) {
                        terrainY = y;
                        break;
                    }
                }
                // A column with no solid dry block within the depth is left open rather than
                // filled all the way down.
                if (terrainY == Integer.MIN_VALUE) continue;
                for (int y = floorY - 1; y > terrainY; y--) {
                    m.set(x, y, z);
                    // Protected cells are skipped one by one, while the rest of the column is
                    // still filled.
                    if (inAny(m, protect)) continue;
                    BlockState s = raid.getBlockState(m);
                    if (s.isAir() || !s.getFluidState().isEmpty()) set(raid, m.immutable(), rock);
                }
            }
    }

    /**
     * Pillager bunkers get ominous banners; others get a plain wall banner in the tier colour,
     * facing north.
     */
    private static void placeBunkerBanner(ServerLevel raid, BlockPos at, int tier, boolean pillager) {
        Direction facing = Direction.NORTH;
        if (pillager) {
            placeOminousWallBanner(raid, at);
        } else {
            set(raid, at, wallBannerBlock(bannerColor(tier)).defaultBlockState()
                    .setValue(WallBannerBlock.FACING, facing));
        }
    }

    private static void placeOminousWallBanner(ServerLevel raid, BlockPos at) {
        // The ominous pattern comes from the vanilla raid banner item; its components are copied
        // onto the block entity after a white wall banner is placed.
        ItemStack omen = Raid.getOminousBannerInstance(raid.registryAccess().lookupOrThrow(Registries.BANNER_PATTERN));
        set(raid, at, Blocks.WALL_BANNER.pick(DyeColor.WHITE).defaultBlockState()
                .setValue(WallBannerBlock.FACING, Direction.NORTH));
        // The banner block entity exists only after set has placed the block, so the lookup has to
        // follow the write.
        if (raid.getBlockEntity(at) instanceof BannerBlockEntity be) {
            be.applyComponentsFromItemStack(omen);
            be.setChanged();
        }
    }

    /**
     * Maps each of the sixteen dye colours to its wall banner block; the switch covers every
     * DyeColor, so it needs no default.
     */
    private static Block wallBannerBlock(DyeColor color) {
        return switch (color) {
            case WHITE -> Blocks.WALL_BANNER.pick(DyeColor.WHITE);
            case ORANGE -> Blocks.WALL_BANNER.pick(DyeColor.ORANGE);
            case MAGENTA -> Blocks.WALL_BANNER.pick(DyeColor.MAGENTA);
            case LIGHT_BLUE -> Blocks.WALL_BANNER.pick(DyeColor.LIGHT_BLUE);
            case YELLOW -> Blocks.WALL_BANNER.pick(DyeColor.YELLOW);
            case LIME -> Blocks.WALL_BANNER.pick(DyeColor.LIME);
            case PINK -> Blocks.WALL_BANNER.pick(DyeColor.PINK);
            case GRAY -> Blocks.WALL_BANNER.pick(DyeColor.GRAY);
            case LIGHT_GRAY -> Blocks.WALL_BANNER.pick(DyeColor.LIGHT_GRAY);
            case CYAN -> Blocks.WALL_BANNER.pick(DyeColor.CYAN);
            case PURPLE -> Blocks.WALL_BANNER.pick(DyeColor.PURPLE);
            case BLUE -> Blocks.WALL_BANNER.pick(DyeColor.BLUE);
            case BROWN -> Blocks.WALL_BANNER.pick(DyeColor.BROWN);
            case GREEN -> Blocks.WALL_BANNER.pick(DyeColor.GREEN);
            case RED -> Blocks.WALL_BANNER.pick(DyeColor.RED);
            case BLACK -> Blocks.WALL_BANNER.pick(DyeColor.BLACK);
        };
    }

    /** Banner colour per tier; anything outside 1-4 is black. */
    private static DyeColor bannerColor(int tier) {
        return switch (tier) {
            case 1 -> DyeColor.YELLOW;
            case 2 -> DyeColor.ORANGE;
            case 3 -> DyeColor.RED;
            case 4 -> DyeColor.PURPLE;
            default -> DyeColor.BLACK;
        };
    }

    /** Recolours plain white standing and wall banners in the box to the tier colour, keeping
        their orientation. */
    public static void recolorTierBanners(ServerLevel raid, BoundingBox box, int tier) {
        // Tier 0 or below leaves banners white.
        if (tier <= 0) return;
        DyeColor color = bannerColor(tier);
        Block whiteStanding = Blocks.BANNER.pick(DyeColor.WHITE);
        Block whiteWall = Blocks.WALL_BANNER.pick(DyeColor.WHITE);
        var m = new BlockPos.MutableBlockPos();
        for (int y = box.minY(); y <= box.maxY(); y++)
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    m.set(x, y, z);
                    BlockState s = raid.getBlockState(m);
                    // Only white banners match, so banners already coloured by another pass or
                    // another tier are left alone.
                    boolean wall = s.is(whiteWall);
                    if (!wall && !s.is(whiteStanding)) continue;
                    // Patterned banners (e.g. ominous ones) keep their colour.
                    if (raid.getBlockEntity(m) instanceof BannerBlockEntity be
                            && !be.getPatterns().layers().isEmpty()) continue;
                    // The replacement keeps the old rotation or facing through copyOrientation;
                    // tier 3 turns white banners red.
                    Block nb = wall ? Blocks.WALL_BANNER.pick(color) : Blocks.BANNER.pick(color);
                    set(raid, m.immutable(), copyOrientation(s, nb.defaultBlockState()));
                }
    }

    /** Copies every property of the old state that the new state also has (facing, rotation,
        waterlogging). */
    private static BlockState copyOrientation(BlockState from, BlockState to) {
        // Properties the new block lacks are skipped instead of failing, so only shared ones such
        // as facing or waterlogged carry over.
        BlockState out = to;
        for (Property<?> p : from.getProperties())
            if (out.hasProperty(p)) out = copyProperty(from, out, p);
        return out;
    }
    /**
     * Generic helper so the value's type lines up with setValue; a wildcard Property<?> cannot be
     * passed to it directly.
     */
    private static <T extends Comparable<T>> BlockState copyProperty(BlockState from, BlockState to, Property<T> p) {
        return to.setValue(p, from.getValue(p));
    }

    // ===== Double doors + a button to open them =====

    private static void placeDoubleDoor(ServerLevel raid, BlockPos west, BlockPos east, Block door) {
        // Right hinge on the west leaf and left on the east make the pair open outward from the
        // middle; placeDoor writes both halves of each.
        placeDoor(raid, west, door, DoorHingeSide.RIGHT);
        placeDoor(raid, east, door, DoorHingeSide.LEFT);
    }

    private static void placeDoor(ServerLevel raid, BlockPos lower, Block door, DoorHingeSide hinge) {
        // Both halves share facing and hinge and differ only in HALF, so each door is a matching
        // lower and upper block.
        BlockState lo = door.defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.SOUTH)
                .setValue(DoorBlock.HINGE, hinge)
                .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
        BlockState hi = lo.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER);
        set(raid, lower, lo);
        set(raid, lower.above(), hi);
    }

    /**
     * Attached to a wall face with the given facing; buildBunker passes north for buttons on the
     * outside of the north wall.
     */
    private static void placeStoneButton(ServerLevel raid, BlockPos at, Direction facing) {
        BlockState b = Blocks.STONE_BUTTON.defaultBlockState()
                .setValue(FaceAttachedHorizontalDirectionalBlock.FACING, facing)
                .setValue(FaceAttachedHorizontalDirectionalBlock.FACE, AttachFace.WALL);
        set(raid, at, b);
    }

    // ===== Campsite: a small fenced camp in the open =====

    public static void buildCamp(ServerLevel raid, BlockPos c, int tier, StructurePalette pal) {
        // The fence ring sits at distance 2 + tier from the centre; tier 1 gives a 7 by 7 ring.
        int r = bunkerHalfExtent(tier);
        BlockState fence = pal.campFence();
        BlockState dirt = pal.campGround();
        BlockState air = Blocks.AIR.defaultBlockState();
        boolean nether = pal == StructurePalette.NETHER;
        // The Nether camp clears a wider and taller pocket out of the surrounding rock.
        int margin = nether ? 5 : 1;
        int head = nether ? 8 : 4;
        // Only the Nether loads chunks up front; stripDecor, called next, also loads every chunk
        // of its box, which covers the whole pad.
        if (nether) for (int cx = (c.getX() - (r + margin)) >> 4; cx <= (c.getX() + (r + margin)) >> 4; cx++)
            for (int cz = (c.getZ() - (r + margin)) >> 4; cz <= (c.getZ() + (r + margin)) >> 4; cz++) raid.getChunk(cx, cz);
        BlockState rock = Blocks.NETHERRACK.defaultBlockState();
        stripDecor(raid, new BoundingBox(c.getX() - r - margin - 1, c.getY() - 1, c.getZ() - r - margin - 1,
                c.getX() + r + margin + 1, c.getY() + head + 1, c.getZ() + r + margin + 1));
        // Across the pad (fence ring plus margin) the layer below becomes palette ground and head
        // + 1 layers above are cleared; in the Nether, dy -5 to -2 also get netherrack where air
        // or fluid sits.
        for (int dx = -(r + margin); dx <= r + margin; dx++)
            for (int dz = -(r + margin); dz <= r + margin; dz++) {
                set(raid, c.offset(dx, -1, dz), dirt);
                for (int dy = 0; dy <= head; dy++) set(raid, c.offset(dx, dy, dz), air);
                if (nether) for (int dy = -5; dy <= -2; dy++) {
                    BlockPos p = c.offset(dx, dy, dz);
                    BlockState bs = raid.getBlockState(p);
                    if (bs.isAir() || !bs.getFluidState().isEmpty()) set(raid, p, rock);
                }
            }
        // Only cells at exactly distance r get fence, forming the ring; the next line opens the
        // single gap at its north middle.
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                if (Math.abs(dx) == r || Math.abs(dz) == r) set(raid, c.offset(dx, 0, dz), fence);
        set(raid, c.offset(0, 0, -r), air); // open north gap
        set(raid, c, pal.campCenter());
        // The post stands one block inside the south-east corner: two logs and the palette's
        // topper.
        BlockPos post = c.offset(r - 1, 0, r - 1);
        set(raid, post, pal.campPostLog());
        set(raid, post.above(), pal.campPostLog());
        set(raid, post.above(2), pal.campPostTop());
        // Covers the pad, the margin and one block more, matching the strip box.
        BoundingBox tidy = new BoundingBox(c.getX() - r - margin - 1, c.getY() - 1, c.getZ() - r - margin - 1,
                c.getX() + r + margin + 1, c.getY() + head + 1, c.getZ() + r + margin + 1);
        // Runs after every camp block is placed, so anything the new layout left hanging is
        // removed before the pad is supported on the terrain below.
        clearUnsupportedDecor(raid, tidy);
        clearDroppedItems(raid, tidy);
        // Outside the Nether, support the camp pad on the terrain below.
        if (!nether) TerrainBeard.support(raid, List.of(
                new BoundingBox(c.getX() - (r + margin), c.getY() - 1, c.getZ() - (r + margin),
                        c.getX() + (r + margin), c.getY() + head, c.getZ() + (r + margin))));
    }

    // ===== Ruined portal =====

    /** A broken Nether portal frame on a patch of netherrack and magma with a lava pocket or two,
        a few cobwebs and a chest in front. Returns the chest position. */
    public static BlockPos buildRuinedPortal(ServerLevel raid, BlockPos c, RandomSource rng) {
        // Loads chunks within five blocks of the centre; the strip and tidy boxes reach six, and
        // stripDecor loads its own chunks.
        for (int cx = (c.getX() - 5) >> 4; cx <= (c.getX() + 5) >> 4; cx++)
            for (int cz = (c.getZ() - 5) >> 4; cz <= (c.getZ() + 5) >> 4; cz++) raid.getChunk(cx, cz);
        BlockState obsidian = Blocks.OBSIDIAN.defaultBlockState();
        BlockState crying = Blocks.CRYING_OBSIDIAN.defaultBlockState();
        BlockState netherrack = Blocks.NETHERRACK.defaultBlockState();
        BlockState magma = Blocks.MAGMA_BLOCK.defaultBlockState();
        BlockState gold = Blocks.GOLD_BLOCK.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        stripDecor(raid, new BoundingBox(c.getX() - 6, c.getY() - 1, c.getZ() - 6,
                c.getX() + 6, c.getY() + 6, c.getZ() + 6));
        // pocket floor - skip tiles at random so the ring isn't a perfect circle
        int gy = c.getY() - 1;
        // Floor tiles fill a patch within radius 4, dx -4..4 by dz -3..3; each is kept with 65%
        // chance, is magma 22% of the time and netherrack otherwise, with air above.
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -3; dz <= 3; dz++)
                if (dx * dx + dz * dz <= 16 && rng.nextInt(100) >= 35) {
                    BlockPos g = new BlockPos(c.getX() + dx, gy, c.getZ() + dz);
                    set(raid, g, rng.nextInt(100) < 22 ? magma : netherrack);
                    set(raid, g.above(), air);
                }
        set(raid, new BlockPos(c.getX() - 2, gy, c.getZ() + 1), gold);
        set(raid, new BlockPos(c.getX() + 2, gy, c.getZ() - 1), gold);
        // One or two lava pools, each within x -3..3 and z -2..2 of the centre, floored and walled
        // on four sides with netherrack before the lava goes in.
        int pools = 1 + rng.nextInt(2);
        for (int i = 0; i < pools; i++) {
            BlockPos lp = new BlockPos(c.getX() - 3 + rng.nextInt(7), gy, c.getZ() - 2 + rng.nextInt(5));
            set(raid, lp.below(), netherrack);
            set(raid, lp.north(), netherrack);
            set(raid, lp.south(), netherrack);
            set(raid, lp.east(), netherrack);
            set(raid, lp.west(), netherrack);
            set(raid, lp, Blocks.LAVA.defaultBlockState());
        }
        // 4 wide x 5 tall frame; frame blocks are randomly missing, crying or plain obsidian
        int baseX = c.getX() - 1, z = c.getZ();
        // The frame spans x baseX..baseX+3 and y 0..4 in the centre's z plane; the inner 2 by 3
        // cells are always air, and edge cells are missing 35%, crying obsidian 25%, plain
        // obsidian 40%.
        for (int px = 0; px < 4; px++)
            for (int py = 0; py < 5; py++) {
                BlockPos p = new BlockPos(baseX + px, c.getY() + py, z);
                boolean frame = px == 0 || px == 3 || py == 0 || py == 4;
                if (!frame) { set(raid, p, air); continue; }
                int r = rng.nextInt(100);
                if (r < 35) set(raid, p, air);
                else if (r < 60) set(raid, p, crying);
                else set(raid, p, obsidian);
            }
        // a few cobwebs so the frame reads as long abandoned
        int webs = rng.nextInt(3);
        // Zero to two cobwebs in the frame's plane at heights 1..3; they may replace frame blocks
        // or fall on the same cell.
        for (int i = 0; i < webs; i++)
            set(raid, new BlockPos(baseX + rng.nextInt(4), c.getY() + 1 + rng.nextInt(3), z),
                    Blocks.COBWEB.defaultBlockState());
        // The chest stands two blocks north of the centre on a netherrack block; no loot table is
        // set here, and the position is returned for the caller.
        BlockPos chest = new BlockPos(c.getX(), c.getY(), c.getZ() - 2);
        set(raid, chest.below(), netherrack);
        set(raid, chest, Blocks.CHEST.defaultBlockState());
        BoundingBox tidy = new BoundingBox(c.getX() - 6, c.getY() - 1, c.getZ() - 6,
                c.getX() + 6, c.getY() + 6, c.getZ() + 6);
        clearUnsupportedDecor(raid, tidy);
        clearDroppedItems(raid, tidy);
        return chest;
    }

    // ===== Chest spots and loot stamping =====

    /** Position of chest k of n, laid out in a row along x. */
    public static BlockPos chestPos(BlockPos c, int k, int n, boolean boss, int tier) {
        // A row of n chests centred on x: startX = -(n / 2). n = 3 gives dx -1, 0, 1; n = 4 gives
        // -2..1.
        int startX = -(n / 2);
        int dz = boss ? bunkerInteriorHalf(tier) : -1; // boss: back interior wall; else one row north of centre
        return c.offset(startX + k, 0, dz);
    }

    /** A vanilla chest, trapped chest or rusty chest. */
    public static boolean isLootChest(BlockState state) {
        // Rusty chests are matched by class, so every variant of RustyChestBlock counts.
        return state.is(Blocks.CHEST) || state.is(Blocks.TRAPPED_CHEST)
                || state.getBlock() instanceof RustyChestBlock;
    }

    /** True for a container with no items and no pending loot table. */
    public static boolean isEmptyLootContainer(ServerLevel raid, BlockPos p) {
        BlockEntity be = raid.getBlockEntity(p);
        if (be instanceof Container c) {
            // A container whose loot table has not been rolled yet counts as not empty, even with
            // an empty inventory.
            if (be instanceof RandomizableContainer rc && rc.getLootTable() != null) return false;
            return c.isEmpty();
        }
        // Positions without a container block entity return false.
        return false;
    }

    /** Empties the container at p and assigns it a fresh loot table. */
    public static void stampLootTable(ServerLevel raid, BlockPos p, ResourceKey<LootTable> table) {
        BlockEntity be = raid.getBlockEntity(p);
        if (be instanceof Container c) {
            // Items are cleared first, so the new table replaces the contents instead of adding to
            // them.
            c.clearContent();
            be.setChanged();
        }
        RandomizableContainer.setBlockEntityLootTable(raid, raid.getRandom(), p, table);
    }

    /**
     * Written through set, so replacing a stocked container is logged before the new chest gets
     * its table.
     */
    public static void placeChest(ServerLevel raid, BlockPos p, ResourceKey<LootTable> table) {
        set(raid, p, Blocks.CHEST.defaultBlockState());
        RandomizableContainer.setBlockEntityLootTable(raid, raid.getRandom(), p, table);
    }

    /** Places a chest that is a locked rusty chest with the given chance. */
    public static void placeChestMaybeLocked(ServerLevel raid, BlockPos p, ResourceKey<LootTable> table, double chance,
            RandomSource rng) {
        // A chance of 0 or less never locks; 0.3 locks about three chests in ten. rng decides the
        // lock, while the loot seed comes from the level's random source.
        boolean locked = chance > 0.0 && rng.nextDouble() < chance;
        set(raid, p, locked ? ModBlocks.RUSTY_CHEST.get().defaultBlockState() : Blocks.CHEST.defaultBlockState());
        RandomizableContainer.setBlockEntityLootTable(raid, raid.getRandom(), p, table);
    }

    // ===== Standing spots =====

    /** Walks down from the top of the column, past the first roof, to the first two-high air gap
        on a sturdy dry floor. Null if there is none. */
    public static BlockPos bunkerInteriorFloor(ServerLevel raid, int x, int z) {
        // Loads the column's chunk so the heightmap and block reads below are valid.
        raid.getChunk(x >> 4, z >> 4);
        int topY = raid.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // topY is the first cell above the highest motion-blocking block, so the scan hits that
        // block at once and treats it as the roof; only a cavity below it, such as the bunker
        // interior, can be returned.
        boolean passedRoof = false;
        for (int y = topY; y > raid.getMinY() + 1; y--) {
            BlockPos feet = new BlockPos(x, y, z);
            boolean airHere = raid.getBlockState(feet).isAir();
            if (!passedRoof) {
                if (!airHere) passedRoof = true;
            } else if (airHere && raid.getBlockState(feet.above()).isAir()) {
                BlockPos below = feet.below();
                if (raid.getFluidState(below).isEmpty()
                        && raid.getBlockState(below).isFaceSturdy(raid, below, Direction.UP))
                    return feet;
            }
        }
        // Null when no two-high air gap over a sturdy dry floor exists above the bottom two
        // layers.
        return null;
    }

    /** Surface of the column; near leaves it drops through logs and leaves to the ground. */
    public static BlockPos openColumnFloor(ServerLevel raid, int x, int z) {
        raid.getChunk(x >> 4, z >> 4);
        // The heightmap ignores leaves but not logs, so under a tree the top can be a trunk; with
        // leaves nearby, the walk drops past logs and leaves to the first other block.
        int top = raid.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        var p = new BlockPos.MutableBlockPos(x, top, z);
        if (leavesNear(raid, p)) {
            while (p.getY() > raid.getMinY() + 1) {
                BlockState below = raid.getBlockState(p.below());
                if (!below.is(BlockTags.LOGS) && !below.is(BlockTags.LEAVES)) break;
                p.move(0, -1, 0);
            }
        }
        return p.immutable();
    }

    /** First dry natural ground below refY + 4, ignoring wood; refY if none is found. */
    public static BlockPos groundFloorNear(ServerLevel raid, int x, int z, int refY) {
        raid.getChunk(x >> 4, z >> 4);
        // Starts four above refY, capped below the level top, and returns the cell above the first
        // non-air, fluid-free block that is not log, leaves, planks or wooden fence. refY 64 over
        // grass at y 62 returns y 63.
        int startY = Math.min(raid.getMaxY() - 1, refY + 4);
        var p = new BlockPos.MutableBlockPos(x, startY, z);
        while (p.getY() > raid.getMinY() + 1) {
            BlockState below = raid.getBlockState(p.below());
            boolean structural = below.is(BlockTags.LOGS) || below.is(BlockTags.LEAVES) || below.is(BlockTags.PLANKS)
                    || below.is(BlockTags.WOODEN_FENCES);
            if (!below.isAir() && below.getFluidState().isEmpty() && !structural) return p.immutable();
            p.move(0, -1, 0);
        }
        return new BlockPos(x, refY, z);
    }

    private static boolean leavesNear(ServerLevel raid, BlockPos pos) {
        // Checks a 5 by 5 area from one below to three above the position, 125 reads per call, and
        // stops at the first leaf.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                for (int dy = -1; dy <= 3; dy++)
                    if (raid.getBlockState(pos.offset(dx, dy, dz)).is(BlockTags.LEAVES)) return true;
        return false;
    }

    /** Moves a mob standing on water to the nearest dry land, if any. */
    public static void relocateOffWater(ServerLevel raid, Mob mob, BlockPos at) {
        // Acts only when the block under the spot holds water; lava or dry ground leave the mob
        // where it is.
        if (!raid.getFluidState(at.below()).is(FluidTags.WATER)) return;
        BlockPos land = nearestDryLand(raid, at, 24);
        // Centres the mob on the block and zeroes its pitch, keeping its yaw.
        if (land != null) mob.snapTo(land.getX() + 0.5, land.getY(), land.getZ() + 0.5, mob.getYRot(), 0.0F);
    }

    /** Searches loaded columns in growing square rings for a dry surface. */
    static BlockPos nearestDryLand(ServerLevel raid, BlockPos at, int radius) {
        // Rings are visited from the inside out; within a ring the first hit in dx-then-dz order
        // wins, not the one nearest by exact distance.
        for (int r = 1; r <= radius; r++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps only cells on the ring's perimeter; r = 1 gives the eight neighbours,
                    // r = 2 the next sixteen.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = at.getX() + dx;
                    int z = at.getZ() + dz;
                    // Columns in chunks that are not loaded are skipped.
                    if (!raid.hasChunk(x >> 4, z >> 4)) continue;
                    BlockPos surf = openColumnFloor(raid, x, z);
                    // Accepts a surface within SHORE_BAND (48) blocks of the start height whose
                    // floor block holds no fluid.
                    if (Math.abs(surf.getY() - at.getY()) <= SHORE_BAND && raid.getFluidState(surf.below()).isEmpty())
                        return surf;
                }
        return null;
    }

    /** A landing near the boat's height: first a tight rise/drop band, then a looser one, then any
        dry land. */
    static @Nullable BlockPos nearestBoatLanding(ServerLevel raid, BlockPos at, int radius) {
        // Three passes with widening tolerance: rise 2 and drop 3, then rise 5 and drop 8, then
        // any dry surface within 48 blocks of height. Each pass covers the whole radius before the
        // next begins, so a far flat shore beats a near cliff.
        BlockPos strict = landingInBand(raid, at, radius, LANDING_RISE, LANDING_DROP);
        if (strict != null) return strict;
        BlockPos loose = landingInBand(raid, at, radius, LANDING_RISE_LOOSE, LANDING_DROP_LOOSE);
        return loose != null ? loose : nearestDryLand(raid, at, radius);
    }

    /** Closest ring with a standable spot; within the ring, the spot with the smallest height change. */
    private static @Nullable BlockPos landingInBand(ServerLevel raid, BlockPos at, int radius, int rise, int drop) {
        for (int r = 1; r <= radius; r++) {
            BlockPos best = null;
            int bestRise = Integer.MAX_VALUE;
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    // Perimeter cells of ring r only, the same as in nearestDryLand.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = at.getX() + dx;
                    int z = at.getZ() + dz;
                    if (!raid.hasChunk(x >> 4, z >> 4)) continue;
                    BlockPos stand = standableNear(raid, x, at.getY(), z, rise, drop);
                    if (stand == null) continue;
                    int dy = Math.abs(stand.getY() - at.getY());
                    // Strict less-than keeps the first spot found when heights tie.
                    if (dy < bestRise) {
                        bestRise = dy;
                        best = stand;
                    }
                }
            // Returns on the first ring with any hit, so distance outranks height change between
            // rings.
            if (best != null) return best;
        }
        return null;
    }

    /** Nearest height to refY (alternating up and down) with two clear blocks over a sturdy dry floor. */
    private static @Nullable BlockPos standableNear(ServerLevel raid, int x, int refY, int z, int rise, int drop) {
        // Tries offsets 0, +1, -1, +2, -2, and so on, skipping upward ones past rise and downward
        // ones past drop; rise 2, drop 3 tries 0, +1, -1, +2, -2, -3.
        for (int dy = 0; dy <= Math.max(rise, drop); dy++)
            for (int sign : dy == 0 ? new int[]{0} : new int[]{1, -1}) {
                if (sign > 0 && dy > rise) continue;
                if (sign < 0 && dy > drop) continue;
                int y = refY + sign * dy;
                // Heights at the level bottom or in its top two layers are skipped, keeping the
                // floor and head cells within the level's height bounds.
                if (y <= raid.getMinY() || y >= raid.getMaxY() - 1) continue;
                BlockPos feet = new BlockPos(x, y, z);
                if (!clearForMob(raid, feet) || !clearForMob(raid, feet.above())) continue;
                BlockPos below = feet.below();
                if (raid.getFluidState(below).isEmpty()
                        && raid.getBlockState(below).isFaceSturdy(raid, below, Direction.UP))
                    return feet;
            }
        return null;
    }

    private static boolean clearForMob(ServerLevel raid, BlockPos pos) {
        BlockState state = raid.getBlockState(pos);
        // A cell is passable when it holds no fluid and has no collision shape, so grass and
        // flowers count as clear while slabs and fences do not.
        return state.getFluidState().isEmpty() && state.getCollisionShape(raid, pos).isEmpty();
    }

    /** Keeps a structure guard persistent and leashed to its structure. */
    public static void anchorGuardian(Mob mob, BlockPos center) {
        // Persistence keeps the mob from despawning; the home radius comes from config and is read
        // on each call.
        mob.setPersistenceRequired();
        mob.setHomeTo(center, ExfilCraftConfig.STRUCTURE_GUARD_LEASH_RADIUS.get());
    }

    /** One of the eight neighbouring columns of at; n past the last one reuses the last. */
    public static BlockPos offsetInterior(BlockPos at, int n) {
        // Cardinal neighbours come first, then diagonals: n 0 is east (+x), n 3 is north (-z), and
        // n 7 or more all give (-1, +1).
        int[][] ring = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}};
        int[] o = ring[Math.min(n, ring.length - 1)];
        return at.offset(o[0], 0, o[1]);
    }

    // ===== End pillars =====

    public static void buildEndPillars(ServerLevel end, BlockPos center) {
        // The spike layout comes from the vanilla End spike feature for this level, each spike
        // centre shifted by center.
        List<EndSpikeFeature.EndSpike> spikes = EndSpikeFeature.getSpikesForLevel(end);
        for (EndSpikeFeature.EndSpike spike : spikes) buildEndSpike(end, center, spike);
    }

    /** An obsidian pillar like the vanilla spike, with an optional iron-bar cage and a crystal on top. */
    private static void buildEndSpike(ServerLevel end, BlockPos center, EndSpikeFeature.EndSpike spike) {
        int cx = center.getX() + spike.getCenterX();
        int cz = center.getZ() + spike.getCenterZ();
        int r = spike.getRadius();
        int height = spike.getHeight();
        BlockState obsidian = Blocks.OBSIDIAN.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState bedrock = Blocks.BEDROCK.defaultBlockState();
        // Loads chunks two blocks past the spike radius.
        int pad = r + 2;
        for (int chx = (cx - pad) >> 4; chx <= (cx + pad) >> 4; chx++)
            for (int chz = (cz - pad) >> 4; chz <= (cz + pad) >> 4; chz++) end.getChunk(chx, chz);
        int surfaceY = end.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz);
        // The pillar starts at the terrain surface, or at the spike height if the surface is
        // higher, and is solid obsidian up to height - 1.
        int baseY = Math.min(surfaceY, height);
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                // Columns within r * r + 1 of the centre form a rounded disc; radius 3 admits
                // offset (3, 1) but not (3, 2).
                if (dx * dx + dz * dz > r * r + 1) continue;
                for (int y = baseY; y <= height + 10; y++) {
                    BlockPos p = new BlockPos(cx + dx, y, cz + dz);
                    // Cells from height up to height + 10 are only cleared when they are above y
                    // 65; lower ones keep whatever is there.
                    if (y < height) set(end, p, obsidian);
                    else if (y > 65) set(end, p, air);
                }
            }
        // Guarded spikes get a 5 by 5, four-high iron-bar cage on top: four side walls and a roof
        // layer, hollow inside.
        if (spike.isGuarded()) {
            for (int bx = -2; bx <= 2; bx++)
                for (int bz = -2; bz <= 2; bz++)
                    for (int by = 0; by <= 3; by++) {
                        boolean edgeX = Math.abs(bx) == 2;
                        boolean edgeZ = Math.abs(bz) == 2;
                        boolean roof = by == 3;
                        if (!edgeX && !edgeZ && !roof) continue;
                        // Bars link along their own wall plane and across the roof; the edge tests
                        // stop any bar from linking outward past the cage edge.
                        boolean joinNorthSouth = bx == -2 || bx == 2 || roof;
                        boolean joinWestEast = bz == -2 || bz == 2 || roof;
                        BlockState bars = Blocks.IRON_BARS.defaultBlockState()
                                .setValue(IronBarsBlock.NORTH, joinNorthSouth && bz != -2)
                                .setValue(IronBarsBlock.SOUTH, joinNorthSouth && bz != 2)
                                .setValue(IronBarsBlock.WEST, joinWestEast && bx != -2)
                                .setValue(IronBarsBlock.EAST, joinWestEast && bx != 2);
                        set(end, new BlockPos(cx + bx, height + by, cz + bz), bars);
                    }
        }
        set(end, new BlockPos(cx, height, cz), bedrock);
        // The crystal is centred one block above the bedrock cap written just before it and gets
        // no beam target.
        EndCrystal crystal = new EndCrystal(end, cx + 0.5, height + 1, cz + 0.5);
        crystal.setBeamTarget(null);
        end.addFreshEntity(crystal);
    }

    // ===== Block writes =====

    // Rate limit for the overwritten-loot warning below.
    private static final AtomicInteger LOOT_OVERWRITE_WARNS = new AtomicInteger();

    /** Places a block with the build flags, clearing a stale snowy flag and warning when a stocked
        container is overwritten. */
    public static void set(ServerLevel raid, BlockPos p, BlockState s) {
        // unsnow runs first so the check and the write see the final state; the loot check reads
        // the old block entity, so it must come before setBlock replaces it.
        s = unsnow(raid, p, s);
        warnIfOverwritingLoot(raid, p, s);
        raid.setBlock(p, s, BUILD_FLAGS);
    }

    /** A snowy block keeps its snowy flag only when snow actually sits on top of it. */
    private static BlockState unsnow(ServerLevel raid, BlockPos p, BlockState s) {
        // Non-snowy states pass unchanged; a snowy grass block placed with no snow above it is
        // written with snowy false.
        if (!s.hasProperty(BlockStateProperties.SNOWY) || !s.getValue(BlockStateProperties.SNOWY))
            return s;
        return raid.getBlockState(p.above()).is(BlockTags.SNOW)
                ? s : s.setValue(BlockStateProperties.SNOWY, false);
    }

    /** Logs (capped) when a non-empty container is replaced by a different block. */
    private static void warnIfOverwritingLoot(ServerLevel raid, BlockPos p, BlockState s) {
        // Only block entities that are containers and hold items are considered; an empty chest
        // can be replaced silently.
        BlockEntity be = raid.getBlockEntity(p);
        if (!(be instanceof Container c) || c.isEmpty())
            return;
        // Re-placing the same block is not an overwrite.
        if (s.is(be.getBlockState().getBlock())) return;
        // The counter keeps rising past the cap, so only the first 20 overwrites since the class
        // loaded are logged.
        if (LOOT_OVERWRITE_WARNS.incrementAndGet() > LOOT_OVERWRITE_WARN_CAP) return;
        ExfilCraft.LOGGER.warn(
                "Raid build stamped {} over a STOCKED {} at {} in {} (from {}). Its contents "
                        + "were discarded, not spilled. Loot containers must be stamped LAST; "
                        + "this system is running after one.",
                BuiltInRegistries.BLOCK.getKey(s.getBlock()),
                BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock()),
                p, raid.dimension().identifier(), callingSystem());
    }

    /** The first mod frame on the stack outside this class, as Class.method:line. */
    private static String callingSystem() {
        // Walks the current thread's frames from innermost outward; the prefix and class checks
        // skip Thread's own frame and this class's frames, leaving the mod code that called in.
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            String cn = e.getClassName();
            if (cn.startsWith("com.renrito.exfilcraft") && !cn.equals(StructureGeometry.class.getName())) {
                return cn.substring(cn.lastIndexOf('.') + 1) + "." + e.getMethodName() + ":" + e.getLineNumber();
            }
        }
        return "unknown";
    }

    // ===== Water =====

    /** Re-settles water in a built structure up to waterY. Open cells the outside water reaches are
        filled; the rest are filled only when dryInside is false, otherwise drained. Waterlogged
        blocks follow the same rule. */
    public static void settleWater(ServerLevel raid, BoundingBox box, int waterY, boolean dryInside) {
        // Only layers from box.minY to min(maxY, waterY) are processed; a box wholly above the
        // water line returns at once.
        int top = Math.min(box.maxY(), waterY);
        if (top < box.minY())
            return;
        int sx = box.getXSpan(), sz = box.getZSpan();
        // Flat arrays indexed through at(), sized x span times processed height times z span.
        boolean[] conduit = new boolean[sx * (top - box.minY() + 1) * sz];
        boolean[] wet = new boolean[conduit.length];
        var m = new BlockPos.MutableBlockPos();
        var probe = new BlockPos.MutableBlockPos();

        // Conduits are cells water can occupy: air or anything already holding fluid.
        for (int y = box.minY(); y <= top; y++)
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    m.set(x, y, z);
                    BlockState s = raid.getBlockState(m);
                    // Air and any cell with fluid, including waterlogged blocks, are conduits;
                    // solid blocks are not.
                    conduit[at(box, x, y, z)] = s.isAir() || !s.getFluidState().isEmpty();
                }

        // Seed from conduits on the box edge that touch water outside it.
        var queue = new ArrayDeque<int[]>();
        for (int y = box.minY(); y <= top; y++)
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    int i = at(box, x, y, z);
                    // The wet check keeps a cell from being queued twice; seeding only from edge
                    // cells means water enters only through the faces of the box.
                    if (conduit[i] && !wet[i] && seaReaches(raid, box, top, waterY, probe, x, y, z)) {
                        wet[i] = true;
                        queue.add(new int[]{x, y, z});
                    }
                }

        // Flood through connected conduits.
        while (!queue.isEmpty()) {
            // Breadth-first flood across the six face neighbours, bounded by the box sides and by
            // top, so it never spreads above the water line.
            int[] c = queue.poll();
            for (int[] d : NEIGHBOURS) {
                int x = c[0] + d[0], y = c[1] + d[1], z = c[2] + d[2];
                if (x < box.minX() || x > box.maxX() || z < box.minZ() || z > box.maxZ()
                        || y < box.minY() || y > top)
                    continue;
                int i = at(box, x, y, z);
                if (conduit[i] && !wet[i]) {
                    wet[i] = true;
                    queue.add(new int[]{x, y, z});
                }
            }
        }

        BlockState water = Blocks.WATER.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int y = box.minY(); y <= top; y++)
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    m.set(x, y, z);
                    BlockState s = raid.getBlockState(m);
                    int i = at(box, x, y, z);
                    if (conduit[i]) {
                        // Reached conduits always get water; unreached ones get water unless
                        // dryInside, in which case any fluid there, lava included, becomes air.
                        // Only air is turned into water, so lava stays when filling.
                        boolean fill = wet[i] || !dryInside;
                        if (fill && s.isAir())
                            set(raid, m.immutable(), water);
                        else if (!fill && !s.getFluidState().isEmpty())
                            set(raid, m.immutable(), air);
                    } else if (s.hasProperty(BlockStateProperties.WATERLOGGED)) {
                        // With dryInside, only blocks touching reached water stay waterlogged.
                        boolean skim = (!dryInside || touchesWater(raid, box, top, wet, probe, x, y, z))
                                && holdsWater(raid, m, s);
                        // Writes only when the flag changes, so unchanged blocks get no update.
                        if (s.getValue(BlockStateProperties.WATERLOGGED) != skim)
                            set(raid, m.immutable(), s.setValue(BlockStateProperties.WATERLOGGED, skim));
                    }
                }
    }

    /** Whether the block, when dry, accepts water. */
    private static boolean holdsWater(ServerLevel raid, BlockPos pos, BlockState s) {
        // Tests the dry form, since a waterlogged state may refuse further water; blocks that are
        // not LiquidBlockContainers are taken as accepting.
        BlockState dry = s.setValue(BlockStateProperties.WATERLOGGED, false);
        if (dry.getBlock() instanceof LiquidBlockContainer c)
            return c.canPlaceLiquid(null, raid, pos, dry, Fluids.WATER);
        return true;
    }

    // The 6 neighbours, as (dx, dy, dz) triples.
    private static final int[][] NEIGHBOURS = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};
    /**
     * Maximum climb stripStack makes to find a plant's top, and its extra budget when clearing
     * downward.
     */
    private static final int STACK_LIMIT = 32;
    /**
     * How far above a box clearTrees scans each column for canopy.
     */
    private static final int TREE_CLEAR_REACH = 48;
    /**
     * Caps for one felled tree: blocks removed, and horizontal distance from its seed.
     */
    private static final int FELL_LIMIT = 1600;
    private static final int FELL_RADIUS = 24;
    public static final int FELL_REACH = 72;
    /**
     * Deepest gradeFoundation searches for terrain: 12 blocks, or 40 in the raid Nether.
     */
    public static final int FOUNDATION_MAX_DEPTH = 12;
    public static final int NETHER_FOUNDATION_MAX_DEPTH = 40;
    /**
     * Ring distance outside the box, and the band above and below floorY, used when sampling
     * surrounding ground.
     */
    private static final int FLOOR_SAMPLE_RING = 2;
    private static final int FLOOR_SAMPLE_RISE = 4;
    private static final int FLOOR_SAMPLE_DROP = 6;
    /**
     * Extra ring around the box whose grass harmoniseSurfaceGround also adjusts.
     */
    private static final int SURFACE_BLEND_SKIRT = 1;
    /**
     * Flag plaza half-extent, giving a 13 by 13 floor.
     */
    public static final int FLAG_STAND_R = 6;

    /** Index of (x, y, z) in the flat arrays of settleWater. */
    private static int at(BoundingBox box, int x, int y, int z) {
        // Layout is y-major, then z, then x. Box from (10, 60, 20) with x span 4 and z span 3:
        // cell (11, 61, 22) maps to ((1 * 3) + 2) * 4 + 1 = 21.
        return ((y - box.minY()) * box.getZSpan() + (z - box.minZ())) * box.getXSpan() + (x - box.minX());
    }

    /** Whether an edge cell of the box touches water just outside it. */
    private static boolean seaReaches(ServerLevel raid, BoundingBox box, int top, int waterY,
            BlockPos.MutableBlockPos m, int x, int y, int z) {
        // Each face test applies only to cells on that face, so interior cells never seed the
        // flood.
        if (x == box.minX() && waterAt(raid, m, x - 1, y, z)) return true;
        if (x == box.maxX() && waterAt(raid, m, x + 1, y, z)) return true;
        if (z == box.minZ() && waterAt(raid, m, x, y, z - 1)) return true;
        if (z == box.maxZ() && waterAt(raid, m, x, y, z + 1)) return true;
        if (y == box.minY() && waterAt(raid, m, x, y - 1, z)) return true;
        // top is below waterY only when the whole box lies under the water line; only then can
        // water resting on the roof seed too.
        return y == top && top < waterY && waterAt(raid, m, x, y + 1, z);
    }

    private static boolean touchesWater(ServerLevel raid, BoundingBox box, int top, boolean[] wet,
            BlockPos.MutableBlockPos m, int x, int y, int z) {
        // Neighbours inside the processed region use the flood result; those outside read the
        // world, so a block beside open water outside the box stays waterlogged.
        for (int[] d : NEIGHBOURS) {
            int nx = x + d[0];
            int ny = y + d[1];
            int nz = z + d[2];
            boolean in = nx >= box.minX() && nx <= box.maxX() && nz >= box.minZ() && nz <= box.maxZ()
                    && ny >= box.minY() && ny <= top;
            if (in ? wet[at(box, nx, ny, nz)] : waterAt(raid, m, nx, ny, nz)) return true;
        }
        return false;
    }

    private static boolean waterAt(ServerLevel raid, BlockPos.MutableBlockPos m, int x, int y, int z) {
        m.set(x, y, z);
        return raid.getFluidState(m).is(FluidTags.WATER);
    }

    // ===== Cleanup =====

    public static void clearUnsupportedDecor(ServerLevel raid, BoundingBox box) {
        clearUnsupportedDecor(raid, box, List.of());
    }

    /** Removes solid blocks in the box that can no longer survive where they are. */
    public static void clearUnsupportedDecor(ServerLevel raid, BoundingBox box, List<BoundingBox> protect) {
        BlockState air = Blocks.AIR.defaultBlockState();
        var m = new BlockPos.MutableBlockPos();
        // Layers run bottom up, so a block whose support is removed lower down in this pass is
        // caught when its own layer is reached.
        for (int y = box.minY(); y <= box.maxY(); y++)
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    m.set(x, y, z);
                    if (inAny(m, protect)) continue;
                    BlockState s = raid.getBlockState(m);
                    if (!s.isAir() && s.getFluidState().isEmpty() && !s.canSurvive(raid, m))
                        raid.setBlock(m, air, BUILD_FLAGS);
                }
    }

    /** Discards item entities that dropped during the build (at most a tick old). */
    public static void clearDroppedItems(ServerLevel raid, BoundingBox box) {
        // The AABB spans whole blocks, hence the +1 on the max edges; items older than one tick
        // are kept, so drops already lying there before the build stay.
        AABB area = new AABB(box.minX(), box.minY(), box.minZ(), box.maxX() + 1.0, box.maxY() + 1.0, box.maxZ() + 1.0);
        for (ItemEntity item : raid.getEntitiesOfClass(ItemEntity.class, area))
            if (item.tickCount <= 1) item.discard();
    }

    public static void stripDecor(ServerLevel raid, BoundingBox box) {
        stripDecor(raid, box, List.of());
    }

    /** Removes vegetation and anchored decor in the box; stacked plants go as a whole. */
    public static void stripDecor(ServerLevel raid, BoundingBox box, List<BoundingBox> protect) {
        // Loads every chunk of the box before reading it.
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++)
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) raid.getChunk(cx, cz);
        BlockState air = Blocks.AIR.defaultBlockState();
        var m = new BlockPos.MutableBlockPos();
        for (int y = box.minY(); y <= box.maxY(); y++)
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    m.set(x, y, z);
                    if (inAny(m, protect)) continue;
                    Block b = raid.getBlockState(m).getBlock();
                    // A stacked plant is cleared as a whole from wherever the scan first meets it,
                    // including parts above or below the box.
                    if (b instanceof StackedPlant) stripStack(raid, m.immutable());
                    else if (b instanceof VegetationBlock || b instanceof AnchoredDecor) raid.setBlock(m, air, BUILD_FLAGS);
                }
    }

    /** Climbs to the top of a stacked plant, then clears it downwards. */
    private static void stripStack(ServerLevel raid, BlockPos seed) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos c = seed.mutable();
        int up;
        // Climbs at most 32 blocks; the descent may then clear up to up + 33 blocks, stopping at
        // the first block that is not a stacked plant.
        for (up = 0; up < STACK_LIMIT && raid.getBlockState(c.above()).getBlock() instanceof StackedPlant; up++)
            c.move(0, 1, 0);
        for (int i = 0; i <= up + STACK_LIMIT && raid.getBlockState(c).getBlock() instanceof StackedPlant; i++) {
            raid.setBlock(c, air, BUILD_FLAGS);
            c.move(0, -1, 0);
        }
    }

    public static void clearTrees(ServerLevel raid, BoundingBox box, int margin) {
        clearTrees(raid, box, margin, List.of());
    }

    /** Fells every tree with a part in the box (plus margin); a column's scan stops at the first
        non-tree solid above the box. */
    public static void clearTrees(ServerLevel raid, BoundingBox box, int margin, List<BoundingBox> protect) {
        int minX = box.minX() - margin;
        int maxX = box.maxX() + margin;
        int minZ = box.minZ() - margin;
        int maxZ = box.maxZ() + margin;
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++)
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) raid.getChunk(cx, cz);
        // Each column is scanned upward from the box floor to 48 above its top, capped at the
        // level top.
        int top = Math.min(box.maxY() + TREE_CLEAR_REACH, raid.getMaxY());
        var m = new BlockPos.MutableBlockPos();
        // Shared across all columns and trees, so a tree reached from many cells is felled once.
        Set<BlockPos> felled = new HashSet<>();
        for (int x = minX; x <= maxX; x++)
            for (int z = minZ; z <= maxZ; z++)
                for (int y = box.minY(); y <= top; y++) {
                    m.set(x, y, z);
                    if (inAny(m, protect)) continue;
                    BlockState s = raid.getBlockState(m);
                    // Below the box top every block is checked; above it, the column ends at the
                    // first solid, dry block that is not a tree part, so trees beyond an overhang
                    // are left.
                    if (isTreePart(s)) fellWholeTree(raid, m.immutable(), felled, protect);
                    else if (y > box.maxY() && !s.isAir() && s.getFluidState().isEmpty()) break;
                }
    }

    /**
     * An empty list never matches, which is how the no-protect overloads work.
     */
    private static boolean inAny(BlockPos p, List<BoundingBox> boxes) {
        for (BoundingBox b : boxes)
            if (b.isInside(p)) return true;
        return false;
    }

    private static boolean isTreePart(BlockState s) {
        // Huge mushroom stems and caps count as tree parts along with logs and leaves.
        return s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES) || s.is(Blocks.MUSHROOM_STEM)
                || s.is(Blocks.BROWN_MUSHROOM_BLOCK) || s.is(Blocks.RED_MUSHROOM_BLOCK);
    }

    /** Removes anchored decor attached to p before p itself goes. */
    private static void dropDecorFirst(ServerLevel raid, BlockPos p) {
        BlockState air = Blocks.AIR.defaultBlockState();
        // Checks all six faces; only AnchoredDecor neighbours are removed, so they go before the
        // block that holds them.
        for (Direction d : Direction.values()) {
            BlockPos n = p.relative(d);
            if (raid.getBlockState(n).getBlock() instanceof AnchoredDecor) set(raid, n, air);
        }
    }

    /** Breadth-first removal of all connected tree parts, bounded in count and horizontal reach. */
    private static void fellWholeTree(ServerLevel raid, BlockPos seed, Set<BlockPos> felled, List<BoundingBox> protect) {
        // A seed already reached by an earlier tree's flood is skipped.
        if (felled.contains(seed)) return;
        BlockState air = Blocks.AIR.defaultBlockState();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(seed);
        // Cells are marked when first reached rather than when removed, so each position is
        // examined once per clearTrees call.
        felled.add(seed);
        int removed = 0;
        while (!queue.isEmpty() && removed < FELL_LIMIT) {
            BlockPos p = queue.poll();
            // A polled cell is checked again; one that is no longer a tree part is skipped without
            // counting toward FELL_LIMIT.
            if (!isTreePart(raid.getBlockState(p))) continue;
            dropDecorFirst(raid, p);
            set(raid, p, air);
            removed++;
            // Full 26-neighbourhood, so leaves and branches touching only diagonally join the same
            // tree.
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        BlockPos n = p.offset(dx, dy, dz);
                        // felled.add is both the visited test and the mark, and runs before
                        // isTreePart, so non-tree cells are marked too and never re-read; cells
                        // more than 24 blocks sideways from the seed or in protected boxes are
                        // never queued.
                        if (Math.abs(n.getX() - seed.getX()) <= FELL_RADIUS && Math.abs(n.getZ() - seed.getZ()) <= FELL_RADIUS
                                && !inAny(n, protect) && felled.add(n) && isTreePart(raid.getBlockState(n)))
                            queue.add(n);
                    }
        }
    }

    // ===== Foundations and ground matching =====

    private static boolean isNetherLevel(ServerLevel raid) {
        // Matches the mod's raid Nether dimension type only.
        return raid.dimensionTypeRegistration().is(ModDimensions.RAID_NETHER_TYPE);
    }

    public static void gradeFoundation(ServerLevel raid, BoundingBox box, int floorY) {
        // Every column under the box is graded up to floorY.
        int depth = isNetherLevel(raid) ? NETHER_FOUNDATION_MAX_DEPTH : FOUNDATION_MAX_DEPTH;
        for (int x = box.minX(); x <= box.maxX(); x++)
            for (int z = box.minZ(); z <= box.maxZ(); z++) gradeColumn(raid, x, z, floorY, depth);
    }

    /** Fills the gap under floorY down to the terrain (within maxDepth) with a block matching that terrain. */
    public static void gradeColumn(ServerLevel raid, int x, int z, int floorY, int maxDepth) {
        var m = new BlockPos.MutableBlockPos();
        // The search never goes below one above the level minimum; floorY 70 with depth 12 scans
        // from y 69 down to y 58.
        int floorLimit = Math.max(raid.getMinY() + 1, floorY - maxDepth);
        BlockState ground = null;
        int terrainY = Integer.MIN_VALUE;
        for (int y = floorY - 1; y >= floorLimit; y--) {
            m.set(x, y, z);
            BlockState s = raid.getBlockState(m);
            if (!yieldsToFill(s)) {
                ground = s;
                terrainY = y;
                break;
            }
        }
        // With no solid ground in reach the column is left as it is rather than filled to the
        // limit.
        if (terrainY == Integer.MIN_VALUE) return;
        // The fill follows the ground found, so a column over sand is filled with sand.
        BlockState fill = foundationBlock(raid, ground);
        for (int y = floorY - 1; y > terrainY; y--) {
            m.set(x, y, z);
            BlockState s = raid.getBlockState(m);
            // Only yielding cells are replaced; a solid block already in the gap stays.
            if (yieldsToFill(s)) set(raid, m.immutable(), fill);
        }
    }

    public static boolean yieldsToFill(BlockState s) {
        // Air, fluids, replaceable blocks and anything that does not block motion count as gaps,
        // so tall grass or a torch is filled over.
        return s.isAir() || !s.getFluidState().isEmpty() || s.canBeReplaced() || !s.blocksMotion();
    }

    /** The block to fill foundations with under the given ground. */
    public static BlockState foundationBlock(ServerLevel raid, BlockState ground) {
        // With no ground sample: netherrack in the raid Nether, dirt elsewhere.
        if (ground == null)
            return (isNetherLevel(raid) ? Blocks.NETHERRACK : Blocks.DIRT).defaultBlockState();
        // A body block from RuGround takes precedence over the ground's own block.
        Block body = RuGround.bodyBlockFor(ground);
        if (body != null) return body.defaultBlockState();
        Block b = ground.getBlock();
        // Path, snow, snow block and farmland give dirt; any other ground is reused with the exact
        // state sampled.
        if (b != Blocks.DIRT_PATH && b != Blocks.SNOW && b != Blocks.SNOW_BLOCK && b != Blocks.FARMLAND)
            return ground;
        return Blocks.DIRT.defaultBlockState();
    }

    /** Replaces natural floor blocks at floorY with the most common ground around the box. */
    public static void matchFloorToGround(ServerLevel raid, BoundingBox box, int floorY) {
        // Null when no samplable ground lies around the box, in which case the floor is left as it
        // is.
        BlockState ground = sampleSurroundingGround(raid, box, floorY);
        if (ground == null) return;
        var m = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++)
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                m.set(x, floorY, z);
                BlockState s = raid.getBlockState(m);
                // Only natural floor blocks of a different block change, so placed stone or planks
                // at floorY stay.
                if (s.getBlock() != ground.getBlock() && isNaturalFloor(s)) set(raid, m.immutable(), ground);
            }
    }

    private static boolean isNaturalFloor(BlockState s) {
        // Brushable blocks never count as floor, so suspicious sand and gravel survive.
        if (s.getBlock() instanceof BrushableBlock) return false;
        return s.is(BlockTags.SUBSTRATE_OVERWORLD) || s.is(ModTags.Blocks.DIRT_AND_PODZOL) || s.is(BlockTags.SAND)
                || s.is(BlockTags.TERRACOTTA) || s.is(Blocks.GRAVEL) || s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.CLAY);
    }

    private static boolean isSamplableGround(BlockState s) {
        // Stone, chalk and argillite can win the vote but are never replaced by
        // matchFloorToGround.
        return isNaturalFloor(s) || s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(ModBlocks.CHALK.get())
                || s.is(ModBlocks.ARGILLITE.get());
    }

    /** Majority vote of the surface blocks on a ring just outside the box. */
    private static @Nullable BlockState sampleSurroundingGround(ServerLevel raid, BoundingBox box, int floorY) {
        Map<Block, Integer> votes = new HashMap<>();
        Map<Block, BlockState> states = new HashMap<>();
        int minX = box.minX() - FLOOR_SAMPLE_RING;
        int maxX = box.maxX() + FLOOR_SAMPLE_RING;
        int minZ = box.minZ() - FLOOR_SAMPLE_RING;
        int maxZ = box.maxZ() + FLOOR_SAMPLE_RING;
        for (int x = minX; x <= maxX; x++)
            for (int z = minZ; z <= maxZ; z++) {
                // Only the perimeter of the box grown by two counts: an 8 by 8 box gives a 12 by
                // 12 ring of 44 columns.
                if (x != minX && x != maxX && z != minZ && z != maxZ) continue;
                BlockState s = surfaceIn(raid, x, z, floorY);
                if (s != null) {
                    votes.merge(s.getBlock(), 1, Integer::sum);
                    // The first state seen for each block is the one returned, so properties such
                    // as snowy come from that sample.
                    states.putIfAbsent(s.getBlock(), s);
                }
            }
        Block best = null;
        int bestVotes = 0;
        for (Map.Entry<Block, Integer> e : votes.entrySet()) {
            // Strictly greater, so the first entry reached with the top count wins.
            if (e.getValue() > bestVotes) {
                best = e.getKey();
                bestVotes = e.getValue();
            }
        }
        return best == null ? null : states.get(best);
    }

    /** The first solid dry block downwards near floorY, if it is samplable ground. */
    private static @Nullable BlockState surfaceIn(ServerLevel raid, int x, int z, int floorY) {
        var m = new BlockPos.MutableBlockPos();
        // Searches from four above floorY down to six below; the first solid dry block decides,
        // and anything that is not ground, such as a log, gives null with no deeper look.
        int top = Math.min(raid.getMaxY(), floorY + FLOOR_SAMPLE_RISE);
        int bottom = Math.max(raid.getMinY() + 1, floorY - FLOOR_SAMPLE_DROP);
        for (int y = top; y >= bottom; y--) {
            m.set(x, y, z);
            BlockState s = raid.getBlockState(m);
            if (!s.isAir() && s.getFluidState().isEmpty()) return isSamplableGround(s) ? s : null;
        }
        return null;
    }

    public static @Nullable BlockState surfaceGrassFor(ServerLevel raid, BoundingBox box, int floorY) {
        BlockState ground = sampleSurroundingGround(raid, box, floorY);
        // Returns the winner's default state, dropping sampled properties such as snowy.
        return ground == null ? null : ground.getBlock().defaultBlockState();
    }

    /** Makes the surface grass over the box (and a one-block skirt) consistent with the local ground;
        does nothing in the Nether. */
    public static void harmoniseSurfaceGround(ServerLevel raid, BoundingBox box, int floorY, boolean matchLocalGround) {
        if (isNetherLevel(raid)) return;
        // With matchLocalGround false, local is null and only stale snowy flags are cleared.
        BlockState local = matchLocalGround ? surfaceGrassFor(raid, box, floorY) : null;
        int top = Math.min(raid.getMaxY(), floorY + FLOOR_SAMPLE_RISE);
        int bottom = Math.max(raid.getMinY() + 1, floorY - FLOOR_SAMPLE_DROP);
        var m = new BlockPos.MutableBlockPos();
        for (int x = box.minX() - SURFACE_BLEND_SKIRT; x <= box.maxX() + SURFACE_BLEND_SKIRT; x++)
            for (int z = box.minZ() - SURFACE_BLEND_SKIRT; z <= box.maxZ() + SURFACE_BLEND_SKIRT; z++)
                for (int y = top; y >= bottom; y--) {
                    m.set(x, y, z);
                    BlockState s = raid.getBlockState(m);
                    // Each column skips gaps down to its first solid block; only a grass block
                    // there is adjusted, and any other block ends the column.
                    if (yieldsToFill(s)) continue;
                    if (s.is(BlockTags.GRASS_BLOCKS)) harmoniseGrass(raid, m.immutable(), s, local);
                    break;
                }
    }

    private static void harmoniseGrass(ServerLevel raid, BlockPos p, BlockState s, @Nullable BlockState local) {
        // Grass under snow keeps its state.
        if (raid.getBlockState(p.above()).is(BlockTags.SNOW)) return;
        // A grass block of a different kind becomes the local one, e.g. a variant differing from
        // the majority around the box.
        if (local != null && !s.is(local.getBlock())) {
            set(raid, p, local);
            return;
        }
        // set() clears the stale snowy flag
        if (s.hasProperty(BlockStateProperties.SNOWY) && s.getValue(BlockStateProperties.SNOWY))
            set(raid, p, s);
    }

    // ===== Flag stand =====

    public static final int[][] FLAG_PEDESTAL_OFFSETS = {{-5, -5}, {5, -5}, {-5, 5}, {5, 5}, {0, -5}, {0, 5}, {-5, 0},
            {5, 0}};
    public static final int FLAG_BANNER_DY = 3;

    /** A stone-brick plaza with a central plinth and lantern-topped pedestals. */
    public static void buildFlagStand(ServerLevel raid, BlockPos c) {
        int R = FLAG_STAND_R;
        for (int cx = (c.getX() - R) >> 4; cx <= (c.getX() + R) >> 4; cx++)
            for (int cz = (c.getZ() - R) >> 4; cz <= (c.getZ() + R) >> 4; cz++) raid.getChunk(cx, cz);
        BlockState floor = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState accent = Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        stripDecor(raid, new BoundingBox(c.getX() - R - 1, c.getY() - 1, c.getZ() - R - 1,
                c.getX() + R + 1, c.getY() + 6, c.getZ() + R + 1));
        // Each column gets a brick floor at c.y (chiseled on the outer rim), five air layers
        // above, and gradeColumn fills the void below to twelve blocks.
        for (int dx = -R; dx <= R; dx++)
            for (int dz = -R; dz <= R; dz++) {
                boolean rim = Math.abs(dx) == R || Math.abs(dz) == R;
                set(raid, c.offset(dx, 0, dz), rim ? accent : floor);
                for (int dy = 1; dy <= 5; dy++) set(raid, c.offset(dx, dy, dz), air);
                gradeColumn(raid, c.getX() + dx, c.getZ() + dz, c.getY(), FOUNDATION_MAX_DEPTH);
            }
        // A 3 by 3 plinth one high, topped by a chiseled block at the centre; the eight pedestals,
        // at corners and edge midpoints five out, each carry a lantern.
        for (int bx = -1; bx <= 1; bx++)
            for (int bz = -1; bz <= 1; bz++) set(raid, c.offset(bx, 1, bz), floor);
        set(raid, c.offset(0, 2, 0), accent);
        for (int[] s : FLAG_PEDESTAL_OFFSETS) {
            set(raid, c.offset(s[0], 1, s[1]), accent);
            set(raid, c.offset(s[0], 2, s[1]), Blocks.LANTERN.defaultBlockState());
        }
        BoundingBox tidy = new BoundingBox(c.getX() - R - 1, c.getY() - 1, c.getZ() - R - 1,
                c.getX() + R + 1, c.getY() + 6, c.getZ() + R + 1);
        clearUnsupportedDecor(raid, tidy);
        clearDroppedItems(raid, tidy);
    }

    // ===== Captive cage =====

    /** A dark-oak cage with a 2x2 cell whose north-west floor corner is cell. */
    public static void buildCaptiveCage(ServerLevel raid, BlockPos cell) {
        // Loads the cell's chunk; stripDecor next loads every chunk of its box, which covers the
        // whole cage.
        raid.getChunk(cell.getX() >> 4, cell.getZ() >> 4);
        stripDecor(raid, new BoundingBox(cell.getX() - 2, cell.getY() - 1, cell.getZ() - 2,
                cell.getX() + 3, cell.getY() + 4, cell.getZ() + 3));
        BlockState log = Blocks.DARK_OAK_LOG.defaultBlockState();
        BlockState fence = Blocks.DARK_OAK_FENCE.defaultBlockState();
        BlockState plank = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        BlockState slab = Blocks.DARK_OAK_SLAB.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int dx = -1; dx <= 2; dx++)
            for (int dz = -1; dz <= 2; dz++) {
                BlockPos base = cell.offset(dx, 0, dz);
                // 4 by 4 footprint: the inner 2 by 2 is the cell, the border ring is three-high
                // fence with logs at the four corners, over a plank floor with a slab layer on
                // top.
                boolean border = dx < 0 || dx > 1 || dz < 0 || dz > 1;
                boolean corner = (dx < 0 || dx > 1) && (dz < 0 || dz > 1);
                set(raid, base.below(), plank);
                for (int dy = 0; dy <= 2; dy++)
                    set(raid, base.above(dy), border ? (corner ? log : fence) : air);
                set(raid, base.above(3), slab);
            }
    }

    /** Removes the cage walls and roof, leaving the plank floor. */
    public static void clearCaptiveCage(ServerLevel raid, BlockPos cell) {
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int dx = -1; dx <= 2; dx++)
            for (int dz = -1; dz <= 2; dz++)
                for (int dy = 0; dy <= 3; dy++) {
                    BlockPos p = cell.offset(dx, dy, dz);
                    BlockState s = raid.getBlockState(p);
                    // Planks are not matched, so the floor under the cell survives.
                    if (s.is(Blocks.DARK_OAK_FENCE) || s.is(Blocks.DARK_OAK_LOG) || s.is(Blocks.DARK_OAK_SLAB))
                        set(raid, p, air);
                }
    }

    /** Breaks every dark-oak cage block around the cell, with break effects and no drops. */
    public static void breakCaptiveCage(ServerLevel raid, BlockPos cell) {
        // A step of 7 visits offsets -3 and 4 only, loading the chunks at the four corners of the
        // 8 by 8 search area, which spans at most two chunks per axis.
        for (int cx = -3; cx <= 4; cx += 7)
            for (int cz = -3; cz <= 4; cz += 7) raid.getChunk((cell.getX() + cx) >> 4, (cell.getZ() + cz) >> 4);
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int dx = -3; dx <= 4; dx++)
            for (int dz = -3; dz <= 4; dz++)
                for (int dy = -1; dy <= 6; dy++) {
                    BlockPos p = cell.offset(dx, dy, dz);
                    BlockState s = raid.getBlockState(p);
                    if (s.is(Blocks.DARK_OAK_FENCE) || s.is(Blocks.DARK_OAK_LOG) || s.is(Blocks.DARK_OAK_SLAB)
                            || s.is(Blocks.DARK_OAK_PLANKS)) {
                        // destroyBlock without drops plays the break effects; set then writes air
                        // through the build flags.
                        raid.destroyBlock(p, false);
                        set(raid, p, air);
                    }
                }
    }

    // ===== Deferred structure placement =====

    /** Places a structure one chunk per deferred task, then runs finish. */
    public static void placeStructureDeferred(ServerLevel raid, StructureStart start, Runnable finish) {
        BoundingBox bb = start.getBoundingBox();
        StructureManager sm = raid.structureManager();
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        List<Runnable> tasks = new ArrayList<>();
        // One task per chunk the structure box touches; each loads its chunk and places only the
        // part within that chunk's columns, over the full level height.
        for (int cx = bb.minX() >> 4; cx <= bb.maxX() >> 4; cx++)
            for (int cz = bb.minZ() >> 4; cz <= bb.maxZ() >> 4; cz++) {
                // Per-iteration copies, since the lambda needs effectively final values.
                int fcx = cx;
                int fcz = cz;
                tasks.add(() -> {
                    ChunkPos c = new ChunkPos(fcx, fcz);
                    raid.getChunk(fcx, fcz);
                    BoundingBox writable = new BoundingBox(c.getMinBlockX(), raid.getMinY() + 1, c.getMinBlockZ(),
                            c.getMaxBlockX(), raid.getMaxY(), c.getMaxBlockZ());
                    start.placeInChunk(raid, sm, gen, raid.getRandom(), writable, c);
                });
            }
        // finish is the last task in the list, after every chunk task.
        tasks.add(finish);
        DeferredWork.submitNext(raid, tasks);
    }
}
