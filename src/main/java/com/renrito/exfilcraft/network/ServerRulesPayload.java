package com.renrito.exfilcraft.network;

import com.renrito.exfilcraft.config.ServerRules;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * S→C sync of the server's rule values.
 *
 * <p>Carried as a positional {@code List<Double>} rather than a field-by-field record.
 */
public record ServerRulesPayload(List<Double> values) implements CustomPacketPayload {

    public static final Type<ServerRulesPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "server_rules"));

    private static final int MAX_RULES = 256;

    public static final StreamCodec<ByteBuf, ServerRulesPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE.apply(ByteBufCodecs.list(MAX_RULES)),
            ServerRulesPayload::values,
            ServerRulesPayload::new
    );

    /** Snapshot the server's current rule values. */
    public static ServerRulesPayload current() {
        // Values are positional, so the order ServerRules.capture() produces is the only thing
        // that gives each double its meaning on the receiving side.
        return new ServerRulesPayload(ServerRules.capture());
    }

    /** Send the current rules to one player. Skipped without a connection or on a memory connection. */
    public static void sendTo(ServerPlayer player) {
        // Nothing is sent without a connection, or over the in-process memory connection of a
        // local game.
        if (player.connection == null || player.connection.getConnection().isMemoryConnection()) {
            return;
        }
        PacketDistributor.sendToPlayer(player, current());
    }

    @Override
    public Type<ServerRulesPayload> type() {
        return TYPE;
    }
}
