/*
 * Registers a quest at runtime whose giver is a villager stamped with the quest's actor id. The
 * villager is spawned 400 blocks from an operator player, and the test then teleports the player
 * beside it. One server tick at each position shows the client gets the giver's offer indicator
 * only once the entity is tracked.
 */
package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A quest giver's marker reaches the client once the player comes within tracking range of it. */
class QuestMarkerTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    @Test
    void aQuestGiversMarkerShowsWhenThePlayerComesNear() {
        // Leaves any current session first so the login below makes a new operator player, who is
        // allowed to run /tp.
        leave();
        host().login("markerSeeker", true); // an operator, for /tp
        QuestDefinitions.registerRuntime("test_marker", QuestDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("""
                {"displayName": "Marked", "offeredBy": "npc:test_marker", "steps": [{"id": "s", "offerIndicator": "!",
                  "objectives": [{"type": "raid_action", "action": "never_sent"}]}]}""")).getOrThrow());
        ServerPlayer player = client().serverPlayer();
        ServerLevel level = player.level();
        Villager giver = new Villager(EntityTypes.VILLAGER, level);
        // 400 blocks along x puts the giver outside tracking range, so the client has no entity to
        // mark.
        giver.setPos(player.getX() + 400, player.getY(), player.getZ());
        QuestActors.stamp(giver, "npc:test_marker");
        level.addFreshEntity(giver);
        try {
            host().tick();
            assertNull(ClientNpcIndicatorState.get(giver.getId()), "far off: not tracked");
            host().run("/tp " + (giver.getX() - 3) + " " + giver.getY() + " " + giver.getZ());
            host().tick();
            assertEquals("!", ClientNpcIndicatorState.get(giver.getId()));
        } finally {
            // Discarded even when an assertion fails, so the giver does not stay in the shared
            // host's level for later tests.
            giver.discard();
        }
    }
}
