/*
 * Runs a per-player countdown before deploying into the Deep Dark. begin records the game tick at
 * which the cast started, and tick, driven with the server, checks every pending cast once per
 * call. A cast is dropped if the player is offline or no longer standing on a portal block. Once
 * the elapsed ticks reach the cast-time rule, the player is deployed. Otherwise they are shown the
 * seconds left.
 */
package com.renrito.exfilcraft.extraction;

import com.renrito.exfilcraft.block.DeepDarkPortalBlock;
import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.raid.RaidManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Cast countdown for deploying into the Deep Dark. The player must stay on a
 * {@link DeepDarkPortalBlock} until the cast finishes.
 */
public final class DeepDarkChannel {

    private DeepDarkChannel() {}

    private record State(long startTick) {}

    private static final Map<UUID, State> ACTIVE = new HashMap<>();

    /** Begins the cast countdown. */
    public static void begin(ServerPlayer player) {
        // Calling this again for a player already casting replaces the start tick, so the
        // countdown restarts.
        ACTIVE.put(player.getUUID(), new State(player.level().getGameTime()));
        player.sendSystemMessage(Component.literal(
            "Descending into the Deep Dark…"), true);
    }

    public static boolean isChanneling(UUID uuid) {
        return ACTIVE.containsKey(uuid);
    }

    public static void tick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;
        // Read once per tick and shared by all pending casts.
        int castTime = ServerRules.i(ServerRules.Rule.CAST_TIME_TICKS);
        // Returning true removes the entry, ending that player's cast.
        ACTIVE.entrySet().removeIf(entry -> {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) return true; // disconnected
            if (!(player.level().getBlockState(player.blockPosition()).getBlock()
                    instanceof DeepDarkPortalBlock)) {
                player.sendSystemMessage(Component.literal(
                    "Deploy cancelled — you left the portal."), true);
                return true;
            }
            long elapsed = player.level().getGameTime() - entry.getValue().startTick();
            if (elapsed >= castTime) {
                RaidManager.deployToDeepDark(server, player);
                return true;
            }
            // Remaining seconds, rounded up
            long remaining = (castTime - elapsed + 19L) / 20L;
            // For example, castTime 100 and elapsed 41 gives (59 + 19) / 20 = 3 seconds.
            player.sendSystemMessage(Component.literal(
                "Descending… " + remaining + "s"), true);
            return false;
        });
    }
}
