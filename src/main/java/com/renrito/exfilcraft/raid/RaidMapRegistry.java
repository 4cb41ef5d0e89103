package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Central registry of every {@link RaidMap}: Overworld, Nether, End and Deep Dark,
 * plus Phoenix when it is enabled in the config.
 */
public final class RaidMapRegistry {

    /** The Overworld map id. */
    public static final String OVERWORLD_ID = "overworld";

    /** The Phoenix map id. */
    public static final String PHOENIX_ID = "phoenix";

    /**
     * Null until the first lookup. Config changes made after the list is built are not picked up.
     */
    private static List<RaidMap> maps;

    /** Built lazily on first access, from the config values at that time. */
    private static List<RaidMap> maps() {
        if (maps == null) {
            maps = List.of(
                    new RaidMap(OVERWORLD_ID, "Overworld", 0, 0,
                            minutesToTicks(ExfilCraftConfig.OVERWORLD_DURATION_MINUTES.get()),
                            ExfilCraftConfig.OVERWORLD_MAP_SIZE.get(),
                            RaidMapSource.Procedural.INSTANCE, ModDimensions.RAID_TYPE, null),
                    new RaidMap("nether", "Nether", 0, 0,
                            minutesToTicks(ExfilCraftConfig.NETHER_DURATION_MINUTES.get()),
                            ExfilCraftConfig.NETHER_MAP_SIZE.get(),
                            RaidMapSource.Nether.INSTANCE, ModDimensions.RAID_NETHER_TYPE, ModItems.NETHER_KEY),
                    new RaidMap("end", "End", 0, 0,
                            minutesToTicks(ExfilCraftConfig.END_DURATION_MINUTES.get()),
                            ExfilCraftConfig.END_MAP_SIZE.get(),
                            RaidMapSource.End.INSTANCE, ModDimensions.RAID_END_TYPE, ModItems.END_KEY),
                    new RaidMap("deepdark", "Deep Dark", 0, 0,
                            minutesToTicks(ExfilCraftConfig.DEEP_DARK_DURATION_MINUTES.get()),
                            ExfilCraftConfig.DEEP_DARK_MAP_SIZE.get(),
                            RaidMapSource.DeepDark.INSTANCE, ModDimensions.RAID_DEEPDARK_TYPE, ModItems.DEEP_DARK_KEY)
            );
            // Phoenix map only when enabled in the config: overworld content, priced in Sigils,
            // needs a rebirth charge, no global events, scaled reward.
            if (ExfilCraftConfig.PHOENIX_ENABLED.get()) {
                // List.of is immutable, so the list is copied to append Phoenix, then frozen again
                // with List.copyOf.
                maps = new ArrayList<>(maps);
                // Content "overworld" matches OVERWORLD_ID, and duration, size, source and
                // dimension type are the Overworld's. The multiplier is floored at 1, so 0 or a
                // negative value gives the normal reward.
                maps.add(new RaidMap(PHOENIX_ID, "Phoenix", "overworld", 0, 0,
                        minutesToTicks(ExfilCraftConfig.OVERWORLD_DURATION_MINUTES.get()),
                        ExfilCraftConfig.OVERWORLD_MAP_SIZE.get(),
                        RaidMapSource.Procedural.INSTANCE, ModDimensions.RAID_TYPE, null,
                        ExfilCraftConfig.PHOENIX_SIGIL_COST.get(),
                        /*requiresRebirth*/true, /*globalEvents*/false,
                        Math.max(1, ExfilCraftConfig.PHOENIX_MULTIPLIER.get())));
                maps = List.copyOf(maps);
            }
        }
        return maps;
    }

    /** Config durations are in minutes; raids tick at 20 TPS. */
    private static int minutesToTicks(double minutes) {
        // One minute is 20 × 60 = 1200 ticks, rounded to the nearest tick: 1.5 minutes gives 1800,
        // 15 minutes gives 18000.
        return (int) Math.round(minutes * (20.0 * 60.0));
    }

    private RaidMapRegistry() {}

    public static List<RaidMap> all() { return maps(); }

    public static Optional<RaidMap> get(String id) {
        // An unknown id, or "phoenix" while it is disabled, gives empty.
        for (RaidMap m : maps()) {
            if (m.id().equals(id)) return Optional.of(m);
        }
        return Optional.empty();
    }
}
