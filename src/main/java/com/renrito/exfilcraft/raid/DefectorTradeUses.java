/*
 * Keeps string-keyed integer counters per player, grouped by raid level's dimension, in concurrent
 * maps that callers read and update directly. forPlayer creates missing maps on first use. clear
 * drops one dimension's counters and clearAll drops every dimension's counters.
 */
package com.renrito.exfilcraft.raid;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class DefectorTradeUses {

    private DefectorTradeUses() {}

    private static final Map<ResourceKey<Level>, Map<UUID, Map<String, Integer>>> USES =
            new ConcurrentHashMap<>();

    public static void clearAll() {
        USES.clear();
    }

    public static void clear(ServerLevel raid) {
        USES.remove(raid.dimension());
    }

    public static Map<String, Integer> forPlayer(ServerLevel raid, UUID player) {
        return USES
                .computeIfAbsent(raid.dimension(), k -> new ConcurrentHashMap<>())
                .computeIfAbsent(player, k -> new ConcurrentHashMap<>());
    }
}
