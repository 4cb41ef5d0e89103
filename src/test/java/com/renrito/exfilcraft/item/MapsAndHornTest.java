/*
 * Exercises the Defector's Horn, the camp map, the raid atlas and the treasure map by calling
 * Item.use directly against the shared Host server. Each test logs in its own player and then
 * checks the returned InteractionResult, mob effects, stack counts, data components, the last
 * action-bar text and the payloads sent. Tests that change the overworld raid's RaidData copy its
 * lists first and put them back in a finally block, so the shared raid level is unchanged for
 * later tests. The level passed to use, not where the player stands, decides whether the item acts
 * as in a raid.
 */
package com.renrito.exfilcraft.item;

import static com.renrito.exfilcraft.RegistryAreaWorld.lastActionBar;
import static com.renrito.exfilcraft.RegistryAreaWorld.levelOf;
import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.ExplorationAtlasData;
import com.renrito.exfilcraft.entity.HornRoutGoal;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.RaidAtlasPayload;
import com.renrito.exfilcraft.raid.BuriedCache;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidDiscovery;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.raid.WorldStructure;
import com.renrito.exfilcraft.rebirth.BossKills;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** The Defector's Horn, the raid atlas, reveal maps and the treasure map used from the hand. */
class MapsAndHornTest {
    /**
     * Shared server handle, set once by boot before any test runs and reused by login and the
     * atlas test.
     */
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * The player is named after the running test method, so each test gets its own player and its
     * own per-player data; the result is passed through onOverworld before use.
     */
    static ServerPlayer login(TestInfo info) {
        return onOverworld(host.login(info.getTestMethod().get().getName(), false));
    }

    /**
     * Spawns a vindicator dx blocks along X from the player at the same Y and Z with zero
     * rotation, so a negative dx puts it on the other side; with dx 30 it lands well beyond the 5
     * and 6 block ones.
     */
    static Vindicator vindicator(ServerPlayer player, double dx) {
        Vindicator v = EntityTypes.VINDICATOR.create(player.level(), EntitySpawnReason.COMMAND);
        v.snapTo(player.getX() + dx, player.getY(), player.getZ(), 0, 0);
        player.level().addFreshEntity(v);
        return v;
    }

    /**
     * Illagers at +5 and -6 blocks must be hit and the one at +30 must not, which brackets the
     * horn's reach without fixing it exactly.
     */
    @Test
    void theHornWeakensIllagersInRangeRoutsAllButBossesAndGoesOnCooldown(TestInfo info) {
        ServerPlayer player = login(info);
        Vindicator near = vindicator(player, 5);
        Vindicator boss = vindicator(player, -6);
        // Marked as a boss before the horn sounds, so it is weakened like the others but must not
        // be routed.
        BossKills.markBoss(boss, "warlord");
        Vindicator far = vindicator(player, 30);
        ItemStack horn = new ItemStack(ModItems.DEFECTORS_HORN.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, horn);
        assertEquals(InteractionResult.CONSUME, horn.getItem().use(player.level(), player, InteractionHand.MAIN_HAND));
        assertTrue(near.hasEffect(MobEffects.WEAKNESS) && near.hasEffect(MobEffects.GLOWING));
        assertTrue(HornRoutGoal.isRouted(near));
        assertTrue(boss.hasEffect(MobEffects.WEAKNESS));
        assertFalse(HornRoutGoal.isRouted(boss), "bosses are not routed");
        assertFalse(far.hasEffect(MobEffects.WEAKNESS));
        // The cooldown is checked through the stack, so it belongs to the horn item the player is
        // holding.
        assertTrue(player.getCooldowns().isOnCooldown(horn));
    }

    @Test
    void aCampMapRevealsOnlyCampsInARaidAndIsSpent(TestInfo info) {
        ServerPlayer player = login(info);
        // A count of 2 makes spending observable: a success leaves 1, and a failure must leave the
        // count alone.
        ItemStack map = new ItemStack(ModItems.CAMP_MAP.get(), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, map);
        // The player's own level is not a raid, so the map refuses and keeps its count.
        assertEquals(InteractionResult.FAIL, map.getItem().use(player.level(), player, InteractionHand.MAIN_HAND));
        assertEquals("Reveal maps only work out in a raid.", lastActionBar(player));

        ServerLevel raid = levelOf(ModDimensions.raidLevelKey(RaidMapRegistry.OVERWORLD_ID));
        RaidData data = RaidData.get(raid);
        // Copied before the structures are replaced so the finally block can restore them.
        List<WorldStructure> kept = List.copyOf(data.worldStructures());
        try {
        // Only the structure whose fourth argument is 1 counts as a camp; the one with 2 must stay
        // hidden.
        data.setWorldStructures(List.of(new WorldStructure(100, 70, 200, 1, 1, ""),
                new WorldStructure(-300, 70, 40, 2, 1, "")));
        assertEquals(InteractionResult.SUCCESS, map.getItem().use(raid, player, InteractionHand.MAIN_HAND));
        assertTrue(RaidDiscovery.isDiscovered(data, player.getUUID(), 100, 200));
        assertFalse(RaidDiscovery.isDiscovered(data, player.getUUID(), -300, 40), "a tower is not a camp");
        assertEquals(1, map.getCount());
        // The number in brackets is the count of camps revealed, here the single one at 100, 200.
        assertEquals("Revealed all camps on your raid map (1).", lastActionBar(player));

        data.setWorldStructures(List.of());
        // With no structures left the map fails and the count stays at 1, so an empty reveal is
        // never charged.
        assertEquals(InteractionResult.FAIL, map.getItem().use(raid, player, InteractionHand.MAIN_HAND));
        assertEquals("There are no camps to reveal on this map.", lastActionBar(player));
        assertEquals(1, map.getCount());
        } finally {
            data.setWorldStructures(kept);
        }
    }

    @Test
    void theRaidAtlasStampsItsCountsAndSendsTheChart(TestInfo info) {
        ServerPlayer player = login(info);
        ExplorationAtlasData atlas = ExplorationAtlasData.get(host.server());
        // lockIn returns 2 for three chunks handed in, so one of the three is not recorded; the
        // payload below also carries two chunks.
        assertEquals(2, atlas.lockIn(player.getUUID(), new long[] {ChunkPos.asLong(0, 0), ChunkPos.asLong(1, -1),
                ChunkPos.asLong(100000, 0)}, new int[] {0xFF112233, 0xFF445566, 0xFF000000}));
        ItemStack book = new ItemStack(ModItems.RAID_ATLAS.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, book);
        assertEquals(InteractionResult.SUCCESS, book.getItem().use(player.level(), player, InteractionHand.MAIN_HAND));
        // The atlas total is the outer raid box in chunks squared: for example a box of 1024
        // blocks gives 64 chunks per side and 4096 in all.
        int side = ExfilCraftConfig.RAID_OUTER_BOX_SIZE.get() / 16;
        assertEquals(2, player.getMainHandItem().get(ModDataComponents.ATLAS_EXPLORED.get()));
        assertEquals(side * side, player.getMainHandItem().get(ModDataComponents.ATLAS_TOTAL.get()));
        // The reduce keeps the last RaidAtlasPayload the player received, so an earlier one from
        // another step cannot satisfy the checks.
        RaidAtlasPayload sent = (RaidAtlasPayload) player.getReceivedPayloads().stream()
                .filter(p -> p instanceof RaidAtlasPayload).reduce((a, b) -> b).orElseThrow();
        assertEquals(side * side, sent.worldTotalChunks());
        assertEquals(2, sent.chunks().size());
        assertTrue(sent.colors().contains(0xFF445566));
    }

    @Test
    void aTreasureMapRefusesOutsideARaid(TestInfo info) {
        ServerPlayer player = login(info);
        ItemStack map = new ItemStack(ModItems.TREASURE_MAP.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, map);
        // Guards that the feature is on in config, so the failure below can only come from the
        // level not being a raid.
        assertTrue(ExfilCraftConfig.TREASURE_MAP_ENABLED.get());
        assertEquals(InteractionResult.FAIL, map.getItem().use(player.level(), player, InteractionHand.MAIN_HAND));
        assertEquals("Treasure maps only work out in the Overworld or Nether raid.", lastActionBar(player));
        assertEquals(1, map.getCount());
    }

    @Test
    void aTreasureMapInARaidSwapsItselfForAMapBoundToAnUnclaimedCacheUntilNoneRemain(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel raid = levelOf(ModDimensions.raidLevelKey(RaidMapRegistry.OVERWORLD_ID));
        RaidData data = RaidData.get(raid);
        // Both caches and claimed targets are copied so the finally block can restore them after
        // the test replaces them.
        List<BuriedCache> caches = List.copyOf(data.buriedCaches());
        List<Long> claimed = List.copyOf(data.claimedTargets());
        try {
            // One cache and no claims: the first map must bind to that cache, and once it is
            // claimed nothing is left for a second map.
            data.setBuriedCaches(List.of(new BuriedCache(120, 60, -80)));
            data.setClaimedTargets(List.of());
            ItemStack map = new ItemStack(ModItems.TREASURE_MAP.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, map);
            InteractionResult result = map.getItem().use(raid, player, InteractionHand.MAIN_HAND);
            assertTrue(result instanceof InteractionResult.Success, result.toString());
            // The success result carries the replacement stack, whose target component holds the
            // cache's block position.
            ItemStack bound = ((InteractionResult.Success) result).heldItemTransformedTo();
            assertEquals(new BlockPos(120, 60, -80), bound.get(ModDataComponents.TREASURE_TARGET.get()));
            assertEquals("Treasure map revealed! Check your inventory.", lastActionBar(player));
            ItemStack second = new ItemStack(ModItems.TREASURE_MAP.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, second);
            // A fresh map now fails because the only cache was taken by the first use.
            assertEquals(InteractionResult.FAIL, second.getItem().use(raid, player, InteractionHand.MAIN_HAND));
            assertEquals("No treasure remains to be found this raid.", lastActionBar(player));
        } finally {
            data.setBuriedCaches(caches);
            data.setClaimedTargets(claimed);
        }
    }
}
