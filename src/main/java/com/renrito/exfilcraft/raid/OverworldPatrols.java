package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.EnforcerEntity;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

/**
 * Deferred overworld pillager patrols.
 * At generation only cheap trigger chunks are recorded
 * ({@link RaidData#setPatrolArmedChunks}); nothing spawns until a
 * player walks into one during the day, so untouched raids cost zero entities.
 */
public final class OverworldPatrols {
    private OverworldPatrols() {}

    /** Tag added to every spawned pillager patrolman and enforcer captain. */
    public static final String TAG = "exfilcraft_patrol";
    /** Members spawn within this many blocks of the base on each axis. */
    private static final int GROUP_SPREAD = 3;
    private static final double PATROL_FOLLOW_RANGE = 20.0;
    /** Sea guardian ambush geometry. */
    private static final int SEA_GUARDIAN_COUNT = 2;
    private static final int SEA_GUARDIAN_MIN_DEPTH = 2;
    private static final int SEA_GUARDIAN_MAX_DEPTH = 8;

    /**
     * Decide the trigger chunks once per raid data: random chunks within
     * half the map size of the raid origin. Nothing spawns here.
     */
    public static void generate(ServerLevel raid, RaidData data) {
        // Maps without overworld content return before patrolGenerated is set, so this check runs
        // again on every call.
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (map == null || !map.overworldContent()) return;
        // Trigger chunks are rolled once per raid data; later calls keep the existing list.
        if (data.patrolGenerated()) return;

        int count = ExfilCraftConfig.OVERWORLD_PATROL_TRIGGER_CHUNKS.get();
        // A zero or negative count still marks generation done, so a later config change does not
        // add triggers to this raid.
        if (count <= 0) { data.setPatrolGenerated(true); return; }

        int[] o = RaidManager.originForPublic(data, map);
        // Half the map width in chunks, e.g. mapSize 512 gives 512 / 2 / 16 = 16; the floor of 1
        // keeps small maps at a ±1 chunk range.
        int halfChunks = Math.max(1, map.mapSize() / 2 / 16);
        // Arithmetic shift is floor division by 16, so negative block coordinates map to the
        // correct chunk.
        int ocx = o[0] >> 4;
        int ocz = o[1] >> 4;
        RandomSource rng = raid.getRandom();

        List<Long> armed = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // nextInt(2h + 1) - h is uniform over [-h, h], e.g. h = 16 gives offsets -16..16
            // chunks.
            int cx = ocx + rng.nextInt(halfChunks * 2 + 1) - halfChunks;
            int cz = ocz + rng.nextInt(halfChunks * 2 + 1) - halfChunks;
            // The same chunk may be rolled twice; onEnterChunk drops every copy at once, so
            // duplicates act as one trigger.
            armed.add(ChunkPos.pack(cx, cz));
        }
        data.setPatrolArmedChunks(armed);
        data.setPatrolGenerated(true);
    }

    /**
     * A player entered a chunk — if it is armed and it is currently daytime,
     * spawn one group ahead of them and disarm the chunk once the spawn succeeded.
     */
    public static void onEnterChunk(ServerLevel raid, ServerPlayer player, RaidData data) {
        if (raid.getDifficulty() == Difficulty.PEACEFUL) return; // no patrols on peaceful
        // Only ticks 0..11999 of each 24000-tick day count as daytime.
        long timeOfDay = raid.getDefaultClockTime() % 24000L;
        if (timeOfDay >= 12000L) return; // no patrols at night
        if (data.patrolArmedChunks().isEmpty()) return;
        int size = ExfilCraftConfig.OVERWORLD_PATROL_SIZE.get();
        if (size <= 0) return;

        // Must be packed the same way as in generate, or no key ever matches.
        long key = ChunkPos.pack(player.chunkPosition().x(), player.chunkPosition().z());
        if (!data.patrolArmedChunks().contains(key)) return;

        // A failed or deferred spawn returns here with the chunk still armed, so it retries on the
        // next entry.
        if (!spawnPatrolAhead(raid, player,
                ExfilCraftConfig.OVERWORLD_PATROL_SPAWN_AHEAD_CHUNKS.get(), size)) return;
        List<Long> survivors = new ArrayList<>();
        // Removes every entry equal to the key, including duplicates.
        for (long k : data.patrolArmedChunks()) if (k != key) survivors.add(k);
        data.setPatrolArmedChunks(survivors);
    }

    /**
     * Spawn one group of pillagers a few chunks ahead of the
     * player — except over the ocean, where a guardian ambush
     * (roll: {@code OVERWORLD_PATROL_GUARDIAN_CHANCE}) spawns
     * submerged instead (no pillagers in that roll).
     */
    private static boolean spawnPatrolAhead(ServerLevel raid, ServerPlayer player, int aheadChunks, int maxSize) {
        // Minecraft yaw 0 faces +Z, so the look vector is (-sin, cos); yaw 90 gives dx = -1,
        // facing -X.
        double yaw = Math.toRadians(player.getYRot());
        double dx = -Math.sin(yaw);
        double dz = Math.cos(yaw);
        // E.g. aheadChunks 3 puts the base 48 blocks ahead.
        double dist = aheadChunks * 16.0;
        int baseX = (int) Math.floor(player.getX() + dx * dist);
        int baseZ = (int) Math.floor(player.getZ() + dz * dist);
        // Never pop a patrol into a player's face — defer (the caller's
        // trigger chunk stays armed) and retry when it is entered again.
        if (RaidSpawnBooster.anyPlayerNearColumn(raid.players(), baseX, baseZ, 27)) return false;
        // Returning false keeps the trigger armed until the target chunk is loaded.
        if (!raid.hasChunk(baseX >> 4, baseZ >> 4)) return false; // don't force chunk generation

        RandomSource rng = raid.getRandom();
        BlockPos base = StructureGeometry.openColumnFloor(raid, baseX, baseZ);
        // The guardian roll is made last, so it consumes randomness only over ocean water.
        if (raid.getFluidState(base.below()).is(FluidTags.WATER)
                && raid.getBiome(base).is(BiomeTags.IS_OCEAN)
                && rng.nextFloat() < ExfilCraftConfig.OVERWORLD_PATROL_GUARDIAN_CHANCE.get()) {
            return spawnSeaGuardians(raid, base, rng);
        }
        boolean spawned = false;
        // Group size is uniform in [1, maxSize]; the max(1) keeps nextInt's bound positive.
        int count = 1 + rng.nextInt(Math.max(1, maxSize));
        // Roll the leader once per group: a banner-carrying pillager
        // captain, or — a smaller slice of those captains — an
        // Enforcer as the group's leader instead.
        boolean captain = rng.nextFloat() < ExfilCraftConfig.OVERWORLD_PATROL_CAPTAIN_CHANCE.get();
        // The enforcer roll only happens for captains, so its real odds are the product, e.g. 0.5
        // × 0.2 = 0.1.
        boolean enforcerCaptain = captain
                && rng.nextFloat() < ExfilCraftConfig.OVERWORLD_PATROL_ENFORCER_CHANCE.get();
        for (int n = 0; n < count; n++) {
            int x = baseX + rng.nextInt(GROUP_SPREAD * 2 + 1) - GROUP_SPREAD;
            int z = baseZ + rng.nextInt(GROUP_SPREAD * 2 + 1) - GROUP_SPREAD;
            BlockPos at = StructureGeometry.openColumnFloor(raid, x, z);
            // The enforcer takes the first slot instead of a pillager; the remaining members are
            // ordinary pillagers.
            if (n == 0 && enforcerCaptain) {
                spawned |= spawnEnforcerCaptain(raid, at, rng);
                continue;
            }
            // A null or unexpected entity skips this member; the rest of the group still spawns.
            if (!(EntityTypes.PILLAGER.create(raid, EntitySpawnReason.EVENT) instanceof Pillager pillager)) continue;
            pillager.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, rng.nextFloat() * 360f, 0f);
            // The leader flag and banner are applied after finalizeSpawn, so the equipment it
            // rolls cannot overwrite them.
            pillager.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
            if (n == 0) {
                pillager.setPatrolLeader(true); // leads the patrol
                if (captain) equipCaptainBanner(pillager, raid);
            }
            // Without persistence the patrol could despawn once players move away.
            pillager.setPersistenceRequired();
            AttributeInstance fr = pillager.getAttribute(Attributes.FOLLOW_RANGE);
            // Math.min only ever lowers the follow range toward 20, never raises it.
            if (fr != null) fr.setBaseValue(Math.min(fr.getBaseValue(), PATROL_FOLLOW_RANGE));
            pillager.addTag(TAG);
            RaidMobTuning.applyNightStrength(pillager, raid);
            RaidMobTuning.applyPillagerWeapon(pillager, raid);
            // The mob is added before boardOrRelocate, which may seat it in a boat or move it off
            // the water.
            raid.addFreshEntityWithPassengers(pillager);
            PillagerBoats.boardOrRelocate(raid, pillager, at);
            spawned = true;
        }
        // False only when no member spawned; the caller then keeps the chunk armed.
        return spawned;
    }

    /**
     * Ocean encounter: {@link #SEA_GUARDIAN_COUNT} guardians, each
     * submerged at least {@link #SEA_GUARDIAN_MIN_DEPTH} below the surface
     * near the base; columns too shallow are skipped.
     */
    private static boolean spawnSeaGuardians(ServerLevel raid, BlockPos surface, RandomSource rng) {
        boolean spawned = false;
        for (int n = 0; n < SEA_GUARDIAN_COUNT; n++) {
            // Each guardian picks its own column within ±3 blocks of the base.
            int x = surface.getX() + rng.nextInt(GROUP_SPREAD * 2 + 1) - GROUP_SPREAD;
            int z = surface.getZ() + rng.nextInt(GROUP_SPREAD * 2 + 1) - GROUP_SPREAD;
            // All columns are measured from the base column's surface Y.
            BlockPos at = submergedCell(raid, x, z, surface.getY());
            // If both columns are too shallow, nothing spawns and the trigger stays armed.
            if (at == null) continue;
            if (!(EntityTypes.GUARDIAN.create(raid, EntitySpawnReason.EVENT) instanceof Guardian guardian)) continue;
            guardian.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, rng.nextFloat() * 360f, 0f);
            guardian.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
            guardian.setPersistenceRequired();
            RaidMobTuning.applyNightStrength(guardian, raid);
            raid.addFreshEntityWithPassengers(guardian);
            spawned = true;
        }
        return spawned;
    }

    /**
     * The deepest continuous water cell between {@link #SEA_GUARDIAN_MIN_DEPTH}
     * and {@link #SEA_GUARDIAN_MAX_DEPTH} below {@code surfaceY};
     * null if this column is shallower than the minimum.
     */
    private static BlockPos submergedCell(ServerLevel raid, int x, int z, int surfaceY) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, surfaceY, z);
        BlockPos deepest = null;
        // Scans down from 1 to 8 below the surface and stops at the first non-water cell. E.g.
        // water at depths 1..5 returns depth 5; water only at depth 1 returns null.
        for (int d = 1; d <= SEA_GUARDIAN_MAX_DEPTH; d++) {
            p.setY(surfaceY - d);
            if (!raid.getFluidState(p).is(FluidTags.WATER)) break;
            if (d >= SEA_GUARDIAN_MIN_DEPTH) deepest = p.immutable();
        }
        return deepest;
    }

    /** Spawn an {@link EnforcerEntity} as the patrol's bannered leader. */
    private static boolean spawnEnforcerCaptain(ServerLevel raid, BlockPos at, RandomSource rng) {
        // Returns false when creation fails; the group then spawns without its first member.
        if (!(ModEntities.ENFORCER.get().create(raid, EntitySpawnReason.EVENT) instanceof EnforcerEntity enforcer)) return false;
        enforcer.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, rng.nextFloat() * 360f, 0f);
        enforcer.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
        enforcer.setPatrolLeader(true);    // leads the patrol
        // The banner is equipped after finalizeSpawn so the default equipment it rolls cannot
        // replace it.
        equipCaptainBanner(enforcer, raid);
        enforcer.setPersistenceRequired();
        AttributeInstance fr = enforcer.getAttribute(Attributes.FOLLOW_RANGE);
        if (fr != null) fr.setBaseValue(Math.min(fr.getBaseValue(), PATROL_FOLLOW_RANGE));
        enforcer.addTag(TAG);
        RaidMobTuning.applyNightStrength(enforcer, raid);
        raid.addFreshEntityWithPassengers(enforcer);
        PillagerBoats.boardOrRelocate(raid, enforcer, at);
        return true;
    }

    /** Ominous banner on the head with a guaranteed drop, as for a
     * raid/patrol leader. */
    static void equipCaptainBanner(Mob leader, ServerLevel raid) {
        ItemStack banner = Raid.getOminousBannerInstance(
                raid.registryAccess().lookupOrThrow(Registries.BANNER_PATTERN));
        leader.setItemSlot(EquipmentSlot.HEAD, banner);
        leader.setDropChance(EquipmentSlot.HEAD, 2f);
    }
}
