package com.renrito.exfilcraft.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Sets the item in an extra creative slot.
 *
 * @param slot  slot index
 * @param stack the item for that slot, possibly {@link ItemStack#EMPTY}
 */
public record CreativeExtraSlotPayload(int slot, ItemStack stack) implements CustomPacketPayload {

    public static final Type<CreativeExtraSlotPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "creative_extra_slot"));

    /**
     * Needs a RegistryFriendlyByteBuf because item stacks are encoded through registries. The
     * optional codec lets ItemStack.EMPTY travel; the plain ItemStack codec refuses empty stacks.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreativeExtraSlotPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, CreativeExtraSlotPayload::slot,
                    ItemStack.OPTIONAL_STREAM_CODEC, CreativeExtraSlotPayload::stack,
                    CreativeExtraSlotPayload::new
            );

    @Override public Type<CreativeExtraSlotPayload> type() { return TYPE; }
}
