/*
 * Guards the three reward chest block types on the server. Placement is cancelled unless the
 * placer is a player in creative mode or the owner of the home level being built in. Placements by
 * non-player entities are not checked. Breaking is cancelled outside home levels unless a creative
 * player does it, while inside any home level, whoever owns it, breaking goes through. A refused
 * player is sent a message in the overlay.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.block.EnderRewardChestBlock;
import com.renrito.exfilcraft.block.RewardChestBlock;
import com.renrito.exfilcraft.block.VillageRewardChestBlock;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Reward chests may only be set down by a player on their own plot, and may only be
 * broken in a home level. Creative players are exempt.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RewardChestPlacementHandler {

    private RewardChestPlacementHandler() {}

    private static boolean isRewardChest(BlockState state) {
        Block b = state.getBlock();
        return b instanceof RewardChestBlock
                || b instanceof VillageRewardChestBlock
                || b instanceof EnderRewardChestBlock;
    }

    /** The owner of this home level, or null anywhere that is not a home. */
    private static UUID plotOwner(ServerLevel level) {
        // Ownership is derived from the dimension key alone, so it follows the level, not the
        // chest's position.
        return ModDimensions.homeOwner(level.dimension());
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!isRewardChest(event.getPlacedBlock())) return;
        // Only placements by a server player are checked; other entities pass.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.getAbilities().instabuild) return;

        UUID owner = plotOwner(level);
        // The owner of this home placing the chest is the only non-creative case allowed.
        if (owner != null && owner.equals(sp.getUUID())) return;

        event.setCanceled(true);
        // The true flag shows the message in the overlay rather than the chat.
        sp.sendSystemMessage(Component.literal(owner == null
                ? "You can only set this chest down on your own plot."
                : "This is not your plot. You can only set this chest down on your own."),
                true);
    }

    @SubscribeEvent
    public static void onBreak(BreakBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!isRewardChest(event.getState())) return;
        Player player = event.getPlayer();
        // The player may be null. In that case a break outside a home level is still cancelled,
        // but no message is sent.
        if (player != null && player.getAbilities().instabuild) return;

        // Breaking is allowed in any home level.
        if (plotOwner(level) != null) return;

        event.setCanceled(true);
        if (player instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.literal("This chest is not yours to take. Open it instead."), true);
        }
    }
}
