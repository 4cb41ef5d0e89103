/*
 * Lists the saw's options for one open container, pairing a container id with one item stack per
 * option.
 */
package com.renrito.exfilcraft.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The saw recipe options for the container with {@code containerId}, one stack per option.
 */
public record SawRecipeListPayload(int containerId, List<ItemStack> options) implements CustomPacketPayload {
    public static final Type<SawRecipeListPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "saw_recipe_list"));

    /**
     * Written as a varint container id followed by the stack list; the registry-aware buffer is
     * needed because item stacks are encoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SawRecipeListPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        ByteBufCodecs.VAR_INT.encode(buf, p.containerId());
                        // The optional-stack list codec accepts empty stacks, so an empty entry
                        // keeps its place and the later options keep their positions.
                        ItemStack.OPTIONAL_LIST_STREAM_CODEC.encode(buf, p.options());
                    },
                    buf -> new SawRecipeListPayload(
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ItemStack.OPTIONAL_LIST_STREAM_CODEC.decode(buf)));

    @Override
    public Type<SawRecipeListPayload> type() {
        return TYPE;
    }
}
