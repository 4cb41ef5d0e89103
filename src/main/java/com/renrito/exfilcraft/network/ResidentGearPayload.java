/*
 * Carries a resident's gear list together with the resident's UUID, profession id and type id, all
 * but the items as strings, through a hand-written registry-aware codec.
 */
package com.renrito.exfilcraft.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** A resident's gear plus its profession and type ids. */
public record ResidentGearPayload(String residentUuid, List<ItemStack> gear,
                                  String professionId, String typeId) implements CustomPacketPayload {
    public static final Type<ResidentGearPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "resident_gear"));

    /**
     * Encode and decode must keep the same order, uuid, gear, profession id and type id, because
     * the decoder depends on Java evaluating constructor arguments left to right.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ResidentGearPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        ByteBufCodecs.STRING_UTF8.encode(buf, p.residentUuid());
                        // The optional-stack list codec keeps empty stacks, so empty gear slots
                        // stay in place and the list length is preserved.
                        ItemStack.OPTIONAL_LIST_STREAM_CODEC.encode(buf, p.gear());
                        ByteBufCodecs.STRING_UTF8.encode(buf, p.professionId());
                        ByteBufCodecs.STRING_UTF8.encode(buf, p.typeId());
                    },
                    buf -> new ResidentGearPayload(
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ItemStack.OPTIONAL_LIST_STREAM_CODEC.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf)));

    @Override
    public Type<ResidentGearPayload> type() {
        return TYPE;
    }
}
