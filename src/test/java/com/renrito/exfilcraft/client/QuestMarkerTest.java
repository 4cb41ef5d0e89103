package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.quest.Givers;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerPlayer;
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
    void theShepherdsQuestMarkerShowsWhenThePlayerComesToTheOutpost() {
        ServerPlayer p = operator("markerSeeker");
        Villager shepherd = Givers.atOutpost(host().server().getLevel(ModDimensions.lobbyLevelKey()), "market_merchant:shepherd");
        host().tick();
        assertNull(ClientNpcIndicatorState.get(shepherd.getId()), "at home on the plot: nowhere near");
        Givers.goTo(p, "market_merchant:shepherd");
        host().tick();
        assertEquals("Have you seen Fluffy?", ClientNpcIndicatorState.get(shepherd.getId()), "the shepherd's offer");
    }
}
