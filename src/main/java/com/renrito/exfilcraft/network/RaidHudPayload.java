/*
 * Holds the two values the raid HUD needs and encodes them with a composite codec, the boolean
 * first and the tick count second.
 */
package com.renrito.exfilcraft.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server→Client: live raid state for the HUD — whether a raid is active and
 * the ticks remaining.
 */
public record RaidHudPayload(boolean active, int remainingTicks) implements CustomPacketPayload {

    public static final Type<RaidHudPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "raid_hud"));

    /**
     * The tick count is a VarInt: for example, 6000 remaining ticks fits in two bytes, while any
     * negative value takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RaidHudPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, RaidHudPayload::active,
            ByteBufCodecs.VAR_INT, RaidHudPayload::remainingTicks,
            RaidHudPayload::new);

    @Override public Type<RaidHudPayload> type() { return TYPE; }
}
