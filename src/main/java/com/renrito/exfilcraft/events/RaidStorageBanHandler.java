package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Shulker boxes and ender chests cannot be placed inside a raid level: the placement is
 * cancelled and a placing player is told why. Creative and spectator players are exempt.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidStorageBanHandler {

    private RaidStorageBanHandler() {}

    /** Creative and spectator players may place banned blocks. */
    private static boolean bypass(Entity e) {
        // A null or non-player placer never bypasses the ban.
        return e instanceof Player p && (p.isCreative() || p.isSpectator());
    }

    /** Shulker boxes (every color, via the common superclass) and ender chests. */
    private static boolean banned(BlockState state) {
        // ShulkerBoxBlock covers the plain box and every dyed color.
        return state.getBlock() instanceof ShulkerBoxBlock || state.is(Blocks.ENDER_CHEST);
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Client-side placements are left for the server to decide.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        if (!banned(event.getPlacedBlock())) return;

        // Creative builders and spectators are unaffected.
        if (bypass(event.getEntity())) return;

        // The placement is cancelled whoever places it; only a server player receives the message.
        event.setCanceled(true);
        if (event.getEntity() instanceof ServerPlayer player) {
            boolean shulker = event.getPlacedBlock().getBlock() instanceof ShulkerBoxBlock;
            // The true argument shows the text on the action bar instead of in chat.
            player.sendSystemMessage(Component.literal(shulker
                    ? "You can't set a shulker box down in a raid."
                    : "You can't set an ender chest down in a raid."), true);
        }
    }
}
