/*
 * Snapshots the server's two border-rule switches and the player's play-area bounds into a packet
 * of two booleans and three ints. `current` builds that snapshot on the server and refreshes the
 * rules before reading them.
 */
package com.renrito.exfilcraft.network;

import com.renrito.exfilcraft.raid.RaidBorderRules;
import com.renrito.exfilcraft.raid.RaidManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * S->C: the current raid bounds plus the server's copy of the two
 * border-rule switches.
 */
public record RaidBorderRulesPayload(boolean passable, boolean gasOutsideBounds, int boundsX, int boundsZ, int boundsHalf)
        implements CustomPacketPayload {

    public static final Type<RaidBorderRulesPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "raid_border_rules"));

    /**
     * Fields are written in declaration order, and the bounds use fixed four-byte INT, so negative
     * coordinates cost no extra bytes.
     */
    public static final StreamCodec<ByteBuf, RaidBorderRulesPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, RaidBorderRulesPayload::passable,
            ByteBufCodecs.BOOL, RaidBorderRulesPayload::gasOutsideBounds,
            ByteBufCodecs.INT, RaidBorderRulesPayload::boundsX,
            ByteBufCodecs.INT, RaidBorderRulesPayload::boundsZ,
            ByteBufCodecs.INT, RaidBorderRulesPayload::boundsHalf,
            RaidBorderRulesPayload::new);

    /** Server-side snapshot: the current rules + the world's play-area bounds. */
    public static RaidBorderRulesPayload current(ServerPlayer player) {
        // This runs before the two getters below, so the switches they return are read after the
        // refresh.
        RaidBorderRules.refreshServer();
        // Only the first three array elements are used, as x, z and half-size in that order.
        int[] s = RaidManager.playAreaBounds(player.level());
        return new RaidBorderRulesPayload(RaidBorderRules.serverPassable(), RaidBorderRules.serverGasOutsideBounds(),
                s[0], s[1], s[2]);
    }

    @Override public Type<RaidBorderRulesPayload> type() { return TYPE; }
}
