package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * End pillars get a crystal on top with a {@value #CRYSTAL_CHANCE} chance: the highest chest in the
 * pillar's bounding box is removed and an end crystal is spawned in its place. Pillars inside the
 * main island's arena are skipped.
 */
public final class EndSpikeCrystals {

    private EndSpikeCrystals() {}

    private static final Set<String> PILLARS =
            Set.of("end_spike", "end_spike_cage");
    private static final float CRYSTAL_CHANCE = 0.5f;
    private static final long SALT = 6790597531701408423L;

    /** Keep-out radius around the raid map's origin, where no pillar crystal is placed. */
    public static final int ARENA_KEEP_OUT = 256;

    /**
     * Convenience overload that takes the pieces out of an assembled jigsaw result.
     */
    public static void apply(ServerLevel level, JigsawAssembler.Result placed, WorldStructureDef def) {
        apply(level, placed.parts(), def);
    }

    public static void apply(ServerLevel level, List<BoundingBox> parts, WorldStructureDef def) {
        // Only the two pillar ids in PILLARS get a crystal; every other structure returns here.
        if (!PILLARS.contains(def.resolvedId())) return;
        if (parts.isEmpty()) return;
        // Only the first piece's box is used for the arena check, the seed and the chest scan; any
        // other pieces are ignored.
        BoundingBox box = parts.getFirst();
        if (nearArena(level, box)) return;
        // The seed inputs are the level, SALT and the box's min corner, so the roll is tied to
        // this pillar's position.
        RandomSource rng = RaidRng.forPos(level, SALT, box.minX(), box.minZ());
        // nextFloat is in [0, 1), so values of 0.5 and above skip the crystal and about half of
        // pillars get one.
        if (rng.nextFloat() >= CRYSTAL_CHANCE) return;
        BlockPos cap = findChest(level, box);
        if (cap == null) {
            ExfilCraft.LOGGER.warn("End pillar '{}' at {},{} rolled a crystal but has no chest to replace",
                    def.resolvedId(), box.minX(), box.minZ());
            return;
        }
        level.setBlock(cap, Blocks.AIR.defaultBlockState(), 290);
        EndCrystal crystal = EntityTypes.END_CRYSTAL.create(level, EntitySpawnReason.STRUCTURE);
        if (crystal == null) return;
        crystal.setShowBottom(false);
        // Centred on the chest's column at the chest's own Y, with a random yaw of 0–360 and no
        // pitch.
        crystal.snapTo(cap.getX() + 0.5, cap.getY(), cap.getZ() + 0.5, rng.nextFloat() * 360f, 0f);
        level.addFreshEntity(crystal);
    }

    /**
     * Tests the box's min corner, not its centre, so a pillar whose corner lies just outside the
     * radius still counts as outside.
     */
    private static boolean nearArena(ServerLevel level, BoundingBox box) {
        return inArena(level, box.minX(), box.minZ());
    }

    /** Whether the column lies within {@link #ARENA_KEEP_OUT} blocks of the raid map's origin. */
    public static boolean inArena(ServerLevel level, int x, int z) {
        RaidMap map = RaidManager.mapForLevelPublic(level);
        // With no raid map for this level, nothing counts as arena.
        if (map == null) return false;
        // Long math so squaring cannot overflow: a dx of 50000 squares to 2.5e9, past the int
        // range.
        long dx = x - map.originX(), dz = z - map.originZ();
        // Inclusive and without a square root: a column exactly 256 blocks away (65536 squared) is
        // inside.
        return dx * dx + dz * dz <= (long) ARENA_KEEP_OUT * ARENA_KEEP_OUT;
    }

    /** The first chest in the bounding box, scanning top-down so the highest one is found. */
    private static BlockPos findChest(ServerLevel level, BoundingBox box) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Top layer first, so the first hit is the highest chest; within a layer, lowest x and
        // then lowest z wins.
        for (int y = box.maxY(); y >= box.minY(); y--)
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    m.set(x, y, z);
                    if (level.getBlockState(m).is(Blocks.CHEST))
                        return m.immutable();
                }
        return null;
    }
}
