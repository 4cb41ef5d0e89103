package com.renrito.exfilcraft.auction;

import com.renrito.exfilcraft.item.PermitUses;
import com.renrito.exfilcraft.repair.RepairsmithEconomy;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * One line of a price: a template stack (its count is the amount) plus
 * optional condition floors on durability, prior work and uses left.
 */
public record PriceTerm(ItemStack template, int minDurabilityPct, int maxPriorWork, int minUsesLeft) {
    /** The maxPriorWork value that means "no ceiling". */
    public static final int ANY_WORK = -1;

    /**
     * Missing fields decode to the no-floor values, so a bare template reads back as of(template).
     */
    public static final Codec<PriceTerm> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemStack.OPTIONAL_CODEC.fieldOf("template").forGetter(PriceTerm::template),
            Codec.INT.optionalFieldOf("minDurabilityPct", 0).forGetter(PriceTerm::minDurabilityPct),
            Codec.INT.optionalFieldOf("maxPriorWork", ANY_WORK).forGetter(PriceTerm::maxPriorWork),
            Codec.INT.optionalFieldOf("minUsesLeft", 0).forGetter(PriceTerm::minUsesLeft)
    ).apply(i, PriceTerm::new));

    // maxPriorWork can be -1 ("no ceiling"), so it is sent as a VarInt biased
    // up by one; the other clauses are plain non-negative counts.
    public static final StreamCodec<RegistryFriendlyByteBuf, PriceTerm> STREAM_CODEC = StreamCodec.of(
            (buf, t) -> {
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, t.template());
                ByteBufCodecs.VAR_INT.encode(buf, t.minDurabilityPct());
                // The value is shifted by one on the wire. ANY_WORK (-1) is sent as 0 and 5 is
                // sent as 6; decode subtracts the 1 again.
                ByteBufCodecs.VAR_INT.encode(buf, t.maxPriorWork() + 1);
                ByteBufCodecs.VAR_INT.encode(buf, t.minUsesLeft());
            },
            buf -> new PriceTerm(
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf) - 1,
                    ByteBufCodecs.VAR_INT.decode(buf)));

    public static PriceTerm of(ItemStack template) {
        return new PriceTerm(template, 0, ANY_WORK, 0);
    }

    public boolean isEmpty() {
        return template.isEmpty();
    }

    public int count() {
        return template.getCount();
    }

    /** True when any condition floor is set. */
    public boolean hasFloor() {
        // maxPriorWork of 0 is a real floor (never repaired); only a negative value means no
        // ceiling.
        return minDurabilityPct > 0 || maxPriorWork >= 0 || minUsesLeft > 0;
    }

    /**
     * Does this stack meet every condition floor?
     */
    public boolean conditionOk(ItemStack candidate) {
        // Items that cannot be damaged pass the durability floor.
        if (minDurabilityPct > 0 && candidate.isDamageableItem() && candidate.getMaxDamage() > 0) {
            int left = candidate.getMaxDamage() - candidate.getDamageValue();
            // Cross-multiplying avoids integer-division rounding. With max 250 and damage 25,
            // 225*100 = 22500 equals 250*90, so a 90% floor passes.
            if (left * 100 < candidate.getMaxDamage() * minDurabilityPct) return false;
        }
        // Stacks that hold no uses pass this floor.
        if (minUsesLeft > 0 && PermitUses.holdsUses(candidate)
                && PermitUses.left(candidate) < minUsesLeft) return false;
        return maxPriorWork < 0 || RepairsmithEconomy.priorWork(candidate) <= maxPriorWork;
    }

    /**
     * The floors as readable text, e.g. "90% durability or better,
     * never repaired". Empty when no floor is set.
     */
    public String floorText() {
        StringBuilder out = new StringBuilder();
        if (minDurabilityPct > 0) out.append(minDurabilityPct).append("% durability or better");
        if (maxPriorWork >= 0) {
            if (out.length() > 0) out.append(", ");
            // Worded to match hasFloor(): a ceiling of 0 reads as "never repaired".
            out.append(maxPriorWork == 0 ? "never repaired" : "prior work " + maxPriorWork + " or less");
        }
        if (minUsesLeft > 0) {
            if (out.length() > 0) out.append(", ");
            out.append(minUsesLeft).append(" or more uses left");
        }
        return out.toString();
    }
}
