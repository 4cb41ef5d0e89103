package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C→S: asks the server for the data of the atlas display with the given entity id,
 * answered with an {@link AtlasDisplayDataPayload}.
 */
public record AtlasDisplayDataRequestPayload(int entityId) implements CustomPacketPayload {

    public static final Type<AtlasDisplayDataRequestPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "atlas_display_data_request"));

    /**
     * Only the entity id travels. The reply AtlasDisplayDataPayload carries the same id so the
     * client can find the display.
     */
    public static final StreamCodec<ByteBuf, AtlasDisplayDataRequestPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, AtlasDisplayDataRequestPayload::entityId,
                    AtlasDisplayDataRequestPayload::new);

    @Override
    public Type<AtlasDisplayDataRequestPayload> type() {
        return TYPE;
    }
}
