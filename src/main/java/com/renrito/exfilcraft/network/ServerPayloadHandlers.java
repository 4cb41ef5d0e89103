/*
 * Handles every payload a client sends to the server. Each public handler moves its work onto the
 * server thread with IPayloadContext.enqueueWork, then checks again who sent it, which level they
 * are in and what they may do before acting. A deploy runs from onDeployRequest, through the squad
 * ready gate (squadReady, squadSkip, launchIfReady), into deployParty, which checks the map's
 * state, re-entry cooldowns, keys and sigils before dropping each member. onPlotPurchase reads a
 * numeric action code for the plot, faction, rebirth, friend and squad shops, and almost every
 * branch ends by rebuilding the shop rows with sendShopData. sendShopData hands over to
 * sendFactionShopData for players flagged in FACTION_SHOP. The shared state is two static UUID
 * sets: opening the plot shop adds the player to SHOP_OPEN, closing it clears both sets, and
 * refreshOpenShop only pushes rows to players still in SHOP_OPEN.
 */
package com.renrito.exfilcraft.network;

import com.renrito.exfilcraft.auction.AuctionManager;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.RaidDimensionManager;
import com.renrito.exfilcraft.entity.mini.MiniCatalog;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.item.KeyRing;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.raid.RaidPhase;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.shop.PlotShopCatalog;
import com.renrito.exfilcraft.squad.SquadManager;
import com.renrito.exfilcraft.squad.SquadReadyCheck;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.entity.AtlasDisplayEntity;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.events.TraderInteractionHandler;
import com.renrito.exfilcraft.lobby.LobbyTalk;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.raid.ChestCollectorManager;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.villager.PlotVillagerEquipmentContainer;
import com.renrito.exfilcraft.villager.PlotVillagerEquipmentMenu;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.neoforged.neoforge.network.PacketDistributor;
import org.jspecify.annotations.Nullable;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.armorskin.ArmorSkins;
import com.renrito.exfilcraft.blocklist.BlockedPlayers;
import com.renrito.exfilcraft.data.ArmorCosmeticsData;
import com.renrito.exfilcraft.data.SafePocketData;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.dimension.PlotModeRegistry;
import com.renrito.exfilcraft.events.SafeZoneEventHandler;
import com.renrito.exfilcraft.faction.FactionBountyData;
import com.renrito.exfilcraft.faction.FactionCollectible;
import com.renrito.exfilcraft.faction.FactionCollectibles;
import com.renrito.exfilcraft.faction.FactionOfficialDialogue;
import com.renrito.exfilcraft.faction.FactionPoints;
import com.renrito.exfilcraft.faction.FactionSeasonData;
import com.renrito.exfilcraft.faction.FactionSeasonObjective;
import com.renrito.exfilcraft.faction.FactionSeasonProgress;
import com.renrito.exfilcraft.faction.SeasonReward;
import com.renrito.exfilcraft.faction.SeasonRewardData;
import com.renrito.exfilcraft.friend.FriendCommands;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.item.Contract;
import com.renrito.exfilcraft.item.CosmeticBanners;
import com.renrito.exfilcraft.item.CosmeticCapes;
import com.renrito.exfilcraft.item.Guidebook;
import com.renrito.exfilcraft.item.ResidentsGuide;
import com.renrito.exfilcraft.quest.QuestUnlocks;
import com.renrito.exfilcraft.raid.FlagStands;
import com.renrito.exfilcraft.rebirth.Rebirth;
import com.renrito.exfilcraft.rebirth.RebirthScoring;
import com.renrito.exfilcraft.shop.DailyDeals;
import com.renrito.exfilcraft.shop.DailyQuests;
import com.renrito.exfilcraft.shop.HomeBiomeCatalog;
import com.renrito.exfilcraft.squad.ResidentSquad;
import com.renrito.exfilcraft.squad.Squad;
import com.renrito.exfilcraft.squad.SquadCommands;
import com.renrito.exfilcraft.squad.SquadHome;
import com.renrito.exfilcraft.util.Emeralds;
import com.renrito.exfilcraft.wanted.WantedContract;
import com.renrito.exfilcraft.wanted.WantedHead;
import com.renrito.exfilcraft.wanted.WantedManager;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import com.renrito.exfilcraft.friend.FriendRow;
import com.renrito.exfilcraft.villager.PlotJobs;
import com.renrito.exfilcraft.villager.ResidentRow;
import com.renrito.exfilcraft.wanted.WantedData;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import com.renrito.exfilcraft.data.RescueStatusData;
import com.renrito.exfilcraft.faction.FactionBanners;
import com.renrito.exfilcraft.faction.FactionSeason;
import com.renrito.exfilcraft.lobby.MissingMerchant;
import com.renrito.exfilcraft.quest.DialogText;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.villager.ResidentRequests;

/**
 * Handles payloads arriving at the server.
 */
public final class ServerPayloadHandlers {

    /**
     * Every member is static. The private constructor means the class is only a holder and is
     * never instantiated.
     */
    private ServerPayloadHandlers() {}

    /** Players who are currently looking at the player plot shop. Fresh data is pushed only
     *  to these. */
    private static final java.util.Set<UUID> SHOP_OPEN = new java.util.HashSet<>();

    // ---- Faction shop view ------------------------------------------------------------

    /** Players flagged for the faction shop view. */
    private static final java.util.Set<UUID> FACTION_SHOP =
            new java.util.HashSet<>();
    /**
     * Switches which rows a player sees. While the UUID is in FACTION_SHOP, sendShopData builds
     * the faction rows instead of the plot rows. onClosePlotShop removes the UUID again together
     * with the SHOP_OPEN entry. This set is a plain HashSet, and the handlers in this class only
     * change it inside enqueued work on the server thread.
     */
    public static void setFactionShop(UUID uuid, boolean on) {
        if (on) FACTION_SHOP.add(uuid); else FACTION_SHOP.remove(uuid);
    }

    /** Max squared distance a player may stand from the quest giver. */
    private static final double QUEST_GIVER_REACH_SQR = 16.0 * 16.0;

    // ---- Faction summon ---------------------------------------------------------------

    /** Summon lifespan in server ticks. */
    private static final int SUMMON_TICKS = 20 * 30;

    // ---- Season Pass (faction shop -> Seasons tab) ------------------------------------
    private static final String SEASON_CATEGORY = "factions/season";
    /**
     * Action codes carried by the season rows that addSeasonObjectiveOffers builds: 83 on the
     * objective panel rows, 81 on each pickable reward piece, and 82 on the pick title row.
     * onPlotPurchase tests the same numbers written inline; 83 and 82 only refresh the faction
     * rows.
     */
    private static final int ACTION_SEASON_PANEL = 83;
    private static final int ACTION_SEASON_TAKE = 81;
    private static final int ACTION_SEASON_PICK = 82;
    /**
     * Category given to every pickable season reward row, so the client can group the pieces of a
     * set under their title row.
     */
    private static final String SEASON_PICK_CATEGORY = "season_pick";

    /**
     * One bottle per ominous banner. This is the n * 1 bottle count handed out by the pillager
     * banner trade-in in onPlotPurchase.
     */
    private static final int OMINOUS_BANNER_BOTTLE_PAYOUT = 1;

    // ---- Faction membership costs -----------------------------------------------------
    private static final int FACTION_SWITCH_BASE = 30;
    /**
     * Together with FACTION_SWITCH_BASE this gives the level cost of a faction switch: 30 plus 10
     * for each earlier switch. handleFactionAction and addFactionOffers work out the same sum
     * inline. Example: after two switches the next one costs 30 + 10 * 2 = 50 levels.
     */
    private static final int FACTION_SWITCH_STEP = 10;

    /** Emeralds paid to join a faction. */
    public static final int FACTION_JOIN_EMERALD_COST = 32;

    /** Emeralds paid to switch factions. */
    public static final int FACTION_SWITCH_EMERALD_COST = 64;

    /** Emeralds for each banner in the faction shop. */
    public static final int FACTION_BANNER_EMERALD_COST = 1;

    /** Emeralds for each CAPE in the faction cape shop. */
    public static final int FACTION_CAPE_EMERALD_COST = 4;

    /** Pushes fresh shop data to a player who has the shop screen open — call after anything
     *  that changes their shop-relevant state. */
    public static void refreshOpenShop(ServerPlayer p) {
        // A null or disconnected player gets nothing, so callers may pass a player who has just
        // left without checking first.
        if (p == null || p.hasDisconnected()) return;
        // Only players who asked for the plot shop and have not closed it are in SHOP_OPEN. The
        // shop request adds them and the close request removes them, so a player with no screen
        // open never gets an unasked-for data packet.
        if (!SHOP_OPEN.contains(p.getUUID())) return;
        // sendShopData itself decides between the plot rows and the faction rows, so one refresh
        // call serves both screens.
        sendShopData(p);
    }

    // ---- Plot shop --------------------------------------------------------------------

    /** Refuse a purchase if it would overflow the player's inventory. Server authority. */
    private static boolean ensureRoom(ServerPlayer player, ItemStack stack) {
        // InventoryUtil.hasRoomFor decides whether the whole stack fits. Every purchase branch
        // calls this before taking levels, emeralds or sigils, so a false result here means
        // nothing has been spent yet.
        if (com.renrito.exfilcraft.util.InventoryUtil.hasRoomFor(player, stack)) return true;
        // The false flag sends the line to chat. Elsewhere in this class true is passed for short
        // notices that belong on the action bar above the hotbar.
        player.sendSystemMessage(Component.literal("Your inventory is full. Make room first."), false);
        return false;
    }

    /** Greys out (but keeps on the row) any buyable offer whose granted item the player can't
     *  currently receive. */
    private static void lockRowsWithNoRoom(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        // The general catalog is built at most once per call, and only when an enabled row with
        // action 7 turns up. Rows with other actions never read it, so a shop with no catalog rows
        // never builds it.
        java.util.Map<String, PlotShopCatalog.Entry> catalog = null;
        for (int i = 0; i < offers.size(); i++) {
            PlotShopDataPayload.Offer o = offers.get(i);
            // Disabled rows already cannot be bought. They keep their own lock reason, such as
            // "Out of stock", instead of having it replaced with the inventory one.
            if (o.disabled()) continue;
            if (o.action() == 7 && catalog == null) catalog = PlotShopCatalog.build();
            // grantedStack predicts the stack the matching purchase branch would hand over. EMPTY
            // means the action grants no item, and such rows are never locked here.
            ItemStack grant = grantedStack(o, player, catalog);
            // A row whose item would not fit is replaced, at the same index, with a locked copy
            // carrying "Inventory full". The list is changed in place, so the caller's list holds
            // the locked copies when it is sent. Both sendShopData and sendFactionShopData call
            // this last, after every row has been added.
            if (!grant.isEmpty() && !com.renrito.exfilcraft.util.InventoryUtil.hasRoomFor(player, grant))
                offers.set(i, o.locked("Inventory full"));
        }
    }

    /** What a successful purchase of {@code o} would put in the player's inventory.
     *  EMPTY = action grants no item / unresolvable. */
    private static ItemStack grantedStack(PlotShopDataPayload.Offer o, ServerPlayer player,
                                          java.util.Map<String, PlotShopCatalog.Entry> catalog) {
        // Each case mirrors what the matching onPlotPurchase or handleFactionAction branch gives
        // the player, so the greyed-out rows match the purchase's own room check. Any action not
        // listed falls to EMPTY and is never locked for lack of room.
        return switch (o.action()) {
            case 7 -> { // GENERAL catalog
                // A null catalog or an id the catalog does not know yields EMPTY, and the row
                // stays unlocked.
                PlotShopCatalog.Entry e = catalog == null ? null : catalog.get(o.arg());
                yield e == null ? ItemStack.EMPTY : new ItemStack(e.item(), e.qty());
            }
            case 69 -> com.renrito.exfilcraft.item.ResidentsGuide.create(); // Resident's Guide
            case 9 -> com.renrito.exfilcraft.item.Guidebook.create();
            // The daily deal tiers (13 to 15) and the tiered faction banner rows (79) carry their
            // item on the offer itself, so the offer's own stack is the grant.
            case 13, 14, 15, 79 -> o.stack(); // pre-resolved item actions
            // An unknown mini id yields EMPTY. Otherwise the shop row's stack supplier gives the
            // item, as in the action 66 purchase.
            case 66 -> { MiniCatalog.Shop mini = MiniCatalog.shopRow(o.arg());
                         yield mini == null ? ItemStack.EMPTY : mini.stack().get(); }
            // Joining (23) and switching (24) both grant the target faction's banner, named by the
            // row's argument. An unknown faction id yields EMPTY.
            case 23, 24 -> { Faction f = Faction.byId(o.arg()); yield f == null ? ItemStack.EMPTY : bannerOrEmpty(f, player); }
            // Buying a banner (25) uses the player's current faction, so a player with no faction
            // gets EMPTY.
            case 25 -> { Faction f = Faction.byId(ModAttachments.get(player).faction);
                         yield f == null ? ItemStack.EMPTY : bannerOrEmpty(f, player); }
            case 38 -> { Faction f = Faction.byId(ModAttachments.get(player).faction);
                         if (f == null) yield ItemStack.EMPTY;
                         // A malformed tier argument falls back to tier 1, the same fallback
                         // handleFactionAction uses for action 38. A null cape item for the
                         // faction and tier gives EMPTY.
                         int tier; try { tier = Integer.parseInt(o.arg()); } catch (NumberFormatException ex) { tier = 1; }
                         Item cape = com.renrito.exfilcraft.registry.ModItems.capeFor(f, tier);
                         yield cape == null ? ItemStack.EMPTY : new ItemStack(cape); }
            case 37 -> new ItemStack(com.renrito.exfilcraft.registry.ModItems.RAID_MAP.get());
            // Two experience bottles per pending flag stand, e.g. 3 stands give a stack of 6. With
            // no pending stands there is nothing to check.
            case 29 -> { int stands = com.renrito.exfilcraft.raid.FlagStands.pendingReward(player);
                         yield stands <= 0 ? ItemStack.EMPTY
                                 : new ItemStack(net.minecraft.world.item.Items.EXPERIENCE_BOTTLE,
                                         stands * 2); }
            // Only the stack's size and kind matter for the room check, so the contract is built
            // with an empty name and a serial of 0. A malformed UUID argument throws
            // IllegalArgumentException and yields EMPTY.
            case 73 -> { try { yield com.renrito.exfilcraft.wanted.WantedContract.create(
                              java.util.UUID.fromString(o.arg()), "", 0); }
                          catch (IllegalArgumentException e) { yield ItemStack.EMPTY; } }
            // A head turn-in's payout depends on the head found in the inventory, so it is not
            // predicted here. The purchase branch checks room for the real payout instead.
            case 74 -> ItemStack.EMPTY;
            // An unknown contract name makes valueOf throw and yields EMPTY. Otherwise the item is
            // bound to this player exactly as the action 46 purchase binds it.
            case 46 -> { com.renrito.exfilcraft.item.Contract contract;
                         try { contract = com.renrito.exfilcraft.item.Contract.valueOf(o.arg()); }
                         catch (IllegalArgumentException e) { yield ItemStack.EMPTY; }
                         yield com.renrito.exfilcraft.item.Contract.bind(
                                 new ItemStack(com.renrito.exfilcraft.registry.ModItems.contractItem(contract)), player); }
            default -> ItemStack.EMPTY; // other actions grant nothing
        };
    }

    /**
     * Turns a null from FactionBanners.create into EMPTY, so callers can test isEmpty alone.
     */
    private static ItemStack bannerOrEmpty(Faction f, net.minecraft.server.level.ServerPlayer player) {
        ItemStack banner = com.renrito.exfilcraft.faction.FactionBanners.create(
                f, player.level().registryAccess());
        return banner == null ? ItemStack.EMPTY : banner;
    }

    /**
     * The work runs on the server thread. Only a ServerPlayer standing in a home level may deploy,
     * and each path below returns once it has dealt with the request. Notices sent with true
     * appear on the action bar instead of in chat.
     */
    public static void onDeployRequest(DeployRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // A player whose level has no server is ignored. Nothing below can run without the
            // player list and levels.
            MinecraftServer server = player.level().getServer();
            if (server == null) return;
            // Requests from any level that is not a home level are dropped silently, so a deploy
            // can only start from home.
            if (!ModDimensions.isHomeLevel(player.level().dimension())) return;
            // A deploy already under way for this player blocks a second one, so repeated clicks
            // cannot start two.
            if (com.renrito.exfilcraft.raid.RaidManager.hasPendingDeploy(player.getUUID())) {
                player.sendSystemMessage(Component.literal("You're already deploying…"), true);
                return;
            }
            String mapId = payload.mapId();
            // The Lobby isn't a raid: enter it directly.
            if (mapId.equals("lobby")) {
                // recordDeployFrom runs before LobbyManager.enter, while the player is still in
                // their home level.
                com.renrito.exfilcraft.raid.RaidManager.recordDeployFrom(player);
                com.renrito.exfilcraft.dimension.LobbyManager.enter(player);
                com.renrito.exfilcraft.ExfilCraft.LOGGER.info(
                        "Lobby entry by {}", player.getGameProfile().name());
                return;
            }
            // Contract modifiers may block a new deploy.
            if (com.renrito.exfilcraft.events.ContractModifiersHandler.blocksDeploy(player)) return;

            // A squadmate (not the leader) whose leader is in a raid joins the leader's raid
            // instead of deploying on their own.
            if (!payload.solo() && com.renrito.exfilcraft.squad.SquadManager.isInSquad(player.getUUID())
                    && !com.renrito.exfilcraft.squad.SquadManager.isLeader(player.getUUID())) {
                java.util.UUID leaderId = com.renrito.exfilcraft.squad.SquadManager.leaderOf(player.getUUID());
                // An offline or unknown leader leaves leaderP null. That skips the join, and the
                // member continues to the normal party deploy.
                ServerPlayer leaderP = leaderId == null ? null : server.getPlayerList().getPlayer(leaderId);
                // The leader must be standing in a raid level. A leader still at home also lets
                // the member fall through to the normal deploy.
                if (leaderP != null && leaderP.level() instanceof ServerLevel leaderRaid
                        && ModDimensions.isRaidLevel(leaderRaid.dimension())) {
                    // The leader's raid is past its open window: refuse the join.
                    if (com.renrito.exfilcraft.raid.RaidData.get(leaderRaid).phase()
                            != com.renrito.exfilcraft.raid.RaidPhase.OPEN) {
                        player.sendSystemMessage(Component.literal(
                                "Your squad's raid window is closing. You can't join right now."), true);
                        return;
                    }
                    // Re-entry cooldown applies on the squad-join path too.
                    String joinRaidMap = com.renrito.exfilcraft.raid.RaidManager.raidMapIdOf(leaderRaid.dimension());
                    int joinCd = com.renrito.exfilcraft.raid.RaidManager.reentryCooldownRemaining(player, joinRaidMap);
                    if (joinCd > 0) {
                        player.sendSystemMessage(Component.literal(
                                "You recently left this raid. Wait " + formatCooldown(joinCd) + " to re-join your squad."), true);
                        return;
                    }
                    // Joining has the same sigil/rebirth gate as a deploy and consumes a key.
                    RaidMap joinMap = RaidMapRegistry.get(joinRaidMap).orElse(null);
                    // The leader's raid dimension must map back to a registered raid map.
                    // Otherwise the join is refused before anything is charged.
                    if (joinMap == null) {
                        player.sendSystemMessage(Component.literal("Unknown raid map."), true);
                        return;
                    }
                    // The rebirth and sigil gate is only checked when the map has a sigil cost or
                    // needs a rebirth. lockNote supplies the first reason that applies.
                    if ((joinMap.sigilCost() > 0 || joinMap.requiresRebirth()) && !mayEnter(player, joinMap)) {
                        player.sendSystemMessage(Component.literal(lockNote(player, joinMap)), true);
                        return;
                    }
                    // The key is taken only after every refusal check above has passed. If the key
                    // is missing the join stops, and no sigils have been spent yet.
                    if (joinMap.keyItem() != null) {
                        Item joinKey = joinMap.keyItem().get();
                        if (!consumeKey(player, joinKey)) {
                            player.sendSystemMessage(Component.literal("You need a "
                                    + new ItemStack(joinKey).getHoverName().getString()
                                    + " to deploy to this raid."), true);
                            return;
                        }
                    }
                    // mayEnter already confirmed the balance, so this spend succeeds; a cost of 0
                    // changes nothing. The key was taken first, and both are paid before any
                    // teleport starts.
                    consumeSigils(player, joinMap.sigilCost());
                    // The joining member gets a fresh deploy target of their own in the leader's
                    // raid, not a spot beside the leader.
                    BlockPos joinTarget = com.renrito.exfilcraft.raid.RaidManager.pickDeployTarget(leaderRaid);
                    // A PORTAL ticket with radius 3 around the landing chunk keeps those chunks
                    // loaded while the deploy begins, so the member does not land in unloaded
                    // terrain.
                    leaderRaid.getChunkSource().addTicketWithRadius(net.minecraft.server.level.TicketType.PORTAL,
                            net.minecraft.world.level.ChunkPos.containing(joinTarget), 3);
                    com.renrito.exfilcraft.raid.RaidManager.beginDeploy(player, leaderRaid, joinTarget);
                    com.renrito.exfilcraft.ExfilCraft.LOGGER.info(
                            "Squad join: {} joined leader {}'s raid {}", player.getGameProfile().name(),
                            leaderId, leaderRaid.dimension().identifier());
                    return;
                }
            }

            // Solo deploy: just this player, immediately.
            if (payload.solo()) {
                squadSkip(server, player, mapId); // settle a pending ready check first
                deployParty(server, player, mapId, List.of(player));
                return;
            }

            // Party deploys route through the ready gate; if it doesn't take over, deploy now.
            if (squadReady(server, player, mapId)) return;
            deployParty(server, player, mapId);
        });
    }

    // ---- Deploy gating (sigils / keys / re-entry cooldown / squad) --------------------

    /** Deploys the leader's whole online deploy party. */
    public static boolean deployParty(MinecraftServer server, ServerPlayer leaderPlayer, String mapId) {
        // onlineDeployParty supplies the leader's online members. The key and sigil costs are
        // charged normally because this path passes no escrow.
        return deployParty(server, leaderPlayer, mapId, SquadManager.onlineDeployParty(server, leaderPlayer));
    }

    /** Deploys only the given members. */
    public static boolean deployParty(
            MinecraftServer server, ServerPlayer leaderPlayer, String mapId, List<ServerPlayer> party) {
        // keyPaid is false, so the leader pays the map key and each member pays their own sigils.
        return deployParty(server, leaderPlayer, mapId, party, false);
    }

    /**
     * Core deploy. {@code keyPaid}: the entry cost was already paid (squad-ready escrow) —
     * skip the key consume and the sigil check and consume. The re-entry cooldown is still checked.
     */
    public static boolean deployParty(
            MinecraftServer server, ServerPlayer leaderPlayer, String mapId,
            List<ServerPlayer> party, boolean keyPaid) {
        // An empty party deploys nobody and fails without a message.
        if (party.isEmpty()) return false;
        Optional<RaidMap> mapOpt = RaidMapRegistry.get(mapId);
        // An unknown map id is refused before any level is created.
        if (mapOpt.isEmpty()) {
            leaderPlayer.sendSystemMessage(Component.literal("Unknown raid map."), true);
            return false;
        }
        RaidMap map = mapOpt.get();
        // The instance is being regenerated.
        if (com.renrito.exfilcraft.raid.RaidManager.isResetting(mapId)) {
            leaderPlayer.sendSystemMessage(Component.literal(
                    "That raid is regenerating. Try again in a moment."), true);
            return false;
        }
        ServerLevel raid = RaidDimensionManager.getOrCreateRaidLevel(server, mapId);
        RaidData data = RaidData.get(raid);
        // Arms the warmup if the raid's layout is missing.
        if (com.renrito.exfilcraft.raid.RaidManager.armWarmupIfLayoutMissing(server, raid)) {
            leaderPlayer.sendSystemMessage(Component.literal(
                    "That raid is preparing. Try again in a moment."), true);
            return false;
        }
        // A raid already in its warmup gets the same "preparing" refusal.
        if (data.phase() == RaidPhase.WARMUP) {
            leaderPlayer.sendSystemMessage(Component.literal(
                    "That raid is preparing. Try again in a moment."), true);
            return false;
        }
        // Deploys are only allowed while the raid is open and outside the deploy lockout
        // near its end.
        int remaining = map.durationTicks() - data.elapsedTicks();
        if (data.phase() == RaidPhase.OPEN
                && remaining >= com.renrito.exfilcraft.raid.RaidManager.deployLockoutTicks()) {
            // Per-map re-entry cooldown.
            int cooldown = com.renrito.exfilcraft.raid.RaidManager.reentryCooldownRemaining(leaderPlayer, mapId);
            if (cooldown > 0) {
                leaderPlayer.sendSystemMessage(Component.literal(
                        "You recently left this raid. Wait " + formatCooldown(cooldown) + " to re-enter."), true);
                return false;
            }
            // Map key, paid by the leader unless already escrowed.
            if (!keyPaid && map.keyItem() != null) {
                Item key = map.keyItem().get();
                // KeyRing.consumeOne also takes keys stored in a key ring. A failure here stops
                // the deploy before any sigil is spent.
                if (!consumeKey(leaderPlayer, key)) {
                    leaderPlayer.sendSystemMessage(Component.literal("You need a "
                            + new ItemStack(key).getHoverName().getString() + " to deploy to this raid."), true);
                    return false;
                }
            }
            // Sigils: every member pays their own way in unless already escrowed.
            if (!keyPaid && (map.sigilCost() > 0 || map.requiresRebirth())) {
                List<String> refused = new java.util.ArrayList<>();
                // The names of all refused members are collected, so one message can list every
                // one of them.
                for (ServerPlayer member : party) if (!mayEnter(member, map)) refused.add(member.getGameProfile().name());
                if (!refused.isEmpty()) {
                    // The leader's key was taken above, so it goes back to them.
                    if (map.keyItem() != null) {
                        // The leader gets back the key taken above. This is the only refund inside
                        // deployParty; every refusal before the key was taken had nothing to
                        // refund.
                        ItemHandlerHelper.giveItemToPlayer(leaderPlayer, new ItemStack(map.keyItem().get()));
                    }
                    leaderPlayer.sendSystemMessage(Component.literal("Cannot deploy there. "
                            + String.join(", ", refused) + (refused.size() == 1
                            ? " cannot pay the way in." : " cannot pay their way in.")), true);
                    return false;
                }
                // Each member pays the map's sigil cost from their own balance. mayEnter just
                // confirmed every one of them can afford it.
                for (ServerPlayer member : party) consumeSigils(member, map.sigilCost());
            }
            // First member takes a fresh drop anywhere; every teammate after is dropped close
            // to the first so the squad never starts half a world apart.
            BlockPos base = com.renrito.exfilcraft.raid.RaidManager.pickDeployTarget(raid);
            boolean leaderDrop = true;
            for (ServerPlayer member : party) {
                // Later members land near the first drop, with 4 passed as the spread around base.
                // Only the first member in party order gets base itself.
                BlockPos target = leaderDrop ? base
                        : com.renrito.exfilcraft.raid.RaidManager.pickDeployTargetNear(raid, base.getX(), base.getZ(), 4);
                // Cleared after the first pass, so from the second member on every target comes
                // from pickDeployTargetNear.
                leaderDrop = false;
                // Each landing chunk gets its own radius-3 PORTAL ticket, since the nearby targets
                // can fall in different chunks.
                raid.getChunkSource().addTicketWithRadius(TicketType.PORTAL,
                        ChunkPos.containing(target), 3); // keep the landing chunks loaded
                com.renrito.exfilcraft.raid.RaidManager.beginDeploy(member, raid, target);
            }
            com.renrito.exfilcraft.ExfilCraft.LOGGER.info("Deploy by {} for {} player(s) in {}",
                    leaderPlayer.getGameProfile().name(), party.size(), raid.dimension().identifier());
            // true tells launchIfReady the deploy went through, so the escrowed costs count as
            // spent.
            return true;
        }
        // Reached when the phase is not OPEN or the time left is under the lockout. Nothing is
        // charged on this path.
        leaderPlayer.sendSystemMessage(Component.literal(
                "That raid window is closing. Try again in a moment."), true);
        return false;
    }

    /**
     * The squad-ready gate: when armed (squad enabled + more than one online member in the
     * deploy party), deploys wait here. The first arrival pays the map key up front; the
     * squad launches together once the ready check settles.
     * @return true if the party is staging (caller stops); false to deploy normally.
     */
    public static boolean squadReady(MinecraftServer server, ServerPlayer player, String mapId) {
        // With squads switched off in the config the caller deploys normally.
        if (!ExfilCraftConfig.SQUAD_ENABLED.get()) return false;
        // A player outside any squad deploys normally too.
        if (!SquadManager.isInSquad(player.getUUID())) return false;

        UUID leaderId = SquadManager.leaderOf(player.getUUID());
        ServerPlayer leaderPlayer = leaderId == null ? null : server.getPlayerList().getPlayer(leaderId);
        // When the leader is offline or unknown, the caller stands in as leader, both for the
        // party lookup and as the key of the ready check.
        if (leaderPlayer == null) leaderPlayer = player;

        List<ServerPlayer> party = SquadManager.onlineDeployParty(server, leaderPlayer);
        // A party of one has nobody to wait for, so the caller goes straight to an ordinary
        // deploy.
        if (party.size() <= 1) return false; // nobody to wait for — normal solo deploy

        // The key is paid up front, only when the ready check opens.
        ItemStack escrow = ItemStack.EMPTY;
        // Only the player who opens a ready check pays the key. Later arrivals on an already open
        // check for the same leader and map pay nothing here.
        if (!SquadReadyCheck.isOpen(leaderPlayer.getUUID(), mapId)) {
            Item key = RaidMapRegistry.get(mapId)
                    .map(m -> m.keyItem() == null ? null : m.keyItem().get()).orElse(null);
            // A keyless map, or a map id the registry does not know, escrows nothing, and escrow
            // stays EMPTY.
            if (key != null) {
                if (!consumeKey(player, key)) {
                    player.sendSystemMessage(Component.literal("You need a "
                            + new ItemStack(key).getHoverName().getString() + " to call your squad out here."), true);
                    // Returning true stops the caller without a ready check and without a deploy.
                    // The player only gets the missing-key notice.
                    return true; // swallowed — no ready check, no deploy
                }
                // The escrow is a one-item stack of the key just taken. The ready check holds it
                // until it launches or hands it back.
                escrow = new ItemStack(key);
            }
        }
        // markReady records this player and the escrow under the leader's UUID and the map id. Its
        // Result says whether the check has now settled and who is ready.
        SquadReadyCheck.Result r = SquadReadyCheck.markReady(server, player, leaderPlayer.getUUID(), mapId, party, escrow);
        launchIfReady(server, leaderPlayer, mapId, party, r);
        // true even while the check is still waiting, so the caller never deploys on its own once
        // a squad is staging.
        return true;
    }

    /**
     * Marks the player as skipping the squad's ready check for this map, launching it if that
     * settles it.
     * @return true if the player is in a squad with other online members.
     */
    public static boolean squadSkip(MinecraftServer server, ServerPlayer player, String mapId) {
        // Same preconditions as squadReady: squads enabled, the player in a squad, and more than
        // one online member.
        if (!ExfilCraftConfig.SQUAD_ENABLED.get()) return false;
        if (!SquadManager.isInSquad(player.getUUID())) return false;
        UUID leaderId = SquadManager.leaderOf(player.getUUID());
        ServerPlayer leaderPlayer = leaderId == null ? null : server.getPlayerList().getPlayer(leaderId);
        if (leaderPlayer == null) leaderPlayer = player;
        List<ServerPlayer> party = SquadManager.onlineDeployParty(server, leaderPlayer);
        if (party.size() <= 1) return false; // nothing to settle

        // skip passes no escrow of its own. launchIfReady reads whatever key and sigil escrow the
        // open check holds from the Result.
        SquadReadyCheck.Result r = SquadReadyCheck.skip(server, player, leaderPlayer.getUUID(), mapId, party);
        launchIfReady(server, leaderPlayer, mapId, party, r);
        return true;
    }

    /** Deploy whoever called in and return the escrow when nobody made it or the deploy fails. */
    private static void launchIfReady(MinecraftServer server, ServerPlayer leaderPlayer, String mapId,
                                      List<ServerPlayer> party, SquadReadyCheck.Result r) {
        // Until the ready check settles there is nothing to do, and the escrow stays with the
        // check.
        if (!r.launch()) return;
        // Only members in both the current online party and the Result's ready set are deployed. A
        // member who went offline in the meantime drops out.
        List<ServerPlayer> ready = party.stream()
                .filter(p -> r.readyUuids().contains(p.getUUID())).toList();
        ServerPlayer caller = r.initiator() == null ? null : server.getPlayerList().getPlayer(r.initiator());
        // If nobody marked ready, the key escrow goes back to the initiator and the sigil escrow
        // is handed back as well.
        if (ready.isEmpty()) {
            SquadReadyCheck.returnEscrow(server, r.initiator(), r.escrow());
            SquadReadyCheck.returnSigilEscrow(server, r.sigilEscrow());
            return;
        }
        // The deployer is the one whose re-entry cooldown is checked and who gets any refusal
        // message. The initiator takes that role when they are among the ready members; otherwise
        // the first ready member does.
        ServerPlayer deployer = caller != null && ready.contains(caller) ? caller : ready.get(0);
        // Any escrow at all marks the deploy as paid, so deployParty neither takes a key nor
        // checks or charges sigils a second time.
        boolean paid = !r.escrow().isEmpty() || !r.sigilEscrow().isEmpty();
        // A failed deploy gives both escrows back. A successful one keeps them as spent.
        if (!deployParty(server, deployer, mapId, ready, paid)) {
            SquadReadyCheck.returnEscrow(server, r.initiator(), r.escrow());
            SquadReadyCheck.returnSigilEscrow(server, r.sigilEscrow());
        }
    }

    /**
     * Example: 125 seconds gives "2m 5s", 60 gives "1m 0s", and 45 gives "45s".
     */
    private static String formatCooldown(int seconds) {
        return seconds >= 60 ? (seconds / 60) + "m " + (seconds % 60) + "s" : seconds + "s";
    }

    // ---- Key / sigil helpers ----------------------------------------------------------

    /** Consumes one of the key item from the player. True if one was found. Key ring
     *  contents count too. */
    private static boolean consumeKey(ServerPlayer player, Item key) {
        // Delegates to KeyRing so a key stored in a key ring can pay for the deploy as well as a
        // loose one.
        return KeyRing.consumeOne(player, key);
    }

    /** The deploy gate for a map: has this player earned entry? Read-only. */
    public static boolean mayEnter(ServerPlayer player, RaidMap map) {
        // The rebirth requirement is checked first, then the sigil balance must cover the map's
        // cost. Nothing is changed, so the map list can call this for every map.
        PlayerHomeData home = ModAttachments.get(player);
        if (map.requiresRebirth() && !home.hasRebirthed()) return false;
        return home.getSigilBalance() >= map.sigilCost();
    }

    /** The reason-message for a locked map, or "" if it's deployable. */
    private static String lockNote(ServerPlayer player, RaidMap map) {
        // Checks in the same order as mayEnter, so the text names the first gate that fails.
        // Example: a 5-sigil map and a balance of 3 give "You need 5 Rebirth Sigils to go here."
        // An empty string means mayEnter would pass.
        PlayerHomeData home = ModAttachments.get(player);
        if (map.requiresRebirth() && !home.hasRebirthed()) return "Only those who have been reborn may go here.";
        if (home.getSigilBalance() < map.sigilCost()) {
            return "You need " + map.sigilCost() + " Rebirth Sigils to go here.";
        }
        return "";
    }

    /** Spends sigils; false if the balance is too low. */
    private static boolean consumeSigils(ServerPlayer player, int amount) {
        // Zero or negative amounts succeed without touching the player's data.
        if (amount <= 0) return true;
        PlayerHomeData home = ModAttachments.get(player);
        // A balance below the amount leaves it unchanged and returns false.
        if (home.getSigilBalance() < amount) return false;
        home.addSigils(-amount);
        // The changed data is written back with setData, so the attachment holds the new balance.
        player.setData(ModAttachments.HOME_DATA.get(), home);
        return true;
    }

    // ---- Emerald helpers --------------------------------------------------------------

    /** Counts emeralds in the player's inventory. */
    private static int countEmeralds(ServerPlayer player) {
        // Counts through InventoryUtil, so every emerald check in this class counts the same way.
        return com.renrito.exfilcraft.util.InventoryUtil.countEmeralds(player);
    }

    private static boolean consumeEmeralds(ServerPlayer player, int amount) {
        // The purchase branches call this only after countEmeralds has confirmed the total, so
        // they ignore its result.
        return com.renrito.exfilcraft.util.InventoryUtil.consumeEmeralds(player, amount);
    }

    // ---- Auction House ----------------------------------------------------------------

    public static void onRequestAuctionData(RequestAuctionDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The tab, search text, page and category come straight from the payload.
            // AuctionManager.send builds and sends the reply.
            AuctionManager.send(player, payload.tab(), payload.search(), payload.page(), payload.category());
        });
    }


    /** Where a player's plot shop is being browsed. */
    private record PlotCtx(ServerLevel home, java.util.UUID ownerUuid, ServerPlayer owner,
                           PlayerHomeData ownerData, boolean isOwner, boolean canExpand) {}

    public static void onAuctionAction(AuctionActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // AuctionManager.handle gets the whole payload and deals with every auction action
            // itself.
            AuctionManager.handle(player, payload);
        });
    }

    public static void onRequestMapData(RequestMapDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The player must be in a server level that is a raid level. Requests from anywhere
            // else are ignored.
            if (!(player.level() instanceof ServerLevel raid)) return;
            if (!ModDimensions.isRaidLevel(raid.dimension())) return;
            // No live raid, no map data.
            if (!RaidData.get(raid).active()) return;
            // snapshotFor builds the map snapshot for this one player in this raid.
            PacketDistributor.sendToPlayer(player, RaidManager.snapshotFor(raid, player));
        });
    }

    public static void onPlaceMarker(PlaceMarkerPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            if (!ModDimensions.isRaidLevel(sp.level().dimension())) return;
            // set true places or moves the marker, set false clears it. Clearing needs no compass.
            if (payload.set()) {
                // With the RAID_COMPASS_REQUIRED rule off, every player counts as carrying a
                // compass.
                boolean hasCompass = !ServerRules.flag(ServerRules.Rule.RAID_COMPASS_REQUIRED)
                        || com.renrito.exfilcraft.util.InventoryUtil.playerHasItem(
                                sp, ModItems.RAID_COMPASS.get());
                if (!hasCompass) {
                    sp.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                            "You need a Raid Compass to place markers."), true);
                    return;
                }
                // The track flag goes along with the coordinates to RaidManager.setMarker.
                RaidManager.setMarker(sp, payload.x(), payload.y(), payload.z(), payload.track());
            } else {
                RaidManager.clearMarker(sp.getUUID());
            }
        });
    }

    public static void onRequestTerrain(RequestTerrainPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!(player.level() instanceof ServerLevel raid)) return;
            if (!ModDimensions.isRaidLevel(raid.dimension())) return;
            // Same as onRequestMapData: no live raid, no terrain.
            if (!RaidData.get(raid).active()) return;
            // When the Raid Map is required, no terrain is sent to a player without one.
            boolean hasMap = !ExfilCraftConfig.RAID_MAP_REQUIRED.get()
                    || com.renrito.exfilcraft.util.InventoryUtil.playerHasItem(
                            player, ModItems.RAID_MAP.get());
            if (!hasMap) return;
            RaidTerrainPayload out = RaidManager.terrainFor(raid);
            // terrainFor may return null, in which case nothing is sent.
            if (out != null) PacketDistributor.sendToPlayer(player, out);
        });
    }

    public static void onRequestExplored(RequestExploredPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!(player.level() instanceof ServerLevel raid)) return;
            // Unlike the map and terrain requests, this accepts any level that
            // isOverworldContentLevel approves, not just raid levels.
            if (!RaidManager.isOverworldContentLevel(raid)) return;
            if (!RaidData.get(raid).active()) return;
            boolean hasMap = !ExfilCraftConfig.RAID_MAP_REQUIRED.get()
                    || com.renrito.exfilcraft.util.InventoryUtil.playerHasItem(player, ModItems.RAID_MAP.get());
            if (!hasMap) return;
            // Example of the chunk window: an origin x of 1000 and a map size of 512 give half
            // 256. The x range 744 to 1256, shifted right by 4, becomes chunks 46 to 78. The
            // arithmetic shift floors negative coordinates as well, e.g. -1 >> 4 is -1. Math.max
            // keeps half at least 1 for tiny maps.
            int[] origin = RaidManager.effectiveOrigin(raid);
            int half = Math.max(1, RaidManager.mapForLevelPublic(raid).mapSize() / 2);
            int cxLo = (origin[0] - half) >> 4, cxHi = (origin[0] + half) >> 4;
            int czLo = (origin[1] - half) >> 4, czHi = (origin[1] + half) >> 4;
            // The snapshot is keyed by packed chunk positions. Only those inside the raid map's
            // window are sent, so chunks the player explored in other places stay out of the
            // payload.
            var chart = com.renrito.exfilcraft.data.ExplorationAtlasData
                    .get(raid.getServer()).snapshot(player.getUUID());
            java.util.List<Long> chunks = new java.util.ArrayList<>();
            for (var it = chart.keySet().iterator(); it.hasNext(); ) {
                long packed = it.next();
                int cx = net.minecraft.world.level.ChunkPos.getX(packed);
                int cz = net.minecraft.world.level.ChunkPos.getZ(packed);
                // Both bounds are inclusive on each axis.
                if (cx >= cxLo && cx <= cxHi && cz >= czLo && cz <= czHi) chunks.add(packed);
            }
            PacketDistributor.sendToPlayer(player, new RaidExploredPayload(chunks));
        });
    }

    public static void onAtlasDisplayDataRequest(AtlasDisplayDataRequestPayload payload,
                                                 IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!(player.level() instanceof ServerLevel level)) return;
            // An unknown entity id, or an entity that is not an AtlasDisplayEntity, is ignored.
            Entity entity = level.getEntity(payload.entityId());
            if (entity instanceof AtlasDisplayEntity atlas) {
                AtlasDisplayEntity.sendAtlas(level, player, atlas, false);
            }
        });
    }

    public static void onRequestMapList(RequestMapListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            MinecraftServer server = player.level().getServer();
            if (server == null) return;
            java.util.List<MapListPayload.Entry> entries = new java.util.ArrayList<>();
            for (com.renrito.exfilcraft.raid.RaidMap map : com.renrito.exfilcraft.raid.RaidMapRegistry.all()) {
                ServerLevel raid = server.getLevel(ModDimensions.raidLevelKey(map.id()));
                // Defaults for a map whose level is not loaded: listed as OPEN with its full
                // duration and nobody inside.
                int phase = com.renrito.exfilcraft.raid.RaidPhase.OPEN.ordinal();
                int players = 0;
                int remaining = map.durationTicks();
                if (raid != null) {
                    RaidData d = RaidData.get(raid);
                    phase = d.phase().ordinal();
                    // Clamped at zero, so a raid that overran its duration shows no time left
                    // rather than a negative value.
                    remaining = Math.max(0, map.durationTicks() - d.elapsedTicks());
                    for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                        // Players are counted by comparing levels directly, so only players
                        // standing in this raid level count.
                        if (p.level() == raid) players++;
                    }
                } else if (RaidManager.isResetting(map.id())) {
                    // No level loaded while the map is resetting.
                    phase = com.renrito.exfilcraft.raid.RaidPhase.RESETTING.ordinal();
                }
                net.minecraft.world.item.Item key = map.keyItem() != null ? map.keyItem().get() : null;
                // A keyed map lists its key's registry id. A keyless map with a sigil cost lists
                // the Rebirth Sigil item in that place. A free keyless map lists an empty string.
                String keyItemId = key != null
                        ? net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(key).toString()
                        // Keyless map with a sigil cost: the sigil is listed as its key.
                        : (map.sigilCost() > 0
                                ? net.minecraft.core.registries.BuiltInRegistries.ITEM
                                        .getKey(ModItems.REBIRTH_SIGIL.get()).toString()
                                : "");
                // One key for a keyed map, otherwise the sigil cost.
                int keyCost = key != null ? 1 : map.sigilCost();
                // True only when the player holds the key, counting the key ring, and also passes
                // the rebirth and sigil gate. For a keyless map it reduces to mayEnter alone.
                boolean playerHasKey = (key == null || com.renrito.exfilcraft.item.KeyRing.playerHas(player, key))
                        && mayEnter(player, map);
                String lockNote = lockNote(player, map);
                int cooldownSeconds = com.renrito.exfilcraft.raid.RaidManager
                        .reentryCooldownRemaining(player, map.id());
                // BuildTimer supplies the map's stage label, shown with the row.
                String stage = com.renrito.exfilcraft.raid.BuildTimer.stageLabel(map.id());
                // Each map's row carries its phase, player count, time left, key, access,
                // cooldown, flavor text, stage, event notes, cost and lock reason.
                entries.add(new MapListPayload.Entry(
                        map.id(), map.displayName(), phase, players, remaining, keyItemId, playerHasKey,
                        cooldownSeconds, dimensionDescription(map.id()), stage, eventsNote(player, map.id()),
                        keyCost, lockNote));
            }
            // Lobby entry: always open, needs no key, listed first.
            int lobbyPlayers = 0;
            // The Lobby's player count is taken only when its level is loaded; otherwise it shows
            // 0.
            ServerLevel lobby = server.getLevel(ModDimensions.lobbyLevelKey());
            if (lobby != null) {
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    if (p.level() == lobby) lobbyPlayers++;
                }
            }
            // Inserted at index 0 after all raid rows, so the Lobby is always first. It shows as
            // open, free and needing no key.
            entries.add(0, new MapListPayload.Entry(
                    "lobby", "The Market", com.renrito.exfilcraft.raid.RaidPhase.OPEN.ordinal(),
                    lobbyPlayers, 0, "", true, 0, dimensionDescription("lobby"), "", "", 0, ""));
            // The first flag is true when Contract.scan finds more than one contract on the
            // player. mobCapNote adds the mob cap notice, or an empty string when the player is
            // under the cap.
            PacketDistributor.sendToPlayer(player,
                    new MapListPayload(entries,
                            com.renrito.exfilcraft.item.Contract.scan(player).count() > 1,
                            mobCapNote(player)));
        });
    }

    /**
     * The notice shown when the player leads or rides more mobs than may deploy with them.
     * Empty when they fit under the cap.
     */
    private static String mobCapNote(ServerPlayer player) {
        // The cap comes from the server config and is compared with every mob the player leads on
        // a leash or rides.
        int cap = ExfilCraftConfig.MAX_DEPLOY_MOBS.get();
        int bringing = com.renrito.exfilcraft.pet.PetTravel.gatherLeashedOrRidden(player).size();
        // Equal to the cap still fits, so no notice.
        if (bringing <= cap) return "";
        // A cap of 0 gets its own wording, since no mob at all may come along.
        if (cap == 0) return "No mobs can deploy with you on this server."
                + " Unleash them and dismount to deploy.";
        // Example: a cap of 2 and 5 mobs gives "Unleash or dismount 3 of them".
        return "You're bringing " + bringing + " mobs and only " + cap
                + " can deploy with you. Unleash or dismount " + (bringing - cap)
                + " of them to deploy.";
    }

    public static void onRequestPlotShopData(RequestPlotShopDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The player is added to SHOP_OPEN before the first send, so later refreshOpenShop
            // calls reach them while the screen stays open.
            SHOP_OPEN.add(player.getUUID());
            sendShopData(player);
        });
    }

    /** The client toggled the auto-AFK opt-in. Turning it off ends an automatically set away state. */
    public static void onAfkClientPref(AfkClientPrefPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            com.renrito.exfilcraft.data.AfkSettingsData s =
                    com.renrito.exfilcraft.registry.ModAttachments.getAfkSettings(player);
            // The opt-in is stored whichever way it goes.
            s.autoAwayOptIn = payload.autoAfkEnabled();
            // Turning the opt-in off ends only an away state that the automatic detector set. An
            // away state the player set themselves (autoSet false) stays on.
            if (!s.autoAwayOptIn && s.enabled && s.autoSet) {
                s.enabled = false;
                s.autoSet = false;
            }
            // The changed settings are written back with setData.
            player.setData(com.renrito.exfilcraft.registry.ModAttachments.AFK_SETTINGS.get(), s);
        });
    }

    public static void onClosePlotShop(ClosePlotShopPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Both flags are cleared, so the next shop request starts on the plot rows and no
            // pushes reach a closed screen.
            FACTION_SHOP.remove(player.getUUID());
            SHOP_OPEN.remove(player.getUUID());
            // Closing the shop ends every trader conversation the player held.
            TraderController.stopTalking(player.getUUID());
            com.renrito.exfilcraft.raid.RaidVillagerWander.stopTalking(player.getUUID());
            LobbyTalk.stopTalking(player.getUUID());
            ChestCollectorManager.stopTradingWith(player);
        });
    }

    /** Resolves the quest NPC the client named, or null unless it is alive in the player's level,
     *  carries the given NPC id and stands within reach. */
    private static Entity resolveQuestGiver(ServerPlayer player, int entityId, String npcId) {
        // A missing or empty NPC id never matches, so a packet without one resolves to nothing.
        if (npcId == null || npcId.isEmpty()) return null;
        Entity npc = player.level().getEntity(entityId);
        if (npc == null || !npc.isAlive()) return null;
        // The entity's actor id must equal the id the client named, so a packet cannot aim one
        // NPC's quests at a different entity.
        if (!npcId.equals(QuestActors.idOf(npc))) return null;
        // 256 is 16 squared, compared against the squared distance to avoid a square root.
        if (npc.distanceToSqr(player) > 256.0) return null; // 16 blocks
        return npc;
    }

    /** Resolves a plot villager the player may manage, from the entity id the client sends back.
     *  It has to be alive, a resident, manageable by the player and within reach. Returns null
     *  otherwise. */
    private static PlotVillagerEntity resolveManageableResident(ServerPlayer player, int entityId) {
        // Any other entity kind, or an unknown id, is refused.
        if (!(player.level().getEntity(entityId) instanceof PlotVillagerEntity villager)) return null;
        // A dead villager, or one that is not a resident, is refused.
        if (!villager.isAlive() || !PlotResidents.isResident(villager)) return null;
        // The permission check comes from TraderInteractionHandler, the same check the equipment
        // screens use.
        if (!TraderInteractionHandler.mayManage(player, villager)) return null;
        // 64 is 8 squared, so residents more than 8 blocks away are refused.
        if (villager.distanceToSqr(player) > 64.0) return null;
        return villager;
    }

    /** The player evicted a villager from the plot. */
    public static void onEvictPlotVillager(EvictPlotVillagerPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlotVillagerEntity villager = resolveManageableResident(player, payload.entityId());
            if (villager == null) return;
            // evict needs the server level. The resident was already checked as manageable and
            // within reach.
            if (player.level() instanceof ServerLevel level) villager.evict(level);
        });
    }

    /** Resolves a resident named by UUID among the residents of the plot the player is on, or null. */
    private static @Nullable PlotVillagerEntity residentOnThisPlot(ServerPlayer player, PlotCtx ctx, String uuid) {
        java.util.UUID id;
        // A malformed UUID string returns null instead of throwing out of the handler.
        try { id = java.util.UUID.fromString(uuid); } catch (IllegalArgumentException e) { return null; }
        // Only residents of the plot under the player, as found by plotIndexUnder, are searched. A
        // resident living on another plot of the same owner is not found.
        for (Villager v : PlotResidents.list(ctx.home(), ctx.ownerData(), plotIndexUnder(player, ctx.ownerData()))) {
            if (v.getUUID().equals(id) && v instanceof PlotVillagerEntity pv) return pv;
        }
        return null;
    }

    /** Sends a resident's equipment, profession and type to the player. */
    private static void sendResidentGear(ServerPlayer player, PlotVillagerEntity resident) {
        // The equipment container wraps the resident so its slots can be read by index.
        PlotVillagerEquipmentContainer container = new PlotVillagerEquipmentContainer(resident);
        List<ItemStack> gear = new ArrayList<>();
        // Each stack is copied, so the payload never holds the resident's live stacks.
        for (int i = 0; i < container.getContainerSize(); i++) gear.add(container.getItem(i).copy());
        net.minecraft.world.entity.npc.villager.VillagerData data = resident.getVillagerData();
        // Profession and villager type are sent as registry ids, or an empty string when the
        // holder has no key.
        String profession = data.profession().unwrapKey().map(k -> k.identifier().toString()).orElse("");
        String type = data.type().unwrapKey().map(k -> k.identifier().toString()).orElse("");
        PacketDistributor.sendToPlayer(player,
                new ResidentGearPayload(resident.getStringUUID(), gear, profession, type));
    }

    public static void onRequestResidentGear(RequestResidentGearPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Outside a home level, or when the home's owner is offline, there is no plot context
            // and nothing is sent.
            PlotCtx ctx = resolvePlotCtx(player);
            if (ctx == null) return;
            // A resident not living on this plot gets no reply.
            PlotVillagerEntity resident = residentOnThisPlot(player, ctx, payload.residentUuid());
            if (resident != null) sendResidentGear(player, resident);
        });
    }

    /** Opens a resident's equipment screen from the plot shop, when the config allows it and the
     *  resident is close enough. */
    public static void onOpenResidentEquipment(OpenResidentEquipmentPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlotCtx ctx = resolvePlotCtx(player);
            // Needs a plot context first, then the RESIDENT_INVENTORY_FROM_SHOP switch must be on;
            // with it off the request is dropped silently.
            if (ctx == null) return;
            if (!ExfilCraftConfig.RESIDENT_INVENTORY_FROM_SHOP.get()) return;
            PlotVillagerEntity resident = residentOnThisPlot(player, ctx, payload.residentUuid());
            if (resident == null) return;
            // mayManage is checked here because residentOnThisPlot only confirms the resident
            // lives on this plot, not that the player may manage it.
            if (!TraderInteractionHandler.mayManage(player, resident)) return;
            // Same 8-block reach as resolveManageableResident, but a far resident gets a notice
            // asking for a summon instead of silence.
            if (resident.distanceToSqr(player) > 64.0) {
                notice(player, "They are too far away. Summon them over first.", true);
                return;
            }
            // The same entity id is captured for the server's menu and written into the opening
            // buffer, so both sides bind to the same villager.
            int id = resident.getId();
            // The conversation is registered before the menu opens. onClosePlotShop ends it again
            // through TraderController.stopTalking.
            TraderController.startTalking(player.getUUID(), resident.getUUID());
            player.openMenu(
                    new SimpleMenuProvider((containerId, inv, p) ->
                            new PlotVillagerEquipmentMenu(containerId, inv, id),
                            resident.hasCustomName()
                                    ? resident.getCustomName()
                                    : Component.translatable("container.exfilcraft.plot_villager_equipment")),
                    buf -> buf.writeVarInt(id));
        });
    }

    /** Opens the equipment screen of a plot villager the player may manage. */
    public static void onOpenPlotVillagerEquipment(OpenPlotVillagerEquipmentPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // resolveManageableResident already checks the resident is alive, a resident,
            // manageable and within 8 blocks, so no further check is needed.
            PlotVillagerEntity villager = resolveManageableResident(player, payload.entityId());
            if (villager == null) return;

            int id = villager.getId();
            // Registers the conversation and opens the menu exactly as the shop path does, titled
            // with the villager's custom name or the translated default.
            TraderController.startTalking(player.getUUID(), villager.getUUID());
            player.openMenu(
                    new SimpleMenuProvider((containerId, inv, p) ->
                            new PlotVillagerEquipmentMenu(containerId, inv, id),
                            villager.hasCustomName()
                                    ? villager.getCustomName()
                                    : Component.translatable("container.exfilcraft.plot_villager_equipment")),
                    buf -> buf.writeVarInt(id));
        });
    }

    /** Sends a resident notice to the client. */
    private static void notice(ServerPlayer player, String message, boolean error) {
        // Resident notices go to the client as a payload with an error flag, not as chat lines.
        PacketDistributor.sendToPlayer(player, new ResidentNoticePayload(message, error));
    }

    /** Adds a resident to the owner's squad, or removes it if already enlisted. */
    public static void onToggleResidentSquad(ToggleResidentSquadPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlotVillagerEntity villager = resolveManageableResident(player, payload.entityId());
            if (villager == null) return;
            MinecraftServer server = player.level().getServer();
            // The server is needed to unenlist and to push the resident counts afterwards.
            if (server == null) return;
            // Only possible on a home plot.
            java.util.UUID owner = ModDimensions.homeOwner(player.level().dimension());
            if (owner == null) { notice(player, "You can only change your squad back home on your plot.", true); return; }
            // Only the plot owner may change the squad.
            if (!owner.equals(player.getUUID())) {
                notice(player, "Only the plot owner can add a resident to a squad.", true); return;
            }
            String name = villager.hasCustomName() ? villager.getCustomName().getString() : "The resident";
            // An enlisted resident is taken out. Otherwise enlist is tried, and a false result
            // means the resident cap stopped it.
            if (villager.isEnlisted()) {
                com.renrito.exfilcraft.squad.ResidentSquad.unenlist(server, owner, villager);
                notice(player, name + " left your squad.", false);
            } else if (com.renrito.exfilcraft.squad.ResidentSquad.enlist(player, villager)) {
                notice(player, name + " joined your squad.", false);
            } else {
                // The refusal wording follows the cap: 0 means raids with residents are off, 1
                // uses the singular, and anything else names the number.
                int cap = com.renrito.exfilcraft.squad.ResidentSquad.residentCap();
                notice(player, cap == 0
                        ? "Taking residents into raids is switched off on this server."
                        : cap == 1 ? "You can only take one resident at a time."
                        : "You can only take " + cap + " residents at a time.", true);
            }
            // Refresh the resident counts shown to players.
            com.renrito.exfilcraft.squad.SquadManager.pushResidentCounts(server);
        });
    }



    public static void onPlotPurchase(PlotPurchasePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) return;
            MinecraftServer server = player.level().getServer();
            if (server == null) return;
            // Trading only works in a home world or in the Outpost lobby.
            if (!ModDimensions.isHomeLevel(player.level().dimension())
                    && !ModDimensions.isLobbyLevel(player.level().dimension())) {
                player.sendSystemMessage(Component.literal("You can only trade at home or in the Outpost."), true);
                return;
            }

            // The action code picks one branch below. Nearly every branch ends by sending fresh
            // shop data, so the client shows the new state or its old state after a refusal.
            int action = payload.action();
            // Action 60 is Final Extraction, the rebirth.
            if (action == 60) {
                // With rebirth switched off, the request only refreshes the shop.
                if (!ExfilCraftConfig.REBIRTH_ENABLED.get()) {
                    sendShopData(player);
                    return;
                }
                // Rebirth.perform decides eligibility and carries it out. The Outcome reports
                // whether it happened, the score details, and the sigils earned and now held.
                Rebirth.Outcome outcome = Rebirth.perform(player);
                if (outcome.performed()) {
                    Achievements.grant(player, "arsenal/second_life");
                }
                // A refused rebirth quotes the run's score against the minimum, each with one
                // decimal place.
                if (!outcome.performed()) {
                    RebirthScoring.Result r = outcome.result();
                    player.sendSystemMessage(Component.literal(String.format(
                            "Not enough this run to rebirth - scored %.1f, need %.1f.",
                            r.score(), r.minScore())), false);
                } else {
                    // A rebirth earning no sigils reports only the character reset.
                    int earned = outcome.earned();
                    if (earned > 0) {
                        player.sendSystemMessage(Component.literal(String.format(
                                "Reborn! Earned %d Rebirth Sigil%s (%s). You now hold %d.",
                                earned, earned == 1 ? "" : "s", outcome.result().rank(), outcome.totalSigils())), false);
                    } else {
                        player.sendSystemMessage(Component.literal("Character reset."), false);
                    }
                }
                sendShopData(player);
                return;
            } else if (action == 6 || action == 11) {
                // Trade-shop unlock of one safe-pocket slot: spend XP levels. Per-slot
                // purchase state rides on the attachment so the two slots unlock
                // independently.
                if (!ExfilCraftConfig.SAFE_POCKET_ENABLED.get()) { sendShopData(player); return; }
                SafePocketData pocket = ModAttachments.getPocket(player);
                boolean second = action == 11;
                // A slot already bought only refreshes, so a repeated click costs nothing.
                if (second ? pocket.slotBBought : pocket.slotABought) { sendShopData(player); return; }
                int cost = second ? ExfilCraftConfig.SAFE_POCKET_SECOND_UNLOCK_COST.get()
                        : ExfilCraftConfig.SAFE_POCKET_UNLOCK_COST.get();
                // Too few levels sends a chat notice and a refresh, with nothing spent.
                if (player.experienceLevel < cost) { player.sendSystemMessage(Component.literal("You need " + cost + " levels."), false); sendShopData(player); return; }
                // A negative argument to giveExperienceLevels removes levels.
                player.giveExperienceLevels(-cost);
                // The flag is set on the attachment object and then written back with setData
                // below.
                if (second) pocket.slotBBought = true; else pocket.slotABought = true;
                Achievements.grant(player, "homestead/safe_pocket");
                player.setData(ModAttachments.SAFE_POCKET.get(), pocket);
                player.sendSystemMessage(Component.literal("Safe pocket slot unlocked."), false);
                sendShopData(player);
                return;
            } else if (action == 46) {
                // Buy a contract item, bound to the buyer, for emeralds.
                Contract contract;
                // An unknown contract name only refreshes.
                try { contract = Contract.valueOf(payload.arg()); }
                catch (IllegalArgumentException ex) { sendShopData(player); return; }
                int cost = contract.emeraldCost();
                // The bound item is built before any payment check, so the room check below tests
                // the exact stack that will be given.
                ItemStack give = Contract.bind(new ItemStack(ModItems.contractItem(contract)), player);
                // Emeralds are counted, room is checked, and only then are they taken. A full
                // inventory costs nothing.
                if (countEmeralds(player) < cost) {
                    player.sendSystemMessage(Component.literal("You need " + Emeralds.count(cost) + "."), false);
                    sendShopData(player);
                    return;
                }
                if (!ensureRoom(player, give)) {
                    player.sendSystemMessage(Component.literal("Make room in your inventory first."), false);
                    sendShopData(player);
                    return;
                }
                // The count above confirmed there are enough emeralds, so the result is not
                // checked.
                consumeEmeralds(player, cost);
                ItemHandlerHelper.giveItemToPlayer(player, give);
                player.sendSystemMessage(Component.literal("Contract purchased."), false);
                sendShopData(player);
                return;
            } else if (action == 73) {
                // Buy a contract for a player in the current Wanted list.
                if (!WantedManager.enabled()) { sendShopData(player); return; }
                UUID target;
                try { target = UUID.fromString(payload.arg()); }
                catch (IllegalArgumentException ex) { sendShopData(player); return; }
                MinecraftServer wantedServer = player.level().getServer();
                if (wantedServer == null) { sendShopData(player); return; }
                // The target must still be among the targets this buyer may purchase, so a row
                // that went stale while the screen was open is refused.
                boolean sellable = WantedManager.purchasableTargets(player).stream()
                        .anyMatch(t -> t.player().equals(target));
                if (!sellable) {
                    player.sendSystemMessage(Component.literal("That contract is no longer for sale."), false);
                    sendShopData(player);
                    return;
                }
                int wantedCost = WantedManager.contractCost();
                // The contract paper records the target's UUID, name and current serial.
                ItemStack paper = WantedContract.create(target,
                        WantedManager.nameOf(wantedServer, target),
                        WantedManager.currentSerial(wantedServer, target));
                if (countEmeralds(player) < wantedCost) {
                    player.sendSystemMessage(Component.literal("You need " + Emeralds.count(wantedCost) + "."), false);
                    sendShopData(player);
                    return;
                }
                // Check room before taking the money.
                if (!ensureRoom(player, paper)) { sendShopData(player); return; }
                consumeEmeralds(player, wantedCost);
                ItemHandlerHelper.giveItemToPlayer(player, paper);
                player.sendSystemMessage(Component.literal("Contract taken on "
                        + WantedManager.nameOf(wantedServer, target) + "."), false);
                sendShopData(player);
                return;
            } else if (action == 74) {
                // Exchange a Captured Head for its payout. The payout follows the level
                // the head was captured at.
                if (!WantedManager.enabled()) { sendShopData(player); return; }
                UUID headTarget;
                try { headTarget = UUID.fromString(payload.arg()); }
                catch (IllegalArgumentException ex) { sendShopData(player); return; }
                // Turning in spends the head; find it in the inventory.
                Inventory inv = player.getInventory();
                // slot stays -1 until a head for the named target is found.
                int slot = -1;
                WantedHead.Info found = null;
                // The loop stops at the first slot holding a head for this target, so only one
                // head is turned in per click.
                for (int i = 0; i < inv.getContainerSize() && slot < 0; i++) {
                    WantedHead.Info info = WantedHead.infoOf(inv.getItem(i));
                    if (info != null && info.target().equals(headTarget)) {
                        slot = i;
                        found = info;
                    }
                }
                // No matching head only refreshes.
                if (slot < 0) { sendShopData(player); return; }
                // The payout is worked out from the level the head was captured at.
                int reward = WantedManager.reward(found.capturedLevel());
                ItemStack payout = new ItemStack(Items.EMERALD, reward);
                // A zero reward skips the room check, because no emeralds will be given.
                if (reward > 0 && !ensureRoom(player, payout)) { sendShopData(player); return; }
                // One head is removed from the found slot; any more heads in that stack stay.
                inv.removeItem(slot, 1);
                if (reward > 0) ItemHandlerHelper.giveItemToPlayer(player, payout);
                // The claim is logged with the head's captured level and the reward actually paid.
                WantedManager.logClaim(player, headTarget, found.targetName(), found.capturedLevel(), reward);
                player.sendSystemMessage(Component.literal("Turned in "
                        + found.targetName() + "'s head for "
                        + Emeralds.count(reward) + "."), false);
                sendShopData(player);
                return;
            } else if (action == 61) {
                // "skinId:piece". Paying the Rebirth Sigils permanently unlocks the
                // skin; from then on it is toggled on/off via action 67.
                String[] parts = payload.arg() == null ? new String[0] : payload.arg().split(":", 2);
                ArmorSkins.Skin skin = parts.length == 2 ? ArmorSkins.get(parts[0]) : null;
                EquipmentSlot slot = null;
                if (skin != null) {
                    // The slot name must match one of ArmorSkins.PIECES by EquipmentSlot name.
                    for (EquipmentSlot s : ArmorSkins.PIECES) if (s.getName().equals(parts[1])) slot = s;
                }
                if (skin == null || slot == null) { sendShopData(player); return; }
                // The price depends only on the slot, not on the skin.
                int cost = ArmorSkins.sigilCost(slot);
                PlayerHomeData skinWallet = ModAttachments.get(player);
                // Buying a piece you already own just puts it back on, for free.
                String unlockKey = skin.id() + ":" + slot.getName();
                // A piece already unlocked is put back on for free, skipping the sigil check.
                boolean alreadyUnlocked = skinWallet.unlockedArmorSkins.contains(unlockKey);
                if (!alreadyUnlocked) {
                    if (skinWallet.getSigilBalance() < cost) {
                        player.sendSystemMessage(Component.literal("You need " + cost + " Rebirth Sigil"
                                + (cost == 1 ? "" : "s") + "."), false);
                        sendShopData(player);
                        return;
                    }
                    // The sigils come off the balance and the unlock key joins the set on the same
                    // data object. setData below saves both.
                    skinWallet.addSigils(-cost);
                    skinWallet.unlockedArmorSkins.add(unlockKey);
                    Achievements.grant(player, "arsenal/dressed_to_kill");
                    // Owning every piece of the skin also grants the full-set achievement.
                    if (ArmorSkins.ownsFullSet(skinWallet, skin.id())) {
                        Achievements.grant(player, "arsenal/head_to_toe");
                    }
                    // Persist the unlock before changing the shown skin.
                    player.setData(ModAttachments.HOME_DATA.get(), skinWallet);
                }
                // Either way the player is after the piece in front of them, so put it on.
                setShownSkin(player, slot, skin.id());
                String pieceName = ArmorSkins.pieceName(slot);
                player.sendSystemMessage(Component.literal(alreadyUnlocked
                        ? "Now showing the " + skin.displayName() + " " + pieceName + "."
                        : "Bought the " + skin.displayName() + " " + pieceName
                                + " skin and put it on. It is unlocked for good, so you can show or hide it any time for free."), false);
                sendShopData(player);
                return;
            } else if (action == 75) {
                // A cosmetic cape bought with Rebirth Sigils.
                CosmeticCapes.Cape cape = CosmeticCapes.get(payload.arg());
                // An unknown cape, one not on sale, or one not available to this player only
                // refreshes.
                if (cape == null || !cape.isSold() || !CosmeticCapes.availableTo(cape, player)) {
                    sendShopData(player);
                    return;
                }
                PlayerHomeData capeWallet = ModAttachments.get(player);
                int cost = cape.sigilCost();
                if (capeWallet.getSigilBalance() < cost) {
                    player.sendSystemMessage(Component.literal("You need " + cost + " Rebirth Sigil"
                            + (cost == 1 ? "" : "s") + "."), false);
                    sendShopData(player);
                    return;
                }
                // The cape is given with no room check first; only the sigil balance is tested.
                capeWallet.addSigils(-cost);
                // Persist before handing the item over.
                player.setData(ModAttachments.HOME_DATA.get(), capeWallet);
                ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(CosmeticCapes.itemFor(cape)));
                player.sendSystemMessage(Component.literal(
                        "Bought the " + cape.itemName() + ". Equip it in your cape slot."), false);
                sendShopData(player);
                return;
            } else if (action == 76) {
                // The banner version of a cosmetic cape, bought with Rebirth Sigils.
                CosmeticCapes.Cape bannerCape = CosmeticCapes.get(payload.arg());
                if (bannerCape == null || !bannerCape.isSold()
                        || !CosmeticCapes.availableTo(bannerCape, player)) {
                    sendShopData(player);
                    return;
                }
                // The banner is built before any charge, so a cape with no banner form is refused
                // while nothing has been spent.
                ItemStack banner = CosmeticBanners.create(bannerCape, player.level().registryAccess());
                if (banner == null) {
                    sendShopData(player);
                    return;
                }
                PlayerHomeData bannerWallet = ModAttachments.get(player);
                // The banner has its own price from CosmeticBanners.costFor, separate from the
                // cape's sigil cost.
                int bannerCost = CosmeticBanners.costFor(bannerCape);
                if (bannerWallet.getSigilBalance() < bannerCost) {
                    player.sendSystemMessage(Component.literal("You need " + bannerCost
                            + " Rebirth Sigil" + (bannerCost == 1 ? "" : "s") + "."), false);
                    sendShopData(player);
                    return;
                }
                bannerWallet.addSigils(-bannerCost);
                // Same ordering as the cape: the sigils leave the wallet before the item appears.
                player.setData(ModAttachments.HOME_DATA.get(), bannerWallet);
                ItemHandlerHelper.giveItemToPlayer(player, banner);
                player.sendSystemMessage(Component.literal(
                        "Bought the " + CosmeticBanners.itemName(bannerCape) + "."), false);
                sendShopData(player);
                return;
            } else if (action == 67) {
                String[] parts = payload.arg() == null ? new String[0] : payload.arg().split(":", 2);
                ArmorSkins.Skin skin = parts.length == 2 ? ArmorSkins.get(parts[0]) : null;
                EquipmentSlot slot = null;
                if (skin != null) {
                    for (EquipmentSlot s : ArmorSkins.PIECES) if (s.getName().equals(parts[1])) slot = s;
                }
                if (skin == null || slot == null) { sendShopData(player); return; }
                PlayerHomeData wallet = ModAttachments.get(player);
                // Only pieces whose unlock key is in the player's set can be toggled.
                if (!wallet.unlockedArmorSkins.contains(ArmorSkins.unlockKey(skin, slot))) {
                    sendShopData(player); // can only toggle what you paid for
                    return;
                }
                ArmorCosmeticsData cosmetics = ModAttachments.getArmorCosmetics(player);
                // The piece counts as showing when the slot's current skin id equals this skin's
                // id.
                boolean showing = skin.id().equals(cosmetics.get(slot));
                // Passing null clears the slot's skin; passing the id shows it.
                setShownSkin(player, slot, showing ? null : skin.id());
                player.sendSystemMessage(Component.literal((showing ? "Hid the " : "Now showing the ")
                        + skin.displayName() + " " + ArmorSkins.pieceName(slot) + "."), false);
                sendShopData(player);
                return;
            } else if (action == 68) {
                if (!AuctionManager.enabled()) { sendShopData(player); return; }
                // Only faction members may use it; others get a notice and a refresh.
                if (!AuctionManager.isMember(player)) {
                    player.sendSystemMessage(Component.literal("Only faction members can use the auction house."), false);
                    sendShopData(player); return;
                }
                // The open payload is followed right away by the default listing: tab 0, empty
                // search, page 0, category 0. No shop refresh follows.
                PacketDistributor.sendToPlayer(player, new OpenAuctionPayload());
                AuctionManager.send(player, 0, "", 0, 0);
                return;
            } else if (action == 66) {
                // A mini bought with Rebirth Sigils.
                MiniCatalog.Shop mini = MiniCatalog.shopRow(payload.arg());
                if (mini == null) { sendShopData(player); return; }
                PlayerHomeData wallet = ModAttachments.get(player);
                ItemStack give = mini.stack().get();
                if (wallet.getSigilBalance() < mini.cost()) {
                    player.sendSystemMessage(Component.literal("You need " + mini.cost()
                            + " Rebirth Sigil" + (mini.cost() == 1 ? "" : "s") + "."), false);
                    sendShopData(player);
                    return;
                }
                // Room is checked before the sigils are taken, so no room means no charge.
                if (!ensureRoom(player, give)) { // no room -> no charge
                    sendShopData(player);
                    return;
                }
                wallet.addSigils(-mini.cost());
                player.setData(ModAttachments.HOME_DATA.get(), wallet);
                // If the add still fails, the stack is dropped at the player's feet instead of
                // being lost.
                if (!player.getInventory().add(give)) {
                    player.drop(give, false);
                }
                player.sendSystemMessage(Component.literal("Bought a " + mini.displayName()
                        + ". Right-click to set it loose."), false);
                sendShopData(player);
                return;
            } else if (action >= 23 && action <= 27 || action == 36 || action == 38 || action == 45 || action == 79) {
                handleFactionAction(player, server, action, payload.arg());
                return;
            } else if (action == 28) {
                // Turn in any number of pillager banners held in the inventory: each one
                // is worth 1 XP bottle and 1 faction point.
                int n = consumeOminousBanners(player);
                if (n <= 0) {
                    player.sendSystemMessage(Component.literal("You have no pillager banners to trade."), false);
                    sendShopData(player);
                    return;
                }
                // One bottle per banner. Example: 150 banners give 150 bottles and 150 faction
                // points.
                int bottles = n * 1;
                // Bottles stack to 64, so the trade is handed out in stacks.
                for (int i = bottles; i > 0; i -= Math.min(64, i)) {
                    ItemHandlerHelper.giveItemToPlayer(player,
                            new ItemStack(Items.EXPERIENCE_BOTTLE, Math.min(64, i)));
                }
                // n faction points are credited to the player's faction through FactionPoints.add.
                FactionPoints.add(server, Faction.byId(ModAttachments.get(player).faction), n, player);
                player.sendSystemMessage(Component.literal("Traded " + n + " pillager banner"
                        + (n == 1 ? "" : "s") + " for " + bottles + " XP bottle"
                        + (bottles == 1 ? "" : "s") + " and " + n + " faction point"
                        + (n == 1 ? "" : "s") + "."), false);
                sendShopData(player);
                return;
            } else if (action == 29) {
                // Collect the pending flag-stand reward as Bottles o' Enchanting and faction points.
                int stands = FlagStands.pendingReward(player);
                if (stands <= 0) {
                    player.sendSystemMessage(Component.literal("No flag reward to collect right now."), false);
                    sendShopData(player);
                    return;
                }
                // The room check uses the pending count; the message uses the count collectReward
                // returns.
                int bottles = stands * 2;
                // Make sure the bottles fit before collecting.
                if (!ensureRoom(player, new ItemStack(Items.EXPERIENCE_BOTTLE, bottles))) { sendShopData(player); return; }
                int got = FlagStands.collectReward(player);
                int gotBottles = got * 2;
                // Two bottles and ten points per stand collected. Example: 3 stands report 6
                // bottles and 30 points.
                int gotPoints = got * 10;
                player.sendSystemMessage(Component.literal("Collected " + gotBottles
                        + " Bottle o' Enchanting and " + gotPoints + " faction point"
                        + (gotPoints == 1 ? "" : "s") + "!"), false);
                sendShopData(player);
                return;
            } else if (action == 19) {
                // payload.arg is the plot index chosen in the hub.
                int idx;
                // A non-numeric index only refreshes.
                try { idx = Integer.parseInt(payload.arg()); } catch (NumberFormatException ex) { sendShopData(player); return; }
                HomeDimensionManager.teleportToPlot(player, idx);
                sendShopData(player);
                return;
            } else if (action == 20) {
                // Buy another plot.
                if (HomeDimensionManager.buyExtraPlot(player)) {
                    Achievements.grant(player, "homestead/second_address");
                }
                sendShopData(player);
                return;
            } else if (action == 21) {
                if (playerOwnsCurrentPlot(player)) {
                    HomeDimensionManager.nameCurrentPlot(player, payload.arg());
                }
                sendShopData(player); // refresh the hub so the new name shows immediately
                return;
            } else if (action == 80) {
                // Flip this home world between peaceful and hostile; turning hostility off
                // sweeps the home of any monsters already loaded.
                if (playerOwnsCurrentPlot(player)) {
                    PlayerHomeData myData = ModAttachments.get(player);
                    PlotModeRegistry modes = PlotModeRegistry.get(server);
                    // The player's home data is mirrored into the registry before the mode is read
                    // and flipped.
                    modes.mirror(player.getUUID(), myData);
                    // The new mode is the opposite of the stored one.
                    boolean hostile = !modes.hostileHome(player.getUUID());
                    modes.setHostileHome(player.getUUID(), hostile);
                    if (!hostile) {
                        if (player.level() instanceof ServerLevel home) {
                            // Going peaceful sweeps the level the player stands in, which
                            // playerOwnsCurrentPlot just confirmed is their own home.
                            SafeZoneEventHandler.sweepPeaceful(home);
                        }
                    }
                    player.sendSystemMessage(Component.literal(hostile
                            ? "Monsters will now spawn in your home world after dark."
                            : "Your home world is peaceful again. Nothing hostile will spawn here."), false);
                }
                sendShopData(player);
                return;
            } else if (action == 39) {
                if (playerOwnsCurrentPlot(player)) HomeDimensionManager.assignHomePlot(player);
                sendShopData(player);
                return;
            } else if (action == 31) {
                // arg is a friend's UUID (or the player's own); go to that home.
                if (!ExfilCraftConfig.FRIEND_ENABLED.get()) { sendShopData(player); return; }
                UUID targetUuid;
                try { targetUuid = UUID.fromString(payload.arg()); }
                catch (IllegalArgumentException ex) { sendShopData(player); return; }
                // Only let players visit themselves or someone actually on their friend list.
                if (!targetUuid.equals(player.getUUID())
                        && !FriendManager.areFriends(player.getUUID(), targetUuid)) {
                    sendShopData(player);
                    return;
                }
                // The target's spawn is warmed and their home level loaded or created first, so a
                // visit works while the friend is offline.
                HomeDimensionManager.prewarmHomeSpawn(server, targetUuid);
                ServerLevel targetHome = HomeDimensionManager.getOrCreateLevel(server, targetUuid);
                ServerPlayer targetPlayer = server.getPlayerList().getPlayer(targetUuid);
                // With the friend offline, no home data is passed and homeSpawnPoint works from
                // the level and UUID alone.
                PlayerHomeData targetData = targetPlayer != null ? ModAttachments.get(targetPlayer) : null;
                HomeDimensionManager.HomeSpawnPoint sp =
                        HomeDimensionManager.homeSpawnPoint(targetHome, targetUuid, targetData);
                BlockPos spawn = sp.pos();
                // The player lands at the centre of the spawn block, x and z plus 0.5, facing the
                // spawn yaw with pitch 0.
                player.teleportTo(targetHome, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                        Set.of(), sp.yaw(), 0.0F, false);
                // The game mode is refreshed for the new home. No shop data is sent, since the
                // player has just changed level.
                SquadHome.refreshGameMode(player);
                return;
            } else if (action == 32) {
                // Step a friend's build access on your home, and refresh their game mode
                // if they're online.
                if (!ExfilCraftConfig.FRIEND_ENABLED.get()) { sendShopData(player); return; }
                UUID friendId;
                try { friendId = UUID.fromString(payload.arg()); }
                catch (IllegalArgumentException ex) { sendShopData(player); return; }
                // Only an actual friend's access can be changed.
                if (!FriendManager.areFriends(player.getUUID(), friendId)) { sendShopData(player); return; }
                FriendManager.cycleBuildAccess(player.getUUID(), friendId);
                ServerPlayer fp = server.getPlayerList().getPlayer(friendId);
                // An online friend's game mode is refreshed at once so the new access applies
                // immediately.
                if (fp != null) SquadHome.refreshGameMode(fp);
                sendShopData(player);
                return;
            } else if (action == 35) {
                // Turn in faction bounty collectibles.
                if (!ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get()) { sendFactionShopData(player); return; }
                FactionBountyData bounty = FactionBountyData.get(server);
                FactionSeasonData seasonData = FactionSeasonData.get(server);
                // The overworld's game time is the clock used for bounty and season windows.
                long turnInNow = server.overworld().getGameTime();
                Faction fac = Faction.byId(ModAttachments.get(player).faction);
                // Resolve the held collectible before the turn-in, for the official's reply.
                FactionCollectible held = fac == null ? null
                        : FactionCollectibles.heldTurnIn(player, bounty, seasonData, turnInNow);
                FactionCollectibles.TurnIn result = FactionCollectibles.turnIn(player, bounty, seasonData, turnInNow);
                // The official's reply names the held collectible if there was one, else the
                // faction's live bounty. With no faction it names nothing.
                FactionCollectible want = held != null ? held : fac == null ? null : bounty.forFaction(fac);
                // A non-empty result means at least one item was accepted.
                if (!result.isEmpty()) {
                    Achievements.grant(player, "market/bounty_hunter");
                    String bottleTxt = result.bottles() > 0
                            ? " and " + result.bottles() + " Bottle" + (result.bottles() == 1 ? "" : "s")
                                    + " o' Enchanting" : "";
                    player.sendSystemMessage(Component.literal(FactionOfficialDialogue.accepted(fac, want,
                            result.items()) + " +" + result.points() + " faction points" + bottleTxt + "!"), false);
                    // A turn-in that completed the season's collectible objective is announced to
                    // the server.
                    if (result.completed()) {
                        FactionSeasonProgress.announce(server, fac, FactionSeasonObjective.COLLECTIBLES);
                    }
                } else {
                    player.sendSystemMessage(Component.literal(FactionOfficialDialogue.nothing(fac, want)), false);
                }
                sendFactionShopData(player);
                return;
            } else if (action == 72) {
                // Claim the reward for a completed season objective.
                Faction fac = Faction.byId(ModAttachments.get(player).faction);
                FactionSeasonObjective obj = FactionSeasonObjective.byId(payload.arg());
                if (fac == null || obj == null) { sendFactionShopData(player); return; }
                FactionSeasonData seasonData = FactionSeasonData.get(server);
                // claimable is per player, so a reward already claimed only refreshes.
                if (!seasonData.claimable(fac, obj, player.getUUID())) { sendFactionShopData(player); return; }
                int emeralds = ExfilCraftConfig.FACTION_SEASON_REWARD_EMERALDS.get();
                int bottles = ExfilCraftConfig.FACTION_SEASON_REWARD_BOTTLES.get();
                // The emerald stack and the bottle stack are each checked on their own before
                // anything is marked claimed.
                if (!ensureRoom(player, new ItemStack(Items.EMERALD, emeralds))
                        || !ensureRoom(player, new ItemStack(Items.EXPERIENCE_BOTTLE, bottles))) {
                    player.sendSystemMessage(Component.literal("Make some room in your inventory first."), false);
                    sendFactionShopData(player);
                    return;
                }
                // Marked claimed before the items are given, so a second click finds nothing to
                // claim.
                seasonData.markClaimed(fac, obj, player.getUUID());
                if (emeralds > 0) {
                    ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(Items.EMERALD, emeralds));
                }
                if (bottles > 0) {
                    ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(Items.EXPERIENCE_BOTTLE, bottles));
                }
                // SeasonReward.offer sets up the reward choices that the action 81 pick rows list.
                SeasonReward.offer(player, obj);
                player.sendSystemMessage(Component.literal(obj.displayName() + " reward claimed for "
                        + fac.displayName() + ". Pick your gear at the Faction Officer."), false);
                sendFactionShopData(player);
                return;
            } else if (action == 83 || action == 82) {
                sendFactionShopData(player);
                return;
            } else if (action == 81) {
                // "objectiveId:index" -> take one of the offered season reward items.
                String[] parts = payload.arg().split(":", 2);
                FactionSeasonObjective obj = parts.length == 2 ? FactionSeasonObjective.byId(parts[0]) : null;
                int index;
                try { index = parts.length == 2 ? Integer.parseInt(parts[1]) : -1; }
                catch (NumberFormatException bad) { index = -1; }
                if (obj == null || index < 0) { sendFactionShopData(player); return; }
                SeasonRewardData rewards = SeasonRewardData.get(server);
                List<ItemStack> onOffer = rewards.choices(player.getUUID(), obj);
                // An index past the end of the current choices only refreshes, which covers stale
                // rows after a pick.
                if (index >= onOffer.size()) { sendFactionShopData(player); return; }
                if (!ensureRoom(player, onOffer.get(index))) {
                    player.sendSystemMessage(Component.literal("Make some room in your inventory first."), false);
                    sendFactionShopData(player);
                    return;
                }
                // take may return EMPTY, for example when the choice is already gone; then nothing
                // is given.
                ItemStack won = rewards.take(player.getUUID(), obj, index);
                if (won.isEmpty()) { sendFactionShopData(player); return; }
                ItemHandlerHelper.giveItemToPlayer(player, won);
                player.sendSystemMessage(Component.literal("You took ").append(won.getDisplayName())
                        .append(Component.literal(" for " + obj.displayName() + ".")), false);
                sendFactionShopData(player);
                return;
            } else if (action == 18) {
                // Leave the squad; a leader leaving disbands it.
                if (!SquadManager.isInSquad(player.getUUID())) { sendShopData(player); return; }
                boolean leader = SquadManager.isLeader(player.getUUID());
                Squad squad = SquadManager.squadOf(player.getUUID());
                // The other members are collected before removal, while the squad still lists
                // them.
                Set<UUID> recipients = new HashSet<>();
                if (squad != null) {
                    recipients.addAll(squad.members());
                    recipients.remove(player.getUUID());
                }
                // Someone standing in another member's home is sent back to their own.
                boolean visiting = player.level() instanceof ServerLevel lvl
                        && ModDimensions.isHomeLevel(lvl.dimension())
                        && !player.getUUID().equals(ModDimensions.homeOwner(lvl.dimension()));
                SquadManager.removeMember(player.getUUID());
                if (visiting) {
                    SquadHome.teleportToHome(player, player.getUUID());
                }
                SquadHome.refreshGameMode(player);
                // Offline members are skipped. Online ones get the notice and a game-mode refresh,
                // since their access may have changed.
                for (UUID u : recipients) {
                    ServerPlayer p = server.getPlayerList().getPlayer(u);
                    if (p == null) continue;
                    p.sendSystemMessage(Component.literal(leader ? "Your squad was disbanded."
                            : player.getGameProfile().name() + " left the squad."), false);
                    SquadHome.refreshGameMode(p);
                }
                player.sendSystemMessage(Component.literal(leader ? "Squad disbanded." : "You left the squad."), false);
                sendShopData(player);
                return;
            } else if (action == 47) {
                // Leader removes a member from the squad.
                if (!SquadManager.isInSquad(player.getUUID()) || !SquadManager.isLeader(player.getUUID())) {
                    sendShopData(player);
                    return;
                }
                UUID targetId;
                try { targetId = UUID.fromString(payload.arg()); }
                catch (IllegalArgumentException ex) { sendShopData(player); return; }
                // The leader cannot name themselves, and the target must be in the same squad.
                if (targetId.equals(player.getUUID())) { sendShopData(player); return; }
                if (!SquadManager.sameSquad(player.getUUID(), targetId)) { sendShopData(player); return; }
                ServerPlayer target = server.getPlayerList().getPlayer(targetId);
                String targetName = target != null ? target.getGameProfile().name() : "That player";
                // Removing one of two members leaves no squad.
                boolean willDisband = SquadManager.squadOf(player.getUUID()).members().size() <= 2;
                SquadManager.removeMember(targetId);
                if (target != null) {
                    // An online target visiting someone else's home is sent home before their game
                    // mode is refreshed.
                    boolean visiting = target.level() instanceof ServerLevel lvl
                            && ModDimensions.isHomeLevel(lvl.dimension())
                            && !targetId.equals(ModDimensions.homeOwner(lvl.dimension()));
                    if (visiting) {
                        SquadHome.teleportToHome(target, targetId);
                    }
                    SquadHome.refreshGameMode(target);
                    target.sendSystemMessage(Component.literal(willDisband ? "Your squad was disbanded."
                            : "You were removed from the squad."), false);
                }
                SquadHome.refreshGameMode(player);
                player.sendSystemMessage(Component.literal("Removed " + targetName + " from the squad."), false);
                // Rosters are pushed to everyone after the change.
                SquadManager.pushRosters(server);
                sendShopData(player);
                return;
            } else if (action == 65) {
                // "residentId|ownerId" -> take an enlisted resident out of the squad.
                String[] parts = payload.arg().split("\\|", 2);
                if (parts.length != 2) { sendShopData(player); return; }
                UUID residentId;
                UUID ownerId;
                try {
                    residentId = UUID.fromString(parts[0]);
                    ownerId = UUID.fromString(parts[1]);
                } catch (IllegalArgumentException ex) { sendShopData(player); return; }
                // Either the owner's squad leader or the resident's owner may take the resident out.
                boolean leader = SquadManager.isInSquad(player.getUUID())
                        && SquadManager.isLeader(player.getUUID())
                        && SquadManager.sameSquad(player.getUUID(), ownerId);
                boolean owns = ownerId.equals(player.getUUID());
                if (!leader && !owns) { sendShopData(player); return; }
                // The resident must be one the named owner has enlisted.
                ServerPlayer ownerOnline = server.getPlayerList().getPlayer(ownerId);
                // With the owner online, the resident must be in their enlisted list. With the
                // owner offline this check is skipped.
                if (ownerOnline != null
                        && !ModAttachments.get(ownerOnline).enlistedResidents.contains(residentId)) {
                    sendShopData(player);
                    return;
                }
                // The owner's home level is loaded or created before the search. When the entity
                // is still not found anywhere, the enlistment is dropped by id alone.
                HomeDimensionManager.getOrCreateLevel(server, ownerId);
                PlotVillagerEntity pv = ResidentSquad.findAnywhere(server, residentId);
                if (pv != null) {
                    ResidentSquad.unenlist(server, ownerId, pv);
                } else {
                    ResidentSquad.unenlistById(server, ownerId, residentId);
                }
                SquadManager.pushResidentCounts(server);
                // Without a found entity there is no name, and the reply explains that another
                // resident may now be taken out.
                String freedName = pv != null && pv.hasCustomName() ? pv.getCustomName().getString() : "The resident";
                player.sendSystemMessage(Component.literal(pv != null ? freedName + " left the squad."
                        : "Removed from the squad. You can take another one out."), false);
                sendShopData(player);
                return;
            } else if (action == 40 || action == 41) {
                // 40 invites a friend into the player's squad; 41 asks to join the friend's.
                if (!ExfilCraftConfig.SQUAD_ENABLED.get() || !ExfilCraftConfig.FRIEND_ENABLED.get()) {
                    sendShopData(player);
                    return;
                }
                UUID friendId;
                try { friendId = UUID.fromString(payload.arg()); }
                catch (IllegalArgumentException ex) { sendShopData(player); return; }
                // The target must be someone else, on the friend list, and online.
                if (friendId.equals(player.getUUID())) { sendShopData(player); return; }
                if (!FriendManager.areFriends(player.getUUID(), friendId)) { sendShopData(player); return; }
                ServerPlayer friend = server.getPlayerList().getPlayer(friendId);
                if (friend == null) {
                    player.sendSystemMessage(Component.literal(FriendManager.nameOf(friendId) + " is offline."), false);
                    sendShopData(player);
                    return;
                }
                int maxSize = ExfilCraftConfig.SQUAD_MAX_SIZE.get();
                UUID leaderId;
                UUID memberId;
                if (action == 40) {
                    // An invite needs a friend with no squad, a sender who is not a plain member,
                    // and room in the sender's squad when they lead one.
                    if (SquadManager.isInSquad(friendId)) {
                        player.sendSystemMessage(Component.literal(friend.getGameProfile().name()
                                + " is already in a squad."), false);
                        sendShopData(player);
                        return;
                    }
                    if (SquadManager.isNonLeaderMember(player.getUUID())) {
                        player.sendSystemMessage(Component.literal("Only your squad leader can add players."), false);
                        sendShopData(player);
                        return;
                    }
                    if (SquadManager.isLeader(player.getUUID())
                            && SquadManager.squadOf(player.getUUID()).members().size() >= maxSize) {
                        player.sendSystemMessage(Component.literal("Your squad is full."), false);
                        sendShopData(player);
                        return;
                    }
                    // The sender leads the resulting squad and the friend becomes the member.
                    leaderId = player.getUUID();
                    memberId = friendId;
                } else {
                    // A join request needs the sender to be squadless, and the friend either
                    // squadless or leading a squad that has room.
                    if (SquadManager.isInSquad(player.getUUID())) {
                        player.sendSystemMessage(Component.literal("Leave your current squad first."), false);
                        sendShopData(player);
                        return;
                    }
                    if (SquadManager.isInSquad(friendId) && !SquadManager.isLeader(friendId)) {
                        player.sendSystemMessage(Component.literal(friend.getGameProfile().name()
                                + " isn't a squad leader."), false);
                        sendShopData(player);
                        return;
                    }
                    if (SquadManager.isLeader(friendId)
                            && SquadManager.squadOf(friendId).members().size() >= maxSize) {
                        player.sendSystemMessage(Component.literal("That squad is full."), false);
                        sendShopData(player);
                        return;
                    }
                    // The friend leads and the sender becomes the member.
                    leaderId = friendId;
                    memberId = player.getUUID();
                }
                // In both modes this works out to the friend, since leaderId is the friend for
                // action 41.
                UUID otherId = action == 40 ? friendId : leaderId;
                ServerPlayer otherP = server.getPlayerList().getPlayer(otherId);
                // If the friend has blocked the sender, the refusal uses neutral wording and does
                // not say why.
                if (otherP != null && BlockedPlayers.blocks(otherP, player)) {
                    player.sendSystemMessage(Component.literal("Couldn't squad up with "
                            + friend.getGameProfile().name() + "."), false);
                    sendShopData(player);
                    return;
                }
                String actorName = player.getGameProfile().name();
                String friendName = friend.getGameProfile().name();
                // The request goes to the friend with the leader and member roles settled here and
                // a message that depends on the mode.
                SquadCommands.sendSquadRequest(player, friend, leaderId, memberId,
                        action == 40 ? actorName + " invited you to their squad."
                                : actorName + " wants to join your squad.");
                player.sendSystemMessage(Component.literal(action == 40
                        ? "Invite sent to " + friendName + "." : "Request sent to " + friendName + "."), false);
                sendShopData(player);
                return;
            } else if (action == 44) {
                // Send a friend request to an online player.
                if (!ExfilCraftConfig.FRIEND_ENABLED.get()) { sendShopData(player); return; }
                UUID targetId;
                try { targetId = UUID.fromString(payload.arg()); }
                catch (IllegalArgumentException ex) { sendShopData(player); return; }
                if (targetId.equals(player.getUUID())) { sendShopData(player); return; }
                ServerPlayer target = server.getPlayerList().getPlayer(targetId);
                if (target == null) {
                    player.sendSystemMessage(Component.literal(FriendManager.nameOf(targetId) + " is offline."), false);
                    sendShopData(player);
                    return;
                }
                String tName = target.getGameProfile().name();
                if (FriendManager.areFriends(player.getUUID(), targetId)) {
                    player.sendSystemMessage(Component.literal("You're already friends with " + tName + "."), false);
                    sendShopData(player);
                    return;
                }
                // hasRequest is asked with the target first and the sender second, to find a
                // request this player already sent.
                if (FriendManager.hasRequest(targetId, player.getUUID())) {
                    player.sendSystemMessage(Component.literal("You already have a pending request to "
                            + tName + "."), false);
                    sendShopData(player);
                    return;
                }
                // sendFriendRequest reports whether the request went out, and the notice follows
                // that result.
                boolean sent = FriendCommands.sendFriendRequest(player, target);
                player.sendSystemMessage(Component.literal(sent
                        ? "Friend request sent to " + tName + "." : "Couldn't send the request."), false);
                sendShopData(player);
                return;
            } else if (action == 78) {
                // Remove a friend.
                if (!ExfilCraftConfig.FRIEND_ENABLED.get()) { sendShopData(player); return; }
                UUID targetId;
                try { targetId = UUID.fromString(payload.arg()); }
                catch (IllegalArgumentException ex) { sendShopData(player); return; }
                if (targetId.equals(player.getUUID())) { sendShopData(player); return; }
                String rName = FriendManager.nameOf(targetId);
                if (!FriendManager.areFriends(player.getUUID(), targetId)) {
                    player.sendSystemMessage(Component.literal("You're not friends with " + rName + "."), false);
                    sendShopData(player);
                    return;
                }
                // The friendship is removed; an online former friend is told, an offline one is
                // not.
                FriendManager.removeFriendship(player.getUUID(), targetId);
                player.sendSystemMessage(Component.literal("Removed " + rName + " from your friends."), false);
                ServerPlayer removed = server.getPlayerList().getPlayer(targetId);
                if (removed != null) {
                    removed.sendSystemMessage(Component.literal(player.getGameProfile().name()
                            + " removed you from their friends."), false);
                }
                sendShopData(player);
                return;
            } else if (action >= 13 && action <= 15) {
                // Daily deals: each tier can be bought once per deal cycle. A new cycle
                // clears this player's claimed tiers.
                int cycle = DailyDeals.currentCycle();
                PlayerHomeData pd = ModAttachments.get(player);
                // A stored cycle that differs from the current one resets the claimed mask to
                // zero. The reset is saved only if a purchase goes through below.
                if (pd.dailyDealCycle != cycle) { pd.dailyDealCycle = cycle; pd.dailyClaimedMask = 0; }
                int dealIdx = action - 13;
                // Example: action 14 is tier 1, tested against bit value 2. A set bit means that
                // tier was already bought this cycle.
                if ((pd.dailyClaimedMask & (1 << dealIdx)) != 0) {
                    player.sendSystemMessage(Component.literal("You already bought that deal today."), false);
                    sendShopData(player); return;
                }
                DailyDeals.Deal deal = DailyDeals.deal(server, dealIdx);
                if (countEmeralds(player) < deal.cost()) {
                    player.sendSystemMessage(Component.literal("You need " + Emeralds.count(deal.cost()) + "."), false);
                    sendShopData(player); return;
                }
                // Room-first: no room -> no charge.
                if (!ensureRoom(player, deal.stack())) { sendShopData(player); return; }
                consumeEmeralds(player, deal.cost());
                // The bit is set and saved before the item is handed over.
                pd.dailyClaimedMask |= (1 << dealIdx);
                player.setData(ModAttachments.HOME_DATA.get(), pd);
                // The deal's stack is copied, so the player never receives the deal's own
                // instance.
                ItemHandlerHelper.giveItemToPlayer(player, deal.stack().copy());
                sendShopData(player);
                return;
            } else if (action == 50) {
                // arg is the quest slot index.
                int qi;
                try { qi = Integer.parseInt(payload.arg()); } catch (NumberFormatException ex) { sendShopData(player); return; }
                DailyQuests.turnIn(player, qi);
                sendShopData(player);
                return;
            } else if (action == 51) {
                // arg is the quest slot index.
                int qi;
                try { qi = Integer.parseInt(payload.arg()); } catch (NumberFormatException ex) { sendShopData(player); return; }
                DailyQuests.accept(player, qi);
                sendShopData(player);
                return;
            } else if (action == 7) {
                Map<String, PlotShopCatalog.Entry> cat = PlotShopCatalog.build();
                PlotShopCatalog.Entry entry = cat.get(payload.arg());
                if (entry == null) { sendShopData(player); return; }
                // Starter items can be bought once until a restock clears their claimed flag.
                boolean isStarter = PlotShopCatalog.starterItemIds().contains(payload.arg());
                PlayerHomeData buyerData = ModAttachments.get(player);
                if (isStarter && buyerData.claimedStarterItems.contains(payload.arg())) {
                    player.sendSystemMessage(Component.literal("Sold out. Restocks when you lose your kit in a raid."), false);
                    sendShopData(player); return;
                }
                if (player.experienceLevel < entry.costLevels()) {
                    player.sendSystemMessage(Component.literal("You need " + entry.costLevels() + " levels."), false);
                    sendShopData(player); return;
                }
                // Room-first: no room -> no charge, and a starter that never arrived is
                // never marked claimed.
                ItemStack bought = new ItemStack(entry.item(), entry.qty());
                if (!ensureRoom(player, bought)) { sendShopData(player); return; }
                player.giveExperienceLevels(-entry.costLevels());
                ItemHandlerHelper.giveItemToPlayer(player, bought);
                // The starter is marked claimed only after it was given, and the change is saved
                // with setData.
                if (isStarter) { buyerData.claimedStarterItems.add(payload.arg()); player.setData(ModAttachments.HOME_DATA.get(), buyerData); }
                sendShopData(player); // refresh the hub so a sold-out row updates immediately
                return;
            } else if (action == 9) {
                // Gated by TRADER_SELLS_GUIDEBOOK.
                if (!ExfilCraftConfig.TRADER_SELLS_GUIDEBOOK.get()) { sendShopData(player); return; }
                ItemStack guidebook = Guidebook.create();
                if (!ensureRoom(player, guidebook)) { sendShopData(player); return; }
                ItemHandlerHelper.giveItemToPlayer(player, guidebook);
                sendShopData(player);
                return;
            } else if (action == 69) {
                // Sold alongside the Guidebook, under the same switch.
                if (!ExfilCraftConfig.TRADER_SELLS_GUIDEBOOK.get()) { sendShopData(player); return; }
                ItemStack residentsGuide = ResidentsGuide.create();
                if (!ensureRoom(player, residentsGuide)) { sendShopData(player); return; }
                ItemHandlerHelper.giveItemToPlayer(player, residentsGuide);
                sendShopData(player);
                return;
            } else if (action == 37) {
                // Claim the cartographer's map once the cartographer_favor flag is set.
                // One-time, flagged.
                if (!QuestUnlocks.has(player, "exfilcraft:cartographer_favor")
                        || QuestUnlocks.has(player, "exfilcraft:cartographer_gift_claimed")) { sendShopData(player); return; }
                ItemStack map = new ItemStack(ModItems.RAID_MAP.get());
                if (!ensureRoom(player, map)) { sendShopData(player); return; }
                ItemHandlerHelper.giveItemToPlayer(player, map);
                // The claimed flag is set after the map is given.
                QuestUnlocks.set(player, "exfilcraft:cartographer_gift_claimed");
                player.sendSystemMessage(Component.literal("The cartographer hands you a Raid Map. Safe travels."), false);
                sendShopData(player);
                return;
            } else {
                // Every remaining action acts on the plot the player stands on. With no plot
                // context, the request ends without a refresh.
                PlotCtx ctx = resolvePlotCtx(player);
                if (ctx == null) return;

                // Action 70 summons a resident of this plot to the player.
                if (action == 70) {
                    UUID residentId;
                    try { residentId = UUID.fromString(payload.arg()); } catch (IllegalArgumentException ex) { sendShopData(player); return; }
                    // Target only residents actually on this plot.
                    PlotVillagerEntity resident = null;
                    // Only residents of the plot under the player are searched, exactly as in
                    // residentOnThisPlot.
                    for (Villager v : PlotResidents.list(ctx.home(), ctx.ownerData(), plotIndexUnder(player, ctx.ownerData()))) {
                        if (v.getUUID().equals(residentId) && v instanceof PlotVillagerEntity pv) {
                            resident = pv;
                            break;
                        }
                    }
                    if (resident == null) {
                        player.sendSystemMessage(Component.literal("That resident is not on this plot."), false);
                        sendShopData(player);
                        return;
                    }
                    String residentName = resident.hasCustomName() ? resident.getCustomName().getString() : "That resident";
                    // The deadline is the home level's game time plus 600 ticks, thirty seconds at
                    // twenty ticks a second.
                    resident.startSummon(player.getUUID(), ctx.home().getGameTime() + 600L);
                    player.sendSystemMessage(Component.literal(residentName + " is on their way."), false);
                    sendShopData(player);
                    return;
                }

                // Only the owner of the home may re-roll.
                if (action == 0 || action == 5 || action == 8) {
                    // Re-roll the plot: 5 re-rolls a built plot, 0 and 8 are the trader
                    // re-roll, 8 with a chosen biome.
                    if (!ctx.isOwner()) {
                        player.sendSystemMessage(Component.literal("Only the squad leader can re-roll the plot."), false);
                        sendShopData(player);
                        return;
                    }
                    // Example: 21 ticks left shows as (21 + 19) / 20 = 2 seconds, and exactly 20
                    // ticks as 1 second.
                    long rerollCd = HomeDimensionManager.rerollCooldownRemaining(player);
                    if (rerollCd > 0L) {
                        // Ticks rounded up to whole seconds.
                        player.sendSystemMessage(Component.literal("You must wait " + (rerollCd + 19L) / 20L
                                + "s before re-rolling again."), false);
                        sendShopData(player);
                        return;
                    }
                    // A built-plot re-roll costs levels only when no free re-roll is available.
                    if (action == 5) {
                        if (!HomeDimensionManager.freeRerollAvailable(player)) {
                            int bcost = ExfilCraftConfig.HOME_REROLL_BUILT_COST.get();
                            if (player.experienceLevel < bcost) { player.sendSystemMessage(Component.literal("You need " + bcost + " levels to re-roll this plot."), false); sendShopData(player); return; }
                            player.giveExperienceLevels(-bcost);
                        }
                        HomeDimensionManager.rerollHome(player, false);
                    } else {
                        // The trader re-roll always costs TRADER_REROLL_COST levels.
                        int cost = ExfilCraftConfig.TRADER_REROLL_COST.get();
                        if (player.experienceLevel < cost) { player.sendSystemMessage(Component.literal("You need " + cost + " levels to re-roll."), false); sendShopData(player); return; }
                        // Look the biome up in the catalog rather than trusting the client string.
                        ResourceKey<Biome> biome = null;
                        // A chosen biome applies only with biome re-rolls enabled and a non-empty
                        // argument. An id the catalog does not know leaves biome null, which means
                        // a random biome.
                        if (action == 8 && ExfilCraftConfig.TRADER_BIOME_REROLL_ENABLED.get()
                                && !payload.arg().isEmpty()) {
                            HomeBiomeCatalog.Entry e = HomeBiomeCatalog.byId(payload.arg());
                            if (e != null) biome = e.key();
                        }
                        // The cost is charged whether or not a biome was found.
                        player.giveExperienceLevels(-cost);
                        HomeDimensionManager.rerollHome(player, false, biome);
                        if (biome != null) {
                            Achievements.grant(player, "homestead/change_of_scenery");
                        }
                    }
                    // Returns without sending shop data.
                    return;
                }

                // Actions 1 to 4 expand the plot by that tier. The owner of the home or the
                // owner's squad leader may do this.
                if (action >= 1 && action <= 4) {
                    // Expand the plot the player stands on by the chosen tier.
                    if (!ctx.canExpand()) {
                        player.sendSystemMessage(Component.literal("Only the squad leader can change the plot."), false);
                        sendShopData(player);
                        return;
                    }
                    // The plot under the player is the one expanded. Standing between plots falls
                    // back to the last visited plot, kept within the owned range.
                    int expandIdx = ctx.ownerData().plotIndexContaining(player.blockPosition().getX(),
                            player.blockPosition().getZ());
                    if (expandIdx < 0) {
                        expandIdx = Math.max(0, Math.min(ctx.ownerData().lastVisitedPlot, ctx.ownerData().plotCount() - 1));
                    }
                    // Example: a tier adding 8 blocks per side grows each dimension by 16, so a 64
                    // plot would become 80.
                    int increment = tierSize(action) * 2;
                    int cost = tierCost(action);
                    int newSize = ctx.ownerData().plotSizeAt(expandIdx) + increment;
                    if (player.experienceLevel < cost) {
                        player.sendSystemMessage(Component.literal("You need " + cost + " levels."), false);
                        sendShopData(player);
                        return;
                    }
                    // A result larger than MAX_ISLAND_SIZE is refused, with no levels taken.
                    if (newSize > ExfilCraftConfig.MAX_ISLAND_SIZE.get()) {
                        player.sendSystemMessage(Component.literal("That would exceed the max plot size."), false);
                        sendShopData(player);
                        return;
                    }
                    player.giveExperienceLevels(-cost);
                    // The expansion acts on the owner's data, which may belong to the squad leader
                    // rather than to the buyer.
                    HomeDimensionManager.expandPlot(ctx.home(), ctx.ownerData(), ctx.ownerUuid(), expandIdx, increment);
                    Achievements.grant(player, "homestead/room_to_grow");
                    // The updated data is saved on the owner, who may be a different player from
                    // the buyer.
                    ctx.owner().setData(ModAttachments.HOME_DATA.get(), ctx.ownerData());
                    player.sendSystemMessage(Component.literal((ctx.isOwner() ? "Plot expanded to "
                            : "Leader's plot expanded to ") + newSize + "\u00d7" + newSize + "."), false);
                    sendShopData(player);
                    return;
                }

                // An unknown action code that gets this far only refreshes.
                sendShopData(player);
            }
        });
    }

    private static String playerName(MinecraftServer server, UUID uuid) {
        // Missing inputs fall back to a generic label.
        if (server == null || uuid == null) return "your leader";
        ServerPlayer p = server.getPlayerList().getPlayer(uuid);
        // An offline leader is labelled with an offline note instead of a name.
        return p != null ? p.getGameProfile().name() : "your leader (offline)";
    }

    /** Name of a squadmate when online, else a generic placeholder. */
    private static String mateName(MinecraftServer server, UUID uuid, ServerPlayer online) {
        // Only the online player decides the result: their profile name, or "Squadmate" when it is
        // null.
        return online != null ? online.getGameProfile().name() : "Squadmate";
    }

    /**
     * Resolve the home context for a plot action, or null if the buyer is not
     * standing in a home or its owner is offline.
     */
    private static PlotCtx resolvePlotCtx(ServerPlayer buyer) {
        // Only a server level can be a home.
        if (!(buyer.level() instanceof ServerLevel home)) return null;
        UUID ownerUuid = ModDimensions.homeOwner(home.dimension());
        if (ownerUuid == null) return null;
        boolean isOwner = ownerUuid.equals(buyer.getUUID());
        // The buyer is the owner, or else the owner is looked up among online players. An offline
        // owner gives no context, since their data cannot be read.
        ServerPlayer owner = isOwner ? buyer
                : (home.getServer() == null ? null : home.getServer().getPlayerList().getPlayer(ownerUuid));
        if (owner == null) return null;
        PlayerHomeData ownerData = ModAttachments.get(owner);
        // The owner and the owner's squad leader may expand. Only the owner may re-roll, which is
        // why isOwner is kept separately.
        boolean canExpand = isOwner || ownerUuid.equals(SquadManager.leaderOf(buyer.getUUID()));
        return new PlotCtx(home, ownerUuid, owner, ownerData, isOwner, canExpand);
    }

    /** Capitalise the first letter. */
    private static String capitalise(String word) {
        // Example: "farmer" becomes "Farmer". An empty string is returned as it is.
        return word.isEmpty() ? word
                : Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    /**
     * The plot index {@code player} is currently on, under {@code data}. Resolved from the
     * player's position; when between plots it falls back to the player's last-visited plot
     * clamped into the owned run.
     */
    private static int plotIndexUnder(ServerPlayer player, PlayerHomeData data) {
        int i = data.plotIndexContaining(player.blockPosition().getX(), player.blockPosition().getZ());
        // Example: a last visited plot of 5 with 3 plots clamps to 2. With no plots the inner min
        // gives -1, and max lifts it to 0.
        return i >= 0 ? i : Math.max(0, Math.min(data.lastVisitedPlot, data.plotCount() - 1));
    }

    /** True if the player is standing in their own home dimension. */
    private static boolean playerOwnsCurrentPlot(ServerPlayer player) {
        ResourceKey<Level> dim = player.level().dimension();
        // This checks ownership of the whole home dimension, not of a single plot.
        return ModDimensions.isHomeLevel(dim) && player.getUUID().equals(ModDimensions.homeOwner(dim));
    }



    /** Builds the plot-shop offer list for the player and sends it to their client. */
    public static void sendShopData(ServerPlayer player) {
        // A player flagged for the faction shop gets the faction rows instead, and nothing below
        // runs.
        if (FACTION_SHOP.contains(player.getUUID())) { sendFactionShopData(player); return; }
        int levels = player.experienceLevel;
        int max = ExfilCraftConfig.MAX_ISLAND_SIZE.get();

        PlotCtx ctx = resolvePlotCtx(player);
        // On a home the owner's data drives the plot rows. Elsewhere the player's own data is
        // used.
        PlayerHomeData data = ctx != null ? ctx.ownerData() : ModAttachments.get(player);
        // The plot the player stands on drives the Residents list and the expansion tiers.
        // canExpand gates the expansion tiers, and canReroll limits re-rolls to the owner.
        int plotIdx = ctx == null ? 0 : plotIndexUnder(player, data);
        int size = data.plotSizeAt(plotIdx);
        boolean canExpand = ctx != null && ctx.canExpand();
        boolean canReroll = ctx != null && ctx.isOwner();
        // The lock reason on expansion and re-roll rows the player may not use.
        String plotLockReason = "Squad leader only";

        List<PlotShopDataPayload.Offer> offers = new ArrayList<>();

        // --- Expansion (hub folder: opens to the 4 expansion tiers) ---
        offers.add(PlotShopDataPayload.Offer.folder(63, "Expansion",
                "Grow your plot outward. Open to see the expansion tiers.", "plot", "plot/expansion"));

        // --- Plot: residents hub (opens to one row per resident; locked when empty) ---
        if (ctx != null) PlotResidents.reconcile(ctx.home(), ctx.ownerUuid(), data, plotIdx);
        // The resident count is taken right after reconcile, which runs first whenever there is a
        // plot context.
        int residents = ctx == null ? 0 : PlotResidents.population(ctx.home().getServer(), ctx.ownerUuid(), plotIdx);
        // The Residents folder is locked while nobody lives on this plot.
        offers.add(PlotShopDataPayload.Offer.folder(63, "Residents",
                "Everyone living on this plot: their job, health, food and gear.", "plot", "plot/residents",
                residents == 0, "Nobody lives here yet"));
        if (ctx != null) {
            for (Villager v
                    : PlotResidents.list(ctx.home(), data, plotIdx)) {
                // Only PlotVillagerEntity residents get a row.
                if (v instanceof PlotVillagerEntity pv) {
                    ResidentRow row =
                            ResidentRow.of(pv, player);
                    String name = pv.hasCustomName() ? pv.getCustomName().getString() : "Resident";
                    // Lead with the job and roll the sleep signals into one suffix.
                    String job = row.employed()
                            ? capitalise(row.professionPath()) : "Unemployed";
                    // The need-sleep flag wins over tiredness. Otherwise tiredness 0 adds nothing,
                    // 1 adds "Tired", 2 adds "Exhausted" and anything higher adds "Spent".
                    String rest = row.needsSleep() ? " · Desperately needs sleep"
                            : switch (row.tiredness()) {
                                case 0 -> "";
                                case 1 -> " · Tired";
                                case 2 -> " · Exhausted";
                                default -> " · Spent";
                            };
                    // Example: an employed farmer who is tired reads "Farmer · Tired".
                    String detail = job + rest;
                    // row.encode() carries the resident's data; the icon is the resident's job item.
                    offers.add(PlotShopDataPayload.Offer.itemPriced("plot/residents", 64, name, detail,
                            0, row.encode(), true, true, false, "", pv.getItemBySlot(PlotJobs.SLOT).copy()));
                }
            }
        }

        // One row per tier, 1 to 4.
        for (int t = 1; t <= 4; t++) {
            int perSide = tierSize(t);
            int inc = perSide * 2;
            int cost = tierCost(t);
            // fits compares the plot's current size plus the increase with the max. The row can be
            // bought only when the player can afford it and the result fits.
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
        // The plot list and the rows after it need the player's own home to exist.
        if (mine.homeCreated) {
            // True only inside the player's own home dimension.
            boolean onOwnHome = ModDimensions.isHomeLevel(player.level().dimension())
                    && player.getUUID().equals(ModDimensions.homeOwner(player.level().dimension()));
            for (int i = 0; i < mine.plotCount(); i++) {
                // Inside their own home, the last visited plot is marked as here and disabled.
                // Elsewhere that plot is offered as the way back.
                boolean current = onOwnHome && i == mine.lastVisitedPlot;
                boolean isReturn = !onOwnHome && i == mine.lastVisitedPlot;
                String custom = mine.plotName(i);
                // An unnamed plot shows as its index plus one, e.g. index 2 is "Plot 3".
                String base = custom != null && !custom.isEmpty() ? custom : "Plot " + (i + 1);
                if (i == mine.homeIndex()) base += " (Home)";
                String label = base + (current ? " — here" : "");
                // The argument is the plot index that action 19 parses.
                offers.add(new PlotShopDataPayload.Offer(19, label,
                        isReturn ? "Return to the plot you left." : "Teleport to this plot.",
                        0, true, !current, false, true, "", current,
                        current ? "You're here" : "", "plot", Integer.toString(i), ItemStack.EMPTY));
            }
            // Name the plot you're currently standing on (any of your plots in your home dim).
            int nameCost = HomeDimensionManager.plotNameCost();
            // Naming needs the player's own home and enough levels; the reason names the first
            // gate that fails.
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
            // Compared through lastVisitedPlot, which stands for the plot the player is currently
            // on.
            boolean alreadyHome = onOwnHome && mine.lastVisitedPlot == mine.homeIndex();
            boolean canHome = onOwnHome && !alreadyHome && affordHome;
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
            // The label shows the current mode; clicking sends action 80, which flips it.
            offers.add(new PlotShopDataPayload.Offer(80,
                    hostile ? "Monsters: Hostile" : "Monsters: Peaceful",
                    hostile
                            ? "Monsters spawn in your home world after dark, out in the land around your plot. They drop nothing, are worth no experience, count towards nothing, and cannot break your blocks; fighting them costs your gear no durability. Your residents, pets and animals can be hurt. Switch back to Peaceful to clear them out."
                            : "Peaceful: nothing hostile ever spawns in your home world. Switch to Hostile and monsters spawn out in the land around your plot after dark and come looking for you. They drop nothing and are worth nothing, they cannot break your blocks, and fighting them costs your gear no durability, but they can hurt you, your residents and your pets.",
                    0, true, onOwnHome, false, false, "", !onOwnHome,
                    !onOwnHome ? "Not your plot" : "", "plot", "", ItemStack.EMPTY));
            // Shown only when multiple plots are allowed.
            if (ExfilCraftConfig.MULTI_PLOT_ENABLED.get()) {
                // The price rises with each extra plot owned. Example: a base of 10 and a step of
                // 5 with two extra plots costs 20 levels.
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
        int builtRerollCost = ExfilCraftConfig.HOME_REROLL_BUILT_COST.get();
        // A free re-roll shows a price of 0, so it is always affordable.
        int rerollCost5 = freeRerollAvail ? 0 : builtRerollCost;
        boolean rerollAfford5 = levels >= rerollCost5;
        String rerollDesc5 = (freeRerollAvail ? "Free, but resets" : "Resets") + " your plot to the starting size (you lose expansions). Any blocks you placed are deleted, so take what you want with you first.";
        // Action 5, the built-plot re-roll. Only the owner may use it, and it shows the squad lock
        // reason to others.
        offers.add(PlotShopDataPayload.Offer.plot(5, "Re-roll (random biome)", rerollDesc5, rerollCost5,
                rerollAfford5, canReroll && rerollAfford5, true, true, "", !canReroll,
                !canReroll ? plotLockReason : ""));
        // Re-roll to an exact biome. Resets the plot to the starting size (you lose your expansions),
        // and any blocks you placed are deleted, so take what you want to keep before you switch.
        int rerollCost = ExfilCraftConfig.TRADER_REROLL_COST.get();
        // Action 0, the trader re-roll, with the same owner-only lock.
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
                // The squad-up rows need friends enabled as well as squads.
                UUID sqMe = player.getUUID();
                boolean squadless = !SquadManager.isInSquad(sqMe);
                boolean leaderWithRoom = SquadManager.isLeader(sqMe)
                        && SquadManager.squadOf(sqMe).members().size() < ExfilCraftConfig.SQUAD_MAX_SIZE.get();
                // A player can squad up while squadless or while leading a squad with room.
                boolean canSquadUp = squadless || leaderWithRoom;
                // Who you can actually squad up with is decided per row below.
                List<UUID> squadFriends = FriendManager.friendListSorted(sqMe);
                // The submenu header appears only when squadding up is possible and there is at
                // least one friend.
                if (canSquadUp && !squadFriends.isEmpty()) {
                    offers.add(new PlotShopDataPayload.Offer(42, "Squad Up with a Friend",
                            "Pick a friend to add to your squad or join theirs.",
                            0, true, true, false, false, "", false, "", "squads", "", ItemStack.EMPTY));
                    MinecraftServer sqSrv = player.level().getServer();
                    int sqMax = ExfilCraftConfig.SQUAD_MAX_SIZE.get();
                    // Each friend gets one row. The action tells the client the mode: 40 to add,
                    // 41 to join, 42 to offer both.
                    for (UUID fr : squadFriends) {
                        String frName = FriendManager.nameOf(fr);
                        ServerPlayer fp = sqSrv == null ? null : sqSrv.getPlayerList().getPlayer(fr);
                        boolean frOnline = fp != null;
                        boolean frLeader = SquadManager.isLeader(fr);
                        boolean frInSquad = SquadManager.isInSquad(fr);
                        int frAction = 40;
                        boolean frEnabled;
                        String frReason;
                        String frDesc;
                        // The checks run in order: already in this squad, request pending,
                        // offline, blocked, in another squad as a member, leading a squad, and
                        // finally no squad at all.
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
                            boolean full = SquadManager.squadOf(fr).members().size() >= sqMax;
                            if (full) { frEnabled = false; frReason = "Squad full"; frDesc = frName + "'s squad is full."; }
                            else if (!squadless) { frEnabled = false; frReason = "Leave squad first"; frDesc = "Leave your squad first to join " + frName + "'s."; }
                            else { frEnabled = true; frReason = ""; frDesc = "Join " + frName + "'s squad. They lead."; }
                        } else {
                            // A pure friend (no squad).
                            if (squadless) { frAction = 42; frEnabled = true; frReason = ""; frDesc = "Add " + frName + " to your squad (you lead), or Join them (they lead)."; }
                            else { frEnabled = true; frReason = ""; frDesc = "Add " + frName + " to your squad. You'll lead."; }
                        }
                        // The friend's UUID is the argument that actions 40 and 41 parse.
                        offers.add(new PlotShopDataPayload.Offer(frAction, frName + (frOnline ? "" : " (offline)"), frDesc,
                                0, true, frEnabled, false, false, "", !frEnabled, frEnabled ? "" : frReason,
                                "squad_friends", fr.toString(), ItemStack.EMPTY));
                    }
                }
            }
            // One row per squad member (just you when squadless), each followed by that member's
            // enlisted residents. The leader may remove other members.
            MinecraftServer rSrv = player.level().getServer();
            // The roster shows every squad member, or just the player when squadless.
            boolean inSquad = SquadManager.isInSquad(player.getUUID());
            boolean isLeader = inSquad && SquadManager.isLeader(player.getUUID());
            // A squadless player counts as their own leader for the roster.
            UUID leaderUuid = inSquad ? SquadManager.leaderOf(player.getUUID()) : player.getUUID();
            List<UUID> memberIds = new ArrayList<>();
            if (inSquad) {
                Squad rosterSquad = SquadManager.squadOf(player.getUUID());
                if (rosterSquad != null) memberIds.addAll(rosterSquad.members());
            } else {
                memberIds.add(player.getUUID()); // squadless: your own row carries your residents
            }
            for (UUID memberId : memberIds) {
                boolean memberIsLeader = inSquad && memberId.equals(leaderUuid);
                boolean self = memberId.equals(player.getUUID());
                String memberName = self ? "You" : playerName(rSrv, memberId);
                String rowName = memberName + (memberIsLeader ? " (Leader)" : "");
                // The leader gets a live remove button (action 47) on every other member. Everyone
                // else gets a disabled row that explains who the member is.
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
                // An offline member's residents are not listed, since their data cannot be read.
                if (memberPlayer == null) continue;
                // Lost residents are pruned from the member's list first, and the member's home
                // level is loaded before the search.
                ResidentSquad.pruneLost(rSrv, memberPlayer);
                HomeDimensionManager.getOrCreateLevel(rSrv, memberId);
                // Only the leader or the resident's own member may remove a resident from the squad.
                boolean mayKickResident = isLeader || self;
                // One row per enlisted resident.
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
                    // A resident not found in any loaded level is looked for among the member's
                    // plots.
                    int atPlot = rpv != null ? -1
                            : PlotResidents.plotOf(rSrv, memberId, residentId);
                    String atPlotName = PlotResidents.plotLabel(ModAttachments.get(memberPlayer), atPlot);
                    // At home means not found in a level, not stamped as away in a raid, and
                    // placed on a known plot.
                    boolean atHome = rpv == null && awayStamp == null && atPlot >= 0;
                    // The suffix follows the state: nothing when found, "in a raid", "at" a plot
                    // name, or "lost".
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
                    // Rows the player may act on send action 65 with "residentUuid|memberUuid".
                    // The disabled copy leaves the argument empty.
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
                // The leader's row disbands the squad and a member's row leaves it; both send
                // action 18.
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
            // here is the owner of the home the player stands in, or null outside a home.
            MinecraftServer srv = player.level().getServer();
            UUID here = ModDimensions.homeOwner(player.level().dimension());
            UUID me = player.getUUID();
            // Two buttons: add (submenu of online players) and remove (submenu of your current friends).
            offers.add(new PlotShopDataPayload.Offer(43, "Add Friends",
                    "Send a friend request to an online player.", 0, true, true, false, false, "", false, "", "friends", "", ItemStack.EMPTY));
            offers.add(new PlotShopDataPayload.Offer(77, "Remove Friend",
                    "Remove a friend. They lose access to your plot, and you lose access to theirs.",
                    0, true, true, false, false, "", false, "", "friends", "", ItemStack.EMPTY));
            // Add Friends: every other online player, sorted by name; players you can't send a request
            // to are shown disabled with the reason.
            if (srv != null) {
                // Online players are sorted by name, ignoring case.
                List<ServerPlayer> online = new ArrayList<>(srv.getPlayerList().getPlayers());
                online.sort((a, b) -> a.getGameProfile().name().compareToIgnoreCase(b.getGameProfile().name()));
                for (ServerPlayer op : online) {
                    UUID targetId = op.getUUID();
                    // The player never sees a row for themselves.
                    if (targetId.equals(me)) continue;
                    String opName = op.getGameProfile().name();
                    boolean afEnabled; String afReason; String afDesc;
                    // The checks run in order: already friends, request pending, blocked, and
                    // otherwise open. A blocking player gets the neutral "Unavailable" reason.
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
            // Action -1 marks a placeholder row with nothing to send.
            if (friends.isEmpty()) {
                offers.add(new PlotShopDataPayload.Offer(-1, "No Friends Yet",
                        "You have nobody to remove yet.", 0, true, false, false, false, "", true, "No friends",
                        "remove_friends", "", ItemStack.EMPTY));
            } else {
                for (UUID fr : friends) {
                    // Each friend's row sends action 78 with their UUID.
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
                // The same empty state gets a second placeholder for the friends category, with a
                // longer how-to.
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
                    // A friend whose home the player is already standing in cannot be visited from
                    // here.
                    boolean canVisit = !fr.equals(here);
                    // FriendRow.encode packs the friend's UUID, name, online state, access and
                    // visit flag into the row's argument.
                    String arg = FriendRow.of(fr, name, online, acc, canVisit).encode();
                    StringBuilder fdesc = new StringBuilder().append("Visiting ").append(name).append("'s plot is free, and works even while they're offline.\n\n")
                            .append(name).append(" currently has: ").append(FriendManager.buildAccessLabel(acc)).append(".\n\nThe second button cycles what they may do on your plot:");
                    // The description lists every access level in the cycle, so the player sees
                    // what each click moves to.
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
        // A stored mask from an older cycle counts as nothing bought.
        int mask = pd.dailyDealCycle == cycle ? pd.dailyClaimedMask : 0;
        // Three tiers, 0 to 2, sent as actions 13 to 15.
        for (int tier = 0; tier < 3; tier++) {
            DailyDeals.Deal deal = DailyDeals.deal(player.level().getServer(), tier);
            int cost = deal.cost();
            // Example: tier 2 tests bit value 4.
            boolean bought = (mask & (1 << tier)) != 0;
            String label = deal.stack().getHoverName().getString();
            // Affordability is checked by counting the player's emeralds on the server.
            boolean afford = countEmeralds(player) >= cost;
            offers.add(PlotShopDataPayload.Offer.itemPriced("daily", 13 + tier, label,
                    "Daily deal. Re-rolls every 24h, one purchase per day.",
                    0, String.valueOf(cost), afford, afford && !bought, bought,
                    bought ? "Bought today" : "", deal.stack().copy()));
        }

        // --- Daily quests: accept, then claim once finished ---
        for (DailyQuests.Row row : DailyQuests.rows(player)) {
            // Claimed rows are disabled. Unaccepted rows accept with action 51. Ready rows claim
            // with action 50. Rows still in progress are disabled.
            int action; boolean enabled; String reason;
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
        // Rows outside raid gear are added in catalog order. Raid gear is split into starters and
        // everything else.
        for (PlotShopCatalog.Entry e : catalog) {
            if (!"raid_gear".equals(e.category()))
            { offers.add(catalogOffer(e, levels, starterIds, claimedStarter)); continue; }
            if (starterIds.contains(e.id())) starterEntries.add(e); else otherRaidGear.add(e);
        }
        // Starters in tool order: sword, pickaxe, axe, shovel, hoe, then any others.
        List<PlotShopCatalog.Entry> orderedStarters = new ArrayList<>();
        // Starters are ordered by id suffix: sword, pickaxe, axe, shovel, hoe. The contains check
        // stops an entry from being added twice.
        for (String suffix : new String[]{ "sword", "pickaxe", "axe", "shovel", "hoe" }) {
            for (PlotShopCatalog.Entry e : starterEntries) {
                if (e.id().endsWith("_" + suffix) && !orderedStarters.contains(e)) orderedStarters.add(e);
            }
        }
        // Starters with none of those suffixes follow in catalog order.
        for (PlotShopCatalog.Entry e : starterEntries) if (!orderedStarters.contains(e)) orderedStarters.add(e);
        // Your faction's banner: faction members only, listed ahead of the starters.
        Faction plotFaction = Faction.byId(ModAttachments.get(player).faction);
        // A faction member's banner row comes before the starters and costs 1 emerald.
        if (plotFaction != null) {
            boolean affordBanner = countEmeralds(player) >= 1;
            offers.add(new PlotShopDataPayload.Offer(25, plotFaction.displayName() + " Faction Banner",
                    "Your faction's banner. Plant it on a raid flag stand or fly it at home. "
                            + "Costs " + Emeralds.count(1) + ".", 0, affordBanner, affordBanner, false, false,
                    "", !affordBanner, affordBanner ? "" : "Not enough emeralds",
                    "raid_gear", "", bannerIcon(plotFaction, player.level().registryAccess())));
        }
        // After the faction banner: starters, then the rest of the raid gear.
        for (PlotShopCatalog.Entry e : orderedStarters) offers.add(catalogOffer(e, levels, starterIds, claimedStarter));
        for (PlotShopCatalog.Entry e : otherRaidGear) offers.add(catalogOffer(e, levels, starterIds, claimedStarter));
        // --- Safe Pockets ---
        addSafePocketOffers(offers, player, levels);
        // Cartographer's Gift: a free Raid Map once the cartographer's favor is done, claimable once.
        if (QuestUnlocks.has(player, "exfilcraft:cartographer_favor")
                && !QuestUnlocks.has(player, "exfilcraft:cartographer_gift_claimed")) {
            // Shown only while the favor flag is set and the gift is not yet claimed, matching the
            // action 37 check.
            offers.add(new PlotShopDataPayload.Offer(37, "Cartographer's Gift: Raid Map",
                    "The Market cartographer rewards your errand with a free Raid Map.",
                    0, true, true, false, false, PlotShopCatalog.iconTexture(ModItems.RAID_MAP.get()), false, "", "raid_gear", "", ItemStack.EMPTY));
        }
        // Both free guidebooks need the TRADER_SELLS_GUIDEBOOK switch, as their purchase branches
        // do.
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

        // Sorted once every rebirth row is in the list, including rebirth, armor, mini, cape and
        // banner rows.
        sortRebirthOffersByPrice(offers);

        // The plot shop always sends true here; sendFactionShopData sends false.
        boolean raidDeploy = true;

        // Re-roll cooldown in whole seconds (ticks rounded up) and daily-deal reset countdown.
        int rerollCdSeconds = (int) ((HomeDimensionManager.rerollCooldownRemaining(player) + 19L) / 20L);
        // Seconds until the daily deals reset.
        int dailyResetSeconds = DailyDeals.secondsUntilReset();
        // Residents living on this plot now, the plot's resident cap, and the player's sigil balance.
        int population = ctx == null ? 0 : PlotResidents.population(player.level().getServer(), ctx.ownerUuid(), plotIdx);
        // The resident cap follows the size of the plot under the player.
        int populationCap = PlotResidents.capFor(size);
        // The sigil balance is clamped so it fits in an int.
        int sigilBalance = (int) Math.min(Integer.MAX_VALUE, ModAttachments.get(player).getSigilBalance());
        // Rows are checked for inventory room only after all of them are built and sorted.
        lockRowsWithNoRoom(offers, player);
        PacketDistributor.sendToPlayer(player, new PlotShopDataPayload(size, max, levels, raidDeploy, rerollCdSeconds, dailyResetSeconds, false, population, populationCap, sigilBalance, offers));
    }

    /**
     * Pairs a rebirth row with its sort price, so the rows can be sorted without losing which
     * offer each price belongs to.
     */
    private record PricedRow(PlotShopDataPayload.Offer offer, long price) {}

    private static void addAuctionOffer(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        // Nothing is shown when the auction house is disabled.
        if (!AuctionManager.enabled()) return;
        boolean member = AuctionManager.isMember(player);
        // The listing duration comes from the config, and "hour" gets a plural s unless it is 1.
        int hours = ExfilCraftConfig.AUCTION_LISTING_HOURS.get();
        String desc = "Buy and sell with other players. Put your own gear up for a price, for offers, "
                + "or both. Listings run for " + hours + " hour" + (hours == 1 ? "" : "s") + ", a buyer's "
                + "payment waits for you to accept it, and anything that comes back to you waits in your "
                + "Claims tab.";
        // Non-members see the row locked with "Join a faction first", matching the action 68
        // check.
        offers.add(new PlotShopDataPayload.Offer(68,
                "Auction House", desc, 0, true, member, false, false, "", !member,
                member ? "" : "Join a faction first", "auction", "",
                new ItemStack(Items.EMERALD)));
    }

    private static void addContractOffers(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        // Emeralds are counted once for all contract rows.
        int emeralds = countEmeralds(player);
        for (Contract c : Contract.values()) {
            int cost = c.emeraldCost();
            boolean affordable = emeralds >= cost;
            // Faction contracts raise faction points; the others raise mob experience. Both raise
            // the damage mobs deal to the player.
            String gain = c.isFaction()
                    ? "+" + c.bonusPercent() + "% faction points from raid actions"
                    : "Mobs drop +" + c.bonusPercent() + "% experience";
            String desc = "Mobs deal +" + c.bonusPercent() + "% damage to you. " + gain
                    + ". Signed when you deploy and worn as a status effect until you extract or die.";
            String reason = affordable ? "" : "Need " + Emeralds.count(cost);
            // The contract's enum name is the argument that action 46 passes to Contract.valueOf.
            offers.add(new PlotShopDataPayload.Offer(46,
                    c.displayName(), desc, 0, affordable, affordable, false, false, "", false,
                    reason, "contracts", c.name(), new ItemStack(ModItems.contractItem(c))));
        }
    }

    private static void addWantedOffers(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        // Nothing is shown when the Wanted system is off or there is no server.
        if (!WantedManager.enabled()) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;

        int emeralds = countEmeralds(player);
        // Rows added from here on are counted, so an empty folder can get a placeholder.
        int before = offers.size();

        // Turn in a wanted head the player is carrying. The trader pays for the head itself,
        // whether or not this player ever held a contract on it.
        LinkedHashMap<java.util.UUID, WantedHead.Info> held = new LinkedHashMap<>();
        // The whole inventory is scanned for heads.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            WantedHead.Info info = WantedHead.infoOf(player.getInventory().getItem(i));
            // putIfAbsent keeps one row per target, holding the info of the first slot found. The
            // head turn-in (action 74) also takes the first matching slot.
            if (info != null) held.putIfAbsent(info.target(), info);
        }
        for (WantedHead.Info info : held.values()) {
            // The payout follows the level the head was captured at.
            int reward = WantedManager.reward(info.capturedLevel());
            // A head with no payout is still listed, but disabled.
            offers.add(new PlotShopDataPayload.Offer(74,
                    "Turn In: " + info.targetName(),
                    "Their head, taken at Wanted level " + info.capturedLevel() + ". The trader pays "
                            + Emeralds.count(reward) + " for it, whether or not you ever held a contract on them.",
                    0, true, reward > 0, false, false, "", false, "", "wanted",
                    info.target().toString(), WantedHead.icon(info.target(), info.targetName())));
        }

        // One contract price applies to every target.
        int cost = WantedManager.contractCost();
        boolean afford = emeralds >= cost;
        for (WantedData.Marked target : WantedManager.purchasableTargets(player)) {
            int reward = WantedManager.reward(target.level());
            String where = WantedManager.raidLocationOf(server, target.player());
            // Tells the buyer how the target will be shown on the raid map at this Wanted level.
            String tracking;
            // The tracking text depends on the target's level: exact tracking, a ring with a
            // radius, or untracked below level 3.
            if (WantedManager.tracksExactly(target.level())) {
                tracking = " No circle left at this level: your raid map shows their face at the exact spot"
                        + " they were last seen, moved on every " + WantedManager.trackRefreshSeconds6()
                        + " seconds.";
            } else if (target.level() >= 3) {
                tracking = " Your raid map will ring the area their head was last seen in, within "
                        + WantedManager.trackRadius(target.level()) + " blocks.";
            } else {
                tracking = " Too cold to track: a circle on your raid map starts at Wanted level 3.";
            }
            // An empty location string means the target cannot be located right now.
            String status = where.isEmpty()
                    ? " They cannot be located right now."
                    : " Out in the " + where + " right now.";
            offers.add(new PlotShopDataPayload.Offer(73,
                    target.name() + " (Wanted " + target.level() + ")",
                    "Buy the lead on this raider. Their head pays " + Emeralds.count(reward)
                            + " when somebody turns it in." + status + tracking
                            + " The price is the same at every level, several people can hold one at once,"
                            + " and it is never refunded.",
                    0, afford, afford, false, false, "", false,
                    afford ? "" : "Need " + Emeralds.count(cost), "wanted", target.player().toString(),
                    new ItemStack(ModItems.WANTED_CONTRACT.get())));
        }

        // With no rows added, show a placeholder that explains the folder instead of leaving it empty.
        if (offers.size() == before) {
            // The placeholder explains the Wanted folder and is disabled.
            offers.add(new PlotShopDataPayload.Offer(73, "No Wanted Players",
                    "Nobody is wanted right now, so there are no contracts to buy. A player who kills another"
                            + " player out in a raid is marked here until their Wanted status is settled or"
                            + " wears off. You will never see a contract on yourself or on a friend.",
                    0, false, false, false, false, "", true, "Nobody is wanted", "wanted", "",
                    new ItemStack(ModItems.WANTED_CONTRACT.get())));
        }
    }

    private static void setShownSkin(ServerPlayer player, EquipmentSlot slot, String skinId) {
        // The cosmetics attachment is read, its slot set, and written back with setData. A null
        // skin id clears the slot, which is how action 67 hides a piece.
        com.renrito.exfilcraft.data.ArmorCosmeticsData c =
                com.renrito.exfilcraft.registry.ModAttachments.getArmorCosmetics(player);
        c.set(slot, skinId);
        player.setData(com.renrito.exfilcraft.registry.ModAttachments.ARMOR_COSMETICS.get(), c);
    }

    private static void addCapeOffers(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        // The balance is read once for every cape row.
        long held = com.renrito.exfilcraft.registry.ModAttachments.get(player).getSigilBalance();
        for (CosmeticCapes.Cape cape : CosmeticCapes.sold()) {
            // Capes not available to this player are left out entirely, not shown locked.
            if (!CosmeticCapes.availableTo(cape, player)) continue;
            int cost = cape.sigilCost();
            boolean affordable = held >= cost;
            // The cape id is the argument that action 75 looks up.
            offers.add(new PlotShopDataPayload.Offer(75,
                    cape.itemName(),
                    "A cape worn in your cape slot, over any armour. It changes nothing but the look.",
                    cost, affordable, affordable, false, false, "", false,
                    affordable ? "" : "Need " + cost + " Rebirth Sigils",
                    "rebirth/capes", cape.id(), new ItemStack(CosmeticCapes.itemFor(cape))));
        }
    }

    private static void addBannerOffers(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        long held = com.renrito.exfilcraft.registry.ModAttachments.get(player).getSigilBalance();
        // Banner designs reuse the cape records.
        for (CosmeticCapes.Cape cape : CosmeticBanners.sold()) {
            if (!CosmeticCapes.availableTo(cape, player)) continue;
            int cost = CosmeticBanners.costFor(cape);
            boolean affordable = held >= cost;
            ItemStack icon = CosmeticBanners.create(cape, player.level().registryAccess());
            // A design without a banner form is skipped.
            if (icon == null) continue;
            offers.add(new PlotShopDataPayload.Offer(76,
                    CosmeticBanners.itemName(cape),
                    "A banner carrying the " + cape.displayName() + " design. Hang it anywhere.",
                    cost, affordable, affordable, false, false, "", false,
                    affordable ? "" : "Need " + cost + " Rebirth Sigil" + (cost == 1 ? "" : "s"),
                    "rebirth/banners", cape.id(), icon));
        }
    }

    private static void addArmorSkinOffers(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        // The unlocked set and the shown skins decide each piece row's action and text.
        var d = com.renrito.exfilcraft.registry.ModAttachments.get(player);
        long held = d.getSigilBalance();
        Set<String> unlocked = d.unlockedArmorSkins;
        com.renrito.exfilcraft.data.ArmorCosmeticsData cosmetics =
                com.renrito.exfilcraft.registry.ModAttachments.getArmorCosmetics(player);

        // Folder entry for the armor skin sets.
        offers.add(new PlotShopDataPayload.Offer(63,
                "Armors", "Cosmetic armor skins earned with Rebirth Sigils. Open to browse the sets.",
                0, true, true, false, false, "", false, "", "rebirth", "rebirth/armors",
                new ItemStack(net.minecraft.world.item.Items.IRON_CHESTPLATE)));
        // Folder entry for the mini companions.
        com.renrito.exfilcraft.entity.mini.MiniCatalog.Shop preview =
                com.renrito.exfilcraft.entity.mini.MiniCatalog.shopRow("mini_creeper");
        // The Minis folder uses the mini creeper's stack as its icon when that row exists;
        // otherwise it uses the mini ender dragon item.
        offers.add(new PlotShopDataPayload.Offer(63,
                "Minis", "Tiny, harmless companion pets bought with Rebirth Sigils. Open to browse them.",
                0, true, true, false, false, "", false, "", "rebirth", "rebirth/minis",
                preview != null
                        ? preview.stack().get()
                        : new ItemStack(ModItems.MINI_ENDER_DRAGON.get())));
        // Folder entry for the cosmetic capes bought with Rebirth Sigils.
        offers.add(new PlotShopDataPayload.Offer(63,
                "Capes", "Capes bought with Rebirth Sigils and worn in your cape slot. Open to browse them.",
                0, true, true, false, false, "", false, "", "rebirth", "rebirth/capes",
                new ItemStack(CosmeticCapes.itemFor(CosmeticCapes.DRAGON_RAIN))));
        // The Banners folder's icon is the DRAGON_RAIN banner, or empty when it cannot be built.
        ItemStack bannerFolderIcon = CosmeticBanners.create(CosmeticCapes.DRAGON_RAIN, player.level().registryAccess());
        offers.add(new PlotShopDataPayload.Offer(63,
                "Banners", "Banners bought with Rebirth Sigils, carrying the same designs as the capes. Open to browse them.",
                0, true, true, false, false, "", false, "", "rebirth", "rebirth/banners",
                bannerFolderIcon == null ? ItemStack.EMPTY : bannerFolderIcon));
        // Folder row for each armour set.
        for (ArmorSkins.Skin skin : ArmorSkins.all()) {
            // Set rows use action 62 with the skin id. rebirthRowPrice prices them by looking up
            // "rebirth/armors/" plus that id.
            offers.add(new PlotShopDataPayload.Offer(62,
                    skin.displayName() + " Set",
                    "Cosmetic " + skin.displayName() + " armor. Open to see the four pieces and preview "
                            + "the look. Each piece costs the same in Rebirth Sigils as its material would "
                            + "(boots cheapest, chestplate dearest), and is yours to show or hide free "
                            + "after that.",
                    0, true, true, false, false, "", false, "", "rebirth/armors",
                    skin.id(), ArmorSkins.icon(skin, EquipmentSlot.CHEST)));
            // One row per piece: buy once, then toggle with the button.
            for (EquipmentSlot slot : ArmorSkins.PIECES) {
                String piece = ArmorSkins.pieceName(slot);
                int cost = ArmorSkins.sigilCost(slot);
                // An unlocked piece counts as affordable whatever the balance, since showing or
                // hiding it is free.
                boolean unlockedPiece = unlocked.contains(ArmorSkins.unlockKey(skin, slot));
                boolean showing = skin.id().equals(cosmetics.get(slot));
                boolean affordable = unlockedPiece || held >= cost;
                String desc = "A cosmetic " + skin.displayName() + " look worn over whatever " + piece.toLowerCase(java.util.Locale.ROOT)
                        + " you have on, of any material. It changes nothing but the look, and it stays "
                        + "with you through death, breakage and every change of gear."
                        + (unlockedPiece
                        ? (showing ? " Showing now. Hide it any time, free." : " Unlocked. Show it any time, free.")
                        : "");
                // Unlocked pieces send action 67 at price 0. Locked pieces send action 61 at their
                // slot's sigil cost.
                offers.add(new PlotShopDataPayload.Offer(
                        unlockedPiece ? 67
                                : 61,
                        skin.displayName() + " " + piece + (showing ? " (showing)" : ""),
                        desc, unlockedPiece ? 0 : cost, affordable, affordable, false, false,
                        "", false, affordable ? "" : "Need " + cost + " Rebirth Sigils",
                        "rebirth/armors/" + skin.id(), skin.id() + ":" + slot.getName(),
                        ArmorSkins.icon(skin, slot)));
            }
        }
    }

    private static void addMiniOffers(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        var d = com.renrito.exfilcraft.registry.ModAttachments.get(player);
        long held = d.getSigilBalance();
        for (com.renrito.exfilcraft.entity.mini.MiniCatalog.Group group :
                com.renrito.exfilcraft.entity.mini.MiniCatalog.populatedGroups()) {
            // Folder row for the group, shown before the minis inside it.
            ItemStack icon = ItemStack.EMPTY;
            // Each group's rows are counted for the folder text, and the first mini found gives
            // the folder's icon.
            int count = 0;
            for (com.renrito.exfilcraft.entity.mini.MiniCatalog.Shop mini :
                    com.renrito.exfilcraft.entity.mini.MiniCatalog.shopRows()) {
                if (mini.group() != group) continue;
                if (icon.isEmpty()) icon = mini.stack().get();
                count++;
            }
            // Only groups that have minis get a folder, each named by the group id.
            offers.add(new PlotShopDataPayload.Offer(63,
                    group.displayName(),
                    count + " companion pet" + (count == 1 ? "" : "s")
                            + " from the " + group.displayName() + ". Open to browse them.",
                    0, true, true, false, false, "", false, "", "rebirth/minis",
                    "rebirth/minis/" + group.id(), icon));
        }
        // Every mini row goes into its group's folder and sends action 66 with the mini's id.
        for (com.renrito.exfilcraft.entity.mini.MiniCatalog.Shop mini :
                com.renrito.exfilcraft.entity.mini.MiniCatalog.shopRows()) {
            boolean affordable = held >= mini.cost();
            offers.add(new PlotShopDataPayload.Offer(66,
                    mini.displayName(), mini.description(),
                    mini.cost(), affordable, affordable, true, false, "", false,
                    affordable ? "" : "Need " + mini.cost() + " Rebirth Sigils",
                    "rebirth/minis/" + mini.group().id(), mini.id(),
                    mini.stack().get()));
        }
    }

    /**
     * Re-orders the Rebirth rows in place, within each folder, so the most sigil-expensive
     * sits highest. A folder row is priced at the most expensive thing it contains, counting
     * its subfolders. The Final Extraction row always sorts first, and the pieces inside an
     * armor set keep their order.
     */
    private static void sortRebirthOffersByPrice(List<PlotShopDataPayload.Offer> offers) {
        // Group each row's slot indexes by folder, plus each folder's rows for the pricing.
        Map<String, List<Integer>> buckets = new LinkedHashMap<>();
        Map<String, List<PlotShopDataPayload.Offer>> byCategory = new HashMap<>();
        for (int i = 0; i < offers.size(); i++) {
            PlotShopDataPayload.Offer o = offers.get(i);
            String cat = o.category();
            // Only categories equal to "rebirth" or starting with "rebirth/" take part in the
            // sort.
            if ("rebirth".equals(cat) || cat.startsWith("rebirth/")) {
                // buckets keeps the list positions of each folder's rows. byCategory keeps the
                // rows themselves for pricing folders.
                buckets.computeIfAbsent(cat, k -> new ArrayList<>()).add(i);
                byCategory.computeIfAbsent(cat, k -> new ArrayList<>()).add(o);
            }
        }
        // With no rebirth rows the list is left untouched.
        if (buckets.isEmpty()) return;

        // Pieces inside an armor set are left in their order.
        Map<String, Long> folderPrices = new HashMap<>();
        for (Map.Entry<String, List<Integer>> bucket : buckets.entrySet()) {
            // The pieces inside an armor set keep their order.
            if (bucket.getKey().startsWith("rebirth/armors/")) continue;
            List<Integer> slots = bucket.getValue();
            // A folder with a single row has nothing to reorder.
            if (slots.size() < 2) continue;
            List<PricedRow> rows = new ArrayList<>(slots.size());
            for (int idx : slots) {
                PlotShopDataPayload.Offer o = offers.get(idx);
                // Each row gets a fresh seen set, while folder prices are cached across the whole
                // sort.
                rows.add(new PricedRow(o, rebirthRowPrice(o, byCategory, folderPrices, new HashSet<>())));
            }
            // Highest price first. List.sort is stable, so rows with equal prices keep their
            // previous order.
            rows.sort(Comparator.comparingLong(PricedRow::price).reversed());
            // The sorted rows go back into the same positions, so rows outside the rebirth folders
            // never move.
            for (int i = 0; i < slots.size(); i++) offers.set(slots.get(i), rows.get(i).offer());
        }
    }

    private static long rebirthRowPrice(PlotShopDataPayload.Offer o,
            Map<String, List<PlotShopDataPayload.Offer>> byCategory,
            Map<String, Long> folderPrices, Set<String> seen) {
        return switch (o.action()) {
            // Final Extraction always sorts first.
            case 60 -> Long.MAX_VALUE;
            // An armor set row is priced at its dearest piece.
            case 62 ->
                    rebirthCategoryTopPrice("rebirth/armors/" + o.arg(),
                            byCategory, folderPrices, seen);
            // A folder row's argument is the category it opens, so it is priced at the dearest
            // thing inside that folder.
            case 63 ->
                    rebirthCategoryTopPrice(o.arg(), byCategory, folderPrices, seen);
            case 67 -> {
                // Unlocked piece: priced by its slot's cost rather than the zero it shows.
                EquipmentSlot slot = armorSkinSlotOf(o.arg());
                // An unlocked piece is priced by its slot's cost, not by the 0 it displays. An
                // argument with no valid slot falls back to the row's own cost.
                yield slot == null ? o.costLevels() : ArmorSkins.sigilCost(slot);
            }
            // Every other row uses its displayed cost.
            default -> o.costLevels();
        };
    }

    /** The costliest thing a folder contains, recursing into subfolders; guarded against cycles. */
    private static long rebirthCategoryTopPrice(String category,
            Map<String, List<PlotShopDataPayload.Offer>> byCategory,
            Map<String, Long> folderPrices, Set<String> seen) {
        Long cached = folderPrices.get(category);
        // A folder already priced is returned from the cache.
        if (cached != null) return cached;
        // A folder already being priced on the current path counts as 0, which stops cycles.
        if (!seen.add(category)) return 0;
        long best = 0;
        for (PlotShopDataPayload.Offer child : byCategory.getOrDefault(category, List.of())) {
            best = Math.max(best, rebirthRowPrice(child, byCategory, folderPrices, seen));
        }
        // The folder leaves the path before being cached, so sibling folders can still visit it.
        seen.remove(category);
        folderPrices.put(category, best);
        return best;
    }

    /** The piece slot named by an armor piece row's "skinId:slot" argument, or null. */
    private static EquipmentSlot armorSkinSlotOf(String arg) {
        // The slot name is the text after the last colon. Without a colon there is no slot.
        int colon = arg.lastIndexOf(':');
        if (colon < 0) return null;
        String slotName = arg.substring(colon + 1);
        for (EquipmentSlot slot : ArmorSkins.PIECES) {
            if (slot.getName().equals(slotName)) return slot;
        }
        return null;
    }

    /** The Rebirth offer: per-category stats, the total score and the Final Extraction button. */
    private static void addRebirthOffer(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        // Nothing is shown while rebirth is disabled.
        if (!ExfilCraftConfig.REBIRTH_ENABLED.get()) return;
        // preview scores the current run without carrying out a rebirth.
        RebirthScoring.Result r = Rebirth.preview(player);

        StringBuilder desc = new StringBuilder();
        desc.append("Wipe your character for a fresh start and earn Rebirth Sigils for this play ")
                .append("through. Your Sigils are kept. You keep your home plot, cleared back to its ")
                .append("starting size, and give up any extra plots you bought.\n\n");
        desc.append("Total points: ").append(Math.round(r.score())).append('\n');
        if (r.categories().isEmpty()) {
            desc.append("Nothing scored yet this play through.\n");
        } else {
            // One line per category; a category with children shows its points, then each
            // child's count indented below it.
            for (RebirthScoring.Node cat : r.categories()) {
                // A category without children shows its count. One with children shows its points,
                // then each child's count indented by two spaces.
                if (cat.children().isEmpty()) {
                    desc.append(cat.label()).append(": ").append(fmtStatCount(cat.count())).append('\n');
                    continue;
                }
                desc.append(cat.label()).append(": ").append(Math.round(cat.points())).append(" pts").append('\n');
                for (RebirthScoring.Node child : cat.children()) {
                    desc.append("  ").append(child.label()).append(": ").append(fmtStatCount(child.count())).append('\n');
                }
            }
        }
        desc.append('\n');
        boolean eligible = r.eligible();
        if (eligible) {
            desc.append(String.format("Earn %d Sigil%s (%s)", r.sigils(),
                    r.sigils() == 1 ? "" : "s", r.rank()));
        } else {
            desc.append(String.format("Need %.0f points for Rebirth", r.minScore()));
        }

        // Example: a minimum of 100 and a score of 62.4 leave 37.6, shown as "Need 38 more
        // points". The shortfall is clamped at 0.
        String reason = eligible ? "" : String.format("Need %.0f more points",
                Math.max(0.0, r.minScore() - r.score()));
        // The row is locked with that reason while the player is not eligible.
        offers.add(new PlotShopDataPayload.Offer(60,
                "Final Extraction", desc.toString(), 0, true, eligible, true, true,
                "", !eligible, reason, "rebirth", "", new ItemStack(ModItems.REBIRTH_SIGIL.get())));
    }

    /** Thousands separators for stat values, so 5261 reads as 5,261. */
    private static String fmtStatCount(double count) {
        // Math.round turns the double into a long for %,d. The grouping character follows the
        // default locale.
        return String.format("%,d", Math.round(count));
    }

    public static void sendFactionShopData(ServerPlayer player) {
        int levels = player.experienceLevel;
        int max = ExfilCraftConfig.MAX_ISLAND_SIZE.get();

        // The faction view reports the player's own plot size.
        int current = ModAttachments.get(player).plotSize;
        List<PlotShopDataPayload.Offer> offers = new ArrayList<>();
        // Faction rows in order: flag reward, auction, season objectives, faction actions,
        // pillager banners, then the bounty turn-in.
        addFlagRewardOffer(offers, player);
        addAuctionOffer(offers, player);
        addSeasonObjectiveOffers(offers, player);
        addFactionOffers(offers, player, levels);
        addPillagerBannerTradeIn(offers, player);
        addBountyTurnInOffer(offers, player);
        // Sigil balance, clamped to fit an int.
        int sigilBalance = (int) Math.min(Integer.MAX_VALUE,
                ModAttachments.get(player).getSigilBalance());

        // Room locking runs here too, so faction items that would not fit are greyed out.
        lockRowsWithNoRoom(offers, player);

        // The faction view sends false for raid deploy, zero for the timers and population, and
        // true for the flag that marks this data as the faction shop.
        PacketDistributor.sendToPlayer(player, new PlotShopDataPayload(
                current, max, levels, false, 0, 0, true, 0, 0,
                sigilBalance, offers));
    }



    // --- Faction bounty ---

    /**
     * A standing offer to hand in the collectibles the player's faction accepts, with the faction
     * leader's pitch and the count the player is carrying.
     */
    private static void addBountyTurnInOffer(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        // The bounty row needs bounties enabled, a faction and a server.
        if (!ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get()) return;
        Faction f = Faction.byId(ModAttachments.get(player).faction);
        if (f == null) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;

        FactionBountyData bounty = FactionBountyData.get(server);
        FactionSeasonData season = FactionSeasonData.get(server);
        long now = server.overworld().getGameTime();
        // The count of collectibles this player carries that their faction would accept right now.
        int have = FactionCollectibles.countAcceptable(player, bounty, season, now);
        // Prefer the collectible the player holds for turn-in, then the live bounty.
        FactionCollectible display = FactionCollectibles.heldTurnIn(player, bounty, season, now);
        // The row's icon falls back in order: the collectible being held, the live bounty, the
        // previous bounty while its grace window lasts, and finally the first collectible of all.
        if (display == null) display = bounty.forFaction(f);
        if (display == null) {
            // Within the grace window the previous bounty still counts.
            FactionCollectible prev = bounty.previousFor(f);
            if (bounty.isBountiedFor(f, prev, now, FactionCollectibles.graceTicks())) display = prev;
        }
        if (display == null) display = FactionCollectible.values()[0];
        int pts = ExfilCraftConfig.FACTION_BOUNTY_POINTS.get();
        int plain = ExfilCraftConfig.FACTION_BOUNTY_PLAIN_POINTS.get();
        int perBottle = ExfilCraftConfig.FACTION_BOUNTY_BOTTLE_PER_ITEMS.get();
        FactionCollectible live = bounty.forFaction(f);
        // The pitch for the live bounty, if there is one, then the standing offer.
        StringBuilder desc = new StringBuilder();
        // The live bounty's pitch leads, then the standing offer for plain collectibles.
        if (live != null) desc.append(FactionOfficialDialogue.bountyPitch(f, live, pts, perBottle)).append("\n\n");
        desc.append(FactionOfficialDialogue.standingOffer(f, plain));
        if (have > 0) desc.append("\n\nYou're carrying ").append(have).append(" I'll take.");
        // Enabled only while the player carries something acceptable; it then sends action 35.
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
        // Season rows need seasons enabled, a faction and a server.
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

        SeasonRewardData rewards = SeasonRewardData.get(server);
        int claimable = 0;
        // A reward waiting to be claimed and a set waiting to be picked each count toward the
        // header's "waiting" total.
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
            // Only the collectibles objective accepts a hand-in from this panel.
            boolean supply = o == FactionSeasonObjective.COLLECTIBLES;
            boolean complete = season.isObjectiveComplete(f, o);
            StringBuilder sb = new StringBuilder();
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
                // Each progress line shows the current count over the objective's target.
                sb.append(r.label()).append(": ").append(season.count(f, r.key())).append('/').append(target).append('\n');
            }
            // With collectibles in hand, the collectibles row sends action 35 and turns them in.
            // Every other row sends the refresh-only action 83.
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
            // An objective with nothing on offer shows no pick rows.
            java.util.List<net.minecraft.world.item.ItemStack> choices = rewards.choices(player.getUUID(), o);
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
                // Each piece sends action 81 with "objectiveId:index", which the take branch
                // parses.
                offers.add(new PlotShopDataPayload.Offer(
                        81,
                        choice.getHoverName().getString(), SeasonReward.describe(choice),
                        0, true, true, true,
                        false, "", false, "",
                        "season_pick", o.id() + ":" + i, choice));
            }
        }

        for (FactionSeasonObjective o : FactionSeasonObjective.values()) {
            // Each objective the player can still claim gets a claim row with action 72.
            if (season.claimable(f, o, player.getUUID())) {
                int emeralds = ExfilCraftConfig.FACTION_SEASON_REWARD_EMERALDS.get();
                int bottles = ExfilCraftConfig.FACTION_SEASON_REWARD_BOTTLES.get();
                int earned = season.completedSeason(f, o);
                // A reward earned in an earlier season names that season and asks the player to
                // collect before this one ends.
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
        // The switch lists every objective constant with no default, as a switch expression over
        // an enum must cover each constant.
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
        // Unknown ids get no flavor text.
        return switch (id) {
            case "overworld" -> "Pillagers dominate the landscape, kidnapping villagers and iron golems while the undead run rampant at night. Deploy, complete your tasks and make it out alive. But beware of other raiders, not everyone you meet is friendly.";
            case "nether" -> "The pillagers have opened a portal to a hostile hellscape in search of rare materials and valuable treasures. To have any hope we must reach these valuables first.";
            case "end" -> "Strange and mysterious islands floating through the void. A powerful and corrupted force affects all who live here.";
            case "deepdark" -> "An ancient city buried for centuries, unearthed by the pillagers' greed. Sealed by the pillagers' fear. No one truly knows what lies at the deepest depths.";
            case "lobby" -> "The last safe space for raiders. Trade with merchants, take on jobs, contribute to your faction, and meet up with fellow raiders.";
            case "phoenix" -> "Same as the Overworld, but for those who have been reborn. Same ground, same enemies, but every chest and every kill pays double.";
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
        // A null map counts as having no Overworld content, so the map is never read when it is
        // unknown.
        boolean owContent = map != null && map.overworldContent();
        ServerLevel mapRaid = server.getLevel(ModDimensions.raidLevelKey(mapId));
        if (owContent && mapRaid != null
                && mapRaid.getDefaultClockTime() % 24000L >= 12000L) {
            lines.add("At night mobs are in greater numbers and may be more dangerous... and more lucrative.");
        }
        if (mapRaid != null && RaidData.get(mapRaid).wantedRaiderSeen()) {
            lines.add("A wanted raider has been seen wandering these lands. Proceed with caution, or take the contract from the Wanted board and hunt them down.");
        }
        // Maps without Overworld content stop after the night and wanted lines.
        if (!owContent) return String.join("\n\n", lines);
        // Bunker status for maps with Overworld content.
        if (mapRaid != null) {
            RaidData owData = RaidData.get(mapRaid);
            boolean anyDown = !owData.defeatedBunkers().isEmpty();
            // A rebuild after a failure wins over progress. The wording depends on whether any
            // bunker is still down.
            if (owData.bunkersRebuiltByFailure()) {
                lines.add(anyDown
                        ? "We eased off last raid and the pillagers rebuilt one of their bunkers. Its garrison and supplies have returned."
                        : "We failed to push the pillagers back last raid, so they have rebuilt and re-manned every bunker. Their garrisons and supplies have all returned.");
            } else if (anyDown) {
                lines.add("We're driving the pillagers back. The bunkers are starting to fall. Don't stop until every last one of them has been vanquished!");
            }
        }
        // map is not null here, because owContent was true. Only maps with global events show the
        // bounty and merchant lines.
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
        // The bounty line needs bounties enabled, a faction, and a live bounty for that faction.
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
        // The flag reward row is left out when the reward is disabled.
        if (!ExfilCraftConfig.FLAG_REWARD_ENABLED.get()) return;
        int stands = FlagStands.pendingReward(player);
        boolean has = stands > 0;
        // Two bottles and ten points per stand, matching action 29. Example: 3 stands offer 6
        // bottles and 30 points.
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
        // The count includes every banner in each matching stack.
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
        // Affordability needs enough levels; a starter already claimed is sold out.
        boolean affordable = levels >= e.costLevels();
        boolean soldOut = starterIds.contains(e.id()) && claimedStarter.contains(e.id());
        // The row is disabled only when sold out. Affordability is passed in its own field.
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
        // Each slot's row appears only until that slot is bought.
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
    /**
     * The four emerald donation tiers. Action 45 accepts only these amounts.
     */
    private static final int[] FACTION_EMERALD_DONATE_TIERS = {8, 16, 32, 64};
    /**
     * Emerald donations score 4 points per emerald, the flat rate used in
     * factionEmeraldDonationScore.
     */
    private static final int FACTION_EMERALD_DONATE_RATE = 4;
    // How many top donors are shown.
    private static final int TOP_DONORS_SHOWN = 10;

    /** Emerald cost of a cape pattern at a tier: 4, doubling with each tier. */
    public static int factionCapeCost(int tier) {
        // Example: tier 0 costs 4, tier 1 costs 8, tier 2 costs 16 and tier 3 costs 32. A negative
        // tier counts as 0.
        return 4 << Math.max(0, tier);
    }

    /** Cost of a faction banner at a tier: 1, doubling with each tier. */
    public static int factionBannerCost(int tier) {
        // Example: tier 0 costs 1, tier 1 costs 2, tier 2 costs 4 and tier 3 costs 8.
        return 1 << Math.max(0, tier);
    }

    /** The go-big bonus a levels offering adds to its banked score (0 / +3% / +10% / +25%). */
    private static double factionDonationBonus(int levels) {
        // Only the exact tiers 20, 30 and 50 earn a bonus. Any other amount, including 10, earns
        // none.
        return levels == 20 ? 0.03 : levels == 30 ? 0.10 : levels == 50 ? 0.25 : 0.0;
    }

    /**
     * Score a levels offering carries: the total experience for that many levels (the vanilla
     * piecewise formula with breakpoints at 16 and 31), plus the go-big bonus.
     */
    private static int factionDonationScore(int levels) {
        int xp;
        // Examples: 10 levels give 100 + 60 = 160. 20 levels give 1000 − 810 + 360 = 550 XP, and
        // with the bonus 566.5 rounds to 567. 30 levels give 1395, and 1534.5 rounds to 1535. 50
        // levels give 5345, and 6681.25 rounds to 6681.
        if (levels <= 16) xp = levels * levels + 6 * levels;
        else if (levels <= 31) xp = (int) Math.round(2.5 * levels * levels - 40.5 * levels + 360);
        else xp = (int) Math.round(4.5 * levels * levels - 162.5 * levels + 2220);
        return (int) Math.round(xp * (1.0 + factionDonationBonus(levels)));
    }

    /** The go-big bonus a big emerald offering adds on top of the base 4/gem (0% / +10% / +25% / +50%). */
    private static double factionEmeraldDonationBonus(int emeralds) {
        // Only the exact tiers 16, 32 and 64 earn a bonus; 8 earns none.
        return emeralds == 16 ? 0.10 : emeralds == 32 ? 0.25 : emeralds == 64 ? 0.50 : 0.0;
    }

    /** Score an emeralds offering carries: a flat 4 per gem, plus the go-big bonus. */
    private static int factionEmeraldDonationScore(int emeralds) {
        // Examples: 8 emeralds score 32; 16 score 70 (70.4 rounded); 32 score 160; 64 score 384.
        return (int) Math.round(emeralds * 4 * (1.0 + factionEmeraldDonationBonus(emeralds)));
    }



    /** Faction shop offers: join, donations, scores, top contributions, banners, capes and switching. */
    private static void addFactionOffers(List<PlotShopDataPayload.Offer> offers,
                                         ServerPlayer player, int levels) {
        PlayerHomeData data = ModAttachments.get(player);
        Faction current = Faction.byId(data.faction);
        net.minecraft.core.RegistryAccess ra = player.level().registryAccess();
        // A player with no faction sees only the join rows, one per faction, then the method
        // returns.
        if (current == null) {
            // Joining costs 32 emeralds, the same figure the join branch of handleFactionAction
            // checks.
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
        // The switch cost, 30 plus 10 for each earlier switch; a negative count counts as zero.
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
            int bonusPct = (int) Math.round(factionDonationBonus(amt) * 100);
            String bonusTxt = bonusPct > 0 ? " (+" + bonusPct + "% bonus)" : "";
            offers.add(new PlotShopDataPayload.Offer(26, "Donate " + amt + " Levels",
                    "Donate " + amt + " levels \u2192 +" + gain + " " + current.displayName() + " faction score"
                    + bonusTxt + ".", amt, afford, afford, false, false,
                    "minecraft:textures/item/experience_bottle.png", !afford,
                    afford ? "" : "Not enough levels", "factions/donations", Integer.toString(amt), ItemStack.EMPTY));
        }
        // One row per emerald donation tier (action 45), beside the level tiers.
        for (int amt : FACTION_EMERALD_DONATE_TIERS) {
            boolean afford = emeralds >= amt;
            int bonusPct = (int) Math.round(factionEmeraldDonationBonus(amt) * 100);
            String gems = com.renrito.exfilcraft.util.Emeralds.count(amt);
            offers.add(new PlotShopDataPayload.Offer(45, "Donate " + gems,
                    "Donate " + gems + " \u2192 +" + factionEmeraldDonationScore(amt)
                    + " " + current.displayName() + " faction score" + (bonusPct > 0 ? " (+" + bonusPct + "% bonus)" : "")
                    + ".", amt, afford, afford, false, false, "minecraft:textures/item/emerald.png", !afford,
                    afford ? "" : "Not enough emeralds", "factions/donations", Integer.toString(amt), ItemStack.EMPTY));
        }
        offers.add(new PlotShopDataPayload.Offer(27, "View Faction Scores",
                factionScoreText(player), 0, true, true, false, false, "minecraft:textures/item/book.png", false, "", "factions", "", ItemStack.EMPTY));
        // Top contributors within the player's own faction.
        offers.add(new PlotShopDataPayload.Offer(36, "View Top Contributions",
                factionDonorText(player, current), 0, true, true, false, false, "minecraft:textures/item/writable_book.png", false, "", "factions", "", ItemStack.EMPTY));
        // Faction capes, one per tier: always listed, locked until the player's contributed
        // faction points reach the tier's threshold.
        net.minecraft.server.MinecraftServer capeSrv = player.level().getServer();
        // The player's total contributed points decide which capes and banner tiers are earned.
        long capePoints = capeSrv == null ? 0
            : com.renrito.exfilcraft.faction.FactionDonationData.get(capeSrv).totalFor(player.getUUID());
        int capeEmeralds = countEmeralds(player);
        // Accumulate banners and capes separately so all banners are listed before all capes,
        // each group base-then-by-tier.
        java.util.List<PlotShopDataPayload.Offer> bannerRows = new java.util.ArrayList<>();
        java.util.List<PlotShopDataPayload.Offer> capeRows = new java.util.ArrayList<>();
        // Tier 0 up to CapeTiers.count() inclusive. The loop stops early at the first tier with no
        // cape item for this faction.
        for (int tier = 0; tier <= com.renrito.exfilcraft.faction.CapeTiers.count(); tier++) {
            int need = tier == 0 ? 0 : com.renrito.exfilcraft.faction.CapeTiers.thresholdFor(tier);
            // Tier 0 is always earned; higher tiers need their threshold of points.
            boolean earned = tier == 0 || capePoints >= need;
            net.minecraft.world.item.Item capeItemT = ModItems.capeFor(current, tier);
            if (capeItemT == null) break;
            ItemStack capeIcon = new ItemStack(capeItemT);
            String tierName = tier == 0 ? "" : " " + com.renrito.exfilcraft.faction.CapeTiers.roman(tier);
            int capeCost = factionCapeCost(tier);
            boolean affordCape = capeEmeralds >= capeCost;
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
            // A cape row can be bought only when it is earned and affordable. The lock reason
            // names the first gate that fails.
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
                // A tier with no banner form gets no banner row.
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
                    bannerRows.add(new PlotShopDataPayload.Offer(79,
                        "Buy " + current.displayName() + " Banner" + tierName,
                        tierBannerDesc, 0, tierBannerBuyable, tierBannerBuyable, false, false, "",
                        !tierBannerBuyable, earned ? (affordTierBanner ? "" : "Not enough emeralds")
                                                   : "Not enough faction contributions",
                        "factions", Integer.toString(tier), tierBanner));
                }
            }
        }
        // All banner rows are added before all cape rows, each group in tier order.
        offers.addAll(bannerRows);
        offers.addAll(capeRows);
        // "Change Faction" is a category tile opening the per-faction switch rows below;
        // its icon is the banner of the first other faction.
        Faction switchIconFaction = null;
        // The Change Faction folder's icon is the banner of the first faction that is not the
        // player's own.
        for (Faction f : Faction.values()) if (f != current) { switchIconFaction = f; break; }
        offers.add(new PlotShopDataPayload.Offer(63, "Change Faction",
                "Leave " + current.displayName() + " for another faction. Open to see them. Switching costs "
                    + com.renrito.exfilcraft.util.Emeralds.count(64) + " plus " + switchCost
                    + " levels, and wipes what you have contributed to " + current.displayName() + ".",
                0, true, true, false, false, "", false, "", "factions", "factions/switch",
                switchIconFaction == null ? ItemStack.EMPTY : bannerIcon(switchIconFaction, ra)));
        for (Faction f : Faction.values()) {
            if (f != current) {
                // A switch needs both the levels and 64 emeralds. The reason names levels first,
                // then emeralds.
                boolean affordLevels = levels >= switchCost;
                boolean affordEmeralds = emeralds >= 64;
                boolean afford = affordLevels && affordEmeralds;
                String reason = affordLevels ? (affordEmeralds ? "" : "Not enough emeralds") : "Not enough levels";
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
        // Without a server, a fixed text is returned.
        if (server == null) return "Faction scores unavailable.";
        com.renrito.exfilcraft.faction.FactionScoreData scores =
            com.renrito.exfilcraft.faction.FactionScoreData.get(server);
        StringBuilder sb = new StringBuilder("Global faction scores:\n");
        // Faction.values() returns a new array on each call, so sorting this list view does not
        // reorder the enum.
        java.util.List<Faction> ranked = java.util.Arrays.asList(Faction.values());
        // Highest score first.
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
            // The name comes from the online player first, then from the server's name cache.
            ServerPlayer online = server.getPlayerList().getPlayer(uuid);
            if (online != null) return online.getGameProfile().name();
            java.util.Optional<net.minecraft.server.players.NameAndId> cached =
                server.services().nameToIdCache().get(uuid);
            if (cached.isPresent()) {
                String n = cached.get().name();
                if (n != null && !n.isEmpty()) return n;
            }
            // With no known name, the first 8 characters of the UUID string are shown.
            return "Player " + uuidStr.substring(0, 8); // no profile known yet
        } catch (IllegalArgumentException ex) {
            // A string that is not a UUID reads as "Unknown".
            return "Unknown";
        }
    }

    // ------------------------------------------------------------------ //
    //  Actions

    private static void handleFactionAction(ServerPlayer player,
                                             net.minecraft.server.MinecraftServer server,
                                             int action, String arg) {
        // The player's data and current faction are read once, and the join and switch cases
        // change the data.
        PlayerHomeData data = ModAttachments.get(player);
        Faction current = Faction.byId(data.faction);
        switch (action) {
            // Join (23) works only for a player without a faction; a member is told to switch
            // instead.
            case 23 -> {
                if (current != null) {
                    player.sendSystemMessage(Component.literal("Use Switch Faction to change."), false);
                } else {
                    Faction f = Faction.byId(arg);
                    if (f == null) { sendShopData(player); return; }
                    // Emeralds are checked first, then the banner is given if it fits. The 32
                    // emeralds are taken only after the banner is handed over.
                    if (countEmeralds(player) < 32) {
                        player.sendSystemMessage(Component.literal("You need " + com.renrito.exfilcraft.util.Emeralds.count(32) + "."), false);
                    } else if (!tryGrantBanner(player, f)) {
                        // banner not granted; nothing is charged
                    } else {
                        consumeEmeralds(player, 32);
                        // The faction id is stored and saved, and the cape slot is then matched to
                        // the new faction.
                        data.faction = f.id();
                        player.setData(ModAttachments.HOME_DATA.get(), data);
                        refreshCapeFaction(player);
                        Achievements.grant(player, "market/colours_to_the_mast");
                        player.sendSystemMessage(Component.literal("Joined the " + f.displayName() + " faction!"), false);
                    }
                }
            }
            // Switch (24) needs a current faction and a different, known target.
            case 24 -> {
                if (current == null) { sendShopData(player); return; }
                Faction f = Faction.byId(arg);
                if (f == null || f == current) { sendShopData(player); return; }
                // The same cost formula as the switch rows, e.g. 30 levels for the first switch
                // and 40 for the second.
                int cost = 30 + 10 * Math.max(0, data.factionSwitches);
                if (player.experienceLevel < cost) {
                    player.sendSystemMessage(Component.literal("You need " + cost + " levels."), false);
                } else if (countEmeralds(player) < 64) {
                    player.sendSystemMessage(Component.literal("You need " + com.renrito.exfilcraft.util.Emeralds.count(64) + "."), false);
                } else if (!tryGrantBanner(player, f)) {
                    // banner not granted; keep the old faction
                } else {
                    // Levels and emeralds are taken only after the new faction's banner has been
                    // handed over.
                    player.giveExperienceLevels(-cost);
                    consumeEmeralds(player, 64);
                    data.faction = f.id();
                    // The switch count goes up, so the next switch costs 10 levels more.
                    data.factionSwitches++;
                    player.setData(ModAttachments.HOME_DATA.get(), data);
                    // Switching wipes the player's contributions.
                    com.renrito.exfilcraft.faction.FactionDonationData.get(server).resetPlayer(player.getUUID());
                    refreshCapeFaction(player);
                    player.sendSystemMessage(Component.literal("Switched to the " + f.displayName() + " faction!"), false);
                }
            }
            // Banner (25) costs 1 emerald, taken after the banner has been handed over.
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
            // Level donation (26) accepts only the listed tiers, so a forged amount is refused.
            case 26 -> {
                if (current == null) { sendShopData(player); return; }
                int amt;
                try { amt = Integer.parseInt(arg); } catch (NumberFormatException e) { sendShopData(player); return; }
                if (amt != 10 && amt != 20 && amt != 30 && amt != 50) { sendShopData(player); return; }
                if (player.experienceLevel < amt) {
                    player.sendSystemMessage(Component.literal("You need " + amt + " levels."), false);
                } else {
                    player.giveExperienceLevels(-amt);
                    // The score, bonus included, goes to the faction's points. The raw level count
                    // is recorded separately for this player.
                    int gain = factionDonationScore(amt);
                    com.renrito.exfilcraft.faction.FactionPoints.add(server, current, gain, player);
                    // Record the donated levels for this player.
                    com.renrito.exfilcraft.faction.FactionDonationData
                        .get(server).addLevels(player.getUUID(), amt);
                    // The leader banners are updated after each donation.
                    com.renrito.exfilcraft.faction.FactionLeaderBanners.update(server);
                    int bonusPct = (int) Math.round(factionDonationBonus(amt) * 100);
                    player.sendSystemMessage(Component.literal("Donated +" + gain + " score to "
                        + current.displayName() + (bonusPct > 0 ? " (+" + bonusPct + "% bonus)!" : "!")), false);
                }
            }
            // Emerald donation (45) accepts only amounts from FACTION_EMERALD_DONATE_TIERS.
            case 45 -> {
                if (current == null) { sendShopData(player); return; }
                int amt;
                try { amt = Integer.parseInt(arg); } catch (NumberFormatException e) { sendShopData(player); return; }
                boolean knownTier = false;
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
            // Cape (38) accepts tiers 0 to CapeTiers.count(). A non-numeric tier falls back to 1.
            case 38 -> {
                if (current == null) { sendShopData(player); return; }
                int tier;
                try { tier = Integer.parseInt(arg); } catch (NumberFormatException ex) { tier = 1; }
                if (tier < 0 || tier > com.renrito.exfilcraft.faction.CapeTiers.count()) {
                    sendShopData(player); return;
                }
                // Faction-point gate: you must have contributed enough points to your faction.
                long points = com.renrito.exfilcraft.faction.FactionDonationData
                    .get(server).totalFor(player.getUUID());
                int need = tier == 0 ? 0 : com.renrito.exfilcraft.faction.CapeTiers.thresholdFor(tier);
                // Too few contributed points sends the progress as have/need and a refresh, then
                // returns before the final refresh.
                if (points < need) {
                    player.sendSystemMessage(Component.literal("Contribute " + need + " faction points first ("
                        + points + "/" + need + ")."), false);
                    sendShopData(player);
                    return;
                }
                // Mint the spare faction cape for the chosen tier.
                net.minecraft.world.item.Item capeItemT = ModItems.capeFor(current, tier);
                if (capeItemT == null) { sendShopData(player); return; }
                ItemStack cape = new ItemStack(capeItemT);
                int capeCost = factionCapeCost(tier);
                // The emerald check comes first, then the room check. Emeralds are taken only once
                // the cape fits.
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
                    // The cape slot is bound to the player's current faction when the cape is
                    // claimed, and saved only if it changed.
                    if (!cs.factionId.equals(current.id())) {
                        cs.factionId = current.id();
                        player.setData(ModAttachments.CAPE_SLOT.get(), cs);
                    }
                    player.sendSystemMessage(Component.literal(current.displayName() + " cape claimed!"), false);
                }
            }
            // Tiered banner (79) accepts tiers 1 to count(); tier 0 is the plain banner of action
            // 25.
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
                // A banner that cannot be built only refreshes.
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
            // Any other code, including the view rows 27 and 36, only refreshes.
            default -> { /* unknown faction action: just refresh */ }
        }
        // sendShopData sends the faction rows while the player is flagged for the faction shop.
        sendShopData(player);
    }

    // ------------------------------------------------------------------ //

    /** Keep the cape slot's faction matched to the player's current faction. */
    public static void refreshCapeFaction(ServerPlayer player) {
        String faction = ModAttachments.get(player).faction;
        // No faction is stored as an empty string, so the comparison below never meets a null.
        if (faction == null) faction = "";
        com.renrito.exfilcraft.data.CapeSlotData cs = ModAttachments.getCape(player);
        // The cape data is written back only when the faction actually changed.
        if (!cs.factionId.equals(faction)) {
            cs.factionId = faction;
            player.setData(ModAttachments.CAPE_SLOT.get(), cs);
        }
    }


    /** Counts the Ominous banners in the player's inventory. */
    private static int countOminousBanners(ServerPlayer player) {
        int n = 0;
        var ra = player.level().registryAccess();
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            var s = inv.getItem(i);
            // Only banner items are tested, by their pattern component.
            if (!(s.getItem() instanceof net.minecraft.world.item.BannerItem)) continue;
            var lay = s.get(net.minecraft.core.component.DataComponents.BANNER_PATTERNS);
            if (com.renrito.exfilcraft.events.PillagerBannerHandler.isOminousBanner(lay, ra)) {
                // The count adds up stack sizes, so a stack of 3 banners counts as 3.
                n += s.getCount();
            }
        }
        return n;
    }

    /** Consumes every Ominous banner in the player's inventory. Returns the
     *  total count removed. */
    private static int consumeOminousBanners(ServerPlayer player) {
        int n = 0;
        var ra = player.level().registryAccess();
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            var s = inv.getItem(i);
            if (!(s.getItem() instanceof net.minecraft.world.item.BannerItem)) continue;
            var lay = s.get(net.minecraft.core.component.DataComponents.BANNER_PATTERNS);
            if (com.renrito.exfilcraft.events.PillagerBannerHandler.isOminousBanner(lay, ra)) {
                n += s.getCount();
                // The whole slot is cleared, so every banner in the stack is taken.
                inv.setItem(i, net.minecraft.world.item.ItemStack.EMPTY);
            }
        }
        return n;
    }

    /** Hands the player the faction's banner. Returns false if there is no
     *  room for it; true otherwise, also when the faction has no banner. */
    private static boolean tryGrantBanner(ServerPlayer player, com.renrito.exfilcraft.faction.Faction f) {
        var banner = com.renrito.exfilcraft.faction.FactionBanners.create(
                f, player.level().registryAccess());
        // A faction with no banner grants nothing and still counts as success, so join and switch
        // go ahead.
        if (banner == null || banner.isEmpty()) return true;
        // No room returns false. The callers then charge nothing and keep the old faction.
        if (!ensureRoom(player, banner)) return false;
        net.neoforged.neoforge.items.ItemHandlerHelper.giveItemToPlayer(player, banner);
        return true;
    }

    /**
     * Unknown tiers give a size of 0.
     */
    private static int tierSize(int t) { return switch (t) {
        case 1 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER1_SIZE.get();
        case 2 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER2_SIZE.get();
        case 3 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER3_SIZE.get();
        case 4 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER4_SIZE.get();
        default -> 0;
    }; }

    /**
     * Unknown tiers give a cost of 0.
     */
    private static int tierCost(int t) { return switch (t) {
        case 1 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER1_COST.get();
        case 2 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER2_COST.get();
        case 3 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER3_COST.get();
        case 4 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER4_COST.get();
        default -> 0;
    }; }

    /** Description for utility catalog items; other items get a generic purchase line. */
    private static String catalogDescription(Item item, int qty, String name) {
        // Utility items get their own text, compared against the registered item instances;
        // anything else reads like "Buy 16x Torch.".
        if (item == ModItems.RAID_MAP.get()) {
            return "Reveals structures, tunnels, and points of interest on the in-raid map (press M to view).";
        }
        if (item == ModItems.RAID_COMPASS.get()) {
            return "Lets you place map markers and see your squadmates' positions on the in-raid map.";
        }
        if (item == ModItems.TREASURE_MAP.get()) {
            return "Use it in the Overworld raid to mark a random loot cache on a map you can follow.";
        }
        if (item == ModItems.CAMP_MAP.get()) {
            return "Use it in a raid to reveal every camp on your in-raid map.";
        }
        if (item == ModItems.RUINED_PORTAL_MAP.get()) {
            return "Use it in a raid to reveal every ruined portal on your in-raid map.";
        }
        if (item == ModItems.TOWER_MAP.get()) {
            return "Use it in a raid to reveal every pillager tower on your in-raid map.";
        }
        if (item == ModItems.STRONGHOLD_MAP.get()) {
            return "Use it in a raid to reveal the stronghold on your in-raid map.";
        }
        if (item == ModItems.CATACOMBS_MAP.get()) {
            return "Use it in a raid to reveal the Catacombs entrance on your in-raid map.";
        }
        if (item == ModItems.NETHER_KEY.get()) return "A key consumed to deploy into the Nether raid.";
        if (item == ModItems.END_KEY.get()) return "A key consumed to deploy into the End raid.";
        if (item == ModItems.TUNNEL_KEY.get()) {
            return "Consumed to activate an extraction tunnel in a raid. Anyone can drop through it while it stays open.";
        }
        return "Buy " + qty + "x " + name + ".";
    }

    public static void sendNpcDialog(ServerPlayer player, int entityId, String npcId, String overrideDialog) {
        // Sends the dialog with nothing to auto-open.
        sendNpcDialog(player, entityId, npcId, overrideDialog, "");
    }

    /** Overload that also tells the client to auto-open one of this NPC's own business
     *  rows. Empty = nothing to open. */
    public static void sendNpcDialog(ServerPlayer player, int entityId, String npcId, String overrideDialog,
            String autoOpenQuestId) {
        MinecraftServer server = player.level().getServer();
        // Without a server, nothing is sent.
        if (server == null) return;
        com.renrito.exfilcraft.quest.QuestBusiness biz = QuestManager.businessAt(player, npcId);
        List<OpenNpcDialogPayload.Row> rows = new ArrayList<>();
        // Offer rows are kind 0.
        for (var r : biz.offers()) {
            rows.add(new OpenNpcDialogPayload.Row(0, r.label(), r.questId(), true,
                    QuestManager.offerLine(player, server, r.questId()),
                    QuestManager.offerObjectiveLines(r.questId()),
                    QuestManager.offerRewardLines(player, r.questId()), false, false));
        }
        for (var r : biz.turnins()) {
            // Turn-in rows are kind 1. Ready ones show the turn-in line and rewards; the rest show
            // the progress still needed and whether a partial hand-in is possible.
            if (r.ready()) {
                rows.add(new OpenNpcDialogPayload.Row(1, r.label(), r.questId(), true,
                        QuestManager.turninLine(player, server, r.questId()),
                        List.of(), QuestManager.turnInRewardLines(player, r.questId()),
                        true, true));
            } else {
                // Accepted quest still being collected — show the remaining progress.
                rows.add(new OpenNpcDialogPayload.Row(1, r.label(), r.questId(), true,
                        QuestManager.incompleteLine(player, server, r.questId()),
                        QuestManager.remainingProgressLines(player, r.questId()),
                        QuestManager.turnInRewardLines(player, r.questId()),
                        false, r.canHandIn()));
            }
        }
        // Info rows are kind 2. An active quest shows its progress; anything else gets a plain
        // row.
        for (var r : biz.infos()) {
            if (QuestManager.hasActive(player, r.questId())) {
                rows.add(new OpenNpcDialogPayload.Row(2, r.label(), r.questId(), true,
                        QuestManager.inProgressLine(player, server, r.questId()),
                        QuestManager.activeProgressLines(player, r.questId()),
                        QuestManager.turnInRewardLines(player, r.questId()),
                        false, false));
            } else {
                rows.add(OpenNpcDialogPayload.Row.simple(2, r.label(), r.questId(), false));
            }
        }
        // An override line replaces the NPC's usual greeting, and DialogText.resolve fills in its
        // placeholders. No greeting at all gives empty dialog.
        String greeting = overrideDialog != null ? overrideDialog : QuestActors.greetingFor(npcId);
        String dialog = greeting != null ? DialogText.resolve(greeting, player, server) : "";
        // The shop button is offered to the plot trader, the faction officer when MerchantDoor
        // allows it, market merchants, and the defector once unlocked.
        boolean hasShop = npcId.equals("plot_trader")
                || (npcId.equals("faction_officer")
                    && com.renrito.exfilcraft.events.MerchantDoor.mayOpenFactionShop(player))
                || npcId.startsWith("market_merchant:")
                || (npcId.equals("npc:defector")
                    && com.renrito.exfilcraft.raid.DefectorMerchant.unlocked(player));
        String name = QuestActors.nameOf(npcId);
        PacketDistributor.sendToPlayer(player,
                new OpenNpcDialogPayload(npcId, name, dialog, entityId, hasShop, "", rows,
                        autoOpenQuestId == null ? "" : autoOpenQuestId));
    }

    /** Opens the NPC dialog for a manageable resident, auto-opening its first turn-in, else its
     *  first offer, else its first info row. Does nothing when the resident has no quest business. */
    public static void onOpenResidentQuest(OpenResidentQuestPayload payload,
            IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The resident must pass the same manage, alive and reach checks as the other resident
            // handlers.
            var villager = resolveManageableResident(player, payload.entityId());
            if (villager == null) return;
            String actorId = QuestActors.idOf(villager);
            if (actorId == null) return;
            var biz = QuestManager.businessAt(player, actorId);
            // A resident with no quest business gets no dialog.
            if (biz.isEmpty()) return;
            // A turn-in is opened first, then an offer, then an info row. getFirst throws on an
            // empty list, so the infos branch needs the isEmpty check above to have ruled that
            // out.
            String auto = !biz.turnins().isEmpty() ? biz.turnins().getFirst().questId()
                        : !biz.offers().isEmpty() ? biz.offers().getFirst().questId()
                        : biz.infos().getFirst().questId();
            sendNpcDialog(player, payload.entityId(), actorId, null, auto);
        });
    }

    /** Opens a recruited villager's own menu directly, skipping the dialog. */
    public static void onOpenResidentMenu(OpenResidentMenuPayload payload,
            IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            var villager = resolveManageableResident(player, payload.entityId());
            if (villager == null) return;
            // The resident's menu opens straight away, after the same checks.
            TraderInteractionHandler.openResidentMenu(player, villager);
        });
    }

    public static void onNpcDialogAction(NpcDialogActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            String id = payload.npcId();
            switch (payload.kind()) {
                // Kind 0 accepts a quest. The quest must be among this giver's current offers, so
                // a packet cannot accept an unoffered quest.
                case 0 -> {
                    // Re-resolve the giver instead of trusting the packet.
                    if (resolveQuestGiver(player, payload.entityId(), id) == null) return;
                    boolean offered = QuestManager.businessAt(player, id).offers().stream()
                            .anyMatch(r -> r.questId().equals(payload.questId()));
                    if (!offered) return;
                    boolean ok = QuestManager.accept(player, payload.questId());
                    // Echo the quest's acceptance line when it was accepted.
                    MinecraftServer server = player.level().getServer();
                    String line = ok && server != null
                            ? QuestManager.acceptedLine(player, server, payload.questId()) : null;
                    // The dialog is reopened with the acceptance line, or with the usual greeting
                    // when the accept failed.
                    sendNpcDialog(player, payload.entityId(), id, line);
                }
                case 1 -> {
                    if (resolveQuestGiver(player, payload.entityId(), id) == null) return;
                    MinecraftServer server = player.level().getServer();
                    // Capture the pre-turn-in step so the thank-you quotes the step just done.
                    // Only a real advance gets one.
                    String beforeStep = QuestManager.currentStepId(player, payload.questId());
                    QuestManager.turnIn(player, id, payload.questId());
                    // The quest log is pushed right after the turn-in, so the tracker matches the
                    // new progress.
                    sendQuestLog(player); // refresh the tracker
                    // A partial turn-in reopens the dialog on this same quest, without a thank-you.
                    if (QuestManager.hasPartialTurnInHere(player, id, payload.questId())) {
                        sendNpcDialog(player, payload.entityId(), id, null, payload.questId());
                        return;
                    }
                    // Echo the quest's thank-you line if the step advanced.
                    String afterStep = QuestManager.currentStepId(player, payload.questId());
                    // A null step after the turn-in counts as an advance, as does any change of
                    // step.
                    boolean advanced = afterStep == null || !afterStep.equals(beforeStep);
                    String line = advanced && server != null
                            ? QuestManager.thankyouLine(player, server, payload.questId(), beforeStep) : null;
                    sendNpcDialog(player, payload.entityId(), id, line);
                }
                // Kind 2 steps through to the NPC's own screen after re-checking the giver.
                case 2 -> {
                    if (resolveQuestGiver(player, payload.entityId(), id) == null) return;
                    continueToMenu(player, payload.entityId(), id);
                }
                case 4 -> {
                    // Retire the recruited villager this dialog belongs to, once the actor id
                    // and the manageable entity agree on the same resident.
                    if (!ResidentRequests.isActorId(id)) return;
                    var villager = resolveManageableResident(player, payload.entityId());
                    if (villager == null) return;
                    java.util.UUID resident = ResidentRequests.residentOfActor(id);
                    if (resident == null || !resident.equals(villager.getUUID())) return;
                    ResidentRequests.forget(player.level().getServer(), resident);
                    TraderInteractionHandler.openResidentMenu(player, villager);
                }
                // Kind 3 and unknown kinds do nothing.
                default -> {}
            }
        });
    }

    public static void onRequestQuestLog(RequestQuestLogPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Answers with the current quest log.
            if (context.player() instanceof ServerPlayer player) sendQuestLog(player);
        });
    }

    /** Sends the player's active-quest log (requirement lines + pinned flag) for the
     *  tracker HUD and the journal. */
    public static void sendQuestLog(ServerPlayer player) {
        com.renrito.exfilcraft.data.QuestJournal journal = ModAttachments.getQuestJournal(player);
        List<QuestLogPayload.Entry> entries = new ArrayList<>();
        for (QuestManager.LogEntry e : QuestManager.activeQuestLog(player)) {
            List<QuestLogPayload.Line> lines = new ArrayList<>();
            for (var b : e.bars()) lines.add(new QuestLogPayload.Line(b.label(), b.current(), b.target()));
            // Timed quest: its own remaining time (expiresIn >= 0). Untimed daily: seconds
            // until the next daily reset. Everything else: no timer (-1).
            int expiresIn = e.expiresInSeconds();
            int secondsRemaining = expiresIn >= 0 ? expiresIn
                    : (com.renrito.exfilcraft.shop.DailyQuests.isDailyId(e.questId())
                            ? com.renrito.exfilcraft.shop.DailyQuests.secondsUntilReset() : -1);
            // The pinned flag comes from the player's journal attachment.
            entries.add(new QuestLogPayload.Entry(e.questId(), e.title(), lines, journal.isPinned(e.questId()),
                    e.description(), e.turnInName(), secondsRemaining, expiresIn >= 0));
        }
        PacketDistributor.sendToPlayer(player, new QuestLogPayload(entries));
    }

    public static void onToggleQuestPin(ToggleQuestPinPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Toggles the pin in the journal, then resends the log so the tracker updates.
            ModAttachments.getQuestJournal(player).togglePinned(payload.questId());
            sendQuestLog(player);
        });
    }

    /** Abandons the quest and refreshes the quest log. */
    public static void onAbandonQuest(AbandonQuestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The quest is abandoned, then the log is resent.
            QuestManager.abandon(player, payload.questId());
            sendQuestLog(player);
        });
    }

    /** Apply a creative player's edit of an extra inventory-menu slot. Guarded server-side: creative
     *  only, a menu slot index from 46 up, and an item that is enabled and within its max stack
     *  size — so a forged packet can't smuggle in junk. */
    public static void onCreativeExtraSlot(CreativeExtraSlotPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // hasInfiniteMaterials is true for creative-mode players, so this payload is ignored
            // for everyone else.
            if (!player.hasInfiniteMaterials()) return; // creative players only
            int index = payload.slot();
            var menu = player.inventoryMenu;
            // The vanilla inventory menu's own slots are 0 to 45, so 46 and up are the added
            // slots. An index past the menu's slot list is refused.
            if (index < 46 || index >= menu.slots.size()) return; // extra slots only
            ItemStack stack = payload.stack();
            // Items disabled by the level's enabled features are refused, as are stacks larger
            // than their max size.
            if (!stack.isItemEnabled(player.level().enabledFeatures())) return;
            if (stack.getCount() > stack.getMaxStackSize()) return;
            var slot = menu.getSlot(index);
            // Honor the slot's own guard for any non-empty write so a forged packet can't
            // place items the slot rejects.
            if (!stack.isEmpty() && (!slot.isActive() || !slot.mayPlace(stack))) return;
            slot.setByPlayer(stack);
            // Record the client's copy right away, then sync the menu.
            menu.setRemoteSlot(index, stack);
            menu.broadcastChanges();
        });
    }

    /** Steps out of the dialog into the NPC's own screen: the merchant door if it handles
     *  this NPC, otherwise the villager's own interaction. */
    private static void continueToMenu(ServerPlayer player, int entityId, String id) {
        var target = player.level().getEntity(entityId);
        // MerchantDoor.open returns true when it handled this NPC, and then nothing else runs.
        if (com.renrito.exfilcraft.events.MerchantDoor.open(player, target, id)) return;
        if (target instanceof net.minecraft.world.entity.npc.villager.Villager v) {
            // A plain villager gets its normal main-hand interaction. Any other entity, or none,
            // does nothing.
            v.mobInteract(player, net.minecraft.world.InteractionHand.MAIN_HAND);
        }
    }
}
