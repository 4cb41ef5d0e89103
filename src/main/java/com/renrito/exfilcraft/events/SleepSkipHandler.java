package com.renrito.exfilcraft.events;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;

/**
 * Blocks sleeping: whenever vanilla would let a player sleep, a problem is set
 * instead, so beds never skip the night.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SleepSkipHandler {

    private SleepSkipHandler() {}

    private static final Player.BedSleepingProblem NO_NIGHT_SKIP =
            new Player.BedSleepingProblem(Component.literal("You cannot sleep through the night."));

    @SubscribeEvent
    public static void onCanSleep(CanPlayerSleepEvent event) {
        // An existing problem, such as not night or monsters nearby, is kept, so its own message
        // still shows.
        if (event.getProblem() != null) return;
        // A single shared instance is used for every player.
        event.setProblem(NO_NIGHT_SKIP);
    }
}
