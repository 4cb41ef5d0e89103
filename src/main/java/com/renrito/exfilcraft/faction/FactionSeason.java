package com.renrito.exfilcraft.faction;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side season timekeeper. A season runs the calendar month: at 00:00 on the
 * 1st it rolls over — the faction scores and the season's contribution board are wiped.
 *
 * The month is defined on {@link #ZONE the Los Angeles clock} so rollover is 00:00 Pacific
 * (PT / PDT), independent of the server's default timezone.
 */
public final class FactionSeason {
    private FactionSeason() {}

    /** How often the server checks for a month change (ticks). ~1 minute. */
    private static final int CHECK_INTERVAL_TICKS = 1200;

    /** The clock the season month is measured on — Los Angeles, so rollover is 00:00 Pacific. */
    private static final ZoneId ZONE = ZoneId.of("America/Los_Angeles");
    private static final String[] MONTHS = {
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"
    };

    /** Month number (year * 12 + monthValue) in the season timezone — the season's identity. */
    public static int currentOrdinal() {
        LocalDate today = LocalDate.now(ZONE);
        // Example: May 2026 gives 2026 × 12 + 5 = 24317. Consecutive months differ by exactly 1,
        // so later always compares greater.
        return today.getYear() * 12 + today.getMonthValue();
    }

    /** Display key for a season ordinal, e.g. {@code "May 2026"}. */
    public static String key(int ordinal) {
        // The 1 is subtracted because month values run 1–12. Example: 24317 gives 24316 % 12 = 4,
        // which is "May", and 24316 / 12 = 2026. December (24324) still maps to 2026.
        int month = (ordinal - 1) % 12;
        int year = (ordinal - 1) / 12;
        return MONTHS[month] + " " + year;
    }

    /** Days until the first of next month in the season timezone — 1 on the last day of the month. */
    public static int daysRemaining() {
        LocalDate today = LocalDate.now(ZONE);
        LocalDate nextFirst = today.withDayOfMonth(1).plusMonths(1);
        // Example: on 31 January the next first is 1 February, which gives 1.
        return (int) ChronoUnit.DAYS.between(today, nextFirst);
    }

    /** Stamp the season on first start (so day 1 isn't an immediate rollover). */
    public static void init(MinecraftServer server) {
        FactionSeasonData.get(server).initSeason(currentOrdinal());
    }

    /** Called from the server tick; only does work once per new month. */
    public static void tick(MinecraftServer server) {
        if (!ExfilCraftConfig.FACTION_SEASON_ENABLED.get()) return;
        // The check runs about once a minute at 20 ticks per second, so a rollover can lag
        // midnight by up to a minute.
        if (server.getTickCount() % CHECK_INTERVAL_TICKS != 0) return;

        FactionSeasonData data = FactionSeasonData.get(server);
        int now = currentOrdinal();
        if (data.season() == 0) { data.initSeason(now); return; } // unstamped save: stamp, don't wipe
        if (data.season() >= now) return; // same month, already rolled (or clock went backwards)

        roll(server, data, now);
    }

    private static void roll(MinecraftServer server, FactionSeasonData data, int newSeason) {
        // Scores and the board are wiped before the new season is stamped. The banner refresh
        // comes after the wipe, so the leader is computed from empty scores.
        FactionScoreData.get(server).clearAll();
        FactionDonationData.get(server).clearSeason();
        data.rollTo(newSeason);

        FactionLeaderBanners.update(server); // scores cleared; refresh the flags

        ExfilCraft.LOGGER.info("Faction season rolled over to {} \u2014 scores, contributions board and season objectives reset", key(newSeason));
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.sendSystemMessage(Component.literal(
                    "A new faction season has begun: " + key(newSeason) + ". Faction scores and season objectives start fresh."));
        }
    }
}
