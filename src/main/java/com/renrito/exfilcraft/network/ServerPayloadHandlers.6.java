package com.renrito.exfilcraft.network;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.RescueStatusData;
import com.renrito.exfilcraft.data.SafePocketData;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionBanners;
import com.renrito.exfilcraft.faction.FactionBountyData;
import com.renrito.exfilcraft.faction.FactionCollectible;
import com.renrito.exfilcraft.faction.FactionCollectibles;
import com.renrito.exfilcraft.faction.FactionOfficialDialogue;
import com.renrito.exfilcraft.faction.FactionSeason;
import com.renrito.exfilcraft.faction.FactionSeasonData;
import com.renrito.exfilcraft.faction.FactionSeasonObjective;
import com.renrito.exfilcraft.faction.SeasonReward;
import com.renrito.exfilcraft.faction.SeasonRewardData;
import com.renrito.exfilcraft.lobby.MissingMerchant;
import com.renrito.exfilcraft.raid.FlagStands;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.shop.PlotShopCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Static builders for the rows sent in a PlotShopDataPayload: shop offers, reward and season rows,
 * and deployment panel text.
 */
public final class ServerPayloadHandlers {


    // --- Faction bounty ---

    /**
     * A standing offer to hand in the collectibles the player's faction accepts, with the faction
     * leader's pitch and the count the player is carrying.
     */
    private static void addBountyTurnInOffer(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        if (!ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get()) return;
        Faction f = Faction.byId(ModAttachments.get(player).faction);
        if (f == null) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;

        FactionBountyData bounty = FactionBountyData.get(server);
        FactionSeasonData season = FactionSeasonData.get(server);
        // Game time is read from the overworld, so every dimension measures bounty windows against
        // the same clock.
        long now = server.overworld().getGameTime();
        int have = FactionCollectibles.countAcceptable(player, bounty, season, now);
        // Prefer the collectible the player holds for turn-in, then the live bounty.
        FactionCollectible display = FactionCollectibles.heldTurnIn(player, bounty, season, now);
        if (display == null) display = bounty.forFaction(f);
        if (display == null) {
            // Within the grace window the previous bounty still counts.
            FactionCollectible prev = bounty.previousFor(f);
            // The previous bounty is shown only while isBountiedFor still accepts it within
            // graceTicks. Otherwise the fallback icon is used.
            if (bounty.isBountiedFor(f, prev, now, FactionCollectibles.graceTicks())) display = prev;
        }
        // Last fallback so the row always has an icon, even with no held, live or grace-window
        // collectible. This relies on FactionCollectible having at least one constant.
        if (display == null) display = FactionCollectible.values()[0];
        int pts = ExfilCraftConfig.FACTION_BOUNTY_POINTS.get();
        int plain = ExfilCraftConfig.FACTION_BOUNTY_PLAIN_POINTS.get();
        int perBottle = ExfilCraftConfig.FACTION_BOUNTY_BOTTLE_PER_ITEMS.get();
        // Looked up apart from display, because display may be a held or grace-window collectible.
        // Only a live bounty gets the pitch.
        FactionCollectible live = bounty.forFaction(f);
        // The pitch for the live bounty, if there is one, then the standing offer.
        StringBuilder desc = new StringBuilder();
        if (live != null) desc.append(FactionOfficialDialogue.bountyPitch(f, live, pts, perBottle)).append("\n\n");
        desc.append(FactionOfficialDialogue.standingOffer(f, plain));
        if (have > 0) desc.append("\n\nYou're carrying ").append(have).append(" I'll take.");
        offers.add(new PlotShopDataPayload.Offer(
                35,
                "Turn In Collectibles",
                desc.toString(),
                0, true, have > 0, false,
                false, "", have == 0,
                have == 0 ? "You have nothing they want" : "",
                "rewards", "", new ItemStack(display.item())));
    }


    // --- Faction seasons ---

    /**
     * A header row, one row per season objective with its progress, then pick and claim rows
     * for any rewards waiting.
     */
    private static void addSeasonObjectiveOffers(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        if (!ExfilCraftConfig.FACTION_SEASON_ENABLED.get()) return;
        Faction f = Faction.byId(ModAttachments.get(player).faction);
        if (f == null) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        FactionSeasonData season = FactionSeasonData.get(server);
        int days = FactionSeason.daysRemaining();
        String month = FactionSeason.key(FactionSeason.currentOrdinal());

        // Collectibles the player can hand in toward the season.
        FactionBountyData bounty = FactionBountyData.get(server);
        long now = server.overworld().getGameTime();
        int have = FactionCollectibles.countAcceptable(player, bounty, season, now);

        // The counting loop, the pick rows and the claim rows below all walk
        // FactionSeasonObjective.values() in the same order, so rows come out grouped per
        // objective.
        SeasonRewardData rewards = SeasonRewardData.get(server);
        int claimable = 0;
        // Each objective counts once, whether it is claimable, has an unpicked choice, or both.
        for (FactionSeasonObjective o : FactionSeasonObjective.values()) {
            if (season.claimable(f, o, player.getUUID()) || rewards.hasChoice(player.getUUID(), o)) {
                claimable++;
            }
        }
        offers.add(new PlotShopDataPayload.Offer(
                63, "Season Objectives",
                "What the " + f.displayName()
                        + " are working toward this month, and your share of whatever they finish."
                        + " Open to see the three."
                        + (claimable > 0
                        ? " You have " + claimable + " reward" + (claimable == 1 ? "" : "s") + " waiting."
                        : ""),
                0, true, true, false,
                false, "", false, "",
                "factions", "factions/season", new ItemStack(Items.CLOCK)));

        for (FactionSeasonObjective o : FactionSeasonObjective.values()) {
            boolean supply = o == FactionSeasonObjective.COLLECTIBLES;
            boolean complete = season.isObjectiveComplete(f, o);
            StringBuilder sb = new StringBuilder();
            // Only exactly 1 gives "day". Zero reads "0 days".
            sb.append(month).append(". ").append(days).append(days == 1 ? " day" : " days").append(" left on the books.\n");
            sb.append(complete
                    ? "It's done. Every one of the " + f.displayName() + " can come and collect from me.\n"
                    : o.pitch(f) + "\n");
            if (supply) {
                sb.append(have > 0 ? "You're carrying " + have + " I'll take.\n" : "You're carrying nothing I can take right now.\n");
            }
            sb.append('\n');
            int target = o.target();
            for (FactionSeasonObjective.Row r : o.rows()) {
                sb.append(r.label()).append(": ").append(season.count(f, r.key())).append('/').append(target).append('\n');
            }
            // Only the collectibles row switches to the hand-in value 35, which the bounty turn-in
            // offer also uses, and only while the player carries something acceptable.
            boolean handIn = supply && have > 0;
            offers.add(new PlotShopDataPayload.Offer(
                    handIn ? 35 : 83,
                    o.displayName(), sb.toString(),
                    0, true, true, false,
                    false, "", false, "",
                    "factions/season", "season", seasonIcon(o, player, f)));
        }

        // Unpicked rewards: a title row, then one pickable row per piece; picking one discards
        // the rest of the set.
        for (FactionSeasonObjective o : FactionSeasonObjective.values()) {
            java.util.List<net.minecraft.world.item.ItemStack> choices = rewards.choices(player.getUUID(), o);
            // Objectives with no pending choice add no title or pick rows.
            if (choices.isEmpty()) continue;
            offers.add(new PlotShopDataPayload.Offer(
                    82,
                    "Choose Your " + o.displayName() + " Reward",
                    "Your share for " + o.displayName() + ": " + choices.size() + " pieces of "
                            + o.rewardTheme() + " off the top rung, undamaged, and you take one."
                            + " The other " + (choices.size() - 1) + " are gone once you do.",
                    0, true, true, false,
                    false, "", false, "",
                    "factions/season", o.id(), seasonRewardIcon(o)));
            for (int i = 0; i < choices.size(); i++) {
                net.minecraft.world.item.ItemStack choice = choices.get(i);
                offers.add(new PlotShopDataPayload.Offer(
                        81,
                        choice.getHoverName().getString(), SeasonReward.describe(choice),
                        0, true, true, true,
                        false, "", false, "",
                        "season_pick", o.id() + ":" + i, choice));
            }
        }

        for (FactionSeasonObjective o : FactionSeasonObjective.values()) {
            if (season.claimable(f, o, player.getUUID())) {
                int emeralds = ExfilCraftConfig.FACTION_SEASON_REWARD_EMERALDS.get();
                int bottles = ExfilCraftConfig.FACTION_SEASON_REWARD_BOTTLES.get();
                int earned = season.completedSeason(f, o);
                // The text is empty when the completion belongs to the current season. Otherwise
                // it names the season it was earned in.
                String when = earned == season.season()
                        ? ""
                        : " That was " + FactionSeason.key(earned)
                        + "'s work, so come and collect before this season is out.";
                offers.add(new PlotShopDataPayload.Offer(
                        72,
                        "Claim " + o.displayName(),
                        "The " + f.displayName() + " saw " + o.displayName() + " through."
                                + " Your share from me: " + emeralds + " emeralds, " + bottles
                                + " Bottles o' Enchanting, and your pick of 3 pieces of "
                                + o.rewardTheme() + " off the top rung." + when,
                        0, true, true, false,
                        false, "", false, "",
                        "factions/season", o.id(), new ItemStack(Items.EMERALD)));
            }
        }
    }

    /** Icon for an objective's row: a collectible, the faction's banner, or a crossbow. */
    private static ItemStack seasonIcon(FactionSeasonObjective o,
                                        ServerPlayer player, Faction f) {
        // A switch expression over the enum with no default. Adding a FactionSeasonObjective
        // constant will not compile until it is handled here and in seasonRewardIcon.
        return switch (o) {
            case COLLECTIBLES -> new ItemStack(FactionCollectible.values()[0].item());
            case FLAG_STANDS -> FactionBanners.create(f, player.registryAccess());
            case PILLAGERS -> new ItemStack(Items.CROSSBOW);
        };
    }

    /** Icon for an objective's reward pick title row. */
    private static ItemStack seasonRewardIcon(FactionSeasonObjective o) {
        return new ItemStack(switch (o) {
            case COLLECTIBLES -> Items.DIAMOND_PICKAXE;
            case FLAG_STANDS -> Items.DIAMOND_CHESTPLATE;
            case PILLAGERS -> Items.DIAMOND_SWORD;
        });
    }

    // --- Flavor text ---

    /** Flavor text for a deployment panel, by dimension id. */
    private static String dimensionDescription(String id) {
        return switch (id) {
            case "overworld" -> "Pillagers dominate the landscape, kidnapping villagers and iron golems while the undead run rampant at night. Deploy, complete your tasks and make it out alive. But beware of other raiders, not everyone you meet is friendly.";
            case "nether" -> "The pillagers have opened a portal to a hostile hellscape in search of rare materials and valuable treasures. To have any hope we must reach these valuables first.";
            case "end" -> "Strange and mysterious islands floating through the void. A powerful and corrupted force affects all who live here.";
            case "deepdark" -> "An ancient city buried for centuries, unearthed by the pillagers' greed. Sealed by the pillagers' fear. No one truly knows what lies at the deepest depths.";
            case "lobby" -> "The last safe space for raiders. Trade with merchants, take on jobs, contribute to your faction, and meet up with fellow raiders.";
            case "phoenix" -> "Same as the Overworld, but for those who have been reborn. Same ground, same enemies, but every chest and every kill pays double.";
            // An unknown dimension id gives no flavor text.
            default -> "";
        };
    }

    /**
     * Event notes for a deployment panel. Night and bunker lines need a map with Overworld
     * content; the wanted raider line needs the map's raid level. The faction bounty and captured
     * merchant lines are added only for Overworld-content maps with global events.
     */
    private static String eventsNote(ServerPlayer player, String mapId) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return "";
        List<String> lines = new ArrayList<>();

        RaidMap map = RaidMapRegistry.get(mapId).orElse(null);
        boolean owContent = map != null && map.overworldContent();
        // Null when that raid level is not loaded. The night and bunker lines are then skipped,
        // and so is the wanted raider line.
        ServerLevel mapRaid = server.getLevel(ModDimensions.raidLevelKey(mapId));
        if (owContent && mapRaid != null
                && mapRaid.getDefaultClockTime() % 24000L >= 12000L) {
            lines.add("At night mobs are in greater numbers and may be more dangerous... and more lucrative.");
        }
        if (mapRaid != null && RaidData.get(mapRaid).wantedRaiderSeen()) {
            lines.add("A wanted raider has been seen wandering these lands. Proceed with caution, or take the contract from the Wanted board and hunt them down.");
        }
        // Night, bunker and global lines need Overworld content. Returning here also means map is
        // non-null at every later step, since owContent is false for a null map.
        if (!owContent) return String.join("\n\n", lines);
        // Bunker status for maps with Overworld content.
        if (mapRaid != null) {
            RaidData owData = RaidData.get(mapRaid);
            boolean anyDown = !owData.defeatedBunkers().isEmpty();
            // A failure rebuild picks between two messages depending on whether any bunker is
            // still down. Without a rebuild, a note is added only when some bunker has fallen.
            if (owData.bunkersRebuiltByFailure()) {
                lines.add(anyDown
                        ? "We eased off last raid and the pillagers rebuilt one of their bunkers. Its garrison and supplies have returned."
                        : "We failed to push the pillagers back last raid, so they have rebuilt and re-manned every bunker. Their garrisons and supplies have all returned.");
            } else if (anyDown) {
                lines.add("We're driving the pillagers back. The bunkers are starting to fall. Don't stop until every last one of them has been vanquished!");
            }
        }
        // map cannot be null here; see the early return for maps without Overworld content.
        if (!map.globalEvents()) return String.join("\n\n", lines);
        String bounty = factionBountyLine(player, server);
        if (!bounty.isEmpty()) lines.add(bounty);
        com.renrito.exfilcraft.data.RescueStatusData rescue =
                com.renrito.exfilcraft.data.RescueStatusData.get(server);
        if (rescue.merchantCaptured()) {
            lines.add(com.renrito.exfilcraft.lobby.MissingMerchant.deployPanelNote(rescue));
        }
        return String.join("\n\n", lines);
    }

    /** The faction's bounty note, or an empty string when there is none. */
    private static String factionBountyLine(ServerPlayer player, MinecraftServer server) {
        if (!ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get()) return "";
        Faction f = Faction.byId(ModAttachments.get(player).faction);
        if (f == null) return "";
        FactionCollectible want = FactionBountyData.get(server).forFaction(f);
        if (want == null) return "";
        return FactionOfficialDialogue.bountyNote(f, want);
    }

    // --- Rewards tab ---

    /** Reward for the flag stands that still held the player's banner when the raid ended. */
    private static void addFlagRewardOffer(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        if (!ExfilCraftConfig.FLAG_REWARD_ENABLED.get()) return;
        int stands = FlagStands.pendingReward(player);
        boolean has = stands > 0;
        // Each stand pays 2 bottles and 10 points. For example, 3 stands give 6 bottles and 30
        // points.
        int bottles = stands * 2;
        int points = stands * 10;
        String desc = has
                ? "Collect " + bottles + " Bottle o' Enchanting and " + points + " faction points for"
                + " the flag stands that still held your banner when the raid ended."
                : "Plant your faction's banners on the Overworld flag stands. Each one still holding your"
                + " banner when the raid window ends pays you 2 Bottles o' Enchanting and 10 faction"
                + " points, collected here. A tier banner pays double for every tier above the plain one.";
        offers.add(new PlotShopDataPayload.Offer(
                29, "Collect Flag Reward", desc, 0, true, has, false,
                false, "minecraft:textures/item/experience_bottle.png", !has,
                has ? "" : "No reward to collect", "rewards", "", ItemStack.EMPTY));
    }

    /**
     * Pillager banner trade-in: 1 Bottle o' Enchanting and 1 faction point per banner. Disabled
     * when the player has none.
     */
    private static void addPillagerBannerTradeIn(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        int pillagerBanners = countOminousBanners(player);
        offers.add(new PlotShopDataPayload.Offer(
                28, "Trade In Pillager Banners",
                "Trade each captured pillager banner for 1 Bottle o' Enchanting and 1 faction point. "
                        + "You have " + pillagerBanners + ".",
                0, true, pillagerBanners > 0, false,
                false, "minecraft:textures/item/experience_bottle.png",
                pillagerBanners == 0,
                pillagerBanners == 0 ? "No pillager banners" : "",
                "rewards", "", ItemStack.EMPTY));
    }

    // --- Offer builders ---

    /** A catalog entry's display offer: the item itself, its description, and its price. */
    private static PlotShopDataPayload.Offer catalogOffer(PlotShopCatalog.Entry e, int levels,
                                                          Set<String> starterIds, Set<String> claimedStarter) {
        ItemStack display = new ItemStack(e.item());
        String name = display.getHoverName().getString();
        boolean affordable = levels >= e.costLevels();
        // Only starter entries can sell out, once claimed. Affordability is judged separately
        // against levels.
        boolean soldOut = starterIds.contains(e.id()) && claimedStarter.contains(e.id());
        return new PlotShopDataPayload.Offer(
                7, name, catalogDescription(e.item(), e.qty(), name),
                e.costLevels(), affordable, !soldOut,
                false, false, "", soldOut,
                soldOut ? "Out of stock" : "",
                e.category(), e.id(), display);
    }

    /** Buy rows for the two Safe Pocket slots; slots already bought are left out. */
    private static void addSafePocketOffers(List<PlotShopDataPayload.Offer> offers, ServerPlayer player, int levels) {
        if (!ExfilCraftConfig.SAFE_POCKET_ENABLED.get()) return;
        com.renrito.exfilcraft.data.SafePocketData pk = ModAttachments.getPocket(player);
        if (!pk.slotABought) {
            int c1 = ExfilCraftConfig.SAFE_POCKET_UNLOCK_COST.get();
            offers.add(PlotShopDataPayload.Offer.plotIn("raid_gear", 6, "Safe Pocket Slot",
                    "A secure slot kept no matter what, even on a raid death.",
                    c1, levels >= c1, levels >= c1, false, false,
                    "exfilcraft:textures/item/safe_pocket.png", false, ""));
        }
        if (!pk.slotBBought) {
            int c2 = ExfilCraftConfig.SAFE_POCKET_SECOND_UNLOCK_COST.get();
            offers.add(PlotShopDataPayload.Offer.plotIn("raid_gear", 11, "Safe Pocket Slot II",
                    "A second secure slot, stacked above the first.",
                    c2, levels >= c2, levels >= c2, false, false,
                    "exfilcraft:textures/item/safe_pocket_ii.png", false, ""));
        }
    }

    // --- Faction giving ---

    private static final int[] FACTION_DONATE_TIERS = {10, 20, 30, 50};
    private static final int[] FACTION_EMERALD_DONATE_TIERS = {8, 16, 32, 64};
    /**
     * Matches the flat 4 per gem hard-coded in factionEmeraldDonationScore.
     */
    private static final int FACTION_EMERALD_DONATE_RATE = 4;
    // How many top donors are shown.
    private static final int TOP_DONORS_SHOWN = 10;

    /** Emerald cost of a cape pattern at a tier: 4, doubling with each tier. */
    public static int factionCapeCost(int tier) {
        // Negative tiers count as tier 0. Tier 2 costs 16. At tier 29 the int overflows to
        // negative, and shifts of 32 or more wrap, because Java masks the shift count.
        return 4 << Math.max(0, tier);
    }

    /** Cost of a faction banner at a tier: 1, doubling with each tier. */
    public static int factionBannerCost(int tier) {
        // Negative tiers count as tier 0. Tier 3 costs 8. Tier 31 gives Integer.MIN_VALUE, and
        // higher tiers wrap.
        return 1 << Math.max(0, tier);
    }

    /** The go-big bonus a levels offering adds to its banked score (0 / +3% / +10% / +25%). */
    private static double factionDonationBonus(int levels) {
        // Exact matches only. For example, 25 levels earns no bonus.
        return levels == 20 ? 0.03 : levels == 30 ? 0.10 : levels == 50 ? 0.25 : 0.0;
    }

    /**
     * Score a levels offering carries: the total experience for that many levels (the vanilla
     * piecewise formula with breakpoints at 16 and 31), plus the go-big bonus.
     */
    private static int factionDonationScore(int levels) {
        int xp;
        // 10 levels give 100 + 60 = 160 xp, and 16 levels give 352.
        if (levels <= 16) xp = levels * levels + 6 * levels;
        else if (levels <= 31) xp = (int) Math.round(2.5 * levels * levels - 40.5 * levels + 360);
        else xp = (int) Math.round(4.5 * levels * levels - 162.5 * levels + 2220);
        // 30 levels give 1395 xp, times 1.10 is 1534.5, which rounds to 1535. Math.round rounds
        // halves up.
        return (int) Math.round(xp * (1.0 + factionDonationBonus(levels)));
    }

    /** The go-big bonus a big emerald offering adds on top of the base 4/gem (0% / +10% / +25% / +50%). */
    private static double factionEmeraldDonationBonus(int emeralds) {
        return emeralds == 16 ? 0.10 : emeralds == 32 ? 0.25 : emeralds == 64 ? 0.50 : 0.0;
    }

    /** Score an emeralds offering carries: a flat 4 per gem, plus the go-big bonus. */
    private static int factionEmeraldDonationScore(int emeralds) {
        // 64 emeralds score 64 × 4 × 1.5 = 384. 16 emeralds score 64 × 1.1 = 70.4, which rounds to
        // 70. 32 emeralds score 160. 10 emeralds get no bonus and score 40.
        return (int) Math.round(emeralds * 4 * (1.0 + factionEmeraldDonationBonus(emeralds)));
    }

}
