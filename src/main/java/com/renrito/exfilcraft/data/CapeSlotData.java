package com.renrito.exfilcraft.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * The content of a player's cape slot: one equipped cape {@link ItemStack} and the
 * faction id it belongs to (empty when there is none). Null arguments are normalized
 * to an empty stack and an empty faction id.
 */
public final class CapeSlotData {
    public ItemStack cape;
    public String factionId;

    public CapeSlotData() {
        this(ItemStack.EMPTY, "");
    }

    public CapeSlotData(ItemStack cape, String factionId) {
        this.cape = cape == null ? ItemStack.EMPTY : cape;
        this.factionId = factionId == null ? "" : factionId;
    }

    /**
     * A missing "cape" or "faction" key decodes to an empty stack or empty faction id, so saved
     * data lacking either field still loads.
     */
    public static final MapCodec<CapeSlotData> MAP_CODEC = RecordCodecBuilder.mapCodec(in -> in.group(
                    ItemStack.OPTIONAL_CODEC.optionalFieldOf("cape", ItemStack.EMPTY).forGetter(d -> d.cape),
                    Codec.STRING.optionalFieldOf("faction", "").forGetter(d -> d.factionId))
            .apply(in, CapeSlotData::new));

    /**
     * The two fields travel in this order, cape then faction id, and both ends must use this same
     * codec; the optional stack codec lets an empty cape be sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CapeSlotData> STREAM_CODEC =
            StreamCodec.composite(
                    ItemStack.OPTIONAL_STREAM_CODEC, d -> d.cape,
                    ByteBufCodecs.STRING_UTF8, d -> d.factionId,
                    CapeSlotData::new);
}
