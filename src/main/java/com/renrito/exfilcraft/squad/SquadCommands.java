/*
 * Builds the squad command tree under exfilcraft squad and the squadmsg chat shortcut, and runs
 * each subcommand against SquadManager state. Every handler reached from the tree first checks the
 * squad config flag, then resolves the calling player and validates membership, leadership,
 * capacity, friendship and block rules before changing anything. Joining is a two-step handshake:
 * join or add stores a SquadRequest with a game-tick expiry and sends the target a clickable
 * prompt, and the accept or decline subcommand later consumes that request. Membership changes are
 * announced to online members, and the affected players are relocated, get their game mode
 * re-evaluated through SquadHome, or have their open shops refreshed.
 */
package com.renrito.exfilcraft.squad;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.blocklist.BlockedPlayers;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.SquadSettingsData;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.network.ServerPayloadHandlers;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.util.RequestChime;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /exfilcraft squad …} and the {@code /squadmsg} shortcut.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SquadCommands {

    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private SquadCommands() {}

    /**
     * Called by NeoForge when commands are registered. Each player argument uses
     * EntityArgument.player(), so it must resolve to exactly one online player or Brigadier
     * rejects the command before the handler runs. Handlers return 1 on success and 0 on a refused
     * action.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("squad")
                        .then(Commands.literal("join")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(SquadCommands::join)))
                        .then(Commands.literal("add")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(SquadCommands::add)))
                        .then(Commands.literal("accept")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(SquadCommands::accept)))
                        .then(Commands.literal("decline")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(SquadCommands::decline)))
                        .then(Commands.literal("kick")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(SquadCommands::kick)))
                        .then(Commands.literal("leave")
                                .executes(SquadCommands::leave))
                        .then(Commands.literal("disband")
                                .executes(SquadCommands::disband))
                        .then(Commands.literal("adventure")
                                .then(Commands.literal("on")
                                        .executes(ctx -> setAdventure(ctx.getSource(), true)))
                                .then(Commands.literal("off")
                                        .executes(ctx -> setAdventure(ctx.getSource(), false))))
                        // /exfilcraft squad ready <mapId> — mark this player ready for the map.
                        .then(Commands.literal("ready")
                                .then(Commands.argument("map", StringArgumentType.word())
                                        .executes(ctx -> readyOrSkip(ctx, true))))
                        // /exfilcraft squad skip <mapId> — skip the map.
                        .then(Commands.literal("skip")
                                .then(Commands.argument("map", StringArgumentType.word())
                                        .executes(ctx -> readyOrSkip(ctx, false))))
                        .then(Commands.literal("list")
                                .executes(SquadCommands::list))));

        // Registered as its own root so it can be typed without the exfilcraft prefix. The greedy
        // string takes the rest of the input, spaces included.
        event.getDispatcher().register(Commands.literal("squadmsg")
                .then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(SquadCommands::squadMsg)));
    }

    /**
     * Builds one chat line and sends it to every online member of the sender's squad, including
     * the sender; offline members are skipped.
     */
    private static int squadMsg(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!enabled(ctx.getSource())) return 0;
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        Squad squad = SquadManager.squadOf(me.getUUID());
        if (squad == null) {
            ctx.getSource().sendFailure(Component.literal("You're not in a squad."));
            return 0;
        }
        String message = StringArgumentType.getString(ctx, "message");
        // The mask keeps only the low 24 RGB bits and drops any alpha byte, so a value such as
        // 0xFF3366CC becomes 0x3366CC before it reaches TextColor.fromRgb.
        int color = SquadManager.colorOf(me.getUUID()) & 0xFFFFFF;
        String senderName = me.getGameProfile().name();
        Component line = Component.literal("[Squad] " + senderName + " ")
                .withStyle(s -> s.withColor(TextColor.fromRgb(color)))
                .append(Component.literal(message).withStyle(s -> s.withColor(ChatFormatting.WHITE)));
        MinecraftServer server = me.level().getServer();
        for (UUID u : squad.members()) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            if (p != null) p.sendSystemMessage(line, false);
        }
        return 1;
    }

    // ---- Readiness tokens --------------------------------------------------------------------

    /** Routes a {@code /squad ready} / {@code /squad skip} to the shared server handler. */
    private static int readyOrSkip(CommandContext<CommandSourceStack> ctx, boolean ready) throws CommandSyntaxException {
        // The ready and skip subcommands share this body, and the flag picks the handler. The map
        // id is a single word token.
        if (!enabled(ctx.getSource())) return 0;
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        String mapId = StringArgumentType.getString(ctx, "map");
        MinecraftServer server = p.level().getServer();
        // Returns 0 quietly if the player's level reports no server.
        if (server == null) return 0;
        boolean handled = ready
                ? ServerPayloadHandlers.squadReady(server, p, mapId)
                : ServerPayloadHandlers.squadSkip(server, p, mapId);
        // When no ready-up matches, the player only gets a notice, and the command still returns
        // 1.
        if (!handled) msg(p, "There's no squad ready-up to respond to.");
        return 1;
    }

    // ---- Plumbing ----------------------------------------------------------------------------

    private static boolean enabled(CommandSourceStack src) {
        // The failure message is sent here, so callers only need to return 0 when this returns
        // false.
        if (ExfilCraftConfig.SQUAD_ENABLED.get()) return true;
        src.sendFailure(Component.literal("Squads are disabled on this server."));
        return false;
    }

    private static void msg(ServerPlayer p, String text) {
        p.sendSystemMessage(Component.literal(text), false);
    }

    /** Refreshes the open trader shop, if any, of each given player. */
    private static void refreshShops(ServerPlayer... players) {
        // Called with both sides of a request after it is accepted or declined.
        for (ServerPlayer p : players) {
            ServerPayloadHandlers.refreshOpenShop(p);
        }
    }

    /**
     * Registers a pending squad request and sends the target a clickable prompt.
     *
     * @param leader the squad leader's UUID the request is for
     * @param member the UUID of the player joining that squad
     */
    public static void sendSquadRequest(ServerPlayer requester, ServerPlayer target, UUID leader, UUID member, String sentence) {
        // Expiry is measured in overworld game ticks at 20 ticks per second. For example, a
        // 60-second timeout sent at tick 1000 expires at tick 2200. The 20L literal makes the
        // product a long.
        long expiry = requester.level().getServer().overworld().getGameTime()
                + ExfilCraftConfig.SQUAD_REQUEST_TIMEOUT_SECONDS.get() * 20L;
        // The leader and member fields fix which squad grows. In join they are the target and the
        // requester, and in add they are the requester and the target.
        SquadManager.putRequest(new SquadRequest(requester.getUUID(), target.getUUID(), leader, member, expiry));
        sendRequestPrompt(target, requester, sentence);
    }

    /**
     * Sends a single squad-request prompt to {@code target}: {@code sentence} followed by a clickable
     * [Accept] / [Decline] pair, and plays the request chimes for both sides.
     */
    private static void sendRequestPrompt(ServerPlayer target, ServerPlayer requester, String sentence) {
        // The requester's name is placed inside the click commands, so accepting resolves the
        // requester by name. If that player is offline by then, the player argument fails.
        String reqName = requester.getGameProfile().name();
        Component accept = Component.literal(" [✓ Accept]")
                .withStyle(s -> s.withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent.RunCommand("/exfilcraft squad accept " + reqName))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("Accept " + reqName))));
        Component decline = Component.literal(" [✗ Decline]")
                .withStyle(s -> s.withColor(ChatFormatting.RED)
                        .withClickEvent(new ClickEvent.RunCommand("/exfilcraft squad decline " + reqName))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("Decline " + reqName))));
        target.sendSystemMessage(Component.literal(sentence).append(accept).append(decline), false);
        // Both chimes play for every prompt: the incoming sound for the target and the sent sound
        // for the requester.
        RequestChime.playIncoming(target);
        RequestChime.playSent(requester);
    }

    private static void broadcast(MinecraftServer server, Squad squad, String text) {
        // Only online members are messaged; offline ones are skipped.
        for (UUID u : squad.members()) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            if (p != null) msg(p, text);
        }
    }

    /** Returns true when {@code me} may squad with {@code target} — always when friends are
     *  disabled, otherwise only if they are friends; sends a failure to {@code src} if not. */
    private static boolean requireFriend(CommandSourceStack src, ServerPlayer me, ServerPlayer target) {
        // When the friend feature is off, FriendManager is never consulted.
        if (!ExfilCraftConfig.FRIEND_ENABLED.get()) return true;
        if (FriendManager.areFriends(me.getUUID(), target.getUUID())) {
            return true;
        }
        src.sendFailure(Component.literal("You can only squad up with friends. Add "
                + target.getGameProfile().name() + " to your Friends list first."));
        return false;
    }

    // ---- Commands ----------------------------------------------------------------------------

    /**
     * {@code /squad join <player>} — asks {@code target} to let the caller into their squad.
     * The caller must not be in a squad; the target must be solo or a leader with room.
     */
    private static int join(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!enabled(ctx.getSource())) return 0;
        ServerPlayer requester = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        // Reference equality works here because the argument resolves to the live player entity.
        if (target == requester) {
            ctx.getSource().sendFailure(Component.literal("You can't squad with yourself."));
            return 0;
        }
        if (!requireFriend(ctx.getSource(), requester, target)) return 0;
        if (SquadManager.isInSquad(requester.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("Leave your current squad first."));
            return 0;
        }
        // A solo target is allowed, and so is a target who leads a squad. A target who is a
        // non-leading member is refused.
        if (SquadManager.isInSquad(target.getUUID()) && !SquadManager.isLeader(target.getUUID())) {
            ctx.getSource().sendFailure(Component.literal(target.getGameProfile().name()
                    + " is already in another squad."));
            return 0;
        }
        // Capacity is checked only when the target already leads a squad. With a max size of 4, a
        // squad of 4 is refused. Accept checks it again through addToSquad, because the squad may
        // fill before the prompt is clicked.
        if (SquadManager.isLeader(target.getUUID())) {
            Squad targetSquad = SquadManager.squadOf(target.getUUID());
            if (targetSquad.members().size() >= ExfilCraftConfig.SQUAD_MAX_SIZE.get()) {
                ctx.getSource().sendFailure(Component.literal("That squad is full."));
                return 0;
            }
        }
        // If the target has blocked the requester, no prompt is sent; the requester only
        // gets a generic failure.
        if (BlockedPlayers.blocks(target, requester)) {
            ctx.getSource().sendFailure(Component.literal("Couldn't send the request."));
            return 0;
        }

        // The target becomes the leader and the requester the member, and the prompt goes to the
        // target, who must accept.
        sendSquadRequest(requester, target, target.getUUID(), requester.getUUID(),
                requester.getGameProfile().name() + " wants to join your squad.");
        msg(requester, "Request sent to " + target.getGameProfile().name() + ".");
        return 1;
    }

    /**
     * The invite counterpart of join: the caller invites the target into the caller's squad, or
     * into a new one if the caller is solo.
     */
    private static int add(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!enabled(ctx.getSource())) return 0;
        ServerPlayer requester = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        if (target == requester) {
            ctx.getSource().sendFailure(Component.literal("You can't squad with yourself."));
            return 0;
        }
        if (!requireFriend(ctx.getSource(), requester, target)) return 0;
        // A solo caller may invite; only non-leading members are refused.
        if (SquadManager.isInSquad(requester.getUUID()) && !SquadManager.isLeader(requester.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("Only your squad leader can add players."));
            return 0;
        }
        if (SquadManager.isInSquad(target.getUUID())) {
            ctx.getSource().sendFailure(Component.literal(target.getGameProfile().name() + " is already in a squad."));
            return 0;
        }
        // The size check applies only to an existing squad, because a solo caller has none yet.
        if (SquadManager.isLeader(requester.getUUID())) {
            if (SquadManager.squadOf(requester.getUUID()).members().size() >= ExfilCraftConfig.SQUAD_MAX_SIZE.get()) {
                ctx.getSource().sendFailure(Component.literal("Your squad is full."));
                return 0;
            }
        }

        // Same block-list check as /squad join.
        if (BlockedPlayers.blocks(target, requester)) {
            ctx.getSource().sendFailure(Component.literal("Couldn't send the request."));
            return 0;
        }

        // The requester is the leader and the target the member, the reverse of join.
        sendSquadRequest(requester, target, requester.getUUID(), target.getUUID(),
                requester.getGameProfile().name() + " invited you to their squad.");
        msg(requester, "Invite sent to " + target.getGameProfile().name() + ".");
        return 1;
    }

    private static int accept(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!enabled(ctx.getSource())) return 0;
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        ServerPlayer requester = EntityArgument.getPlayer(ctx, "player");
        MinecraftServer server = me.level().getServer();

        // The accepting player is the request's target, so the lookup uses that player plus the
        // named requester. Taking the request removes it, so a failed add still leaves no pending
        // request behind.
        SquadRequest r = SquadManager.takeRequest(me.getUUID(), requester.getUUID());
        if (r == null) {
            ctx.getSource().sendFailure(Component.literal("No pending request from " + requester.getGameProfile().name() + "."));
            return 0;
        }
        // Passing the max size lets addToSquad refuse a full squad atomically rather than relying
        // on the earlier check.
        boolean joined = SquadManager.addToSquad(r.leader(), r.member(), ExfilCraftConfig.SQUAD_MAX_SIZE.get());

        // The achievement goes to whoever accepts: the leader in the join flow and the new member
        // in the add flow.
        if (joined) Achievements.grant(me, "market/squad_up");
        if (!joined) {
            // The request is consumed either way, so refresh both players' open shops.
            refreshShops(me, requester);
            ctx.getSource().sendFailure(Component.literal("That squad is full."));
            return 0;
        }
        Squad squad = SquadManager.squadOf(r.leader());
        // The new member can be the requester rather than the accepting player, so it is looked up
        // by UUID and may be offline. In that case the broadcast says "A player".
        ServerPlayer newMember = server.getPlayerList().getPlayer(r.member());
        if (squad != null) {
            String name = newMember != null ? newMember.getGameProfile().name() : "A player";
            broadcast(server, squad, name + " joined the squad.");
        }
        // The new member's home island changed, so re-evaluate their game mode.
        if (newMember != null) SquadHome.refreshGameMode(newMember);
        refreshShops(me, requester);
        return 1;
    }

    private static int decline(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!enabled(ctx.getSource())) return 0;
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        ServerPlayer requester = EntityArgument.getPlayer(ctx, "player");

        // Declining also consumes the request, so it can no longer be accepted. Membership is
        // unchanged.
        SquadRequest r = SquadManager.takeRequest(me.getUUID(), requester.getUUID());
        if (r == null) {
            ctx.getSource().sendFailure(Component.literal("No pending request to decline."));
            return 0;
        }
        msg(me, "Declined " + requester.getGameProfile().name() + "'s request.");
        msg(requester, me.getGameProfile().name() + " declined your squad request.");
        refreshShops(me, requester);
        return 1;
    }

    private static int leave(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!enabled(ctx.getSource())) return 0;
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        if (!SquadManager.isInSquad(me.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("You're not in a squad."));
            return 0;
        }
        // disbandInternal repeats the leader check, which passes here.
        if (SquadManager.isLeader(me.getUUID())) {
            // A leader leaving disbands the squad.
            return disbandInternal(ctx);
        }
        MinecraftServer server = me.level().getServer();
        Squad squad = SquadManager.squadOf(me.getUUID());
        // Recipients are copied before removeMember so the remaining members can still be told,
        // and the leaver is excluded because they get their own message.
        Set<UUID> recipients = new HashSet<>();
        if (squad != null) {
            recipients.addAll(squad.members());
            recipients.remove(me.getUUID());
        }
        SquadManager.removeMember(me.getUUID());
        for (UUID u : recipients) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            if (p != null) msg(p, me.getGameProfile().name() + " left the squad.");
        }
        // The leaver is moved and their game mode re-evaluated only after the membership change,
        // so both reflect being squadless.
        SquadHome.relocate(me);
        SquadHome.refreshGameMode(me);
        msg(me, "You left the squad.");
        return 1;
    }

    private static int kick(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!enabled(ctx.getSource())) return 0;
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        // Leadership is checked first, so a non-leader gets this message even when the target is
        // in another squad.
        if (!SquadManager.isLeader(me.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("Only the squad leader can kick."));
            return 0;
        }
        // Kicking yourself is refused; a leader removes themself by leaving or disbanding.
        if (!SquadManager.sameSquad(me.getUUID(), target.getUUID()) || target == me) {
            ctx.getSource().sendFailure(Component.literal("That player isn't in your squad."));
            return 0;
        }
        MinecraftServer server = me.level().getServer();
        // The squad is fetched before the target is removed so the broadcast still has a squad to
        // send to. The kicked player also gets a direct message.
        Squad squad = SquadManager.squadOf(me.getUUID());
        SquadManager.removeMember(target.getUUID());
        if (squad != null) {
            broadcast(server, squad, target.getGameProfile().name() + " was kicked from the squad.");
        }
        msg(target, "You were kicked from the squad.");
        SquadHome.relocate(target);
        SquadHome.refreshGameMode(target);
        return 1;
    }

    private static int disband(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!enabled(ctx.getSource())) return 0;
        return disbandInternal(ctx);
    }

    /**
     * Has no enabled check of its own, since both callers run it first.
     */
    private static int disbandInternal(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        if (!SquadManager.isLeader(me.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("Only the squad leader can disband."));
            return 0;
        }
        MinecraftServer server = me.level().getServer();
        // The member set returned by SquadManager.disband drives the loop. Offline members get no
        // message, relocation or game mode refresh here.
        Set<UUID> members = SquadManager.disband(me.getUUID());
        for (UUID u : members) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            if (p == null) continue;
            msg(p, "The squad was disbanded.");
            SquadHome.relocate(p);
            SquadHome.refreshGameMode(p);
        }
        return 1;
    }

    /**
     * {@code /exfilcraft squad adventure on|off} — toggles whether guests on your home island
     * are put in ADVENTURE rather than SURVIVAL mode. When a leader changes it, the game mode of
     * the other online squad members is re-evaluated right away.
     */
    private static int setAdventure(CommandSourceStack src, boolean on) {
        if (!enabled(src)) return 0;
        ServerPlayer me;
        // A non-player source such as the console just returns 0 with no message.
        try { me = src.getPlayerOrException(); } catch (CommandSyntaxException e) { return 0; }
        // The settings object is changed and then written back with setData, so the new flag is
        // stored on the player's attachment.
        SquadSettingsData data = ModAttachments.getSquadSettings(me);
        data.guestsAdventureMode = on;
        me.setData(ModAttachments.SQUAD_SETTINGS.get(), data);
        msg(me, "Guests on your home island are now in " + (on ? "ADVENTURE" : "SURVIVAL") + " mode.");
        // Apply the change to the leader's online squad-mates immediately.
        if (SquadManager.isLeader(me.getUUID())) {
            MinecraftServer server = me.level().getServer();
            Squad squad = SquadManager.squadOf(me.getUUID());
            if (squad != null) {
                for (UUID u : squad.members()) {
                    ServerPlayer p = server.getPlayerList().getPlayer(u);
                    if (p != null && p != me) SquadHome.refreshGameMode(p);
                }
            }
        }
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!enabled(ctx.getSource())) return 0;
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        Squad squad = SquadManager.squadOf(me.getUUID());
        // Being squadless is reported as information and returns 1 rather than failing.
        if (squad == null) {
            msg(me, "You're not in a squad.");
            return 1;
        }
        MinecraftServer server = me.level().getServer();
        // The header shows current size against the configured maximum, such as "Squad (3/4):".
        StringBuilder sb = new StringBuilder("Squad (" + squad.members().size() + "/" + ExfilCraftConfig.SQUAD_MAX_SIZE.get() + "):");
        for (UUID u : squad.members()) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            // Offline members have no profile here, so they are shown by the first 8 characters of
            // their UUID string.
            String name = p != null ? p.getGameProfile().name() : u.toString().substring(0, 8);
            boolean online = p != null;
            // A star marks the leader, and other rows get two spaces so the names line up.
            sb.append("\n  ").append(u.equals(squad.leader()) ? "★ " : "  ").append(name)
                    .append(online ? "" : " (offline)");
        }
        msg(me, sb.toString());
        return 1;
    }
}
