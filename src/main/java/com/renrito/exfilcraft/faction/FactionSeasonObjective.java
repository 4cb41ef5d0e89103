package com.renrito.exfilcraft.faction;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

/**
 * The seasonal faction objectives. Each is tracked per faction in
 * {@link FactionSeasonData}, keyed by objective id.
 *
 * <p>COLLECTIBLES takes its rows from {@link FactionCollectible}; every other
 * objective carries a single row keyed by the objective id.
 */
public enum FactionSeasonObjective {
    /** The supply run: stock every collectible to the target. */
    COLLECTIBLES("collectibles", "Supply Run",
        () -> ExfilCraftConfig.FACTION_SEASON_OBJECTIVE_TARGET.get()),

    /** Hold ground: flag stands still held when a raid window closes. */
    FLAG_STANDS("flag_stands", "Ground Held",
        () -> ExfilCraftConfig.FACTION_SEASON_FLAG_TARGET.get()),

    /** Thin the field: illager kills by any faction member. */
    PILLAGERS("pillagers", "Pillager Cull",
        () -> ExfilCraftConfig.FACTION_SEASON_PILLAGER_TARGET.get());

    /** One progress row: the counter key plus its HUD label. */
    public record Row(String key, String label) {}

    /**
     * Persisted as a map key in both saved-data classes. Renaming it orphans stored progress,
     * completions, claims and offers.
     */
    private final String id;
    private final String displayName;
    /**
     * A supplier, so a config change applies on the next target() call without touching stored
     * counts.
     */
    private final IntSupplier target;

    FactionSeasonObjective(String id, String displayName, IntSupplier target) {
        this.id = id;
        this.displayName = displayName;
        this.target = target;
    }

    /** Stable id — the completion/claim map key. */
    public String id() { return id; }

    /** Display name. */
    public String displayName() { return displayName; }

    /** Current target, read live from config. */
    public int target() { return target.getAsInt(); }

    /** The progress rows, in display order. */
    public List<Row> rows() {
        // Single-row objectives key their row by the objective id, which is what
        // FactionSeasonData.add(f, objective, n) writes.
        if (this != COLLECTIBLES) return List.of(new Row(id, singleRowLabel()));
        // Collectible rows share the counter map with the other objectives' rows. Collectible ids
        // must stay distinct from the other objective ids or their counts merge.
        List<Row> out = new ArrayList<>(FactionCollectible.values().length);
        for (FactionCollectible c : FactionCollectible.values()) {
            out.add(new Row(c.id(), c.displayName()));
        }
        return out;
    }

    private String singleRowLabel() {
        return switch (this) {
            case FLAG_STANDS -> "Flag stands held";
            case PILLAGERS -> "Illagers defeated";
            // rows() only calls this for single-row objectives.
            default -> displayName;
        };
    }

    /** The handler's first-person line describing this objective. */
    public String pitch(Faction f) {
        String who = "the " + f.displayName();
        // Exhaustive switch with no default: a new constant won't compile until it gets a pitch.
        // rewardTheme works the same way.
        return switch (this) {
            case COLLECTIBLES -> "I need " + target() + " of every collectible before the month is out. "
                + "Whatever any of " + who + " bring me counts toward the same tally.";
            case FLAG_STANDS -> "Hold ground. " + target() + " flag stands still flying our colours when "
                + "a raid window closes, counted across all of " + who + ".";
            case PILLAGERS -> "Thin them out. " + target() + " illagers put down out there by " + who
                + ", and it does not matter which of you swings.";
        };
    }

    /** The theme of this objective's reward roll. */
    public String rewardTheme() {
        return switch (this) {
            case COLLECTIBLES -> "tools";
            case FLAG_STANDS -> "armour";
            case PILLAGERS -> "weapons";
        };
    }

    /** Resolve an id back, or null if unknown. */
    public static FactionSeasonObjective byId(String id) {
        // Returns null for unknown ids, such as stale keys from a save.
        for (FactionSeasonObjective o : values()) {
            if (o.id.equals(id)) return o;
        }
        return null;
    }
}
