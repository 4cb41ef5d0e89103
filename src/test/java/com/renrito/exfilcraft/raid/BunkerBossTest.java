package com.renrito.exfilcraft.raid;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.block.AirDropCrateBlockEntity;
import com.renrito.exfilcraft.block.VaultDoorBlock;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TrialSpawnerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The overworld raid planned and built on the shipped data and the default config: its scatter holds the shipped
 * structures, its bunkers of every tier their loot crates, its top-tier bunker its vault door and ominous spawner
 * rooms; the keyed door wakes the boss, whose death breaches the vault, and the vault's crystal clears the bunker.
 */
class BunkerBossTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    /** The first closed vault door block of a bunker's footprint, searched from its anchor down. */
    private static BlockPos vaultDoor(ServerLevel raid, Bunker b) {
        int half = BunkerRooms.GRID_HALF_XZ;
        for (int y = b.y(); y > b.y() - BunkerRooms.GRID_DEPTH - 16; y--)
            for (int x = b.centerX() - half; x <= b.centerX() + half; x++)
                for (int z = b.centerZ() - half; z <= b.centerZ() + half; z++) {
                    BlockState s = raid.getBlockState(new BlockPos(x, y, z));
                    if (s.is(ModBlocks.VAULT_DOOR.get()) && !s.getValue(VaultDoorBlock.OPEN)) return new BlockPos(x, y, z);
                }
        return null;
    }

    private static boolean ominousSpawnerIn(ServerLevel raid, Bunker b) {
        int half = BunkerRooms.GRID_HALF_XZ;
        for (BlockPos q : BlockPos.betweenClosed(b.centerX() - half, b.y() - BunkerRooms.GRID_DEPTH - 16, b.centerZ() - half,
                b.centerX() + half, b.y(), b.centerZ() + half)) {
            BlockState s = raid.getBlockState(q);
            if (s.is(Blocks.TRIAL_SPAWNER) && s.getValue(TrialSpawnerBlock.OMINOUS)) return true;
        }
        return false;
    }

    /** Builds the bunker as a raider comes near it, then checks it holds the configured count of filled crates of its tier. */
    private static void builtWithItsCrates(ServerLevel raid, ServerPlayer p, Bunker b) {
        p.teleportTo(raid, b.centerX() + 0.5, b.y() + 1, b.centerZ() + 0.5, Set.of(), 0, 0, true);
        Ticking.until(() -> !DemandBuilds.isPending(raid, b.centerX(), b.centerZ()));
        int half = BunkerRooms.GRID_HALF_XZ, crates = 0;
        for (BlockPos q : BlockPos.betweenClosed(b.centerX() - half, b.y() - BunkerRooms.GRID_DEPTH - 16, b.centerZ() - half,
                b.centerX() + half, b.y(), b.centerZ() + half)) {
            if (!(raid.getBlockEntity(q) instanceof AirDropCrateBlockEntity crate)) continue;
            crates++;
            // Rolled, though maybe empty: the raid's day thinning (a loot modifier) may take a one-item table's item.
            assertTrue(crate.isFilled(), "a filled crate at " + q);
            assertEquals(b.tier(), crate.keyTier(), "the crate is locked to its bunker's tier");
        }
        assertEquals(ExfilCraftConfig.BUNKER_CRATE_COUNT.get(), crates, "crates in the tier-" + b.tier() + " bunker");
    }

    @Test
    void bunkersHoldTheirCratesAndAKeyedVaultDoorWakesTheBossWhoseDeathLeadsToTheBunkerCleared() {
        ServerPlayer p = host.login("bunkerRaider", false);
        p.setGameMode(GameType.CREATIVE); // the raid's hostiles leave him be: one they kill stops the builds around him
        ServerLevel raid = RaidLevels.deployPlanned(host, p, "overworld");
        RaidData data = RaidData.get(raid);
        List<String> scattered = data.worldSchematics().stream().map(WorldSchematic::name).toList();
        assertTrue(scattered.contains("stormborn_tomb") && scattered.contains("crane"), "scatter: " + scattered);
        assertFalse(data.bunkers().isEmpty(), "bunkers planned");

        builtWithItsCrates(raid, p, data.bunkers().stream().min(Comparator.comparingInt(Bunker::tier)).orElseThrow());
        Bunker bunker = data.bunkers().stream().max(Comparator.comparingInt(Bunker::tier)).orElseThrow();
        assertEquals(ExfilCraftConfig.BUNKER_RADIUS.get(), bunker.radius());
        builtWithItsCrates(raid, p, bunker);
        BlockPos door = vaultDoor(raid, bunker);
        assertNotNull(door, "the bunker's vault door");
        assertTrue(ominousSpawnerIn(raid, bunker), "a top-tier bunker's spawner rooms hold ominous trial spawners");
        assertTrue(bunker.contains(door.getX(), door.getZ()), "the door stands in its bunker");

        p.teleportTo(raid, door.getX() + 0.5, door.getY(), door.getZ() + 0.5, Set.of(), 0, 0, true);
        BlockState closed = raid.getBlockState(door);
        ItemStack key = new ItemStack(ModItems.crateKeyForTier(closed.getValue(VaultDoorBlock.TIER)));
        p.setItemInHand(InteractionHand.MAIN_HAND, key);
        closed.useItemOn(key, raid, p, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(door), Direction.UP, door, false));
        AABB footprint = new AABB(door).inflate(BunkerRooms.GRID_HALF_XZ * 2, BunkerRooms.GRID_DEPTH, BunkerRooms.GRID_HALF_XZ * 2);
        List<Mob> bosses = raid.getEntitiesOfClass(Mob.class, footprint, BunkerGuardians::isBunkerBoss);
        assertFalse(bosses.isEmpty(), "the boss woke at the door");

        for (Mob boss : bosses) boss.hurtServer(raid, p.damageSources().playerAttack(p), Float.MAX_VALUE);
        assertTrue(RaidLevels.said(p, 0).contains("The wall behind the boss splits open"), RaidLevels.said(p, 0));
        List<EndCrystal> crystal = raid.getEntitiesOfClass(EndCrystal.class, footprint);
        assertFalse(crystal.isEmpty(), "the vault's crystal");
        crystal.get(0).hurtServer(raid, p.damageSources().playerAttack(p), 1f);
        assertTrue(data.isBunkerCleared(RaidData.bunkerKey(bunker.centerX(), bunker.centerZ())));
    }
}
