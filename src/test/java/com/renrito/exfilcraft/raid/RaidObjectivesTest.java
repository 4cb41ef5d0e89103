/*
 * Checks two raid objectives that pay out through reward chests. In the first test, seating the
 * last missing eye in a pre-filled wall of mounted end portal frames turns a stronghold reward
 * anchor into an ender reward chest. In the second, killing a Bonecaller makes nearby reward
 * chests eligible. Each test builds a fresh overworld raid level and places frames, anchors,
 * chests and the boss by hand. It then drives the mod through block use and entity death, the same
 * calls real play goes through. The Host is shared, so the per-test and per-class hooks clear what
 * these tests leave in it.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.block.EnderRewardChestBlock;
import com.renrito.exfilcraft.block.MountedEndPortalFrameBlock;
import com.renrito.exfilcraft.block.RewardAnchorBlockEntity;
import com.renrito.exfilcraft.block.RewardChestBlock;
import com.renrito.exfilcraft.block.RewardChestBlockEntity;
import com.renrito.exfilcraft.entity.BonecallerEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModEntities;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Site objectives that pay out a reward chest: the stronghold's ender wall and the catacombs' Bonecaller. */
class RaidObjectivesTest {
    /**
     * The same Host instance serves every test, so level and player state outlives a single test
     * unless the cleanup hooks below reset it.
     */
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        // Runs after each test so the players it logged in are taken out of raid levels before the
        // next test builds its own.
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        // The first test records ender wall centres in the overworld raid's data, so they are
        // cleared before the level is restored.
        RaidData.get(RaidLevels.level(Host.shared(), "overworld")).setEnderWalls(List.of());
        RaidLevels.restore(Host.shared(), "overworld");
    }

    private static InteractionResult seat(ServerLevel raid, ServerPlayer p, BlockPos frame, ItemStack eyes) {
        // Simulates a main-hand right-click on the frame's centre from the south face and returns
        // the block's own result. The caller's stack is the one the block sees, so its count can
        // be read afterwards.
        return raid.getBlockState(frame).useItemOn(eyes, raid, p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(frame), Direction.SOUTH, frame, false));
    }

    private static boolean hasEye(ServerLevel raid, BlockPos frame) {
        return raid.getBlockState(frame).getValue(MountedEndPortalFrameBlock.HAS_EYE);
    }

    @Test
    void theEnderWallIsPreFilledBarTheMissingEyesAndTheLastEyePlacesTheEnderCache() {
        ServerPlayer p = host.login("enderWallEyes", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        // Starts with no recorded walls, so the assertion after preFill sees only the centre that
        // preFill itself records.
        RaidData.get(raid).setEnderWalls(List.of());
        p.teleportTo(raid, 500.5, 60, 505.5, Set.of(), 0, 0, true);
        // Four frames: three in a row at y 60 and one at y 61, all inside the box later handed to
        // preFill.
        List<BlockPos> frames = List.of(new BlockPos(499, 60, 500), new BlockPos(500, 60, 500),
                new BlockPos(501, 60, 500), new BlockPos(502, 61, 500));
        BlockState frame = ModBlocks.MOUNTED_END_PORTAL_FRAME.get().defaultBlockState()
                .setValue(MountedEndPortalFrameBlock.FACING, Direction.SOUTH);
        // Flag 3 is the usual Minecraft combination of notifying neighbours and sending the change
        // to clients.
        for (BlockPos f : frames) raid.setBlock(f, frame, 3);
        BlockPos anchor = new BlockPos(520, 58, 510);
        // The anchor sits at x 520, outside the pre-fill box, and is tagged as a stronghold reward
        // so wall completion has something to convert.
        raid.setBlock(anchor, ModBlocks.REWARD_ANCHOR.get().defaultBlockState(), 3);
        ((RewardAnchorBlockEntity) raid.getBlockEntity(anchor)).setKind(RewardAnchorBlockEntity.STRONGHOLD);

        // The random source is seeded, so which frames get pre-filled is the same on every run.
        // Afterwards two of the four frames are expected to still be empty.
        EnderWall.preFill(raid, new BoundingBox(490, 55, 490, 510, 65, 510), 2, RandomSource.create(7));
        // Wall centres are stored as packed longs, so the expected list packs (500, 60, 500) the
        // same way.
        assertEquals(List.of(new BlockPos(500, 60, 500).asLong()), RaidData.get(raid).enderWalls(), "centre recorded");
        List<BlockPos> empty = frames.stream().filter(f -> !hasEye(raid, f)).toList();
        assertEquals(2, empty.size(), "two eyes left for the player");

        // Three eyes, so after two successful seats one remains, showing that each seat uses
        // exactly one eye.
        ItemStack eyes = new ItemStack(Items.ENDER_EYE, 3);
        BlockPos filled = frames.stream().filter(f -> hasEye(raid, f)).findFirst().orElseThrow();
        // A frame that already holds an eye returns TRY_WITH_EMPTY_HAND and takes nothing.
        assertEquals(InteractionResult.TRY_WITH_EMPTY_HAND, seat(raid, p, filled, eyes), "a seated frame takes no eye");
        assertEquals(InteractionResult.SUCCESS, seat(raid, p, empty.get(0), eyes));
        assertEquals(2, eyes.getCount());
        // With one of the two gaps still open, the anchor's block entity must be unchanged.
        assertTrue(raid.getBlockEntity(anchor) instanceof RewardAnchorBlockEntity, "wall not yet complete");
        seat(raid, p, empty.get(1), eyes);
        assertEquals(1, eyes.getCount());
        // The second and last gap completes the wall, and the anchor block is replaced by the
        // ender reward chest.
        assertTrue(raid.getBlockState(anchor).getBlock() instanceof EnderRewardChestBlock, "the Ender Cache replaces the anchor");
    }

    @Test
    void aSlainBonecallerUnsealsTheRewardChestsWithinThreeChunksOnly() {
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        // The boss stands at (640.5, 640.5). The near chest is 20 blocks away in z, in the
        // neighbouring chunk. The far chest is 64 blocks away in x, four chunks over, which is
        // past the three-chunk reach.
        BlockPos near = new BlockPos(640, 40, 660), far = new BlockPos(704, 40, 640);
        // place returns true when the chest was put down. Both chests use the same loot table and
        // start sealed.
        assertTrue(RewardChestBlock.place(raid, near, "exfilcraft:chests/tomb_reward", Direction.NORTH, false));
        assertTrue(RewardChestBlock.place(raid, far, "exfilcraft:chests/tomb_reward", Direction.NORTH, false));
        BonecallerEntity boss = ModEntities.BONECALLER.get().create(raid, EntitySpawnReason.EVENT);
        // The boss is positioned before it is added, so it enters the level at that spot.
        boss.snapTo(640.5, 40, 640.5, 0, 0);
        raid.addFreshEntity(boss);
        // Sealed while the boss is alive, so any unsealing afterwards can only come from the
        // death.
        assertFalse(((RewardChestBlockEntity) raid.getBlockEntity(near)).isEligible());
        // A generic damage source is enough; the test only needs the death itself to trigger the
        // unseal.
        boss.die(raid.damageSources().generic());
        assertTrue(((RewardChestBlockEntity) raid.getBlockEntity(near)).isEligible(), "20 blocks off: unsealed");
        assertFalse(((RewardChestBlockEntity) raid.getBlockEntity(far)).isEligible(), "4 chunks off: still sealed");
    }
}
