package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client → server: the player landed a hit on a target stand, named by entity id, with the
 * damage dealt.
 */
public record TargetStandHitPayload(int entityId, float damage) implements CustomPacketPayload {

    public static final Type<TargetStandHitPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("exfilcraft", "target_stand_hit")
    );

    /**
     * Both values arrive as the client sent them. The id may name no entity, and the damage may be
     * any float, including NaN or negative.
     */
    public static final StreamCodec<ByteBuf, TargetStandHitPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, TargetStandHitPayload::entityId,
        ByteBufCodecs.FLOAT, TargetStandHitPayload::damage,
        TargetStandHitPayload::new
    );

    @Override
    public Type<TargetStandHitPayload> type() {
        return TYPE;
    }
}
