package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.entity.boat.LavaChestBoat;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.ZoomedMapData;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * From the client start: a raid's treasure map holds its painted, locked map of the raid's ground, kept across a relog
 * and a restart; a broken chest boat's items lie at an item's size.
 */
class MapsAndSizesTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    /** The map held in the local player's inventory: its id is the one handed out, its saved data found by it. */
    private static MapItemSavedData keptMap(MapId id) {
        ServerPlayer p = client().serverPlayer();
        ItemStack map = IntStream.range(0, p.getInventory().getContainerSize()).mapToObj(p.getInventory()::getItem)
                .filter(s -> s.is(Items.FILLED_MAP)).findFirst().orElseThrow();
        assertEquals(id, map.get(DataComponents.MAP_ID), "the stack kept its map");
        return MapItem.getSavedData(map, p.level());
    }

    @Test
    void aRaidsTreasureMapHoldsItsPaintedLockedMapOfTheRaidAcrossARelogAndARestart() {
        ServerPlayer p = operator("treasureMapper");
        moveTo(RAID);
        untilRaidOpen();
        ServerLevel raid = p.level();
        hold(p, ModItems.TREASURE_MAP.get());
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f 0 -90", p.getX(), p.getY(), p.getZ()));
        key("key.use");
        MapItemSavedData map = MapItem.getSavedData(p.getMainHandItem(), raid);
        assertNotNull(map, "the bound map holds a map: " + p.getMainHandItem());
        assertTrue(map.isLocked(), "its locked copy");
        assertEquals(raid.dimension(), map.dimension);
        int[] origin = RaidManager.effectiveOrigin(raid);
        assertArrayEquals(origin, new int[] {map.centerX, map.centerZ}, "centred on the raid's origin");
        float zoom = (128 << map.scale) / (float) RaidManager.mapForLevelPublic(raid).mapSize();
        assertEquals(zoom, ((ZoomedMapData) map).exfilcraft$zoom(), 1.0E-6F, "zoomed to the raid's size");
        long colours = IntStream.range(0, map.colors.length).map(i -> map.colors[i]).distinct().count();
        assertTrue(colours > 2, "painted with the raid's ground, not bare parchment: " + colours + " colours");
        MapId id = p.getMainHandItem().get(DataComponents.MAP_ID);

        assertEquals(1, host().run("!logout treasureMapper"));
        assertEquals(1, host().run("!login treasureMapper"));
        assertArrayEquals(map.colors, keptMap(id).colors, "the same map after a relog");

        host().restart();
        operator("treasureMapper");
        MapItemSavedData back = keptMap(id);
        assertNotNull(back, "the map came back from the save");
        assertTrue(back.isLocked());
        assertArrayEquals(origin, new int[] {back.centerX, back.centerZ});
        assertArrayEquals(map.colors, back.colors, "the same painting after a restart");
    }

    @Test
    void aBrokenChestBoatsItemsLieAtAnItemsSize() {
        ServerPlayer p = withoutTrader(operator("boatSpiller"));
        BlockPos stand = BlockPos.containing(p.getX(), p.getY() - 0.05, p.getZ()).above(), cell = stand.south(2).below();
        p.level().setBlock(cell, Blocks.LAVA.defaultBlockState(), 3);
        hold(p, ModItems.BRIMWOOD_CHEST_BOAT.get());
        standLookingAt(stand, Vec3.atCenterOf(cell).add(0, 0.3, 0));
        key("key.use");
        LavaChestBoat boat = p.level().getEntitiesOfClass(LavaChestBoat.class, new AABB(cell).inflate(2)).getFirst();
        Ticking.until(() -> boat.getDeltaMovement().lengthSqr() < 1.0E-6);
        host().run("/give @s diamond 5");
        standLookingAt(stand, boat.position().add(0, 0.3, 0));
        host().run("!key key.sneak 3");
        key("key.use");
        ChestMenu menu = assertInstanceOf(ChestMenu.class, p.containerMenu, "a sneaking use opens the chest");
        int diamonds = 27;
        while (!menu.getSlot(diamonds).getItem().is(Items.DIAMOND)) diamonds++;
        assertEquals(1, host().run("!shift " + diamonds));
        key("key.inventory");
        Ticking.until(() -> !p.isShiftKeyDown());

        for (int hit = 0; hit < 20 && !boat.isRemoved(); hit++) {
            key("key.attack");
            for (int i = 0; i < 10; i++) host().tick();
        }
        assertTrue(boat.isRemoved(), "broken by hits");
        List<ItemEntity> spilled = p.level().getEntitiesOfClass(ItemEntity.class, new AABB(cell).inflate(3),
                e -> e.getItem().is(Items.DIAMOND));
        assertEquals(1, spilled.size(), "the chest's diamonds spilled");
        ItemEntity item = spilled.getFirst();
        assertEquals(0.25F, item.getBbWidth());
        assertEquals(0.25F, item.getBbHeight(), "an item's size, not a standing mob's");
        assertEquals(0.2125F, item.getEyeHeight(), 1.0E-6F);
    }
}
