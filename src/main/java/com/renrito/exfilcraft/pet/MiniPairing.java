package com.renrito.exfilcraft.pet;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Watches a player's deployed Mini and brings it back to them while it is away, queueing a
 * chunk recovery when it is not loaded, and handing the item back if it cannot be found in
 * time.
 */
public final class MiniPairing {

    /** Poll once a second. */
    private static final int POLL_TICKS = 20;

    /** Give up after 25 seconds of not finding the Mini. */
    private static final int GIVE_UP_TICKS = 500;

    /** A Mini in the player's level within this distance counts as with them. */
    private static final double PAIRED_RANGE = 16.0;

    private MiniPairing() {}

    /** Watched players, and the tick the watch started. */
    private static final Map<UUID, Long> WATCHING = new HashMap<>();

    /** Start watching the player's deployed Mini. */
    public static void arm(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        // Armed once; re-arming must not reset the give-up clock.
        PlayerHomeData data = ModAttachments.get(player);
        if (data.deployedMiniEntity == null) return;
        WATCHING.putIfAbsent(player.getUUID(), (long) server.getTickCount());
    }

    public static void disarm(UUID player) {
        WATCHING.remove(player);
    }

    public static void tick(MinecraftServer server) {
        if (WATCHING.isEmpty()) return;
        long now = server.getTickCount();
        // Polls only on ticks divisible by 20, so watchedFor advances in steps of about 20.
        if (now % POLL_TICKS != 0) return;

        Iterator<Map.Entry<UUID, Long>> it = WATCHING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            if (player == null) {              // logged out
                it.remove();
                continue;
            }
            // Armed at tick 1000 and polled at 1500 gives 500, the first poll at which giving up
            // is considered.
            if (poll(server, player, now - e.getValue())) {
                it.remove();
            }
        }
    }

    /**
     * @return true when the player no longer needs watching
     */
    private static boolean poll(MinecraftServer server, ServerPlayer player, long watchedFor) {
        PlayerHomeData data = ModAttachments.get(player);
        UUID id = data.deployedMiniEntity;
        if (id == null) return true;                       // no Mini deployed any more

        AbstractMiniEntity mini = find(server, player, id);
        if (mini != null) {
            // Checked before stamping, so a revoked Mini's position is never recorded.
            if (data.revokedMinis.contains(id)) {
                // A revoked Mini is not kept.
                mini.discard();
                return true;
            }
            MiniRecord.stampSeen(player, mini);
            // Squared distance against 16² = 256 avoids a square root.
            if (mini.level() == player.level() && mini.distanceToSqr(player) <= PAIRED_RANGE * PAIRED_RANGE) {
                return true;                               // already with its owner
            }
            PetTravel.bringTo(mini, player);
            return false;                                  // travelling — check again shortly
        }

        // Not loaded anywhere: queue a recovery of its last known chunk.
        fetch(server, player, data, id);

        if (watchedFor < GIVE_UP_TICKS) return false;

        // Keep waiting while a recovery for it is still outstanding.
        if (CompanionRecovery.pendingEntity(id)) return false;

        ExfilCraft.LOGGER.info(
            "Mini pairing gave up for {} after {}s (last seen {} at {},{}) \u2014 returning the item",
            player.getUUID(), watchedFor / 20, data.deployedMiniDim, data.deployedMiniX, data.deployedMiniZ);
        MiniRecord.handBack(player);
        return true;
    }

    /**
     * Whether the owner's deployed Mini is out of {@code doomed}. A loaded Mini in that level is
     * brought to the owner; an unloaded one last seen there is queued for recovery, and the
     * level is not cleared while that recovery is pending.
     */
    public static boolean clearedOf(ServerPlayer owner, ServerLevel doomed) {
        MinecraftServer server = doomed.getServer();
        if (server == null) return true;
        PlayerHomeData data = ModAttachments.get(owner);
        UUID id = data.deployedMiniEntity;
        if (id == null) return true;

        AbstractMiniEntity mini = find(server, owner, id);
        if (mini != null) {
            // A Mini loaded in any other level already counts as out.
            if (mini.level() != doomed) return true;
            PetTravel.bringTo(mini, owner);
            return true;
        }

        // Not loaded, and not last seen in this level: nothing here to bring out.
        if (!doomed.dimension().identifier().toString().equals(data.deployedMiniDim)) return true;

        // Last seen here but not loaded: queue its recovery.
        fetch(server, owner, data, id);
        // Stays false while the recovery is queued, so the level is held until it resolves.
        return !CompanionRecovery.pendingEntity(id);
    }

    /** The Mini entity, wherever it is loaded — own dimension first, since that is the common case. */
    private static @Nullable AbstractMiniEntity find(MinecraftServer server, ServerPlayer player, UUID id) {
        if (player.level() instanceof ServerLevel own && own.getEntity(id) instanceof AbstractMiniEntity m) {
            return m;
        }
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(id) instanceof AbstractMiniEntity mini) {
                return mini;
            }
        }
        return null;
    }

    private static void fetch(MinecraftServer server, ServerPlayer player, PlayerHomeData data, UUID id) {
        // A missing or unparseable dimension queues nothing.
        if (data.deployedMiniDim == null || data.deployedMiniDim.isEmpty()) return;
        Identifier dim = Identifier.tryParse(data.deployedMiniDim);
        if (dim == null) return;
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dim);
        if (server.getLevel(key) == null) return;   // no world to queue a ticket against
        CompanionRecovery.queue(server, key, player.getUUID(), id,
            new ChunkPos(data.deployedMiniX >> 4, data.deployedMiniZ >> 4),
            CompanionRecovery.Reason.MINI_MISSING);
    }
}
