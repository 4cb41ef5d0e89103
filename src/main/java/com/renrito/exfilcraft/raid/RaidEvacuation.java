package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.pet.CompanionRecovery;
import com.renrito.exfilcraft.pet.CompanionTracker;
import com.renrito.exfilcraft.pet.PetTravel;
import com.renrito.exfilcraft.squad.ResidentDeploy;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * Gets companions, minis and owed followers out of a raid dimension before its window
 * is wound down.
 *
 * <p>On the first {@link #ready} call for a map, the tracked owners' companions are
 * queued for recovery through {@link CompanionRecovery#queueForWindowEnd}. While anything
 * queued is still pending, {@link #ready} reports {@code false}. Once nothing is pending,
 * the minis still loaded in the dimension and the owed followers are sent out, and
 * {@link #ready} reports {@code true}.
 *
 * <p>A map stays latched between the first call and the final one, so the fetch is
 * queued only once per window; {@link #forget} clears the latch.
 */
public final class RaidEvacuation {

    private RaidEvacuation() {}

    /** Maps whose window has already started closing — the once-per-window latch. */
    private static final Set<String> STARTED = new HashSet<>();

    /**
     * Ask whether {@code mapId} is safe to wind down. The first call for a map queues the
     * tracked owners' companions and returns {@code false} if anything was queued; later
     * calls return {@code false} while {@linkplain CompanionRecovery#pendingFor something
     * is still pending}. When nothing is pending, the remaining minis and owed followers
     * are sent out and {@code true} is returned.
     */
    public static boolean ready(MinecraftServer server, ServerLevel raid, String mapId) {
        // Set.add is true only when the map is not latched yet, so the companions are queued once
        // per window however often ready is polled.
        if (STARTED.add(mapId)) {
            int queued = 0;
            for (var owner : CompanionTracker.trackedOwners(server, mapId)) {
                queued += CompanionRecovery.queueForWindowEnd(raid, owner,
                        CompanionRecovery.Reason.WINDOW_END);
            }
            // With nothing queued, the call falls through to the pending check, so a map with no
            // tracked companions can finish on its very first call.
            if (queued > 0) {
                ExfilCraft.LOGGER.info(
                        "Raid {} window ending: fetching {} companion(s) that must not go with the reset",
                        mapId, queued);
                // Wait for the queued fetch to finish.
                return false;
            }
            // Nothing queued: the pending check below decides.
        }
        // Checked on every call. The latch stays set while this returns false, so later calls skip
        // the queueing and only poll here.
        if (CompanionRecovery.pendingFor(mapId)) {
            return false;
        }

        // Nothing pending: clear the latch and move out whatever is still left in the dimension.
        STARTED.remove(mapId);
        int minis = sweepLoadedMinis(server, raid);
        int owed = sweepOwed(server, raid, mapId);
        if (minis > 0 || owed > 0) {
            ExfilCraft.LOGGER.info(
                    "Raid {} window ended: took out {} mini(s) and {} owed follower(s) rather than regenerating over them",
                    mapId, minis, owed);
        }
        return true;
    }

    /**
     * Take out the owned minis still alive in the dimension, through {@link PetTravel}.
     * Returns how many were moved.
     */
    private static int sweepLoadedMinis(MinecraftServer server, ServerLevel raid) {
        int moved = 0;
        for (AbstractMiniEntity mini : raid.getEntities(
                EntityTypeTest.forClass(AbstractMiniEntity.class),
                m -> m.isAlive() && m.getOwnerUuid() != null)) {
            ServerPlayer owner = server.getPlayerList().getPlayer(mini.getOwnerUuid());
            // An owner who is offline or standing in the dimension being reset can't
            // receive the mini there, so it is sent home instead.
            if (owner != null && owner.level() == raid) {
                owner = null;
            }
            // A mini is counted only on success: bringTo signals that with a non-null result,
            // sendHome with true.
            boolean out = owner != null
                    ? PetTravel.bringTo(mini, owner) != null
                    : PetTravel.sendHome(server, mini);
            if (out) moved++;
        }
        return moved;
    }

    /**
     * Send home the followers owed to each owner of this map, both residents
     * ({@link ResidentDeploy#sendHome}) and pets ({@link PetTravel#sendHomeFromRaid}).
     * Returns how many were moved.
     */
    private static int sweepOwed(MinecraftServer server, ServerLevel raid, String mapId) {
        int moved = 0;
        // Each owed owner is swept for both residents and pets and the counts are summed, so one
        // owner can add more than one.
        for (var owner : CompanionTracker.owedOwners(server, mapId)) {
            moved += ResidentDeploy.sendHome(server, owner, raid);
            moved += PetTravel.sendHomeFromRaid(server, owner, raid);
        }
        return moved;
    }

    /** Forget a map's latch. A no-op unless its window is mid-close. */
    public static void forget(String mapId) {
        STARTED.remove(mapId);
    }
}
