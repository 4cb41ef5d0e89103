package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.disenchant.DisenchantService;
import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.enchant.EnchantBenchService;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.lobby.LobbyTalk;
import com.renrito.exfilcraft.lobby.LobbyTradeSession;
import com.renrito.exfilcraft.lobby.MissingMerchant;
import com.renrito.exfilcraft.network.OpenPlotShopPayload;
import com.renrito.exfilcraft.network.ServerPayloadHandlers;
import com.renrito.exfilcraft.raid.ChestMerchant;
import com.renrito.exfilcraft.raid.ChestMerchantSession;
import com.renrito.exfilcraft.raid.DefectorMerchant;
import com.renrito.exfilcraft.raid.DefectorMerchantSession;
import com.renrito.exfilcraft.raid.DefectorTradeUses;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.villager.ResidentRequests;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * MERCHANT DOOR: routes a talk with an actor to the matching shop or screen — the plot shop, the
 * faction shop, the Market merchants (and enchant benches), the Defector, the Chest Collector and
 * the residents' request cards.
 */
public final class MerchantDoor {

    /** Quest whose presence (active or completed) also opens the faction shop. */
    public static final String TEAM_PLAYER_QUEST = "faction_team_player";

    private MerchantDoor() {}

    /**
     * A null or unrecognised actor id gives false. True means the talk was handled, even if the
     * only result was a refusal message.
     */
    public static boolean open(ServerPlayer player, Entity target, String actorId) {
        if (actorId == null) return false;
        if (actorId.equals("plot_trader")) {
            return openPlotShop(player, target);
        }
        if (actorId.equals("faction_officer")) {
            return openFactionShop(player, target);
        }
        // Any id with this prefix goes to the Market merchants. The full id is passed on, because
        // the bench check needs it.
        if (actorId.startsWith("market_merchant:")) {
            return openMarketMerchant(player, target, actorId);
        }
        if (actorId.equals("npc:defector")) {
            return openDefectorMerchant(player, target);
        }
        if (actorId.equals("chest_collector")) {
            return openChestMerchant(player, target);
        }
        // Resident ids are tested last, so any of the exact ids above take priority.
        if (ResidentRequests.isActorId(actorId)) {
            return openResidentCard(player, target);
        }
        return false;
    }

    /** The resident's request card, opened through {@link TraderInteractionHandler}. */
    private static boolean openResidentCard(ServerPlayer player, Entity target) {
        return target instanceof Villager resident
                && TraderInteractionHandler.openResidentMenu(player, resident);
    }

    /**
     * The plot trader: stops it facing the player and tells the client to open the plot shop.
     */
    private static boolean openPlotShop(ServerPlayer player, Entity target) {
        // A non-villager target still gets the shop; only the sound and the hold on the trader are
        // skipped.
        if (target instanceof Villager trader) {
            player.level().playSound(null, trader.getX(), trader.getY(), trader.getZ(),
                    SoundEvents.VILLAGER_YES,
                    SoundSource.NEUTRAL, 1.0F, trader.getVoicePitch());
            // Mark the conversation and hold the trader still while the shop is open.
            TraderController.startTalking(player.getUUID(), trader.getUUID());
            trader.getNavigation().stop();
            trader.setDeltaMovement(Vec3.ZERO);
            // Clear any remaining walking input.
            trader.setXxa(0);
            trader.setZza(0);
            TraderController.faceToward(
                    trader, player.getX(), player.getZ());
        }
        // The plot shop and the faction shop share one payload. The server-side flag is cleared
        // here so later shop actions are handled as the plot shop.
        ServerPayloadHandlers.setFactionShop(player.getUUID(), false);
        PacketDistributor.sendToPlayer(player, new OpenPlotShopPayload(false));
        return true;
    }

    /**
     * The Defector: trades only once unlocked, with deals built from the player's trade uses in
     * this raid level.
     */
    private static boolean openDefectorMerchant(ServerPlayer player, Entity target) {
        if (!(target instanceof Mob npc)) return false;
        if (!(player.level() instanceof ServerLevel raid)) return false;

        // A locked Defector still returns true, so the talk counts as handled and no other screen
        // opens.
        if (!DefectorMerchant.unlocked(player)) {
            player.sendSystemMessage(Component.literal(
                    "Defector: bring me the horns first, and then we can do business."));
            return true;
        }

        // The trade counts ride in with the deals so the session can track uses.
        Map<String, Integer> uses = DefectorTradeUses.forPlayer(raid, player.getUUID());
        DefectorMerchantSession session = new DefectorMerchantSession(
                npc, player, DefectorMerchant.buildDeals(raid, uses), uses);
        // The 1 is the merchant level passed to the trading screen.
        session.openTradingScreen(player, Component.literal("Defector"), 1);
        return true;
    }

    private static boolean openChestMerchant(ServerPlayer player, Entity target) {
        if (target instanceof WanderingTrader npc) {
            // Claim the trader for this player unless someone is already trading with it.
            if (npc.getTradingPlayer() == null) npc.setTradingPlayer(player);
            if (!ChestMerchant.unlocked(player)) {
                player.sendSystemMessage(Component.literal(
                        "Chest Collector: bring me what I asked for and I'll start buying off you."));
                return true;
            }
            ChestMerchantSession session = new ChestMerchantSession(npc, player, ChestMerchant.buildOffers());
            session.openTradingScreen(player, Component.literal("Chest Merchant"), 1);
            return true;
        }
        return false;
    }

    /** A player may use the faction shop once aligned with a faction, or while the team-player
     *  quest is active or completed. */
    public static boolean mayOpenFactionShop(ServerPlayer player) {
        // Any faction id that Faction.byId resolves is enough, and the quest isn't checked in that
        // case.
        if (Faction.byId(ModAttachments.get(player).faction) != null) return true;
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        return journal.find(TEAM_PLAYER_QUEST) != null
                || journal.completed.contains(TEAM_PLAYER_QUEST);
    }

    private static boolean openFactionShop(ServerPlayer player, Entity target) {
        // Turn the officer toward the player and hold it still.
        if (target instanceof Villager officer) {
            // The officer is held before the permission check, so it turns to face even a player
            // who gets refused.
            holdFacing(player, officer);
        }

        if (!mayOpenFactionShop(player)) {
            player.sendSystemMessage(Component.literal(
                    "Faction Officer: pick a side first, and then we can talk business."));
            return true;
        }
        // Remember that this player's open shop is the faction shop.
        ServerPayloadHandlers.setFactionShop(player.getUUID(), true);
        PacketDistributor.sendToPlayer(player, new OpenPlotShopPayload(true));
        return true;
    }

    /**
     * Stops the villager, turns it toward the player and marks the two as talking in
     * {@link LobbyTalk}.
     */
    private static void holdFacing(ServerPlayer player, Villager npc) {
        npc.getNavigation().stop();
        npc.setDeltaMovement(Vec3.ZERO);
        npc.setXxa(0);
        npc.setZza(0);
        TraderController.faceToward(
                npc, player.getX(), player.getZ());
        // Market talks are registered in LobbyTalk, while the plot trader uses
        // TraderController.startTalking.
        LobbyTalk.startTalking(player.getUUID(), npc.getUUID());
    }

    /**
     * The Market merchants, only in the lobby: grants the first-talk reward, then opens the
     * disenchant menu once the player finished that crafter's questline, else either the enchant
     * bench or the trading screen, holding the merchant facing the player.
     */
    private static boolean openMarketMerchant(ServerPlayer player, Entity target, String actorId) {
        if (target instanceof Villager merchant) {
            // Outside the lobby this returns false before any first-talk reward is granted.
            if (!ModDimensions.isLobbyLevel(player.level().dimension())) return false;
            // The reward is granted before the bench or screen opens, so it is given even when the
            // bench fails to open.
            MissingMerchant.grantRewardIfFirstTalk(player, merchant);
            if (DisenchantService.tryOpenIfUnlocked(player, merchant, actorId)) {
                holdFacing(player, merchant);
                return true;
            }
            LobbyTradeSession session = LobbyTradeSession.open(player, merchant);
            if (EnchantBenchService.isBench(actorId)) {
                boolean opened = EnchantBenchService.open(player, session, actorId);
                // The merchant is held only when the bench actually opened. A failed open leaves
                // it free and returns false.
                if (opened) {
                    holdFacing(player, merchant);
                }
                return opened;
            }
            // The villager's own level is passed, unlike the fixed 1 used for the raid merchants.
            session.openTradingScreen(player, merchant.getDisplayName(), merchant.getVillagerData().level());
            holdFacing(player, merchant);
            return true;
        }
        return false;
    }
}
