/*
 * Tests the pillager garrison of a single flag stand in a fresh overworld raid. The garrison is
 * switched on with size 5 and a trigger range of 4 chunks, and the test calls FlagGarrisons.tick
 * by hand while moving one raider. It checks that nothing spawns out of range, that a reduced
 * garrison appears once in range and its activation is recorded, that ticking again adds no one,
 * and that the captain plants the banner when moved beside the stand. The config is restored in a
 * finally block. Each test then clears the stand list, the activation list, the apex block and the
 * tagged pillagers.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.events.PillagerBannerHandler;
import com.renrito.exfilcraft.example.Host;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A flag stand's pillager garrison: raised once when a raider comes near, its captain plants the ominous banner on the apex. */
class FlagGarrisonTest {
    /**
     * The apex where the banner goes is three blocks above this stand's y, here (5200, 63, 5200).
     */
    private static final FlagStand STAND = new FlagStand(5200, 60, 5200, true);
    private final Host host = Host.shared();

    @AfterEach
    void tidy() {
        ServerLevel raid = RaidLevels.level(host, "overworld");
        garrison(raid).forEach(Pillager::discard);
        RaidData data = RaidData.get(raid);
        data.setFlagStands(List.of());
        data.setFlagGarrisonActivated(List.of());
        // Clears the apex so a banner planted in one test cannot satisfy the next.
        raid.setBlock(new BlockPos(STAND.x(), STAND.y() + 3, STAND.z()), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    private static List<Pillager> garrison(ServerLevel raid) {
        // Takes a 400-block square around the stand at every height, keeping only live pillagers
        // that carry the garrison tag.
        return raid.getEntitiesOfClass(Pillager.class, new AABB(STAND.x() - 200, -64, STAND.z() - 200, STAND.x() + 200, 320, STAND.z() + 200),
                m -> !m.isRemoved() && m.entityTags().contains(FlagGarrisons.TAG));
    }

    @Test
    void aRaiderNearAStandRaisesOneGarrisonOnceAndItsCaptainPlantsTheOminousBannerOnTheApex() {
        ServerPlayer p = host.login("garrisonTripper", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        data.setFlagStands(List.of(STAND));
        data.setFlagGarrisonActivated(List.of());
        boolean on = ExfilCraftConfig.FLAG_GARRISON_ENABLED.get();
        int size = ExfilCraftConfig.FLAG_GARRISON_SIZE.get(), trigger = ExfilCraftConfig.FLAG_GARRISON_TRIGGER_CHUNKS.get();
        ExfilCraftConfig.FLAG_GARRISON_ENABLED.set(true);
        ExfilCraftConfig.FLAG_GARRISON_SIZE.set(5);
        ExfilCraftConfig.FLAG_GARRISON_TRIGGER_CHUNKS.set(4);
        try {
            // 4 chunks is 64 blocks. Standing 70.5 blocks east is out of range; the 60.5 blocks
            // used next is inside it.
            p.teleportTo(raid, STAND.x() + 70.5, 60, STAND.z() + 0.5, Set.of(), 0, 0, true);
            FlagGarrisons.tick(raid, data);
            assertTrue(garrison(raid).isEmpty(), "nobody within four chunks");
            p.teleportTo(raid, STAND.x() + 60.5, 60, STAND.z() + 0.5, Set.of(), 0, 0, true);
            FlagGarrisons.tick(raid, data);
            List<Pillager> men = garrison(raid);
            // A garrison of 5, halved, is 2.5, which rounds up to 3.
            assertEquals(3, men.size(), "a raider of no leading faction meets half the garrison, rounded up");
            // The stand is recorded as x in the upper 32 bits and z in the lower 32. The mask
            // keeps a negative z from sign-extending into the x half.
            assertTrue(data.flagGarrisonActivated().contains(((long) STAND.x() << 32) | (STAND.z() & 0xFFFFFFFFL)));
            // The raider is east of the stand (x + 60), so every pillager should have a smaller x
            // than the stand.
            assertTrue(men.stream().allMatch(m -> m.getX() < STAND.x()), "staged on the far side from the raider");
            FlagGarrisons.tick(raid, data);
            assertEquals(3, garrison(raid).size(), "a stand is garrisoned once");

            // The captain is the one pillager wearing a banner on his head.
            Pillager captain = men.stream().filter(m -> m.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof BannerItem)
                    .findFirst().orElseThrow();
            // Moves the captain one block east of the stand's centre, close enough that the next
            // tick makes him plant the banner.
            captain.snapTo(STAND.x() + 1.5, STAND.y(), STAND.z() + 0.5, 0, 0);
            FlagGarrisons.tick(raid, data);
            BlockPos apex = new BlockPos(STAND.x(), STAND.y() + 3, STAND.z());
            assertTrue(raid.getBlockEntity(apex) instanceof BannerBlockEntity be
                    && PillagerBannerHandler.isOminousBanner(be.getPatterns(), raid.registryAccess()), "the ominous banner flies");
            assertTrue(captain.getItemBySlot(EquipmentSlot.HEAD).isEmpty(), "the captain gave up his banner");
        } finally {
            ExfilCraftConfig.FLAG_GARRISON_ENABLED.set(on);
            ExfilCraftConfig.FLAG_GARRISON_SIZE.set(size);
            ExfilCraftConfig.FLAG_GARRISON_TRIGGER_CHUNKS.set(trigger);
        }
    }
}
