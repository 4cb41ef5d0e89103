/*
 * Checks the rows and shop flag of the NPC dialog the server sends. Quests are registered at
 * runtime from JSON, a lobby player asks for a dialog through sendNpcDialog, and the newest
 * OpenNpcDialogPayload captured for that player is inspected. The first test registers three
 * quests that all resolve at the same board, then expects one offer, one turn-in and one waiting
 * row. The second test sets the player's faction field to show the officer's shop button turning
 * on.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** SPH.sendNpcDialog: offer, turn-in and waiting rows in order, and which actors carry a shop button. */
class NpcDialogRowsTest {

    /**
     * Net.host() is called before the runtime registry is touched. Decoding goes through
     * QuestDef.CODEC with getOrThrow, so a definition that fails to decode throws here and fails
     * the test at setup rather than showing up later as a missing row.
     */
    private static void register(String id, String json) {
        Net.host();
        QuestDefinitions.registerRuntime(id, QuestDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow());
    }

    /**
     * Asks for the dialog with 0 and null as the remaining arguments, then reads only the newest
     * OpenNpcDialogPayload sent to this player. Because getLast is used, dialogs opened earlier in
     * the same test do not affect the result.
     */
    private static OpenNpcDialogPayload dialog(ServerPlayer p, String npcId) {
        ServerPayloadHandlers.sendNpcDialog(p, 0, npcId, null);
        return Net.got(p, OpenNpcDialogPayload.class).getLast();
    }

    @Test
    void rowsListOffersThenTurnInsThenQuestsStillWaitingOnTheirGate() {
        // One shared step: collect 2 flint, resolved by TURN_IN at npc:test_board. Every quest
        // below is therefore handed in at the board, whatever its offeredBy says.
        String step = "\"steps\": [{\"id\": \"s\", \"objectives\": [{\"type\": \"collect_items\", \"items\":"
                + " [{\"item\": \"minecraft:flint\", \"count\": 2}]}], \"resolution\": {\"type\": \"TURN_IN\", \"target\": \"npc:test_board\"}}]";
        register("test_board_offer", "{\"displayName\": \"Board Offer\", \"offeredBy\": \"npc:test_board\", " + step + "}");
        // There is no offeredBy, so the board never offers this quest. It can only appear as a
        // turn-in row after it is accepted directly.
        register("test_board_held", "{\"displayName\": \"Board Held\", " + step + "}");
        // The afterDawns requirement keeps this quest behind its gate. Its gateHint is appended to
        // the label in parentheses, which gives "Board Later (tomorrow)", and the row is disabled.
        register("test_board_later", "{\"displayName\": \"Board Later\", \"offeredBy\": \"npc:test_board\","
                + " \"gateHint\": \"tomorrow\", \"requires\": {\"afterDawns\": 1}, " + step + "}");
        ServerPlayer p = Net.inLobby("dialogRows");
        assertTrue(QuestManager.accept(p, "test_board_held"));
        Net.give(p, new ItemStack(Items.FLINT, 2));
        List<OpenNpcDialogPayload.Row> rows = dialog(p, "npc:test_board").rows();
        // Kinds 0, 1 and 2 are offer, turn-in and waiting. There is exactly one row of each, in
        // that order.
        assertEquals(List.of(0, 1, 2), rows.stream().map(OpenNpcDialogPayload.Row::kind).toList());
        assertEquals("test_board_offer", rows.get(0).questId());
        assertEquals("test_board_held", rows.get(1).questId());
        assertTrue(rows.get(1).turnInReady(), "the flint is in hand");
        assertEquals("Board Later (tomorrow)", rows.get(2).label());
        assertFalse(rows.get(2).enabled());
    }

    @Test
    void onlyTradersMerchantsAndAnOfficerForMembersHaveAShopButton() {
        ServerPlayer p = Net.inLobby("dialogShops");
        assertTrue(dialog(p, "plot_trader").hasShop());
        assertTrue(dialog(p, "market_merchant:armorer").hasShop());
        assertFalse(dialog(p, "npc:test_board").hasShop());
        assertFalse(dialog(p, "faction_officer").hasShop(), "not in a faction");
        // Setting the attachment's faction field directly is enough for the next dialog to show
        // the officer's shop button.
        ModAttachments.get(p).faction = "wolf";
        assertTrue(dialog(p, "faction_officer").hasShop());
    }
}
