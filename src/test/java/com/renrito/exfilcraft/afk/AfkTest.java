/*
 * Drives the AFK feature through real commands, chat packets and server ticks on the shared host.
 * Players log in with unique names; tests read the state from the AFK settings attachment, the
 * text each player received, and the status payloads sent to clients. The idle tests move the
 * overworld's game time forward by whole timeout spans instead of ticking that long, so the
 * auto-away check sees the elapsed time at the next tick. Counts of translated lines show that a
 * notice or reply went out exactly once.
 */
package com.renrito.exfilcraft.afk;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.AfkSettingsData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** /exfilcraft afk enable|disable|message, auto-away on idle and the reply to a mention in chat. */
class AfkTest {
    /**
     * One host for the whole class; each test logs in its own players, so state does not carry
     * between tests.
     */
    private final Host host = Host.shared();

    /**
     * Counts only messages whose whole plain text equals the given text, so a reply embedded in a
     * longer line is not counted.
     */
    private static long count(ServerPlayer p, String text) {
        return p.getReceivedMessages().stream().map(Component::getString).filter(text::equals).count();
    }

    /**
     * Renders a translation key with arguments to plain text, to compare against what players
     * received.
     */
    private static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    private void chat(ServerPlayer sender, String text) {
        // Feeds the text through the connection's own chat handler, just as a client's chat packet
        // arrives.
        sender.connection.handleChat(new ServerboundChatPacket(text));
        host.tick(); // the reply is queued on the server
    }

    @Test
    void enableAndDisableSetTheManualFlag() {
        ServerPlayer p = host.login("afkToggle", false);
        // host.run returns the command's result; 1 here marks success and 0 marks a rejected
        // command, as the message test below shows.
        assertEquals(1, host.run(p, "exfilcraft afk enable"));
        AfkSettingsData d = ModAttachments.getAfkSettings(p);
        assertTrue(d.enabled);
        // autoSet false marks the AFK as set by hand, which chat does not clear (see
        // optedOutOrManualAfkIsLeftAlone).
        assertFalse(d.autoSet);
        assertEquals(1, count(p, tr("exfilcraft.afk.enabled")));
        assertEquals(1, host.run(p, "exfilcraft afk disable"));
        assertFalse(ModAttachments.getAfkSettings(p).enabled);
        assertEquals(1, count(p, tr("exfilcraft.afk.disabled")));
    }

    @Test
    void customMessageIsTrimmedAndUsedAsReply() {
        ServerPlayer p = host.login("afkMsg", false);
        // The extra spaces before and after the text are meant to be dropped, and the comma and
        // inner words kept.
        assertEquals(1, host.run(p, "exfilcraft afk message   gone fishing, back soon  "));
        assertEquals("gone fishing, back soon", ModAttachments.getAfkSettings(p).customMessage);
        assertNull(AfkReply.textFor(p), "no reply while not AFK");
        host.run(p, "exfilcraft afk enable");
        assertEquals("gone fishing, back soon", AfkReply.textFor(p).getString());
        // With no text after "message" the command fails and returns 0.
        assertEquals(0, host.run(p, "exfilcraft afk message"), "the message is required");
    }

    @Test
    void idlePlayerIsMarkedAwayAfterTimeoutAndActivityClearsIt() {
        ServerPlayer p = host.login("afkIdle", false);
        ServerLevel ow = host.server().overworld();
        host.tick();
        // Minutes to ticks at 20 per second: a setting of 5 gives 5 * 60 * 20 = 6000 ticks.
        long timeout = ExfilCraftConfig.AFK_AUTO_AWAY_MINUTES.get() * 60L * 20L;
        // Jumps to two ticks short of the timeout, so the next tick still finds the player under
        // it; the +2 below pushes past it.
        ow.setGameTime(ow.getGameTime() + timeout - 2);
        host.tick();
        assertFalse(AfkReply.isAfk(p), "not yet idle long enough");
        ow.setGameTime(ow.getGameTime() + 2);
        host.tick();
        AfkSettingsData d = ModAttachments.getAfkSettings(p);
        // Both flags set means an automatic away, as opposed to the manual one in the first test.
        assertTrue(d.enabled && d.autoSet);
        assertEquals(1, count(p, tr("exfilcraft.afk.auto.enabled")));
        // Chatting counts as activity and must clear an away set automatically, with its own
        // notice.
        chat(p, "back");
        assertFalse(AfkReply.isAfk(p));
        assertEquals(1, count(p, tr("exfilcraft.afk.auto.cleared")));
    }

    @Test
    void optedOutOrManualAfkIsLeftAlone() {
        ServerPlayer out = host.login("afkOptOut", false), manual = host.login("afkManual", false);
        AfkSettingsData d = ModAttachments.getAfkSettings(out);
        // Turning off the opt-in is written back with setData so the attachment the server reads
        // holds the change.
        d.autoAwayOptIn = false;
        out.setData(ModAttachments.AFK_SETTINGS.get(), d);
        host.run(manual, "exfilcraft afk enable");
        host.tick();
        ServerLevel ow = host.server().overworld();
        // One second (20 ticks) past the timeout, so the opted-out player would be marked if the
        // opt-out were not honoured.
        ow.setGameTime(ow.getGameTime() + ExfilCraftConfig.AFK_AUTO_AWAY_MINUTES.get() * 60L * 20L + 20);
        host.tick();
        assertFalse(AfkReply.isAfk(out));
        chat(manual, "still here");
        assertTrue(AfkReply.isAfk(manual), "chat never clears an AFK set by command");
    }

    @Test
    void wholeWordMentionOfAfkPlayerBroadcastsReplyOncePerCooldown() {
        ServerPlayer afk = host.login("afkMention", false), other = host.login("afkCaller", false);
        host.run(afk, "exfilcraft afk enable");
        // The default reply carries the AFK player's name; the caller is expected to receive it.
        String reply = tr("exfilcraft.afk.default", "afkMention");
        // The name only appears inside a longer word here, which must not count as a mention.
        chat(other, "where is afkMentionX?");
        assertEquals(0, count(other, reply), "a longer word is no mention");
        // Upper case and punctuation around the name still count as a whole-word mention.
        chat(other, "hey AFKMENTION, you there?");
        assertEquals(1, count(other, reply));
        chat(other, "afkMention!!");
        assertEquals(1, count(other, reply), "5 s cooldown");
        ServerLevel ow = host.server().overworld();
        // 100 ticks are 5 seconds at 20 ticks per second, which clears the cooldown before the
        // next mention.
        ow.setGameTime(ow.getGameTime() + 100);
        chat(other, "afkMention");
        assertEquals(2, count(other, reply));
    }

    @Test
    void whisperBackOnlyFromAfkToSomeoneElse() {
        ServerPlayer afk = host.login("afkWhisper", false), other = host.login("afkWhisperer", false);
        // A player who is not AFK whispers nothing back.
        assertFalse(AfkReply.whisperBack(afk, other));
        host.run(afk, "exfilcraft afk enable");
        // Whispering to yourself never triggers a reply, even while AFK.
        assertFalse(AfkReply.whisperBack(afk, afk));
        int before = other.getReceivedMessages().size();
        assertTrue(AfkReply.whisperBack(afk, other));
        // Exactly one message reaches the whisperer.
        assertEquals(before + 1, other.getReceivedMessages().size());
    }

    @Test
    void onceASecondEveryoneLearnsWhoIsAfkAndTheAfkEffectFollowsTheFlag() {
        ServerPlayer afk = host.login("afkBroadcast", false), other = host.login("afkListener", false);
        host.run(afk, "exfilcraft afk enable");
        // 20 ticks cover one second, so at least one status broadcast goes out.
        for (int i = 0; i < 20; i++) host.tick();
        // Collects the AFK sets of every status payload the other player received, in arrival
        // order, so the last one is the newest broadcast.
        var lists = other.getReceivedPayloads().stream()
                .filter(com.renrito.exfilcraft.network.AfkStatusPayload.class::isInstance)
                .map(x -> ((com.renrito.exfilcraft.network.AfkStatusPayload) x).afk()).toList();
        assertTrue(lists.get(lists.size() - 1).contains(afk.getUUID()), lists.toString());
        assertTrue(afk.hasEffect(com.renrito.exfilcraft.registry.ModEffects.AFK));
        host.run(afk, "exfilcraft afk disable");
        for (int i = 0; i < 20; i++) host.tick();
        // Another second of ticks after disable is enough for the effect to be removed.
        assertFalse(afk.hasEffect(com.renrito.exfilcraft.registry.ModEffects.AFK));
    }
}
