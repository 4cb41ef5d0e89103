package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.warden.Warden;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Every Warden killed in a Deep Dark raid level drops a guaranteed Warden
 * Heart. Wardens elsewhere are untouched.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class WardenDropHandler {

    /** Hearts added per kill; not scaled by looting. */
    private static final int HEARTS = 1;

    private WardenDropHandler() {}

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Only server-side Wardens in a Deep Dark level get the heart.
        if (!(event.getEntity() instanceof Warden warden)) return;
        if (!(warden.level() instanceof ServerLevel level)) return;
        if (!ModDimensions.isDeepDarkLevel(level.dimension())) return;
        // The heart is added to the drop list rather than spawned, so it is handled with the other
        // drops, half a block above the Warden.
        event.getDrops().add(new net.minecraft.world.entity.item.ItemEntity(
                level, warden.getX(), warden.getY() + 0.5, warden.getZ(),
                new net.minecraft.world.item.ItemStack(ModItems.WARDEN_HEART.get(), HEARTS)));
    }
}
