/*
 * Intercepts right-clicks on the vanilla fletching table and opens the mod's FletchingMenu
 * instead. The event is cancelled with SUCCESS on both sides, so vanilla block use never runs.
 * Only the server opens the menu, tying it to the clicked level and position through
 * ContainerLevelAccess. A sneaking click is left to vanilla whenever a held item doesn't bypass
 * sneak use.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.fletching.FletchingMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Open the ExfilCraft Fletching Table instead of the vanilla one. */
@EventBusSubscriber(modid = "exfilcraft")
public final class FletchingTableHandler {

    private FletchingTableHandler() {
    }

    /**
     * Translatable key for the menu title; the visible text comes from the language files.
     */
    private static final Component TITLE =
            Component.translatable(
                    "container.exfilcraft.fletching");

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockState state = level.getBlockState(event.getPos());
        if (!state.is(Blocks.FLETCHING_TABLE)) {
            return;
        }
        Player player = event.getEntity();
        // Shift + using an item in either hand still uses that item on the
        // block — let normal behavior handle that.
        boolean holdingSomething = !player.getMainHandItem()
                .doesSneakBypassUse(level, event.getPos(), player)
                || !player.getOffhandItem()
                .doesSneakBypassUse(level, event.getPos(), player);
        if (player.isSecondaryUseActive() && holdingSomething) {
            return;
        }
        // Cancelling stops vanilla use of the block and the held item. SUCCESS is the result the
        // cancelled interaction reports.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        // Client-side players stop here after the cancel; the server opens the menu.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new FletchingMenu(id, inv,
                            ContainerLevelAccess.create(level, event.getPos())),
                    TITLE));
        }
    }
}
