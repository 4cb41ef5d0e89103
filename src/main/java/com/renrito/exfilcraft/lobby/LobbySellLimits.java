package com.renrito.exfilcraft.lobby;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

/**
 * Shared helpers for the lobby shops' daily sell caps. Sell trades are counted per
 * current lobby day, so every trading surface must share the same
 * {@code "job#offerIndex"} key and roll-over semantics.
 */
public final class LobbySellLimits {
    private LobbySellLimits() {}

    /** Current lobby day — whole game days from the overworld clock. */
    public static long day(Level level) {
        // A day is 24000 ticks. A clock of 50000 gives day 2.
        return level.getOverworldClockTime() / 24000L;
    }

    /** A sell offer pays out in {@code minecraft:emerald}. */
    public static boolean isSellOffer(MerchantOffer offer) {
        // A null offer is never a sell offer.
        return offer != null && offer.getResult().is(Items.EMERALD);
    }

    /** The per-player {@code PlayerHomeData#lobbySellUsed} key for a job's trade row. */
    public static String key(String job, int offerIndex) {
        // open and notifyTrade must both build the same key from the original offer index, for
        // example "job#2".
        return job + "#" + offerIndex;
    }
}
