package com.renrito.exfilcraft.pet;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.squad.ResidentDeploy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Brings back companions left behind in a raid map.
 *
 * <p>A companion standing in an unloaded chunk cannot be seen by {@code getEntity}. Each
 * queued recovery holds a chunk ticket on the companion's last-seen chunk until the entity
 * shows up and is delivered, or until a deadline passes and it is left behind.
 */
public final class CompanionRecovery {

    /** How long a ticket is held while waiting for the entity (10 s). */
    private static final int DEADLINE_TICKS = 200;

    /** Radius of the chunk ticket around the last-seen chunk. */
    private static final int TICKET_RADIUS = 1;

    private CompanionRecovery() {}

    /** Why a companion was queued for recovery; the text is used in log messages. */
    public enum Reason {
        EXTRACTED("its owner extracted"),
        LOGGED_OUT("its owner disconnected"),
        WINDOW_END("it is a mini and the raid window was ending"),
        /** The owner had already left the raid without this companion. */
        OWED("its owner had already left the raid without it"),
        /** The Mini entity they should have at their side is in an unloaded chunk. */
        MINI_MISSING("its owner should have it at their side");

        private final String text;

        Reason(String text) {
            this.text = text;
        }

        public String text() {
            return text;
        }
    }

    /**
     * One queued recovery. `requested` records that the chunk ticket was added, so the ticket is
     * added once and released once.
     */
    private static final class Task {
        final UUID owner;
        final UUID entity;
        final ResourceKey<Level> level;
        final ChunkPos chunk;
        final Reason reason;
        final long deadline;
        boolean requested;

        Task(UUID owner, UUID entity, ResourceKey<Level> level, ChunkPos chunk, Reason reason, long deadline) {
            this.owner = owner;
            this.entity = entity;
            this.level = level;
            this.chunk = chunk;
            this.reason = reason;
            this.deadline = deadline;
        }
    }

    /** Outstanding recoveries. */
    private static final List<Task> TASKS = new ArrayList<>();

    /**
     * Queue recovery of every companion {@code owner} stranded in {@code raid}. Call it
     * <em>after</em> the player has been moved out, so {@code getEntity} reflects reality.
     *
     * @return how many are now being brought in
     */
    public static int queueStranded(ServerLevel raid, UUID owner, Reason reason) {
        return queueStranded(raid, owner, reason, false);
    }

    /**
     * Like {@link #queueStranded(ServerLevel, UUID, Reason)}, but only Minis and owed companions
     * are collected; owed companions that are not Minis are queued as {@link Reason#OWED}.
     */
    public static int queueForWindowEnd(ServerLevel raid, UUID owner, Reason reason) {
        return queueStranded(raid, owner, reason, true);
    }

    private static int queueStranded(ServerLevel raid, UUID owner, Reason reason, boolean windowEnd) {
        MinecraftServer server = raid.getServer();
        if (server == null) return 0;
        int queued = 0;
        for (CompanionTracker.Seen seen : CompanionTracker.recordsFor(raid, owner)) {
            // At window end only Minis and owed companions are collected. Ordinary pets whose
            // owner is still in the raid are left in place.
            if (windowEnd && !seen.mini() && !seen.owed()) continue;
            // A companion loaded in any level is not stranded; its record is no longer needed.
            if (liveSomewhere(server, seen.entity())) {
                CompanionTracker.forget(server, seen.entity());
                continue;
            }
            // An owed non-Mini collected at window end is queued as OWED whatever reason was
            // passed. Block to chunk uses >> 4, which floors negatives: x = -1 gives chunk -1, not
            // 0.
            if (queue(server, raid.dimension(), owner, seen.entity(),
                    new ChunkPos(seen.x() >> 4, seen.z() >> 4),
                    windowEnd && !seen.mini() ? Reason.OWED : reason)) queued++;
        }
        return queued;
    }

    private static boolean liveSomewhere(MinecraftServer server, java.util.UUID entity) {
        for (ServerLevel level : server.getAllLevels()) if (level.getEntity(entity) != null) return true;
        return false;
    }

    /** Queue one specific entity. Returns false if it is already queued. */
    public static boolean queue(MinecraftServer server, ResourceKey<Level> dim, UUID owner,
                                UUID entity, ChunkPos chunk, Reason reason) {
        // One task per entity. A second queue call keeps the first task's deadline and reason.
        for (Task t : TASKS) if (t.entity.equals(entity)) return false;
        // Deadline is absolute: queued at tick 1000, it gives up at tick 1200.
        TASKS.add(new Task(owner, entity, dim, chunk, reason, server.getTickCount() + DEADLINE_TICKS));
        return true;
    }

    /** True while a recovery ticket for any companion of {@code mapId} is outstanding. */
    public static boolean pendingFor(String mapId) {
        for (Task t : TASKS) {
            // Matches on the dimension path "raid/<mapId>" only; the namespace is not compared.
            String path = t.level.identifier().getPath();
            if (path.equals("raid/" + mapId)) return true;
        }
        return false;
    }

    /** True while a recovery for {@code entity} is outstanding. */
    public static boolean pendingEntity(UUID entity) {
        for (Task t : TASKS) if (t.entity.equals(entity)) return true;
        return false;
    }

    /** Called from the server tick. Cheap no-op when nothing is queued. */
    public static void tick(MinecraftServer server) {
        if (TASKS.isEmpty()) return;
        long now = server.getTickCount();
        Iterator<Task> it = TASKS.iterator();
        while (it.hasNext()) {
            Task t = it.next();
            ServerLevel level = server.getLevel(t.level);
            // A removed level has no ticket left to release, so the task is just dropped.
            if (level == null) {
                it.remove();   // its map is gone and took the companion with it
                continue;
            }
            if (!t.requested) {
                // The ticket is added on the first tick a task is seen, not when it is queued. The
                // entity usually appears some ticks later, once the chunk has loaded.
                level.getChunkSource().addTicketWithRadius(TicketType.PORTAL, t.chunk, TICKET_RADIUS);
                t.requested = true;
            }
            Entity found = level.getEntity(t.entity);
            if (found != null) {
                deliver(server, t, found);
                // The ticket is released after delivery whether or not deliver moved anything.
                release(level, t);
                CompanionTracker.forget(server, t.entity);
                it.remove();
                continue;
            }
            if (now >= t.deadline) {
                ExfilCraft.LOGGER.warn(
                        "Companion recovery FAILED for {}: entity {} was queued because {}, and its last-seen chunk {} in {} never produced it within {}s. It is being left behind.",
                        t.owner, t.entity, t.reason.text(), t.chunk, t.level.identifier(), DEADLINE_TICKS / 20);
                release(level, t);
                // Owed records survive a failed recovery; other records of the entity are dropped.
                CompanionTracker.forgetUnlessOwed(server, t.entity);
                it.remove();
            }
        }
    }

    /**
     * Hand a recovered companion on: a Mini goes to its owner if they are online in another
     * dimension, an enlisted resident is sent home through {@link ResidentDeploy}, and anything
     * else is sent home.
     */
    private static void deliver(MinecraftServer server, Task t, Entity found) {
        // A non-Mob is not delivered, but the caller still releases the ticket and forgets the
        // record.
        if (!(found instanceof Mob mob)) return;
        ServerPlayer owner = server.getPlayerList().getPlayer(t.owner);
        // An owner standing in the raid level itself counts as absent, so their Mini goes home
        // instead.
        if (owner != null && owner.level().dimension().equals(t.level)) owner = null;
        // If bringTo returns null the Mini falls through to the paths below.
        if (mob instanceof AbstractMiniEntity && owner != null && PetTravel.bringTo(mob, owner) != null) {
            ExfilCraft.LOGGER.info(
                    "Companion recovery: brought {}'s mini back to them ({})", t.owner, t.reason.text());
            return;
        }
        if (mob instanceof PlotVillagerEntity pv && pv.isEnlisted() && server.getLevel(t.level) instanceof ServerLevel raid) {
            // Called with the owner and raid level, not with this mob.
            ResidentDeploy.sendHome(server, t.owner, raid);
            return;
        }
        PetTravel.sendHome(server, mob);
    }

    private static void release(ServerLevel level, Task t) {
        // Type, chunk and radius must match the ones used when adding, or the ticket stays.
        level.getChunkSource().removeTicketWithRadius(TicketType.PORTAL, t.chunk, TICKET_RADIUS);
    }
}
