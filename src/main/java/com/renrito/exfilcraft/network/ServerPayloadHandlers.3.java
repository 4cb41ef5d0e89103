package com.renrito.exfilcraft.network;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.armorskin.ArmorSkins;
import com.renrito.exfilcraft.auction.AuctionManager;
import com.renrito.exfilcraft.blocklist.BlockedPlayers;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.ArmorCosmeticsData;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.data.SafePocketData;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.dimension.PlotModeRegistry;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.entity.mini.MiniCatalog;
import com.renrito.exfilcraft.events.SafeZoneEventHandler;
import com.renrito.exfilcraft.faction.Faction;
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
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.shop.DailyDeals;
import com.renrito.exfilcraft.shop.DailyQuests;
import com.renrito.exfilcraft.shop.HomeBiomeCatalog;
import com.renrito.exfilcraft.shop.PlotShopCatalog;
import com.renrito.exfilcraft.squad.ResidentSquad;
import com.renrito.exfilcraft.squad.Squad;
import com.renrito.exfilcraft.squad.SquadCommands;
import com.renrito.exfilcraft.squad.SquadHome;
import com.renrito.exfilcraft.squad.SquadManager;
import com.renrito.exfilcraft.util.Emeralds;
import com.renrito.exfilcraft.wanted.WantedContract;
import com.renrito.exfilcraft.wanted.WantedHead;
import com.renrito.exfilcraft.wanted.WantedManager;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handlers for the shop and hub payloads. onPlotPurchase picks a branch by the numeric
 * action code. Each branch checks the client-supplied arg itself and, in most cases, ends by
 * resending shop or faction shop data. That way a rejected request still leaves the client showing
 * the real state.
 */
public final class ServerPayloadHandlers {

    public static void onPlotPurchase(PlotPurchasePayload payload, IPayloadContext context) {
        // enqueueWork runs the body on the main server thread, where player, level and attachment
        // state may be changed.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // Only a ServerPlayer carries the attachments and levels used below. Any other player
            // is dropped without a refresh.
            if (!(contextPlayer instanceof ServerPlayer player)) return;
            MinecraftServer server = player.level().getServer();
            if (server == null) return;
            // Trading only works in a home world or in the Outpost lobby.
            if (!ModDimensions.isHomeLevel(player.level().dimension())
                    && !ModDimensions.isLobbyLevel(player.level().dimension())) {
                player.sendSystemMessage(Component.literal("You can only trade at home or in the Outpost."), true);
                return;
            }

            int action = payload.action();
            if (action == 60) {
                // With rebirth disabled, the request only refreshes the shop.
                if (!ExfilCraftConfig.REBIRTH_ENABLED.get()) {
                    sendShopData(player);
                    return;
                }
                Rebirth.Outcome outcome = Rebirth.perform(player);
                if (outcome.performed()) {
                    Achievements.grant(player, "arsenal/second_life");
                }
                if (!outcome.performed()) {
                    RebirthScoring.Result r = outcome.result();
                    // When rebirth is refused, the player is shown the run's score against the
                    // required minimum.
                    player.sendSystemMessage(Component.literal(String.format(
                            "Not enough this run to rebirth - scored %.1f, need %.1f.",
                            r.score(), r.minScore())), false);
                } else {
                    int earned = outcome.earned();
                    // A rebirth that earns no sigils still resets the character. Only the message
                    // differs.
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
                // Action 11 is the second slot and 6 the first. Each has its own bought flag and
                // its own configured cost.
                boolean second = action == 11;
                if (second ? pocket.slotBBought : pocket.slotABought) { sendShopData(player); return; }
                int cost = second ? ExfilCraftConfig.SAFE_POCKET_SECOND_UNLOCK_COST.get()
                        : ExfilCraftConfig.SAFE_POCKET_UNLOCK_COST.get();
                // Levels are checked before they are removed. A negative giveExperienceLevels
                // takes levels away.
                if (player.experienceLevel < cost) { player.sendSystemMessage(Component.literal("You need " + cost + " levels."), false); sendShopData(player); return; }
                player.giveExperienceLevels(-cost);
                if (second) pocket.slotBBought = true; else pocket.slotABought = true;
                Achievements.grant(player, "homestead/safe_pocket");
                // The changed pocket is written back to the attachment after both the flag and the
                // achievement.
                player.setData(ModAttachments.SAFE_POCKET.get(), pocket);
                player.sendSystemMessage(Component.literal("Safe pocket slot unlocked."), false);
                sendShopData(player);
                return;
            } else if (action == 46) {
                // Buy a contract item, bound to the buyer, for emeralds.
                Contract contract;
                try { contract = Contract.valueOf(payload.arg()); }
                catch (IllegalArgumentException ex) { sendShopData(player); return; }
                int cost = contract.emeraldCost();
                // The bound stack is built before the checks, so the room test uses the exact item
                // that will be given.
                ItemStack give = Contract.bind(new ItemStack(ModItems.contractItem(contract)), player);
                if (countEmeralds(player) < cost) {
                    player.sendSystemMessage(Component.literal("You need " + Emeralds.count(cost) + "."), false);
                    sendShopData(player);
                    return;
                }
                // Room is checked before emeralds are taken, so a full inventory costs nothing.
                if (!ensureRoom(player, give)) {
                    player.sendSystemMessage(Component.literal("Make room in your inventory first."), false);
                    sendShopData(player);
                    return;
                }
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
                // The target must be in this buyer's purchasable list at the moment of purchase. A
                // target that was listed on the client but has since dropped off is refused.
                boolean sellable = WantedManager.purchasableTargets(player).stream()
                        .anyMatch(t -> t.player().equals(target));
                if (!sellable) {
                    player.sendSystemMessage(Component.literal("That contract is no longer for sale."), false);
                    sendShopData(player);
                    return;
                }
                int wantedCost = WantedManager.contractCost();
                // The paper is built before the checks so that ensureRoom tests this exact stack.
                // It carries the target's current serial.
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
                int slot = -1;
                WantedHead.Info found = null;
                // The loop stops at the first head whose target matches. Only one head is turned
                // in per request, even if several are held.
                for (int i = 0; i < inv.getContainerSize() && slot < 0; i++) {
                    WantedHead.Info info = WantedHead.infoOf(inv.getItem(i));
                    if (info != null && info.target().equals(headTarget)) {
                        slot = i;
                        found = info;
                    }
                }
                if (slot < 0) { sendShopData(player); return; }
                // The payout follows the level stored on the head when it was captured, not the
                // target's current level.
                int reward = WantedManager.reward(found.capturedLevel());
                ItemStack payout = new ItemStack(Items.EMERALD, reward);
                // With a zero reward no room is needed. The head is still spent and the claim
                // still logged.
                if (reward > 0 && !ensureRoom(player, payout)) { sendShopData(player); return; }
                // The head is removed only after the room check, so a full inventory keeps the
                // head.
                inv.removeItem(slot, 1);
                if (reward > 0) ItemHandlerHelper.giveItemToPlayer(player, payout);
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
                    for (EquipmentSlot s : ArmorSkins.PIECES) if (s.getName().equals(parts[1])) slot = s;
                }
                if (skin == null || slot == null) { sendShopData(player); return; }
                int cost = ArmorSkins.sigilCost(slot);
                PlayerHomeData skinWallet = ModAttachments.get(player);
                // Buying a piece you already own just puts it back on, for free.
                String unlockKey = skin.id() + ":" + slot.getName();
                boolean alreadyUnlocked = skinWallet.unlockedArmorSkins.contains(unlockKey);
                if (!alreadyUnlocked) {
                    if (skinWallet.getSigilBalance() < cost) {
                        player.sendSystemMessage(Component.literal("You need " + cost + " Rebirth Sigil"
                                + (cost == 1 ? "" : "s") + "."), false);
                        sendShopData(player);
                        return;
                    }
                    skinWallet.addSigils(-cost);
                    skinWallet.unlockedArmorSkins.add(unlockKey);
                    Achievements.grant(player, "arsenal/dressed_to_kill");
                    // The full-set check runs after the new key is added, so the piece just bought
                    // counts towards the set.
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
                // An unknown, unsold or unavailable cape is refused without a message.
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
                // The banner is built before any charge. If no banner can be made, nothing is
                // taken.
                ItemStack banner = CosmeticBanners.create(bannerCape, player.level().registryAccess());
                if (banner == null) {
                    sendShopData(player);
                    return;
                }
                PlayerHomeData bannerWallet = ModAttachments.get(player);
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
                if (!wallet.unlockedArmorSkins.contains(ArmorSkins.unlockKey(skin, slot))) {
                    sendShopData(player); // can only toggle what you paid for
                    return;
                }
                ArmorCosmeticsData cosmetics = ModAttachments.getArmorCosmetics(player);
                // If this skin is shown in the slot, it is hidden (null). Otherwise it is shown,
                // replacing whatever skin that slot showed before.
                boolean showing = skin.id().equals(cosmetics.get(slot));
                setShownSkin(player, slot, showing ? null : skin.id());
                player.sendSystemMessage(Component.literal((showing ? "Hid the " : "Now showing the ")
                        + skin.displayName() + " " + ArmorSkins.pieceName(slot) + "."), false);
                sendShopData(player);
                return;
            } else if (action == 68) {
                if (!AuctionManager.enabled()) { sendShopData(player); return; }
                if (!AuctionManager.isMember(player)) {
                    player.sendSystemMessage(Component.literal("Only faction members can use the auction house."), false);
                    sendShopData(player); return;
                }
                PacketDistributor.sendToPlayer(player, new OpenAuctionPayload());
                // There is no shop refresh here. The client is switched to the auction screen and
                // sent its first listing.
                AuctionManager.send(player, 0, "", 0, 0);
                return;
            } else if (action == 66) {
                // A mini bought with Rebirth Sigils.
                MiniCatalog.Shop mini = MiniCatalog.shopRow(payload.arg());
                if (mini == null) { sendShopData(player); return; }
                PlayerHomeData wallet = ModAttachments.get(player);
                // The supplier is called once, so the same stack is both room-checked and handed
                // over.
                ItemStack give = mini.stack().get();
                if (wallet.getSigilBalance() < mini.cost()) {
                    player.sendSystemMessage(Component.literal("You need " + mini.cost()
                            + " Rebirth Sigil" + (mini.cost() == 1 ? "" : "s") + "."), false);
                    sendShopData(player);
                    return;
                }
                if (!ensureRoom(player, give)) { // no room -> no charge
                    sendShopData(player);
                    return;
                }
                wallet.addSigils(-mini.cost());
                player.setData(ModAttachments.HOME_DATA.get(), wallet);
                // Inventory.add may take only part of the stack. Whatever is left in give is
                // dropped at the player's feet.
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
                // One bottle per banner. For example, 130 banners give 130 bottles.
                int bottles = n * 1;
                // Bottles stack to 64, so the trade is handed out in stacks.
                for (int i = bottles; i > 0; i -= Math.min(64, i)) {
                    ItemHandlerHelper.giveItemToPlayer(player,
                            new ItemStack(Items.EXPERIENCE_BOTTLE, Math.min(64, i)));
                }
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
                // Two bottles per stand are room-checked before collecting, so a full inventory
                // leaves the reward pending.
                int bottles = stands * 2;
                // Make sure the bottles fit before collecting.
                if (!ensureRoom(player, new ItemStack(Items.EXPERIENCE_BOTTLE, bottles))) { sendShopData(player); return; }
                // The message is built from the count collectReward returns, at 2 bottles and 10
                // points per stand.
                int got = FlagStands.collectReward(player);
                int gotBottles = got * 2;
                int gotPoints = got * 10;
                player.sendSystemMessage(Component.literal("Collected " + gotBottles
                        + " Bottle o' Enchanting and " + gotPoints + " faction point"
                        + (gotPoints == 1 ? "" : "s") + "!"), false);
                sendShopData(player);
                return;
            } else if (action == 19) {
                // payload.arg is the plot index chosen in the hub.
                int idx;
                // Integer.parseInt rejects both null and non-numeric args here. Any range check on
                // the index is left to teleportToPlot.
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
                // Only the owner of the home the player stands in may rename it. Others just get
                // the refresh.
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
                    // mirror is called with the owner's data before the current mode is read and
                    // flipped.
                    PlotModeRegistry modes = PlotModeRegistry.get(server);
                    modes.mirror(player.getUUID(), myData);
                    boolean hostile = !modes.hostileHome(player.getUUID());
                    modes.setHostileHome(player.getUUID(), hostile);
                    if (!hostile) {
                        // Monsters are swept only when hostility is turned off. The level swept is
                        // the one the player stands in, which the ownership check has made their
                        // own home.
                        if (player.level() instanceof ServerLevel home) {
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
                // Assigning a home plot is likewise limited to the owner of the current home.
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
                // The target home's spawn is prewarmed, and the level loaded, before the spawn
                // point is resolved.
                HomeDimensionManager.prewarmHomeSpawn(server, targetUuid);
                ServerLevel targetHome = HomeDimensionManager.getOrCreateLevel(server, targetUuid);
                ServerPlayer targetPlayer = server.getPlayerList().getPlayer(targetUuid);
                // An offline owner's data is not available, so homeSpawnPoint gets null and works
                // from the level and UUID.
                PlayerHomeData targetData = targetPlayer != null ? ModAttachments.get(targetPlayer) : null;
                HomeDimensionManager.HomeSpawnPoint sp =
                        HomeDimensionManager.homeSpawnPoint(targetHome, targetUuid, targetData);
                BlockPos spawn = sp.pos();
                // The +0.5 offsets put the player in the centre of the spawn block. The yaw comes
                // from the spawn point.
                player.teleportTo(targetHome, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                        Set.of(), sp.yaw(), 0.0F, false);
                // No shop refresh follows the teleport. Game mode is re-evaluated for the home the
                // player arrives in.
                SquadHome.refreshGameMode(player);
                return;
            } else if (action == 32) {
                // Step a friend's build access on your home, and refresh their game mode
                // if they're online.
                if (!ExfilCraftConfig.FRIEND_ENABLED.get()) { sendShopData(player); return; }
                UUID friendId;
                try { friendId = UUID.fromString(payload.arg()); }
                catch (IllegalArgumentException ex) { sendShopData(player); return; }
                // Build access can be changed only for someone on the friend list. Their game mode
                // is refreshed at once if they are online.
                if (!FriendManager.areFriends(player.getUUID(), friendId)) { sendShopData(player); return; }
                FriendManager.cycleBuildAccess(player.getUUID(), friendId);
                ServerPlayer fp = server.getPlayerList().getPlayer(friendId);
                if (fp != null) SquadHome.refreshGameMode(fp);
                sendShopData(player);
                return;
            } else if (action == 35) {
                // Turn in faction bounty collectibles.
                if (!ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get()) { sendFactionShopData(player); return; }
                FactionBountyData bounty = FactionBountyData.get(server);
                FactionSeasonData seasonData = FactionSeasonData.get(server);
                long turnInNow = server.overworld().getGameTime();
                Faction fac = Faction.byId(ModAttachments.get(player).faction);
                // Resolve the held collectible before the turn-in, for the official's reply.
                FactionCollectible held = fac == null ? null
                        : FactionCollectibles.heldTurnIn(player, bounty, seasonData, turnInNow);
                FactionCollectibles.TurnIn result = FactionCollectibles.turnIn(player, bounty, seasonData, turnInNow);
                // The official's reply names the held collectible when there is one. Otherwise it
                // names this faction's current bounty, or nothing when the player has no faction.
                FactionCollectible want = held != null ? held : fac == null ? null : bounty.forFaction(fac);
                if (!result.isEmpty()) {
                    Achievements.grant(player, "market/bounty_hunter");
                    String bottleTxt = result.bottles() > 0
                            ? " and " + result.bottles() + " Bottle" + (result.bottles() == 1 ? "" : "s")
                                    + " o' Enchanting" : "";
                    player.sendSystemMessage(Component.literal(FactionOfficialDialogue.accepted(fac, want,
                            result.items()) + " +" + result.points() + " faction points" + bottleTxt + "!"), false);
                    if (result.completed()) {
                        // The season announcement is made only on the turn-in that completes the
                        // collectibles objective.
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
                // A reward is claimable once per player, faction and objective. markClaimed runs
                // before the items are given, after the room checks pass.
                if (!seasonData.claimable(fac, obj, player.getUUID())) { sendFactionShopData(player); return; }
                int emeralds = ExfilCraftConfig.FACTION_SEASON_REWARD_EMERALDS.get();
                int bottles = ExfilCraftConfig.FACTION_SEASON_REWARD_BOTTLES.get();
                if (!ensureRoom(player, new ItemStack(Items.EMERALD, emeralds))
                        || !ensureRoom(player, new ItemStack(Items.EXPERIENCE_BOTTLE, bottles))) {
                    player.sendSystemMessage(Component.literal("Make some room in your inventory first."), false);
                    sendFactionShopData(player);
                    return;
                }
                seasonData.markClaimed(fac, obj, player.getUUID());
                // A configured amount of 0 skips that stack.
                if (emeralds > 0) {
                    ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(Items.EMERALD, emeralds));
                }
                if (bottles > 0) {
                    ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(Items.EXPERIENCE_BOTTLE, bottles));
                }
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
                // Expects "objectiveId:index". A missing or non-numeric index becomes -1 and is
                // refused.
                FactionSeasonObjective obj = parts.length == 2 ? FactionSeasonObjective.byId(parts[0]) : null;
                int index;
                try { index = parts.length == 2 ? Integer.parseInt(parts[1]) : -1; }
                catch (NumberFormatException bad) { index = -1; }
                if (obj == null || index < 0) { sendFactionShopData(player); return; }
                SeasonRewardData rewards = SeasonRewardData.get(server);
                List<ItemStack> onOffer = rewards.choices(player.getUUID(), obj);
                // The index is checked against the current offer, so a stale index is refused.
                if (index >= onOffer.size()) { sendFactionShopData(player); return; }
                if (!ensureRoom(player, onOffer.get(index))) {
                    player.sendSystemMessage(Component.literal("Make some room in your inventory first."), false);
                    sendFactionShopData(player);
                    return;
                }
                ItemStack won = rewards.take(player.getUUID(), obj, index);
                // take can still come back empty, in which case nothing is given.
                if (won.isEmpty()) { sendFactionShopData(player); return; }
                ItemHandlerHelper.giveItemToPlayer(player, won);
                player.sendSystemMessage(Component.literal("You took ").append(won.getDisplayName())
                        .append(Component.literal(" for " + obj.displayName() + ".")), false);
                sendFactionShopData(player);
                return;
            } else if (action == 18) {
                // Leave the squad; a leader leaving disbands it.
                if (!SquadManager.isInSquad(player.getUUID())) { sendShopData(player); return; }
                // Leader status, the squad and its other members are all captured before
                // removeMember. Once the player is removed, those lookups no longer describe the
                // squad they left, and the disband and leave messages depend on them.
                boolean leader = SquadManager.isLeader(player.getUUID());
                Squad squad = SquadManager.squadOf(player.getUUID());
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
                if (targetId.equals(player.getUUID())) { sendShopData(player); return; }
                if (!SquadManager.sameSquad(player.getUUID(), targetId)) { sendShopData(player); return; }
                ServerPlayer target = server.getPlayerList().getPlayer(targetId);
                String targetName = target != null ? target.getGameProfile().name() : "That player";
                // Removing one of two members leaves no squad.
                boolean willDisband = SquadManager.squadOf(player.getUUID()).members().size() <= 2;
                SquadManager.removeMember(targetId);
                if (target != null) {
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
                // Either a squad leader or the resident's owner may take the resident out.
                boolean leader = SquadManager.isInSquad(player.getUUID())
                        && SquadManager.isLeader(player.getUUID());
                boolean owns = ownerId.equals(player.getUUID());
                if (!leader && !owns) { sendShopData(player); return; }
                // The owner's home level is created or loaded before the resident is searched for.
                HomeDimensionManager.getOrCreateLevel(server, ownerId);
                PlotVillagerEntity pv = ResidentSquad.findAnywhere(server, residentId);
                // When no loaded entity matches, the resident is removed from the squad by id
                // alone, and the message changes accordingly.
                if (pv != null) {
                    ResidentSquad.unenlist(server, ownerId, pv);
                } else {
                    ResidentSquad.unenlistById(server, ownerId, residentId);
                }
                SquadManager.pushResidentCounts(server);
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
                    if (SquadManager.isInSquad(friendId)) {
                        player.sendSystemMessage(Component.literal(friend.getGameProfile().name()
                                + " is already in a squad."), false);
                        sendShopData(player);
                        return;
                    }
                    // A non-leader member cannot invite anyone. A player in no squad may invite,
                    // and leaderId is then set to that player.
                    if (SquadManager.isNonLeaderMember(player.getUUID())) {
                        player.sendSystemMessage(Component.literal("Only your squad leader can add players."), false);
                        sendShopData(player);
                        return;
                    }
                    // The full-squad check applies only when the player already leads a squad.
                    // maxSize counts every member, the leader included.
                    if (SquadManager.isLeader(player.getUUID())
                            && SquadManager.squadOf(player.getUUID()).members().size() >= maxSize) {
                        player.sendSystemMessage(Component.literal("Your squad is full."), false);
                        sendShopData(player);
                        return;
                    }
                    leaderId = player.getUUID();
                    memberId = friendId;
                } else {
                    if (SquadManager.isInSquad(player.getUUID())) {
                        player.sendSystemMessage(Component.literal("Leave your current squad first."), false);
                        sendShopData(player);
                        return;
                    }
                    // A friend in no squad may be asked. The friend is then recorded as leader.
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
                    leaderId = friendId;
                    memberId = player.getUUID();
                }
                // In both branches this is the friend: the invitee for 40, the leader for 41. The
                // request is refused when the friend blocks the player.
                UUID otherId = action == 40 ? friendId : leaderId;
                ServerPlayer otherP = server.getPlayerList().getPlayer(otherId);
                if (otherP != null && BlockedPlayers.blocks(otherP, player)) {
                    player.sendSystemMessage(Component.literal("Couldn't squad up with "
                            + friend.getGameProfile().name() + "."), false);
                    sendShopData(player);
                    return;
                }
                String actorName = player.getGameProfile().name();
                String friendName = friend.getGameProfile().name();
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
                // Existing friendship and an already-pending request are both reported instead of
                // sending again.
                if (FriendManager.areFriends(player.getUUID(), targetId)) {
                    player.sendSystemMessage(Component.literal("You're already friends with " + tName + "."), false);
                    sendShopData(player);
                    return;
                }
                if (FriendManager.hasRequest(targetId, player.getUUID())) {
                    player.sendSystemMessage(Component.literal("You already have a pending request to "
                            + tName + "."), false);
                    sendShopData(player);
                    return;
                }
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
                // The name is looked up before the friendship is removed, for both messages.
                String rName = FriendManager.nameOf(targetId);
                if (!FriendManager.areFriends(player.getUUID(), targetId)) {
                    player.sendSystemMessage(Component.literal("You're not friends with " + rName + "."), false);
                    sendShopData(player);
                    return;
                }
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
                // On a new cycle the mask is cleared before the bit test, so a tier bought in an
                // earlier cycle can be bought again.
                if (pd.dailyDealCycle != cycle) { pd.dailyDealCycle = cycle; pd.dailyClaimedMask = 0; }
                int dealIdx = action - 13;
                // Tiers 13, 14 and 15 map to bits 1, 2 and 4 of dailyClaimedMask. A mask of 5, for
                // example, means tiers 13 and 15 are already bought this cycle.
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
                pd.dailyClaimedMask |= (1 << dealIdx);
                player.setData(ModAttachments.HOME_DATA.get(), pd);
                // A copy is handed out, so the stack held by the deal is not given away itself.
                ItemHandlerHelper.giveItemToPlayer(player, deal.stack().copy());
                sendShopData(player);
                return;
            } else if (action == 50) {
                // arg is the quest slot index.
                int qi;
                // Same parse as action 19. A null or non-numeric arg only refreshes.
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
                // The catalog is rebuilt on each request and looked up by the raw arg. An unknown
                // id only refreshes.
                Map<String, PlotShopCatalog.Entry> cat = PlotShopCatalog.build();
                PlotShopCatalog.Entry entry = cat.get(payload.arg());
                if (entry == null) { sendShopData(player); return; }
                // A starter item can be bought only while its id is absent from
                // claimedStarterItems. The id is added only after the item is handed over.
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
                QuestUnlocks.set(player, "exfilcraft:cartographer_gift_claimed");
                player.sendSystemMessage(Component.literal("The cartographer hands you a Raid Map. Safe travels."), false);
                sendShopData(player);
                return;
            } else {
                // Every remaining action needs a plot context. When there is none, the request
                // ends without even a shop refresh.
                PlotCtx ctx = resolvePlotCtx(player);
                if (ctx == null) return;

                if (action == 70) {
                    UUID residentId;
                    try { residentId = UUID.fromString(payload.arg()); } catch (IllegalArgumentException ex) { sendShopData(player); return; }
                    // Target only residents actually on this plot.
                    PlotVillagerEntity resident = null;
                    // Only residents listed for the plot under the player are considered. A UUID
                    // of a resident elsewhere gets the "not on this plot" reply.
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
                    // The summon lasts until 600 ticks past the home's current game time, 30
                    // seconds at 20 ticks per second.
                    resident.startSummon(player.getUUID(), ctx.home().getGameTime() + 600L);
                    player.sendSystemMessage(Component.literal(residentName + " is on their way."), false);
                    sendShopData(player);
                    return;
                }

                if (action == 0 || action == 5 || action == 8) {
                    // Re-roll the plot: 5 re-rolls a built plot, 0 and 8 are the trader
                    // re-roll, 8 with a chosen biome.
                    if (!ctx.isOwner()) {
                        player.sendSystemMessage(Component.literal("Only the squad leader can re-roll the plot."), false);
                        sendShopData(player);
                        return;
                    }
                    long rerollCd = HomeDimensionManager.rerollCooldownRemaining(player);
                    if (rerollCd > 0L) {
                        // Ticks rounded up to whole seconds.
                        player.sendSystemMessage(Component.literal("You must wait " + (rerollCd + 19L) / 20L
                                + "s before re-rolling again."), false);
                        sendShopData(player);
                        return;
                    }
                    if (action == 5) {
                        // A free re-roll skips the built-plot cost entirely. Otherwise levels are
                        // taken before rerollHome runs.
                        if (!HomeDimensionManager.freeRerollAvailable(player)) {
                            int bcost = ExfilCraftConfig.HOME_REROLL_BUILT_COST.get();
                            if (player.experienceLevel < bcost) { player.sendSystemMessage(Component.literal("You need " + bcost + " levels to re-roll this plot."), false); sendShopData(player); return; }
                            player.giveExperienceLevels(-bcost);
                        }
                        HomeDimensionManager.rerollHome(player, false);
                    } else {
                        int cost = ExfilCraftConfig.TRADER_REROLL_COST.get();
                        if (player.experienceLevel < cost) { player.sendSystemMessage(Component.literal("You need " + cost + " levels to re-roll."), false); sendShopData(player); return; }
                        // Look the biome up in the catalog rather than trusting the client string.
                        ResourceKey<Biome> biome = null;
                        // A chosen biome is honoured only for action 8, with the biome option
                        // enabled and a non-empty arg. An id missing from HomeBiomeCatalog leaves
                        // biome null, and the re-roll goes ahead without a chosen biome.
                        if (action == 8 && ExfilCraftConfig.TRADER_BIOME_REROLL_ENABLED.get()
                                && !payload.arg().isEmpty()) {
                            HomeBiomeCatalog.Entry e = HomeBiomeCatalog.byId(payload.arg());
                            if (e != null) biome = e.key();
                        }
                        // Actions 0 and 8 cost the same TRADER_REROLL_COST, whether or not a biome
                        // was picked.
                        player.giveExperienceLevels(-cost);
                        HomeDimensionManager.rerollHome(player, false, biome);
                        if (biome != null) {
                            Achievements.grant(player, "homestead/change_of_scenery");
                        }
                    }
                    // No shop refresh follows a re-roll.
                    return;
                }

                if (action >= 1 && action <= 4) {
                    // Expand the plot the player stands on by the chosen tier.
                    if (!ctx.canExpand()) {
                        player.sendSystemMessage(Component.literal("Only the squad leader can change the plot."), false);
                        sendShopData(player);
                        return;
                    }
                    // Expansion targets the plot the player is standing on. Between plots it falls
                    // back to lastVisitedPlot clamped into [0, plotCount-1]; for example,
                    // lastVisitedPlot 5 with 3 plots gives index 2.
                    int expandIdx = ctx.ownerData().plotIndexContaining(player.blockPosition().getX(),
                            player.blockPosition().getZ());
                    if (expandIdx < 0) {
                        expandIdx = Math.max(0, Math.min(ctx.ownerData().lastVisitedPlot, ctx.ownerData().plotCount() - 1));
                    }
                    // The tier size is doubled, so the plot grows by that amount on each side. For
                    // example, a tier size of 8 turns a 64 plot into 80×80, and the result must
                    // not exceed MAX_ISLAND_SIZE.
                    int increment = tierSize(action) * 2;
                    // Level cost and the size cap are both checked before anything is charged, so
                    // a plot already at the cap never costs levels.
                    int cost = tierCost(action);
                    int newSize = ctx.ownerData().plotSizeAt(expandIdx) + increment;
                    if (player.experienceLevel < cost) {
                        player.sendSystemMessage(Component.literal("You need " + cost + " levels."), false);
                        sendShopData(player);
                        return;
                    }
                    if (newSize > ExfilCraftConfig.MAX_ISLAND_SIZE.get()) {
                        player.sendSystemMessage(Component.literal("That would exceed the max plot size."), false);
                        sendShopData(player);
                        return;
                    }
                    player.giveExperienceLevels(-cost);
                    HomeDimensionManager.expandPlot(ctx.home(), ctx.ownerData(), ctx.ownerUuid(), expandIdx, increment);
                    Achievements.grant(player, "homestead/room_to_grow");
                    // The buyer pays the levels, but the expanded plot data belongs to the owner.
                    // It is written back to the owner's attachment, which may be a different
                    // player when a squad leader expands it.
                    ctx.owner().setData(ModAttachments.HOME_DATA.get(), ctx.ownerData());
                    player.sendSystemMessage(Component.literal((ctx.isOwner() ? "Plot expanded to "
                            : "Leader's plot expanded to ") + newSize + "\u00d7" + newSize + "."), false);
                    sendShopData(player);
                    return;
                }

                // Unrecognised action codes only refresh the shop.
                sendShopData(player);
            }
        });
    }

    /**
     * Returns "your leader" when the server or UUID is null. An offline player gets "your leader
     * (offline)".
     */
    private static String playerName(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) return "your leader";
        ServerPlayer p = server.getPlayerList().getPlayer(uuid);
        return p != null ? p.getGameProfile().name() : "your leader (offline)";
    }

    /** Name of a squadmate when online, else a generic placeholder. */
    private static String mateName(MinecraftServer server, UUID uuid, ServerPlayer online) {
        // The name comes from the online player alone; a null player gives "Squadmate".
        return online != null ? online.getGameProfile().name() : "Squadmate";
    }

    /**
     * Resolved context for a plot action: which home level the buyer is standing in,
     * the plot owner, and the owner's data. {@code canExpand} is owner OR squad
     * leader - the same right that gates plot expansion.
     */
    private record PlotCtx(ServerLevel home, UUID ownerUuid, ServerPlayer owner,
            PlayerHomeData ownerData, boolean isOwner, boolean canExpand) {}

    /**
     * Resolve the home context for a plot action, or null if the buyer is not
     * standing in a home or its owner is offline.
     */
    private static PlotCtx resolvePlotCtx(ServerPlayer buyer) {
        // Returns null when the level is not a ServerLevel, when it has no home owner (it is not a
        // home), or when the owner is offline. The owner's data, not the buyer's, describes the
        // plot.
        if (!(buyer.level() instanceof ServerLevel home)) return null;
        UUID ownerUuid = ModDimensions.homeOwner(home.dimension());
        if (ownerUuid == null) return null;
        boolean isOwner = ownerUuid.equals(buyer.getUUID());
        ServerPlayer owner = isOwner ? buyer
                : (home.getServer() == null ? null : home.getServer().getPlayerList().getPlayer(ownerUuid));
        if (owner == null) return null;
        PlayerHomeData ownerData = ModAttachments.get(owner);
        // A buyer may expand someone else's plot only when that plot's owner is the buyer's squad
        // leader.
        boolean canExpand = isOwner || ownerUuid.equals(SquadManager.leaderOf(buyer.getUUID()));
        return new PlotCtx(home, ownerUuid, owner, ownerData, isOwner, canExpand);
    }

    /** Capitalise the first letter. */
    private static String capitalise(String word) {
        // An empty string is returned unchanged. Otherwise only the first character is uppercased,
        // so "nether" becomes "Nether".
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
        // With zero plots, min(lastVisitedPlot, -1) is clamped up by max to 0, so the result is
        // never negative.
        return i >= 0 ? i : Math.max(0, Math.min(data.lastVisitedPlot, data.plotCount() - 1));
    }

    /** True if the player is standing in their own home dimension. */
    private static boolean playerOwnsCurrentPlot(ServerPlayer player) {
        ResourceKey<Level> dim = player.level().dimension();
        // A home with no owner never matches, because the player's UUID is compared against a
        // possibly null owner.
        return ModDimensions.isHomeLevel(dim) && player.getUUID().equals(ModDimensions.homeOwner(dim));
    }

}
