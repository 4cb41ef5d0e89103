/*
 * Checks the calm roamers of an overworld-content raid: a trader with its llamas, a chest
 * collector, an archeologist and a defector. In the first test, a raider on the map and about two
 * seconds of server ticks bring one of each, calm and in the expected state. The second calls
 * RaidTraderManager.tick directly to show that a duplicate trader is removed and that a nether
 * raid gets none. Roamers are found by the entity tag each manager assigns.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.equine.TraderLlama;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.entity.EntityTypeTest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The calm roamers of an overworld-content raid: trader, chest collector, archeologist and defector, one of each. */
class RaidRoamersTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        // Both the overworld and nether raid levels are rebuilt by these tests, so both are
        // restored.
        RaidLevels.restore(Host.shared(), "overworld", "nether");
    }

    private static <T extends Entity> List<T> tagged(ServerLevel raid, Class<T> type, String tag) {
        // Counts only living entities of the given class that carry the tag, so discarded or dead
        // roamers do not count.
        return raid.getEntities(EntityTypeTest.forClass(type), e -> e.isAlive() && e.entityTags().contains(tag))
                .stream().map(type::cast).toList();
    }

    private static boolean sells(WanderingTrader t, Item item) {
        // Looks only at the items an offer gives, not at what it costs.
        return t.getOffers().stream().map(MerchantOffer::getResult).anyMatch(s -> s.is(item));
    }

    @Test
    void aRaiderOnTheMapBringsOneOfEachRoamerCalmAndInvulnerable() {
        ServerPlayer p = host.login("roamersArrive", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        p.teleportTo(raid, 10.5, 70, 10.5, Set.of(), 0, 0, true);
        // Two of the raid's once-a-second passes: one brings the roamers, the next settles a defector that joined armed
        // (a level whose clock restarted with the server may bring it on the first pass's last tick).
        for (int i = 0; i < 41; i++) host.tick();

        List<WanderingTrader> traders = tagged(raid, WanderingTrader.class, RaidTraderManager.TAG);
        assertEquals(1, traders.size());
        WanderingTrader trader = traders.get(0);
        assertTrue(trader.isInvulnerable());
        // The raid trader must offer both the tunnel key and the raid map.
        assertTrue(sells(trader, ModItems.TUNNEL_KEY.get()) && sells(trader, ModItems.RAID_MAP.get()));
        // The manager's stored trader position must match where the trader actually stands.
        assertEquals(trader.blockPosition(), RaidTraderManager.traderPos(raid));
        List<TraderLlama> llamas = tagged(raid, TraderLlama.class, RaidTraderManager.TAG);
        // At least two llamas carry the trader tag, and exactly two of them are leashed to this
        // trader.
        assertTrue(llamas.size() >= 2 && llamas.stream().filter(l -> l.getLeashHolder() == trader).count() == 2);

        assertEquals(1, tagged(raid, WanderingTrader.class, ChestCollectorManager.TAG).size());
        assertNotNull(ChestCollectorManager.collectorPos(raid));
        List<WanderingTrader> diggers = tagged(raid, WanderingTrader.class, ArcheologistManager.TAG);
        assertEquals(1, diggers.size());
        assertFalse(diggers.get(0).getOffers().isEmpty(), "the archeologist trades");
        List<Pillager> defectors = tagged(raid, Pillager.class, DefectorManager.TAG);
        assertEquals(1, defectors.size());
        Pillager defector = defectors.get(0);
        assertTrue(defector.isInvulnerable());
        // An empty target selector means the defector never chooses anyone to attack.
        assertTrue(defector.targetSelector.getAvailableGoals().isEmpty(), "a defector hunts nobody");
        // Empty hands show the settling pass disarmed a defector that joined armed.
        assertTrue(defector.getMainHandItem().isEmpty());
        assertEquals(defector.blockPosition(), DefectorManager.defectorPos(raid));
    }

    @Test
    void aSecondTaggedTraderIsSentAwayAndNoneComesToANetherRaid() {
        ServerPlayer p = host.login("roamerDuplicate", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        p.teleportTo(raid, 10.5, 70, 10.5, Set.of(), 0, 0, true);
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        // One tick first brings the regular trader, so the extra one added below is a second
        // trader.
        RaidTraderManager.tick(raid, map);
        WanderingTrader extra = (WanderingTrader) EntityTypes.WANDERING_TRADER.create(raid, EntitySpawnReason.EVENT);
        extra.snapTo(20.5, 70, 20.5, 0, 0);
        extra.addTag(RaidTraderManager.TAG);
        raid.addFreshEntity(extra);
        assertEquals(2, tagged(raid, WanderingTrader.class, RaidTraderManager.TAG).size());
        // The next tick sees two tagged traders and leaves one.
        RaidTraderManager.tick(raid, map);
        assertEquals(1, tagged(raid, WanderingTrader.class, RaidTraderManager.TAG).size());

        ServerLevel nether = fresh(host, "nether", zone(0, 1_000_000));
        p.teleportTo(nether, 10.5, 70, 10.5, Set.of(), 0, 0, true);
        // A nether raid gets no trader and no stored trader position.
        RaidTraderManager.tick(nether, RaidManager.mapForLevelPublic(nether));
        assertTrue(tagged(nether, WanderingTrader.class, RaidTraderManager.TAG).isEmpty());
        assertNull(RaidTraderManager.traderPos(nether));
    }
}
