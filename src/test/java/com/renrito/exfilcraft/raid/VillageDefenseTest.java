package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.example.Host;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The village-under-attack event of the overworld raid: forced by an op at a village a villager claimed, one at a time, and its end. */
class VillageDefenseTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidData data = RaidData.get(RaidLevels.level(host, "overworld"));
        data.setVillageSites(List.of());
        data.setVillageRaidFired(false);
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    @Test
    void anOpStartsOneVillageRaidAtAnOccupiedVillageAndAVanishedRaidCountsAsAFall() {
        ServerPlayer op = host.login("villageDefender", true);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        // Not this window's random village raid, which would start by itself once the villager holds the bell.
        data.setVillageRaidArmed(false);
        op.teleportTo(raid, 2600.5, 64, 2600.5, Set.of(), 0, 0, true);
        assertEquals(1, host.run(op, "exfilcraft villageraid"));
        assertTrue(RaidLevels.said(op, 0).contains("No village found within 128 blocks. Stand inside a village."));
        assertTrue(data.villageSites().isEmpty());

        BlockPos bell = new BlockPos(2630, 64, 2600);
        raid.setBlock(bell, Blocks.BELL.defaultBlockState(), 3);
        assertEquals(1, host.run(op, "exfilcraft villageraid"));
        assertTrue(RaidLevels.said(op, 0).contains("No village found within 128 blocks."), "an empty village does not count");
        Villager villager = EntityTypes.VILLAGER.create(raid, EntitySpawnReason.COMMAND);
        villager.snapTo(bell.getX() + 2.5, 64, bell.getZ() + 0.5);
        raid.addFreshEntity(villager);
        Ticking.until(() -> raid.getPoiManager().getCountInRange(h -> h.is(PoiTypes.MEETING), bell, 1,
                PoiManager.Occupancy.IS_OCCUPIED) > 0);

        int from = op.getReceivedMessages().size();
        assertEquals(1, host.run(op, "exfilcraft villageraid"));
        String said = RaidLevels.said(op, from);
        assertTrue(said.contains("Village-under-attack event started near 2630, 64, 2600."), said);
        assertTrue(said.contains("A village is under attack! Defend it!"), said);
        assertEquals(1, data.villageSites().size());
        assertEquals(VillageSite.ONGOING, data.villageSites().get(0).resolved());
        assertEquals(1, raid.getRaids().getNearbyRaid(bell, 16).getRaidOmenLevel());
        from = op.getReceivedMessages().size();
        host.run(op, "exfilcraft villageraid");
        assertTrue(RaidLevels.said(op, from).contains("A village raid is already active here — only one runs at a time."));

        VillageDefense.tick(raid, data);
        assertEquals(1, data.villageSites().size(), "the raid is still being fought");
        data.setVillageSites(List.of(new VillageSite(2900, 64, 2900, true, VillageSite.ONGOING)));
        from = op.getReceivedMessages().size();
        VillageDefense.tick(raid, data);
        assertTrue(data.villageSites().isEmpty());
        assertTrue(data.villageRaidFired(), "the random trigger is spent");
        assertTrue(RaidLevels.said(op, from).contains("The village has fallen."));
        raid.removeBlock(bell, false);
        villager.discard();
    }
}
