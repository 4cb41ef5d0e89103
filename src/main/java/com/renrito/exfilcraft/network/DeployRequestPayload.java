/*
 * Carries a map id string and a solo flag as one network message. The codec writes the string,
 * then the flag as a single byte, and rebuilds the record through its canonical constructor.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Deployment request.
 *
 * @param mapId target map
 * @param solo  whether to deploy solo
 */
public record DeployRequestPayload(String mapId, boolean solo) implements CustomPacketPayload {

    public static final Type<DeployRequestPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "deploy_request"));

    /**
     * The field order here must match the constructor's parameter order, because decoding passes
     * the values by position.
     */
    public static final StreamCodec<ByteBuf, DeployRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, DeployRequestPayload::mapId,
            ByteBufCodecs.BOOL, DeployRequestPayload::solo,
            DeployRequestPayload::new
    );

    /** Non-solo request. */
    public DeployRequestPayload(String mapId) { this(mapId, false); }

    @Override public Type<DeployRequestPayload> type() { return TYPE; }
}
