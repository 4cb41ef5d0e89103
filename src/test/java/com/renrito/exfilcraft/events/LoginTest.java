package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.RaidBorderRulesPayload;
import com.renrito.exfilcraft.network.SandstormPayload;
import com.renrito.exfilcraft.network.ServerRulesPayload;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEffects;
import com.renrito.exfilcraft.wanted.WantedManager;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** What a player gets on logging in: rules payloads, a plot with the two guides, and a Wanted level kept while away. */
class LoginTest {
    private final Host host = Host.shared();

    @Test
    void firstLoginSendsRulesBuildsThePlotAndGivesTheGuides() {
        ServerPlayer p = host.login("loginFresh", false);
        assertTrue(p.getReceivedPayloads().stream().anyMatch(RaidBorderRulesPayload.class::isInstance));
        assertTrue(p.getReceivedPayloads().stream().anyMatch(ServerRulesPayload.class::isInstance));
        assertTrue(p.getReceivedPayloads().stream().anyMatch(SandstormPayload.class::isInstance));
        assertTrue(ModAttachments.get(p).homeCreated);
        assertNotNull(host.server().getLevel(ModDimensions.homeLevelKey(p.getUUID())));
        assertTrue(p.getInventory().contains(com.renrito.exfilcraft.item.Guidebook.create()));
        assertTrue(p.getInventory().contains(com.renrito.exfilcraft.item.ResidentsGuide.create()));
    }

    @Test
    void wantedLevelSetWhileOfflineIsAppliedOnLogin() {
        var id = UUIDUtil.createOfflinePlayerUUID("loginOutlaw");
        WantedManager.setLevel(host.server(), id, "loginOutlaw", 3);
        ServerPlayer p = host.login("loginOutlaw", false);
        assertEquals(3, p.getData(ModAttachments.WANTED.get()).level);
        assertEquals(2, p.getEffect(ModEffects.WANTED).getAmplifier());
        WantedManager.clear(host.server(), id);
        assertFalse(p.hasEffect(ModEffects.WANTED));
    }

    @Test
    void bootSetsTheGameRulesTheModReliesOn() {
        var rules = host.server().getGameRules();
        assertFalse(rules.get(net.minecraft.world.level.gamerules.GameRules.IMMEDIATE_RESPAWN));
        assertTrue(rules.get(net.minecraft.world.level.gamerules.GameRules.LOCATOR_BAR));
    }
}
