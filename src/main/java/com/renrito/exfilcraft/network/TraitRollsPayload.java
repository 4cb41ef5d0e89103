/*
 * Bundles the whole trait catalog, every condition and every stat known to TraitRolls, into one
 * message and defines its wire format. current() walks TraitRolls.allConditions() and allStats(),
 * flattening each TraitCondition into a Cond and each TraitStat into a Stat with its three tier
 * amounts, bonus slots and roll settings. STREAM_CODEC writes the conditions list and then the
 * stats list, each entry through its record's own nested codec. Fits travel by name, so a receiver
 * that lacks a fit drops it rather than failing to decode.
 */
package com.renrito.exfilcraft.network;

import com.renrito.exfilcraft.schematic.Schematics;
import com.renrito.exfilcraft.schematic.roll.TraitCondition;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;
import com.renrito.exfilcraft.schematic.roll.TraitStat;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S->C: the full trait catalog, every condition and stat and how each rolls.
 */
public record TraitRollsPayload(List<Cond> conditions, List<Stat> stats) implements CustomPacketPayload {

    /** One condition's data. */
    public record Cond(String id, String adjective, String description,
                       String peak, double power, String scale, boolean constant) {
        /**
         * Fields go on the wire in declaration order; scale is a plain string, which is why
         * current() swaps a null scale for an empty string before this codec sees it.
         */
        public static final StreamCodec<ByteBuf, Cond> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, Cond::id,
            ByteBufCodecs.STRING_UTF8, Cond::adjective,
            ByteBufCodecs.STRING_UTF8, Cond::description,
            ByteBufCodecs.STRING_UTF8, Cond::peak,
            ByteBufCodecs.DOUBLE, Cond::power,
            ByteBufCodecs.STRING_UTF8, Cond::scale,
            ByteBufCodecs.BOOL, Cond::constant,
            Cond::new
        );
    }

    /** One stat's value scale plus its slots and rolls. */
    public record Stat(String id, String adjective, String description, String appliesTo,
                       double t1, double t2, double t3, boolean percent, boolean discrete,
                       TraitRolls.Slots slots, TraitRolls.Rolls rolls) {

        /**
         * Bonus slot counts for tiers 1 to 3, each written as a VarInt.
         */
        private static final StreamCodec<ByteBuf, TraitRolls.Slots> SLOTS_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TraitRolls.Slots::t1,
            ByteBufCodecs.VAR_INT, TraitRolls.Slots::t2,
            ByteBufCodecs.VAR_INT, TraitRolls.Slots::t3,
            TraitRolls.Slots::new
        );

        // Fit travels by name rather than ordinal.
        private static final StreamCodec<ByteBuf, List<Schematics.Fit>> FITS_CODEC =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()).map(
                names -> {
                    // Decode side: turns each received name back into a Fit, keeping list order.
                    List<Schematics.Fit> out = new ArrayList<>(names.size());
                    for (String n : names) {
                        try {
                            out.add(Schematics.Fit.valueOf(n));
                        } catch (IllegalArgumentException ignored) {
                            // A fit this client doesn't know is dropped rather than guessed at.
                        }
                    }
                    // The result is unmodifiable; for example, three names of which one matches no
                    // Fit constant decode to a list of two fits.
                    return List.copyOf(out);
                },
                fits -> {
                    // Encode side: writes each fit's enum name, which must match a constant on the
                    // receiving side to survive decoding.
                    List<String> out = new ArrayList<>(fits.size());
                    for (Schematics.Fit f : fits) out.add(f.name());
                    return out;
                }
            );

        /**
         * Written as the unconditional flag, then the tier numbers as VarInts, then the fits by
         * name.
         */
        private static final StreamCodec<ByteBuf, TraitRolls.Rolls> ROLLS_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, TraitRolls.Rolls::unconditional,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), TraitRolls.Rolls::tiers,
            FITS_CODEC, TraitRolls.Rolls::fits,
            TraitRolls.Rolls::new
        );

        /**
         * Eleven fields: four strings, the tier 1 to 3 amounts as doubles, the percent and
         * discrete flags, then slots and rolls through the private codecs above.
         */
        public static final StreamCodec<ByteBuf, Stat> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, Stat::id,
            ByteBufCodecs.STRING_UTF8, Stat::adjective,
            ByteBufCodecs.STRING_UTF8, Stat::description,
            ByteBufCodecs.STRING_UTF8, Stat::appliesTo,
            ByteBufCodecs.DOUBLE, Stat::t1,
            ByteBufCodecs.DOUBLE, Stat::t2,
            ByteBufCodecs.DOUBLE, Stat::t3,
            ByteBufCodecs.BOOL, Stat::percent,
            ByteBufCodecs.BOOL, Stat::discrete,
            SLOTS_CODEC, Stat::slots,
            ROLLS_CODEC, Stat::rolls,
            Stat::new
        );
    }

    public static final CustomPacketPayload.Type<TraitRollsPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("exfilcraft", "trait_rolls"));

    /**
     * Conditions are written before stats, each list preceded by its count.
     */
    public static final StreamCodec<ByteBuf, TraitRollsPayload> STREAM_CODEC = StreamCodec.composite(
        Cond.STREAM_CODEC.apply(ByteBufCodecs.list()), TraitRollsPayload::conditions,
        Stat.STREAM_CODEC.apply(ByteBufCodecs.list()), TraitRollsPayload::stats,
        TraitRollsPayload::new
    );

    /** Snapshot of every registered condition and stat. */
    public static TraitRollsPayload current() {
        List<Cond> cs = new ArrayList<>();
        for (TraitCondition c : TraitRolls.allConditions().values()) {
            // The peak field is filled from peakOrDescription(), and a null scale becomes an empty
            // string.
            cs.add(new Cond(c.id(), c.adjective(), c.description(), c.peakOrDescription(),
                c.power(), c.scale() == null ? "" : c.scale(), c.constant()));
        }
        List<Stat> ss = new ArrayList<>();
        for (TraitStat s : TraitRolls.allStats().values()) {
            // Amounts and bonus slots are sampled only at tiers 1, 2 and 3, so no other tier
            // reaches the receiver; tiers() and fits() pass through unchanged.
            ss.add(new Stat(s.id(), s.adjective(), s.description(), s.appliesTo(),
                s.amount().at(1), s.amount().at(2), s.amount().at(3),
                s.percent(), s.discrete(),
                new TraitRolls.Slots(s.bonusSlots(1), s.bonusSlots(2), s.bonusSlots(3)),
                new TraitRolls.Rolls(s.unconditional(), s.tiers(), s.fits())));
        }
        return new TraitRollsPayload(cs, ss);
    }

    @Override
    public CustomPacketPayload.Type<TraitRollsPayload> type() {
        return TYPE;
    }
}
