/*
 * Tests the whisper shorthand and the @-mention dropdown against a connection whose player list
 * the test fills in. `joinOnline` joins, installs a connection listing the given names, and builds
 * the local player on that connection. Whisper tests then read the commands that connection
 * recorded. Mention tests drive a `PlayerMentionAutocomplete` over an `EditBox` with `update`, key
 * presses and clicks, then check the box's text and cursor. After each test the connection is
 * removed before logout, so no player list or sent commands carry over.
 */
package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * The chat helpers the chat-screen hook hands its input to (the hook itself is a mixin, not applied here): the
 * whisper shorthand and the @-mention dropdown, against the connection's player list.
 */
class ChatShorthandTest {

    @AfterEach
    void leaveClient() {
        Minecraft.getInstance().setConnection(null);
        ClientHarness.leave();
    }

    /** Joins with a connection listing the given online names; returns that connection. */
    private static ClientPacketListener joinOnline(String name, String... online) {
        join(name);
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener conn = new ClientPacketListener();
        // Each name gets a fresh random UUID; only the names are matched against the typed text.
        for (String n : online) conn.addPlayerInfo(new PlayerInfo(new GameProfile(UUID.randomUUID(), n)));
        mc.setConnection(conn);
        // The local player is built on the same connection, so the commands it sends are recorded
        // in `sentCommands`.
        mc.player = new LocalPlayer(mc.level, new GameProfile(UUID.randomUUID(), name), conn);
        return conn;
    }

    @Test
    void whisperToOnlinePlayerBecomesMsgCommandWithTheirExactName() {
        ClientPacketListener conn = joinOnline("whisperOnline", "Steve", "Alex");
        Minecraft mc = Minecraft.getInstance();
        assertTrue(WhisperShorthand.handle(mc, "@Steve meet at the gate"));
        // "@alex" finds Alex regardless of case; the command uses the listed spelling and drops
        // the surrounding spaces of the body.
        assertTrue(WhisperShorthand.handle(mc, "@alex  hi "));
        assertEquals(List.of("msg Steve meet at the gate", "msg Alex hi"), conn.sentCommands());
    }

    @Test
    void unknownNameIsSwallowedButEveryoneAndNonShorthandPassThrough() {
        ClientPacketListener conn = joinOnline("whisperOther", "Steve");
        Minecraft mc = Minecraft.getInstance();
        // True means the input was consumed. A name nobody online has is still consumed, yet no
        // command goes out, as the empty command list at the end shows.
        assertTrue(WhisperShorthand.handle(mc, "@Stvee typo here"), "a mistyped whisper must not go out as chat");
        // False means the text goes on as ordinary chat. That covers @everyone, a name with no
        // body or a whitespace-only body, an @ not at the start, and a space right after the @.
        assertFalse(WhisperShorthand.handle(mc, "@everyone look"));
        assertFalse(WhisperShorthand.handle(mc, "@Steve"), "no body to whisper");
        assertFalse(WhisperShorthand.handle(mc, "@Steve   "));
        assertFalse(WhisperShorthand.handle(mc, "hello @Steve there"));
        assertFalse(WhisperShorthand.handle(mc, "@ Steve hi"));
        assertEquals(List.of(), conn.sentCommands());
    }

    private static EditBox input(String text) {
        EditBox box = new EditBox(Minecraft.getInstance().font, 4, 200, 300, 12, Component.literal("chat"));
        // Gives the box room for any test text.
        box.setMaxLength(256);
        box.setValue(text);
        return box;
    }

    @Test
    void mentionDropdownOffersSortedPrefixMatchesAndInsertsTheChosenName() {
        joinOnline("mentionPick", "Steve", "stan", "Alex");
        // The prefix "st" matches Steve and stan regardless of case, but not Alex.
        EditBox box = input("hi @st");
        var menu = new PlayerMentionAutocomplete(Minecraft.getInstance(), box, Minecraft.getInstance().font);
        menu.update();
        // Down moves the selection from the first row to the second, and Tab inserts the selected
        // name.
        assertTrue(menu.keyPressed(GLFW.GLFW_KEY_DOWN));
        assertTrue(menu.keyPressed(GLFW.GLFW_KEY_TAB));
        // stan comes first, so the order is not plain case-sensitive string order, in which
        // upper-case Steve would sort ahead.
        assertEquals("hi @Steve ", box.getValue(), "stan sorts before Steve; Down picks Steve");
        // 10 is the length of "hi @Steve ", so the cursor sits after the inserted name and its
        // trailing space.
        assertEquals(10, box.getCursorPosition());
        assertFalse(menu.keyPressed(GLFW.GLFW_KEY_ENTER), "the dropdown is gone after inserting");
    }

    @Test
    void mentionDropdownClickPicksRowAndEscapeOrEmailStyleShowNothing() {
        joinOnline("mentionClick", "Steve", "Stan");
        EditBox box = input("@S");
        var menu = new PlayerMentionAutocomplete(Minecraft.getInstance(), box, Minecraft.getInstance().font);
        menu.update();
        // The rows are taken as 12 pixels high, with two rows stacked above the box and a 1-pixel
        // gap. top is the first row's upper edge, so top + 12 + 1 falls in the second row, Steve,
        // after Stan.
        int top = box.getY() - 1 - 2 * 12;
        assertTrue(menu.mouseClicked(box.getX() + 1, top + 12 + 1, 0));
        assertEquals("@Steve ", box.getValue());

        box.setValue("@S");
        menu.update();
        // Escape takes the key and closes the dropdown; Enter then goes unhandled and the text
        // stays as typed.
        assertTrue(menu.keyPressed(GLFW.GLFW_KEY_ESCAPE));
        assertFalse(menu.keyPressed(GLFW.GLFW_KEY_ENTER));
        assertEquals("@S", box.getValue());

        box.setValue("mail@St");
        menu.update();
        assertFalse(menu.keyPressed(GLFW.GLFW_KEY_ENTER), "an @ right after a name character is no mention");
        box.setValue("@Zed");
        menu.update();
        assertFalse(menu.keyPressed(GLFW.GLFW_KEY_TAB), "no online name matches");
    }
}
