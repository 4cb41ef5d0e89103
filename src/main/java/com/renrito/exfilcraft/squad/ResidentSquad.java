package com.renrito.exfilcraft.squad;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.villager.ResidentObituary;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Tracks which plot residents each player has enlisted, holds them against
 * the per-player cap, and frees the slots of residents lost on a raid.
 */
public final class ResidentSquad {

    /** Persistent-data key holding the UUID of the player a resident is
     *  enlisted with. */
    public static final String OWNER_TAG = "exfilcraft:residentOwner";

    private ResidentSquad() {}

    /** The owner UUID stored on the entity, or {@code null} if missing or malformed. */
    public static UUID ownerOf(Entity e) {
        // A missing tag reads as "" and yields null, just like a malformed UUID.
        String s = e.getPersistentData().getStringOr(OWNER_TAG, "");
        if (s.isEmpty()) return null;
        try { return UUID.fromString(s); }
        catch (IllegalArgumentException ignored) { return null; }
    }

    /** How many residents {@code player} has enlisted. Residents lost on a
     *  raid are pruned first and no longer count against the cap. */
    public static int residentsEnlisted(net.minecraft.server.MinecraftServer server, ServerPlayer player) {
        // Pruning runs first, so residents lost on a raid stop counting before the size is read.
        pruneLost(server, player);
        return ModAttachments.get(player).enlistedResidents.size();
    }

    /** Maximum residents a player may enlist — the configured per-player cap. */
    public static int residentCap() {
        return ExfilCraftConfig.RESIDENTS_PER_PLAYER.get();
    }

    /** True when {@code player} can enlist at least one more resident. */
    public static boolean hasOpenSpot(net.minecraft.server.MinecraftServer server, ServerPlayer player) {
        // Strictly below the cap: with a cap of 3 and 3 enlisted there is no open spot.
        return residentsEnlisted(server, player) < residentCap();
    }

    /**
     * Residents enlisted by {@code member}, summed across the online members
     * of their squad. A player outside a squad counts only their own.
     */
    public static int totalInSquad(net.minecraft.server.MinecraftServer server, ServerPlayer member) {
        Squad squad = SquadManager.squadOf(member.getUUID());
        if (squad == null) return residentsEnlisted(server, member);

        int total = 0;
        for (java.util.UUID id : squad.members()) {
            ServerPlayer m = server.getPlayerList().getPlayer(id);
            if (m == null) continue; // offline members are not counted
            // Each online member is pruned before counting, as residentsEnlisted does for a lone
            // player.
            pruneLost(server, m);
            total += ModAttachments.get(m).enlistedResidents.size();
        }
        return total;
    }

    /**
     * Enlists {@code resident} with {@code owner} if the owner has an open
     * slot. A resident that is already enlisted counts as a success.
     */
    public static boolean enlist(ServerPlayer owner,
                                 com.renrito.exfilcraft.entity.PlotVillagerEntity resident) {
        net.minecraft.server.MinecraftServer server = owner.level().getServer();
        if (server == null) return false;
        // Returns before the cap check, so an already enlisted resident never uses another slot.
        if (resident.isEnlisted()) return true; // already enlisted
        if (!hasOpenSpot(server, owner)) return false;

        // The entity is tagged before it goes on the roster. healEnlistment only clears residents
        // whose online owner lacks them on the roster.
        resident.setSquadOwner(owner.getUUID());
        resident.setEnlisted(true);
        ModAttachments.get(owner).enlistedResidents.add(resident.getUUID());
        return true;
    }

    /** Clears the resident's enlistment and frees the owner's slot. */
    public static void unenlist(net.minecraft.server.MinecraftServer server,
                                java.util.UUID ownerUuid,
                                com.renrito.exfilcraft.entity.PlotVillagerEntity resident) {
        // The entity is cleared even when the owner is offline. In that case the roster entry
        // stays, because unenlistById does nothing then.
        resident.setEnlisted(false);
        resident.setSquadOwner(null);
        unenlistById(server, ownerUuid, resident.getUUID());
    }

    /**
     * Drops the enlistment <em>record</em> for {@code residentUuid} without
     * touching any entity — for when the entity is not at hand. Does nothing
     * while the owner is offline.
     */
    public static void unenlistById(net.minecraft.server.MinecraftServer server,
                                    java.util.UUID ownerUuid,
                                    java.util.UUID residentUuid) {
        ServerPlayer owner = server.getPlayerList().getPlayer(ownerUuid);
        if (owner == null) return;
        ModAttachments.get(owner).enlistedResidents.remove(residentUuid);
        // The away record goes too, so pruneLost never reports an obituary for a resident that is
        // no longer enlisted.
        ModAttachments.get(owner).residentAway.remove(residentUuid);
    }

    /**
     * Clears the enlisted flag on a resident that has no owner tag, or whose
     * online owner no longer has it on their roster. Residents of offline
     * owners are left alone.
     */
    public static void healEnlistment(net.minecraft.server.MinecraftServer server,
                                      com.renrito.exfilcraft.entity.PlotVillagerEntity resident) {
        if (server == null || !resident.isEnlisted()) return;
        java.util.UUID owner = ownerOf(resident);
        if (owner == null) {
            // Enlisted but ownerless.
            resident.setEnlisted(false);
            return;
        }
        ServerPlayer ownerPlayer = server.getPlayerList().getPlayer(owner);
        // Without the owner online there is no roster to compare against, so the flag is kept.
        if (ownerPlayer == null) return; // owner offline — nothing to check against

        if (ModAttachments.get(ownerPlayer).enlistedResidents.contains(resident.getUUID())) return;

        resident.setEnlisted(false);
        resident.setSquadOwner(null);
    }

    /**
     * Records that {@code residentUuid} of {@code ownerUuid} is away on raid
     * {@code mapId}, stamped with that raid's current villager window.
     */
    public static void markAway(net.minecraft.server.MinecraftServer server,
                                java.util.UUID ownerUuid,
                                java.util.UUID residentUuid,
                                String mapId) {
        ServerPlayer owner = server.getPlayerList().getPlayer(ownerUuid);
        if (owner == null) return;
        // Stored as "<mapId>:<window>", e.g. "dunes:7", or "dunes:-1" when the raid level is not
        // loaded. pruneLost parses this format back.
        ModAttachments.get(owner).residentAway.put(residentUuid,
                mapId + ":" + windowOf(server, mapId));
    }

    /**
     * Clears the away record for {@code residentUuid}. The resident keeps its
     * roster slot, but {@link #pruneLost} stops tracking it.
     */
    public static void markHome(net.minecraft.server.MinecraftServer server,
                                java.util.UUID ownerUuid,
                                java.util.UUID residentUuid) {
        ServerPlayer owner = server.getPlayerList().getPlayer(ownerUuid);
        // Does nothing while the owner is offline.
        if (owner != null) ModAttachments.get(owner).residentAway.remove(residentUuid);
    }

    /**
     * Walks {@code owner}'s away records. Malformed records are dropped, and
     * so are records of residents found loaded outside a raid dimension. A
     * resident whose raid's villager window has moved past the departure stamp
     * is treated as lost: its slot is freed and an obituary is reported.
     */
    public static void pruneLost(net.minecraft.server.MinecraftServer server, ServerPlayer owner) {
        PlayerHomeData data = ModAttachments.get(owner);
        // Roster entries whose loaded resident no longer carries this owner's tag are dropped,
        // together with any away record, so they stop holding a slot.
        data.enlistedResidents.removeIf(id -> {
            PlotVillagerEntity pv = findAnywhere(server, id);
            boolean gone = pv != null && !owner.getUUID().equals(ownerOf(pv));
            if (gone) data.residentAway.remove(id);
            return gone;
        });
        if (data.residentAway.isEmpty()) return;

        // An explicit iterator lets records be removed during the walk without a
        // ConcurrentModificationException.
        var it = data.residentAway.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            // away is "<mapId>:<windowAtDeparture>"
            int sep = e.getValue().lastIndexOf(':');
            // lastIndexOf splits on the final colon, so a map id may itself contain colons:
            // "a:b:7" gives map "a:b" and stamp 7. A value of -1 (no colon) or 0 (empty map id)
            // marks the record malformed.
            if (sep <= 0) { it.remove(); continue; } // malformed record

            int stamped;
            try { stamped = Integer.parseInt(e.getValue().substring(sep + 1)); }
            catch (NumberFormatException ex) { it.remove(); continue; }

            // Found loaded outside any raid dimension: the resident is back,
            // so the away record no longer applies.
            PlotVillagerEntity here = findAnywhere(server, e.getKey());
            // A resident that is not loaded anywhere (null) falls through to the window check.
            // Only one loaded outside a raid dimension clears the record here.
            if (here != null && !ModDimensions.isRaidLevel(here.level().dimension())) {
                it.remove();
                continue;
            }

            // The resident stays away while the raid's window has not advanced: stamp 4 with
            // window 4 is kept, window 5 means lost. While the raid level is not loaded, windowOf
            // gives -1, so a record stamped -1 or higher is kept rather than counted as lost.
            if (windowOf(server, e.getValue().substring(0, sep)) <= stamped) continue;

            // Lost: the raid has moved on since departure, so free the slot.
            it.remove();
            // Dropping the roster entry is what frees the cap slot. The away entry was already
            // removed through the iterator.
            data.enlistedResidents.remove(e.getKey());
            String mapId = e.getValue().substring(0, sep);
            ExfilCraft.LOGGER.info("Resident {} was lost with raid/{} and no longer counts against the resident cap for {}",
                    e.getKey(), mapId, owner.getUUID());
            ResidentObituary.report(server, owner.getUUID(),
                    "exfilcraft.resident.death.lost",
                    com.renrito.exfilcraft.raid.RaidMapRegistry.get(mapId)
                            .map(com.renrito.exfilcraft.raid.RaidMap::displayName)
                            .orElse("Raid"));
        }
    }

    /**
     * Reads the named raid's current villager window, which serves both as the stamp and as the
     * comparison in pruneLost.
     */
    private static int windowOf(net.minecraft.server.MinecraftServer server, String mapId) {
        net.minecraft.server.level.ServerLevel raid =
                server.getLevel(ModDimensions.raidLevelKey(mapId));
        // -1 when the raid level is not available.
        return raid == null
                ? -1
                : com.renrito.exfilcraft.raid.RaidData.get(raid).villagerWindow();
    }

    public static com.renrito.exfilcraft.entity.@org.jspecify.annotations.Nullable PlotVillagerEntity
            findAnywhere(net.minecraft.server.MinecraftServer server, java.util.UUID residentUuid) {
        // Every level is scanned, and the first one holding the UUID wins.
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(residentUuid)
                    instanceof com.renrito.exfilcraft.entity.PlotVillagerEntity pv) {
                return pv;
            }
        }
        return null;
    }

    /**
     * The living residents on the owner's roster that are loaded in the
     * owner's home dimension. Residents that are not loaded there are absent
     * from the result.
     */
    public static List<PlotVillagerEntity> loadedResidents(ServerPlayer owner) {
        List<PlotVillagerEntity> out = new ArrayList<>();
        MinecraftServer server = owner.level().getServer();
        if (server == null) return out;

        Set<UUID> roster = ModAttachments.get(owner).enlistedResidents;
        if (roster.isEmpty()) return out;

        var home = com.renrito.exfilcraft.dimension.HomeDimensionManager
                .getOrCreateLevel(server, owner.getUUID());
        // Iterate over a copy of the roster.
        for (UUID id : new ArrayList<>(roster)) {
            if (server.getLevel(home.dimension()) == null) break; // unloaded — nothing here to read
            net.minecraft.world.entity.Entity e = home.getEntity(id);
            if (e instanceof PlotVillagerEntity pv
                    && pv.isAlive() && PlotResidents.isResident(pv)) out.add(pv);
        }
        return out;
    }

    /** Enlisted residents owned by {@code ownerUuid} in {@code level}. */
    public static List<PlotVillagerEntity> enlistedIn(ServerLevel level, UUID ownerUuid) {
        List<PlotVillagerEntity> out = new ArrayList<>();
        MinecraftServer server = level.getServer();
        // The roster is null when the owner is offline or there is no server. The owner tag alone
        // then decides.
        ServerPlayer owner = server == null ? null : server.getPlayerList().getPlayer(ownerUuid);
        Set<UUID> roster = owner == null ? null : ModAttachments.get(owner).enlistedResidents;
        // The type test narrows to villagers and the predicate to plot villagers. The instanceof
        // below only binds the variable.
        for (net.minecraft.world.entity.npc.villager.Villager v
                : level.getEntities(net.minecraft.world.level.entity.EntityTypeTest.forClass(net.minecraft.world.entity.npc.villager.Villager.class),
                x -> x instanceof PlotVillagerEntity)) {
            if (v instanceof PlotVillagerEntity pv
                    && pv.isEnlisted() && ownerUuid.equals(ownerOf(pv))
                    // While the owner is online, only residents on their roster count.
                    && (roster == null || roster.contains(pv.getUUID()))) out.add(pv);
        }
        return out;
    }

    /** Enlisted residents owned by anyone in {@code owners} — one pass for a whole squad. */
    public static List<PlotVillagerEntity> enlistedOf(ServerLevel level, Set<UUID> owners) {
        List<PlotVillagerEntity> out = new ArrayList<>();
        // With no owners nothing can match, so the level scan is skipped.
        if (owners.isEmpty()) return out;
        for (net.minecraft.world.entity.npc.villager.Villager v
                : level.getEntities(net.minecraft.world.level.entity.EntityTypeTest.forClass(net.minecraft.world.entity.npc.villager.Villager.class),
                x -> x instanceof PlotVillagerEntity)) {
            // Unlike enlistedIn, no roster is consulted here. The owner tag and the enlisted flag
            // alone decide.
            if (v instanceof PlotVillagerEntity pv && pv.isEnlisted() && owners.contains(ownerOf(pv))) {
                out.add(pv);
            }
        }
        return out;
    }
}
