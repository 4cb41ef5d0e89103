package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

/**
 * A lone dressing ruin: a broken hollow shell open to the sky, with a chest at its centre, rubble,
 * loot vases and, where the palette allows, cobwebs. Built over {@link StructureGeometry#stripDecor}
 * so nothing left in the footprint clutters it.
 */
public final class RuinTower {

    /** Fewest free blocks above the footprint a tower needs, or it is not built. */
    private static final int MIN_HEIGHT = 4;
    /** How high to probe for free space above the footprint. */
    private static final int HEADROOM_PROBE = 24;
    /** Cobwebs placed along the interior. */
    private static final int COBWEBS = 4;
    /** Block update flags used for every placement. */
    private static final int UPDATE = 290;

    private RuinTower() {}

    /**
     * Uses the config loot table, adds supports and never places a mimic.
     */
    public static boolean build(ServerLevel raid, ResourceKey<DimensionType> dim, BlockPos surface, RandomSource rng) {
        return build(raid, dim, surface, rng, null, true, 0.0);
    }

    /**
     * {@code lootOverride} seats a specific loot table in the centre chest instead of the config one;
     * {@code null} keeps config. {@code mimicChance} (0..1) stamps a {@linkplain Mimics mimic} there
     * instead of the chest. {@code groundSupports} adds supports under the floor.
     */
    public static boolean build(ServerLevel raid, ResourceKey<DimensionType> dim, BlockPos surface, RandomSource rng,
                                @Nullable ResourceKey<LootTable> lootOverride, boolean groundSupports, double mimicChance) {
        int cx = surface.getX();
        int cz = surface.getZ();
        // The floor is laid at surface.getY(), replacing the surface block itself.
        int baseY = surface.getY() + 1;

        // The width is halved and rounded down, with a floor of 1, and the footprint is 2r + 1.
        // Widths 6 and 7 both give r 3 and a 7-wide shell.
        int rx = radius(ExfilCraftConfig.RUIN_TOWER_WIDTH_MIN.get(), ExfilCraftConfig.RUIN_TOWER_WIDTH_MAX.get(), rng);
        int rz = radius(ExfilCraftConfig.RUIN_TOWER_WIDTH_MIN.get(), ExfilCraftConfig.RUIN_TOWER_WIDTH_MAX.get(), rng);
        int h = range(ExfilCraftConfig.RUIN_TOWER_HEIGHT_MIN.get(), ExfilCraftConfig.RUIN_TOWER_HEIGHT_MAX.get(), rng);

        // Not enough free space above the site: give up.
        int room = headroom(raid, cx, cz, baseY, rx, rz);
        // This check comes before any block is placed, so a refused site is left untouched.
        if (room < MIN_HEIGHT) {
            return false;
        }
        h = Math.min(h, room); // never taller than the free space

        // The strip box reaches one block past the footprint on every side, from floor level to
        // the top.
        StructureGeometry.stripDecor(raid,
                new BoundingBox(cx - rx - 1, baseY - 1, cz - rz - 1, cx + rx + 1, baseY + h, cz + rz + 1));

        RuinPalette pal = RuinPalette.forSite(raid, dim, surface);

        // Floor in the palette's floor block.
        for (int dx = -rx; dx <= rx; dx++) {
            for (int dz = -rz; dz <= rz; dz++) {
                set(raid, cx + dx, baseY - 1, cz + dz, pal.floor());
            }
        }

        // Broken shell: a ring of wall columns at the perimeter, hollow inside, open at the top.
        for (int dx = -rx; dx <= rx; dx++) {
            for (int dz = -rz; dz <= rz; dz++) {
                boolean edge = Math.abs(dx) == rx || Math.abs(dz) == rz;
                if (!edge) {
                    for (int dy = 0; dy < h; dy++) {
                        set(raid, cx + dx, baseY + dy, cz + dz, Blocks.AIR.defaultBlockState());
                    }
                    continue;
                }
                // Each wall column is a jagged height with random gaps, so it reads collapsed.
                int colH = Math.max(2, h - rng.nextInt(3));
                for (int dy = 0; dy < colH; dy++) {
                    // A skipped cell keeps whatever was there before.
                    if (rng.nextInt(6) == 0) continue; // ragged
                    set(raid, cx + dx, baseY + dy, cz + dz, pal.wall(rng));
                }
            }
        }
        // A doorway in the north wall.
        set(raid, cx, baseY, cz - rz, Blocks.AIR.defaultBlockState());
        set(raid, cx, baseY + 1, cz - rz, Blocks.AIR.defaultBlockState());

        // Rubble on the floor.
        int rubble = 1 + rng.nextInt(3);
        // The rubble count is 1 to 3, and each piece replaces a floor cell. Two pieces may land on
        // the same cell.
        for (int i = 0; i < rubble; i++) {
            set(raid, cx + rng.nextInt(rx * 2 + 1) - rx, baseY - 1, cz + rng.nextInt(rz * 2 + 1) - rz, pal.accent());
        }

        // Cobwebs along the inside.
        if (pal.cobwebs()) {
            // Cobwebs stay one cell inside the wall ring, at heights baseY..baseY + h - 2. With r
            // 1 they all land on the centre column.
            for (int i = 0; i < COBWEBS; i++) {
                set(raid, cx + rng.nextInt(rx * 2 - 1) - (rx - 1), baseY + rng.nextInt(Math.max(1, h - 1)),
                        cz + rng.nextInt(rz * 2 - 1) - (rz - 1), Blocks.COBWEB.defaultBlockState());
            }
        }

        // Ground the footprint: fill shallow drops under the floor, piles down to the terrain on deep ones.
        if (groundSupports) {
            RuinSupports.support(raid, cx - rx, cz - rz, cx + rx, cz + rz, baseY - 1, pal, rng);
        }

        // Centre chest: a mimic now and then, otherwise the override loot table or the config one.
        BlockPos chestAt = new BlockPos(cx, baseY, cz);
        // A chance of 0 skips the float draw, so the rest of the rng sequence is unchanged. A
        // chance of 1 always gives a mimic.
        if (mimicChance > 0.0 && rng.nextFloat() < mimicChance) {
            Mimics.stamp(raid, chestAt);
        } else if (lootOverride != null) {
            StructureGeometry.placeChest(raid, chestAt, lootOverride);
        } else {
            placeChest(raid, chestAt);
        }

        // Pots go in last: they need an air square over a solid block and never take the chest
        // square.
        RuinPots.inTower(raid, rng, cx, cz, baseY, rx, rz);
        return true;
    }

    /**
     * Seat the chest with the config loot table, rusty-locked by chance
     * ({@link ExfilCraftConfig#RUIN_RUSTY_CHEST_CHANCE}). A bare chest if the id doesn't parse.
     */
    private static void placeChest(ServerLevel raid, BlockPos at) {
        String id = ExfilCraftConfig.RUIN_TOWER_LOOT_TABLE.get();
        Identifier loc = Identifier.tryParse(id);
        if (loc == null) {
            set(raid, at.getX(), at.getY(), at.getZ(), Blocks.CHEST.defaultBlockState());
            return;
        }
        // The lock roll uses the level's own random source, not rng.
        StructureGeometry.placeChestMaybeLocked(raid, at, ResourceKey.create(Registries.LOOT_TABLE, loc),
                ExfilCraftConfig.RUIN_RUSTY_CHEST_CHANCE.get(), raid.getRandom());
    }

    /**
     * Fewest free blocks above the footprint's centre and corners, counted up to
     * {@link #HEADROOM_PROBE}. Air and replaceable blocks count as free.
     */
    private static int headroom(ServerLevel raid, int cx, int cz, int baseY, int rx, int rz) {
        int worst = HEADROOM_PROBE;
        // Only the centre and the four corners are probed. A blocked cell between them is not
        // seen.
        int[][] probes = { { 0, 0 }, { -rx, -rz }, { rx, -rz }, { -rx, rz }, { rx, rz } };
        for (int[] d : probes) {
            int free = 0;
            for (int dy = 0; dy < HEADROOM_PROBE; dy++) {
                BlockPos p = new BlockPos(cx + d[0], baseY + dy, cz + d[1]);
                BlockState st = raid.getBlockState(p);
                // Replaceable blocks such as plants count as free. The result is always between 0
                // and HEADROOM_PROBE.
                if (!st.isAir() && !st.canBeReplaced()) break; // blocked
                free++;
            }
            worst = Math.min(worst, free);
        }
        return worst;
    }

    private static int radius(int minWidth, int maxWidth, RandomSource rng) {
        return Math.max(1, range(minWidth, maxWidth, rng) / 2);
    }

    private static int range(int min, int max, RandomSource rng) {
        // Bounds given in either order are accepted. Equal bounds return that value without a
        // draw.
        int lo = Math.min(min, max);
        int hi = Math.max(min, max);
        return lo + (hi > lo ? rng.nextInt(hi - lo + 1) : 0);
    }

    private static void set(ServerLevel raid, int x, int y, int z, BlockState state) {
        raid.setBlock(new BlockPos(x, y, z), state, UPDATE);
    }
}
