package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.entity.boat.LavaChestBoat;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * What the jobs hold and leave, from the client start: a cattail set down whole and broken whole, a brimwood chest
 * boat's chest kept across a restart and dropped with the boat, and the inventory key opening and closing.
 */
class PlantsAndBoatsTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    /** How many of the item lie near at or are in the player's inventory. */
    private static int dropped(ServerPlayer p, BlockPos at, Item item) {
        return p.level().getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(3), e -> e.getItem().is(item))
                .stream().mapToInt(e -> e.getItem().getCount()).sum() + p.getInventory().countItem(item);
    }

    @Test
    void aCattailSetOnGrassStandsTwoHighAndBreakingItsTopTakesBothDroppingOne() {
        ServerPlayer p = withoutTrader(operator("cattailPlanter"));
        BlockPos grass = setDownAhead(p, Items.GRASS_BLOCK), lower = grass.above();
        hold(p, ModItems.CATTAIL.get());
        standLookingAt(p.blockPosition(), Vec3.atCenterOf(grass).add(0, 0.5, 0));
        key("key.use");
        assertEquals(DoubleBlockHalf.LOWER, p.level().getBlockState(lower).getValue(DoublePlantBlock.HALF));
        assertTrue(p.level().getBlockState(lower.above()).is(ModBlocks.CATTAIL.get()), "two blocks high");
        assertEquals(DoubleBlockHalf.UPPER, p.level().getBlockState(lower.above()).getValue(DoublePlantBlock.HALF));

        standLookingAt(p.blockPosition(), Vec3.atCenterOf(lower.above()));
        key("key.attack");
        assertTrue(p.level().getBlockState(lower.above()).isAir(), "the top broken");
        assertTrue(p.level().getBlockState(lower).isAir(), "the lower half with it");
        assertEquals(1, dropped(p, lower, ModItems.CATTAIL.get()), "one cattail dropped");
    }

    @Test
    void aBrimwoodChestBoatKeepsItsChestAcrossARestartAndDropsItWhenBrokenByHits() {
        ServerPlayer p = withoutTrader(operator("chestBoater"));
        BlockPos stand = BlockPos.containing(p.getX(), p.getY() - 0.05, p.getZ()).above(), cell = stand.south(2).below();
        // A pool the boat, wider than a block, has room on.
        for (BlockPos at : BlockPos.betweenClosed(cell.offset(-1, 0, -1), cell.offset(1, 0, 1))) {
            p.level().setBlock(at, Blocks.LAVA.defaultBlockState(), 3);
        }
        hold(p, ModItems.BRIMWOOD_CHEST_BOAT.get());
        standLookingAt(stand, Vec3.atCenterOf(cell).add(0, 0.3, 0));
        key("key.use");
        List<LavaChestBoat> boats = p.level().getEntitiesOfClass(LavaChestBoat.class, new AABB(cell).inflate(2));
        assertEquals(1, boats.size(), "set down on the lava");
        LavaChestBoat boat = boats.get(0);
        UUID id = boat.getUUID();
        Ticking.until(() -> boat.getDeltaMovement().lengthSqr() < 1.0E-6);

        host().run("/give @s diamond 5");
        standLookingAt(stand, boat.position().add(0, 0.3, 0));
        host().run("!key key.sneak 3");
        key("key.use");
        ChestMenu menu = assertInstanceOf(ChestMenu.class, p.containerMenu, "a sneaking use opens the chest");
        assertEquals(3, menu.getRowCount());
        assertInstanceOf(AbstractContainerScreen.class, screen());
        int diamonds = 27;
        while (!menu.getSlot(diamonds).getItem().is(Items.DIAMOND)) diamonds++;
        assertEquals(1, host().run("!shift " + diamonds));
        assertEquals(5, boat.countItem(Items.DIAMOND), "put in the chest");
        key("key.inventory");
        assertNull(screen(), "the inventory key closed the chest");
        assertSame(p.inventoryMenu, p.containerMenu);
        Ticking.until(() -> !p.isShiftKeyDown());
        key("key.use");
        assertSame(boat, p.getVehicle(), "a plain use gets in");
        key("key.inventory");
        assertInstanceOf(ChestMenu.class, p.containerMenu, "its rider's inventory key opens the chest");
        key("key.inventory");
        host().run("!key key.sneak 3");
        Ticking.until(() -> p.getVehicle() == null);

        host().restart();
        ServerPlayer back = withoutTrader(operator("chestBoater"));
        LavaChestBoat kept = assertInstanceOf(LavaChestBoat.class, back.level().getEntity(id), "the boat came back");
        assertEquals(5, kept.countItem(Items.DIAMOND), "its chest kept what was put in");

        standLookingAt(stand, kept.position().add(0, 0.3, 0));
        for (int hit = 0; hit < 20 && !kept.isRemoved(); hit++) {
            key("key.attack");
            for (int i = 0; i < 10; i++) host().tick();
        }
        assertTrue(kept.isRemoved(), "broken by hits");
        assertEquals(1, dropped(back, cell, ModItems.BRIMWOOD_CHEST_BOAT.get()), "the boat's item dropped");
        assertEquals(5, dropped(back, cell, Items.DIAMOND), "and what its chest held");
        ItemEntity spilled = back.level().getEntitiesOfClass(ItemEntity.class, new AABB(cell).inflate(3),
                e -> e.getItem().is(Items.DIAMOND)).getFirst();
        assertEquals(0.25F, spilled.getBbHeight(), "lying at an item's size, not a standing mob's");
        assertEquals(0.2125F, spilled.getEyeHeight(), 1.0E-6F);
    }

    @Test
    void theInventoryKeyOpensAndThenClosesTheInventory() {
        ServerPlayer p = operator("inventoryKeyer");
        key("key.inventory");
        assertInstanceOf(InventoryScreen.class, screen(), "opened");
        key("key.inventory");
        assertNull(screen(), "closed by the same key");
        assertSame(p.inventoryMenu, p.containerMenu);
    }
}
