// Stand-in for Minecraft's class MsgCommand: /msg (private messages); sendMessage delivers to each target.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

/**
 * register adds no node in this stub, unlike Minecraft, which registers msg, tell and w.
 */
public final class MsgCommand {
    private MsgCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
    }

    private static void sendMessage(CommandSourceStack source, Collection<ServerPlayer> targets, PlayerChatMessage message) {
        for (ServerPlayer target : targets) {
            target.sendSystemMessage(Component.translatable("commands.message.display.incoming", source.getDisplayName(),
                    message.decoratedContent()));
        }
    }
}
