/*
 * Plays two weaponsmith quests end to end in a fresh overworld raid. The player takes the quest
 * from the smith, a chest is placed with a loot table via RaidChests, and the quest item is pulled
 * out. The quest is then handed back in and marked done. Raids are left after each test, and the
 * overworld raid map is restored once all tests have run.
 */
package com.renrito.exfilcraft.quest;

import static com.renrito.exfilcraft.quest.Givers.done;
import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.raid.RaidLevels;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The weaponsmith's quests on the chest handlers: the ledger of Bad Steel and the pattern of Old Patterns. */
class WeaponsmithQuestsTest {
    private static final String SMITH = "market_merchant:weaponsmith";
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    @Test
    void badSteelsLedgerTurnsUpInAnUnlootedTowerChestAndTheSmithTakesItBack() {
        ServerPlayer p = host.login("ledgerSeeker", false);
        Givers.take(p, SMITH, "bad_steel");
        // Each test builds its own overworld raid level from the zone helper and stands the player
        // near the spot where its chest will be placed.
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        p.teleportTo(raid, 900.5, 64, 900.5, Set.of(), 0, 0, true);
        // The mod's easy tower table is rolled when the player opens the chest. The test expects
        // the ledger to be among the rolled items while the quest is active.
        BlockPos at = RaidChests.chest(raid, new BlockPos(900, 64, 905), ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.fromNamespaceAndPath("exfilcraft", "chests/tower_easy")));
        assertTrue(RaidChests.takeFrom(p, at, ModItems.SUPPLIERS_LEDGER.get()));
        Givers.turnIn(p, SMITH, "bad_steel");
        assertTrue(done(p, "bad_steel"));
        // Turning in consumes the ledger, so none remains in the inventory.
        assertEquals(0, Net.count(p, ModItems.SUPPLIERS_LEDGER.get()), "handed over");
    }

    @Test
    void oldPatternsBlueprintTurnsUpInADungeonChestOnlyWhileTheQuestRuns() {
        ServerPlayer p = host.login("patternSeeker", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        p.teleportTo(raid, 920.5, 64, 900.5, Set.of(), 0, 0, true);
        // The first chest is rolled before the quest is taken, so no blueprint is expected.
        // takeFrom replaces the chest with air, so the second chest at the same spot is a new,
        // unlooted one rolled while the quest runs.
        BlockPos early = RaidChests.chest(raid, new BlockPos(920, 64, 905), BuiltInLootTables.SIMPLE_DUNGEON);
        assertFalse(RaidChests.takeFrom(p, early, ModItems.WEAPON_BLUEPRINT.get()), "no pattern before the quest");
        Givers.take(p, SMITH, "old_patterns");
        p.teleportTo(raid, 920.5, 64, 900.5, Set.of(), 0, 0, true);
        assertTrue(RaidChests.takeFrom(p, RaidChests.chest(raid, new BlockPos(920, 64, 905), BuiltInLootTables.SIMPLE_DUNGEON),
                ModItems.WEAPON_BLUEPRINT.get()));
        Givers.turnIn(p, SMITH, "old_patterns");
        assertTrue(done(p, "old_patterns"));
    }
}
