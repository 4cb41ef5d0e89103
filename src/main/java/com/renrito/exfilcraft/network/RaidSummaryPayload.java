/*
 * Packs the end-of-raid result into one custom packet: a death flag and reason, XP figures, three
 * labelled breakdown lists, the lost and gained item kits and a kit-protection flag. A
 * hand-written encoder and decoder move all thirteen components in one fixed order through a
 * registry-aware buffer. The nested Line record supplies the codec for each breakdown entry, and
 * both halves of STREAM_CODEC must change together.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The post raid summary: XP (gained, level, progress, levels lost) plus faction, kill and POI
 * breakdowns and the equipment kit swap.
 */
public record RaidSummaryPayload(
        boolean died, String deathReason,
        int xpGained, int level, float xpProgress, int levelsLost,
        boolean inFaction,
        List<Line> faction, List<Line> killBreakdown, List<Line> poiBreakdown,
        List<ItemStack> lostKit, List<ItemStack> gainedKit, boolean kitProtected) implements CustomPacketPayload {
    public record Line(String label, int amount) {
        /**
         * Writes the label as UTF-8 text, then the amount as a varint, so an amount of 150 takes
         * two bytes and any negative amount takes five.
         */
        public static final StreamCodec<ByteBuf, Line> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Line::label, ByteBufCodecs.VAR_INT, Line::amount, Line::new);
    }

    public static final Type<RaidSummaryPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "raid_summary"));

    /**
     * Each kit is written as a count followed by its stacks; the optional stack codec lets empty
     * stacks through.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> KIT_CODEC =
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list());

    /**
     * The wire carries no field names, so the decoder below relies on Java evaluating constructor
     * arguments left to right to read each value in the same order the encoder wrote it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RaidSummaryPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        ByteBufCodecs.BOOL.encode(buf, p.died());
                        ByteBufCodecs.STRING_UTF8.encode(buf, p.deathReason());
                        ByteBufCodecs.VAR_INT.encode(buf, p.xpGained());
                        ByteBufCodecs.VAR_INT.encode(buf, p.level());
                        ByteBufCodecs.FLOAT.encode(buf, p.xpProgress());
                        ByteBufCodecs.VAR_INT.encode(buf, p.levelsLost());
                        ByteBufCodecs.BOOL.encode(buf, p.inFaction());
                        Line.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, p.faction());
                        Line.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, p.killBreakdown());
                        Line.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, p.poiBreakdown());
                        // Both kits share one codec, so swapping these two lines without swapping
                        // the matching decode calls would silently exchange the lost and gained
                        // items.
                        KIT_CODEC.encode(buf, p.lostKit());
                        KIT_CODEC.encode(buf, p.gainedKit());
                        ByteBufCodecs.BOOL.encode(buf, p.kitProtected());
                    },
                    buf -> new RaidSummaryPayload(
                            ByteBufCodecs.BOOL.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.FLOAT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.BOOL.decode(buf),
                            Line.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf),
                            Line.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf),
                            Line.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf),
                            KIT_CODEC.decode(buf),
                            KIT_CODEC.decode(buf),
                            ByteBufCodecs.BOOL.decode(buf)));

    @Override
    public Type<RaidSummaryPayload> type() {
        return TYPE;
    }
}
