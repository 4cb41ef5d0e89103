package com.renrito.exfilcraft.squad;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.entity.ResidentRaidGoals;
import com.renrito.exfilcraft.pet.CompanionTracker;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.villager.WorkSite;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Keeps an enlisted {@link PlotVillagerEntity} close to her owner during a
 * rented raid: once she strays horizontally past the leash distance she is
 * teleported back beside him.
 */
public final class ResidentLeash {

    private ResidentLeash() {}

    private static final int INTERVAL_TICKS = 20;

    /** Landing spots are sought this far out before the search is abandoned. */
    private static final int LANDING_RADIUS = 3;

    /** Rings searched nearest first; the owner's own column comes last. */
    private static final int[] RING_ORDER = {1, 2, 3, 0};

    public static void tick(MinecraftServer server) {
        // The sweep runs on every 20th server tick only.
        if (server.getTickCount() % INTERVAL_TICKS != 0) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!(player.level() instanceof ServerLevel raid)) continue;
            if (!ModDimensions.isRaidLevel(raid.dimension())) continue;
            String mapId = RaidManager.raidMapIdOf(raid.dimension());
            if (mapId == null) continue;
            sweep(player, raid, mapId);
        }
    }

    private static void sweep(ServerPlayer player, ServerLevel raid, String mapId) {
        PlayerHomeData data = ModAttachments.get(player);
        if (data.enlistedResidents.isEmpty()) return;

        double dist = ResidentRaidGoals.teleportDist();
        // Squared distances avoid a square root. For example, a teleport distance of 16 gives a
        // leash of 256.
        double leash = dist * dist;
        boolean anyOut = false;

        for (UUID id : data.enlistedResidents) {
            if (raid.getEntity(id) instanceof PlotVillagerEntity pv) {
                // Only horizontal distance counts, so a resident far above or below the owner but
                // within range sideways is never pulled.
                if (pv.isAlive() && horizontalDistSqr(pv.getX(), pv.getZ(), player) > leash) {
                    reunite(raid, pv, player, leash);
                }
                continue;
            }
            String away = data.residentAway.get(id);
            // Matching on the trailing colon keeps map "a1" from matching an entry for map "a10".
            if (away != null && away.startsWith(mapId + ":")) anyOut = true;
        }

        // A resident marked away on this map is not loaded here, so her
        // companion chunks are loaded for the owner.
        if (anyOut) CompanionTracker.ensureLoaded(raid, player.getUUID());
    }

    private static double horizontalDistSqr(double x, double z, ServerPlayer player) {
        double dx = x - player.getX();
        double dz = z - player.getZ();
        return dx * dx + dz * dz;
    }

    private static void reunite(ServerLevel raid, PlotVillagerEntity pv, ServerPlayer player, double leashSqr) {
        BlockPos spot = landingSpot(raid, player);
        // With no landing spot she stays where she is, and the next sweep tries again.
        if (spot == null) return;

        // Stop any path she was on before moving her.
        pv.getNavigation().stop();
        // The pitch is levelled. The velocity and fall distance are cleared so she does not keep a
        // fall she was in before the move.
        pv.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, pv.getYRot(), 0.0F);
        pv.setDeltaMovement(Vec3.ZERO);
        pv.fallDistance = 0.0;

        // Drop a target left beyond the leash so she doesn't head straight back to it.
        LivingEntity target = pv.getTarget();
        // The target is measured against the owner, the same way as the leash check.
        if (target != null && horizontalDistSqr(target.getX(), target.getZ(), player) > leashSqr) {
            pv.setTarget(null);
            pv.setLastHurtByMob(null);
        }
    }

    /** A standable spot near the player, searching the rings in
     *  {@link #RING_ORDER}; the player's own column is tried last. */
    private static @Nullable BlockPos landingSpot(ServerLevel raid, ServerPlayer player) {
        BlockPos at = player.blockPosition();
        for (int r : RING_ORDER) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // For ring 0 only the owner's own column passes this check.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    BlockPos spot = WorkSite.standableColumn(raid, at.getX() + dx, at.getZ() + dz, at.getY());
                    if (spot != null) return spot;
                }
            }
        }
        return null;
    }
}
