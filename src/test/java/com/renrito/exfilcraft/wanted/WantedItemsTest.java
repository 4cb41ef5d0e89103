/*
 * Checks the two wanted items, contracts and heads: the Info that WantedContract and WantedHead
 * store on a stack and read back, the defaults their codecs fill in, and when WantedManager still
 * honours a contract. A contract is sealed with the target's listing serial at creation time. It
 * keeps binding while that listing is raised, but not after a clear followed by a fresh listing.
 * The tests use the shared Host server.
 */
package com.renrito.exfilcraft.wanted;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.example.Host;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Wanted contract and head items: their data, codecs, and when a contract still binds. */
class WantedItemsTest {
    private final Host host = Host.shared();
    private final MinecraftServer server = host.server();

    @Test
    void contractBindsOnlyToTheListingItWasSealedAgainst() {
        ServerPlayer t = host.login("contractTarget", false);
        WantedManager.setLevel(server, t.getUUID(), "contractTarget", 2);
        // The serial is read after the listing exists, so the contract carries that listing's
        // serial.
        int serial = WantedManager.currentSerial(server, t.getUUID());
        ItemStack c = WantedContract.create(t.getUUID(), "contractTarget", serial);
        WantedContract.Info info = WantedContract.infoOf(c);
        assertEquals(new WantedContract.Info(t.getUUID(), "contractTarget", serial), info);
        assertTrue(WantedManager.contractBinds(server, info));
        WantedManager.setLevel(server, t.getUUID(), "contractTarget", 3);
        assertTrue(WantedManager.contractBinds(server, info), "a raise keeps the listing");
        // Clearing and relisting creates a new listing with a new serial, so the sealed contract
        // stops binding even though the target is Wanted again.
        WantedManager.clear(server, t.getUUID());
        WantedManager.setLevel(server, t.getUUID(), "contractTarget", 1);
        assertFalse(WantedManager.contractBinds(server, info), "a new listing has a new serial");
        // An Info with another name and serial 0 does not bind either.
        assertFalse(WantedManager.contractBinds(server, new WantedContract.Info(t.getUUID(), "x", 0)));
        // expire removes the Info, so infoOf returns null, and renames the stack.
        WantedContract.expire(c);
        assertNull(WantedContract.infoOf(c));
        assertEquals("Expired Wanted Contract", c.getHoverName().getString());
        WantedManager.clear(server, t.getUUID());
    }

    @Test
    void headCarriesTargetAndCapturedLevelOnlyOnAPlayerHead() {
        ServerPlayer v = host.login("headVictim", false);
        ItemStack head = WantedHead.create(v, 5);
        WantedHead.Info info = WantedHead.infoOf(head);
        assertEquals(v.getUUID(), info.target());
        assertEquals(5, info.capturedLevel());
        assertEquals("Wanted: headVictim", head.getHoverName().getString());
        // Neither a plain player head nor the icon built for the same player counts as a Wanted
        // head.
        assertFalse(WantedHead.isHead(new ItemStack(Items.PLAYER_HEAD)));
        assertFalse(WantedHead.isHead(WantedHead.icon(v.getUUID(), "headVictim")));
    }

    @Test
    void codecsNeedOnlyTheTarget() {
        UUID id = UUID.randomUUID();
        var json = JsonParser.parseString("{\"target\":\"" + id + "\"}");
        // Only target is required. The missing fields parse as an empty name, 0 and 0L.
        assertEquals(new WantedHead.Info(id, "", 0, 0L),
                WantedHead.Info.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
        assertEquals(new WantedContract.Info(id, "", 0),
                WantedContract.Info.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
        // Without a target, parsing fails.
        assertTrue(WantedContract.Info.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"serial\":3}"))
                .isError());
        WantedHead.Info full = new WantedHead.Info(id, "n", 4, 99L);
        // A full Info survives an encode and decode round trip unchanged.
        var encoded = WantedHead.Info.CODEC.encodeStart(JsonOps.INSTANCE, full).getOrThrow();
        assertEquals(full, WantedHead.Info.CODEC.parse(JsonOps.INSTANCE, encoded).getOrThrow());
    }
}
