/*
 * Registers an AFK command tree under the exfilcraft root with three leaves: enable, disable, and
 * message followed by text. Each handler first gets the calling player. It then loads that
 * player's AFK settings attachment, changes one or two fields, writes the object back with
 * setData, and answers in chat with a translated message. Each handler returns 1 when it gets that
 * far.
 */
package com.renrito.exfilcraft.afk;

import com.renrito.exfilcraft.data.AfkSettingsData;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /exfilcraft afk enable|disable} and {@code /exfilcraft afk message <text>}.
 *
 * Every outcome answers with a chat message.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class AfkCommands {

    private AfkCommands() { }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Only the three leaves have executes, so typing just "exfilcraft" or "exfilcraft afk" is
        // an incomplete command. greedyString takes the rest of the line, spaces included, as the
        // message.
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("afk")
                        .then(Commands.literal("enable").executes(AfkCommands::enable))
                        .then(Commands.literal("disable").executes(AfkCommands::disable))
                        .then(Commands.literal("message")
                                .then(Commands.argument("message", StringArgumentType.greedyString())
                                        .executes(AfkCommands::setMessage)))));
    }

    private static int enable(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // A source that is not a player, such as the console, throws here, and the command fails
        // before any settings change.
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        AfkSettingsData data = ModAttachments.getAfkSettings(me);
        data.enabled = true;
        // Clearing autoSet marks this as a manual AFK, so AfkAutoAway.markActive, which clears
        // only automatic ones, leaves it on when the player moves.
        data.autoSet = false;
        // Writes the changed settings back to the player's attachment, as each handler does after
        // it edits them.
        me.setData(ModAttachments.AFK_SETTINGS.get(), data);
        me.sendSystemMessage(Component.translatable("exfilcraft.afk.enabled"), false);
        return 1;
    }

    private static int disable(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        AfkSettingsData data = ModAttachments.getAfkSettings(me);
        data.enabled = false;
        // autoSet is reset as well, so no automatic mark stays behind once AFK is off.
        data.autoSet = false;
        me.setData(ModAttachments.AFK_SETTINGS.get(), data);
        me.sendSystemMessage(Component.translatable("exfilcraft.afk.disabled"), false);
        return 1;
    }

    private static int setMessage(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        // Surrounding spaces are dropped; a message that ends up empty makes AfkReply.textFor use
        // the default text with the player's name.
        String message = StringArgumentType.getString(ctx, "message").trim();
        AfkSettingsData data = ModAttachments.getAfkSettings(me);
        data.customMessage = message;
        me.setData(ModAttachments.AFK_SETTINGS.get(), data);
        // The reply quotes the trimmed text, which is what gets stored.
        me.sendSystemMessage(Component.translatable("exfilcraft.afk.message.set", message), false);
        return 1;
    }
}
