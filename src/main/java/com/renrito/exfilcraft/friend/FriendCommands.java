/*
 * Registers the `/exfilcraft friend` command tree when commands are registered, and handles each
 * subcommand by checking the config gate, resolving the calling player, then reading or changing
 * friendship state through FriendManager and replying in chat. A request is stored as a
 * FriendRequest whose expiry is measured in overworld game ticks. Accept and decline both consume
 * the pending request through takeRequest. Accept then adds the friendship, grants the advancement
 * to both players, caches both names and refreshes both open shops. sendFriendRequest runs the
 * same checks as the add command but sends no reply to the requester.
 */
package com.renrito.exfilcraft.friend;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.blocklist.BlockedPlayers;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.ServerPayloadHandlers;
import com.renrito.exfilcraft.util.RequestChime;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /exfilcraft friend ...} subcommands for managing the
 * friendship list.
 *
 * <ul>
 *   <li>{@code friend add <player>} — fires a request; the target must
 *       accept before the friendship becomes mutual.</li>
 *   <li>{@code friend accept <player>} — accept a pending request.</li>
 *   <li>{@code friend decline <player>} — reject a pending request.</li>
 *   <li>{@code friend remove <playername>} — drop from friend list.</li>
 *   <li>{@code friend list} — show current friends.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class FriendCommands {

    private FriendCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // add, accept and decline take an EntityArgument player, so the other party must be
        // online. remove takes a plain single word so that a friend who is offline can still be
        // named. list takes no argument.
        d.register(Commands.literal("exfilcraft")
                .then(Commands.literal("friend")
                        .then(Commands.literal("add")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(FriendCommands::add)))
                        .then(Commands.literal("accept")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(FriendCommands::accept)))
                        .then(Commands.literal("decline")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(FriendCommands::decline)))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(FriendCommands::remove)))
                        .then(Commands.literal("list").executes(FriendCommands::list))));
    }

    /**
     * Every handler calls this first and returns 0 when it fails, so a disabled server replies the
     * same way before any player lookup happens.
     */
    private static boolean enabled(CommandSourceStack src) {
        if (ExfilCraftConfig.FRIEND_ENABLED.get()) return true;
        src.sendFailure(Component.literal("Friends are disabled on this server."));
        return false;
    }

    /**
     * The false overlay flag puts the text in chat rather than on the action bar.
     */
    private static void msg(ServerPlayer p, String text) {
        p.sendSystemMessage(Component.literal(text), false);
    }

    /**
     * Sends a friend request without going through Brigadier parsing.
     * Produces the same outcome as {@link #add(CommandContext)} but sends
     * no feedback to the requester. Returns {@code true} iff a
     * pending request was actually created.
     */
    public static boolean sendFriendRequest(final ServerPlayer requester,
                                            final ServerPlayer target) {
        // This compares the two ServerPlayer objects by reference. Each rejection returns false
        // without any message, unlike the add command.
        if (target == requester) return false;
        if (FriendManager.areFriends(requester.getUUID(), target.getUUID())) return false;
        if (BlockedPlayers.blocks(target, requester)) return false;
        // Expiry is counted in ticks at 20 per second on the overworld clock, so it stays
        // consistent across dimensions. For example, a 60 second timeout at game time 1000 expires
        // at 2200. This calculation is repeated in add, so the two must be kept in step.
        long expiresAt = requester.level().getServer().overworld().getGameTime()
                + ExfilCraftConfig.FRIEND_REQUEST_TIMEOUT_SECONDS.get() * 20L;
        FriendManager.putRequest(new FriendRequest(requester.getUUID(), target.getUUID(), expiresAt));
        sendRequestPrompt(target, requester);
        return true;
    }

    /** Emit the chat prompt with styled accept/decline buttons for
     *  {@code target} about {@code requester}'s pending request. */
    private static void sendRequestPrompt(final ServerPlayer target,
                                          final ServerPlayer requester) {
        // The button commands embed the requester's current name. Their player argument resolves
        // only online players, so a click works only while the requester is online under that
        // name.
        String reqName = requester.getGameProfile().name();
        Component accept = Component.literal(" [\u2713 Accept]")
                .withStyle(s -> s.withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent.RunCommand(
                                "/exfilcraft friend accept " + reqName))
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal("Become friends with " + reqName))));
        Component decline = Component.literal(" [\u2717 Decline]")
                .withStyle(s -> s.withColor(ChatFormatting.RED)
                        .withClickEvent(new ClickEvent.RunCommand(
                                "/exfilcraft friend decline " + reqName))
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal("Decline " + reqName))));
        target.sendSystemMessage(Component.literal(reqName + " wants to be your friend.")
                .append(accept)
                .append(decline), false);
        // The target hears the incoming chime and the requester hears the sent chime.
        RequestChime.playIncoming(target);
        RequestChime.playSent(requester);
    }

    /** Refresh the open shop menu of each given player. */
    private static void refreshShops(ServerPlayer... players) {
        // Each player's open shop is refreshed after their friendship state changes.
        for (ServerPlayer p : players) {
            ServerPayloadHandlers.refreshOpenShop(p);
        }
    }

    /**
     * Returns 1 on success and 0 on every rejection. Brigadier treats the returned value as the
     * command's result.
     */
    private static int add(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!enabled(ctx.getSource())) return 0;
        // Throws CommandSyntaxException when the command is run by a non-player source such as the
        // console.
        ServerPlayer requester = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        if (target == requester) {
            ctx.getSource().sendFailure(Component.literal("You can't friend yourself."));
            return 0;
        }
        if (FriendManager.areFriends(requester.getUUID(), target.getUUID())) {
            ctx.getSource().sendFailure(Component.literal(
                    "You're already friends with " + target.getGameProfile().name() + "."));
            return 0;
        }
        // The argument order here matches the check in sendFriendRequest.
        if (BlockedPlayers.blocks(target, requester)) {
            // Tell the requester that *something* went wrong without
            // revealing which rule fired.
            ctx.getSource().sendFailure(Component.literal("Couldn't send the request."));
            return 0;
        }
        long expiresAt = requester.level().getServer().overworld().getGameTime()
                + ExfilCraftConfig.FRIEND_REQUEST_TIMEOUT_SECONDS.get() * 20L;
        FriendManager.putRequest(new FriendRequest(requester.getUUID(), target.getUUID(), expiresAt));
        sendRequestPrompt(target, requester);
        msg(requester, "Friend request sent to " + target.getGameProfile().name() + ".");
        return 1;
    }

    private static int accept(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!enabled(ctx.getSource())) return 0;
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        ServerPlayer requester = EntityArgument.getPlayer(ctx, "player");
        // The request was stored as (requester, target), but it is looked up here with the
        // accepting player first and the requester second. If takeRequest returns null, no
        // friendship is created.
        FriendRequest r = FriendManager.takeRequest(me.getUUID(), requester.getUUID());
        if (r == null) {
            ctx.getSource().sendFailure(Component.literal(
                    "No pending friend request from " + requester.getGameProfile().name() + "."));
            return 0;
        }
        FriendManager.addFriendship(me.getUUID(), requester.getUUID());
        // Both participants earn the friendship advancement.
        Achievements.grant(me, "market/friends_in_low_places");
        Achievements.grant(requester, "market/friends_in_low_places");
        // Cache both names for offline removal later.
        FriendManager.recordName(me.getUUID(), me.getGameProfile().name());
        // These cached names let remove resolve an offline friend by name, and let remove and list
        // display that friend's name through nameOf.
        FriendManager.recordName(requester.getUUID(), requester.getGameProfile().name());
        msg(me, "You are now friends with " + requester.getGameProfile().name() + ".");
        msg(requester, me.getGameProfile().name() + " accepted your friend request.");
        // Both players' shops are refreshed, whether or not they currently have one open.
        refreshShops(me, requester);
        return 1;
    }

    private static int decline(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!enabled(ctx.getSource())) return 0;
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        ServerPlayer requester = EntityArgument.getPlayer(ctx, "player");
        // Decline consumes the pending request exactly as accept does, but creates no friendship
        // and grants nothing.
        FriendRequest r = FriendManager.takeRequest(me.getUUID(), requester.getUUID());
        if (r == null) {
            ctx.getSource().sendFailure(Component.literal("No pending friend request to decline."));
            return 0;
        }
        msg(me, "Declined " + requester.getGameProfile().name() + "'s friend request.");
        msg(requester, me.getGameProfile().name() + " declined your friend request.");
        refreshShops(me, requester);
        return 1;
    }

    private static int remove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!enabled(ctx.getSource())) return 0;
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");
        MinecraftServer server = me.level().getServer();
        // Try online first, then cached name lookup for offline removal.
        ServerPlayer onlineTarget = server.getPlayerList().getPlayerByName(name);
        UUID targetId = onlineTarget != null
                ? onlineTarget.getUUID()
                : FriendManager.resolveFriendByName(me.getUUID(), name);
        // An unknown name and a known player who is not a friend get the same failure message.
        if (targetId == null || !FriendManager.areFriends(me.getUUID(), targetId)) {
            ctx.getSource().sendFailure(Component.literal("You're not friends with " + name + "."));
            return 0;
        }
        FriendManager.removeFriendship(me.getUUID(), targetId);
        // The name is looked up after the friendship is removed, so this relies on the name cache
        // still holding the entry.
        msg(me, "Removed " + FriendManager.nameOf(targetId) + " from your friends.");
        // Notify them if online.
        ServerPlayer other = server.getPlayerList().getPlayer(targetId);
        if (other != null) msg(other, me.getGameProfile().name() + " removed you from their friends.");
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!enabled(ctx.getSource())) return 0;
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        MinecraftServer server = me.level().getServer();
        // An empty list still counts as success and returns 1, with a hint on how to add friends.
        List<UUID> friends = FriendManager.friendListSorted(me.getUUID());
        if (friends.isEmpty()) {
            msg(me, "You have no friends yet. Use /exfilcraft friend add <player>.");
            return 1;
        }
        // With one online friend and one offline friend the message reads "Friends (2):" followed
        // by one indented line per friend, the second line ending in " (offline)".
        StringBuilder sb = new StringBuilder("Friends (" + friends.size() + "):");
        for (UUID u : friends) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            // An online friend's name comes from their live profile. An offline friend's name
            // comes from the name cached at accept time.
            String name = p != null ? p.getGameProfile().name() : FriendManager.nameOf(u);
            sb.append("\n  ").append(name).append(p != null ? "" : " (offline)");
        }
        msg(me, sb.toString());
        return 1;
    }
}
