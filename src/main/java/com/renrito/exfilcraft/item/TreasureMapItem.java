/*
 * Exchanges a held treasure map for one bound to the current raid, doing the work on the server
 * only. use checks in order the config toggle, that the level is a raid dimension, that the raid's
 * map buries treasure, and that TreasureMaps.claim still yields a stack from the raid's RaidData.
 * The first failing check ends the call, with an action-bar message for every failure except the
 * toggle.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.raid.BuriedCaches;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.raid.TreasureMaps;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.level.Level;

/**
 * A treasure map: used inside a raid whose map buries treasure, it claims a bound treasure
 * map for the raid and swaps it in for itself. Fails outside a raid or when no treasure remains.
 */
public class TreasureMapItem extends Item {
    public TreasureMapItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client only reports success; checks and claiming happen on the server, where the
        // player is a ServerPlayer, which the casts below rely on.
        if (level.isClientSide() || !(level instanceof ServerLevel raid)) return InteractionResult.SUCCESS;
        // PASS when disabled, so the click is not consumed.
        if (!ExfilCraftConfig.TREASURE_MAP_ENABLED.get()) return InteractionResult.PASS;
        if (!ModDimensions.isRaidLevel(raid.dimension())) {
            ((ServerPlayer) player).sendSystemMessage(Component.literal(
                    "Treasure maps only work out in the Overworld or Nether raid."), true);
            return InteractionResult.FAIL;
        }
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (!BuriedCaches.buriesTreasure(map)) {
            ((ServerPlayer) player).sendSystemMessage(Component.literal(
                    "Treasure maps only work out in the Overworld or Nether raid."), true);
            return InteractionResult.FAIL;
        }

        RaidData data = RaidData.get(raid);
        ItemStack bound = TreasureMaps.claim(raid, data);
        // A null or empty claim means the raid has no treasure left to hand out.
        if (bound == null || bound.isEmpty()) {
            ((ServerPlayer) player).sendSystemMessage(Component.literal(
                    "No treasure remains to be found this raid."), true);
            return InteractionResult.FAIL;
        }
        ItemStack held = player.getItemInHand(hand);
        // Uses up one held map; if that empties the stack the bound map takes its place in the
        // hand, otherwise it goes into the inventory.
        ItemStack result = ItemUtils.createFilledResult(held, player, bound);
        ((ServerPlayer) player).sendSystemMessage(Component.literal(
                "Treasure map revealed! Check your inventory."), true);
        return InteractionResult.SUCCESS.heldItemTransformedTo(result);
    }
}
