package com.renrito.exfilcraft.network;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionBanners;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public final class ServerPayloadHandlers {

    /** Level amounts offered as faction donation tiers. */
    private static final int[] FACTION_DONATE_TIERS = {10, 20, 30, 50};

    /** Emerald amounts accepted as faction donation tiers. */
    private static final int[] FACTION_EMERALD_DONATE_TIERS = {8, 16, 32, 64};

    /** Faction shop offers: join, donations, scores, top contributions, banners, capes and switching. */
    private static void addFactionOffers(List<PlotShopDataPayload.Offer> offers,
                                         ServerPlayer player, int levels) {
        PlayerHomeData data = ModAttachments.get(player);
        Faction current = Faction.byId(data.faction);
        net.minecraft.core.RegistryAccess ra = player.level().registryAccess();
        // Players with no faction see only the join rows, one per faction. Everything below
        // assumes a current faction.
        if (current == null) {
            // The 32-emerald join price must match the check and charge in case 23.
            boolean afford = countEmeralds(player) >= 32;
            for (Faction f : Faction.values()) {
                offers.add(new PlotShopDataPayload.Offer(23, "Join " + f.displayName(),
                        "Join the " + f.displayName() + " faction (one-time) for "
                            + com.renrito.exfilcraft.util.Emeralds.count(32)
                            + ". Grants a " + f.displayName() + " banner.",
                        0, afford, afford, true, false, "", !afford,
                        afford ? "" : "Not enough emeralds", "factions", f.id(), bannerIcon(f, ra)));
            }
            return;
        }
        // The level cost grows by 10 with every switch, e.g. 0 switches gives 30 levels and 2
        // switches gives 50. Negative counts are clamped to 0. This must stay in step with the
        // cost charged in case 24.
        int switchCost = 30 + 10 * Math.max(0, data.factionSwitches);
        int emeralds = countEmeralds(player);
        boolean affordBanner = emeralds >= 1;
        // Donations is a category tile opening the level donation tiers.
        offers.add(new PlotShopDataPayload.Offer(63, "Donations",
                "Trade experience levels for " + current.displayName() + " faction score. Open to see the tiers; a bigger single donation is worth more.",
                0, true, true, false, false,
                "minecraft:textures/item/experience_bottle.png", false, "", "factions", "factions/donations", ItemStack.EMPTY));
        // One row per level donation tier.
        for (int amt : FACTION_DONATE_TIERS) {
            boolean afford = levels >= amt;
            int gain = factionDonationScore(amt);
            // The bonus fraction is turned into a rounded percent, e.g. 0.125 becomes 13. A zero
            // bonus adds no text.
            int bonusPct = (int) Math.round(factionDonationBonus(amt) * 100);
            String bonusTxt = bonusPct > 0 ? " (+" + bonusPct + "% bonus)" : "";
            offers.add(new PlotShopDataPayload.Offer(26, "Donate " + amt + " Levels",
                    "Donate " + amt + " levels \u2192 +" + gain + " " + current.displayName() + " faction score"
                    + bonusTxt + ".", amt, afford, afford, false, false,
                    "minecraft:textures/item/experience_bottle.png", !afford,
                    afford ? "" : "Not enough levels", "factions/donations", Integer.toString(amt), ItemStack.EMPTY));
        }
        offers.add(new PlotShopDataPayload.Offer(27, "View Faction Scores",
                factionScoreText(player), 0, true, true, false, false, "minecraft:textures/item/book.png", false, "", "factions", "", ItemStack.EMPTY));
        // Top contributors within the player's own faction.
        offers.add(new PlotShopDataPayload.Offer(36, "View Top Contributions",
                factionDonorText(player, current), 0, true, true, false, false, "minecraft:textures/item/writable_book.png", false, "", "factions", "", ItemStack.EMPTY));
        // Faction capes, one per tier: always listed, locked until the player's contributed
        // faction points reach the tier's threshold.
        net.minecraft.server.MinecraftServer capeSrv = player.level().getServer();
        // Without a server, points count as 0, so only the always-earned tier 0 is unlocked.
        long capePoints = capeSrv == null ? 0
            : com.renrito.exfilcraft.faction.FactionDonationData.get(capeSrv).totalFor(player.getUUID());
        int capeEmeralds = countEmeralds(player);
        // Accumulate banners and capes separately so all banners are listed before all capes,
        // each group base-then-by-tier.
        java.util.List<PlotShopDataPayload.Offer> bannerRows = new java.util.ArrayList<>();
        java.util.List<PlotShopDataPayload.Offer> capeRows = new java.util.ArrayList<>();
        // The bound is inclusive. Tier 0 is the base cape, and tiers 1 to count() are the
        // point-gated ones.
        for (int tier = 0; tier <= com.renrito.exfilcraft.faction.CapeTiers.count(); tier++) {
            int need = tier == 0 ? 0 : com.renrito.exfilcraft.faction.CapeTiers.thresholdFor(tier);
            // The base tier has no threshold and is always earned.
            boolean earned = tier == 0 || capePoints >= need;
            net.minecraft.world.item.Item capeItemT = ModItems.capeFor(current, tier);
            // Stops at the first tier with no cape item, so neither that tier nor any higher one
            // gets a cape or banner row.
            if (capeItemT == null) break;
            ItemStack capeIcon = new ItemStack(capeItemT);
            String tierName = tier == 0 ? "" : " " + com.renrito.exfilcraft.faction.CapeTiers.roman(tier);
            int capeCost = factionCapeCost(tier);
            boolean affordCape = capeEmeralds >= capeCost;
            // A row is buyable only when it is both unlocked and affordable. The reason text
            // reports the unlock gate before cost.
            boolean capeBuyable = earned && affordCape;
            String capeDesc;
            if (tier == 0) {
                capeDesc = "A spare " + current.displayName() + " faction cape, the one you were given for joining."
                    + " Costs " + com.renrito.exfilcraft.util.Emeralds.count(capeCost)
                    + ". Equip it in the cape slot above your safe pockets.";
            } else if (earned) {
                capeDesc = "A spare " + current.displayName() + " faction cape" + tierName
                    + ", unlocked by contributing " + need + " faction points. Costs "
                    + com.renrito.exfilcraft.util.Emeralds.count(capeCost)
                    + ". Equip it in the cape slot above your safe pockets.";
            } else {
                capeDesc = "Contribute " + need + " faction points to your faction, from any source, to unlock this cape (" + capePoints + "/" + need + ").";
            }
            // Action 38 is handled by case 38, which parses the tier string passed here as its
            // arg.
            capeRows.add(new PlotShopDataPayload.Offer(38, "Buy " + current.displayName() + " Cape" + tierName,
                    capeDesc, 0, capeBuyable, capeBuyable, false, false, "",
                    !capeBuyable, earned ? (affordCape ? "" : "Not enough emeralds")
                                         : "Not enough faction contributions",
                    "factions", Integer.toString(tier), capeIcon));
            // A banner alongside each cape: the plain faction banner at the base tier, and a
            // banner in that tier's colours above it, gated by the same threshold as the cape.
            if (tier == 0) {
                bannerRows.add(new PlotShopDataPayload.Offer(25, "Buy " + current.displayName() + " Banner",
                        "Buy another " + current.displayName() + " faction banner for "
                            + com.renrito.exfilcraft.util.Emeralds.count(1) + ".",
                        0, affordBanner, affordBanner, false, false, "", !affordBanner,
                        affordBanner ? "" : "Not enough emeralds", "factions", "", bannerIcon(current, ra)));
            } else {
                ItemStack tierBanner = FactionBanners.create(current, tier, ra);
                // A tier whose banner cannot be built gets no banner row, but its cape row is
                // still listed.
                if (tierBanner != null) {
                    int tierBannerCost = factionBannerCost(tier);
                    boolean affordTierBanner = capeEmeralds >= tierBannerCost;
                    boolean tierBannerBuyable = earned && affordTierBanner;
                    String tierBannerDesc = earned
                        ? "Your " + current.displayName() + " cape" + tierName + " as a banner. Plant it on a raid"
                            + " flag stand or fly it at home. Costs "
                            + com.renrito.exfilcraft.util.Emeralds.count(tierBannerCost) + "."
                        : "Contribute " + need + " faction points to your faction, from any source, to unlock this banner"
                            + " (" + capePoints + "/" + need + ").";
                    // Action 79 is handled by case 79, which parses this tier string.
                    bannerRows.add(new PlotShopDataPayload.Offer(79,
                        "Buy " + current.displayName() + " Banner" + tierName,
                        tierBannerDesc, 0, tierBannerBuyable, tierBannerBuyable, false, false, "",
                        !tierBannerBuyable, earned ? (affordTierBanner ? "" : "Not enough emeralds")
                                                   : "Not enough faction contributions",
                        "factions", Integer.toString(tier), tierBanner));
                }
            }
        }
        // Banners are added before capes, so every banner row precedes every cape row regardless
        // of tier.
        offers.addAll(bannerRows);
        offers.addAll(capeRows);
        // "Change Faction" is a category tile opening the per-faction switch rows below;
        // its icon is the banner of the first other faction.
        Faction switchIconFaction = null;
        // The icon is taken from the first faction in enum order that is not the current one. With
        // only one faction the icon stays empty.
        for (Faction f : Faction.values()) if (f != current) { switchIconFaction = f; break; }
        offers.add(new PlotShopDataPayload.Offer(63, "Change Faction",
                "Leave " + current.displayName() + " for another faction. Open to see them. Switching costs "
                    + com.renrito.exfilcraft.util.Emeralds.count(64) + " plus " + switchCost
                    + " levels, and wipes what you have contributed to " + current.displayName() + ".",
                0, true, true, false, false, "", false, "", "factions", "factions/switch",
                switchIconFaction == null ? ItemStack.EMPTY : bannerIcon(switchIconFaction, ra)));
        for (Faction f : Faction.values()) {
            if (f != current) {
                // Affordability is the same for every target faction, and the reason names the
                // missing levels before the missing emeralds.
                boolean affordLevels = levels >= switchCost;
                boolean affordEmeralds = emeralds >= 64;
                boolean afford = affordLevels && affordEmeralds;
                String reason = affordLevels ? (affordEmeralds ? "" : "Not enough emeralds") : "Not enough levels";
                // The level cost shown on the row is switchCost, the same value case 24 charges.
                offers.add(new PlotShopDataPayload.Offer(24, "Switch to " + f.displayName(),
                        "Leave " + current.displayName() + " and join " + f.displayName() + ". Costs "
                            + com.renrito.exfilcraft.util.Emeralds.count(64)
                            + " plus levels; the level cost rises +10 each switch.",
                        switchCost, afford, afford, true, false, "", !afford, reason,
                        "factions/switch", f.id(), bannerIcon(f, ra)));
            }
        }
    }

    /** The faction's flat flag banner item as a display icon, or empty if it can't be built. */
    private static ItemStack bannerIcon(Faction f, net.minecraft.core.RegistryAccess ra) {
        ItemStack s = FactionBanners.create(f, ra);
        return s == null ? ItemStack.EMPTY : s;
    }

    /** Global faction scores, highest first. */
    private static String factionScoreText(ServerPlayer player) {
        net.minecraft.server.MinecraftServer server = player.level().getServer();
        if (server == null) return "Faction scores unavailable.";
        com.renrito.exfilcraft.faction.FactionScoreData scores =
            com.renrito.exfilcraft.faction.FactionScoreData.get(server);
        StringBuilder sb = new StringBuilder("Global faction scores:\n");
        java.util.List<Faction> ranked = java.util.Arrays.asList(Faction.values());
        // Values() hands back a fresh array, so sorting this list view in place never disturbs the
        // enum's own order. The list is fixed-size, but sorting is allowed on it.
        ranked.sort(java.util.Comparator.comparingLong(scores::scoreOf).reversed());
        for (Faction f : ranked) {
            sb.append(f.displayName()).append(": ").append(scores.scoreOf(f)).append('\n');
        }
        return sb.toString();
    }

    /** Top contributors this season -- an overall board, or one faction's own when
     *  {@code scope} is set. */
    private static String factionDonorText(ServerPlayer player,
                                           com.renrito.exfilcraft.faction.Faction scope) {
        net.minecraft.server.MinecraftServer server = player.level().getServer();
        if (server == null) return "Top contributions unavailable.";
        com.renrito.exfilcraft.faction.FactionDonationData donors =
            com.renrito.exfilcraft.faction.FactionDonationData.get(server);
        String heading = scope != null
            ? "Top " + scope.displayName() + " contributions this season:"
            : "Top contributions this season:";
        // Scope the board to one faction, or leave it null for an overall top-10.
        java.util.List<java.util.Map.Entry<String, Long>> top =
            donors.topSeasonDonorsIn(scope != null ? scope.id() : null, 10);
        // An empty board still shows the heading, followed by a prompt instead of rows.
        if (top.isEmpty()) return heading + "\nNo contributions yet. Earn faction points to appear here.";
        StringBuilder sb = new StringBuilder(heading).append('\n');
        for (java.util.Map.Entry<String, Long> e : top) {
            sb.append(donorName(server, e.getKey()));
            // Overall board only: tag the donor with their faction.
            if (scope == null) {
                com.renrito.exfilcraft.faction.Faction fac =
                    com.renrito.exfilcraft.faction.Faction.byId(donors.factionOf(e.getKey()));
                if (fac != null) sb.append(" [").append(fac.displayName()).append(']');
            }
            sb.append(": ").append(e.getValue()).append('\n');
        }
        return sb.toString();
    }

    /** Resolve a donor uuid to a name: the online player first, then the server's
     *  name cache, then a short fallback. */
    private static String donorName(net.minecraft.server.MinecraftServer server, String uuidStr) {
        try {
            java.util.UUID uuid = java.util.UUID.fromString(uuidStr);
            ServerPlayer online = server.getPlayerList().getPlayer(uuid);
            // An online player's live profile name is used before the name cache.
            if (online != null) return online.getGameProfile().name();
            java.util.Optional<net.minecraft.server.players.NameAndId> cached =
                server.services().nameToIdCache().get(uuid);
            if (cached.isPresent()) {
                String n = cached.get().name();
                if (n != null && !n.isEmpty()) return n;
            }
            // Shows the first eight characters of the uuid string when no name is known.
            return "Player " + uuidStr.substring(0, 8); // no profile known yet
        } catch (IllegalArgumentException ex) {
            return "Unknown";
        }
    }

    // ------------------------------------------------------------------ //
    //  Actions

    private static void handleFactionAction(ServerPlayer player,
                                             net.minecraft.server.MinecraftServer server,
                                             int action, String arg) {
        PlayerHomeData data = ModAttachments.get(player);
        Faction current = Faction.byId(data.faction);
        switch (action) {
            case 23 -> {
                if (current != null) {
                    player.sendSystemMessage(Component.literal("Use Switch Faction to change."), false);
                } else {
                    Faction f = Faction.byId(arg);
                    // An unknown faction id just refreshes the shop. Returning here avoids a
                    // second refresh at the end.
                    if (f == null) { sendShopData(player); return; }
                    if (countEmeralds(player) < 32) {
                        player.sendSystemMessage(Component.literal("You need " + com.renrito.exfilcraft.util.Emeralds.count(32) + "."), false);
                    } else if (!tryGrantBanner(player, f)) {
                        // banner not granted; nothing is charged
                    } else {
                        // Charging happens only after the grant succeeds, so a failed grant costs
                        // nothing.
                        consumeEmeralds(player, 32);
                        data.faction = f.id();
                        // The attachment is written back after mutation so the new faction is
                        // stored on the player.
                        player.setData(ModAttachments.HOME_DATA.get(), data);
                        // Runs after the faction is stored, because it reads the faction from the
                        // attachment.
                        refreshCapeFaction(player);
                        Achievements.grant(player, "market/colours_to_the_mast");
                        player.sendSystemMessage(Component.literal("Joined the " + f.displayName() + " faction!"), false);
                    }
                }
            }
            case 24 -> {
                if (current == null) { sendShopData(player); return; }
                Faction f = Faction.byId(arg);
                // Switching to the faction already held is treated like an invalid target.
                if (f == null || f == current) { sendShopData(player); return; }
                // Same formula as the shop's displayed switch cost, recomputed here so the charge
                // follows the player's current switch count.
                int cost = 30 + 10 * Math.max(0, data.factionSwitches);
                if (player.experienceLevel < cost) {
                    player.sendSystemMessage(Component.literal("You need " + cost + " levels."), false);
                } else if (countEmeralds(player) < 64) {
                    player.sendSystemMessage(Component.literal("You need " + com.renrito.exfilcraft.util.Emeralds.count(64) + "."), false);
                } else if (!tryGrantBanner(player, f)) {
                    // banner not granted; keep the old faction
                } else {
                    // Levels and emeralds are taken only after both checks and the banner grant
                    // have passed.
                    player.giveExperienceLevels(-cost);
                    consumeEmeralds(player, 64);
                    data.faction = f.id();
                    // The increment raises the next switch's level cost by 10.
                    data.factionSwitches++;
                    player.setData(ModAttachments.HOME_DATA.get(), data);
                    // Switching wipes the player's contributions.
                    com.renrito.exfilcraft.faction.FactionDonationData.get(server).resetPlayer(player.getUUID());
                    refreshCapeFaction(player);
                    player.sendSystemMessage(Component.literal("Switched to the " + f.displayName() + " faction!"), false);
                }
            }
            case 25 -> {
                if (current == null) { sendShopData(player); return; }
                if (countEmeralds(player) < 1) {
                    player.sendSystemMessage(Component.literal("You need " + com.renrito.exfilcraft.util.Emeralds.count(1) + "."), false);
                } else if (!tryGrantBanner(player, current)) {
                    // banner not granted; nothing is charged
                } else {
                    consumeEmeralds(player, 1);
                    player.sendSystemMessage(Component.literal(current.displayName() + " banner purchased."), false);
                }
            }
            case 26 -> {
                if (current == null) { sendShopData(player); return; }
                int amt;
                try { amt = Integer.parseInt(arg); } catch (NumberFormatException e) { sendShopData(player); return; }
                // These literals must match FACTION_DONATE_TIERS, or the shop would list tiers the
                // server rejects.
                if (amt != 10 && amt != 20 && amt != 30 && amt != 50) { sendShopData(player); return; }
                if (player.experienceLevel < amt) {
                    player.sendSystemMessage(Component.literal("You need " + amt + " levels."), false);
                } else {
                    // Levels are removed before the score is added, and the check above guarantees
                    // enough levels.
                    player.giveExperienceLevels(-amt);
                    int gain = factionDonationScore(amt);
                    com.renrito.exfilcraft.faction.FactionPoints.add(server, current, gain, player);
                    // Record the donated levels for this player.
                    com.renrito.exfilcraft.faction.FactionDonationData
                        .get(server).addLevels(player.getUUID(), amt);
                    // Leader banners are refreshed after every score change, for both level and
                    // emerald donations.
                    com.renrito.exfilcraft.faction.FactionLeaderBanners.update(server);
                    int bonusPct = (int) Math.round(factionDonationBonus(amt) * 100);
                    player.sendSystemMessage(Component.literal("Donated +" + gain + " score to "
                        + current.displayName() + (bonusPct > 0 ? " (+" + bonusPct + "% bonus)!" : "!")), false);
                }
            }
            case 45 -> {
                if (current == null) { sendShopData(player); return; }
                int amt;
                try { amt = Integer.parseInt(arg); } catch (NumberFormatException e) { sendShopData(player); return; }
                boolean knownTier = false;
                // Emerald donations are validated against the array itself, so only listed amounts
                // are accepted.
                for (int t : FACTION_EMERALD_DONATE_TIERS) if (t == amt) { knownTier = true; break; }
                if (!knownTier) { sendShopData(player); return; }
                if (countEmeralds(player) < amt) {
                    player.sendSystemMessage(Component.literal("You need " + com.renrito.exfilcraft.util.Emeralds.count(amt) + "."), false);
                } else {
                    consumeEmeralds(player, amt);
                    int gain = factionEmeraldDonationScore(amt);
                    com.renrito.exfilcraft.faction.FactionPoints.add(server, current, gain, player);
                    com.renrito.exfilcraft.faction.FactionLeaderBanners.update(server);
                    int bonusPct = (int) Math.round(factionEmeraldDonationBonus(amt) * 100);
                    player.sendSystemMessage(Component.literal("Donated +" + gain + " score to "
                        + current.displayName() + (bonusPct > 0 ? " (+" + bonusPct + "% bonus)!" : "!")), false);
                }
            }
            case 38 -> {
                if (current == null) { sendShopData(player); return; }
                int tier;
                // A non-numeric argument is treated as tier 1, so it still goes through the same
                // range and point checks.
                try { tier = Integer.parseInt(arg); } catch (NumberFormatException ex) { tier = 1; }
                // Tier 0 is allowed here because the base cape is bought through this action.
                // Tiered banners start at 1 in case 79, because the plain banner is action 25.
                if (tier < 0 || tier > com.renrito.exfilcraft.faction.CapeTiers.count()) {
                    sendShopData(player); return;
                }
                // Faction-point gate: you must have contributed enough points to your faction.
                long points = com.renrito.exfilcraft.faction.FactionDonationData
                    .get(server).totalFor(player.getUUID());
                int need = tier == 0 ? 0 : com.renrito.exfilcraft.faction.CapeTiers.thresholdFor(tier);
                // The server checks the point gate itself, independent of the locked flag sent in
                // the shop offer.
                if (points < need) {
                    player.sendSystemMessage(Component.literal("Contribute " + need + " faction points first ("
                        + points + "/" + need + ")."), false);
                    // A failed gate resends the shop right away and returns, skipping the refresh
                    // at the end.
                    sendShopData(player);
                    return;
                }
                // Mint the spare faction cape for the chosen tier.
                net.minecraft.world.item.Item capeItemT = ModItems.capeFor(current, tier);
                if (capeItemT == null) { sendShopData(player); return; }
                ItemStack cape = new ItemStack(capeItemT);
                int capeCost = factionCapeCost(tier);
                if (countEmeralds(player) < capeCost) {
                    player.sendSystemMessage(Component.literal("A cape costs " + com.renrito.exfilcraft.util.Emeralds.count(capeCost) + "."), false);
                } else if (!ensureRoom(player, cape)) {
                    // no room for the faction cape; keep the emeralds
                    player.sendSystemMessage(Component.literal("Your inventory is full."), false);
                } else {
                    consumeEmeralds(player, capeCost);
                    ItemHandlerHelper.giveItemToPlayer(player, cape);
                    Achievements.grant(player, "market/colours_flying");
                    // Bind the cape slot to the player's faction at claim time.
                    com.renrito.exfilcraft.data.CapeSlotData cs = ModAttachments.getCape(player);
                    // Compares against the stored id and only writes the attachment when it
                    // actually differs.
                    if (!cs.factionId.equals(current.id())) {
                        cs.factionId = current.id();
                        player.setData(ModAttachments.CAPE_SLOT.get(), cs);
                    }
                    player.sendSystemMessage(Component.literal(current.displayName() + " cape claimed!"), false);
                }
            }
            case 79 -> {
                // Tiered faction banner; arg is the tier, gated like the tiered capes.
                if (current == null) { sendShopData(player); return; }
                int tier;
                try { tier = Integer.parseInt(arg); } catch (NumberFormatException ex) { tier = 1; }
                if (tier < 1 || tier > com.renrito.exfilcraft.faction.CapeTiers.count()) {
                    sendShopData(player); return;
                }
                long bannerPoints = com.renrito.exfilcraft.faction.FactionDonationData
                    .get(server).totalFor(player.getUUID());
                int bannerNeed = com.renrito.exfilcraft.faction.CapeTiers.thresholdFor(tier);
                if (bannerPoints < bannerNeed) {
                    player.sendSystemMessage(Component.literal("Contribute " + bannerNeed + " faction points first ("
                        + bannerPoints + "/" + bannerNeed + ")."), false);
                    sendShopData(player);
                    return;
                }
                net.minecraft.world.item.ItemStack tierBanner = FactionBanners.create(
                    current, tier, player.level().registryAccess());
                // Both null and empty stacks are refused, so nothing is charged for a banner that
                // cannot be built.
                if (tierBanner == null || tierBanner.isEmpty()) { sendShopData(player); return; }
                int tierBannerCost = factionBannerCost(tier);
                if (countEmeralds(player) < tierBannerCost) {
                    player.sendSystemMessage(Component.literal("You need "
                        + com.renrito.exfilcraft.util.Emeralds.count(tierBannerCost) + "."), false);
                } else if (!ensureRoom(player, tierBanner)) {
                    // no room for the faction banner; keep the emeralds
                } else {
                    consumeEmeralds(player, tierBannerCost);
                    ItemHandlerHelper.giveItemToPlayer(player, tierBanner);
                    player.sendSystemMessage(Component.literal(tierBanner.getHoverName().getString() + " purchased."), false);
                }
            }
            default -> { /* unknown faction action: just refresh */ }
        }
        // Every path that falls through the switch ends here, and each early return has already
        // sent the shop data, so the client gets exactly one refresh per action.
        sendShopData(player);
    }

    // ------------------------------------------------------------------ //

    /** Keep the cape slot's faction matched to the player's current faction. */
    public static void refreshCapeFaction(ServerPlayer player) {
        String faction = ModAttachments.get(player).faction;
        // A player with no faction is stored as an empty id, so the equals comparison below never
        // runs against null.
        if (faction == null) faction = "";
        com.renrito.exfilcraft.data.CapeSlotData cs = ModAttachments.getCape(player);
        // Writes back only on a change, and it keeps the cape slot matched after joining or
        // switching.
        if (!cs.factionId.equals(faction)) {
            cs.factionId = faction;
            player.setData(ModAttachments.CAPE_SLOT.get(), cs);
        }
    }
}
