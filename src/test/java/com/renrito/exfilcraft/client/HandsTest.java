package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The user's hands from the client start: typed chat lines, and the vanilla commands that move and equip them. */
class HandsTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    private static List<String> said() {
        return client().serverPlayer().getReceivedMessages().stream().map(Component::getString).toList();
    }

    @Test
    void theOperatorCommandsGiveItemsAndMoveThePlayerFacingWhereTold() {
        leave();
        host().login("handsOperator", true);
        ServerPlayer friend = host().login("handsFriend", false);
        try {
            assertEquals(1, host().run("/give handsOperator minecraft:diamond 70"));
            assertEquals(70, client().serverPlayer().getInventory().countItem(Items.DIAMOND), "a full stack and the rest");
            assertEquals(1, host().run("/tp @s -40 66 0 90 30"));
            LocalPlayer local = Minecraft.getInstance().player;
            assertEquals(new Vec3(-39.5, 66, 0.5), local.position(), "the client follows to the block's middle");
            assertEquals(90F, local.getYRot());
            assertEquals(30F, local.getXRot());
            assertEquals(1, host().run("/tp handsFriend"));
            assertSame(friend.level(), client().serverPlayer().level());
            assertEquals(friend.position(), client().serverPlayer().position());
        } finally {
            host().logout(friend);
        }
    }

    @Test
    void aChatLineNamingAnAfkPlayerGetsTheirAutoReply() {
        join("handsChatter");
        ServerPlayer away = host().login("handsAway", false);
        try {
            host().run("@handsAway /exfilcraft afk message gone fishing");
            host().run("@handsAway /exfilcraft afk enable");
            assertEquals(1, host().run("!chat is handsAway around?"));
            host().tick(); // the reply is queued on the server
            assertTrue(said().contains("<handsChatter> is handsAway around?"), said().toString());
            assertTrue(said().contains("gone fishing"), "the AFK player's reply: " + said());
        } finally {
            host().logout(away);
        }
    }
}
