/*
 * Sends one square grid of ARGB colours, tagged with a terrain key, through a hand-written stream
 * codec; fromGrid builds the payload straight from a sampler grid.
 */
package com.renrito.exfilcraft.network;

import com.renrito.exfilcraft.raid.RaidTerrainSampler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The surface color grid for one terrain window, keyed by {@code terrainKey}. {@code cells} holds
 * {@code resolution * resolution} ARGB values.
 */
public record RaidTerrainPayload(int terrainKey, int resolution, int[] cells) implements CustomPacketPayload {
    public static final Type<RaidTerrainPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "raid_terrain"));

    public static final StreamCodec<ByteBuf, RaidTerrainPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public RaidTerrainPayload decode(ByteBuf buf) {
            // Decoding trusts the resolution read here: it allocates resolution squared ints and
            // reads each one as a fixed four-byte value, so a resolution of 64 reads 4096 cells,
            // or 16384 bytes.
            int key = VarInt.read(buf);
            int res = VarInt.read(buf);
            int[] cells = new int[res * res];
            for (int i = 0; i < cells.length; i++) cells[i] = buf.readInt();
            return new RaidTerrainPayload(key, res, cells);
        }

        @Override
        public void encode(ByteBuf buf, RaidTerrainPayload p) {
            VarInt.write(buf, p.terrainKey);
            VarInt.write(buf, p.resolution);
            // Writes every entry of cells whatever the resolution says, so cells must hold exactly
            // resolution times resolution values or the reader falls out of step.
            for (int c : p.cells) buf.writeInt(c);
        }
    };

    public static RaidTerrainPayload fromGrid(int terrainKey, RaidTerrainSampler.Grid grid) {
        return new RaidTerrainPayload(terrainKey, grid.resolution(), grid.argb());
    }

    @Override
    public Type<RaidTerrainPayload> type() {
        return TYPE;
    }
}
