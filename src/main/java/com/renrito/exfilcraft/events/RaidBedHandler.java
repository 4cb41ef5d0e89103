/*
 * Cancels right-clicks on blocks in the raid maps whose dimension path is raid/nether or raid/end
 * when the click would place or use a bed, and in raid/nether also a respawn anchor. It runs only
 * on the server, and a placement attempt also sends the player an overlay message.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Blocks placing and using beds in the Nether and End raid maps, and respawn anchors in the Nether raid map.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidBedHandler {

    private RaidBedHandler() {}

    @SubscribeEvent
    public static void onRightClickBed(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        if (level.isClientSide()) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;

        // Only the Nether and End raid maps are affected.
        String raidMapId = level.dimension().identifier().getPath();
        // Every other raid map passes through untouched.
        if (!raidMapId.equals("raid/nether") && !raidMapId.equals("raid/end")) return;

        boolean isExistingAnchor = level.getBlockState(event.getPos()).getBlock() instanceof RespawnAnchorBlock;
        boolean isPlacingAnchor = event.getItemStack().getItem() instanceof BlockItem anchorBlockItem
                && anchorBlockItem.getBlock() instanceof RespawnAnchorBlock;
        // Anchors are checked only for raid/nether. In raid/end, holding an anchor leaves this
        // false, so with no bed involved the click goes ahead.
        boolean netherAnchorBlocked = raidMapId.equals("raid/nether") && (isExistingAnchor || isPlacingAnchor);

        boolean isPlacingBed = event.getItemStack().getItem() instanceof BlockItem blockItem
                && blockItem.getBlock() instanceof BedBlock;
        boolean isExistingBed = level.getBlockState(event.getPos()).getBlock() instanceof BedBlock;
        // An existing bed blocks the click whatever is held, so even an empty hand cannot use it.
        if (!isPlacingBed && !isExistingBed && !netherAnchorBlocked) return;

        event.setCanceled(true);
        // Report the click as handled so nothing further runs for it.
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Only placement attempts get a message. Using an existing bed or anchor is cancelled
        // silently.
        if ((isPlacingBed || isPlacingAnchor) && event.getEntity() instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendSystemMessage(Component.literal("You cannot place that here."), true);
        }
    }
}
