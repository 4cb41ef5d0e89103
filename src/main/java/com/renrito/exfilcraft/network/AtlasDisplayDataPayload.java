/*
 * Server-to-client packet describing what an atlas display entity should draw: the target entity
 * id, a focus flag, a world chunk total, a list of chunk keys, a list of colors, and two window
 * boxes encoded by RaidWindowBox's own codec. The composite codec writes the seven fields in
 * constructor order and reads them back in that same order, so adding or reordering a field means
 * changing the record components and the codec list together.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S→C: the map data an atlas display entity renders, addressed by its entity id.
 */
public record AtlasDisplayDataPayload(
        int entityId,
        boolean openFocus,
        int worldTotalChunks,
        List<Long> chunks,
        List<Integer> colors,
        RaidWindowBox window,
        RaidWindowBox phoenixWindow
) implements CustomPacketPayload {

    public static final Type<AtlasDisplayDataPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "atlas_display_data"));

    public static final StreamCodec<ByteBuf, AtlasDisplayDataPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, AtlasDisplayDataPayload::entityId,
                    ByteBufCodecs.BOOL, AtlasDisplayDataPayload::openFocus,
                    ByteBufCodecs.VAR_INT, AtlasDisplayDataPayload::worldTotalChunks,
                    ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list()), AtlasDisplayDataPayload::chunks,
                    ByteBufCodecs.INT.apply(ByteBufCodecs.list()), AtlasDisplayDataPayload::colors,
                    RaidWindowBox.STREAM_CODEC, AtlasDisplayDataPayload::window,
                    RaidWindowBox.STREAM_CODEC, AtlasDisplayDataPayload::phoenixWindow,
                    AtlasDisplayDataPayload::new);

    @Override
    public Type<AtlasDisplayDataPayload> type() {
        return TYPE;
    }
}
