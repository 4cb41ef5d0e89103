/*
 * Checks that FinalizeSpawnEvent handling links trial spawners to bunkers, by posting the event by
 * hand for a zombie that is never added to the world. An ominous spawner inside the one configured
 * bunker must stamp the bunker's tier into the mob's persistent data and set an ominous ejecting
 * loot table. It must also leave an already pending table untouched. A non-ominous spawner inside
 * the bunker stamps nothing and sets no table, and so does an ominous spawner outside it. The
 * bunker list is saved before the test and put back afterwards, and the three spawner blocks are
 * cleared after each test.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.datafixers.util.Either;
import com.renrito.exfilcraft.example.Host;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TrialSpawnerBlock;
import net.minecraft.world.level.block.entity.TrialSpawnerBlockEntity;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawnerStateData;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A mob from an ominous trial spawner inside a bunker carries the bunker's tier and arms the spawner's ominous reward. */
class BunkerSpawnerRewardTest {
    /**
     * Persistent-data key whose int value is the bunker tier copied onto a spawned mob.
     */
    private static final String TIER_TAG = "exfilcraft:spawner_bunker_tier";
    private final Host host = Host.shared();
    /**
     * Holds the level's original bunker list so that tidy can restore it; it stays empty if the
     * test fails before the copy is taken.
     */
    private List<Bunker> bunkersBefore = List.of();

    @AfterEach
    void tidy() {
        ServerLevel raid = RaidLevels.level(host, "overworld");
        RaidData.get(raid).setBunkers(bunkersBefore);
        // The three positions are the spawners placed by the test; flag 3 both notifies neighbours
        // and sends the change to clients, the same flag used to place them.
        for (BlockPos p : List.of(new BlockPos(5405, 40, 5400), new BlockPos(5410, 40, 5400), new BlockPos(5600, 40, 5400)))
            raid.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    /**
     * Places a trial spawner with its OMINOUS property set as requested and returns the block
     * entity the placement created.
     */
    private static TrialSpawnerBlockEntity spawner(ServerLevel raid, BlockPos at, boolean ominous) {
        raid.setBlock(at, Blocks.TRIAL_SPAWNER.defaultBlockState().setValue(TrialSpawnerBlock.OMINOUS, ominous), 3);
        return (TrialSpawnerBlockEntity) raid.getBlockEntity(at);
    }

    /**
     * Fires the spawn-finalize event directly, with the TRIAL_SPAWNER reason, a position one block
     * above the spawner and the spawner block entity as the left side of the Either. Handlers
     * therefore see a trial-spawner spawn without the spawner running its own cycle.
     */
    private static Zombie spawnFrom(ServerLevel raid, TrialSpawnerBlockEntity be) {
        Zombie z = new Zombie(EntityTypes.ZOMBIE, raid);
        BlockPos at = be.getBlockPos();
        NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(z, raid, at.getX(), at.getY() + 1, at.getZ(), null,
                EntitySpawnReason.TRIAL_SPAWNER, null, Either.left(be)));
        return z;
    }

    @Test
    void anOminousBunkerSpawnersMobTakesTheTierAndArmsAnOminousEjectTableButNeverReplacesOne() {
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        bunkersBefore = List.copyOf(data.bunkers());
        // The bunker is centred at 5400,5400 with tier 3: x=5405 and x=5410 lie inside it, and
        // x=5600 lies 200 blocks away, outside it.
        data.setBunkers(List.of(new Bunker(5400, 5400, 40, 30, 3)));

        TrialSpawnerBlockEntity ominous = spawner(raid, new BlockPos(5405, 40, 5400), true);
        Zombie z = spawnFrom(raid, ominous);
        // getIntOr reads 0 when the key is absent, so this fails both when the tag is missing and
        // when the tier is wrong.
        assertEquals(3, z.getPersistentData().getIntOr(TIER_TAG, 0));
        Optional<ResourceKey<LootTable>> table = ominous.getTrialSpawner().getStateData().ejectingLootTable();
        assertTrue(table.isPresent(), "the ominous reward is armed");
        // Either of the two ominous trial-chamber tables is accepted; the table's key is the
        // failure message.
        assertTrue(Set.of(BuiltInLootTables.SPAWNER_OMINOUS_TRIAL_CHAMBER_KEY, BuiltInLootTables.SPAWNER_OMINOUS_TRIAL_CHAMBER_CONSUMABLES)
                .contains(table.get()), table.get().toString());

        TrialSpawnerStateData state = ominous.getTrialSpawner().getStateData();
        // Presets a non-ominous table as if a reward were already pending, then spawns again; the
        // handler must not overwrite it.
        state.exfilcraft$setEjectingLootTable(Optional.of(BuiltInLootTables.EQUIPMENT_TRIAL_CHAMBER_MELEE));
        spawnFrom(raid, ominous);
        assertEquals(Optional.of(BuiltInLootTables.EQUIPMENT_TRIAL_CHAMBER_MELEE), state.ejectingLootTable(), "a pending table is kept");

        TrialSpawnerBlockEntity plain = spawner(raid, new BlockPos(5410, 40, 5400), false);
        // contains is used here instead of getIntOr, because a stamped value of 0 would otherwise
        // look like no stamp.
        assertFalse(spawnFrom(raid, plain).getPersistentData().contains(TIER_TAG), "a normal spawner stamps nothing");
        assertTrue(plain.getTrialSpawner().getStateData().ejectingLootTable().isEmpty());
        TrialSpawnerBlockEntity outside = spawner(raid, new BlockPos(5600, 40, 5400), true);
        assertFalse(spawnFrom(raid, outside).getPersistentData().contains(TIER_TAG), "outside every bunker");
        assertTrue(outside.getTrialSpawner().getStateData().ejectingLootTable().isEmpty());
    }
}
