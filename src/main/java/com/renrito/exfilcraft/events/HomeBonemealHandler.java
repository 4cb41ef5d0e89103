package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.BonemealEvent;

/**
 * Blocks bone meal in the home dimension unless the home-bonemeal config
 * option is enabled. Grass blocks stay growable.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class HomeBonemealHandler {

    private HomeBonemealHandler() {
    }

    @SubscribeEvent
    public static void onBonemeal(BonemealEvent event) {
        // With the option enabled nothing is blocked. Otherwise only server-side bone meal in the
        // home dimension is cancelled, and grass blocks are exempt.
        if (ExfilCraftConfig.ALLOW_HOME_BONEMEAL.get()) {
            return;
        }
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (!ModDimensions.isHomeLevel(event.getLevel().dimension())) {
            return;
        }
        // Grass is the carve-out; everything else on a plot is blocked.
        if (event.getState().is(Blocks.GRASS_BLOCK)) {
            return;
        }
        event.setCanceled(true);
    }
}
