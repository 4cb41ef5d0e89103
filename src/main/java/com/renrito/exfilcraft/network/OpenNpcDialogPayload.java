/*
 * Carries everything a dialog screen needs for one NPC in a single packet: the NPC's id and text,
 * its entity id, shop and reward info, a list of quest rows, and an optional quest to open
 * straight away. The encoder writes the fields in declaration order and the decoder reads them
 * back in that same order, relying on Java evaluating constructor arguments left to right. Each
 * Row travels inline through its own codec, wrapped as a count-prefixed list.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Opens the dialog screen for an NPC. */
public record OpenNpcDialogPayload(
        String npcId,
        String npcDisplayName,
        String dialogText,
        int entityId,
        boolean hasShop,
        /** Reward summary text. */
        String rewardNote,
        /** Quest-roster options shown in the dialog. */
        List<Row> rows,
        /** Non-empty = auto-open that quest's detail panel. */
        String autoOpenQuestId
) implements CustomPacketPayload {

    /**
     * Payload id exfilcraft:open_npc_dialog; type() hands back this one instance, so registration
     * and dispatch both key on it.
     */
    public static final Type<OpenNpcDialogPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "open_npc_dialog"));

    /**
     * Hand-written encoder and decoder over eight fields: adding, removing or reordering a field
     * means changing both lambdas together, or every later field is read from the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenNpcDialogPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                ByteBufCodecs.STRING_UTF8.encode(buf, p.npcId());
                ByteBufCodecs.STRING_UTF8.encode(buf, p.npcDisplayName());
                ByteBufCodecs.STRING_UTF8.encode(buf, p.dialogText());
                // VAR_INT uses one byte for ids below 128 and up to five bytes for larger or
                // negative ids; every value still round-trips.
                ByteBufCodecs.VAR_INT.encode(buf, p.entityId());
                ByteBufCodecs.BOOL.encode(buf, p.hasShop());
                ByteBufCodecs.STRING_UTF8.encode(buf, p.rewardNote());
                // Written as a VarInt count followed by each Row, so an empty roster costs a
                // single byte.
                Row.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, p.rows());
                // Each string goes out as a VarInt byte length plus UTF-8 bytes; an empty
                // autoOpenQuestId takes one byte.
                ByteBufCodecs.STRING_UTF8.encode(buf, p.autoOpenQuestId());
            },
            buf -> new OpenNpcDialogPayload(
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.BOOL.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    Row.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf)
            )
    );

    /**
     * One roster entry, sent with its detail view (dialog, objectives, rewards and turn-in flags)
     * so the client can open the panel without another round trip.
     */
    public record Row(
            int kind,
            String label,
            String questId,
            boolean enabled,
            String dialog,
            List<String> objectives,
            List<String> rewards,
            boolean turnInReady,
            boolean canHandIn
    ) {

        /** Convenience: a row without a detail dialog view. */
        public static Row simple(int kind, String label, String questId, boolean enabled) {
            // Fills the detail fields with an empty dialog, two empty immutable lists, and false
            // for both turn-in flags.
            return new Row(kind, label, questId, enabled, "", List.of(), List.of(), false, false);
        }

        /**
         * Shared by objectives and rewards: a VarInt count, then each string with its own length
         * prefix.
         */
        private static final StreamCodec<ByteBuf, List<String>> STR_LIST =
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list());

        /**
         * Nine fields in declaration order, with the decoder mirroring them one for one; the two
         * lambdas must always be edited as a pair.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Row> STREAM_CODEC = StreamCodec.of(
                (buf, r) -> {
                    ByteBufCodecs.VAR_INT.encode(buf, r.kind);
                    ByteBufCodecs.STRING_UTF8.encode(buf, r.label);
                    ByteBufCodecs.STRING_UTF8.encode(buf, r.questId);
                    ByteBufCodecs.BOOL.encode(buf, r.enabled);
                    ByteBufCodecs.STRING_UTF8.encode(buf, r.dialog);
                    STR_LIST.encode(buf, r.objectives);
                    STR_LIST.encode(buf, r.rewards);
                    ByteBufCodecs.BOOL.encode(buf, r.turnInReady);
                    ByteBufCodecs.BOOL.encode(buf, r.canHandIn);
                },
                buf -> new Row(
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        STR_LIST.decode(buf),
                        STR_LIST.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf)
                )
        );
    }

    @Override
    public Type<OpenNpcDialogPayload> type() {
        return TYPE;
    }
}
