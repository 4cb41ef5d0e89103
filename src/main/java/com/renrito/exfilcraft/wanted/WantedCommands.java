/*
 * Registers the admin-only Wanted command tree and turns each subcommand into chat output or a
 * change to the Wanted state. The read subcommands pull rows from the single WantedData instance
 * and print them: list prints the marked players, while history and claims print the tail of a
 * ledger. The set and clear subcommands pass each resolved player to WantedManager. Every handler
 * returns the number of rows or players it handled, which Brigadier reports as the command's
 * result. The shared TARGETS provider supplies player-name completion for set, clear and the bare
 * shorthand.
 */
package com.renrito.exfilcraft.wanted;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.server.players.NameAndId;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /exfilcraft wanted ...} - admin-only commands for the Wanted system.
 * The read-only subcommands show the marked players and the kill and claim
 * ledgers in chat; {@code set} and {@code clear} edit levels and are
 * broadcast to admins.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class WantedCommands {
    /**
     * Row count that history and claims use when no rows argument is given; the explicit argument
     * accepts 1 to 200.
     */
    private static final int DEFAULT_ROWS = 20;

    private WantedCommands() {
    }

    // online player names plus every marked player, who may be offline
    private static final SuggestionProvider<CommandSourceStack> TARGETS = (ctx, builder) -> {
        MinecraftServer server = ctx.getSource().getServer();
        // Starts from the online names and then appends each marked player's stored name. Empty
        // names and names already present are skipped, so a marked player who is online appears
        // once.
        List<String> names = new ArrayList<>(Arrays.asList(server.getPlayerNames()));
        for (WantedData.Marked row : WantedData.get(server).allMarked()) {
            String name = WantedManager.nameOf(server, row.player());
            if (!name.isEmpty() && !names.contains(name)) {
                names.add(name);
            }
        }
        return SharedSuggestionProvider.suggest(names, builder);
    };

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission check sits on the wanted node, so every subcommand below it, including
        // the bare player form, needs gamemaster permission. The argument type limits levels to 0
        // through 10 before set runs.
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("wanted")
                        .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .then(Commands.literal("list").executes(WantedCommands::list))
                        .then(Commands.literal("history")
                                .executes(ctx -> history(ctx, DEFAULT_ROWS))
                                .then(Commands.argument("rows", IntegerArgumentType.integer(1, 200))
                                        .executes(ctx -> history(ctx, IntegerArgumentType.getInteger(ctx, "rows")))))
                        .then(Commands.literal("claims")
                                .executes(ctx -> claims(ctx, DEFAULT_ROWS))
                                .then(Commands.argument("rows", IntegerArgumentType.integer(1, 200))
                                        .executes(ctx -> claims(ctx, IntegerArgumentType.getInteger(ctx, "rows")))))
                        .then(Commands.literal("set")
                                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                        .suggests(TARGETS)
                                        .then(Commands.argument("level", IntegerArgumentType.integer(0, 10))
                                                .executes(WantedCommands::set))))
                        .then(Commands.literal("clear")
                                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                        .suggests(TARGETS)
                                        .executes(WantedCommands::clear)))
                        // bare "wanted <player> <level>" form is shorthand for set
                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                .suggests(TARGETS)
                                .then(Commands.argument("level", IntegerArgumentType.integer(0, 10))
                                        .executes(WantedCommands::set)))));
    }

    /**
     * Copies the rows before sorting because allMarked returns the map's own values, then sorts
     * them highest level first. Offline rows show the whole hours since lastSeenMs. Returns the
     * number of rows shown, or 0 when nobody is marked.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().getServer();
        List<WantedData.Marked> rows = new ArrayList<>(WantedData.get(server).allMarked());
        rows.sort(Comparator.comparingInt(WantedData.Marked::level).reversed());
        if (rows.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal("Nobody is Wanted."), false);
            return 0;
        }
        for (WantedData.Marked row : rows) {
            // Online status is looked up by UUID, so a player who has changed name still counts as
            // online.
            boolean online = server.getPlayerList().getPlayer(row.player()) != null;
            ctx.getSource().sendSuccess(() -> Component.literal(WantedManager.nameOf(server, row.player())
                    + " - level " + row.level()
                    + (online ? " (online)" : " (offline " + hoursAgo(row.lastSeenMs()) + "h)")), false);
        }
        return rows.size();
    }

    /**
     * Shows the newest rows entries, oldest of them first, because the ledger is appended in
     * order. Example: 2000 kills with rows 20 gives from 1980, prints indices 1980 to 1999 and
     * returns 20. With 5 kills and rows 20, from is 0 and the method returns 5.
     */
    private static int history(CommandContext<CommandSourceStack> ctx, int rows) {
        List<WantedData.KillRow> kills = WantedData.get(ctx.getSource().getServer()).kills();
        int from = Math.max(0, kills.size() - rows);
        if (kills.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal("No player kills recorded."), false);
            return 0;
        }
        for (int i = from; i < kills.size(); i++) {
            WantedData.KillRow k = kills.get(i);
            ctx.getSource().sendSuccess(() -> Component.literal(hoursAgo(k.timeMs()) + "h ago  "
                    + k.killerName() + " killed " + k.victimName()
                    + " on " + (k.map().isEmpty() ? "?" : k.map())
                    + "  victim was " + k.victimLevelBefore() + ", killer now " + k.killerLevelAfter()
                    + (k.friendKill() ? "  [friend kill]" : "")
                    + (k.headDropped() ? "  [head dropped]" : "")), false);
        }
        return kills.size() - from;
    }

    /**
     * Uses the same tail window as history, applied to the claims ledger. The result is the number
     * of rows printed.
     */
    private static int claims(CommandContext<CommandSourceStack> ctx, int rows) {
        List<WantedData.ClaimRow> claims = WantedData.get(ctx.getSource().getServer()).claims();
        int from = Math.max(0, claims.size() - rows);
        if (claims.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal("No heads turned in yet."), false);
            return 0;
        }
        for (int i = from; i < claims.size(); i++) {
            WantedData.ClaimRow c = claims.get(i);
            ctx.getSource().sendSuccess(() -> Component.literal(hoursAgo(c.timeMs()) + "h ago  "
                    + c.claimantName() + " turned in " + c.targetName()
                    + " (level " + c.capturedLevel() + ") for " + c.reward()), false);
        }
        return claims.size() - from;
    }

    /**
     * Applies the level to each profile the argument resolves, since one argument can resolve
     * several, and returns how many were handled. The message reads the level back through levelOf
     * instead of echoing the request, so it reports whatever setLevel left stored. A read-back of
     * 0 or less prints the no-longer-Wanted text. The true flag broadcasts the feedback to other
     * admins.
     */
    private static int set(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().getServer();
        int level = IntegerArgumentType.getInteger(ctx, "level");
        int touched = 0;
        for (NameAndId target : GameProfileArgument.getGameProfiles(ctx, "player")) {
            WantedManager.setLevel(server, target.id(), target.name(), level);
            int now = WantedManager.levelOf(server, target.id());
            ctx.getSource().sendSuccess(() -> Component.literal(now <= 0
                    ? target.name() + " is no longer Wanted."
                    : target.name() + " is now Wanted level " + now + "."), true);
            touched++;
        }
        return touched;
    }

    /**
     * Clears each resolved profile and returns the count. The message is sent without reading the
     * level back.
     */
    private static int clear(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().getServer();
        int touched = 0;
        for (NameAndId target : GameProfileArgument.getGameProfiles(ctx, "player")) {
            WantedManager.clear(server, target.id());
            ctx.getSource().sendSuccess(() -> Component.literal(target.name() + " is no longer Wanted."), true);
            touched++;
        }
        return touched;
    }

    /**
     * Returns the whole hours between ms and now, truncated: 5,400,000 ms ago gives 1. A timestamp
     * of 0 or less, which is the codec default for a missing time, yields 0, and max stops a
     * timestamp in the future from showing as negative.
     */
    private static long hoursAgo(long ms) {
        if (ms <= 0L) {
            return 0L;
        }
        return Math.max(0L, (System.currentTimeMillis() - ms) / 3_600_000L);
    }
}
