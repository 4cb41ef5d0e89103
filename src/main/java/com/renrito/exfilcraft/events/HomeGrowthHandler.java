/*
 * Blocks natural growth of sugar cane, cactus, bamboo (including its sapling stage) and sweet
 * berry bushes in home dimensions on the server, and lets one growth step through when
 * FertilizedCropData marks the position.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.data.FertilizedCropData;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

@EventBusSubscriber(modid = "exfilcraft")
public final class HomeGrowthHandler {

    private HomeGrowthHandler() {
    }

    /**
     * Stops sugar cane, cactus, bamboo and sweet berry bushes from growing at home unless the
     * block was fertilized; a fertilized block grows once and spends its mark.
     */
    @SubscribeEvent
    public static void onCropGrow(CropGrowEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!ModDimensions.isHomeLevel(level.dimension())) {
            return;
        }
        var state = event.getState();
        if (!(state.is(Blocks.SUGAR_CANE)
                || state.is(Blocks.CACTUS)
                || state.is(Blocks.BAMBOO)
                || state.is(Blocks.BAMBOO_SAPLING)
                || state.is(Blocks.SWEET_BERRY_BUSH))) {
            return;
        }

        FertilizedCropData fertilized = FertilizedCropData.get(level);
        // The mark pays for this one growth event. Returning without a result leaves the default
        // growth decision, and the next attempt at this position is denied again.
        if (fertilized.isFertilized(event.getPos())) {
            fertilized.remove(event.getPos());
            return;
        }
        event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
    }
}
