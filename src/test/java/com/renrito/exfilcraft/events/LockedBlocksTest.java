package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import org.junit.jupiter.api.Test;

/** Chests and crates that lock: rusty chests, reward chests, air-drop crates. */
class LockedBlocksTest {
    private final Host host = Host.shared();

    private ServerLevel homeOf(ServerPlayer owner) {
        return host.server().getLevel(ModDimensions.homeLevelKey(owner.getUUID()));
    }

    private static BlockPos originOf(ServerPlayer owner) {
        PlayerHomeData d = ModAttachments.get(owner);
        return new BlockPos(d.plotOriginX(0) + 2, 64, d.plotOriginZ(0) + 2);
    }

    private static boolean placeRefused(ServerPlayer p, ServerLevel level, BlockPos pos, BlockState state) {
        var e = new BlockEvent.EntityPlaceEvent(level, pos, state, Blocks.AIR.defaultBlockState(), p);
        NeoForge.EVENT_BUS.post(e);
        return e.isCanceled();
    }

    private static boolean breakRefused(ServerPlayer p, ServerLevel level, BlockPos pos, BlockState state) {
        var e = new BreakBlockEvent(level, pos, state, p);
        NeoForge.EVENT_BUS.post(e);
        return e.isCanceled();
    }

    @Test
    void rustyChestsGoDownOnlyOnYourOwnPlotAndLockedOnesCannotBeBroken() {
        ServerPlayer owner = host.login("rustyOwner", false), visitor = host.login("rustyVisitor", false);
        BlockState locked = ModBlocks.RUSTY_CHEST.get().defaultBlockState().setValue(RustyChestBlock.UNLOCKED, false);
        assertFalse(placeRefused(owner, homeOf(owner), originOf(owner), locked));
        assertTrue(placeRefused(visitor, homeOf(owner), originOf(owner), locked));
        assertTrue(placeRefused(owner, host.server().overworld(), BlockPos.ZERO, locked));
        assertTrue(breakRefused(owner, homeOf(owner), originOf(owner), locked));
        assertFalse(breakRefused(owner, homeOf(owner), originOf(owner), locked.setValue(RustyChestBlock.UNLOCKED, true)));
    }

    @Test
    void rewardChestsArePlacedOnYourPlotAndBrokenOnlyAtHome() {
        ServerPlayer owner = host.login("rewardOwner", false), visitor = host.login("rewardVisitor", false);
        BlockState chest = ModBlocks.VILLAGE_REWARD_CHEST.get().defaultBlockState();
        assertFalse(placeRefused(owner, homeOf(owner), originOf(owner), chest));
        assertTrue(placeRefused(visitor, homeOf(owner), originOf(owner), chest));
        owner.teleportTo(host.server().overworld(), 0, 64, 0, Set.of(), 0f, 0f, false);
        assertTrue(placeRefused(owner, host.server().overworld(), BlockPos.ZERO, chest));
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
