package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.afk.AfkReply;
import com.renrito.exfilcraft.blocklist.BlockedPlayers;
import com.renrito.exfilcraft.util.RequestChime;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.commands.MsgCommand;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Two whisper hooks in one mixin: drop targets that block the sender, and
 * play the arrival chime (see {@link RequestChime}) to each player the whisper reached. */
@Mixin(MsgCommand.class)
public abstract class MsgCommandMixin {

    // drop targets that block the sender before the message is sent.
    // @Local(argsOnly = true) captures the CommandSourceStack argument; non-player sources are left untouched.
    @ModifyVariable(
            method = "sendMessage",
            at = @At("HEAD"),
            argsOnly = true)
    private static Collection<ServerPlayer> exfilcraft$dropBlockedTargets(Collection<ServerPlayer> targets,
            @Local(argsOnly = true) CommandSourceStack source) {
        // getPlayer() is null for non-player sources such as the console.
        ServerPlayer sender = source.getPlayer();

        // With no player sender or no targets there is nothing to filter, so the original
        // collection is returned as is.
        if (sender == null || targets.isEmpty()) return targets;

        // fast common path: no targets block the sender - return the original argument untouched
        boolean any = false;

        // The first pass only detects whether any target blocks the sender, so the common case
        // allocates no list.
        for (ServerPlayer target : targets) {
            if (BlockedPlayers.blocks(target, sender)) {
                any = true;

                break;
            }
        }

        if (!any) return targets;

        // The second pass builds a new list in the original order, leaving the passed collection
        // unmodified. It may end up empty if every target blocks the sender.
        List<ServerPlayer> kept = new ArrayList<>(targets.size());

        for (ServerPlayer target : targets) {
            if (!BlockedPlayers.blocks(target, sender)) kept.add(target);
        }

        return kept;
    }

    // after sendMessage(): chime each target that received the whisper and send any AFK auto-reply back
    @Inject(
            method = "sendMessage",
            at = @At("TAIL"))
    private static void exfilcraft$onWhisperDelivered(CommandSourceStack source, Collection<ServerPlayer> targets,
            PlayerChatMessage message, CallbackInfo ci) {
        // Null for console senders: targets are still chimed, but no AFK reply is sent.
        ServerPlayer sender = source.getPlayer();

        // Reads the targets argument slot, so blocked targets dropped at HEAD get no chime or
        // reply.
        for (ServerPlayer target : targets) {
            // self-whisper targets the sender: no chime on their own echo,
            // and no auto-reply to themselves
            if (target == sender) continue;

            RequestChime.playIncoming(target);

            if (sender != null) AfkReply.whisperBack(target, sender);
        }
    }
}
