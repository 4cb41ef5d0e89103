package com.renrito.exfilcraft.faction;

/**
 * Dialogue for the Faction Officer — bounty pitches, standing offers, acceptance lines and
 * short bounty notes.
 *
 * Lines are generated from templates keyed off the faction and item, so each faction reads a little
 * differently and the same faction gives different wording for different trades. No persistence,
 * no RNG — the same situation always produces the same line.
 */
public final class FactionOfficialDialogue {
    private FactionOfficialDialogue() {}

    /** "Why we want this." Placeholders: {fac} {item}. */
    private static final String[] REASONS = {
        "The {fac} war effort is starving for {item}.",
        "Word from the {fac} elders: bring in all the {item} you can carry.",
        "{item}. The {fac} cause needs it, and needs it now.",
        "The rival factions are hoarding {item}. The {fac} won't fall behind.",
        "Our {fac} smiths can put {item} to fearsome use.",
        "There's a bounty on {item} this window, and the {fac} mean to collect.",
        "The {fac} quartermaster is short on {item}, and that's my problem to fix.",
    };

    /** A flavour line on what delivery buys you. Placeholders: {fac} {item}. */
    private static final String[] FOLLOWUPS = {
        "Hand them over and the {fac} climb the ranks.",
        "Every piece counts toward {fac} glory, so don't dawdle.",
        "Do right by the {fac} and you won't be forgotten.",
        "Be quick; a raid never stays quiet for long.",
        "Deliver, and the {fac} see you rewarded.",
    };

    /**
     * Short bounty note naming the faction and the item, varied per faction and item.
     * Placeholders: {fac} {item}.
     */
    private static final String[] TRADER_NOTES = {
        "The Faction Officer is paying out for {item} this window. Your {fac} kin could use them.",
        "Word from the Faction Officer: the {fac} bounty is {item}. Bring some back for the cause.",
        "The {fac} are collecting {item} right now. Loot what you can and hand it to the Faction Officer.",
        "There's a {fac} bounty on {item}. Grab them out there and turn them in at the Faction Officer.",
        "The Faction Officer wants {item} for the {fac}. Fill your pockets and extract.",
    };

    /** "Bounty filled." Placeholders: {n} {item} {fac}. */
    private static final String[] ACCEPTED = {
        "Good work. {n} {item} for the {fac}. The cause thanks you.",
        "That'll do nicely. {n} {item} logged for the {fac}.",
        "The {fac} won't forget this. {n} {item} received.",
    };

    /** Bounty note. Returned plain (no quotes). */
    public static String bountyNote(Faction f, FactionCollectible c) {
        // Each template set uses its own salt, so the note, reason and acceptance lines vary
        // independently for the same faction and item.
        String line = TRADER_NOTES[pick(f, c, 23, TRADER_NOTES.length)];
        return line.replace("{fac}",  f != null ? f.displayName() : "faction")
                   .replace("{item}", c != null ? c.displayName() : "the bounty");
    }

    /** Bounty pitch: the reason, the point payout per item and any bottle reward, quoted. */
    public static String bountyPitch(Faction f, FactionCollectible c, int points, int perBottle) {
        StringBuilder sb = new StringBuilder(reason(f, c));
        sb.append(" I'll pay ").append(points).append(" faction point").append(points == 1 ? "" : "s").append(" each");
        if (perBottle > 0) sb.append(", and a Bottle o' Enchanting for every ").append(perBottle);
        sb.append('.');
        // Count 0 is passed because the pitch has no {n} placeholder.
        return quote(sb.toString(), f, c, 0);
    }

    /** Standing offer for anything else still needed this season, quoted. */
    public static String standingOffer(Faction f, int points) {
        return quote("Anything else we still need this season I'll take off your hands for "
                + points + " faction point" + (points == 1 ? "" : "s") + " each.", f, null, 0);
    }

    /** The batch handed over. Placeholders: {fac} {item} {n}. */
    public static String accepted(Faction f, FactionCollectible c, int count) {
        String line = ACCEPTED[pick(f, c, 17, ACCEPTED.length)];
        return quote(line, f, c, count);
    }

    /** You're carrying none of what's on offer. */
    public static String nothing(Faction f, FactionCollectible c) {
        String item = c != null ? c.displayName() : "the bounty";
        // Builds its own quotes instead of using quote(), and the faction is not used in the text.
        return "\"You're carrying nothing I need. Bring me " + item + " when you have some.\"";
    }

    private static String reason(Faction f, FactionCollectible c) {
        return REASONS[pick(f, c, 3, REASONS.length)];
    }

    private static String followup(Faction f, FactionCollectible c) {
        return FOLLOWUPS[pick(f, c, 11, FOLLOWUPS.length)];
    }

    /** Stable pick: same faction + same bounty always yields the same template. */
    private static int pick(Faction f, FactionCollectible c, int salt, int size) {
        // A null faction or collectible counts as ordinal 0, so it picks the same template as the
        // first constant.
        int fo = f == null ? 0 : f.ordinal();
        int co = c == null ? 0 : c.ordinal();
        // Example: faction ordinal 2, collectible ordinal 1, salt 3, size 7 gives (26 + 3 + 3) mod
        // 7 = 4. floorMod keeps the index in [0, size).
        return Math.floorMod(fo * 13 + co * salt + salt, size);
    }

    private static String quote(String line, Faction f, FactionCollectible c, int count) {
        // The fallbacks "faction" and "the bounty" match bountyNote's, so a null faction or
        // collectible still yields a readable line.
        String out = line.replace("{fac}",  f != null ? f.displayName() : "faction")
                .replace("{item}", c != null ? c.displayName() : "the bounty")
                .replace("{n}",    Integer.toString(count));
        return "\"" + out + "\"";
    }
}
