/*
 * Places shadow villagers on open floor spots inside the pieces of an end_village structure.
 * populate exits for any other structure id, derives a random source from the level, a salt and
 * the first piece's minimum X and Z, and sets a target count. It then repeatedly picks a random
 * piece, asks floorIn for a spot and hands any spot to spawnOne, which gives the villager a plains
 * type and a profession from rollProfession. When the target is not reached, the shortfall is
 * logged.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.entity.ShadowVillagerEntity;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Spawns shadow villagers on the floors of an {@code end_village}'s pieces: one per
 * {@value #PIECES_PER_VILLAGER} pieces, clamped between {@value #MIN} and {@value #MAX}.
 */
public final class EndVillagers {

    private EndVillagers() {}

    private static final String VILLAGE = "end_village";
    private static final long SALT = 5885371179035042623L;
    private static final int PIECES_PER_VILLAGER = 3;
    private static final int MIN = 4, MAX = 9;
    /** Air over floor before someone stands there — 2 high is a person's worth of room. */
    private static final int CLEARANCE = 2;
    /** How far below the piece top to look for the deck under a villager. */
    private static final int MAX_DROP = 24;

    public static void populate(ServerLevel level, JigsawAssembler.Result placed, WorldStructureDef def) {
        populate(level, placed.parts(), def);
    }

    public static void populate(ServerLevel level, List<BoundingBox> parts, WorldStructureDef def) {
        if (!VILLAGE.equals(def.resolvedId())) return;
        if (parts.isEmpty()) return;
        BoundingBox anchor = parts.getFirst();
        RandomSource rng = RaidRng.forPos(level, SALT, anchor.minX(), anchor.minZ());
        // Worked numbers: 30 pieces give 30 / 3 = 10, lowered to 9; 5 pieces give 1, raised to 4.
        int want = Math.max(MIN, Math.min(MAX, parts.size() / PIECES_PER_VILLAGER));
        int placedCount = 0;
        // Attempts stop at four times the target, so pieces without a usable spot cannot loop
        // forever; with a target of 4 there are at most 16 tries. Pieces are drawn with
        // replacement, so one piece can hold several villagers.
        for (int attempt = 0; attempt < want * 4 && placedCount < want; attempt++) {
            BoundingBox part = parts.get(rng.nextInt(parts.size()));
            BlockPos at = floorIn(level, part, rng);
            if (at != null && spawnOne(level, at, rng)) placedCount++;
        }
        if (placedCount < want)
            ExfilCraft.LOGGER.info("End village at {},{}: wanted {} shadow villagers, placed {} ({} pieces)",
                    anchor.minX(), anchor.minZ(), want, placedCount, parts.size());
    }

    /** A standing spot down near the top of one piece, or null. */
    private static BlockPos floorIn(ServerLevel level, BoundingBox part, RandomSource rng) {
        // The Math.max keeps the bound at least 1, since nextInt needs a positive bound.
        int x = part.minX() + rng.nextInt(Math.max(1, part.getXSpan()));
        int z = part.minZ() + rng.nextInt(Math.max(1, part.getZSpan()));
        // Scanning starts no higher than the level's build limit, even if the piece reaches above
        // it.
        int top = Math.min(part.maxY(), level.getMaxY());
        // The loop below stops above this value, so the lowest block checked is floor + 1; with
        // top 100 and minY 60, floor is 76 and y runs from 100 to 77.
        int floor = Math.max(part.minY(), top - MAX_DROP);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = top; y > floor; y--) {
            p.set(x, y, z);
            // The block must have a sturdy top face to stand on.
            if (!level.getBlockState(p).isFaceSturdy(level, p, Direction.UP)) continue;
            boolean clear = true;
            // The CLEARANCE cells above the candidate must all be air; p is reused for these
            // checks.
            for (int h = 1; h <= CLEARANCE; h++) {
                p.set(x, y + h, z);
                if (!level.getBlockState(p).isAir()) { clear = false; break; }
            }
            // The spot returned is the air cell just above the floor block.
            if (clear) return new BlockPos(x, y + 1, z);
        }
        return null;
    }

    private static boolean spawnOne(ServerLevel level, BlockPos at, RandomSource rng) {
        ShadowVillagerEntity v = ModEntities.SHADOW_VILLAGER.get().create(level, EntitySpawnReason.STRUCTURE);
        // A null entity makes the attempt fail, so it does not count toward the target.
        if (v == null) return false;
        v.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, rng.nextFloat() * 360f, 0f);
        v.setVillagerData(v.getVillagerData().withType(level.registryAccess(), VillagerType.PLAINS)
                .withProfession(rollProfession(level, rng)));
        // Marked persistent so the villager is not despawned.
        v.setPersistenceRequired();
        level.addFreshEntity(v);
        return true;
    }

    /**
     * A random registered profession other than none and nitwit; falls back to none when the
     * registry holds no other.
     */
    private static Holder<VillagerProfession> rollProfession(ServerLevel level, RandomSource rng) {
        Registry<VillagerProfession> registry = level.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION);
        List<Holder.Reference<VillagerProfession>> all = registry.listElements()
                .filter(h -> !h.is(VillagerProfession.NONE) && !h.is(VillagerProfession.NITWIT)).toList();
        if (all.isEmpty()) return registry.getOrThrow(VillagerProfession.NONE);
        return all.get(rng.nextInt(all.size()));
    }
}
