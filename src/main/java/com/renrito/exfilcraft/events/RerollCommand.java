/*
 * Lets a player move their home to a new location through HomeDimensionManager.rerollHome. Three
 * checks run first, in order: the config switch, free re-roll availability, then the remaining
 * cooldown. Any failing check sends a failure and returns 0 before rerollHome runs. When all three
 * pass, the re-roll happens and the command returns 1.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /exfilcraft reroll — re-roll the player's home to a new location while the free re-roll
 *  is still available. Re-uses HomeDimensionManager.rerollHome. */
@EventBusSubscriber(modid = "exfilcraft")
public final class RerollCommand {

    private RerollCommand() { }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("reroll").executes(ctx -> {
                    // The command has no permission requirement. For a source that is not a
                    // player, this call throws, and the command framework reports the error in
                    // place of a custom message.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    if (!ExfilCraftConfig.HOME_REROLL_ENABLED.get()) {
                        ctx.getSource().sendFailure(Component.literal(
                                "Home re-roll is disabled on this server."));
                        return 0;
                    }
                    if (!HomeDimensionManager.freeRerollAvailable(player)) {
                        ctx.getSource().sendFailure(Component.literal(
                                "You've built on this plot — the free re-roll is gone. Use the paid "
                                        + "re-roll at your Plot Trader."));
                        return 0;
                    }
                    // The remaining time is treated as ticks at 20 per second, and (cd + 19) / 20
                    // rounds up to whole seconds. 1 tick shows 1s, 20 ticks show 1s and 21 ticks
                    // show 2s.
                    long cd = HomeDimensionManager.rerollCooldownRemaining(player);
                    if (cd > 0) {
                        ctx.getSource().sendFailure(Component.literal(
                                "You must wait " + ((cd + 19) / 20) + "s before re-rolling again."));
                        return 0;
                    }
                    HomeDimensionManager.rerollHome(player, false);
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "Re-rolled your home to a new location."), false);
                    return 1;
                })));
    }
}
