package com.renrito.exfilcraft.weather;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.SandstormPayload;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.network.PacketDistributor;

/** Tracks which dimensions currently have a sandstorm blowing and keeps clients in sync. A storm
 *  follows the dimension's rain: it starts when rain starts and ends when rain stops. */
public final class SandstormManager {

    /**
     * Static-only holder. Storm state lives in the server-side ACTIVE map.
     */
    private SandstormManager() {}

    /** Biomes where rainstorms blow as sandstorms instead. A data-driven tag so a resource pack can
     *  extend it without a code change. */
    public static final TagKey<Biome> SANDSTORM_BIOMES =
            TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("exfilcraft", "sandstorm_biomes"));

    /** Dimension → wind yaw (degrees) for every dimension currently in a sandstorm. Presence in the
     *  map is the activity flag: a dimension is in a sandstorm iff it has an entry, which keeps the
     *  dimension key and the wind yaw from ever disagreeing. */
    private static final Map<ResourceKey<Level>, Float> ACTIVE = new HashMap<>();

    /** True when a sandstorm is blowing in this dimension right now. */
    public static boolean active(Level level) {
        return ACTIVE.containsKey(level.dimension());
    }

    /** The storm's wind direction, in degrees; 0 when no storm is blowing. */
    public static float windYaw(Level level) {
        Float yaw = ACTIVE.get(level.dimension());
        // A calm dimension and a storm blowing at yaw 0 both give 0 here, so callers must use
        // active() to tell them apart.
        return yaw == null ? 0f : yaw;
    }

    /** Reconcile storm state with the weather: rain in a weather-capable, non-lobby dimension starts
     *  a storm, rain stopping ends it. Only changes are broadcast, so steady state costs no packets. */
    public static void tick(MinecraftServer server) {
        if (!ExfilCraftConfig.SANDSTORMS_ENABLED.get()) {
            if (!ACTIVE.isEmpty()) {
                // Sandstorms were disabled mid-storm: end every running storm and tell the clients,
                // rather than leaving them stuck in the overlay.
                ACTIVE.keySet().removeIf(key -> {
                    ServerLevel targetLevel = server.getLevel(key);
                    if (targetLevel != null) {
                        broadcast(targetLevel, false, 0f);
                    }
                    return true;
                });
            }
            return;
        }
        for (ServerLevel level : server.getAllLevels()) {
            boolean storming = canStorm(level) && level.isRaining();
            boolean known = ACTIVE.containsKey(level.dimension());
            // No change, no packet. This covers both an ongoing storm and a calm dimension.
            if (storming == known) {
                continue;
            }
            if (storming) {
                // Yaw falls in [0, 360). It is rolled once when the storm starts and kept until
                // the storm ends.
                float yaw = level.getRandom().nextFloat() * 360f;
                ACTIVE.put(level.dimension(), yaw);
                broadcast(level, true, yaw);
            } else {
                ACTIVE.remove(level.dimension());
                broadcast(level, false, 0f);
            }
        }
    }

    /** Forget every active storm. */
    public static void clear() {
        // Sends nothing to clients.
        ACTIVE.clear();
    }

    /** Catch a player up with the current storm state of their level so they neither miss an
     *  ongoing storm nor see one that has since ended. */
    public static void sendTo(ServerPlayer player) {
        Level level = player.level();
        // Sends a packet even when no storm is blowing (active false, yaw 0), which clears any
        // storm the client still shows.
        PacketDistributor.sendToPlayer(player, new SandstormPayload(active(level), windYaw(level)));
    }

    private static boolean canStorm(ServerLevel level) {
        // Lobby levels never storm, even while raining. A level that stops qualifying mid-storm
        // has its storm ended on the next tick.
        return level.canHaveWeather() && !ModDimensions.isLobbyLevel(level.dimension());
    }

    private static void broadcast(ServerLevel level, boolean active, float yaw) {
        SandstormPayload payload = new SandstormPayload(active, yaw);
        // Only players in this level are told. Players elsewhere are caught up only through
        // sendTo.
        for (ServerPlayer player : level.players()) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }
}
