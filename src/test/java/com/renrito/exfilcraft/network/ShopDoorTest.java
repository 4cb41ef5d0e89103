/*
 * Drives the plot shop's dialog door through payloads sent by a lobby player and checks which shop
 * payloads come back. Villagers tagged as quest actors are spawned beside the player, and dialog
 * action kind 2 asks to continue into that actor's own shop. The first test checks reach, the side
 * requirement of the faction officer and the factionOnly flag. The second opens the officer's
 * faction view, closes it, and checks the talk hold, shop pushes and the next data send. The
 * player's attachment is shared state, so the faction must be set before the officer will open.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.lobby.LobbyTalk;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import org.junit.jupiter.api.Test;

/** NPC dialog kind 2 (continue to the NPC's own shop) and ClosePlotShopPayload. */
class ShopDoorTest {

    /**
     * Spawns a villager dx blocks along x from the player on the same level and tags it with
     * actorId; the returned entity's id is what the dialog payload names.
     */
    private static Villager npc(ServerPlayer p, String actorId, double dx) {
        Villager v = new Villager(EntityTypes.VILLAGER, p.level());
        v.setPos(p.getX() + dx, p.getY(), p.getZ());
        QuestActors.stamp(v, actorId);
        p.level().addFreshEntity(v);
        return v;
    }

    @Test
    void continuingFromTheDialogOpensTheNpcsOwnShop() {
        ServerPlayer p = Net.inLobby("doorTrader");
        // A fresh villager 20 blocks away with the same actor and kind differs from the next call
        // only in distance, and gets no open payload.
        Net.send(p, new NpcDialogActionPayload("plot_trader", npc(p, "plot_trader", 20).getId(), 2, ""));
        assertTrue(Net.got(p, OpenPlotShopPayload.class).isEmpty(), "out of reach");

        Net.send(p, new NpcDialogActionPayload("plot_trader", npc(p, "plot_trader", 2).getId(), 2, ""));
        // At 2 blocks the one open payload arrives, and a plain trader's shop is not the faction
        // view.
        assertEquals(1, Net.got(p, OpenPlotShopPayload.class).size());
        assertFalse(Net.got(p, OpenPlotShopPayload.class).getLast().factionOnly());

        Villager officer = npc(p, "faction_officer", 2);
        Net.send(p, new NpcDialogActionPayload("faction_officer", officer.getId(), 2, ""));
        // The count stays at the trader's single payload because the officer refuses a player
        // without a faction and says so in chat.
        assertEquals(1, Net.got(p, OpenPlotShopPayload.class).size(), "no side picked, no faction shop");
        assertTrue(Net.said(p).contains("pick a side first"));
        // Writing the faction straight onto the attachment is enough for the same request to open
        // the officer's shop as the faction view.
        ModAttachments.get(p).faction = "cow";
        Net.send(p, new NpcDialogActionPayload("faction_officer", officer.getId(), 2, ""));
        assertTrue(Net.got(p, OpenPlotShopPayload.class).getLast().factionOnly());
    }

    @Test
    void closingTheShopStopsPushesTheFactionViewAndTheTalk() {
        ServerPlayer p = Net.inLobby("doorClose");
        ModAttachments.get(p).faction = "wolf";
        Villager officer = npc(p, "faction_officer", 2);
        Net.send(p, new NpcDialogActionPayload("faction_officer", officer.getId(), 2, ""));
        // Requesting data while the officer's shop is open answers in the faction view, and the
        // officer is held in talk with this player.
        Net.send(p, new RequestPlotShopDataPayload());
        assertTrue(Net.got(p, PlotShopDataPayload.class).getLast().factionOnly());
        assertEquals(p, LobbyTalk.talkingPlayer(Net.host().server(), (ServerLevel) p.level(), officer));

        Net.send(p, new ClosePlotShopPayload());
        // Closing releases the officer's talk hold.
        assertNull(LobbyTalk.talkingPlayer(Net.host().server(), (ServerLevel) p.level(), officer));
        int sent = Net.got(p, PlotShopDataPayload.class).size();
        // Payload counts before and after a refresh match, so refreshOpenShop sends nothing once
        // the shop is closed.
        ServerPayloadHandlers.refreshOpenShop(p);
        assertEquals(sent, Net.got(p, PlotShopDataPayload.class).size(), "a closed shop gets no pushes");
        // sendShopData still sends, but the view has fallen back to the non-faction one.
        ServerPayloadHandlers.sendShopData(p);
        assertFalse(Net.got(p, PlotShopDataPayload.class).getLast().factionOnly());
    }
}
