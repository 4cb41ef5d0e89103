package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.network.LocationTitlePayload;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Sends a location title to a player whenever the place they stand in changes: the Market, or a
 * home plot (its custom name or "Plot N", prefixed with the owner's name when it isn't the
 * player's own). The server works the place out from the owner's plot data; the client just
 * shows it.
 */
public final class LocationTitleHandler {

    /** How often positions are checked, in ticks. */
    private static final int CHECK_INTERVAL_TICKS = 5;

    private LocationTitleHandler() {}

    /** Each player's most recently announced place, so the title fires on CHANGES, not continuously.
     *  Empty string = "no place" — recorded so leaving a place then re-entering the SAME one still
     *  re-announces. */
    private static final Map<UUID, String> LAST = new HashMap<>();

    /** Drops a player's remembered place. */
    public static void forget(UUID player) {
        // A player removed here is treated as new, so their next place is announced even if it
        // hasn't changed.
        LAST.remove(player);
    }

    public static void tick(MinecraftServer server) {
        // This checks every 5th server tick. At 20 ticks per second that is four checks a second,
        // so a title can show up to 4 ticks late.
        if (server.getTickCount() % CHECK_INTERVAL_TICKS != 0) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String here = placeName(player);
            // A player not seen before has no entry (null). That never equals a place name, so the
            // first place they stand in is always announced.
            String last = LAST.get(player.getUUID());
            if (here == null) {
                // Not in any place right now — reset the memory so a future RE-entry of the
                // same place shows again.
                if (!"".equals(last)) LAST.put(player.getUUID(), "");
                continue;
            }
            // Places are compared by name. Walking between two plots that share the same custom
            // name does not re-announce.
            if (here.equals(last)) continue; // still in the same place — the title already ran
            LAST.put(player.getUUID(), here);
            PacketDistributor.sendToPlayer(player, new LocationTitlePayload(here));
        }
    }

    /** The name of the place under this player, or null outside the Market and any known plot.
     *  Unnamed plots read "Plot N"; someone else's plot is prefixed with its owner's name. */
    @Nullable
    private static String placeName(ServerPlayer player) {
        var dim = player.level().dimension();
        if (ModDimensions.isLobbyLevel(dim)) return "The Market";
        if (!ModDimensions.isHomeLevel(dim)) return null;
        UUID owner = ModDimensions.homeOwner(dim);
        if (owner == null) return null;
        boolean own = owner.equals(player.getUUID());
        // With no server there is no way to look up the owner, so the result is no title.
        MinecraftServer server = player.level().getServer();
        ServerPlayer ownerPlayer = own ? player
                : (server == null ? null : server.getPlayerList().getPlayer(owner));
        // An offline owner's plot data isn't at hand, so there is no title.
        if (ownerPlayer == null) return null;
        PlayerHomeData data = ModAttachments.get(ownerPlayer);
        int plot = data.plotIndexContaining(player.getBlockX(), player.getBlockZ());
        if (plot < 0) return null;
        String custom = data.plotName(plot);
        boolean named = custom != null && !custom.isEmpty();
        // Plot indexes start at 0 but are shown from 1. Index 0 reads "Plot 1".
        String plotName = named ? custom : ("Plot " + (plot + 1));
        return own ? plotName : ownerPlayer.getGameProfile().name() + "'s " + plotName;
    }
}
