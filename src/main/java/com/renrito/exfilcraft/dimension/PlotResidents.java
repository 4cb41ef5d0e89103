package com.renrito.exfilcraft.dimension;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.data.ResidentLedger;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.villager.ResidentRequests;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The living side of owning a plot.
 *
 * <p>A <b>resident</b> is a villager inside the home dimension that belongs
 * to an owner and to a specific plot. Residents carry a tag and the bounds of
 * the plot they live on, stamped onto them when they are brought in, adopted
 * or re-stamped. Which plot each resident is on is also kept in the
 * {@link ResidentLedger}.
 */
public final class PlotResidents {

    /** Marks a villager as a plot resident. */
    public static final String TAG = "exfilcraft:plotResident";

    private static final String K_MIN_X = "exfilcraft:plotMinX";
    private static final String K_MAX_X = "exfilcraft:plotMaxX";
    private static final String K_MIN_Z = "exfilcraft:plotMinZ";
    private static final String K_MAX_Z = "exfilcraft:plotMaxZ";

    /** How far, in blocks, a newcomer may land from the plot's anchor on each axis. */
    private static final int ARRIVAL_SCATTER = 3;

    /**
     * Static helpers only; never instantiated.
     */
    private PlotResidents() {
    }

    public static boolean isResident(Villager v) {
        // A villager without the tag reads as false, not as an error.
        return v.getPersistentData().getBooleanOr(TAG, false);
    }

    /* ---- The directory ----------------------------------------------- */

    /** How many residents the ledger has on this plot. */
    public static int population(MinecraftServer server, UUID owner, int plotIndex) {
        // Invalid arguments read as an empty plot.
        if (server == null || owner == null || plotIndex < 0) return 0;
        return ResidentLedger.get(server).population(owner, plotIndex);
    }

    /** Enter a resident against a plot in the ledger. */
    public static void record(MinecraftServer server, UUID owner, Villager resident, int plotIndex) {
        // Null arguments make this a no-op, so nothing is written to the ledger.
        if (server == null || owner == null || resident == null) return;
        ResidentLedger.get(server).record(owner, resident.getUUID(), plotIndex, resident.blockPosition());
    }

    /** Enter a resident as being on no plot. */
    public static void recordAway(MinecraftServer server, UUID owner, Villager resident) {
        // -1 is the "no plot" value, the same one homePlotOf and plotOf return when there is no
        // record.
        record(server, owner, resident, -1);
    }

    /** Strike a resident from every record it is on. */
    public static void forget(MinecraftServer server, UUID resident) {
        if (server == null || resident == null) return;
        ResidentLedger.get(server).forget(resident);
        /* And its requests with it. */
        ResidentRequests.forget(server, resident);
    }

    /** The plot a resident was moved in on, by the ledger's word; {@code -1} if no record. */
    public static int homePlotOf(MinecraftServer server, UUID owner, UUID resident) {
        if (server == null || owner == null || resident == null) return -1;
        return ResidentLedger.get(server).homePlotOf(owner, resident);
    }

    /** The plot a resident is on now, by the ledger's word; {@code -1} if none. */
    public static int plotOf(MinecraftServer server, UUID owner, UUID resident) {
        if (server == null || owner == null || resident == null) return -1;
        return ResidentLedger.get(server).plotOf(owner, resident);
    }

    /* ---- Reconciliation ----------------------------------------------- */

    /**
     * Make the ledger agree with the residents standing on one plot.
     *
     * <p>Additions are unconditional: a resident standing on the plot is
     * recorded on it. Removals only run when {@link #entitiesLoaded} says the
     * plot's entity chunks are loaded, because a scan over unloaded chunks
     * cannot see the residents in them.
     */
    public static void reconcile(ServerLevel home, UUID owner, PlayerHomeData data, int plotIndex) {
        if (home == null || home.getServer() == null || owner == null || data == null) return;
        // An index outside 0..plotCount-1 is ignored rather than treated as a plot with no
        // residents.
        if (plotIndex < 0 || plotIndex >= data.plotCount()) return;

        ResidentLedger ledger = ResidentLedger.get(home.getServer());
        Set<UUID> found = new HashSet<>();
        // A resident found here is recorded even if the ledger had it on another plot, so its
        // entry moves to where it stands.
        for (Villager v : list(home, data, plotIndex)) {
            found.add(v.getUUID());
            ledger.record(owner, v.getUUID(), plotIndex, v.blockPosition());
        }

        /* If any chunk of the plot has no entities loaded, the scan above may
           have missed residents, so nothing is removed on its word. */
        if (!entitiesLoaded(home, data, plotIndex)) return;

        // Drops every ledger entry for this plot whose villager the scan did not find standing on
        // it.
        for (UUID recorded : ledger.on(owner, plotIndex)) {
            if (!found.contains(recorded)) ledger.forget(recorded);
        }
    }

    /** A plot's display name: its custom name, or "Plot n"; a fixed phrase for an invalid plot. */
    public static String plotLabel(PlayerHomeData data, int i) {
        if (data == null || i < 0 || i >= data.plotCount()) return "where they were";
        String custom = data.plotName(i);
        // Plots display from 1, so index 0 is "Plot 1". An empty custom name counts as none.
        return custom == null || custom.isEmpty() ? "Plot " + (i + 1) : custom;
    }

    /**
     * Whether entities are loaded in every chunk covering the plot's inner
     * square.
     */
    public static boolean entitiesLoaded(ServerLevel home, PlayerHomeData data, int plotIndex) {
        if (home == null || data == null || plotIndex < 0 || plotIndex >= data.plotCount()) return false;
        int size = data.plotSizeAt(plotIndex);
        int lo = HomeDimensionManager.plotLo(size);
        int hi = HomeDimensionManager.plotHi(size);
        int minX = data.plotOriginX(plotIndex) + lo;
        int maxX = data.plotOriginX(plotIndex) + hi;
        int minZ = data.plotOriginZ(plotIndex) + lo;
        int maxZ = data.plotOriginZ(plotIndex) + hi;
        // blockToSectionCoord floor-divides by 16, so blocks -5..20 span chunks -1..1, which is
        // three columns on that axis.
        for (int cx = SectionPos.blockToSectionCoord(minX); cx <= SectionPos.blockToSectionCoord(maxX); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(minZ); cz <= SectionPos.blockToSectionCoord(maxZ); cz++) {
                if (!home.areEntitiesLoaded(ChunkPos.pack(cx, cz))) return false;
            }
        }
        return true;
    }

    /* ---- Capacity ----------------------------------------------------- */

    /**
     * The most residents a plot of {@code plotSize} blocks will hold. Computed
     * fresh so a config change takes effect everywhere at once.
     */
    public static int capFor(int plotSize) {
        // A setting below 1 is raised to 1 to keep the division safe. With 64 blocks per resident,
        // a 200-block plot holds 3 and a 30-block plot still holds 1. A ceiling of 0 or less means
        // no ceiling.
        int per = Math.max(1, ExfilCraftConfig.PLOT_RESIDENT_BLOCKS.get());
        int cap = Math.max(1, plotSize / per);
        int ceiling = ExfilCraftConfig.MAX_PLOT_RESIDENTS.get();
        return ceiling > 0 ? Math.min(cap, ceiling) : cap;
    }

    /** How many residents are currently standing on a plot. */
    public static int count(ServerLevel home, PlayerHomeData data, int plotIndex) {
        return list(home, data, plotIndex).size();
    }

    /** Every tagged resident standing within a plot. */
    public static List<Villager> list(ServerLevel home, PlayerHomeData data, int plotIndex) {
        List<Villager> out = new ArrayList<>();
        if (home == null || data == null || plotIndex < 0 || plotIndex >= data.plotCount()) return out;
        int ox = data.plotOriginX(plotIndex);
        int oz = data.plotOriginZ(plotIndex);
        int size = data.plotSizeAt(plotIndex);
        for (Villager v : home.getEntities(
                EntityTypeTest.forClass(Villager.class), PlotResidents::isResident)) {
            if (HomeDimensionManager.isWithinPlot(ox, oz, size, v.getBlockX(), v.getBlockZ())) out.add(v);
        }
        return out;
    }

    /* ---- Bringing one in ---------------------------------------------- */

    /**
     * Spawns a new resident near the anchor of the rescuer's last visited
     * plot, if that plot has room for one.
     *
     * @return true if a villager was actually brought in
     */
    public static boolean house(MinecraftServer server, ServerPlayer rescuer) {
        if (server == null || rescuer == null) return false;
        UUID homeOwner = rescuer.getUUID();
        PlayerHomeData data = ModAttachments.get(rescuer);
        if (data == null || data.plotCount() <= 0) return false;

        ServerLevel home = HomeDimensionManager.getOrCreateLevel(server, homeOwner);
        if (home == null) return false;

        // A stale or negative lastVisitedPlot is forced into 0..plotCount-1. With 3 plots, 5
        // becomes 2 and -1 becomes 0.
        int plotIndex = Math.max(0, Math.min(data.lastVisitedPlot, data.plotCount() - 1));
        int size = data.plotSizeAt(plotIndex);
        // Capacity is judged by the ledger's count, not by a live scan, so residents in unloaded
        // chunks still take up room.
        if (population(server, homeOwner, plotIndex) >= capFor(size)) return false;

        int ox = data.plotOriginX(plotIndex);
        int oz = data.plotOriginZ(plotIndex);
        int[] anchor = HomeDimensionManager.plotAnchor(data, plotIndex, ox, oz, size);
        RandomSource rng = home.getRandom();
        int lo = HomeDimensionManager.plotLo(size);
        int hi = HomeDimensionManager.plotHi(size);
        // nextInt(7) - 3 gives an offset of -3..3 blocks. The clamp then keeps the result inside
        // the plot's inner square: with the anchor at ox + hi - 1, an offset of +3 is pulled back
        // to ox + hi.
        int x = clamp(anchor[0] + rng.nextInt(ARRIVAL_SCATTER * 2 + 1) - ARRIVAL_SCATTER, ox + lo, ox + hi);
        int z = clamp(anchor[1] + rng.nextInt(ARRIVAL_SCATTER * 2 + 1) - ARRIVAL_SCATTER, oz + lo, oz + hi);

        // Loads the column's chunk before reading the heightmap, so the height comes from the
        // chunk's actual terrain at this spot.
        home.getChunk(x >> 4, z >> 4);
        int y = home.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);

        if (ModEntities.PLOT_VILLAGER.get().create(home, EntitySpawnReason.EVENT)
                instanceof Villager v) {
            // Adding 0.5 centres the villager on the block. The yaw is random in 0..360.
            v.snapTo(x + 0.5, y, z + 0.5, rng.nextFloat() * 360.0F, 0.0F);
            v.finalizeSpawn(home, home.getCurrentDifficultyAt(new BlockPos(x, y, z)),
                    EntitySpawnReason.EVENT, null);
            // Tagged and bounded before addFreshEntity, so no scan ever finds it in the level
            // untagged.
            configureResident(v, ox, oz, size);
            /* Only the plot villager entity carries base traits. */
            if (v instanceof PlotVillagerEntity pv) pv.rollBaseTraits(rng);
            home.addFreshEntity(v);
            // Recorded after snapTo, so the ledger stores the arrival position.
            record(server, homeOwner, v, plotIndex);
            Achievements.grant(rescuer, "exfiltration/bring_them_home");
            // Checked after record, so the newcomer counts toward the five.
            if (population(server, homeOwner, plotIndex) >= 5) {
                Achievements.grant(rescuer, "homestead/full_house");
            }
            ExfilCraft.LOGGER.info("Plot resident moved in on plot {} of {} at {},{},{}",
                    plotIndex, homeOwner, x, y, z);
            return true;
        }
        return false;
    }

    /**
     * Tag a villager as a resident, heal its AI for the home dimension via
     * {@code HomeDimensionManager.healTraderAi}, and stamp the bounds of the
     * plot it lives on.
     */
    public static void configureResident(Villager v, int ox, int oz, int plotSize) {
        CompoundTag tag = v.getPersistentData();
        tag.putBoolean(TAG, true);
        HomeDimensionManager.healTraderAi(v);
        int lo = HomeDimensionManager.plotLo(plotSize);
        int hi = HomeDimensionManager.plotHi(plotSize);
        // Bounds are inclusive block coordinates of the inner square, the same range restampPlot
        // and entitiesLoaded test.
        tag.putInt(K_MIN_X, ox + lo);
        tag.putInt(K_MAX_X, ox + hi);
        tag.putInt(K_MIN_Z, oz + lo);
        tag.putInt(K_MAX_Z, oz + hi);
    }

    /**
     * Stamp a villager that is not yet a resident, such as one born in the
     * home dimension, as a resident of the plot it stands on.
     *
     * @return true if the villager was adopted
     */
    public static boolean adoptIfUnstamped(ServerLevel home, Villager v) {
        if (isResident(v)) return false;
        /* Traders are never adopted as residents. */
        if (v.getPersistentData().getBooleanOr("exfilcraft:trader", false)) return false;
        UUID owner = ModDimensions.homeOwner(home.dimension());
        if (owner == null) return false;
        ServerPlayer ownerPlayer = home.getServer() == null ? null
                : home.getServer().getPlayerList().getPlayer(owner);
        // Plot layout is read from the online owner, so a villager is not adopted while the owner
        // is away.
        PlayerHomeData data = ownerPlayer != null ? ModAttachments.get(ownerPlayer) : null;
        if (data == null) return false;
        // A negative index means the villager stands on no plot.
        int idx = data.plotIndexContaining(v.getBlockX(), v.getBlockZ());
        if (idx < 0) return false;
        configureResident(v, data.plotOriginX(idx), data.plotOriginZ(idx), data.plotSizeAt(idx));
        /* Record it in the ledger against the plot it stands on, as the hires do. */
        record(home.getServer(), owner, v, idx);
        return true;
    }

    /* ---- Re-stamping -------------------------------------------------- */

    /**
     * Re-stamp every resident standing on a plot with that plot's current
     * bounds, e.g. after the plot was resized.
     */
    public static void restampPlot(ServerLevel home, int ox, int oz, int plotSize) {
        int lo = HomeDimensionManager.plotLo(plotSize);
        int hi = HomeDimensionManager.plotHi(plotSize);
        int minX = ox + lo;
        int maxX = ox + hi;
        int minZ = oz + lo;
        int maxZ = oz + hi;

        int done = 0;
        for (Villager v : home.getEntities(
                EntityTypeTest.forClass(Villager.class), PlotResidents::isResident)) {
            int x = v.getBlockX();
            int z = v.getBlockZ();
            // Uses the origin and size passed in rather than PlayerHomeData, so residents are
            // matched against exactly the bounds being stamped.
            if (x < minX || x > maxX || z < minZ || z > maxZ) continue;
            configureResident(v, ox, oz, plotSize);
            done++;
        }
        if (done > 0) {
            ExfilCraft.LOGGER.info("Re-stamped {} resident(s) for the plot at ({},{}) size {}",
                    done, ox, oz, plotSize);
        }
    }

    /**
     * Applies the upper bound first, then the lower. If lo > hi, the result is lo.
     */
    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /**
     * Stamp live plot villagers that are neither residents nor traders as
     * residents of the plot they stand on, after refreshing the bounds of
     * existing residents.
     */
    static void adoptStrays(MinecraftServer server, ServerLevel home) {
        // The strays are gathered before refreshStamps. That pass touches only tagged residents,
        // and strays are untagged by this filter.
        List<? extends PlotVillagerEntity> strays = home.getEntities(
                EntityTypeTest.forClass(PlotVillagerEntity.class),
                v -> v.isAlive() && !isResident(v) && !HomeDimensionManager.isTrader(v));
        UUID owner = ModDimensions.homeOwner(home.dimension());
        ServerPlayer ownerPlayer = owner == null ? null : server.getPlayerList().getPlayer(owner);
        PlayerHomeData data = ownerPlayer == null ? null : ModAttachments.get(ownerPlayer);
        // Plot data comes from the owner's player attachment, so nothing is refreshed or adopted
        // while the owner is offline.
        if (data == null) return;
        refreshStamps(home, data);
        for (PlotVillagerEntity stray : strays) {
            int plot = data.plotIndexContaining(stray.getBlockX(), stray.getBlockZ());
            if (plot < 0) continue;
            configureResident(stray, data.plotOriginX(plot), data.plotOriginZ(plot), data.plotSizeAt(plot));
            record(server, owner, stray, plot);
            ExfilCraft.LOGGER.info("Adopted a stray plot villager onto plot {} of {} at {},{},{}",
                    plot, owner, stray.getBlockX(), stray.getBlockY(), stray.getBlockZ());
        }
    }

    /** Re-stamp residents whose stamped bounds differ from the plot they stand on. */
    private static void refreshStamps(ServerLevel home, PlayerHomeData data) {
        for (Villager v : home.getEntities(
                EntityTypeTest.forClass(Villager.class), PlotResidents::isResident)) {
            int plot = data.plotIndexContaining(v.getBlockX(), v.getBlockZ());
            if (plot < 0) continue;
            int size = data.plotSizeAt(plot);
            int ox = data.plotOriginX(plot);
            int oz = data.plotOriginZ(plot);
            int lo = HomeDimensionManager.plotLo(size);
            int hi = HomeDimensionManager.plotHi(size);
            CompoundTag tag = v.getPersistentData();
            // A missing key reads as Integer.MIN_VALUE, which never equals a real bound, so a
            // resident lacking any stamp is always re-stamped.
            if (tag.getIntOr(K_MIN_X, Integer.MIN_VALUE) == ox + lo
                    && tag.getIntOr(K_MAX_X, Integer.MIN_VALUE) == ox + hi
                    && tag.getIntOr(K_MIN_Z, Integer.MIN_VALUE) == oz + lo
                    && tag.getIntOr(K_MAX_Z, Integer.MIN_VALUE) == oz + hi) continue;
            ExfilCraft.LOGGER.info("Resident at {},{} was stamped for a {}-block plot; plot {} is {} \u2014 re-stamping",
                    v.getBlockX(), v.getBlockZ(),
                    tag.getIntOr(K_MAX_X, 0) - tag.getIntOr(K_MIN_X, 0) + 1,
                    plot, size);
            configureResident(v, ox, oz, size);
        }
    }

    /**
     * Replace each plain {@link Villager} that is a resident or a trader with
     * a {@link PlotVillagerEntity}, carrying over its position, rotation,
     * persistent data, name and invulnerability.
     */
    static void upgradeLegacyPlotVillagers(ServerLevel home) {
        /* Snapshot first: create and addFreshEntity during an entity
           iteration is re-entrancy inside the container being walked. */
        List<Villager> legacy = new ArrayList<>();
        for (Villager v : home.getEntities(EntityTypeTest.forClass(Villager.class),
                x -> x.isAlive() && !(x instanceof PlotVillagerEntity)
                        && (isResident(x) || HomeDimensionManager.isTrader(x)))) {
            legacy.add(v);
        }
        for (Villager old : legacy) {
            if (!(ModEntities.PLOT_VILLAGER.get().create(home, EntitySpawnReason.EVENT)
                    instanceof Villager fresh)) continue;
            fresh.snapTo(old.getX(), old.getY(), old.getZ(), old.getYRot(), old.getXRot());
            // snapTo sets only the entity rotation. Body and head yaw are copied separately so the
            // replacement faces the same way.
            fresh.setYBodyRot(old.getYRot());
            fresh.setYHeadRot(old.getYHeadRot());
            /* Carries over everything in the old entity's persistent data,
               including the resident tag. */
            fresh.getPersistentData().merge(old.getPersistentData());
            // A null name is not copied, leaving the fresh entity's own name in place.
            if (old.getCustomName() != null) fresh.setCustomName(old.getCustomName());
            fresh.setCustomNameVisible(old.isCustomNameVisible());
            fresh.setPersistenceRequired();
            fresh.setInvulnerable(old.isInvulnerable());
            // Keeps the old UUID so ledger and request entries stay attached; the old entity is
            // discarded first so the UUID is free when the replacement is added.
            fresh.setUUID(old.getUUID());
            if (old instanceof PlotVillagerEntity pv) pv.expectRemoval();
            old.discard();
            home.addFreshEntity(fresh);
            ExfilCraft.LOGGER.info("Upgraded a plot villager to the plot rig at {},{},{}",
                    fresh.getBlockX(), fresh.getBlockY(), fresh.getBlockZ());
        }
    }

}
