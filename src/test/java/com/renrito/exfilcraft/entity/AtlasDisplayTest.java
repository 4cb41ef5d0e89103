/*
 * Tests the hung atlas frame entity by calling its interact and dropItem methods directly on a
 * frame hung against a stone block. hang builds the wall and the frame, and each test passes its
 * own x so frames never share a wall. The first test writes one chunk into the placer's
 * exploration atlas data before any clicks. It then checks three things in order: a plain map is
 * refused, one atlas is taken from a stack, and a second player gets a chart payload built from
 * the placer's data. The second test compares the drops left by a breaker before and after
 * switching to creative.
 */
package com.renrito.exfilcraft.entity;

import static com.renrito.exfilcraft.RegistryAreaWorld.lastActionBar;
import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.ExplorationAtlasData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.AtlasDisplayDataPayload;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** The hung atlas frame: takes one Raid Atlas, then shows its placer's chart to whoever clicks it; drops what it holds. */
class AtlasDisplayTest {
    /**
     * Set once in boot from Host.shared(); the tests log in players named after their test method
     * so their logins do not collide.
     */
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Sets stone at (x, 70, 9600) with update flag 3, then hangs the frame one block south of it,
     * at z 9601, facing south. The placer's UUID goes into the constructor, and it is that
     * player's atlas data a viewer later receives.
     */
    static AtlasDisplayEntity hang(ServerPlayer placer, int x) {
        ServerLevel level = placer.level();
        BlockPos wall = new BlockPos(x, 70, 9600);
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        AtlasDisplayEntity frame = new AtlasDisplayEntity(level, wall.south(), Direction.SOUTH, placer.getUUID());
        level.addFreshEntity(frame);
        return frame;
    }

    @Test
    void anEmptyFrameTakesOnlyOneAtlasThenShowsThePlacersChartToAnyViewer(TestInfo info) {
        String name = info.getTestMethod().get().getName();
        ServerPlayer placer = onOverworld(host.login(name, false));
        // The viewer's name is the first 12 characters of the test name plus "View", which is 16
        // characters in all. substring would throw if the method name were shorter than 12.
        ServerPlayer viewer = onOverworld(host.login(name.substring(0, 12) + "View", false));
        AtlasDisplayEntity frame = hang(placer, 9600);
        // Packs chunk (1, 2) into one long; the same long must come back unchanged in the
        // payload's chunk list.
        long chunk = ChunkPos.asLong(1, 2);
        // The chunk and colour arrays are parallel, so index 0 pairs this chunk with 0xFF112233.
        ExplorationAtlasData.get(host.server()).lockIn(placer.getUUID(), new long[] {chunk}, new int[] {0xFF112233});

        placer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MAP));
        // A refused item still returns CONSUME, so refusal shows only in the frame staying empty
        // and in the action-bar text.
        assertEquals(InteractionResult.CONSUME, frame.interact(placer, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertFalse(frame.isFilled());
        assertEquals("Only a Raid Atlas fits in this frame.", lastActionBar(placer));

        ItemStack atlases = new ItemStack(ModItems.RAID_ATLAS.get(), 2);
        placer.setItemInHand(InteractionHand.MAIN_HAND, atlases);
        // The same ItemStack object is handed over, so the count check below sees the frame's
        // shrink in place: 2 becomes 1.
        frame.interact(placer, InteractionHand.MAIN_HAND, Vec3.ZERO);
        assertTrue(frame.isFilled());
        assertEquals(1, atlases.getCount());
        // Filling the frame sends no chart, not even to the placer.
        assertTrue(placer.getReceivedPayloads().stream().noneMatch(AtlasDisplayDataPayload.class::isInstance));

        assertEquals(InteractionResult.CONSUME, frame.interact(viewer, InteractionHand.MAIN_HAND, Vec3.ZERO));
        // reduce((a, b) -> b) keeps the last AtlasDisplayDataPayload received, so an earlier
        // payload cannot satisfy the checks.
        AtlasDisplayDataPayload sent = viewer.getReceivedPayloads().stream().filter(AtlasDisplayDataPayload.class::isInstance)
                .map(AtlasDisplayDataPayload.class::cast).reduce((a, b) -> b).orElseThrow();
        // Chunks per side of the raid box, at 16 blocks per chunk; a box size of 512 would give 32
        // a side and 1024 total chunks.
        int side = ExfilCraftConfig.RAID_OUTER_BOX_SIZE.get() / 16;
        assertEquals(frame.getId(), sent.entityId());
        assertTrue(sent.openFocus());
        assertEquals(side * side, sent.worldTotalChunks());
        assertEquals(List.of(chunk), sent.chunks());
        assertEquals(List.of(0xFF112233), sent.colors());
    }

    @Test
    void breakingAFilledFrameDropsFrameAndAtlasButNothingForACreativeBreaker(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        AtlasDisplayEntity frame = hang(player, 9620);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RAID_ATLAS.get()));
        frame.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
        // The breaker here has not been switched to creative, and both the frame item and the
        // atlas it holds appear within 3 blocks.
        frame.dropItem(level, player);
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(frame.blockPosition()).inflate(3));
        assertTrue(drops.stream().anyMatch(d -> d.getItem().is(ModItems.ATLAS_FRAME.get())));
        assertTrue(drops.stream().anyMatch(d -> d.getItem().is(ModItems.RAID_ATLAS.get())));

        // A second, empty frame 20 blocks further along; broken by a creative player, it leaves no
        // item entity at all, not even the frame.
        AtlasDisplayEntity other = hang(player, 9640);
        player.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        other.dropItem(level, player);
        // Puts the player back into survival after the creative break.
        player.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        assertEquals(List.of(), level.getEntitiesOfClass(ItemEntity.class, new AABB(other.blockPosition()).inflate(3)));
    }
}
