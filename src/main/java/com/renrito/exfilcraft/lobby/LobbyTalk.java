package com.renrito.exfilcraft.lobby;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

import org.jspecify.annotations.Nullable;

/**
 * Which NPC each player is currently browsing goods with. The entry is dropped when the
 * player closes any container.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class LobbyTalk {
    private LobbyTalk() {}

    // player → the villager they currently have a private trade open with.
    private static final Map<UUID, UUID> TALKING = new ConcurrentHashMap<>();

    public static void startTalking(UUID player, UUID villager) {
        TALKING.put(player, villager);
    }

    public static void stopTalking(UUID player) {
        TALKING.remove(player);
    }

    /**
     * The player currently browsing the {@code npc}'s goods, nearest to it if there are
     * several. Entries for this NPC whose player is no longer online, in another level, or
     * beyond talk range are pruned. May be null.
     */
    @Nullable
    public static ServerPlayer talkingPlayer(MinecraftServer server, ServerLevel level, Villager npc) {
        // Skips the scan when nobody is talking.
        if (TALKING.isEmpty()) return null;
        UUID nid = npc.getUUID();
        ServerPlayer best = null;
        // An explicit iterator lets stale entries be removed during the scan. Entries for other
        // NPCs are left alone.
        Iterator<Map.Entry<UUID, UUID>> it = TALKING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, UUID> e = it.next();
            if (!nid.equals(e.getValue())) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
            // Players who went offline, changed level or moved beyond 8 blocks are dropped, so
            // they never count again.
            if (p == null || p.level() != level
                    || p.distanceToSqr(npc.getX(), npc.getY(), npc.getZ()) > TALK_RANGE_SQR) {
                it.remove();
                continue;
            }
            // If two players are at equal distance, the first one found stays.
            if (best == null || p.distanceToSqr(npc) < best.distanceToSqr(npc)) best = p;
        }
        return best;
    }

    /**
     * Squared range within which a player still counts as talking to an NPC (8 blocks).
     */
    private static final double TALK_RANGE_SQR = 64.0D; // 8²

    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        // Closing any container clears the entry, not only trade screens.
        stopTalking(event.getEntity().getUUID());
    }
}
