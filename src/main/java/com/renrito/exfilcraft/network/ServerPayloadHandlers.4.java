package com.renrito.exfilcraft.network;
import com.renrito.exfilcraft.blocklist.BlockedPlayers;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.dimension.PlotModeRegistry;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.friend.FriendRow;
import com.renrito.exfilcraft.quest.QuestUnlocks;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.shop.DailyDeals;
import com.renrito.exfilcraft.shop.DailyQuests;
import com.renrito.exfilcraft.shop.PlotShopCatalog;
import com.renrito.exfilcraft.squad.ResidentSquad;
import com.renrito.exfilcraft.squad.Squad;
import com.renrito.exfilcraft.squad.SquadManager;
import com.renrito.exfilcraft.util.Emeralds;
import com.renrito.exfilcraft.villager.PlotJobs;
import com.renrito.exfilcraft.villager.ResidentRow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ServerPayloadHandlers {

    /**
     * Players whose UUID is in this set get the faction shop instead of the plot shop. The check
     * runs before any plot data is read.
     */
    private static final Set<UUID> FACTION_SHOP = new HashSet<>();

    /**
     * Describes the plot the player is standing on: its home level, the owner and the owner's
     * data, and whether this player owns it and may expand it.
     */
    private record PlotCtx(ServerLevel home, UUID ownerUuid, ServerPlayer owner, PlayerHomeData ownerData,
                           boolean isOwner, boolean canExpand) {}

    /** Builds the plot-shop offer list for the player and sends it to their client. */
    public static void sendShopData(ServerPlayer player) {
        // Faction-shop players return here, so nothing below is built or sent for them.
        if (FACTION_SHOP.contains(player.getUUID())) { sendFactionShopData(player); return; }
        int levels = player.experienceLevel;
        int max = ExfilCraftConfig.MAX_ISLAND_SIZE.get();

        PlotCtx ctx = resolvePlotCtx(player);
        // When no plot context resolves, the player's own home data stands in. The plot index is
        // then 0, and every owner-only action below is locked.
        PlayerHomeData data = ctx != null ? ctx.ownerData() : ModAttachments.get(player);
        // The plot the player stands on drives the Residents list and the expansion tiers.
        // canExpand gates the expansion tiers, and canReroll limits re-rolls to the owner.
        int plotIdx = ctx == null ? 0 : plotIndexUnder(player, data);
        // Size always comes from the plot under the player, so the expansion tiers, the resident
        // cap and the sent payload all agree.
        int size = data.plotSizeAt(plotIdx);
        boolean canExpand = ctx != null && ctx.canExpand();
        boolean canReroll = ctx != null && ctx.isOwner();
        // One lock text is shared by the expansion tiers and both re-roll rows.
        String plotLockReason = "Squad leader only";

        List<PlotShopDataPayload.Offer> offers = new ArrayList<>();

        // --- Expansion (hub folder: opens to the 4 expansion tiers) ---
        offers.add(PlotShopDataPayload.Offer.folder(63, "Expansion",
                "Grow your plot outward. Open to see the expansion tiers.", "plot", "plot/expansion"));

        // --- Plot: residents hub (opens to one row per resident; locked when empty) ---
        if (ctx != null) PlotResidents.reconcile(ctx.home(), ctx.ownerUuid(), data, plotIdx);
        // This count is taken after reconcile has run on the same plot. Without a plot context it
        // is 0, which locks the Residents folder.
        int residents = ctx == null ? 0 : PlotResidents.population(ctx.home().getServer(), ctx.ownerUuid(), plotIdx);
        offers.add(PlotShopDataPayload.Offer.folder(63, "Residents",
                "Everyone living on this plot: their job, health, food and gear.", "plot", "plot/residents",
                residents == 0, "Nobody lives here yet"));
        if (ctx != null) {
            for (Villager v
                    : PlotResidents.list(ctx.home(), data, plotIdx)) {
                // Villagers the list returns that are not PlotVillagerEntity get no row.
                if (v instanceof PlotVillagerEntity pv) {
                    ResidentRow row =
                            ResidentRow.of(pv, player);
                    // Residents without a custom name all show as "Resident".
                    String name = pv.hasCustomName() ? pv.getCustomName().getString() : "Resident";
                    // Lead with the job and roll the sleep signals into one suffix.
                    String job = row.employed()
                            ? capitalise(row.professionPath()) : "Unemployed";
                    // needsSleep wins over tiredness. Tiredness 0 adds no suffix, 1 and 2 add
                    // their own words, and any other value, including negatives, reads "Spent".
                    String rest = row.needsSleep() ? " · Desperately needs sleep"
                            : switch (row.tiredness()) {
                                case 0 -> "";
                                case 1 -> " · Tired";
                                case 2 -> " · Exhausted";
                                default -> " · Spent";
                            };
                    String detail = job + rest;
                    // row.encode() carries the resident's data; the icon is the resident's job item.
                    offers.add(PlotShopDataPayload.Offer.itemPriced("plot/residents", 64, name, detail,
                            0, row.encode(), true, true, false, "", pv.getItemBySlot(PlotJobs.SLOT).copy()));
                }
            }
        }

        // Tiers 1 to 4 are always listed. Each one is priced and checked on its own, not on top of
        // the others.
        for (int t = 1; t <= 4; t++) {
            int perSide = tierSize(t);
            // Growing by perSide on every side adds twice that to each dimension. For example,
            // perSide 3 gives inc 6.
            int inc = perSide * 2;
            int cost = tierCost(t);
            // Reaching max exactly is allowed. With size 20, inc 4 and max 24, 24 <= 24 fits. The
            // row then shows as affordable whenever levels cover the cost, but it is only
            // clickable if it also fits.
            boolean fits = size + inc <= max;
            offers.add(PlotShopDataPayload.Offer.plotIn("plot/expansion", t, "Expand +" + perSide + " per side",
                    "Grows your plot by " + perSide + " block(s) on every side (+" + inc + " to each dimension).",
                    cost, levels >= cost, levels >= cost && fits, true, false, "", !canExpand,
                    !canExpand ? plotLockReason : ""));
        }

        // --- Home-dimension plots ---
        // In your own home dimension the plot you last visited is marked as "here"; elsewhere
        // that plot offers a way back.
        PlayerHomeData mine = ModAttachments.get(player);
        // Plot travel, naming, home, monster mode and plot buying are only offered once the
        // player's home exists.
        if (mine.homeCreated) {
            // The player must be in a home level and must also own it. A friend's home dimension
            // counts as elsewhere.
            boolean onOwnHome = ModDimensions.isHomeLevel(player.level().dimension())
                    && player.getUUID().equals(ModDimensions.homeOwner(player.level().dimension()));
            for (int i = 0; i < mine.plotCount(); i++) {
                // On your own home, the last visited plot is the one you stand on. It is marked
                // "here" and disabled. Away from home, that same plot becomes the return row
                // instead.
                boolean current = onOwnHome && i == mine.lastVisitedPlot;
                boolean isReturn = !onOwnHome && i == mine.lastVisitedPlot;
                String custom = mine.plotName(i);
                // A null or empty custom name falls back to a 1-based label, so index 0 reads
                // "Plot 1".
                String base = custom != null && !custom.isEmpty() ? custom : "Plot " + (i + 1);
                // The home marker goes on before " — here", so a current home plot reads "...
                // (Home) — here".
                if (i == mine.homeIndex()) base += " (Home)";
                String label = base + (current ? " — here" : "");
                offers.add(new PlotShopDataPayload.Offer(19, label,
                        isReturn ? "Return to the plot you left." : "Teleport to this plot.",
                        0, true, !current, false, true, "", current,
                        current ? "You're here" : "", "plot", Integer.toString(i), ItemStack.EMPTY));
            }
            // Name the plot you're currently standing on (any of your plots in your home dim).
            int nameCost = HomeDimensionManager.plotNameCost();
            // The reason checks location first: off your home it says "Not your plot" even when
            // levels are also short.
            boolean affordName = levels >= nameCost;
            boolean canName = onOwnHome && affordName;
            String nameReason = !onOwnHome ? "Not your plot" : (affordName ? "" : "Not enough levels");
            offers.add(new PlotShopDataPayload.Offer(21, "Name This Plot",
                    "Give the plot you're standing in a custom name (shown in this list).", nameCost,
                    affordName, canName, false, false, "", !canName, nameReason, "plot", "", ItemStack.EMPTY));
            // Set the plot you're standing on as your home plot: the one friends visit while you're
            // offline.
            int homeCost = HomeDimensionManager.plotHomeAssignCost();
            boolean affordHome = levels >= homeCost;
            // lastVisitedPlot stands in for the plot being stood on, so this is only meaningful
            // while onOwnHome.
            boolean alreadyHome = onOwnHome && mine.lastVisitedPlot == mine.homeIndex();
            boolean canHome = onOwnHome && !alreadyHome && affordHome;
            // Reasons go in this order: location, then already home, then levels.
            String homeReason = !onOwnHome ? "Not your plot" : alreadyHome ? "Already your home plot"
                    : (affordHome ? "" : "Not enough levels");
            offers.add(new PlotShopDataPayload.Offer(39, "Set This Plot as Home",
                    "Set the plot you're standing in as the one friends visit while you're offline. "
                            + "(Returning from a raid still lands you on the plot you deployed from.)",
                    homeCost, affordHome, canHome, false, false, "", !canHome, homeReason,
                    "plot", "", ItemStack.EMPTY));
            // Peaceful / Hostile toggle: reads the current mode and switches it on click. Free, and
            // only usable in your own home dimension.
            boolean hostile = onOwnHome && player.level().getServer() != null
                    && PlotModeRegistry.get(player.level().getServer()).hostileHome(player.getUUID());
            // Off your own home, hostile is forced false, so the row reads Peaceful there whatever
            // the stored mode is.
            offers.add(new PlotShopDataPayload.Offer(80,
                    hostile ? "Monsters: Hostile" : "Monsters: Peaceful",
                    hostile
                            ? "Monsters spawn in your home world after dark, out in the land around your plot. They drop nothing, are worth no experience, count towards nothing, and cannot break your blocks; fighting them costs your gear no durability. Your residents, pets and animals can be hurt. Switch back to Peaceful to clear them out."
                            : "Peaceful: nothing hostile ever spawns in your home world. Switch to Hostile and monsters spawn out in the land around your plot after dark and come looking for you. They drop nothing and are worth nothing, they cannot break your blocks, and fighting them costs your gear no durability, but they can hurt you, your residents and your pets.",
                    0, true, onOwnHome, false, false, "", !onOwnHome,
                    !onOwnHome ? "Not your plot" : "", "plot", "", ItemStack.EMPTY));
            if (ExfilCraftConfig.MULTI_PLOT_ENABLED.get()) {
                // The price rises linearly with plots already bought. For example, base 30, step
                // 10 and two extra plots gives 30 + 10 * 2 = 50.
                int plotCost = ExfilCraftConfig.PLOT_PURCHASE_BASE_COST.get()
                        + ExfilCraftConfig.PLOT_PURCHASE_COST_STEP.get() * mine.extraPlots.size();
                boolean affordPlot = levels >= plotCost;
                offers.add(new PlotShopDataPayload.Offer(20, "Buy New Plot",
                        "Build a brand-new plot far away in your home world. Cost rises per plot.",
                        plotCost, affordPlot, affordPlot, true, true, "",
                        !affordPlot, affordPlot ? "" : "Not enough levels", "plot", "", ItemStack.EMPTY));
            }
        }

        // Re-roll to a random biome (free while a free re-roll is available).
        boolean freeRerollAvail = canReroll && HomeDimensionManager.freeRerollAvailable(player);
        // freeRerollAvail needs canReroll, so non-owners always see the full built cost.
        int builtRerollCost = ExfilCraftConfig.HOME_REROLL_BUILT_COST.get();
        // A free re-roll costs 0, so it is always affordable. Clicking still needs canReroll.
        int rerollCost5 = freeRerollAvail ? 0 : builtRerollCost;
        boolean rerollAfford5 = levels >= rerollCost5;
        String rerollDesc5 = (freeRerollAvail ? "Free, but resets" : "Resets") + " your plot to the starting size (you lose expansions). Any blocks you placed are deleted, so take what you want with you first.";
        offers.add(PlotShopDataPayload.Offer.plot(5, "Re-roll (random biome)", rerollDesc5, rerollCost5,
                rerollAfford5, canReroll && rerollAfford5, true, true, "", !canReroll,
                !canReroll ? plotLockReason : ""));
        // Re-roll to an exact biome. Resets the plot to the starting size (you lose your expansions),
        // and any blocks you placed are deleted, so take what you want to keep before you switch.
        int rerollCost = ExfilCraftConfig.TRADER_REROLL_COST.get();
        // The choose-biome price is never reduced by a free re-roll.
        offers.add(PlotShopDataPayload.Offer.plot(0, "Re-roll (choose biome)",
                "Re-roll to a biome of your choice. Resets your plot to the starting size (you lose your "
                        + "expansions). Any blocks you placed are deleted, so take what you want with you first.",
                rerollCost, levels >= rerollCost, levels >= rerollCost, false, true, "", !canReroll,
                !canReroll ? plotLockReason : ""));

        // --- Squads ---
        // Squads are formed with a friend via the "Squad Up with a Friend" submenu.
        if (ExfilCraftConfig.SQUAD_ENABLED.get()) {
            // Squad up with friends. Add mode needs you squadless or leading a squad with room; Join
            // mode needs a friend leading a squad with room. The action 40/41/42 signals the mode.
            // Offline friends are listed but greyed out with an explanation.
            if (ExfilCraftConfig.FRIEND_ENABLED.get()) {
                // Squad-up rows only appear when both squads and friends are enabled.
                UUID sqMe = player.getUUID();
                boolean squadless = !SquadManager.isInSquad(sqMe);
                // members().size() < max leaves room for at least one more. A full squad gives a
                // leader no Squad Up entry.
                boolean leaderWithRoom = SquadManager.isLeader(sqMe)
                        && SquadManager.squadOf(sqMe).members().size() < ExfilCraftConfig.SQUAD_MAX_SIZE.get();
                boolean canSquadUp = squadless || leaderWithRoom;
                // Who you can actually squad up with is decided per row below.
                List<UUID> squadFriends = FriendManager.friendListSorted(sqMe);
                // The submenu header and its rows are added together. With no friends, or no way
                // to squad up, neither is shown.
                if (canSquadUp && !squadFriends.isEmpty()) {
                    offers.add(new PlotShopDataPayload.Offer(42, "Squad Up with a Friend",
                            "Pick a friend to add to your squad or join theirs.",
                            0, true, true, false, false, "", false, "", "squads", "", ItemStack.EMPTY));
                    MinecraftServer sqSrv = player.level().getServer();
                    int sqMax = ExfilCraftConfig.SQUAD_MAX_SIZE.get();
                    for (UUID fr : squadFriends) {
                        String frName = FriendManager.nameOf(fr);
                        // With no server, every friend is treated as offline.
                        ServerPlayer fp = sqSrv == null ? null : sqSrv.getPlayerList().getPlayer(fr);
                        boolean frOnline = fp != null;
                        boolean frLeader = SquadManager.isLeader(fr);
                        boolean frInSquad = SquadManager.isInSquad(fr);
                        int frAction = 40;
                        boolean frEnabled;
                        String frReason;
                        String frDesc;
                        // The first matching case wins. A pending request is reported before
                        // offline, so an offline friend you already asked shows as pending.
                        if (SquadManager.sameSquad(sqMe, fr)) {
                            frEnabled = false; frReason = "In your squad"; frDesc = "Already in your squad.";
                        } else if (SquadManager.hasRequest(fr, sqMe)) {
                            // You already asked them.
                            frAction = frLeader ? 41 : 40;
                            frEnabled = false; frReason = "Request pending";
                            frDesc = "Waiting for " + frName + " to accept your squad request.";
                        } else if (!frOnline) {
                            frEnabled = false; frReason = "Offline";
                            frDesc = frName + " is offline. You can only squad up with online friends.";
                        } else if (fp != null && BlockedPlayers.blocks(fp, sqMe)) {
                            // Neutral wording, so the sender never learns they are blocked.
                            frEnabled = false; frReason = "Unavailable";
                            frDesc = "You can't squad up with " + frName + " right now.";
                        } else if (frInSquad && !frLeader) {
                            frEnabled = false; frReason = "In a squad"; frDesc = frName + " is already in another squad.";
                        } else if (frLeader) {
                            frAction = 41;
                            // A squad at or above the maximum size is full.
                            boolean full = SquadManager.squadOf(fr).members().size() >= sqMax;
                            if (full) { frEnabled = false; frReason = "Squad full"; frDesc = frName + "'s squad is full."; }
                            else if (!squadless) { frEnabled = false; frReason = "Leave squad first"; frDesc = "Leave your squad first to join " + frName + "'s."; }
                            else { frEnabled = true; frReason = ""; frDesc = "Join " + frName + "'s squad. They lead."; }
                        } else {
                            // A pure friend (no squad).
                            if (squadless) { frAction = 42; frEnabled = true; frReason = ""; frDesc = "Add " + frName + " to your squad (you lead), or Join them (they lead)."; }
                            else { frEnabled = true; frReason = ""; frDesc = "Add " + frName + " to your squad. You'll lead."; }
                        }
                        offers.add(new PlotShopDataPayload.Offer(frAction, frName + (frOnline ? "" : " (offline)"), frDesc,
                                0, true, frEnabled, false, false, "", !frEnabled, frEnabled ? "" : frReason,
                                "squad_friends", fr.toString(), ItemStack.EMPTY));
                    }
                }
            }
            // One row per squad member (just you when squadless), each followed by that member's
            // enlisted residents. The leader may remove other members.
            MinecraftServer rSrv = player.level().getServer();
            // Outside a squad, leaderUuid is this player and nobody is marked Leader.
            boolean inSquad = SquadManager.isInSquad(player.getUUID());
            boolean isLeader = inSquad && SquadManager.isLeader(player.getUUID());
            UUID leaderUuid = inSquad ? SquadManager.leaderOf(player.getUUID()) : player.getUUID();
            List<UUID> memberIds = new ArrayList<>();
            if (inSquad) {
                Squad rosterSquad = SquadManager.squadOf(player.getUUID());
                // If the squad lookup returns null, the member list stays empty and no member rows
                // are added.
                if (rosterSquad != null) memberIds.addAll(rosterSquad.members());
            } else {
                memberIds.add(player.getUUID()); // squadless: your own row carries your residents
            }
            for (UUID memberId : memberIds) {
                boolean memberIsLeader = inSquad && memberId.equals(leaderUuid);
                boolean self = memberId.equals(player.getUUID());
                String memberName = self ? "You" : playerName(rSrv, memberId);
                String rowName = memberName + (memberIsLeader ? " (Leader)" : "");
                // Only the leader gets enabled removal rows, and each carries the member's UUID as
                // its argument. Disabled rows carry an empty argument.
                if (isLeader && !self) {
                    offers.add(new PlotShopDataPayload.Offer(47, rowName,
                            "Remove " + memberName + " from your squad. They keep their own plot.",
                            0, true, true, true, false, "", false, "", "squads", memberId.toString(), ItemStack.EMPTY));
                } else {
                    // A member cannot remove the leader or a peer; show who and why, disabled.
                    String reason = self ? "You" : (memberIsLeader ? "Leader" : "Member");
                    String rdesc = self ? "This is you."
                            : (memberIsLeader ? memberName + " leads this squad." : memberName + " is a member of your squad.");
                    offers.add(new PlotShopDataPayload.Offer(47, rowName, rdesc,
                            0, true, false, false, false, "", true, reason, "squads", "", ItemStack.EMPTY));
                }
                // Residents are only listed while their member is online.
                ServerPlayer memberPlayer = rSrv == null ? null : rSrv.getPlayerList().getPlayer(memberId);
                // An offline member keeps their row, but their residents are not listed.
                if (memberPlayer == null) continue;
                // Lost entries are pruned before enlistedResidents is read, so pruned residents
                // never get a row.
                ResidentSquad.pruneLost(rSrv, memberPlayer);
                // The member's home level is fetched or created before their residents are looked
                // up.
                HomeDimensionManager.getOrCreateLevel(rSrv, memberId);
                // Only the leader or the resident's own member may remove a resident from the squad.
                boolean mayKickResident = isLeader || self;
                for (UUID residentId : ModAttachments.get(memberPlayer).enlistedResidents) {
                    PlotVillagerEntity rpv = ResidentSquad.findAnywhere(rSrv, residentId);
                    String rname = rpv != null && rpv.hasCustomName() ? rpv.getCustomName().getString() : "Resident";
                    // The resident's job item as the row icon.
                    ItemStack rjob = rpv == null ? ItemStack.EMPTY : rpv.getItemBySlot(PlotJobs.SLOT).copy();
                    // "residentUuid|memberUuid"
                    String arg = residentId + "|" + memberId;
                    // A resident not found anywhere is either left behind in a raid, waiting on one of
                    // the member's plots, or lost.
                    String awayStamp = rpv != null ? null
                            : ModAttachments.get(memberPlayer).residentAway.get(residentId);
                    // -1 means not looked up, because the resident was found loaded.
                    int atPlot = rpv != null ? -1
                            : PlotResidents.plotOf(rSrv, memberId, residentId);
                    // This label is only shown when atHome. Otherwise it is computed but unused.
                    String atPlotName = PlotResidents.plotLabel(ModAttachments.get(memberPlayer), atPlot);
                    // States are checked in order: found, then in a raid, then waiting at a plot
                    // (index 0 or above), then lost.
                    boolean atHome = rpv == null && awayStamp == null && atPlot >= 0;
                    String suffix = rpv != null ? "" : awayStamp != null ? " (in a raid)"
                            : atHome ? " (at " + atPlotName + ")" : " (lost)";
                    String rdesc;
                    if (rpv != null) {
                        rdesc = "Remove " + rname + " from the squad, so you can take another one out.";
                    } else if (awayStamp != null) {
                        // The raid map id is the part of the stamp before the last ':'.
                        String awayMapName = RaidMapRegistry.get(
                                        awayStamp.substring(0, Math.max(0, awayStamp.lastIndexOf(':'))))
                                .map(RaidMap::displayName)
                                .orElse("a raid");
                        // If the registry has no map for the stamp's id, the text reads "a raid".
                        rdesc = "Left behind in " + awayMapName + ". Deploy again and walk it to an "
                                + "extraction portal to bring it home. If that raid resets first it is "
                                + "gone, and you are free to take another one out.";
                    } else if (atHome) {
                        rdesc = "Waiting for you at " + atPlotName + ". Travel there and it comes "
                                + "along, or remove it from the squad to take a different one out.";
                    } else {
                        rdesc = "This resident no longer exists. Remove it so you can take another "
                                + "one out.";
                    }
                    // Enabled rows carry "residentUuid|memberUuid". Disabled rows carry an empty
                    // argument.
                    if (mayKickResident) {
                        offers.add(new PlotShopDataPayload.Offer(65, rname + suffix, rdesc,
                                0, true, true, true, false, "", false, "", "squads", arg, rjob));
                    } else {
                        // Another member's resident: shown disabled with its state.
                        offers.add(new PlotShopDataPayload.Offer(65, rname + suffix,
                                rpv != null ? rname + " fights for " + memberName + "."
                                        : rdesc,
                                0, true, false, false, false, "", true,
                                rpv != null ? "Resident"
                                        : (awayStamp != null ? "In a raid" : atHome ? "At " + atPlotName : "Lost"),
                                "squads", "", rjob));
                    }
                }
            }
            // The leader disbands the squad; members leave it.
            if (inSquad) {
                // The leader's name is looked up only for non-leaders.
                String desc = isLeader
                        ? "You lead this squad. Disbanding removes everyone and ends shared deploys and deploying on your key."
                        : "Squad leader: " + playerName(rSrv, leaderUuid) + ". Leaving means you lose shared deploys and one key covering the whole squad.";
                offers.add(new PlotShopDataPayload.Offer(18, isLeader ? "Disband Squad" : "Leave Squad", desc,
                        0, true, true, true, false, "", false, "", "squads", "", ItemStack.EMPTY));
            } else {
                // Nothing to do while squadless, but say why the row is grey and how to form a squad.
                offers.add(new PlotShopDataPayload.Offer(18, "Leave Squad",
                        "You're not in a squad. Squads are friends only, so add someone to your Friends "
                                + "list first, then use Squad Up with a Friend here. You can still bring "
                                + "your own residents.",
                        0, true, false, false, false, "", true, "Not in a squad", "squads", "",
                        ItemStack.EMPTY));
            }
        }

        // --- Friends ---
        if (ExfilCraftConfig.FRIEND_ENABLED.get()) {
            MinecraftServer srv = player.level().getServer();
            // This is null outside home dimensions. equals(null) is false, so every friend can be
            // visited from there.
            UUID here = ModDimensions.homeOwner(player.level().dimension());
            UUID me = player.getUUID();
            // Two buttons: add (submenu of online players) and remove (submenu of your current friends).
            offers.add(new PlotShopDataPayload.Offer(43, "Add Friends",
                    "Send a friend request to an online player.", 0, true, true, false, false, "", false, "", "friends", "", ItemStack.EMPTY));
            // Both submenu buttons are always shown, even with no friends or no other players
            // online.
            offers.add(new PlotShopDataPayload.Offer(77, "Remove Friend",
                    "Remove a friend. They lose access to your plot, and you lose access to theirs.",
                    0, true, true, false, false, "", false, "", "friends", "", ItemStack.EMPTY));
            // Add Friends: every other online player, sorted by name; players you can't send a request
            // to are shown disabled with the reason.
            if (srv != null) {
                List<ServerPlayer> online = new ArrayList<>(srv.getPlayerList().getPlayers());
                // Names are sorted without regard to case.
                online.sort((a, b) -> a.getGameProfile().name().compareToIgnoreCase(b.getGameProfile().name()));
                for (ServerPlayer op : online) {
                    UUID targetId = op.getUUID();
                    // The player never appears in their own Add Friends list.
                    if (targetId.equals(me)) continue;
                    String opName = op.getGameProfile().name();
                    boolean afEnabled; String afReason; String afDesc;
                    // Cases are checked in order: already friends, then request pending, then
                    // blocked, otherwise the row is enabled.
                    if (FriendManager.areFriends(me, targetId)) {
                        afEnabled = false; afReason = "Already friends"; afDesc = "You're already friends with " + opName + ".";
                    } else if (FriendManager.hasRequest(targetId, me)) {
                        // You already asked them.
                        afEnabled = false; afReason = "Request pending";
                        afDesc = "Waiting for " + opName + " to accept your friend request.";
                    } else if (BlockedPlayers.blocks(op, me)) {
                        afEnabled = false; afReason = "Unavailable"; afDesc = "You can't send " + opName + " a friend request right now.";
                    } else {
                        afEnabled = true; afReason = ""; afDesc = "Send " + opName + " a friend request.";
                    }
                    offers.add(new PlotShopDataPayload.Offer(44, opName, afDesc,
                            0, true, afEnabled, false, false, "", !afEnabled, afEnabled ? "" : afReason,
                            "add_friends", targetId.toString(), ItemStack.EMPTY));
                }
            }
            // Remove Friend: your current friends, offline ones marked as such.
            List<UUID> friends = FriendManager.friendListSorted(me);
            // Each submenu gets its own disabled placeholder with action -1 when there are no
            // friends.
            if (friends.isEmpty()) {
                offers.add(new PlotShopDataPayload.Offer(-1, "No Friends Yet",
                        "You have nobody to remove yet.", 0, true, false, false, false, "", true, "No friends",
                        "remove_friends", "", ItemStack.EMPTY));
            } else {
                for (UUID fr : friends) {
                    // With no server, every friend shows as offline.
                    boolean rfOnline = srv != null && srv.getPlayerList().getPlayer(fr) != null;
                    String rfName = FriendManager.nameOf(fr);
                    offers.add(new PlotShopDataPayload.Offer(78, rfName + (rfOnline ? "" : " (offline)"),
                            "Remove " + rfName + " from your friends. They lose access to your plot, and you "
                                    + "lose access to theirs. You can send a new request later.", 0, true, true,
                            true, false, "", false, "", "remove_friends", fr.toString(), ItemStack.EMPTY));
                }
            }
            // Your current friends, each showing the access they have on your plot. The row's argument
            // carries the friend's data, including whether their plot can be visited from here.
            if (friends.isEmpty()) {
                offers.add(new PlotShopDataPayload.Offer(-1, "No Friends Yet",
                        "Click Add Friends above, pick an online player, then click Send Request. Only "
                                + "players who are online right now are listed. Friends can visit your plot "
                                + "(even while you're offline) and, if you allow it, build with you.",
                        0, true, false, false, false, "", true, "No friends", "friends", "", ItemStack.EMPTY));
            } else {
                for (UUID fr : friends) {
                    ServerPlayer fp = srv == null ? null : srv.getPlayerList().getPlayer(fr);
                    boolean online = fp != null;
                    String name = FriendManager.nameOf(fr);
                    FriendManager.Access acc = FriendManager.accessFor(me, fr);
                    // This is false only while standing in that friend's home dimension.
                    boolean canVisit = !fr.equals(here);
                    String arg = FriendRow.of(fr, name, online, acc, canVisit).encode();
                    StringBuilder fdesc = new StringBuilder().append("Visiting ").append(name).append("'s plot is free, and works even while they're offline.\n\n")
                            .append(name).append(" currently has: ").append(FriendManager.buildAccessLabel(acc)).append(".\n\nThe second button cycles what they may do on your plot:");
                    for (FriendManager.Access opt : FriendManager.buildAccessCycle()) {
                        fdesc.append("\n").append(FriendManager.buildAccessLabel(opt)).append(": ")
                                .append(FriendManager.buildAccessDetail(opt)).append(".");
                    }
                    offers.add(new PlotShopDataPayload.Offer(71,
                            name + (online ? "" : " (offline)") + ": " + FriendManager.buildAccessLabel(acc),
                            fdesc.toString(), 0, true, true, false,
                            false, "", false, "", "friends", arg, ItemStack.EMPTY));
                }
            }
        }

        // --- Daily deals (three items each cycle, one purchase each) ---
        int cycle = DailyDeals.currentCycle();
        PlayerHomeData pd = ModAttachments.get(player);
        // Claims from an older cycle are dropped. Bit n marks tier n as bought, so mask 5 means
        // tiers 0 and 2 are bought.
        int mask = pd.dailyDealCycle == cycle ? pd.dailyClaimedMask : 0;
        for (int tier = 0; tier < 3; tier++) {
            DailyDeals.Deal deal = DailyDeals.deal(player.level().getServer(), tier);
            int cost = deal.cost();
            boolean bought = (mask & (1 << tier)) != 0;
            String label = deal.stack().getHoverName().getString();
            // Affordability is checked by counting the player's emeralds on the server.
            boolean afford = countEmeralds(player) >= cost;
            // The three deals use actions 13, 14 and 15. The cost goes in as the price text, and
            // the numeric cost stays 0.
            offers.add(PlotShopDataPayload.Offer.itemPriced("daily", 13 + tier, label,
                    "Daily deal. Re-rolls every 24h, one purchase per day.",
                    0, String.valueOf(cost), afford, afford && !bought, bought,
                    bought ? "Bought today" : "", deal.stack().copy()));
        }

        // --- Daily quests: accept, then claim once finished ---
        for (DailyQuests.Row row : DailyQuests.rows(player)) {
            int action; boolean enabled; String reason;
            // States are checked in order: claimed, then not accepted (action 51 accepts), then
            // ready (50 claims), otherwise disabled with 50.
            if (row.claimed()) {
                action = 50; enabled = false; reason = "Completed today";
            } else if (!row.accepted()) {
                action = 51; enabled = true; reason = ""; // clicking accepts
            } else if (row.ready()) {
                action = 50; enabled = true; reason = ""; // claim
            } else {
                action = 50; enabled = false; reason = "Not finished yet";
            }
            offers.add(new PlotShopDataPayload.Offer(action, row.title(), row.description(),
                    0, true, enabled, false, false, "", !enabled, reason, "dailies",
                    Integer.toString(row.slot()), ItemStack.EMPTY));
        }

        // --- Catalog gear ---
        // Non-raid-gear entries go straight in; raid gear is split into starter items and the rest.
        Set<String> starterIds = PlotShopCatalog.starterItemIds();
        Set<String> claimedStarter = ModAttachments.get(player).claimedStarterItems;
        List<PlotShopCatalog.Entry> catalog = PlotShopCatalog.entries();
        List<PlotShopCatalog.Entry> starterEntries = new ArrayList<>();
        List<PlotShopCatalog.Entry> otherRaidGear = new ArrayList<>();
        for (PlotShopCatalog.Entry e : catalog) {
            // Entries that are not raid gear are added in catalog order straight away. Raid gear
            // waits so the banner and starters can lead that category.
            if (!"raid_gear".equals(e.category()))
            { offers.add(catalogOffer(e, levels, starterIds, claimedStarter)); continue; }
            if (starterIds.contains(e.id())) starterEntries.add(e); else otherRaidGear.add(e);
        }
        // Starters in tool order: sword, pickaxe, axe, shovel, hoe, then any others.
        List<PlotShopCatalog.Entry> orderedStarters = new ArrayList<>();
        for (String suffix : new String[]{ "sword", "pickaxe", "axe", "shovel", "hoe" }) {
            for (PlotShopCatalog.Entry e : starterEntries) {
                // The leading underscore keeps "_axe" from matching ids ending in "pickaxe". The
                // contains check stops an entry being added twice.
                if (e.id().endsWith("_" + suffix) && !orderedStarters.contains(e)) orderedStarters.add(e);
            }
        }
        // Starters that match no tool suffix follow, in catalog order.
        for (PlotShopCatalog.Entry e : starterEntries) if (!orderedStarters.contains(e)) orderedStarters.add(e);
        // Your faction's banner: faction members only, listed ahead of the starters.
        Faction plotFaction = Faction.byId(ModAttachments.get(player).faction);
        if (plotFaction != null) {
            // The banner costs one emerald, and the count is taken on the server.
            boolean affordBanner = countEmeralds(player) >= 1;
            offers.add(new PlotShopDataPayload.Offer(25, plotFaction.displayName() + " Faction Banner",
                    "Your faction's banner. Plant it on a raid flag stand or fly it at home. "
                            + "Costs " + Emeralds.count(1) + ".", 0, affordBanner, affordBanner, false, false,
                    "", !affordBanner, affordBanner ? "" : "Not enough emeralds",
                    "raid_gear", "", bannerIcon(plotFaction, player.level().registryAccess())));
        }
        for (PlotShopCatalog.Entry e : orderedStarters) offers.add(catalogOffer(e, levels, starterIds, claimedStarter));
        for (PlotShopCatalog.Entry e : otherRaidGear) offers.add(catalogOffer(e, levels, starterIds, claimedStarter));
        // --- Safe Pockets ---
        addSafePocketOffers(offers, player, levels);
        // Cartographer's Gift: a free Raid Map once the cartographer's favor is done, claimable once.
        if (QuestUnlocks.has(player, "exfilcraft:cartographer_favor")
                && !QuestUnlocks.has(player, "exfilcraft:cartographer_gift_claimed")) {
            // This is shown only after the favor unlock and until the claimed unlock is set.
            offers.add(new PlotShopDataPayload.Offer(37, "Cartographer's Gift: Raid Map",
                    "The Market cartographer rewards your errand with a free Raid Map.",
                    0, true, true, false, false, PlotShopCatalog.iconTexture(ModItems.RAID_MAP.get()), false, "", "raid_gear", "", ItemStack.EMPTY));
        }
        // Both guidebooks are free and share one config switch.
        if (ExfilCraftConfig.TRADER_SELLS_GUIDEBOOK.get()) {
            offers.add(new PlotShopDataPayload.Offer(9, "ExfilCraft Guide",
                    "A free welcome guidebook covering the core loop and squads.",
                    0, true, true, false, false, "minecraft:textures/item/written_book.png", false, "", "raid_gear", "", ItemStack.EMPTY));
            // Residents Guide: kept as its own book, so the core guide stays about the core loop.
            offers.add(new PlotShopDataPayload.Offer(69, "Residents Guide",
                    "A free guidebook covering the villagers who live on your plot: rescuing them, "
                            + "feeding them, putting them to work and taking them raiding.",
                    0, true, true, false, false, "minecraft:textures/item/written_book.png", false, "", "raid_gear", "", ItemStack.EMPTY));
        }

        // --- Auction House ---
        addAuctionOffer(offers, player);

        // --- Contracts ---
        addContractOffers(offers, player);

        // --- Most Wanted ---
        addWantedOffers(offers, player);

        // --- Rebirth ---
        addRebirthOffer(offers, player);

        // --- Armor skins ---
        addArmorSkinOffers(offers, player);

        // --- Minis ---
        addMiniOffers(offers, player);

        // --- Gear culture: capes and banner configuration, cosmetic only ---
        addCapeOffers(offers, player);
        addBannerOffers(offers, player);

        // This runs after every offer has been added.
        sortRebirthOffersByPrice(offers);

        boolean raidDeploy = true;

        // Re-roll cooldown in whole seconds (ticks rounded up) and daily-deal reset countdown.
        int rerollCdSeconds = (int) ((HomeDimensionManager.rerollCooldownRemaining(player) + 19L) / 20L);
        int dailyResetSeconds = DailyDeals.secondsUntilReset();
        // Residents living on this plot now, the plot's resident cap, and the player's sigil balance.
        int population = ctx == null ? 0 : PlotResidents.population(player.level().getServer(), ctx.ownerUuid(), plotIdx);
        // The cap follows the size of the plot under the player.
        int populationCap = PlotResidents.capFor(size);
        // The long balance is clamped before the cast, so large balances do not wrap to negative.
        int sigilBalance = (int) Math.min(Integer.MAX_VALUE, ModAttachments.get(player).getSigilBalance());
        // This runs after sorting and just before the send, so it sees the final offer list.
        lockRowsWithNoRoom(offers, player);
        PacketDistributor.sendToPlayer(player, new PlotShopDataPayload(size, max, levels, raidDeploy, rerollCdSeconds, dailyResetSeconds, false, population, populationCap, sigilBalance, offers));
    }
}
