package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.Placing;
import com.renrito.exfilcraft.block.AirDropCrateBlockEntity;
import com.renrito.exfilcraft.block.RustyChestBlock;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** Chests and crates that lock: rusty chests, reward chests, air-drop crates. */
class LockedBlocksTest {
    private final Host host = Host.shared();
    // A free spot on the overworld's floor, away from the host's arrival point.
    private static final BlockPos ELSEWHERE = new BlockPos(30, 64, 30);

    private ServerLevel homeOf(ServerPlayer owner) {
        return host.server().getLevel(ModDimensions.homeLevelKey(owner.getUUID()));
    }

    private static BlockPos originOf(ServerPlayer owner) {
        PlayerHomeData d = ModAttachments.get(owner);
        return new BlockPos(d.plotOriginX(0) + 2, 64, d.plotOriginZ(0) + 2);
    }

    // The player, in that level, sets the block down on a free spot; a block that went down is taken up again.
    private static boolean placeRefused(ServerPlayer p, ServerLevel level, BlockPos pos, Block block) {
        if (p.level() != level) p.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 3.5, Set.of(), 0f, 0f, false);
        if (!Placing.place(p, pos, new ItemStack(block))) return level.getBlockState(pos).isAir();
        level.removeBlock(pos, false);
        return false;
    }

    // The player, in that level, breaks the state set down there; a block left standing is taken away again.
    private static boolean breakRefused(ServerPlayer p, ServerLevel level, BlockPos pos, BlockState state) {
        boolean broke = Hands.breaks(p, level, pos, state);
        if (!broke) level.removeBlock(pos, false);
        return !broke;
    }

    @Test
    void rustyChestsGoDownOnlyOnYourOwnPlotAndLockedOnesCannotBeBroken() {
        ServerPlayer owner = host.login("rustyOwner", false), visitor = host.login("rustyVisitor", false);
        BlockState locked = ModBlocks.RUSTY_CHEST.get().defaultBlockState().setValue(RustyChestBlock.UNLOCKED, false);
        assertFalse(placeRefused(owner, homeOf(owner), originOf(owner), ModBlocks.RUSTY_CHEST.get()));
        assertTrue(placeRefused(visitor, homeOf(owner), originOf(owner), ModBlocks.RUSTY_CHEST.get()));
        assertTrue(placeRefused(owner, host.server().overworld(), ELSEWHERE, ModBlocks.RUSTY_CHEST.get()));
        assertTrue(breakRefused(owner, homeOf(owner), originOf(owner), locked));
        assertFalse(breakRefused(owner, homeOf(owner), originOf(owner), locked.setValue(RustyChestBlock.UNLOCKED, true)));
    }

    @Test
    void rewardChestsArePlacedOnYourPlotAndBrokenOnlyAtHome() {
        ServerPlayer owner = host.login("rewardOwner", false), visitor = host.login("rewardVisitor", false);
        BlockState chest = ModBlocks.VILLAGE_REWARD_CHEST.get().defaultBlockState();
        assertFalse(placeRefused(owner, homeOf(owner), originOf(owner), chest.getBlock()));
        assertTrue(placeRefused(visitor, homeOf(owner), originOf(owner), chest.getBlock()));
        assertTrue(placeRefused(owner, host.server().overworld(), ELSEWHERE, chest.getBlock()));
        assertTrue(owner.getSystemMessages().stream().anyMatch(c -> c.getString().equals("You can only set this chest down on your own plot.")));
        assertTrue(breakRefused(owner, host.server().overworld(), BlockPos.ZERO, chest));
        assertTrue(owner.getSystemMessages().stream().anyMatch(c -> c.getString().equals("This chest is not yours to take. Open it instead.")));
    }

    @Test
    void aLockedAirDropCrateCannotBeBroken() {
        ServerPlayer p = host.login("crateBreaker", false);
        ServerLevel level = host.server().overworld();
        BlockPos pos = new BlockPos(20, 64, 20);
        BlockState crate = ModBlocks.AIR_DROP_CRATE_2.get().defaultBlockState();
        level.setBlock(pos, crate, 3);
        if (!(level.getBlockEntity(pos) instanceof AirDropCrateBlockEntity)) level.setBlockEntity(new AirDropCrateBlockEntity(pos, crate));
        assertTrue(breakRefused(p, level, pos, crate));
        assertTrue(p.getSystemMessages().stream().anyMatch(c -> c.getString().startsWith("This crate is locked. Unlock it with a Tier 2 Key")),
                p.getSystemMessages().toString());
    }
}
