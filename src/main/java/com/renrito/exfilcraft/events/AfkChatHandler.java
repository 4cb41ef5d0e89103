package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.afk.AfkAutoAway;
import com.renrito.exfilcraft.afk.AfkReply;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;

/**
 * Watches every chat message. Two jobs:
 *
 * <ol>
 *   <li>Any real chat resets the sender's AFK auto-away timer.</li>
 *   <li>If the message <b>mentions</b> the name of an AFK player, that
 *       player's AFK message is sent into chat — at most once per cooldown
 *       window per AFK player, so spamming a name can't fill the chat.</li>
 * </ol>
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class AfkChatHandler {

    private AfkChatHandler() {}

    /** Don't send the same AFK player's reply twice inside this many ticks. */
    private static final long COOLDOWN_TICKS = 100L; // 5 sec

    /** AFK player UUID → overworld-clock tick of the last reply sent for them. */
    private static final Map<UUID, Long> LAST_REPLY = new HashMap<>();

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();
        if (sender == null) return;
        MinecraftServer server = sender.level().getServer();
        if (server == null) return;

        String message = event.getRawText();
        // An empty message returns before markActive, so it neither resets the sender's timer nor
        // triggers replies.
        if (message == null || message.isEmpty()) return;

        // One overworld clock serves both markActive and LAST_REPLY, so the cooldown compares
        // ticks the same way whichever dimension the sender is in.
        long now = server.overworld().getGameTime();

        // 1) Any chat counts as the sender being active — reset their auto-away timer.
        AfkAutoAway.markActive(sender, now);

        // 2) Check every OTHER online player: is the message about them, and are they AFK?
        for (ServerPlayer candidate : server.getPlayerList().getPlayers()) {
            if (candidate == sender) continue;          // don't reply to your own name (or your own message)
            if (!AfkReply.isAfk(candidate)) continue;
            // The cheaper AFK test runs first, so the pattern is compiled only for players who are
            // actually AFK.
            if (!mentions(message, candidate.getGameProfile().name())) continue;

            // Cool-down so one AFK name can't be spammed into a reply storm.
            Long last = LAST_REPLY.get(candidate.getUUID());
            // Example: a reply at tick 1000 blocks mentions up to tick 1099; a mention at tick
            // 1100 replies again.
            if (last != null && (now - last) < COOLDOWN_TICKS) continue;

            Component reply = AfkReply.textFor(candidate);
            if (reply == null) continue;

            // Stamped only once a reply is queued, so a null reply text starts no cooldown.
            LAST_REPLY.put(candidate.getUUID(), now);
            // Broadcast outside of the ServerChatEvent dispatch so we don't
            // re-enter the chat pipeline from inside its own handler.
            server.execute(() -> server.getPlayerList().broadcastSystemMessage(reply, false));
        }
    }

    /**
     * Whole-word, case-insensitive check: does {@code text} contain {@code name}
     * as a standalone token (not as a substring of a longer word)?
     */
    private static boolean mentions(String text, String name) {
        // An empty quoted name would match at any spot not beside a word character, making nearly
        // every message a mention.
        if (name.isEmpty()) return false;
        // Lookarounds on [A-Za-z0-9_] so the name doesn't match inside a longer
        // word but does match when followed by punctuation or whitespace.
        Pattern p = Pattern.compile("(?<![A-Za-z0-9_])" + Pattern.quote(name) + "(?![A-Za-z0-9_])",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        return m.find();
    }
}
