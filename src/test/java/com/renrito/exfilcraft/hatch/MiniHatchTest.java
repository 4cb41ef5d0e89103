/*
 * Drives egg hatching end to end on one shared test server. egg() builds a soul campfire with a
 * dragon egg on top, either placed through the player or written straight into the level.
 * tracked() looks the position up in the level's MiniHatchData. aDayLater() moves game time
 * forward by MiniHatchManager.HATCH_TICKS, steps the server to a tick count divisible by 20, then
 * calls MiniHatchManager.tick itself. Each test logs in a player under its own method name and
 * works at its own coordinates, so eggs and dragons from other tests on the same server stay
 * apart.
 */
package com.renrito.exfilcraft.hatch;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.Placing;
import com.renrito.exfilcraft.entity.MiniBabyDragonEntity;
import com.renrito.exfilcraft.example.Host;

import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** A dragon egg placed on a lit soul campfire hatches a mini baby dragon a day later, near its owner. */
class MiniHatchTest {

    /**
     * Set once for the class in boot(), so every test reuses the same server and levels.
     */
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    // An egg on a soul campfire: set down by the player (in that level), or put there by no player at all.
    static BlockPos egg(ServerLevel level, BlockPos pos, boolean lit, ServerPlayer placer) {
        // LIT is taken from the argument, so one helper builds both the lit and the unlit case.
        // Flag 3 makes setBlock update neighbours and also send the change to clients.
        BlockState fire = Blocks.SOUL_CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, lit);
        level.setBlock(pos.below(), fire, 3);
        // Without a placer, the egg block is written straight into the level and skips the player
        // placement path. With a placer, the assertion fails the test if Placing.place did not put
        // the egg down.
        if (placer == null) level.setBlock(pos, Blocks.DRAGON_EGG.defaultBlockState(), 3);
        else assertTrue(Placing.place(placer, pos, new ItemStack(Items.DRAGON_EGG)));
        return pos;
    }

    static boolean tracked(ServerLevel level, BlockPos pos) {
        MiniHatchData data = MiniHatchData.getIfPresent(level);
        // getIfPresent can give null when the level holds no hatch data yet, and that counts as
        // not tracked.
        return data != null && data.hatches().stream().anyMatch(h -> h.pos().equals(pos));
    }

    static void aDayLater(ServerLevel level) {
        MinecraftServer server = host.server();
        level.setGameTime(level.getGameTime() + MiniHatchManager.HATCH_TICKS);
        while (server.getTickCount() % 20 != 0) server.tickServer(() -> true);
        MiniHatchManager.tick(server);
    }

    static long dragonsOf(ServerLevel level, ServerPlayer owner) {
        return StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(e -> e instanceof MiniBabyDragonEntity d && owner.getUUID().equals(d.getOwnerUuid())).count();
    }

    @Test
    void onlyAPlayersEggOnALitSoulCampfireIsTracked(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        assertTrue(tracked(level, egg(level, new BlockPos(400, 64, 400), true, player)));
        assertFalse(tracked(level, egg(level, new BlockPos(404, 64, 400), false, player)));
        assertFalse(tracked(level, egg(level, new BlockPos(408, 64, 400), true, null)));
    }

    @Test
    void theEggHatchesADayLaterNextToItsOwner(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        BlockPos pos = egg(level, new BlockPos(420, 64, 420), true, player);
        // The owner stands ten blocks south of the egg and the egg hatches. The out-of-range test
        // below uses thirty blocks, and there the egg waits.
        player.snapTo(420.5, 64, 430.5, 0, 0);
        // Only one tick of game time passes here, far short of HATCH_TICKS, so the manager run
        // below must leave the egg waiting.
        level.setGameTime(level.getGameTime() + 1);
        MinecraftServer server = host.server();
        while (server.getTickCount() % 20 != 0) server.tickServer(() -> true);
        MiniHatchManager.tick(server);
        assertTrue(tracked(level, pos), "not yet");
        aDayLater(level);
        assertFalse(tracked(level, pos));
        assertTrue(level.getBlockState(pos).isAir());
        assertEquals(1, dragonsOf(level, player));
        MiniBabyDragonEntity dragon = (MiniBabyDragonEntity) StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(e -> e instanceof MiniBabyDragonEntity d && player.getUUID().equals(d.getOwnerUuid())).findFirst().get();
        // Recording the hatched dragon as the owner's deployed mini is what keeps the second egg
        // below in its record instead of hatching.
        com.renrito.exfilcraft.pet.MiniRecord.noteOut(player,
                new net.minecraft.world.item.ItemStack(com.renrito.exfilcraft.registry.ModItems.MINI_BABY_DRAGON.get()), dragon);
        BlockPos second = egg(level, new BlockPos(422, 64, 420), true, player);
        aDayLater(level);
        assertTrue(tracked(level, second), "one mini out per owner");
        assertEquals(1, dragonsOf(level, player));
    }

    @Test
    void anOwnerOutOfRangeKeepsTheEggWaitingAndABrokenEggIsForgotten(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        BlockPos far = egg(level, new BlockPos(440, 64, 440), true, player);
        BlockPos broken = egg(level, new BlockPos(444, 64, 440), true, player);
        player.snapTo(440.5, 64, 470.5, 0, 0);
        // The broken egg is removed by a bare setBlock, so the manager has to notice the missing
        // block on its next run and drop the record.
        level.setBlock(broken, Blocks.AIR.defaultBlockState(), 3);
        aDayLater(level);
        assertTrue(tracked(level, far));
        assertTrue(level.getBlockState(far).is(Blocks.DRAGON_EGG));
        assertFalse(tracked(level, broken));
        assertEquals(0, dragonsOf(level, player));
    }
}
