package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionLeader;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

/**
 * Pillager Tower escalation. A triggered tower gets dressed outpost cages, and teleport-recorded
 * towers also get a ring of pillagers around the center; the garrison and loot are scaled by the
 * standing of the nearest player:
 * <ul>
 *   <li>the <b>current leader</b> faction → a hard reward chest (+ a second), a chance-gated
 *       chest guard ({@link PillagerTower#spawnChestGuard}), and <b>4 pillagers</b>;</li>
 *   <li>the <b>last place</b> faction → 1 pillager and the easy tower loot table;</li>
 *   <li><b>everyone else</b> → {@code pillagerPatrolSize} pillagers, loot left as generated.</li>
 * </ul>
 * Natural Pillager Outposts in the raid overworld are triggered too ({@link #naturalTowersNear}).
 *
 * <p>Towers are scanned from {@link RaidData#worldStructures()} and from Pillager Outpost starts
 * in already-loaded chunks near players; each tower center triggers at most once.
 */
public final class PillagerTowers {

    private PillagerTowers() {}

    /** Trigger radius around a tower center. */
    private static final int TRIGGER_RADIUS = 48;
    /** Pillager ring radius handed to {@link PillagerTower#spawnRingPillagers}. */
    private static final int TOWER_GARRISON_RADIUS = 9;
    /** Pillager count for a tower triggered by the current leader. */
    private static final int WINNING_PILLAGERS = 4;
    /** Chance of a chest guard at a hard tower. */
    private static final float HARD_TOWER_VINDICATOR_CHANCE = 0.5f;
    private static final String HARD_TOWER_TABLE = "chests/tower_hard";

    /** Standing of a player relative to the server-wide faction leadership. */
    public enum Standing { WINNING, LAST, OTHER }

    //region Standing queries

    /** {@code player}'s standing relative to the current/last server-wide leader. */
    public static Standing standingOf(ServerPlayer player, MinecraftServer server) {
        // A player with no faction, or with an id that resolves to no faction, counts as OTHER.
        Faction mine = Faction.byId(ModAttachments.get(player).faction);
        if (mine == null) return Standing.OTHER;
        // WINNING is checked before LAST, so a faction that is both current and last leader gets
        // the leader treatment.
        if (mine == FactionLeader.current(server)) return Standing.WINNING;
        if (mine == FactionLeader.last(server)) return Standing.LAST;
        return Standing.OTHER;
    }

    //endregion
    //region Trigger tick

    /**
     * One trigger pass. Only arms in the raid overworld; each tower center trips at most once per
     * raid.
     */
    public static void tick(ServerLevel raid, RaidData data) {
        // Towers only arm on maps with overworld content. Other raid levels never trigger, and
        // never record a trigger.
        if (!isOverworld(raid)) return;
        List<ServerPlayer> players = raid.players();
        if (players.isEmpty()) return;

        // (1) Our towers, recorded as world structures (kind ordinal 2).
        for (WorldStructure ws : data.worldStructures()) {
            // Only world structures of kind ordinal 2 are towers. Every other kind is skipped here
            // and in the other scans.
            if (ws.kindOrdinal() != 2) continue;
            // The key uses x and z only, so two records at the same column share one trigger.
            long key = packed(ws.x(), ws.z());
            if (data.triggeredTowers().contains(key)) continue;
            ServerPlayer trig = nearestWithin(players, ws.x(), ws.z());
            if (trig == null) continue;
            triggerOurTower(raid, new BlockPos(ws.x(), ws.y(), ws.z()), trig);
            // The tower is marked only after it fires. With no player in range it stays armed and
            // is re-checked on the next tick.
            data.addTriggeredTower(key);
        }

        // (2) Natural Pillager Outposts near players.
        Structure outpost = raid.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.PILLAGER_OUTPOST).value();
        // The key added below stops a second nearby player from firing the same outpost in this
        // pass.
        for (ServerPlayer p : players) {
            for (BlockPos center : naturalTowersNear(raid, p, outpost)) {
                long key = packed(center.getX(), center.getZ());
                // A tower that is also one of OURS is triggered (and rewarded) by pass (1) above.
                if (data.triggeredTowers().contains(key) || isOurTower(data, center)) continue;
                triggerNaturalTower(raid, center, p);
                data.addTriggeredTower(key);
            }
        }
    }

    /** Nearest player within {@link #TRIGGER_RADIUS} of (x,z), or null. */
    private static ServerPlayer nearestWithin(List<ServerPlayer> players, int x, int z) {
        // Starting at the squared radius means a player exactly 48 blocks away still qualifies.
        // The +0.5 below measures from the block's middle.
        double best = (double) TRIGGER_RADIUS * TRIGGER_RADIUS;
        ServerPlayer out = null;
        for (ServerPlayer p : players) {
            double dx = p.getX() - (x + 0.5);
            double dz = p.getZ() - (z + 0.5);
            double d2 = dx * dx + dz * dz;
            // With <=, a later player at an equal distance replaces an earlier one.
            if (d2 <= best) { best = d2; out = p; }
        }
        return out;
    }

    /** Our recorded tower: cage + pillager treatment by the trigger player's standing. */
    private static void triggerOurTower(ServerLevel raid, BlockPos center, ServerPlayer trig) {
        Standing st = standingOf(trig, raid.getServer());
        int count = switch (st) {
            case WINNING -> WINNING_PILLAGERS;
            case LAST -> 1;
            case OTHER -> ExfilCraftConfig.PILLAGER_PATROL_SIZE.get();
        };
        PillagerTower.spawnRingPillagers(raid, center, TOWER_GARRISON_RADIUS, count);
        PillagerTower.dressOutpostCages(raid, center);

        boolean hard = st == Standing.WINNING;
        // OTHER passes a null table, so its chest is found but keeps its generated loot.
        BlockPos chest = restampTopChest(raid, center, hard ? HARD_TOWER_TABLE
                : st == Standing.LAST ? "chests/tower_easy" : null);
        if (hard) rewardHardTower(raid, chest);
    }

    /** Natural Pillager Outpost: cages, plus the hard payoff for the leader; no pillagers. */
    private static void triggerNaturalTower(ServerLevel raid, BlockPos center, ServerPlayer trig) {
        PillagerTower.dressOutpostCages(raid, center);
        boolean lead = standingOf(trig, raid.getServer()) == Standing.WINNING;
        if (lead) rewardHardTower(raid, restampTopChest(raid, center, HARD_TOWER_TABLE));
    }

    /** Hard payoff: a second adjacent reward chest + the chance-gated chest guard. */
    private static void rewardHardTower(ServerLevel raid, @Nullable BlockPos chest) {
        // If no chest is found, there is no second chest and no guard.
        if (chest == null) return;
        placeSecondChest(raid, chest);
        // nextFloat is in [0,1), so this fires about half the time.
        if (raid.getRandom().nextFloat() < HARD_TOWER_VINDICATOR_CHANCE) {
            PillagerTower.spawnChestGuard(raid, chest);
        }
    }

    //endregion
    //region Loot & cage plumbing

    /**
     * Second hard reward chest in front of or behind the tower chest, placed only on air with a
     * sturdy floor below.
     */
    private static void placeSecondChest(ServerLevel raid, BlockPos chest) {
        BlockState state = raid.getBlockState(chest);
        // This only acts on a plain chest. Anything else at this position cancels the second
        // chest.
        if (!state.is(Blocks.CHEST)) return;
        Direction facing = state.getValue(ChestBlock.FACING);
        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.fromNamespaceAndPath("exfilcraft", HARD_TOWER_TABLE));
        // Front is tried before back, and at most one chest is placed. Only the facing axis is
        // tried, not the sides where chests pair into double chests.
        for (Direction d : new Direction[] {facing, facing.getOpposite()}) {
            BlockPos at = chest.relative(d);
            if (raid.getBlockState(at).isAir() && raid.getBlockState(at.below()).isFaceSturdy(raid, at.below(), Direction.UP)) {
                // The copied state keeps the original's facing.
                raid.setBlockAndUpdate(at, state);
                // The new chest gets its own hard loot table rather than sharing the first chest's
                // contents.
                RandomizableContainer.setBlockEntityLootTable(raid, raid.getRandom(), at, key);
                return;
            }
        }
    }

    /**
     * Finds the chest near the tower's top floor (or near the center when no top floor is found)
     * and optionally stamps its loot table. Returns the chest, or null when none was found.
     */
    @Nullable
    private static BlockPos restampTopChest(ServerLevel raid, BlockPos center, @Nullable String table) {
        BlockPos top = PillagerTower.topFloor(raid, center.getX(), center.getZ());
        // When topFloor finds nothing, the search is centred on the tower center instead.
        BlockPos chest = findChest(raid, top != null ? top : center);
        if (chest == null || table == null) return chest;
        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.fromNamespaceAndPath("exfilcraft", table));
        RandomizableContainer.setBlockEntityLootTable(raid, raid.getRandom(), chest, key);
        return chest;
    }

    @Nullable
    private static BlockPos findChest(ServerLevel level, BlockPos around) {
        // This scans 13 x 13 columns from 2 above down to 5 below, 1352 positions. The scan runs
        // top-down, so the highest chest wins and the first match is returned.
        int r = 6;
        for (int dy = 2; dy >= -5; dy--) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos p = around.offset(dx, dy, dz);
                    if (level.getBlockState(p).is(Blocks.CHEST)) return p;
                }
            }
        }
        return null;
    }

    //endregion
    //region Natural towers & helpers

    /**
     * Natural Pillager Outpost starts within {@link #TRIGGER_RADIUS} of {@code p}, read only from
     * chunks that are already loaded. Never generates chunks.
     */
    private static List<BlockPos> naturalTowersNear(ServerLevel raid, ServerPlayer p, Structure outpost) {
        List<BlockPos> out = new java.util.ArrayList<>();
        // The shift turns block coordinates into chunk coordinates and floors negatives, e.g. -1
        // >> 4 = -1.
        int pcx = p.blockPosition().getX() >> 4;
        int pcz = p.blockPosition().getZ() >> 4;
        // 48 >> 4 = 3, plus 1 gives 4, so 9 x 9 = 81 chunks. The extra ring covers the player's
        // offset inside their own chunk.
        int r = (TRIGGER_RADIUS >> 4) + 1;
        for (int cx = pcx - r; cx <= pcx + r; cx++) {
            for (int cz = pcz - r; cz <= pcz + r; cz++) {
                // getChunkNow returns null for chunks that are not loaded, so nothing is loaded or
                // generated here.
                LevelChunk c = raid.getChunkSource().getChunkNow(cx, cz);
                if (c == null) continue;
                // Only the chunk that holds an outpost's start reports it, so each outpost appears
                // once per scan.
                StructureStart start = c.getStartForStructure(outpost);
                if (start == null || !start.isValid()) continue;
                BlockPos center = start.getBoundingBox().getCenter();
                double dx = p.getX() - center.getX();
                double dz = p.getZ() - center.getZ();
                if (dx * dx + dz * dz <= (double) TRIGGER_RADIUS * TRIGGER_RADIUS) out.add(center);
            }
        }
        return out;
    }

    /**
     * Any tower -- one of OURS or a natural Pillager Outpost start in a loaded chunk -- within
     * {@code radius} of {@code pos}? Never generates chunks.
     */
    public static boolean nearAnyTower(ServerLevel raid, RaidData data, BlockPos pos, int radius) {
        // This uses long math so a large radius squared cannot overflow an int.
        long r2 = (long) radius * radius;
        for (WorldStructure ws : data.worldStructures()) {
            if (ws.kindOrdinal() != 2) continue;
            long dx = ws.x() - pos.getX(), dz = ws.z() - pos.getZ();
            if (dx * dx + dz * dz <= r2) return true;
        }
        Structure outpost = raid.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.PILLAGER_OUTPOST).value();
        int pcx = pos.getX() >> 4, pcz = pos.getZ() >> 4;
        // Even radius 0 scans a 3 x 3 chunk area around pos.
        int cr = (radius >> 4) + 1;
        for (int cx = pcx - cr; cx <= pcx + cr; cx++) {
            for (int cz = pcz - cr; cz <= pcz + cr; cz++) {
                LevelChunk c = raid.getChunkSource().getChunkNow(cx, cz);
                if (c == null) continue;
                StructureStart start = c.getStartForStructure(outpost);
                if (start == null || !start.isValid()) continue;
                BlockPos center = start.getBoundingBox().getCenter();
                long dx = center.getX() - pos.getX(), dz = center.getZ() - pos.getZ();
                if (dx * dx + dz * dz <= r2) return true;
            }
        }
        return false;
    }

    /** Is {@code center} within 24 blocks of one of OUR recorded towers? */
    private static boolean isOurTower(RaidData data, BlockPos center) {
        for (WorldStructure ws : data.worldStructures()) {
            if (ws.kindOrdinal() != 2) continue;
            int dx = ws.x() - center.getX(), dz = ws.z() - center.getZ();
            if (dx * dx + dz * dz <= 24 * 24) return true;
        }
        return false;
    }

    private static boolean isOverworld(ServerLevel raid) {
        var map = RaidManager.mapForLevelPublic(raid);
        return map != null && map.overworldContent();
    }

    private static long packed(int x, int z) {
        // x fills the high 32 bits. z is masked so a negative z does not sign-extend over x, e.g.
        // x=1, z=-1 gives 0x00000001_FFFFFFFF.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    //endregion
}
