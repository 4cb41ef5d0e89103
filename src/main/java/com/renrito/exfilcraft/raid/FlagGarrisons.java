package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.events.PillagerBannerHandler;
import com.renrito.exfilcraft.mixin.BannerBlockEntityAccessor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Pillager garrisons guarding the overworld raid's flag stands. A garrison spawns once a player comes near a stand; its captain then walks up to plant an ominous banner on the stand's apex, and the others stay leashed near the stand. Activated stands are recorded in {@link RaidData}. */
public final class FlagGarrisons {
    /**
     * Entity tag that marks garrison pillagers; members() only accepts pillagers that carry it.
     */
    public static final String TAG = "exfilcraft_flag_garrison";

    /**
     * Each defender stores its stand's X and Z so members() can tie it to exactly one stand. Both
     * must match.
     */
    private static final String STAND_X = "exfilcraft:garrisonStandX";

    private static final String STAND_Z = "exfilcraft:garrisonStandZ";
    /** Lower bound of the member-query half-extent; the query box is the staging distance plus {@link #QUERY_PAD_MARGIN}. */
    private static final int QUERY_PAD_MIN = 80;

    /**
     * Covers the spread around the staging point: distance ±2 plus each defender's ±3 offset.
     */
    private static final int QUERY_PAD_MARGIN = 32;
    /** How close the captain must walk to plant the banner on the apex. */
    private static final double PLANT_REACH = 3.0;
    /** How far from the stand (blocks) an idle defender may wander before being walked back. */
    private static final int LEASH = 18;

    private FlagGarrisons() {}

    private static boolean isOverworld(ServerLevel raid) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        return map != null && map.overworldContent();
    }

    /** Per-tick: spawn a garrison at each not yet activated stand when a player is near, then drive each activated stand's garrison. */
    public static void tick(ServerLevel raid, RaidData data) {
        // Each of these early returns skips both spawning and driving for this tick.
        if (!ExfilCraftConfig.FLAG_GARRISON_ENABLED.get()) return;
        if (!isOverworld(raid)) return;
        if (data.flagStands().isEmpty()) return;
        List<ServerPlayer> players = raid.players();
        if (players.isEmpty()) return;
        // Config value is in chunks; for example, 4 chunks gives a 64-block trigger radius.
        int trigger = ExfilCraftConfig.FLAG_GARRISON_TRIGGER_CHUNKS.get() * 16;
        for (FlagStand f : data.flagStands()) {
            long key = packed(f);
            // A stand gets at most one garrison. Once its key is recorded it is only driven, never
            // respawned, even after every defender has died.
            if (!data.flagGarrisonActivated().contains(key)) {
                ServerPlayer near = nearestWithin(players, f, trigger);
                if (near != null) {
                    spawnGarrison(raid, f, near);
                    // Recorded even if no pillager could be created, so a failed spawn is not
                    // retried.
                    data.addFlagGarrisonActivated(key);
                }
            } else {
                driveGarrison(raid, f);
            }
        }
    }

    /**
     * X goes in the high 32 bits and Z in the low 32. The mask stops a negative Z from
     * sign-extending over X; for example, x=1, z=-1 gives 0x00000001_FFFFFFFF.
     */
    private static long packed(FlagStand f) {
        return ((long) f.x() << 32) | (f.z() & 0xFFFFFFFFL);
    }

    /**
     * Horizontal distance to the stand's block centre, compared squared. The bound is inclusive,
     * and the result is null when no player is within dist.
     */
    private static ServerPlayer nearestWithin(List<ServerPlayer> players, FlagStand f, int dist) {
        double best = (double) dist * dist;
        ServerPlayer out = null;
        for (ServerPlayer p : players) {
            double dx = p.getX() - (f.x() + 0.5);
            double dz = p.getZ() - (f.z() + 0.5);
            double d2 = dx * dx + dz * dz;
            if (d2 <= best) { best = d2; out = p; }
        }
        return out;
    }

    /** The block on top of the stand where the banner stands. */
    private static BlockPos apex(FlagStand f) {
        // The +3 offset must match the apex checks in FlagStands.isFlagStandApex and
        // recordPlanter.
        return new BlockPos(f.x(), f.y() + 3, f.z());
    }

    private static int garrisonSize() {
        return ExfilCraftConfig.FLAG_GARRISON_SIZE.get();
    }

    /** Where the garrison stages before advancing (blocks), read from the config. */
    private static int stagingDistance() {
        // Config value is in chunks; for example, 3 chunks gives 48 blocks.
        return ExfilCraftConfig.FLAG_GARRISON_SPAWN_RADIUS.get() * 16;
    }

    /** Entity-query half-extent: the staging distance plus the margin, at least {@link #QUERY_PAD_MIN}. */
    private static int queryPad() {
        // For example, 3 chunks gives 48 + 32 = 80. One chunk gives 16 + 32 = 48, which is raised
        // to 80.
        return Math.max(QUERY_PAD_MIN, stagingDistance() + QUERY_PAD_MARGIN);
    }

    private static void spawnGarrison(ServerLevel raid, FlagStand f, ServerPlayer trigger) {
        RandomSource rng = raid.getRandom();
        int max = garrisonSize();
        // WINNING gets the full garrison and LAST gets one defender. Anything else gets half,
        // rounded up and at least 1; for example, a max of 5 gives 3.
        int count = switch (PillagerTowers.standingOf(trigger, raid.getServer())) {
            case WINNING -> max;
            case LAST -> 1;
            default -> Math.max(1, (max + 1) / 2);
        };
        // Stage on the far side of the stand from the triggering player, with some angular jitter.
        double awayX = f.x() + 0.5 - trigger.getX();
        double awayZ = f.z() + 0.5 - trigger.getZ();
        // With the player within a block of the stand centre there is no usable direction, so a
        // random angle is used instead.
        double ang = (awayX * awayX + awayZ * awayZ) > 1.0
                ? Math.atan2(awayZ, awayX)
                : rng.nextDouble() * Math.PI * 2.0;
        // Jitter of up to ±45 degrees around the away direction.
        ang += (rng.nextDouble() - 0.5) * (Math.PI / 2.0);
        // Staging distance ±2 blocks, never closer than 16.
        int dist = Math.max(16, stagingDistance() + rng.nextInt(5) - 2);
        int gx = f.x() + (int) Math.round(Math.cos(ang) * dist);
        int gz = f.z() + (int) Math.round(Math.sin(ang) * dist);
        // Loads the staging chunk before any defender is placed there.
        raid.getChunk(gx >> 4, gz >> 4);
        int spawned = 0;
        for (int n = 0; n < count; n++) {
            // Each defender lands within ±3 blocks of the staging point. That can fall in a
            // neighbouring chunk, so its own chunk is loaded too.
            int x = gx + rng.nextInt(7) - 3;
            int z = gz + rng.nextInt(7) - 3;
            raid.getChunk(x >> 4, z >> 4);
            BlockPos at = StructureGeometry.openColumnFloor(raid, x, z);
            // Only pillagers that were actually created count toward spawned, so the captain is
            // the first one that was really spawned.
            if (EntityTypes.PILLAGER.create(raid, EntitySpawnReason.EVENT) instanceof Pillager mob) {
                mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, rng.nextFloat() * 360f, 0f);
                mob.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
                // Keeps defenders from despawning while no player is near the stand.
                mob.setPersistenceRequired();
                mob.addTag(TAG);
                mob.getPersistentData().putInt(STAND_X, f.x());
                mob.getPersistentData().putInt(STAND_Z, f.z());
                // The first defender is the captain, carrying the banner that claims the stand.
                if (spawned == 0) OverworldPatrols.equipCaptainBanner(mob, raid);
                RaidMobTuning.applyNightStrength(mob, raid);
                RaidMobTuning.applyPillagerWeapon(mob, raid);
                raid.addFreshEntityWithPassengers(mob);
                PillagerBoats.boardOrRelocate(raid, mob, at);
                spawned++;
            }
        }
    }

    /** Drives a stand's garrison: while no ominous banner stands on the apex, an idle captain walks up and plants one; idle defenders that stray beyond the leash are walked back to the stand. */
    private static void driveGarrison(ServerLevel raid, FlagStand f) {
        // A garrison with no living members is left alone.
        List<Pillager> members = members(raid, f);
        if (members.isEmpty()) return;
        BlockPos apex = apex(f);
        boolean claimed = isPillagerBannerAt(raid, apex);
        double cx = f.x() + 0.5;
        double cz = f.z() + 0.5;
        Pillager captain = null;
        // The captain is simply the first member wearing a banner on his head. Once the banner is
        // planted his head slot is cleared and no one qualifies any more.
        for (Pillager m : members) {
            if (m.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof BannerItem) { captain = m; break; }
        }
        // True when there is nothing left for a captain to plant: already claimed, or no banner carrier.
        boolean guard = claimed || captain == null;
        // The captain heads for the stand and plants the banner, unless he is fighting.
        if (!guard && captain.getTarget() == null) {
            // Re-issued every tick while the captain is idle and still carrying the banner.
            captain.getNavigation().moveTo(cx, f.y(), cz, 1.05);
            double dx = captain.getX() - cx;
            double dz = captain.getZ() - cz;
            // Plants only within 3 blocks horizontally. plantOminousBanner returns false if a
            // banner already stands there, and then the captain keeps his banner.
            if (dx * dx + dz * dz <= PLANT_REACH * PLANT_REACH && plantOminousBanner(raid, apex)) {
                // Clearing the head slot makes guard true on later ticks, so he is leashed like
                // the others.
                captain.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY); // banner planted
            }
        }
        // Leash the rest (not a captain still on his way to plant) to the stand while they have no target.
        for (Pillager m : members) {
            // The captain is exempt from the leash only while he still has a banner to plant.
            if (m == captain && !guard) continue;
            double dx = m.getX() - cx;
            double dz = m.getZ() - cz;
            // Squared comparison against 18 × 18 = 324. Defenders with a target are never pulled
            // back.
            if (m.getTarget() == null && dx * dx + dz * dz > (double) LEASH * LEASH) {
                m.getNavigation().moveTo(cx, f.y(), cz, 1.0);
            }
        }
    }

    /** Whether an ominous banner currently stands at {@code apex}. */
    private static boolean isPillagerBannerAt(ServerLevel raid, BlockPos apex) {
        // The block type, the block entity and the ominous pattern must all match.
        return raid.getBlockState(apex).getBlock() instanceof AbstractBannerBlock
                && raid.getBlockEntity(apex) instanceof BannerBlockEntity be
                && PillagerBannerHandler.isOminousBanner(be.getPatterns(), raid.registryAccess());
    }

    private static List<Pillager> members(ServerLevel raid, FlagStand f) {
        int pad = queryPad();
        // The box spans the level's full height, so Y is ignored.
        AABB box = new AABB(f.x() - pad, raid.getMinY(), f.z() - pad, f.x() + pad, raid.getMaxY(), f.z() + pad);
        // A defender missing a stored coordinate reads Integer.MIN_VALUE for it.
        return raid.getEntitiesOfClass(Pillager.class, box, p -> p.isAlive() && p.entityTags().contains(TAG)
                && p.getPersistentData().getIntOr(STAND_X, Integer.MIN_VALUE) == f.x()
                && p.getPersistentData().getIntOr(STAND_Z, Integer.MIN_VALUE) == f.z());
    }

    /** Places a white banner carrying the ominous pattern at {@code apex}, breaking whatever block is there. Returns false without changes when an ominous banner already stands there. */
    private static boolean plantOminousBanner(ServerLevel raid, BlockPos apex) {
        // Make sure the apex chunk is loaded before touching it.
        raid.getChunk(apex.getX() >> 4, apex.getZ() >> 4);
        // Checked again here so a banner is never replaced by another one.
        if (isPillagerBannerAt(raid, apex)) return false;
        // Anything occupying the apex is broken with drops before the banner goes in.
        if (!raid.getBlockState(apex).isAir()) raid.destroyBlock(apex, true);
        BlockState banner = Blocks.BANNER.pick(DyeColor.WHITE).defaultBlockState();
        // Flag 3 notifies neighbours and sends the change to clients.
        raid.setBlock(apex, banner, 3);
        // The patterns are copied from the vanilla ominous banner item onto the placed block
        // entity.
        ItemStack omen = Raid.getOminousBannerInstance(raid.registryAccess().lookupOrThrow(Registries.BANNER_PATTERN));
        BannerPatternLayers layers = omen.get(DataComponents.BANNER_PATTERNS);
        // If the item has no pattern component, a plain white banner stays and true is still
        // returned.
        if (layers != null && raid.getBlockEntity(apex) instanceof BannerBlockEntity be) {
            ((BannerBlockEntityAccessor) be).exfilcraft$setPatterns(layers);
            // Marked changed and resent so the new patterns are saved and reach clients.
            be.setChanged();
            raid.sendBlockUpdated(apex, banner, banner, 3);
        }
        return true;
    }
}
