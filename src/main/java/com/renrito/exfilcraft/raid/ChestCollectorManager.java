package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.mixin.AbstractVillagerAccessor;
import com.renrito.exfilcraft.quest.QuestActors;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * Per-raid manager for the {@link #TAG tagged} chest collector — a persistent, invulnerable
 * wandering trader with no offers, spawned at a deploy target in overworld-content raids.
 *
 * <p>Gated on {@link ExfilCraftConfig#CHEST_COLLECTOR_ENABLED}. Duplicates are discarded, and the
 * despawn/persistence flags are re-applied every tick to the one that is kept.</p>
 */
public final class ChestCollectorManager {

    public static final String TAG = "exfilcraft_chest_collector";
    public static final String DISPLAY_NAME = "Chest Collector";
    public static final String ACTOR_ID = "chest_collector";
    /** Radius of the chunk ticket held around the collector's chunk. */
    private static final int TICKET_RADIUS = 4;

    private ChestCollectorManager() {}

    private record State(UUID uuid, ChunkPos chunk) {}

    /**
     * Keyed by dimension: at most one tracked collector per raid level. Concurrent map, so access
     * from other threads does not corrupt it.
     */
    private static final Map<ResourceKey<Level>, State> STATE = new ConcurrentHashMap<>();

    /** Drop all tracking. */
    public static void clearAll() {
        STATE.clear();
    }

    public static void clear(ServerLevel raid) {
        STATE.remove(raid.dimension());
    }

    public static void tick(ServerLevel raid, RaidMap map) {
        if (!ExfilCraftConfig.CHEST_COLLECTOR_ENABLED.get()) return;
        if (!map.overworldContent()) return;

        // Only loaded, living entities carrying the tag are found.
        final List<? extends WanderingTrader> existing = raid.getEntities(
                EntityTypeTest.forClass(WanderingTrader.class),
                t -> t.isAlive() && t.entityTags().contains(TAG));

        WanderingTrader keep = null;
        for (var t : existing) {
            // The first match is kept and every other tagged trader is discarded, leaving one
            // collector.
            if (keep == null) { keep = t; continue; }
            t.discard();
        }

        // No tagged collector found: adopt the tracked one if it is still alive, otherwise drop
        // its ticket and tracking.
        final State state = STATE.get(raid.dimension());
        // No tagged collector is loaded; fall back to the tracked UUID.
        if (keep == null && state != null) {
            if (raid.getEntity(state.uuid()) instanceof WanderingTrader live && live.isAlive()) {
                keep = live;
            } else {
                // Release runs before removal because it needs the stored chunk.
                release(raid, state);
                STATE.remove(raid.dimension());
            }
        }

        if (keep != null) {
            // Re-applied every tick so the kept collector stays non-despawning, nameless-looking
            // and calm.
            keep.setDespawnDelay(Integer.MAX_VALUE);
            keep.setPersistenceRequired();
            keep.setCustomNameVisible(false);
            RoamerAi.ensureCalm(keep);
            final ChunkPos chunk = keep.chunkPosition();
            // The tracked chunk follows the collector as it moves.
            STATE.put(raid.dimension(), new State(keep.getUUID(), chunk));
            // Keep the collector's area loaded.
            holdTicket(raid, chunk);
            return;
        }

        // A new collector is spawned only while players are in the raid.
        if (raid.players().isEmpty()) return;
        spawn(raid);
    }

    /** If {@code player} is trading with this raid's collector, end that trade. */
    public static void stopTradingWith(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        final var state = STATE.get(level.dimension());
        // Ends the trade only when this player is the collector's current trading partner.
        if (state != null && level.getEntity(state.uuid()) instanceof WanderingTrader trader
                && trader.getTradingPlayer() == player) {
            trader.setTradingPlayer(null);
        }
    }

    /**
     * Live position of this raid's Chest Collector, or {@code null} if none is tracked
     * or the tracked one isn't loaded and alive.
     */
    public static BlockPos collectorPos(ServerLevel raid) {
        final State state = STATE.get(raid.dimension());
        if (state == null) return null;
        return (raid.getEntity(state.uuid()) instanceof WanderingTrader trader && trader.isAlive())
                ? trader.blockPosition() : null;
    }

    private static void spawn(ServerLevel raid) {
        final RandomSource rng = raid.getRandom();

        final BlockPos target = RaidManager.pickDeployTarget(raid);
        final int sx = target.getX();
        final int sy = target.getY();
        final int sz = target.getZ();
        // Make sure the spawn chunk is loaded.
        raid.getChunk(sx >> 4, sz >> 4);

        final WanderingTrader trader = EntityTypes.WANDERING_TRADER.create(raid, EntitySpawnReason.EVENT);
        // Nothing is spawned or tracked if creation fails.
        if (trader == null) return;

        // +0.5 centres it on the block. Yaw is random in 0..360.
        trader.snapTo(sx + 0.5, sy, sz + 0.5, rng.nextFloat() * 360.0F, 0.0F);

        // Never despawns.
        trader.setDespawnDelay(Integer.MAX_VALUE);
        trader.setPersistenceRequired();
        trader.setInvulnerable(true);

        trader.addTag(TAG);
        trader.setCustomName(Component.literal(DISPLAY_NAME));
        trader.setCustomNameVisible(false);
        QuestActors.stamp(trader, ACTOR_ID);

        // Start with no trade offers.
        ((AbstractVillagerAccessor) trader)
                .exfilcraft$setOffers(new MerchantOffers());

        RoamerAi.ensureCalm(trader);

        raid.addFreshEntity(trader);

        // Chunk from block coordinates with >> 4: sx -17 gives chunk -2.
        final ChunkPos chunk = new ChunkPos(sx >> 4, sz >> 4);
        holdTicket(raid, chunk);
        STATE.put(raid.dimension(), new State(trader.getUUID(), chunk));

        ExfilCraft.LOGGER.info("Chest collector spawned at {},{},{} in {}",
                sx, sy, sz, raid.dimension().identifier());
    }

    /** Hold a chunk ticket around the collector's chunk. */
    private static void holdTicket(ServerLevel raid, ChunkPos chunk) {
        raid.getChunkSource().addTicketWithRadius(TicketType.PORTAL, chunk, TICKET_RADIUS);
    }

    private static void release(ServerLevel raid, State state) {
        final ServerChunkCache chunks = raid.getChunkSource();
        // Must match the add exactly (PORTAL type, same chunk, TICKET_RADIUS), or the ticket
        // stays.
        chunks.removeTicketWithRadius(TicketType.PORTAL, state.chunk(), TICKET_RADIUS);
    }
}
