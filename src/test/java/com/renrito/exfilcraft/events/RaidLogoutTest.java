/*
 * Checks what happens to a player's raid state when they log out, log back in or change dimension,
 * using a host and levels shared with other test classes. Each test starts from the same raid
 * level, forced to the OPEN phase with no elapsed ticks and a single zone. handBack then moves any
 * player still in a raid dimension to the overworld and puts that RaidData back to OPEN, not
 * visited and zoneless. The tests cover three cases: a raid that closed while the player was away,
 * logging out with the combat-log penalty off, and a plain round trip into and out of a raid.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Earned;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.item.Guidebook;
import com.renrito.exfilcraft.network.RaidBorderRulesPayload;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidLimbo;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidPhase;
import com.renrito.exfilcraft.raid.RaidZone;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEffects;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** PlayerEventHandler's logout, login and dimension-change rules around a raid: limbo, resume, forfeit, cooldown. */
class RaidLogoutTest {
    /**
     * Map id used both for the raid level key and for the RaidManager reset, warmup and cooldown
     * queries.
     */
    private static final String MAP = "nether";
    private final Host host = Host.shared();
    private ServerLevel raid;

    @BeforeEach
    void openRaid() {
        // A visited raid another test ended is torn down and built again.
        Ticking.until(() -> !RaidManager.isResetting(MAP));
        raid = host.server().getLevel(ModDimensions.raidLevelKey(MAP));
        // Fails setup early if the raid level for this map is not registered on the host.
        assertNotNull(raid);
        // The warmup plan runs off-thread: tick until it is done, bounded by the wall clock, not a tick count.
        Ticking.until(() -> !RaidManager.isWarming(MAP));
        RaidData d = RaidData.get(raid);
        d.setPhase(RaidPhase.OPEN);
        d.setElapsedTicks(0);
        // A fixed zone replaces whatever zones the raid held, so the tests do not depend on the
        // zones a warmup produced.
        d.setZones(List.of(new RaidZone(0, 64, 0, 1_000_000, true)));
    }

    @AfterEach
    void handBack() {
        // Iterates over a copy, so the teleports below cannot disturb the loop over the live
        // player list.
        for (ServerPlayer p : List.copyOf(host.players())) {
            if (ModDimensions.isRaidLevel(p.level().dimension())) {
                p.teleportTo(host.server().overworld(), 0, 64, 0, Set.of(), 0f, 0f, false);
            }
        }
        RaidData d = RaidData.get(raid);
        d.setPhase(RaidPhase.OPEN);
        d.setElapsedTicks(0);
        // Clearing the visited flag, together with the OPEN phase, leaves the level in the state
        // openRaid sets up for the next test.
        d.setVisitedSinceReset(false);
        d.setZones(List.of());
    }

    /**
     * Logs in a fresh player and drops them at a fixed point of the raid level, which counts as
     * being in the raid.
     */
    private ServerPlayer inRaid(String name) {
        ServerPlayer p = host.login(name, false);
        p.teleportTo(raid, 12.5, 70, -7.5, Set.of(), 0f, 0f, false);
        return p;
    }

    /**
     * Joins every received message, one per line, so asserts can search for a substring and print
     * the whole text when they fail.
     */
    private static String said(ServerPlayer p) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages()) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    @Test
    void aRaidThatClosedWhileAwayForfeitsTheKitAndSendsThePlayerHome() {
        ServerPlayer p = inRaid("limboForfeit");
        host.logout(p);
        // The phase moves on while the player is offline, so on their return the raid is no longer
        // the one they left.
        RaidData.get(raid).setPhase(RaidPhase.SUFFOCATION);
        ServerPlayer back = host.login("limboForfeit", false);
        assertEquals(ModDimensions.homeLevelKey(back.getUUID()), back.level().dimension());
        assertFalse(back.getInventory().contains(Guidebook.create()), "the inventory is wiped");
        assertEquals(0, back.experienceLevel);
        assertTrue(Earned.has(back, Achievements.LEFT_OUT_THERE));
        assertTrue(said(back).contains("your kit is gone"), said(back));
        // A forfeit starts the re-entry cooldown just as an ordinary exit does.
        assertTrue(RaidManager.reentryCooldownRemaining(back, MAP) > 0);
    }

    @Test
    void withTheCombatLogPenaltyOffARaidLogoutLeavesNoLimboEntry() {
        ServerPlayer p = inRaid("limboNoPenalty");
        // The penalty flag is read at logout, so it is turned off only around that call and
        // restored in finally for the other tests.
        ExfilCraftConfig.RAID_COMBAT_LOG_PENALTY.set(false);
        try {
            host.logout(p);
        } finally {
            ExfilCraftConfig.RAID_COMBAT_LOG_PENALTY.set(true);
        }
        // Without the penalty no limbo record exists, and the next login simply puts the player at
        // home.
        assertFalse(RaidLimbo.isSuspended(host.server(), p.getUUID()));
        ServerPlayer back = host.login("limboNoPenalty", false);
        assertEquals(ModDimensions.homeLevelKey(back.getUUID()), back.level().dimension());
    }

    @Test
    void leavingARaidStartsTheCooldownAndEndsSuffocationArrivingSendsTheBorderRules() {
        ServerPlayer p = host.login("dimChangeRaid", false);
        // Records the payload count before the teleport, so only payloads sent on arrival in the
        // raid are searched.
        int payloads = p.getReceivedPayloads().size();
        p.teleportTo(raid, 12.5, 70, -7.5, Set.of(), 0f, 0f, false);
        assertTrue(p.getReceivedPayloads().subList(payloads, p.getReceivedPayloads().size()).stream()
                .anyMatch(RaidBorderRulesPayload.class::isInstance));
        assertTrue(Earned.has(p, Achievements.BOOTS_ON_THE_GROUND));
        // The cooldown is still zero inside the raid, because it only starts on leaving.
        assertEquals(0, RaidManager.reentryCooldownRemaining(p, MAP));

        // The effect is added just before leaving, so the following assert shows that the
        // dimension change removes it.
        p.addEffect(new MobEffectInstance(ModEffects.SUFFOCATING, 100, 0));
        p.teleportTo(host.server().overworld(), 0, 64, 0, Set.of(), 0f, 0f, false);
        assertTrue(RaidManager.reentryCooldownRemaining(p, MAP) > 0);
        assertFalse(p.hasEffect(ModEffects.SUFFOCATING));
    }
}
