package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

/**
 * A procedurally built ruined house: a randomised footprint with a floor,
 * jagged perimeter walls, interior partitions with door gaps, rubble,
 * optional cobwebs and ground supports, up to two chests (or mimics) in the
 * largest rooms, and pots.
 */
public final class RuinHouse {

    /** Minimum room span kept on each side of an interior partition. */
    private static final int MIN_ROOM = 4;
    /** Max blocks to probe for headroom above the floor. */
    private static final int HEADROOM_PROBE = 12;
    /** Need at least this much clear air inside before raising walls. */
    private static final int MIN_CLEARANCE = 3;
    /** Wall gap odds (1-in-N chance a wall tile is a gap vs solid). */
    private static final int OUTER_GAP_CHANCE = 5;   // ~4/5 of an exterior wall stands
    /**
     * One gap in four, so about three quarters of a partition stands.
     */
    private static final int INNER_GAP_CHANCE = 4;   // a partition is patchier

    private RuinHouse() {}

    /**
     * Bounds are inclusive: x0=3 and x1=7 give w()=5.
     */
    private record Room(int x0, int z0, int x1, int z1) {
        int w() { return x1 - x0 + 1; }
        int d() { return z1 - z0 + 1; }
        /** Interior floor tile for this room, at {@code y}. */
        BlockPos centre(int y) {
            // Centre uses integer division, so x0=3 and x1=7 give x=5.
            return new BlockPos((x0 + x1) / 2, y, (z0 + z1) / 2);
        }
    }

    /**
     * Build one ruin at {@code surface} with the configured loot table, ground
     * supports and no mimics.
     */
    public static boolean build(ServerLevel raid, ResourceKey<DimensionType> dim, BlockPos surface, RandomSource rng) {
        // A null override means the configured ruin table is used, and a mimicChance of 0 means no
        // chest is ever a mimic.
        return build(raid, dim, surface, rng, null, true, 0.0);
    }

    /**
     * Build one ruin at {@code surface} (the ground block; the floor goes at
     * surface+1). {@code lootOverride}, when set, is rolled by both chests and
     * keeps them plain; {@code mimicChance} is the odds each chest is a
     * {@link Mimics mimic} instead. Returns false (and builds nothing) when
     * there isn't enough headroom.
     */
    public static boolean build(ServerLevel raid, ResourceKey<DimensionType> dim, BlockPos surface, RandomSource rng,
                                @Nullable ResourceKey<LootTable> lootOverride, boolean groundSupports,
                                double mimicChance) {
        int cx = surface.getX();
        int cz = surface.getZ();
        // The floor replaces the surface block itself at baseY-1, and walls start one block above
        // it.
        int baseY = surface.getY() + 1;

        // Randomise the footprint and wall height each build (odd dims keep a
        // true centre).
        int w = odd(range(ExfilCraftConfig.RUIN_HOUSE_WIDTH_MIN.get(),
                ExfilCraftConfig.RUIN_HOUSE_WIDTH_MAX.get(), rng));
        // odd() can push an even configured max one higher: a roll of 10 becomes 11.
        int d = odd(range(ExfilCraftConfig.RUIN_HOUSE_DEPTH_MIN.get(),
                ExfilCraftConfig.RUIN_HOUSE_DEPTH_MAX.get(), rng));
        int h = range(ExfilCraftConfig.RUIN_HOUSE_WALL_HEIGHT_MIN.get(),
                ExfilCraftConfig.RUIN_HOUSE_WALL_HEIGHT_MAX.get(), rng);

        // For w=9, rx=4, which gives a footprint from cx-4 to cx+4, nine blocks wide.
        int rx = w / 2;
        int rz = d / 2;
        int room = headroom(raid, cx, cz, baseY, rx, rz);
        // No block has been changed yet, so a rejected site is left untouched.
        if (room < MIN_CLEARANCE) return false;       // cramped — build nothing
        // For example, a rolled h of 5 with only 4 free blocks gives walls 4 high.
        h = Math.min(h, room);                          // trim the walls to the available headroom

        // The strip box reaches one block past the footprint on every horizontal side and runs
        // from floor level up to baseY+h.
        StructureGeometry.stripDecor(raid,
                new BoundingBox(cx - rx - 1, baseY - 1, cz - rz - 1, cx + rx + 1, baseY + h, cz + rz + 1));

        RuinPalette pal = RuinPalette.forSite(raid, dim, surface);

        int x0 = cx - rx;
        int x1 = cx + rx;
        int z0 = cz - rz;
        int z1 = cz + rz;

        // Floor + cleared interior — flush with the footprint, no overhang.
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                set(raid, x, baseY - 1, z, pal.floor());
                for (int dy = 0; dy < h; dy++) set(raid, x, baseY + dy, z, Blocks.AIR.defaultBlockState());
            }
        }

        // Perimeter walls (jagged, mixed materials).
        for (int x = x0; x <= x1; x++) {
            // The z0 and z1 rows include the corners, so the x0 and x1 columns below start at z0+1
            // and end before z1. That avoids rolling the corners twice.
            wallColumn(raid, pal, rng, x, baseY, z0, h, OUTER_GAP_CHANCE);
            wallColumn(raid, pal, rng, x, baseY, z1, h, OUTER_GAP_CHANCE);
        }
        for (int z = z0 + 1; z < z1; z++) {
            wallColumn(raid, pal, rng, x0, baseY, z, h, OUTER_GAP_CHANCE);
            wallColumn(raid, pal, rng, x1, baseY, z, h, OUTER_GAP_CHANCE);
        }

        // Interior partitions; the leaf rooms are collected for chest placement.
        List<Room> rooms = new ArrayList<>();
        // The partition area excludes the perimeter ring, so inner walls never overwrite the outer
        // walls.
        subdivide(raid, pal, rng, new Room(x0 + 1, z0 + 1, x1 - 1, z1 - 1), baseY, h, rooms, 0);

        // Doorway in the centre of the z0 wall, up to two blocks tall.
        for (int dy = 0; dy < Math.min(2, h); dy++) {
            set(raid, cx, baseY + dy, z0, Blocks.AIR.defaultBlockState());
        }

        // Rubble strewn on the floor.
        int rubble = 2 + rng.nextInt(4);
        // 2 to 5 accent tiles are placed. They may repeat a tile or land under a wall column.
        for (int i = 0; i < rubble; i++) {
            set(raid, x0 + rng.nextInt(w), baseY - 1, z0 + rng.nextInt(d), pal.accent());
        }
        if (pal.cobwebs()) {
            BlockState cob = Blocks.COBWEB.defaultBlockState();
            // The three webs fall strictly inside the perimeter. max(1, …) keeps nextInt's bound
            // positive for tiny footprints, and a web may land on a partition or on another web.
            for (int i = 0; i < 3; i++) {
                set(raid, x0 + 1 + rng.nextInt(Math.max(1, w - 2)), baseY,
                        z0 + 1 + rng.nextInt(Math.max(1, d - 2)), cob);
            }
        }

        if (groundSupports) {
            // The supports hang below the floor level, baseY-1.
            RuinSupports.support(raid, x0, z0, x1, z1, baseY - 1, pal, rng);
        }

        // Chests are placed after walls and rubble, so they overwrite whatever is at their spot.
        placeChests(raid, rooms, baseY, rng, lootOverride, mimicChance);

        // placeChests has already sorted rooms, so the pot centres arrive largest room first.
        List<int[]> centres = new ArrayList<>();
        for (Room r : rooms) {
            BlockPos c = r.centre(baseY);
            centres.add(new int[] {c.getX(), c.getZ()});
        }
        RuinPots.inHouse(raid, rng, centres, baseY);

        return true;
    }

    /**
     * Subdivide a region by walls with one door gap, splitting the longer axis,
     * until it's small or a depth cap is hit; each leaf room is appended to
     * {@code rooms}.
     */
    private static void subdivide(ServerLevel raid, RuinPalette pal, RandomSource rng, Room area,
                                  int baseY, int h, List<Room> rooms, int depth) {
        // Ties split along x.
        boolean splitX = area.w() >= area.d();          // split the longer axis
        int span = splitX ? area.w() : area.d();
        // Depth 3 caps the result at 8 leaf rooms. A span under 9 cannot hold MIN_ROOM on both
        // sides plus the one-block wall.
        if (depth >= 3 || span < MIN_ROOM * 2 + 1) {
            rooms.add(area);
            return;
        }
        // Wall line for this partition, leaving ≥ MIN_ROOM on each side.
        int lo = (splitX ? area.x0() : area.z0()) + MIN_ROOM;
        int hi = (splitX ? area.x1() : area.z1()) - MIN_ROOM;
        // For a span of exactly 9 from x0=1 to x1=9, lo=hi=5. The wall then sits at 5, leaving
        // rooms 1–4 and 6–9.
        int at = lo + (hi > lo ? rng.nextInt(hi - lo + 1) : 0);
        // The wall line spans the region's cross-axis; carve one door gap into it
        // so neither half is sealed off.
        int doorLo = splitX ? area.z0() : area.x0();
        int doorHi = splitX ? area.z1() : area.x1();
        // The door may fall on either end tile, right against the perimeter.
        int door = doorLo + rng.nextInt(Math.max(1, doorHi - doorLo + 1));
        for (int t = doorLo; t <= doorHi; t++) {
            int x = splitX ? at : t, z = splitX ? t : at;
            if (t == door) continue;                    // doorway (left clear)
            wallColumn(raid, pal, rng, x, baseY, z, h, INNER_GAP_CHANCE);
        }
        // The wall line at is excluded from both halves.
        Room a = splitX ? new Room(area.x0(), area.z0(), at - 1, area.z1())
                        : new Room(area.x0(), area.z0(), area.x1(), at - 1);
        Room b = splitX ? new Room(at + 1, area.z0(), area.x1(), area.z1())
                        : new Room(area.x0(), at + 1, area.x1(), area.z1());
        subdivide(raid, pal, rng, a, baseY, h, rooms, depth + 1);
        subdivide(raid, pal, rng, b, baseY, h, rooms, depth + 1);
    }

    /** One ruined wall column: {@code h} or one less tall (at least 1), with
     *  each tile a gap at 1-in-{@code gapOdds} odds. Used by both the perimeter
     *  and the interior partitions. */
    private static void wallColumn(ServerLevel raid, RuinPalette pal, RandomSource rng,
                                   int x, int baseY, int z, int h, int gapOdds) {
        // Each column is h or h-1 tall, and never less than 1, so h=1 always gives 1.
        int wallH = Math.max(1, h - rng.nextInt(2));
        for (int dy = 0; dy < wallH; dy++) {
            // A gap leaves the air cleared earlier.
            if (rng.nextInt(gapOdds) == 0) continue;  // a hole
            set(raid, x, baseY + dy, z, pal.wall(rng));
        }
    }

    /**
     * Place up to two chests, at the centres of the two largest rooms (or two
     * spots in the only room). With {@code lootOverride} both chests roll that
     * table and stay plain; otherwise they roll the configured ruin loot table
     * and may be locked.
     */
    private static void placeChests(ServerLevel raid, List<Room> rooms, int baseY, RandomSource rng,
                                    @Nullable ResourceKey<LootTable> lootOverride, double mimicChance) {
        ResourceKey<LootTable> table = lootOverride != null ? lootOverride
                : lootKey(ExfilCraftConfig.RUIN_HOUSE_LOOT_TABLE.get());
        if (rooms.isEmpty()) return;
        // Largest two rooms by floor area get a chest each; smaller ones get none.
        rooms.sort((p, q) -> Integer.compare(q.w() * q.d(), p.w() * p.d()));
        Room first = rooms.get(0);
        Room second = rooms.size() > 1 ? rooms.get(1) : first;
        BlockPos a = first.centre(baseY);
        // With a single room, the second chest goes to the room's (x0, z1) corner. It is skipped
        // when that equals the centre, as in a 1×1 room.
        BlockPos b = second == first ? new BlockPos(first.x0(), baseY, first.z1()) : second.centre(baseY);
        chest(raid, a, table, lootOverride != null, rng, mimicChance);
        if (!b.equals(a)) chest(raid, b, table, lootOverride != null, rng, mimicChance);
    }

    /** One chest. {@code mimicChance} odds it's stamped as a {@link Mimics}
     *  instead; a null {@code table} gives a plain empty chest; otherwise a
     *  plain loot chest when {@code plainChest}, else one that may be locked. */
    private static void chest(ServerLevel raid, BlockPos at, ResourceKey<LootTable> table, boolean plainChest, RandomSource rng, double mimicChance) {
        // The mimic roll comes first, so a mimic wins even over an override table. When
        // mimicChance is 0 no random value is drawn, leaving rng's sequence unchanged.
        if (mimicChance > 0 && rng.nextFloat() < mimicChance) {
            Mimics.stamp(raid, at);
        } else if (table == null) {
            set(raid, at.getX(), at.getY(), at.getZ(), Blocks.CHEST.defaultBlockState());
        } else if (plainChest) {
            StructureGeometry.placeChest(raid, at, table);
        } else {
            // The lock roll uses the level's own random, not rng.
            StructureGeometry.placeChestMaybeLocked(raid, at, table,
                    ExfilCraftConfig.RUIN_RUSTY_CHEST_CHANCE.get(), raid.getRandom());
        }
    }

    /** Loot-table resource id → key, or null if the id doesn't parse. */
    private static ResourceKey<LootTable> lootKey(String id) {
        // A config id that does not parse gives a null table, and the chests then come out plain
        // and empty.
        Identifier loc = Identifier.tryParse(id);
        return loc == null ? null : ResourceKey.create(Registries.LOOT_TABLE, loc);
    }

    /** Smallest free headroom (capped) above the centre and the four footprint corners. */
    private static int headroom(ServerLevel raid, int cx, int cz, int baseY, int rx, int rz) {
        int worst = HEADROOM_PROBE;
        // Only these five points are probed, so an obstruction between them goes unseen.
        for (int[] c : new int[][] {{0, 0}, {-rx, -rz}, {rx, -rz}, {-rx, rz}, {rx, rz}}) {
            int free = 0;
            for (int dy = 0; dy < HEADROOM_PROBE; dy++) {
                BlockState st = raid.getBlockState(new BlockPos(cx + c[0], baseY + dy, cz + c[1]));
                // Replaceable blocks such as grass count as free headroom.
                if (!st.isAir() && !st.canBeReplaced()) break;
                free++;
            }
            worst = Math.min(worst, free);
        }
        return worst;
    }

    private static int odd(int n) { return n % 2 == 0 ? n + 1 : n; }

    /** Uniform int in {@code [min, max]} (order-safe); degenerates to {@code min}
     *  when the bounds are equal. */
    private static int range(int min, int max, RandomSource rng) {
        int lo = Math.min(min, max), hi = Math.max(min, max);
        // Bounds given in reverse order still work: min 7 and max 3 yield a value from 3 to 7.
        return lo + (hi > lo ? rng.nextInt(hi - lo + 1) : 0);
    }

    private static void set(ServerLevel raid, int x, int y, int z, BlockState state) {
        // UPDATE_CLIENTS sends the change to clients without triggering neighbour updates.
        raid.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
    }
}
