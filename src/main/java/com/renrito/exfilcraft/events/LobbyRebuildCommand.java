/*
 * Registers a game-master-only command that asks LobbyManager to rebuild the Market, then reports
 * the outcome to the sender and to other operators. It announces the start, calls rebuild, and
 * stops with an error and a result of 0 if rebuild returns false. Otherwise it builds a report
 * from LobbyManager's seed, site coordinates and platform height, so the report must only run
 * after a successful rebuild. The report looks up the biome at the site in the lobby level and
 * shows the seed as a click-to-copy number.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.dimension.LobbyManager;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /exfilcraft lobby rebuild} — regenerates the Market at a fresh site right away. Gated to
 * game masters; the outcome is broadcast to operators.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class LobbyRebuildCommand {

    private LobbyRebuildCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission check sits on the "lobby" node, so "rebuild" and anything else added
        // under it inherit it, while the bare "exfilcraft" root carries no requirement.
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("lobby")
                        .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .then(Commands.literal("rebuild")
                                .executes(ctx -> {
                                    MinecraftServer server = ctx.getSource().getServer();
                                    // Sent before the rebuild so operators see the start even when
                                    // the rebuild then fails.
                                    ctx.getSource().sendSuccess(
                                            () -> Component.literal("Rebuilding the Market...").withStyle(ChatFormatting.GRAY),
                                            true);
                                    // rebuild() returns false when the Market couldn't be closed
                                    // cleanly; its terrain is left untouched then.
                                    if (!LobbyManager.rebuild(server)) {
                                        ctx.getSource().sendFailure(Component.literal(
                                                "The Market could not be closed cleanly, so its terrain was left "
                                                + "alone. Check the server log."));
                                        // A result of 0 tells the dispatcher the command did
                                        // nothing; the success path returns 1.
                                        return 0;
                                    }
                                    ctx.getSource().sendSuccess(() -> report(server), true);
                                    return 1;
                                }))));
    }

    /**
     * The result line: the biome the Market landed in, where, and the seed as a click-to-copy
     * number to paste into {@code lobbySeed}.
     */
    private static Component report(MinecraftServer server) {
        // These getters are read only after rebuild returned true, so they describe the new site.
        long seed = LobbyManager.activeSeed();
        int platformY = LobbyManager.platformY();
        int siteX = LobbyManager.siteX();
        int siteZ = LobbyManager.siteZ();
        // If the lobby level is not loaded the biome reads "unknown" instead of failing.
        ServerLevel lobby = server.getLevel(ModDimensions.lobbyLevelKey());
        // A biome with no registry key also reads "unknown"; only the key's path is kept, so
        // "minecraft:plains" shows as "plains".
        String biome = lobby == null ? "unknown"
                : lobby.getBiome(new BlockPos(siteX, platformY, siteZ)).unwrapKey()
                        .map(k -> k.identifier().getPath()).orElse("unknown");
        // The same string is displayed and copied, so a negative seed keeps its minus sign in
        // both.
        String seedText = Long.toString(seed);
        return Component.literal("The Market now stands in ")
                .append(Component.literal(biome).withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" at " + siteX + ", " + siteZ + ", Y " + platformY + ". Seed "))
                .append(Component.literal(seedText).withStyle(s -> s
                        .withColor(ChatFormatting.GOLD)
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent.CopyToClipboard(seedText))
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal("Click to copy. Put this in the lobbySeed config to keep it.")))))
                .append(Component.literal("."));
    }
}
