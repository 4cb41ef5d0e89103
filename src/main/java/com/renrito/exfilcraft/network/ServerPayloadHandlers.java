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

/**
 * Handles payloads arriving at the server.
 */
public final class ServerPayloadHandlers {

    private ServerPayloadHandlers() {}

    /** Players who are currently looking at the player plot shop. Fresh data is pushed only
     *  to these. */
    private static final java.util.Set<UUID> SHOP_OPEN = new java.util.HashSet<>();

    // ---- Faction shop view ------------------------------------------------------------

    /** Players flagged for the faction shop view. */
    private static final java.util.Set<UUID> FACTION_SHOP =
            new java.util.HashSet<>();
    public static void setFactionShop(UUID uuid, boolean on) {
        // Adds or removes the flag. Repeated calls with the same value change nothing.
        if (on) FACTION_SHOP.add(uuid); else FACTION_SHOP.remove(uuid);
    }

    /** Max squared distance a player may stand from the quest giver. */
    private static final double QUEST_GIVER_REACH_SQR = 16.0 * 16.0;

    // ---- Faction summon ---------------------------------------------------------------

    /** Summon lifespan in server ticks. */
    private static final int SUMMON_TICKS = 20 * 30;

    // ---- Season Pass (faction shop -> Seasons tab) ------------------------------------
    private static final String SEASON_CATEGORY = "factions/season";
    private static final int ACTION_SEASON_PANEL = 83;
    private static final int ACTION_SEASON_TAKE = 81;
    private static final int ACTION_SEASON_PICK = 82;
    private static final String SEASON_PICK_CATEGORY = "season_pick";

    private static final int OMINOUS_BANNER_BOTTLE_PAYOUT = 1;

    // ---- Faction membership costs -----------------------------------------------------
    private static final int FACTION_SWITCH_BASE = 30;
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
        // Skips players who are gone or not present.
        if (p == null || p.hasDisconnected()) return;
        // Only players in SHOP_OPEN are pushed fresh data.
        if (!SHOP_OPEN.contains(p.getUUID())) return;
        sendShopData(p);
    }

    // ---- Plot shop --------------------------------------------------------------------

    /** Refuse a purchase if it would overflow the player's inventory. Server authority. */
    private static boolean ensureRoom(ServerPlayer player, ItemStack stack) {
        // On success, no message is sent.
        if (com.renrito.exfilcraft.util.InventoryUtil.hasRoomFor(player, stack)) return true;
        player.sendSystemMessage(Component.literal("Your inventory is full. Make room first."), false);
        return false;
    }

    /** Greys out (but keeps on the row) any buyable offer whose granted item the player can't
     *  currently receive. */
    private static void lockRowsWithNoRoom(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        java.util.Map<String, PlotShopCatalog.Entry> catalog = null;
        for (int i = 0; i < offers.size(); i++) {
            PlotShopDataPayload.Offer o = offers.get(i);
            // Rows that are already disabled keep their existing lock reason.
            if (o.disabled()) continue;
            // The general catalog is built at most once per call, and only if an action-7 row
            // needs it.
            if (o.action() == 7 && catalog == null) catalog = PlotShopCatalog.build();
            // An empty grant skips the room check, so rows granting nothing are never locked.
            ItemStack grant = grantedStack(o, player, catalog);
            // The row stays in the list with a lock reason, so the client still shows it.
            if (!grant.isEmpty() && !com.renrito.exfilcraft.util.InventoryUtil.hasRoomFor(player, grant))
                offers.set(i, o.locked("Inventory full"));
        }
    }

    /** What a successful purchase of {@code o} would put in the player's inventory.
     *  EMPTY = action grants no item / unresolvable. */
    private static ItemStack grantedStack(PlotShopDataPayload.Offer o, ServerPlayer player,
                                          java.util.Map<String, PlotShopCatalog.Entry> catalog) {
        return switch (o.action()) {
            case 7 -> { // GENERAL catalog
                // Without a built catalog, or for an unknown id, the result is EMPTY.
                PlotShopCatalog.Entry e = catalog == null ? null : catalog.get(o.arg());
                yield e == null ? ItemStack.EMPTY : new ItemStack(e.item(), e.qty());
            }
            case 69 -> com.renrito.exfilcraft.item.ResidentsGuide.create(); // Resident's Guide
            case 9 -> com.renrito.exfilcraft.item.Guidebook.create();
            case 13, 14, 15, 79 -> o.stack(); // pre-resolved item actions
            case 66 -> { MiniCatalog.Shop mini = MiniCatalog.shopRow(o.arg());
                         yield mini == null ? ItemStack.EMPTY : mini.stack().get(); }
            case 23, 24 -> { Faction f = Faction.byId(o.arg()); yield f == null ? ItemStack.EMPTY : bannerOrEmpty(f, player); }
            // Uses the player's own faction rather than the offer arg.
            case 25 -> { Faction f = Faction.byId(ModAttachments.get(player).faction);
                         yield f == null ? ItemStack.EMPTY : bannerOrEmpty(f, player); }
            case 38 -> { Faction f = Faction.byId(ModAttachments.get(player).faction);
                         if (f == null) yield ItemStack.EMPTY;
                         // An unparsable tier falls back to tier 1.
                         int tier; try { tier = Integer.parseInt(o.arg()); } catch (NumberFormatException ex) { tier = 1; }
                         Item cape = com.renrito.exfilcraft.registry.ModItems.capeFor(f, tier);
                         yield cape == null ? ItemStack.EMPTY : new ItemStack(cape); }
            case 37 -> new ItemStack(com.renrito.exfilcraft.registry.ModItems.RAID_MAP.get());
            // Two experience bottles per pending stand: 3 stands give 6. No stands means no grant.
            case 29 -> { int stands = com.renrito.exfilcraft.raid.FlagStands.pendingReward(player);
                         yield stands <= 0 ? ItemStack.EMPTY
                                 : new ItemStack(net.minecraft.world.item.Items.EXPERIENCE_BOTTLE,
                                         stands * 2); }
            // The arg must parse as a UUID. If it doesn't, nothing is granted and the row isn't
            // room-checked.
            case 73 -> { try { yield com.renrito.exfilcraft.wanted.WantedContract.create(
                              java.util.UUID.fromString(o.arg()), "", 0); }
                          catch (IllegalArgumentException e) { yield ItemStack.EMPTY; } }
            case 74 -> ItemStack.EMPTY;
            case 46 -> { com.renrito.exfilcraft.item.Contract contract;
                         // An arg that isn't a Contract constant name yields no grant.
                         try { contract = com.renrito.exfilcraft.item.Contract.valueOf(o.arg()); }
                         catch (IllegalArgumentException e) { yield ItemStack.EMPTY; }
                         yield com.renrito.exfilcraft.item.Contract.bind(
                                 new ItemStack(com.renrito.exfilcraft.registry.ModItems.contractItem(contract)), player); }
            default -> ItemStack.EMPTY; // other actions grant nothing
        };
    }

    private static ItemStack bannerOrEmpty(Faction f, net.minecraft.server.level.ServerPlayer player) {
        ItemStack banner = com.renrito.exfilcraft.faction.FactionBanners.create(
                f, player.level().registryAccess());
        // A null banner becomes EMPTY, so callers never see null.
        return banner == null ? ItemStack.EMPTY : banner;
    }

    public static void onDeployRequest(DeployRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Runs on the server thread via enqueueWork. Anything other than a server player is
            // ignored.
            if (!(context.player() instanceof ServerPlayer player)) return;
            MinecraftServer server = player.level().getServer();
            if (server == null) return;
            // Deploy requests are honoured only from the home level.
            if (!ModDimensions.isHomeLevel(player.level().dimension())) return;
            // Refuses a second request while one deploy is pending, so keys and sigils aren't
            // charged twice.
            if (com.renrito.exfilcraft.raid.RaidManager.hasPendingDeploy(player.getUUID())) {
                player.sendSystemMessage(Component.literal("You're already deploying…"), true);
                return;
            }
            String mapId = payload.mapId();
            // The Lobby isn't a raid: enter it directly.
            if (mapId.equals("lobby")) {
                // The departure point is recorded before the player is moved into the Lobby.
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
                // The join path applies only when the leader is online and standing in a raid
                // dimension. Otherwise the request falls through to the party and ready-check
                // logic below.
                java.util.UUID leaderId = com.renrito.exfilcraft.squad.SquadManager.leaderOf(player.getUUID());
                ServerPlayer leaderP = leaderId == null ? null : server.getPlayerList().getPlayer(leaderId);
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
                    if (joinMap == null) {
                        player.sendSystemMessage(Component.literal("Unknown raid map."), true);
                        return;
                    }
                    // The sigil gate is checked before the key is taken, so the consumeSigils call
                    // below always has the balance it needs.
                    if ((joinMap.sigilCost() > 0 || joinMap.requiresRebirth()) && !mayEnter(player, joinMap)) {
                        player.sendSystemMessage(Component.literal(lockNote(player, joinMap)), true);
                        return;
                    }
                    if (joinMap.keyItem() != null) {
                        Item joinKey = joinMap.keyItem().get();
                        if (!consumeKey(player, joinKey)) {
                            player.sendSystemMessage(Component.literal("You need a "
                                    + new ItemStack(joinKey).getHoverName().getString()
                                    + " to deploy to this raid."), true);
                            return;
                        }
                    }
                    // Sigils are spent only after the key was found, so a missing key costs no
                    // sigils.
                    consumeSigils(player, joinMap.sigilCost());
                    BlockPos joinTarget = com.renrito.exfilcraft.raid.RaidManager.pickDeployTarget(leaderRaid);
                    // Keeps the landing chunks loaded, as the party deploy does.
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
                // Marking this player as skipping may settle a pending squad ready check,
                // launching the others without them.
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
        // Takes the leader's online deploy party and charges full costs.
        return deployParty(server, leaderPlayer, mapId, SquadManager.onlineDeployParty(server, leaderPlayer));
    }

    /** Deploys only the given members. */
    public static boolean deployParty(
            MinecraftServer server, ServerPlayer leaderPlayer, String mapId, List<ServerPlayer> party) {
        // Not escrowed, so the key and sigils are charged here.
        return deployParty(server, leaderPlayer, mapId, party, false);
    }

    /**
     * Core deploy. {@code keyPaid}: the entry cost was already paid (squad-ready escrow) —
     * skip the key consume and the sigil check and consume. The re-entry cooldown is still checked.
     */
    public static boolean deployParty(
            MinecraftServer server, ServerPlayer leaderPlayer, String mapId,
            List<ServerPlayer> party, boolean keyPaid) {
        // An empty party deploys nothing and sends no message.
        if (party.isEmpty()) return false;
        Optional<RaidMap> mapOpt = RaidMapRegistry.get(mapId);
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
                if (!consumeKey(leaderPlayer, key)) {
                    leaderPlayer.sendSystemMessage(Component.literal("You need a "
                            + new ItemStack(key).getHoverName().getString() + " to deploy to this raid."), true);
                    return false;
                }
            }
            // Sigils: every member pays their own way in unless already escrowed.
            if (!keyPaid && (map.sigilCost() > 0 || map.requiresRebirth())) {
                // Every member is checked before anyone is charged, so a single refusal leaves all
                // balances untouched.
                List<String> refused = new java.util.ArrayList<>();
                for (ServerPlayer member : party) if (!mayEnter(member, map)) refused.add(member.getGameProfile().name());
                if (!refused.isEmpty()) {
                    leaderPlayer.sendSystemMessage(Component.literal("Cannot deploy there. "
                            + String.join(", ", refused) + (refused.size() == 1
                            ? " cannot pay the way in." : " cannot pay their way in.")), true);
                    return false;
                }
                // The result is ignored because mayEnter just confirmed each balance covers the
                // cost.
                for (ServerPlayer member : party) consumeSigils(member, map.sigilCost());
            }
            // First member takes a fresh drop anywhere; every teammate after is dropped close
            // to the first so the squad never starts half a world apart.
            BlockPos base = com.renrito.exfilcraft.raid.RaidManager.pickDeployTarget(raid);
            // True only for the first member. That member lands on the fresh target and everyone
            // after lands near it.
            boolean leaderDrop = true;
            for (ServerPlayer member : party) {
                BlockPos target = leaderDrop ? base
                        : com.renrito.exfilcraft.raid.RaidManager.pickDeployTargetNear(raid, base.getX(), base.getZ(), 4);
                leaderDrop = false;
                // Loads a radius of 3 chunks around the landing chunk before beginDeploy moves the
                // member there.
                raid.getChunkSource().addTicketWithRadius(TicketType.PORTAL,
                        ChunkPos.containing(target), 3); // keep the landing chunks loaded
                com.renrito.exfilcraft.raid.RaidManager.beginDeploy(member, raid, target);
            }
            com.renrito.exfilcraft.ExfilCraft.LOGGER.info("Deploy by {} for {} player(s) in {}",
                    leaderPlayer.getGameProfile().name(), party.size(), raid.dimension().identifier());
            return true;
        }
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
        if (!ExfilCraftConfig.SQUAD_ENABLED.get()) return false;
        if (!SquadManager.isInSquad(player.getUUID())) return false;

        UUID leaderId = SquadManager.leaderOf(player.getUUID());
        ServerPlayer leaderPlayer = leaderId == null ? null : server.getPlayerList().getPlayer(leaderId);
        // With the leader offline, the calling player stands in as leader for the party lookup and
        // the ready-check key.
        if (leaderPlayer == null) leaderPlayer = player;

        List<ServerPlayer> party = SquadManager.onlineDeployParty(server, leaderPlayer);
        // A party of one has nobody to wait for, so false lets the caller deploy normally.
        if (party.size() <= 1) return false; // nobody to wait for — normal solo deploy

        // The key is paid up front, only when the ready check opens.
        ItemStack escrow = ItemStack.EMPTY;
        // Only the arrival that opens the check for this leader and map pays the key. Later
        // arrivals join the open check without paying.
        if (!SquadReadyCheck.isOpen(leaderPlayer.getUUID(), mapId)) {
            Item key = RaidMapRegistry.get(mapId)
                    .map(m -> m.keyItem() == null ? null : m.keyItem().get()).orElse(null);
            if (key != null) {
                if (!consumeKey(player, key)) {
                    player.sendSystemMessage(Component.literal("You need a "
                            + new ItemStack(key).getHoverName().getString() + " to call your squad out here."), true);
                    // Returning true stops the caller from falling through to a normal deploy
                    // after the key was missing.
                    return true; // swallowed — no ready check, no deploy
                }
                escrow = new ItemStack(key);
            }
        }
        SquadReadyCheck.Result r = SquadReadyCheck.markReady(server, player, leaderPlayer.getUUID(), mapId, party, escrow);
        launchIfReady(server, leaderPlayer, mapId, party, r);
        return true;
    }

    /**
     * Marks the player as skipping the squad's ready check for this map, launching it if that
     * settles it.
     * @return true if the player is in a squad with other online members.
     */
    public static boolean squadSkip(MinecraftServer server, ServerPlayer player, String mapId) {
        if (!ExfilCraftConfig.SQUAD_ENABLED.get()) return false;
        if (!SquadManager.isInSquad(player.getUUID())) return false;
        UUID leaderId = SquadManager.leaderOf(player.getUUID());
        ServerPlayer leaderPlayer = leaderId == null ? null : server.getPlayerList().getPlayer(leaderId);
        if (leaderPlayer == null) leaderPlayer = player;
        List<ServerPlayer> party = SquadManager.onlineDeployParty(server, leaderPlayer);
        if (party.size() <= 1) return false; // nothing to settle

        SquadReadyCheck.Result r = SquadReadyCheck.skip(server, player, leaderPlayer.getUUID(), mapId, party);
        launchIfReady(server, leaderPlayer, mapId, party, r);
        return true;
    }

    /** Deploy whoever called in and return the escrow when nobody made it or the deploy fails. */
    private static void launchIfReady(MinecraftServer server, ServerPlayer leaderPlayer, String mapId,
                                      List<ServerPlayer> party, SquadReadyCheck.Result r) {
        if (!r.launch()) return;
        List<ServerPlayer> ready = party.stream()
                .filter(p -> r.readyUuids().contains(p.getUUID())).toList();
        ServerPlayer caller = r.initiator() == null ? null : server.getPlayerList().getPlayer(r.initiator());
        // Nobody ready means nobody launches, so the key goes back to the initiator and the sigils
        // go back to whoever is in the sigil escrow.
        if (ready.isEmpty()) {
            SquadReadyCheck.returnEscrow(server, r.initiator(), r.escrow());
            SquadReadyCheck.returnSigilEscrow(server, r.sigilEscrow());
            return;
        }
        // The caller deploys the squad if they are among the ready members; otherwise the first
        // ready member in party order does. Either way, only ready members go in.
        ServerPlayer deployer = caller != null && ready.contains(caller) ? caller : ready.get(0);
        // Any held escrow means the entry cost was already paid, so deployParty skips the key and
        // sigil charges. With both escrows empty, deployParty charges the key and sigils in full.
        boolean paid = !r.escrow().isEmpty() || !r.sigilEscrow().isEmpty();
        // A refused deploy returns both escrows. The paid path never consumes a key or sigils, so
        // nothing is lost.
        if (!deployParty(server, deployer, mapId, ready, paid)) {
            SquadReadyCheck.returnEscrow(server, r.initiator(), r.escrow());
            SquadReadyCheck.returnSigilEscrow(server, r.sigilEscrow());
        }
    }

    private static String formatCooldown(int seconds) {
        // Seconds in, text out: 125 gives "2m 5s" and 45 gives "45s".
        return seconds >= 60 ? (seconds / 60) + "m " + (seconds % 60) + "s" : seconds + "s";
    }

    // ---- Key / sigil helpers ----------------------------------------------------------

    /** Consumes one of the key item from the player. True if one was found. Key ring
     *  contents count too. */
    private static boolean consumeKey(ServerPlayer player, Item key) {
        return KeyRing.consumeOne(player, key);
    }

    /** The deploy gate for a map: has this player earned entry? Read-only. */
    public static boolean mayEnter(ServerPlayer player, RaidMap map) {
        PlayerHomeData home = ModAttachments.get(player);
        // Rebirth is checked before balance, and lockNote reports the reasons in the same order.
        if (map.requiresRebirth() && !home.hasRebirthed()) return false;
        return home.getSigilBalance() >= map.sigilCost();
    }

    /** The reason-message for a locked map, or "" if it's deployable. */
    private static String lockNote(ServerPlayer player, RaidMap map) {
        PlayerHomeData home = ModAttachments.get(player);
        // Must stay in step with mayEnter: it returns "" exactly when mayEnter would pass.
        if (map.requiresRebirth() && !home.hasRebirthed()) return "Only those who have been reborn may go here.";
        if (home.getSigilBalance() < map.sigilCost()) {
            return "You need " + map.sigilCost() + " Rebirth Sigils to go here.";
        }
        return "";
    }

    /** Spends sigils; false if the balance is too low. */
    private static boolean consumeSigils(ServerPlayer player, int amount) {
        // Zero or negative amounts spend nothing and succeed.
        if (amount <= 0) return true;
        PlayerHomeData home = ModAttachments.get(player);
        if (home.getSigilBalance() < amount) return false;
        home.addSigils(-amount);
        // Stores the changed home data back on the player's attachment.
        player.setData(ModAttachments.HOME_DATA.get(), home);
        return true;
    }

    // ---- Emerald helpers --------------------------------------------------------------

    /** Counts emeralds in the player's inventory. */
    private static int countEmeralds(ServerPlayer player) {
        return com.renrito.exfilcraft.util.InventoryUtil.countEmeralds(player);
    }

    private static boolean consumeEmeralds(ServerPlayer player, int amount) {
        return com.renrito.exfilcraft.util.InventoryUtil.consumeEmeralds(player, amount);
    }

    // ---- Auction House ----------------------------------------------------------------

    public static void onRequestAuctionData(RequestAuctionDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The tab, search, page and category are passed on as received.
            AuctionManager.send(player, payload.tab(), payload.search(), payload.page(), payload.category());
        });
    }
}
