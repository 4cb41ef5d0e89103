/*
 * Checks that RaidPhantoms.tick spawns phantoms over a raider only when two conditions hold
 * together: the day clock reads night and the game clock sits exactly on the roll tick. The night
 * chance is forced to 1.0 so the roll cannot miss, and the config value and both clocks are
 * restored in a finally block. Phantoms found near the player are checked for count and height,
 * then discarded.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.level.entity.EntityTypeTest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Night phantoms over the overworld raid: rolled every ten minutes at night only, spawned high over a raider. */
class RaidPhantomsTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    private static List<Phantom> over(ServerLevel raid, ServerPlayer p) {
        // Matches live phantoms within 6 blocks of the player on x and z at any height, so the
        // height band is asserted separately.
        return raid.getEntities(EntityTypeTest.forClass(Phantom.class), e -> !e.isRemoved()
                && Math.abs(e.getX() - p.getX()) <= 6 && Math.abs(e.getZ() - p.getZ()) <= 6).stream().map(Phantom.class::cast).toList();
    }

    @Test
    void aNightRollOnTheTenMinuteMarkSendsPhantomsTwentyToThirtyFourAboveARaider() {
        ServerPlayer p = host.login("phantomBait", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        p.teleportTo(raid, 4600.5, 64, 4600.5, Set.of(), 0, 0, true);
        double chance = ExfilCraftConfig.PHANTOM_NIGHT_CHANCE.get();
        // The original clocks and chance are saved so the finally block can put them back for
        // later tests.
        long time = raid.getGameTime(), day = raid.getDayTime();
        ExfilCraftConfig.PHANTOM_NIGHT_CHANCE.set(1.0);
        try {
            // 600000 is a multiple of 12000, which is ten minutes at 20 ticks a second, so this is
            // a roll tick.
            raid.setGameTime(600L * 1000);
            // Day 7 plus 1000 ticks is morning, so even on the roll tick nothing should spawn.
            raid.setDayTime(24000L * 7 + 1000);
            RaidPhantoms.tick(raid, map);
            assertTrue(over(raid, p).isEmpty(), "not by day");
            // 14000 ticks into the day is night, but the game clock is moved one tick past the
            // mark, so there is still no roll.
            raid.setDayTime(24000L * 7 + 14000);
            raid.setGameTime(600L * 1000 + 1);
            RaidPhantoms.tick(raid, map);
            assertTrue(over(raid, p).isEmpty(), "only on the roll tick");
            // Night and the exact mark together, the only case expected to spawn.
            raid.setGameTime(600L * 1000);
            RaidPhantoms.tick(raid, map);
            List<Phantom> phantoms = over(raid, p);
            // The upper bound is max(1, PHANTOM_NIGHT_MAX), so a configured maximum of 0 still
            // allows the one phantom the lower bound demands.
            assertTrue(phantoms.size() >= 1 && phantoms.size() <= Math.max(1, ExfilCraftConfig.PHANTOM_NIGHT_MAX.get()),
                    "" + phantoms.size());
            // The player stands at y 64, so 20 to 34 blocks above means y 84 to 98.
            assertTrue(phantoms.stream().allMatch(e -> e.getY() >= 84 && e.getY() <= 98), "high above");
            // Removes the spawned phantoms so they do not remain in the shared raid level.
            phantoms.forEach(Entity::discard);
        } finally {
            ExfilCraftConfig.PHANTOM_NIGHT_CHANCE.set(chance);
            raid.setGameTime(time);
            raid.setDayTime(day);
        }
    }
}
