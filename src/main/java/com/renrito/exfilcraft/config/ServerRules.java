package com.renrito.exfilcraft.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

/**
 * The game rules a server pushes to its clients, consolidated in one place.
 *
 * <p>The source of truth is the server's local config. On the client
 * we substitute a snapshot the server sent, so the server's values take effect there. Client code reads a rule via
 * {@link #i}/{@link #d}/{@link #flag}.
 */
public final class ServerRules {

    private ServerRules() {}

    /** A synced, server-overridable game rule. */
    public enum Rule {
        SLOTS_WOOD(() -> ExfilCraftConfig.SLOTS_WOOD.get()),
        SLOTS_LEATHER(() -> ExfilCraftConfig.SLOTS_LEATHER.get()),
        SLOTS_COPPER(() -> ExfilCraftConfig.SLOTS_COPPER.get()),
        SLOTS_STONE(() -> ExfilCraftConfig.SLOTS_STONE.get()),
        SLOTS_CHAINMAIL(() -> ExfilCraftConfig.SLOTS_CHAINMAIL.get()),
        SLOTS_IRON(() -> ExfilCraftConfig.SLOTS_IRON.get()),
        SLOTS_GOLD(() -> ExfilCraftConfig.SLOTS_GOLD.get()),
        SLOTS_DIAMOND(() -> ExfilCraftConfig.SLOTS_DIAMOND.get()),
        SLOTS_NETHERITE(() -> ExfilCraftConfig.SLOTS_NETHERITE.get()),
        SLOTS_GEAR(() -> ExfilCraftConfig.SLOTS_GEAR.get()),
        SLOTS_ODDMENT(() -> ExfilCraftConfig.SLOTS_ODDMENT.get()),
        ECHO_ARMOUR_PERCENT_LIGHT(() -> ExfilCraftConfig.ECHO_ARMOUR_PERCENT_LIGHT.get()),
        ECHO_ARMOUR_PERCENT_LEGS(() -> ExfilCraftConfig.ECHO_ARMOUR_PERCENT_LEGS.get()),
        ECHO_ARMOUR_PERCENT_CHEST(() -> ExfilCraftConfig.ECHO_ARMOUR_PERCENT_CHEST.get()),
        ECHO_WEAPON_PERCENT(() -> ExfilCraftConfig.ECHO_WEAPON_PERCENT.get()),
        NETHERITE_FIRE_RESIST_PER_PIECE(() -> ExfilCraftConfig.NETHERITE_FIRE_RESIST_PER_PIECE.get()),
        NETHERITE_BARDING_FIRE_RESIST(() -> ExfilCraftConfig.NETHERITE_BARDING_FIRE_RESIST.get()),
        ENDERITE_SHOVE_UP(() -> ExfilCraftConfig.ENDERITE_SHOVE_UP.get()),
        ENDERITE_SHOVE_BACK(() -> ExfilCraftConfig.ENDERITE_SHOVE_BACK.get()),
        // Blocks of vacuum reach per worn enderite piece (helmet and boots share LIGHT).
        ENDERITE_PULL_LIGHT(() -> ExfilCraftConfig.ENDERITE_PULL_LIGHT.get()),
        ENDERITE_PULL_LEGS(() -> ExfilCraftConfig.ENDERITE_PULL_LEGS.get()),
        ENDERITE_PULL_CHEST(() -> ExfilCraftConfig.ENDERITE_PULL_CHEST.get()),
        CAST_TIME_TICKS(() -> ExfilCraftConfig.CAST_TIME_TICKS.get()),
        DEPLOY_LOCKOUT_TICKS(() -> ExfilCraftConfig.DEPLOY_LOCKOUT_TICKS.get()),
        /**
         * Booleans travel as 1 or 0 so every rule fits one double array.
         */
        RAID_COMPASS_REQUIRED(() -> ExfilCraftConfig.RAID_COMPASS_REQUIRED.get() ? 1d : 0d),
        HIDE_NON_SQUAD_NAMETAGS(() -> ExfilCraftConfig.HIDE_NON_SQUAD_NAMETAGS.get() ? 1d : 0d),
        SQUADMATE_NAMETAG_REVEAL_DISTANCE(() -> ExfilCraftConfig.SQUADMATE_NAMETAG_REVEAL_DISTANCE.get()),
        AIR_DROP_BEACON_BEAM(() -> ExfilCraftConfig.AIR_DROP_BEACON_BEAM.get() ? 1d : 0d),
        WANTED_ENABLED(() -> ExfilCraftConfig.WANTED_ENABLED.get() ? 1d : 0d),
        WANTED_NAMETAG_RANGE(() -> ExfilCraftConfig.WANTED_NAMETAG_RANGE.get()),
        WANTED_CONTRACT_COST(() -> ExfilCraftConfig.WANTED_CONTRACT_COST.get()),
        WANTED_TRACK_REFRESH_SECONDS_6(() -> ExfilCraftConfig.WANTED_TRACK_REFRESH_SECONDS_6.get()),
        SNEAK_DETECTION_ENABLED(() -> ExfilCraftConfig.SNEAK_DETECTION_ENABLED.get() ? 1d : 0d),
        SNEAK_DETECTION_FRACTION(() -> ExfilCraftConfig.SNEAK_DETECTION_FRACTION.get()),
        UNBURDENED_PERCENT_PER_LEVEL(() -> ExfilCraftConfig.UNBURDENED_PERCENT_PER_LEVEL.get()),
        REMOVE_RIPTIDE(() -> ExfilCraftConfig.REMOVE_RIPTIDE.get() ? 1d : 0d),
        ;

        /** This context's own value, read from the local config. */
        private final DoubleSupplier local;

        Rule(DoubleSupplier local) {
            this.local = local;
        }

        public double local() {
            return this.local.getAsDouble();
        }
    }

    /**
     * Declaration order is both the wire order in capture() and the snapshot index via ordinal().
     * Only the count is checked, so both sides need the same constants in the same order.
     */
    private static final Rule[] ALL = Rule.values();

    /** The rules the server pushed to this client, or {@code null} to read the local config. */
    private static volatile double[] snapshot;

    /** Captures every synced rule's current value, in {@link #ALL} order, for syncing. */
    public static List<Double> capture() {
        List<Double> out = new ArrayList<>(ALL.length);
        // This always reads the local config and ignores any installed snapshot.
        for (Rule r : ALL) out.add(r.local());
        return out;
    }

    /** Installs the server-pushed values as the client's rule snapshot. */
    public static void acceptFromServer(List<Double> values) {
        // A count mismatch drops the whole payload rather than applying part of it.
        if (values == null || values.size() != ALL.length) {
            snapshot = null; // bad/empty payload → fall back to the local config
            return;
        }
        // A fresh array is filled and then published with one volatile write, so readers never see
        // a half-filled snapshot.
        double[] v = new double[ALL.length];
        for (int i = 0; i < ALL.length; i++) v[i] = values.get(i);
        snapshot = v;
    }

    /** Reverts to the local config. */
    public static void clearClient() {
        snapshot = null;
    }

    private static double value(Rule rule) {
        // The field is read once, so a concurrent clearClient() cannot null it between the check
        // and the index.
        double[] snap = snapshot;
        return snap != null ? snap[rule.ordinal()] : rule.local();
    }

    public static int i(Rule rule) {
        // Rounds to the nearest whole number: 2.5 gives 3 and 2.4 gives 2.
        return (int) Math.round(value(rule));
    }

    public static double d(Rule rule) {
        return value(rule);
    }

    public static boolean flag(Rule rule) {
        // Any nonzero value counts as true, including negatives.
        return value(rule) != 0d;
    }
}
