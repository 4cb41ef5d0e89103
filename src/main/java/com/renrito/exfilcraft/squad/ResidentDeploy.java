package com.renrito.exfilcraft.squad;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.data.ResidentLedger;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.villager.PlotJobs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Moves a player's enlisted residents between the player's own home and a
 * rented raid map, and recalls them at a map's end.
 *
 * <p>Gathering reads {@link ResidentSquad#enlistedIn(ServerLevel, UUID)} which
 * only ever returns <em>loaded</em> entities; a sleeping resident's chunks may
 * not be loaded, so {@link #wakeForDeploy} forces them first.
 */
public final class ResidentDeploy {

    private ResidentDeploy() {}

    /** Reunite distance in blocks. */
    private static final double REUNITE_SLACK = 8.0;

    /** How many residents a message names before summing up the rest. */
    private static final int LEFT_BEHIND_NAMED = 4;

    // ── Deploy (home → raid) ────────────────────────────────────────────────

    /** Forces the chunks around each of the player's enlisted residents that are
     *  not loaded, so their entities load before {@link #deliver}. */
    public static void wakeForDeploy(ServerPlayer owner) {
        // Only a home level is woken, because the ledger positions looked up below are positions
        // in the owner's home.
        if (!(owner.level() instanceof ServerLevel home)) return;
        if (!ModDimensions.isHomeLevel(home.dimension())) return;
        MinecraftServer server = home.getServer();
        if (server == null) return;

        Set<UUID> roster = ModAttachments.get(owner).enlistedResidents;
        if (roster.isEmpty()) return;
        ResidentLedger ledger = ResidentLedger.get(server);

        for (UUID id : roster) {
            // A loaded resident is already reachable by getEntity, so no chunk is forced for her.
            if (home.getEntity(id) != null) continue;      // still loaded / awake
            BlockPos at = ledger.posOf(id);
            if (at == null) continue;                       // never stamped yet
            // Radius 1 forces the 3x3 chunks around her last recorded position, so she still loads
            // if she sits near a chunk edge.
            home.getChunkSource().addTicketWithRadius(
                    TicketType.PORTAL, ChunkPos.containing(at), 1);
        }
    }

    /**
     * The enlisted residents that are not loaded in the home level but have a
     * known position in the ledger.
     */
    public static Set<UUID> awaitedResidents(ServerPlayer owner) {
        if (!(owner.level() instanceof ServerLevel home)) return Set.of();
        MinecraftServer server = home.getServer();
        if (server == null || !ModDimensions.isHomeLevel(home.dimension())) return Set.of();

        Set<UUID> roster = ModAttachments.get(owner).enlistedResidents;
        if (roster.isEmpty()) return Set.of();
        ResidentLedger ledger = ResidentLedger.get(server);

        Set<UUID> waiting = new HashSet<>();
        for (UUID id : roster) {
            if (home.getEntity(id) != null) continue;      // already in hand
            // Leaving out residents with no recorded position means a caller waiting on this set
            // never waits for one that wakeForDeploy cannot force.
            if (ledger.posOf(id) == null) continue;        // nowhere to find them
            waiting.add(id);
        }
        return waiting;
    }

    /** Of {@code awaiting}, the residents still not loaded in the owner's level. */
    public static Set<UUID> stillAsleep(ServerPlayer owner, Set<UUID> awaiting) {
        // An empty set returns at once without reading the owner's level.
        if (awaiting.isEmpty() || !(owner.level() instanceof ServerLevel home)) return Set.of();
        Set<UUID> waiting = new HashSet<>();
        for (UUID id : awaiting) {
            if (home.getEntity(id) == null) waiting.add(id);
        }
        return waiting;
    }

    /** The player's enlisted residents present in the player's current level. */
    public static List<PlotVillagerEntity> gather(ServerPlayer owner) {
        if (!(owner.level() instanceof ServerLevel src)) return List.of();
        return ResidentSquad.enlistedIn(src, owner.getUUID());
    }

    /**
     * Drops each resident at a spread of spots around the owner in the owner's
     * current level, or on her own plot when that is in the owner's home and not
     * the plot the owner stands on. Marks each resident AWAY on a raid map, and
     * home otherwise.
     */
    public static void deliver(ServerPlayer owner, List<PlotVillagerEntity> residents) {
        if (residents.isEmpty()) return;
        if (!(owner.level() instanceof ServerLevel dest)) return;
        MinecraftServer server = dest.getServer();
        // A null mapId means either no server or a level that is not a raid map; further down,
        // both are treated as arriving home.
        String mapId = server == null ? null : RaidManager.raidMapIdOf(dest.dimension());

        // A plot index only means something in the owner's own home.
        PlayerHomeData ownerData = ModAttachments.get(owner);
        boolean ownHome = ModDimensions.isHomeLevel(dest.dimension())
                && owner.getUUID().equals(ModDimensions.homeOwner(dest.dimension()));
        // The value is -1 when the owner is not in her own home or not standing on a plot.
        int landed = ownHome
                ? ownerData.plotIndexContaining(owner.getBlockX(), owner.getBlockZ()) : -1;

        // Residents whose own plot differs from the owner's are landed on their
        // own plot instead, and listed here for the owner.
        List<String> wentHome = new ArrayList<>();
        // Shared so two residents never land on the same column.
        Set<Long> claimed = new HashSet<>();
        // Keep the owner's own column free.
        claimed.add(columnKey(owner.getBlockX(), owner.getBlockZ()));

        for (PlotVillagerEntity r : residents) {
            // The value is -1 outside the owner's own home, so on a raid map every resident lands
            // near the owner.
            int belongsTo = (server != null && ownHome)
                    ? PlotResidents.homePlotOf(server, owner.getUUID(), r.getUUID())
                    : -1;
            // A resident whose plot is the one the owner stands on lands beside the owner, not at
            // the plot spawn.
            BlockPos own = (belongsTo >= 0 && belongsTo != landed)
                    ? plotLanding(dest, owner.getUUID(), ownerData, belongsTo)
                    : null;
            if (own != null) {
                placeNear(r, dest, own, claimed);
                wentHome.add(nameOf(r) + " went back to " + plotName(ownerData, belongsTo));
            } else {
                placeNear(r, dest, owner.blockPosition(), owner.getX(), owner.getY(), owner.getZ(), claimed);
            }
            // Without a server she is still moved, but nothing about her is recorded.
            if (server == null) continue;

            if (mapId != null) {
                ResidentSquad.markAway(server, owner.getUUID(), r.getUUID(), mapId);
            } else {
                // Not a raid map: she is home.
                ResidentSquad.markHome(server, owner.getUUID(), r.getUUID());
            }
            // No plot on a raid map; otherwise the plot she was placed on.
            int now = (mapId != null) ? -1 : (own != null ? belongsTo : landed);
            PlotResidents.record(server, owner.getUUID(), r, now);
            // The bounds check stops a -1 or out-of-range index from reaching the plot lookups.
            if (now >= 0 && now < ownerData.plotCount()) {
                PlotResidents.configureResident(r,
                        ownerData.plotOriginX(now), ownerData.plotOriginZ(now), ownerData.plotSizeAt(now));
            }
        }
        if (!wentHome.isEmpty()) {
            for (int i = 0; i < Math.min(wentHome.size(), LEFT_BEHIND_NAMED); i++) {
                owner.sendSystemMessage(Component.literal(wentHome.get(i)), false);
            }
            // Example: with 6 messages, 4 are named and then "and 2 others" follows.
            int extra = wentHome.size() - LEFT_BEHIND_NAMED;
            if (extra > 0) {
                owner.sendSystemMessage(Component.literal("and " + extra
                        + (extra == 1 ? " other" : " others") + " went back to their own plots."), false);
            }
        }
    }

    /**
     * In the owner's own home: brings every enlisted resident who is asleep or
     * more than eight blocks away to the owner's side, as long as the plot the
     * owner stands on has room for newcomers. Returns how many were moved.
     */
    public static int reuniteInOwnHome(ServerPlayer owner) {
        if (!(owner.level() instanceof ServerLevel home)) return 0;
        UUID uuid = owner.getUUID();
        if (!ModDimensions.isHomeLevel(home.dimension())) return 0;
        if (!uuid.equals(ModDimensions.homeOwner(home.dimension()))) return 0;
        MinecraftServer server = home.getServer();
        if (server == null) return 0;

        PlayerHomeData data = ModAttachments.get(owner);
        // The plot the owner stands on, its cap and its current population.
        int idx = data.plotIndexContaining(owner.getBlockX(), owner.getBlockZ());
        // Off every plot there is no cap and a population of 0, so no one is refused.
        int cap = idx >= 0 ? PlotResidents.capFor(data.plotSizeAt(idx)) : Integer.MAX_VALUE;
        int here = idx >= 0 ? PlotResidents.population(server, uuid, idx) : 0;

        int moved = 0;
        // As on the way out: do not strand them on top of each other.
        Set<Long> claimed = new HashSet<>();
        claimed.add(columnKey(owner.getBlockX(), owner.getBlockZ()));

        // The ones refused a plot, gathered rather than reported one by one.
        List<String> leftBehind = new ArrayList<>();
        int leftBehindExtra = 0;
        for (PlotVillagerEntity r : ResidentSquad.enlistedIn(home, uuid)) {
            if (r.isRemoved()) continue;
            // 64.0 is 8 blocks squared, to match distanceToSqr. A sleeping resident is always
            // brought, however close she is.
            if (!r.isSleeping() && r.distanceToSqr(owner) <= 64.0) continue;
            // Only residents from outside this plot count against its cap.
            boolean arriving = idx < 0 || !HomeDimensionManager.isWithinPlot(
                    data.plotOriginX(idx), data.plotOriginZ(idx), data.plotSizeAt(idx),
                    r.getBlockX(), r.getBlockZ());
            // A refused resident is neither moved nor re-marked, so she keeps her current plot and
            // status.
            if (arriving && here >= cap) {
                int stays = PlotResidents.plotOf(server, uuid, r.getUUID());
                // At most 4 are named; every further refusal only raises the count.
                if (leftBehind.size() < LEFT_BEHIND_NAMED) {
                    leftBehind.add(nameOf(r) + " was left at " + plotName(data, stays));
                } else {
                    leftBehindExtra++;
                }
                continue;
            }
            placeNear(r, home, owner.blockPosition(), owner.getX(), owner.getY(), owner.getZ(), claimed);
            if (idx >= 0) {
                // The plot she is brought to becomes her recorded plot.
                PlotResidents.configureResident(r,
                        data.plotOriginX(idx), data.plotOriginZ(idx), data.plotSizeAt(idx));
                PlotResidents.record(server, uuid, r, idx);
            }
            ResidentSquad.markHome(server, uuid, r.getUUID());
            // Only arrivals raise the population, so later arrivals are checked against the true
            // total.
            if (arriving) here++;
            moved++;
        }
        if (!leftBehind.isEmpty()) {
            owner.sendSystemMessage(Component.literal("This plot has a full population."), false);
            for (String line : leftBehind) {
                owner.sendSystemMessage(Component.literal(line), false);
            }
            if (leftBehindExtra > 0) {
                owner.sendSystemMessage(Component.literal("and " + leftBehindExtra
                        + (leftBehindExtra == 1 ? " other" : " others") + " stayed behind too."), false);
            }
        }
        return moved;
    }

    /** The resident's custom name, else "The" and her profession, else
     *  "The resident". */
    private static String nameOf(PlotVillagerEntity resident) {
        if (resident.hasCustomName()) return resident.getCustomName().getString();
        ResourceKey<VillagerProfession> profession = PlotJobs.professionKey(resident);
        if (profession == null) return "The resident";
        String path = profession.identifier().getPath();
        // Example: a profession path "stone_mason" gives "The Stone mason"; only the first letter
        // is capitalised.
        return "The " + Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' ');
    }

    private static String plotName(PlayerHomeData data, int i) {
        return PlotResidents.plotLabel(data, i);
    }

    /** Largest ring around an anchor searched for a free column. */
    private static final int SPREAD_REACH = 3;

    /** How far up and down from the anchor's height a column is searched. */
    private static final int SPREAD_Y_REACH = 2;

    /**
     * A free column in the rings around {@code anchor} (the anchor column itself
     * excluded) that holds a standable spot, claiming it in {@code claimed}.
     *
     * <p>Never loads a chunk: a column in an unloaded chunk is skipped.
     */
    private static @Nullable BlockPos spreadSpot(ServerLevel dest, BlockPos anchor, Set<Long> claimed) {
        // Ring r holds 8r columns, so at most 8 + 16 + 24 = 48 columns are tried.
        for (int r = 1; r <= SPREAD_REACH; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;     // ring only
                    int x = anchor.getX() + dx;
                    int z = anchor.getZ() + dz;
                    long key = columnKey(x, z);
                    // Claiming before checking stops a second resident from taking the same
                    // column. A column already claimed by the owner or by another resident is
                    // skipped.
                    if (!claimed.add(key)) continue;
                    // hasChunkAt is used so the search never loads a chunk. The claim is released
                    // so the column stays free.
                    if (!dest.hasChunkAt(new BlockPos(x, anchor.getY(), z))) {
                        claimed.remove(key);
                        continue;
                    }
                    BlockPos spot = standableNear(dest, x, z, anchor.getY());
                    if (spot != null) return spot;
                    claimed.remove(key);   // a column without a spot is not claimed
                }
            }
        }
        return null;
    }

    /** The standable spot in this column nearest {@code fromY}, looking at most
     *  {@link #SPREAD_Y_REACH} blocks either way, or null if there is none. */
    private static @Nullable BlockPos standableNear(ServerLevel level, int x, int z, int fromY) {
        // Heights are tried in the order fromY, fromY-1, fromY+1, fromY-2, fromY+2, so going down
        // wins a tie.
        for (int d = 0; d <= SPREAD_Y_REACH; d++) {
            BlockPos down = new BlockPos(x, fromY - d, z);
            if (standable(level, down)) return down;
            if (d == 0) continue;
            BlockPos up = new BlockPos(x, fromY + d, z);
            if (standable(level, up)) return up;
        }
        return null;
    }

    private static long columnKey(int x, int z) {
        // Masking z keeps a negative z from sign-extending over x. Without the mask, z = -1 would
        // set all 64 bits and every x would give the same key.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /** Room to stand in: no fluid, free space for body and head, solid footing. */
    private static boolean standable(ServerLevel level, BlockPos spot) {
        // One block of margin at both ends keeps the block below and the head block above inside
        // the build height.
        if (spot.getY() <= level.getMinY() + 1 || spot.getY() >= level.getMaxY() - 1) return false;
        if (!level.getFluidState(spot).isEmpty()) return false;        // no fluid
        return !level.getBlockState(spot).blocksMotion()
                && !level.getBlockState(spot.above()).blocksMotion()
                && level.getBlockState(spot.below()).blocksMotion();
    }

    /** Places the resident on a free spot around {@code anchor}, or at
     *  ({@code fx}, {@code fy}, {@code fz}) when none is found. */
    private static void placeNear(PlotVillagerEntity r, ServerLevel dest, BlockPos anchor,
                                  double fx, double fy, double fz, Set<Long> claimed) {
        BlockPos spot = spreadSpot(dest, anchor, claimed);
        if (spot != null) {
            // Adding 0.5 centres her in the block.
            move(r, dest, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        } else {
            move(r, dest, fx, fy, fz);
        }
    }

    private static void placeNear(PlotVillagerEntity r, ServerLevel dest, BlockPos anchor, Set<Long> claimed) {
        // With no free spot she falls back to the centre of the anchor block itself.
        placeNear(r, dest, anchor, anchor.getX() + 0.5, anchor.getY(), anchor.getZ() + 0.5, claimed);
    }

    /** Wakes the resident if she sleeps, then moves her within her level or
     *  across to {@code dest}. */
    private static void move(PlotVillagerEntity r, ServerLevel dest, double x, double y, double z) {
        if (r.isRemoved()) return;
        // She is woken before moving so she does not arrive still in the sleeping state.
        if (r.isSleeping()) r.stopSleeping();
        // A move within the same level is a plain teleportTo. Crossing levels needs a
        // TeleportTransition, which here zeroes her velocity and keeps her facing.
        if (r.level() == dest) {
            r.teleportTo(x, y, z);
            return;
        }
        r.teleport(new TeleportTransition(dest, new Vec3(x, y, z),
                Vec3.ZERO, r.getYRot(), r.getXRot(), TeleportTransition.DO_NOTHING));
    }

    // ── Recall (raid → home) ────────────────────────────────────────────────

    /**
     * Returns the owner's enlisted residents in {@code raid} to their home
     * plots. Returns how many were recalled.
     */
    public static int sendHome(MinecraftServer server, UUID ownerUuid, ServerLevel raid) {
        List<PlotVillagerEntity> residents = ResidentSquad.enlistedIn(raid, ownerUuid);
        Set<Long> claimed = new HashSet<>();
        for (PlotVillagerEntity r : residents) goHome(r, server, ownerUuid, claimed);
        // Every gathered resident is placed by goHome, so the list size equals the number
        // recalled.
        return residents.size();
    }

    /**
     * Sends every living enlisted resident in {@code raid} that has an owner
     * home, whoever that owner is. Returns how many were sent.
     */
    public static int sendAllHome(MinecraftServer server, ServerLevel raid) {
        int moved = 0;
        Set<Long> claimed = new HashSet<>();
        for (PlotVillagerEntity r : raid.getEntities(
                EntityTypeTest.forClass(PlotVillagerEntity.class),
                pv -> pv.isAlive() && pv.isEnlisted())) {
            UUID owner = ResidentSquad.ownerOf(r);
            // A resident with no owner is left where she is and not counted.
            if (owner == null) continue;
            goHome(r, server, owner, claimed);
            moved++;
        }
        return moved;
    }

    private static void goHome(PlotVillagerEntity r, MinecraftServer server,
                               UUID ownerUuid, Set<Long> claimed) {
        ServerLevel home = HomeDimensionManager.getOrCreateLevel(server, ownerUuid);
        ServerPlayer owner = server.getPlayerList().getPlayer(ownerUuid);
        // If the owner is offline there is no data: she lands at the home spawn and no plot is
        // recorded for her.
        PlayerHomeData data = owner == null ? null : ModAttachments.get(owner);
        // Her own plot, not wherever the owner happens to be standing.
        int belongsTo = PlotResidents.homePlotOf(server, ownerUuid, r.getUUID());
        BlockPos own = (data == null) ? null
                : plotLanding(home, ownerUuid, data, belongsTo);
        BlockPos spawn = own != null ? own
                : HomeDimensionManager.homeSpawn(home, ownerUuid, null);
        // Spread, don't stack: recalled villagers must not land on the same spot.
        placeNear(r, home, spawn, claimed);
        ResidentSquad.markHome(server, ownerUuid, r.getUUID());
        if (data == null) return;
        // The plot the landing point lies on, or -1 outside every plot.
        int landed = data.plotIndexContaining(spawn.getX(), spawn.getZ());
        PlotResidents.record(server, ownerUuid, r, landed);
        if (landed >= 0 && landed < data.plotCount()) {
            PlotResidents.configureResident(r,
                    data.plotOriginX(landed), data.plotOriginZ(landed), data.plotSizeAt(landed));
        }
    }

    /** The spawn point of the plot at {@code index}, or null if there is none. */
    private static @Nullable BlockPos plotLanding(ServerLevel home, UUID owner,
                                                  PlayerHomeData data, int index) {
        // A -1 from homePlotOf, or an index past the last plot, gives null, and the caller then
        // falls back to the home spawn.
        if (data == null || index < 0 || index >= data.plotCount()) return null;
        HomeDimensionManager.HomeSpawnPoint spawn = HomeDimensionManager.plotSpawnContaining(home, owner,
                data, data.plotOriginX(index), data.plotOriginZ(index));
        return spawn == null ? null : spawn.pos();
    }

    /** True if {@code e} is currently inside a rented raid dimension. */
    public static boolean inRaid(Entity e) {
        return e.level() instanceof ServerLevel sl
                && ModDimensions.isRaidLevel(sl.dimension());
    }
}
