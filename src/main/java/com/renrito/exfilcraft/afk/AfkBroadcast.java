package com.renrito.exfilcraft.afk;

import com.renrito.exfilcraft.network.AfkStatusPayload;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends the list of AFK players to everyone online, but only when the list
 * has changed or someone has come online who hasn't been sent it yet.
 */
public final class AfkBroadcast {

    private AfkBroadcast() { }

    /**
     * Starts as null, so the first sync always sends, even an empty list.
     */
    private static Set<UUID> lastSent = null;
    private static final Set<UUID> sentTo = new HashSet<>();

    public static void sync(MinecraftServer server) {
        Set<UUID> afk = new HashSet<>();
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            online.add(p.getUUID());
            if (ModAttachments.getAfkSettings(p).enabled) afk.add(p.getUUID());
        }

        boolean setChanged = !afk.equals(lastSent);
        // sentTo holds exactly the players who have received the current list.
        boolean someoneJoined = !sentTo.containsAll(online);
        if (setChanged || someoneJoined) {
            // A player who joined since the last send hasn't had the list,
            // even when the list itself is unchanged.
            var payload = new AfkStatusPayload(new ArrayList<>(afk));
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(p, payload);
            }
            // afk is built fresh on every call and never changed afterwards, so keeping the
            // reference is enough.
            lastSent = afk;
            sentTo.clear();
            sentTo.addAll(online);
        }
        // Drops players who left, so a rejoin counts as a join and they get the list again.
        sentTo.retainAll(online);
    }
}
