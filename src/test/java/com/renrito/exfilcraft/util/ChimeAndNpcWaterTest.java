/*
 * Covers two helpers. RequestChime plays a bell to one player as a sound packet, and NpcWater
 * prepares an NPC to float. Sound checks read the packets sent on each player's connection, which
 * makes the most recent packet the last element of the list.
 */
package com.renrito.exfilcraft.util;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.npc.villager.Villager;
import net.neoforged.neoforge.common.NeoForgeMod;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** The private request bell and the NPC float set-up. */
class ChimeAndNpcWaterTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Keeps only sound packets, in the order they were sent, so the last element is the newest
     * sound.
     */
    static List<ClientboundSoundPacket> sounds(ServerPlayer player) {
        return player.connection.sentPackets().stream()
                .filter(p -> p instanceof ClientboundSoundPacket).map(p -> (ClientboundSoundPacket) p).toList();
    }

    @Test
    void theChimeIsABellSentOnlyToThePlayerItConcernsLouderAndHigherWhenIncoming(TestInfo info) {
        ServerPlayer sender = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerPlayer target = onOverworld(host.login(info.getTestMethod().get().getName() + "T", false));
        int before = sounds(target).size();
        RequestChime.playSent(sender);
        // The target's sound count is unchanged, so the sender's chime produced no packet for the
        // target.
        assertEquals(before, sounds(target).size(), "the sender's tap is theirs alone");
        ClientboundSoundPacket sent = sounds(sender).get(sounds(sender).size() - 1);
        assertEquals(SoundEvents.NOTE_BLOCK_BELL, sent.sound());
        assertEquals(SoundSource.PLAYERS, sent.source());
        RequestChime.playIncoming(target);
        ClientboundSoundPacket incoming = sounds(target).get(sounds(target).size() - 1);
        assertEquals(SoundEvents.NOTE_BLOCK_BELL, incoming.sound());
        // The incoming chime must beat the sent one on both volume and pitch.
        assertTrue(incoming.volume() > sent.volume() && incoming.pitch() > sent.pitch());
    }

    @Test
    void aFloatingNpcGetsOneFloatGoalAndTheConfiguredSwimSpeed(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        // The villager is created but never added to the level, so only its goals and attributes
        // are tested.
        Villager npc = EntityTypes.VILLAGER.create(player.level(), EntitySpawnReason.COMMAND);
        assertFalse(NpcWater.wantsFloat(npc));
        NpcWater.ensureFloat(npc);
        NpcWater.ensureFloat(npc);
        assertTrue(NpcWater.wantsFloat(npc));
        // ensureFloat was called twice above, yet there is exactly one FloatGoal, so a repeat call
        // adds nothing.
        assertEquals(1, npc.goalSelector.getAvailableGoals().stream().filter(w -> w.getGoal() instanceof FloatGoal).count());
        // The base swim speed is the configured value times ten; for example, a setting of 0.3
        // gives 3.0.
        assertEquals(ExfilCraftConfig.NPC_SWIM_SPEED.get() * 10.0, npc.getAttribute(NeoForgeMod.SWIM_SPEED).getBaseValue(), 1e-9);
        // The villager is not in water, so handle returns false and leaves movement to the caller.
        assertFalse(NpcWater.handle(npc, 10, 10), "on dry land the water AI does not take over");
    }
}
