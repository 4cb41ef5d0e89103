// Stand-in for NeoForge's class PacketDistributor: "sends" payloads by recording them on the stand-in players.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.receivePayload(payload);
        for (CustomPacketPayload extra : payloads) {
            player.receivePayload(extra);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no current server this stub returns without sending, whereas NeoForge fails on a
        // null server.
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) {
            sendToPlayer(player, payload, payloads);
        }
    }

    // The players the entity's level counts as tracking it.
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity.level() instanceof ServerLevel level) {
            for (ServerPlayer player : level.getChunkSource().chunkMap.playersTracking(entity)) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity instanceof ServerPlayer self) {
            sendToPlayer(self, payload, payloads);
        }
        sendToPlayersTrackingEntity(entity, payload, payloads);
    }
}
