/*
 * Defines a field-less request for the player's quest log, recognised purely by its payload id.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Ask for the player's quest log. Carries no fields. */
public record RequestQuestLogPayload() implements CustomPacketPayload {
    public static final Type<RequestQuestLogPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "request_quest_log"));
    /**
     * The unit codec encodes nothing and decodes to this one shared instance.
     */
    public static final StreamCodec<ByteBuf, RequestQuestLogPayload> STREAM_CODEC = StreamCodec.unit(new RequestQuestLogPayload());

    @Override
    public Type<RequestQuestLogPayload> type() {
        return TYPE;
    }
}
