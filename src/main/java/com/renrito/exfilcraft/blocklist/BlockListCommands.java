/*
 * Builds the blocklist branch of the exfilcraft command with add, remove, list and clear, each run
 * by a static handler that takes the calling player and works through BlockedPlayers. Add turns a
 * typed name into a UUID by checking online players first and the server's name-to-id cache
 * second, then refuses the caller's own UUID and UUIDs already on the list. Remove only searches
 * names already on the caller's list. Handlers return 1 on success and 0 after sending a failure
 * message.
 */
package com.renrito.exfilcraft.blocklist;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The {@code /exfilcraft blocklist} subtree.
 *
 * <pre>
 *   /exfilcraft blocklist add    &lt;player&gt;      cut a player off
 *   /exfilcraft blocklist remove &lt;player&gt;      let them reach you again
 *   /exfilcraft blocklist list                  who you've blocked
 *   /exfilcraft blocklist clear                 undo every block
 * </pre>
 *
 * <p>Player names resolve through the server's player list first and fall back to the username
 * cache, so players who are offline but have joined before can still be blocked.</p>
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class BlockListCommands {

    private BlockListCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Brigadier merges a literal registered under an existing name into that node, so other
        // branches under exfilcraft survive this call; word() accepts one token with no spaces.
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("blocklist")

                        .then(Commands.literal("add")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(otherOnlineNames(ctx), builder))
                                        .executes(BlockListCommands::add)))

                        .then(Commands.literal("remove")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        // Only suggest people you've *actually* blocked - that's the
                                        // whole list this command can touch.
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(blockedNames(ctx), builder))
                                        .executes(BlockListCommands::remove)))

                        .then(Commands.literal("list").executes(BlockListCommands::list))

                        .then(Commands.literal("clear").executes(BlockListCommands::clear))));
    }

    // ── suggestions ─────────────────────────────────────────────────────────────────

    /** Online players other than the command's sender. Used by {@code add}: you can't block yourself. */
    private static List<String> otherOnlineNames(CommandContext<CommandSourceStack> ctx) {
        // Null when the console or a command block runs this, so nobody is skipped and every
        // online name is suggested.
        ServerPlayer me = ctx.getSource().getPlayer();
        MinecraftServer server = ctx.getSource().getServer();
        List<String> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p == me) continue;
            out.add(p.getGameProfile().name());
        }
        // Case-insensitive order, so "alex", "Bob", "carl" rather than "Bob", "alex", "carl".
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    /** The people already on this player's block list, for {@code remove}. */
    private static List<String> blockedNames(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer me = ctx.getSource().getPlayer();
        // A source with no player has no list, so it gets no suggestions.
        return me == null ? List.of() : BlockedPlayers.names(me);
    }

    // ── subcommands ─────────────────────────────────────────────────────────────────

    private static int add(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws for sources without a player, so none of these subcommands run from the console.
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        String typed = StringArgumentType.getString(ctx, "player");

        // Online first, username cache second.
        MinecraftServer server = me.level().getServer();
        ServerPlayer online = server.getPlayerList().getPlayerByName(typed);
        UUID id;
        String name;
        if (online != null) {
            id = online.getUUID();
            name = online.getGameProfile().name();
        } else {
            // Lets offline players be blocked if they have joined before; a name never seen here
            // yields an empty Optional and the command fails with 0.
            Optional<NameAndId> known = server.services().nameToIdCache().get(typed);
            if (known.isEmpty()) {
                ctx.getSource().sendFailure(Component.literal("No player named " + typed + " has joined this server."));
                return 0;
            }
            id = known.get().id();
            name = known.get().name();
        }

        // Suggestions leave out the caller but they can still type their own name, and either
        // lookup path can return their UUID.
        if (id.equals(me.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("You can't block yourself."));
            return 0;
        }
        // add returns false and saves nothing when the UUID is already present; the stored name is
        // the profile spelling, not the typed text.
        if (!BlockedPlayers.add(me, id, name)) {
            ctx.getSource().sendFailure(Component.literal(name + " is already on your block list."));
            return 0;
        }
        msg(me, "Blocked " + name + ". They can no longer send you friend requests, squad invites or whispers.");
        return 1;
    }

    private static int remove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        String typed = StringArgumentType.getString(ctx, "player");

        // Compares the typed text with each stored display name, ignoring case, so "STEVE" finds
        // "Steve" even when that player is offline.
        UUID id = BlockedPlayers.resolveOnList(me, typed);
        if (id == null) {
            ctx.getSource().sendFailure(Component.literal(typed + " is not on your block list."));
            return 0;
        }
        // Capture the display name *before* removing: removal drops the stored name.
        String name = BlockedPlayers.nameOf(me, id);
        // The result is not checked, because resolveOnList has just shown the UUID is on the list.
        BlockedPlayers.remove(me, id);
        msg(me, "Unblocked " + name + ". They can send you friend requests, squad invites and whispers again.");
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        // Already sorted by BlockedPlayers.names and never null.
        List<String> names = BlockedPlayers.names(me);
        if (names.isEmpty()) {
            msg(me, "Your block list is empty.");
            return 1;
        }
        // With two entries this prints "Blocked (2): alex, Bob".
        msg(me, "Blocked (" + names.size() + "): " + String.join(", ", names));
        return 1;
    }

    private static int clear(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        int cleared = BlockedPlayers.clear(me);
        // An empty list still counts as success; clearing 1 prints "1 player can", clearing 3
        // prints "3 players can".
        msg(me, cleared == 0 ? "Your block list is already empty."
                : "Cleared your block list. " + cleared + (cleared == 1 ? " player can" : " players can") + " reach you again.");
        return 1;
    }

    private static void msg(ServerPlayer p, String text) {
        // False sends the text to chat rather than the action-bar overlay.
        p.sendSystemMessage(Component.literal(text), false);
    }
}
