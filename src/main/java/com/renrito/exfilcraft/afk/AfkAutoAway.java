package com.renrito.exfilcraft.afk;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.AfkSettingsData;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Input;

/**
 * Marks opted-in players AFK after a configured time without activity, and
 * clears that automatic mark once they are active again.
 *
 * Activity is judged on the server from look direction, held input, swinging
 * and item use.
 */
public final class AfkAutoAway {

    private AfkAutoAway() { }

    /** A player's look direction and held input on one tick. */
    private record Intent(float yRot, float xRot, Input input) { }

    /**
     * Entries last until forget is called. These are plain HashMaps, so tick, markActive and
     * forget must all run on the server thread.
     */
    private static final Map<UUID, Intent> LAST_INTENT = new HashMap<>();
    private static final Map<UUID, Long> LAST_ACTIVE = new HashMap<>();

    public static void tick(MinecraftServer server) {
        if (!ExfilCraftConfig.AFK_AUTO_AWAY_ENABLED.get()) return;
        // Overworld game time is one clock for every player, whatever dimension they are in.
        long now = server.overworld().getGameTime();
        // Minutes to ticks at 20 ticks a second: 5 minutes gives 5 * 60 * 20 = 6000 ticks.
        long timeoutTicks = ExfilCraftConfig.AFK_AUTO_AWAY_MINUTES.get() * 60L * 20L;

        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            UUID id = p.getUUID();
            Intent cur = new Intent(p.getYRot(), p.getXRot(), p.getLastClientInput());
            Intent prev = LAST_INTENT.put(id, cur);
            // The first tick after joining has nothing to compare to, and that
            // is not the same as having just gone quiet.
            if (prev == null || active(prev, cur) || p.swinging || p.isUsingItem()) {
                markActive(p, now);
                continue;
            }

            // Usually markActive has already set this on the first tick. The fallback starts the
            // clock now rather than at zero.
            LAST_ACTIVE.putIfAbsent(id, now);
            long last = LAST_ACTIVE.get(id);

            AfkSettingsData data = ModAttachments.getAfkSettings(p);
            // Already AFK, by command or automatically, or not opted in. Quiet time keeps adding
            // up, so opting in after a long idle can trigger on the next tick.
            if (data.enabled || !data.autoAwayOptIn) continue;
            if (now - last >= timeoutTicks) {
                data.enabled = true;
                // Marks the flag as automatic, so markActive clears only this kind and never one
                // set by command.
                data.autoSet = true;
                p.setData(ModAttachments.AFK_SETTINGS.get(), data);
                p.sendSystemMessage(Component.translatable("exfilcraft.afk.auto.enabled"));
            }
        }
    }

    /** Something real happened, so they are here. Clears the AFK flag only if it was set automatically. */
    public static void markActive(ServerPlayer player, long now) {
        LAST_ACTIVE.put(player.getUUID(), now);
        AfkSettingsData data = ModAttachments.getAfkSettings(player);
        if (data.enabled && data.autoSet) {
            data.enabled = false;
            data.autoSet = false;
            player.setData(ModAttachments.AFK_SETTINGS.get(), data);
            player.sendSystemMessage(Component.translatable("exfilcraft.afk.auto.cleared"));
        }
    }

    /**
     * Call when a player leaves. Otherwise both maps keep the entry.
     */
    public static void forget(UUID id) {
        LAST_INTENT.remove(id);
        LAST_ACTIVE.remove(id);
    }

    /**
     * Any held input counts on every tick, so standing still while holding a key keeps the player
     * active.
     */
    private static boolean active(Intent a, Intent b) {
        // Any turn of the head, any held input, or a change of input counts
        // as activity.
        return Math.abs(a.yRot - b.yRot) > 0.01f
                || Math.abs(a.xRot - b.xRot) > 0.01f
                || !Input.EMPTY.equals(b.input)
                || !a.input.equals(b.input);
    }
}
