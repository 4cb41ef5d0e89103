package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Bounty state sync.
 *
 * @param windowId              bounty window id
 * @param secondsUntilReset     seconds until the bounty resets
 * @param graceSeconds          grace period length in seconds
 * @param graceRemainingSeconds seconds left on the grace period
 * @param bountyItemId          current bounty item id
 * @param previousBountyItemId  previous bounty item id
 * @param bountyHeldCount       bounty held count
 * @param bountyDescription     bounty description
 */
public record BountyStatePayload(int windowId, int secondsUntilReset, int graceSeconds, int graceRemainingSeconds,
                                 String bountyItemId, String previousBountyItemId, int bountyHeldCount,
                                 String bountyDescription)
        implements CustomPacketPayload {

    /**
     * Channel id. Sender and receiver must register the same namespace and path, or the packet is
     * not matched.
     */
    public static final Type<BountyStatePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "bounty_state"));

    /**
     * Field order and codecs here are the wire format, and both sides must agree.
     * secondsUntilReset alone is a fixed four-byte INT, so a negative value costs no extra space;
     * a negative VAR_INT always takes five bytes.
     */
    public static final StreamCodec<ByteBuf, BountyStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BountyStatePayload::windowId,
            ByteBufCodecs.INT, BountyStatePayload::secondsUntilReset,
            ByteBufCodecs.VAR_INT, BountyStatePayload::graceSeconds,
            ByteBufCodecs.VAR_INT, BountyStatePayload::graceRemainingSeconds,
            ByteBufCodecs.STRING_UTF8, BountyStatePayload::bountyItemId,
            ByteBufCodecs.STRING_UTF8, BountyStatePayload::previousBountyItemId,
            ByteBufCodecs.VAR_INT, BountyStatePayload::bountyHeldCount,
            ByteBufCodecs.STRING_UTF8, BountyStatePayload::bountyDescription,
            BountyStatePayload::new
    );

    @Override public Type<BountyStatePayload> type() { return TYPE; }
}
