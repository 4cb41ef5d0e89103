/*
 * Holds the advancement path strings, grouped by their first path segment (exfiltration,
 * homestead, market, arsenal), and the code that awards them to a player. Callers pass one of
 * these paths to grant. The one-argument-criterion form fills in the criterion name "unlocked" and
 * hands off to the three-argument form. That form finds the server through the player's level,
 * looks the advancement up under the exfilcraft namespace, checks that the named criterion exists,
 * and only then records it. Nothing is cached between calls, so every grant looks the advancement
 * up again.
 */
package com.renrito.exfilcraft.advancement;

import com.renrito.exfilcraft.ExfilCraft;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Advancement ids for the mod's achievements, and the one helper that awards
 * them.
 *
 * The ids are paths under the {@code exfilcraft} namespace and have to match
 * loaded advancements.
 */
public final class Achievements {

    /**
     * The class only holds constants and static methods, so nothing may create an instance.
     */
    private Achievements() { }

    /**
     * Each constant is a path without a namespace, because grant adds "exfilcraft". For example,
     * this one resolves to exfilcraft:exfiltration/boots_on_the_ground. A path with no matching
     * loaded advancement is logged and awards nothing; it does not throw.
     */
    public static final String BOOTS_ON_THE_GROUND = "exfiltration/boots_on_the_ground";
    public static final String EXFILTRATED = "exfiltration/exfiltrated";
    public static final String CUTTING_IT_FINE = "exfiltration/cutting_it_fine";
    public static final String INSURANCE_CLAIM = "exfiltration/insurance_claim";
    public static final String LEFT_OUT_THERE = "exfiltration/left_out_there";
    public static final String NOWHERE_LEFT_TO_RUN = "exfiltration/nowhere_left_to_run";
    public static final String KEYRING = "exfiltration/keyring";
    public static final String X_MARKS_THE_SPOT = "exfiltration/x_marks_the_spot";
    public static final String SPECIAL_DELIVERY = "exfiltration/special_delivery";
    public static final String DEEP_POCKETS = "exfiltration/deep_pockets";
    public static final String GRAND_TOUR = "exfiltration/grand_tour";
    public static final String NETHER_TOURIST = "exfiltration/nether_tourist";
    public static final String DEEP_WATER = "exfiltration/deep_water";
    public static final String BREAKING_AND_ENTERING = "exfiltration/breaking_and_entering";
    public static final String BUNKER_CLEARED = "exfiltration/bunker_cleared";
    public static final String VAULT_BREAKER = "exfiltration/vault_breaker";
    public static final String TUNNEL_RAT = "exfiltration/tunnel_rat";
    public static final String THE_MOTHER = "exfiltration/the_mother";
    public static final String THE_LONG_DARK = "exfiltration/the_long_dark";
    public static final String SILENCE_THE_CHOIR = "exfiltration/silence_the_choir";
    public static final String SKY_BURIAL = "exfiltration/sky_burial";
    public static final String NOT_A_CHEST = "exfiltration/not_a_chest";
    public static final String THE_ARBITER = "exfiltration/the_arbiter";
    public static final String ARCHEVOKER = "exfiltration/archevoker";
    public static final String BRING_THEM_HOME = "exfiltration/bring_them_home";
    public static final String BREAK_THE_CAGE = "exfiltration/break_the_cage";
    public static final String SEEING_RED = "exfiltration/seeing_red";
    public static final String HOME_GUARD = "exfiltration/home_guard";

    /**
     * Renaming or moving a homestead advancement's json means changing its path here as well, or
     * grant will report it as not loaded.
     */
    public static final String HOMESTEAD = "homestead/homestead";
    public static final String ROOM_TO_GROW = "homestead/room_to_grow";
    public static final String SECOND_ADDRESS = "homestead/second_address";
    public static final String CHANGE_OF_SCENERY = "homestead/change_of_scenery";
    public static final String SAFE_POCKET = "homestead/safe_pocket";
    public static final String FULL_HOUSE = "homestead/full_house";
    public static final String GAINFUL_EMPLOYMENT = "homestead/gainful_employment";
    public static final String MADE_TO_ORDER = "homestead/made_to_order";
    public static final String STAR_PUPIL = "homestead/star_pupil";

    /**
     * Market paths follow the same rule: the text after the namespace must match the advancement's
     * location exactly, including its folder.
     */
    public static final String OPEN_FOR_BUSINESS = "market/open_for_business";
    public static final String SQUAD_UP = "market/squad_up";
    public static final String FRIENDS_IN_LOW_PLACES = "market/friends_in_low_places";
    public static final String COLOURS_TO_THE_MAST = "market/colours_to_the_mast";
    public static final String BOUNTY_HUNTER = "market/bounty_hunter";
    public static final String COLOURS_FLYING = "market/colours_flying";
    public static final String GOING_GOING = "market/going_going";
    public static final String SOLD = "market/sold";
    public static final String DAY_JOB = "market/day_job";
    public static final String SECOND_OPINION = "market/second_opinion";
    public static final String IDENTIFIED = "market/identified";
    public static final String MOONLIGHTING = "market/moonlighting";
    public static final String THE_WHOLE_MARKET = "market/the_whole_market";

    /**
     * Arsenal paths work the same way, and their location is also resolved only when grant runs.
     */
    public static final String FLETCHED = "arsenal/fletched";
    public static final String SHIELD_WALL = "arsenal/shield_wall";
    public static final String GOOD_DOG = "arsenal/good_dog";
    public static final String DECIPHERED = "arsenal/deciphered";
    public static final String RELIC = "arsenal/relic";
    public static final String BEYOND_NETHERITE = "arsenal/beyond_netherite";
    public static final String FULL_ENDERITE = "arsenal/full_enderite";
    public static final String FULL_ECHO = "arsenal/full_echo";
    public static final String SECOND_LIFE = "arsenal/second_life";
    public static final String DRESSED_TO_KILL = "arsenal/dressed_to_kill";
    public static final String HEAD_TO_TOE = "arsenal/head_to_toe";
    public static final String MENAGERIE = "arsenal/menagerie";
    public static final String CLUTCH = "arsenal/clutch";

    /**
     * Award an achievement to one player through its {@code unlocked}
     * criterion.
     *
     * Awards nothing and logs an error when the id isn't a loaded
     * advancement or lacks the criterion.
     */
    public static void grant(ServerPlayer player, String path) {
        // Any advancement awarded through this overload must declare a criterion named exactly
        // "unlocked", or the check in the three-argument form logs an error and awards nothing.
        grant(player, path, "unlocked");
    }

    /**
     * Takes the criterion name from the caller, so an advancement whose criterion is named
     * something else can still be awarded through the same checks.
     */
    public static void grant(ServerPlayer player, String path, String criterion) {
        MinecraftServer server = player.level().getServer();
        // Without a server the method returns quietly, without the error log that the two lookup
        // failures below produce.
        if (server == null) return;

        // The namespace is written here as a literal rather than taken from elsewhere, so every
        // path passed in is read as belonging to exfilcraft.
        AdvancementHolder advancement = server.getAdvancements()
                .get(Identifier.fromNamespaceAndPath("exfilcraft", path));
        if (advancement == null) {
            ExfilCraft.LOGGER.error("Achievement '{}' is not a loaded advancement, nothing was awarded", path);
            return;
        }
        if (!advancement.value().criteria().containsKey(criterion)) {
            // Catches a criterion name in the json that doesn't match the
            // one asked for, which would otherwise award nothing silently.
            ExfilCraft.LOGGER.error("Achievement '{}' has no criterion '{}', nothing was awarded", path, criterion);
            return;
        }
        // Both checks have passed, so the criterion is recorded in this player's own advancement
        // progress and no one else's.
        player.getAdvancements().award(advancement, criterion);
    }
}
