package com.renrito.exfilcraft.block;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.raid.DeathBackpack;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The death-recovery backpack: a 54-slot loadout shown with the seconds left, wiped when the window ends. */
class BackpackTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    static BackpackBlockEntity backpack(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, ModBlocks.BACKPACK.get().defaultBlockState(), 3);
        return (BackpackBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void aDeathFillsTheBackpackAndItsMenuShowsTheMarkAndTheSecondsLeft() {
        ServerLevel level = host.server().overworld();
        BackpackBlockEntity pack = backpack(level, new BlockPos(1000, 64, 1000));
        List<ItemStack> kit = new ArrayList<>();
        kit.add(ItemStack.EMPTY);
        for (int i = 0; i < 60; i++) kit.add(new ItemStack(Items.ARROW, i + 1));
        DeathBackpack.Mark mark = new DeathBackpack.Mark("Alice", Component.literal("fell"));
        pack.fillFromDeath(mark, kit, level.getGameTime());
        assertEquals(BackpackBlockEntity.SLOTS, pack.getContainerSize());
        assertEquals(1, pack.getItem(0).getCount(), "empty stacks are skipped");
        assertEquals(54, pack.getItem(53).getCount(), "what does not fit is dropped");
        assertTrue(pack.undisturbed());
        assertEquals(300, pack.remainingSeconds());
        level.setGameTime(level.getGameTime() + 101);
        assertEquals(295, pack.remainingSeconds(), "a started second counts whole");
        BackpackMenu menu = (BackpackMenu) pack.createMenu(3, onOverworld(host.login("backpackViewer", false)).getInventory());
        assertEquals("Alice", menu.mark().owner());
        assertEquals(295, menu.secondsLeft());
        assertTrue(menu.undisturbed());
    }

    @Test
    void aClickOnTheBackpackOpensItsMenuAndTheClientReadsTheMarkTheServerWrote() {
        ServerLevel level = host.server().overworld();
        BlockPos pos = new BlockPos(1012, 64, 1000);
        BackpackBlockEntity pack = backpack(level, pos);
        pack.fillFromDeath(new DeathBackpack.Mark("Dee", Component.literal("drowned")),
                List.of(new ItemStack(Items.DIAMOND)), level.getGameTime());
        ServerPlayer p = onOverworld(host.login("backpackOpener", false));
        assertEquals(InteractionResult.CONSUME, level.getBlockState(pos).useWithoutItem(level, p,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        assertTrue(p.containerMenu instanceof BackpackMenu);
        BackpackMenu client = (BackpackMenu) p.getOpenedScreens().getLast().clientMenu(p.getInventory(), p.registryAccess());
        assertEquals("Dee", client.mark().owner());
        assertTrue(client.undisturbed());
        assertEquals(pack.windowSeconds(), client.windowSeconds());
    }

    @Test
    void theLoadoutIsWipedOnlyAfterTheRecoveryWindow() {
        ServerLevel level = host.server().overworld();
        BackpackBlockEntity pack = backpack(level, new BlockPos(1004, 64, 1000));
        pack.fillFromDeath(new DeathBackpack.Mark("Bob", Component.empty()),
                List.of(new ItemStack(Items.DIAMOND, 3)), level.getGameTime());
        level.setGameTime(level.getGameTime() + 300 * 20);
        assertFalse(pack.sweepExpired());
        assertTrue(pack.getItem(0).is(Items.DIAMOND));
        level.setGameTime(level.getGameTime() + 1);
        assertTrue(pack.sweepExpired());
        assertTrue(pack.isEmpty());
        assertEquals(0, pack.remainingSeconds());
        assertFalse(pack.sweepExpired(), "nothing more to do once unsealed");
    }

    @Test
    void aBrokenBackpackDropsWhatItHeldAndItself() {
        ServerLevel level = host.server().overworld();
        BlockPos pos = new BlockPos(1016, 64, 1000);
        backpack(level, pos).fillFromDeath(new DeathBackpack.Mark("Di", Component.empty()),
                List.of(new ItemStack(Items.DIAMOND, 3)), level.getGameTime());
        ServerPlayer p = onOverworld(host.login("backpackBreaker", false));
        assertTrue(Hands.breaks(p, level, pos, level.getBlockState(pos)));
        List<ItemEntity> dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        assertEquals(3, dropped.stream().filter(e -> e.getItem().is(Items.DIAMOND)).mapToInt(e -> e.getItem().getCount()).sum());
        assertTrue(dropped.stream().anyMatch(e -> e.getItem().is(ModItems.BACKPACK.get())), "and the backpack itself");
        dropped.forEach(ItemEntity::discard);
    }

    @Test
    void aLootedBackpackUnsealsAtTheNextSweep() {
        ServerLevel level = host.server().overworld();
        BackpackBlockEntity pack = backpack(level, new BlockPos(1008, 64, 1000));
        pack.fillFromDeath(new DeathBackpack.Mark("Cy", Component.empty()),
                List.of(new ItemStack(Items.DIAMOND, 3)), level.getGameTime());
        pack.removeItemNoUpdate(0);
        assertTrue(pack.sweepExpired());
        assertEquals(0, pack.remainingSeconds());
    }
}
