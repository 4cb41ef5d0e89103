package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHandsTest.slotOf;
import static com.renrito.exfilcraft.client.ClientHarness.*;
import static com.renrito.exfilcraft.client.HandsTest.said;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.block.MagmaLogBlock;
import com.renrito.exfilcraft.extraction.ActivationState;
import com.renrito.exfilcraft.kiln.KilnMenu;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.Tunnel;
import com.renrito.exfilcraft.raid.TunnelFrame;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;


import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The game's block rules the mod's jobs stand on, from the client start: doors, the kiln's slots, lids, plants, shapes. */
class GameBlockRulesTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    private static boolean open(ServerPlayer p, BlockPos lower) {
        boolean below = p.level().getBlockState(lower).getValue(DoorBlock.OPEN);
        assertEquals(below, p.level().getBlockState(lower.above()).getValue(DoorBlock.OPEN), "both halves alike");
        return below;
    }

    @Test
    void anAshenDoorOpensAndShutsWholeByHandAndAnIronDoorDoesNot() {
        ServerPlayer p = withoutTrader(operator("ashenDoorSwinger"));
        BlockPos door = setDownAhead(p, ModItems.ASHEN_DOOR.get());
        key("key.use");
        assertTrue(open(p, door), "opened whole");
        // At the open door's panel: its doorway lets the crosshair through.
        Vec3 panel = p.level().getBlockState(door).getShape(p.level(), door).bounds().move(door).getCenter();
        standLookingAt(p.blockPosition(), panel);
        key("key.use");
        assertFalse(open(p, door), "shut whole");
        standLookingAt(p.blockPosition().east(3), Vec3.ZERO);
        BlockPos iron = setDownAhead(p, Items.IRON_DOOR);
        key("key.use");
        assertFalse(open(p, iron), "iron needs redstone");
    }

    @Test
    void aWoodenDoorBrokenByItsTopGoesWholeAndDropsOneDoor() {
        ServerPlayer p = withoutTrader(operator("ashenDoorBreaker"));
        Item item = ModItems.ASHEN_DOOR.get();
        BlockPos door = setDownAhead(p, item);
        standLookingAt(p.blockPosition(), Vec3.atCenterOf(door.above()));
        key("key.attack");
        assertTrue(p.level().getBlockState(door).isAir() && p.level().getBlockState(door.above()).isAir(), "gone whole");
        assertEquals(1, p.level().getEntitiesOfClass(ItemEntity.class, new AABB(door).inflate(2), e -> e.getItem().is(item))
                .stream().mapToInt(e -> e.getItem().getCount()).sum(), "the lower half's drop, once");
    }

    /** Sets the kiln down, gives the items and opens it. */
    private static void openKilnWith(ServerPlayer p, String... given) {
        setDownAhead(p, ModItems.KILN.get());
        for (String g : given) host().run("/give @s " + g);
        key("key.use");
        assertInstanceOf(KilnMenu.class, p.containerMenu);
    }

    @Test
    void theKilnsFuelSlotRefusesDirtAndTakesCoal() {
        ServerPlayer p = withoutTrader(operator("kilnFueler"));
        openKilnWith(p, "dirt", "coal");
        int dirt = slotOf(Items.DIRT);
        host().run("!slot " + dirt);
        host().run("!slot " + AbstractFurnaceMenu.FUEL_SLOT);
        assertTrue(p.containerMenu.getCarried().is(Items.DIRT), "still on the cursor");
        assertTrue(p.containerMenu.getSlot(AbstractFurnaceMenu.FUEL_SLOT).getItem().isEmpty());
        host().run("!slot " + dirt);
        host().run("!slot " + slotOf(Items.COAL));
        host().run("!slot " + AbstractFurnaceMenu.FUEL_SLOT);
        assertTrue(p.containerMenu.getSlot(AbstractFurnaceMenu.FUEL_SLOT).getItem().is(Items.COAL), "coal goes in");
    }

    @Test
    void shiftClickedClayGoesToTheKilnsInputAndCoalToItsFuel() {
        ServerPlayer p = withoutTrader(operator("kilnShifter"));
        openKilnWith(p, "clay_ball 4", "coal 2", "dirt");
        assertEquals(1, host().run("!shift " + slotOf(Items.CLAY_BALL)));
        assertEquals(1, host().run("!shift " + slotOf(Items.COAL)));
        int dirt = slotOf(Items.DIRT);
        assertEquals(1, host().run("!shift " + dirt));
        assertEquals(4, p.containerMenu.getSlot(AbstractFurnaceMenu.INGREDIENT_SLOT).getItem().getCount());
        assertTrue(p.containerMenu.getSlot(AbstractFurnaceMenu.INGREDIENT_SLOT).getItem().is(Items.CLAY_BALL));
        assertEquals(2, p.containerMenu.getSlot(AbstractFurnaceMenu.FUEL_SLOT).getItem().getCount());
        assertTrue(p.containerMenu.getSlot(AbstractFurnaceMenu.FUEL_SLOT).getItem().is(Items.COAL));
        assertNotEquals(dirt, slotOf(Items.DIRT), "neither: between the hotbar and the inventory");
    }

    @Test
    void aTunnelsDescentThroughItsOpenedLidFinishesByFalling() {
        ServerPlayer p = operator("lidFaller");
        moveTo(RAID);
        untilRaidOpen();
        ServerLevel raid = p.level();
        Tunnel tunnel = RaidData.get(raid).tunnels().getLast();
        BlockPos anchor = tunnel.pos(), activator = TunnelFrame.activatorPos(anchor);
        // Shut, and its shaft carved (the work waits for the shaft's chunks).
        Ticking.until(() -> RaidData.get(raid).tunnels().getLast().activation() == ActivationState.OFF
                && raid.getBlockState(anchor.below(3)).isAir());
        host().run("/give @s " + id(ModItems.TUNNEL_KEY.get()));
        // On the shut lids, over the middle of one of them.
        standLookingAt(anchor, Vec3.atCenterOf(activator));
        assertTrue(raid.getBlockState(anchor.below()).is(ModBlocks.TUNNEL_LID.get()));
        assertTrue(p.onGround(), "the shut lid holds the player up");
        key("key.use");
        assertEquals(0, p.getInventory().countItem(ModItems.TUNNEL_KEY.get()), "the key spent: the tunnel arms");
        // The raid's hostiles are kept off through the arming and the fall: a hit would knock the player off the lids.
        untilHostilesKeptOff(p, () -> ModDimensions.isHomeLevel(p.level().dimension()));
        assertTrue(said().contains("Tunnel extraction complete. You made it home."),
                said() + " at " + p.position() + ", " + RaidData.get(raid).tunnels().getLast());
    }

    /** The player, holding the item, uses it on the top face of the block at. */
    private static void useOnTop(ServerPlayer p, Item item, BlockPos at) {
        select(p, item);
        standLookingAt(p.blockPosition(), Vec3.atCenterOf(at).add(0, 0.5, 0));
        key("key.use");
    }

    @Test
    void anEndPlantIsRefusedOnGrassStandsOnEndStoneAndBreaksWithIt() {
        ServerPlayer p = withoutTrader(operator("endGardener"));
        Item plant = ModItems.AMBER_GRASS.get();
        BlockPos grass = setDownAhead(p, Items.GRASS_BLOCK);
        host().run("/give @s " + id(plant));
        useOnTop(p, plant, grass);
        assertTrue(p.level().getBlockState(grass.above()).isAir(), "refused on grass");
        assertEquals(1, p.getInventory().countItem(plant), "and kept");
        standLookingAt(p.blockPosition().east(3), Vec3.ZERO);
        BlockPos stone = setDownAhead(p, Items.END_STONE);
        useOnTop(p, plant, stone);
        assertTrue(p.level().getBlockState(stone.above()).is(ModBlocks.AMBER_GRASS.get()), "stands on end stone");
        standLookingAt(p.blockPosition(), Vec3.atCenterOf(stone));
        key("key.attack");
        assertTrue(p.level().getBlockState(stone).isAir(), "the end stone broken");
        assertTrue(p.level().getBlockState(stone.above()).isAir(), "the plant goes with its ground");
    }

    @Test
    void aPlainFlowerStandsOnDirtButIsRefusedOnStone() {
        ServerPlayer p = withoutTrader(operator("poppyPlanter"));
        BlockPos stone = setDownAhead(p, Items.STONE);
        host().run("/give @s poppy");
        useOnTop(p, Items.POPPY, stone);
        assertTrue(p.level().getBlockState(stone.above()).isAir(), "refused on stone");
        standLookingAt(p.blockPosition().east(3), Vec3.ZERO);
        BlockPos dirt = setDownAhead(p, Items.DIRT);
        useOnTop(p, Items.POPPY, dirt);
        assertTrue(p.level().getBlockState(dirt.above()).is(Blocks.POPPY), "stands on dirt");
    }

    @Test
    void aMagmaLogSetOnAMagmaLogEndsItsTransition() {
        ServerPlayer p = withoutTrader(operator("magmaStacker"));
        Item log = ModItems.BRIMWOOD_LOG_MAGMA.get();
        host().run("/give @s " + id(log) + " 2");
        BlockPos lower = setDownHeld(p, log);
        assertTrue(p.level().getBlockState(lower).getValue(MagmaLogBlock.TRANSITION), "the top of its column");
        useOnTop(p, log, lower);
        assertTrue(p.level().getBlockState(lower.above()).is(ModBlocks.BRIMWOOD_LOG_MAGMA.get()));
        assertFalse(p.level().getBlockState(lower).getValue(MagmaLogBlock.TRANSITION), "capped: no longer the top");
    }
}
