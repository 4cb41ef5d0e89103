/*
 * Handles a player placing a banner on the apex of a flag stand in a raid dimension. If the banner
 * belongs to the player's own faction, the stand records that player as planter and the quest
 * system receives a plant_faction_flag raid action. The banner's faction is read first from its
 * block entity, then from the main-hand item, then from the off-hand item. A player with no
 * faction is ignored silently. A player placing another faction's banner gets an action-bar
 * message and is not recorded.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionBanners;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.raid.FlagStands;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Records the planter when a player places their own faction's banner on
 * the apex of a raid zone's flag stand.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class FlagPlantHandler {

    private FlagPlantHandler() {
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Every guard must pass: a server player, on a server level whose dimension is a raid
        // level, placing a block of some banner kind. Any other placement returns before raid data
        // is loaded.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel raid)
                || !ModDimensions.isRaidLevel(raid.dimension())
                || !(event.getPlacedBlock().getBlock() instanceof AbstractBannerBlock)) {
            return;
        }
        RaidData data = RaidData.get(raid);
        if (!FlagStands.isFlagStandApex(data, event.getPos())) {
            return;
        }
        // A null faction ends the handler with no message, so players without a matching faction
        // can place banners on the apex freely but are never recorded.
        Faction mine = Faction.byId(ModAttachments.get(player).faction);
        if (mine == null) {
            return;
        }
        // Only a banner of the player's own faction counts.
        Faction placed = placedBannerFaction(raid, event.getPos(), player);
        // This is a reference comparison. A banner whose faction can't be resolved gives null,
        // which also fails this test and triggers the message.
        if (placed != mine) {
            player.sendSystemMessage(
                    Component.literal("Only your OWN faction's banner counts here."), true);
            return;
        }
        // Recording the planter and the quest call happen only after all checks above pass, in
        // that order.
        FlagStands.recordPlanter(data, event.getPos(), player);
        QuestManager.raidAction(player, "plant_faction_flag");
    }

    /**
     * Prefers the block entity of the banner as placed. Hand items are used only when there is no
     * banner block entity at pos or FactionBanners yields null for it. The main hand wins over the
     * off hand, and the result is null if neither matches.
     */
    private static Faction placedBannerFaction(ServerLevel raid, BlockPos pos,
                                               ServerPlayer player) {
        if (raid.getBlockEntity(pos) instanceof BannerBlockEntity be) {
            Faction f = FactionBanners.factionOf(be);
            if (f != null) {
                return f;
            }
        }
        // Fall back to the banner item held in either hand.
        Faction f = FactionBanners.factionOfItem(player.getMainHandItem());
        if (f != null) {
            return f;
        }
        return FactionBanners.factionOfItem(player.getOffhandItem());
    }
}
