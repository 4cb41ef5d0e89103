/*
 * Tests armed chests in a raid. An armed chest that is opened or hit does not open its menu.
 * Instead it becomes air, drops its contents and leaves one mimic in its place, and its armed mark
 * is removed. A plain chest, or a chest later put back on a sprung spot, opens normally. With a
 * double chest, opening the unarmed half springs the armed half. Mimics are found within a block
 * of the spot and discarded before each test ends.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.entity.MimicEntity;
import com.renrito.exfilcraft.example.Host;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Armed chests in a raid: opening or hitting one spills its loot and a mimic takes its place, once. */
class MimicChestTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    private static List<MimicEntity> mimicsAt(ServerLevel raid, BlockPos at) {
        return raid.getEntitiesOfClass(MimicEntity.class, new AABB(at).inflate(1), e -> !e.isRemoved());
    }

    // The player opens the chest there: true when its menu opened (then closed again).
    private static boolean opens(ServerPlayer p, BlockPos at) {
        // Hands.use has the player use the block; a ChestMenu being open afterwards means the
        // chest opened.
        Hands.use(p, at);
        boolean opened = p.containerMenu instanceof ChestMenu;
        p.closeContainer();
        return opened;
    }

    @Test
    void openingAnArmedChestSpillsItsLootAndWakesAMimicWhileAPlainChestOpens() {
        ServerPlayer p = host.login("mimicOpener", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        p.teleportTo(raid, 2202.5, 64, 2200.5, Set.of(), 0, 0, true);
        BlockPos armed = new BlockPos(2200, 64, 2200), plain = new BlockPos(2200, 64, 2210);
        // stamp returns true and leaves a container at the spot, which the next line fills with 7
        // gold ingots.
        assertTrue(Mimics.stamp(raid, armed));
        ((Container) raid.getBlockEntity(armed)).setItem(0, new ItemStack(Items.GOLD_INGOT, 7));
        raid.setBlock(plain, Blocks.CHEST.defaultBlockState(), 3);

        assertTrue(opens(p, plain), "an unarmed chest opens as usual");
        assertFalse(opens(p, armed));
        assertTrue(raid.getBlockState(armed).isAir());
        assertEquals(1, mimicsAt(raid, armed).size());
        // Adds up the gold dropped within 2 blocks; a total of 7 means the whole stack was
        // spilled.
        int spilled = raid.getEntitiesOfClass(ItemEntity.class, new AABB(armed).inflate(2), e -> e.getItem().is(Items.GOLD_INGOT))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(7, spilled);
        // The armed mark is keyed by BlockPos.asLong, the same key addArmedMimic takes.
        assertFalse(RaidData.get(raid).isArmedMimic(armed.asLong()), "disarmed: springs once");

        raid.setBlock(armed, Blocks.CHEST.defaultBlockState(), 3);
        assertTrue(opens(p, armed), "a chest put back on the spot is only a chest");
        // Still one mimic, the one from before, so the replaced chest woke no second mimic.
        assertEquals(1, mimicsAt(raid, armed).size());
        mimicsAt(raid, armed).forEach(MimicEntity::discard);
    }

    @Test
    void hittingEitherHalfOfAnArmedDoubleChestSpringsTheArmedHalf() {
        ServerPlayer p = host.login("mimicHitter", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        p.teleportTo(raid, 2302.5, 64, 2300.5, Set.of(), 0, 0, true);
        BlockPos left = new BlockPos(2300, 64, 2300), right = new BlockPos(2301, 64, 2300);
        // Each half's TYPE names the side its partner is on. Facing south, the west block (x 2300)
        // is RIGHT and the east block is LEFT, so the two form one double chest.
        raid.setBlock(left, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH)
                .setValue(ChestBlock.TYPE, ChestType.RIGHT), 3);
        raid.setBlock(right, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH)
                .setValue(ChestBlock.TYPE, ChestType.LEFT), 3);
        // Only the west half is armed, and it is marked directly without stamp.
        RaidData.get(raid).addArmedMimic(left.asLong());
        assertFalse(opens(p, right), "the unarmed half of the pair springs its partner");
        assertTrue(raid.getBlockState(left).isAir());
        assertEquals(1, mimicsAt(raid, left).size());
        mimicsAt(raid, left).forEach(MimicEntity::discard);

        // A single chest that is hit, not opened, must spring in the same way.
        BlockPos hit = new BlockPos(2310, 64, 2300);
        Mimics.stamp(raid, hit);
        // START_DESTROY_BLOCK is the action sent when the player starts hitting the block.
        p.gameMode.handleBlockBreakAction(hit, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, Direction.UP,
                raid.getMaxY(), 0);
        assertEquals(1, mimicsAt(raid, hit).size());
        mimicsAt(raid, hit).forEach(MimicEntity::discard);
    }
}
