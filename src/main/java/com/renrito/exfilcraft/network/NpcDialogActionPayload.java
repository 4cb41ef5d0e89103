/*
 * Carries a dialog choice from client to server as two strings and two integers, using a
 * hand-written codec that writes and reads the fields in a fixed order.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: an action chosen in the NPC dialog, identified by {@code kind}, for the
 *  given NPC, its entity id and, where relevant, a quest id. */
public record NpcDialogActionPayload(String npcId, int entityId, int kind, String questId)
        implements CustomPacketPayload {

    public static final Type<NpcDialogActionPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "npc_dialog_action"));

    /**
     * The encode and decode lambdas must agree on the order npcId, entityId, kind, questId.
     * Swapping any two reads would misread the stream, because nothing marks field boundaries.
     * STRING_UTF8 prefixes each string with its UTF-8 byte length as a VarInt and checks it
     * against a default limit of 32767 characters.
     */
    public static final StreamCodec<ByteBuf, NpcDialogActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        ByteBufCodecs.STRING_UTF8.encode(buf, p.npcId());
                        ByteBufCodecs.VAR_INT.encode(buf, p.entityId());
                        ByteBufCodecs.VAR_INT.encode(buf, p.kind());
                        ByteBufCodecs.STRING_UTF8.encode(buf, p.questId());
                    },
                    buf -> new NpcDialogActionPayload(
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf)));

    @Override
    public Type<NpcDialogActionPayload> type() {
        return TYPE;
    }
}
