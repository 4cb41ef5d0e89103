package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.ZoomedMapData;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.Locale;
import java.util.stream.IntStream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * From the client start: a raid's treasure map holds its painted, locked map of the raid's ground and its red X at the
 * cache, kept across a relog and a restart.
 */
class TreasureMapTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    /** The map held in the local player's inventory: its id is the one handed out, its saved data found by it. */
    private static MapItemSavedData keptMap(MapId id, MapDecorations marks) {
        ServerPlayer p = client().serverPlayer();
        ItemStack map = IntStream.range(0, p.getInventory().getContainerSize()).mapToObj(p.getInventory()::getItem)
                .filter(s -> s.is(Items.FILLED_MAP)).findFirst().orElseThrow();
        assertEquals(id, map.get(DataComponents.MAP_ID), "the stack kept its map");
        assertEquals(marks, map.get(DataComponents.MAP_DECORATIONS), "the stack kept its red X");
        return MapItem.getSavedData(map, p.level());
    }

    @Test
    void aRaidsTreasureMapHoldsItsPaintedLockedMapOfTheRaidAndItsRedXAcrossARelogAndARestart() {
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
        MapDecorations marks = p.getMainHandItem().get(DataComponents.MAP_DECORATIONS);
        assertNotNull(marks, "the bound map carries its marks");
        MapDecorations.Entry x = marks.decorations().get("treasure");
        assertEquals(MapDecorationTypes.RED_X, x.type(), "a red X");
        assertTrue(RaidData.get(raid).buriedCaches().stream().anyMatch(c -> c.x() == x.x() && c.z() == x.z()),
                "at a buried cache: " + x);

        assertEquals(1, host().run("!logout treasureMapper"));
        assertEquals(1, host().run("!login treasureMapper"));
        assertArrayEquals(map.colors, keptMap(id, marks).colors, "the same map after a relog");

        host().restart();
        operator("treasureMapper");
        MapItemSavedData back = keptMap(id, marks);
        assertNotNull(back, "the map came back from the save");
        assertTrue(back.isLocked());
        assertArrayEquals(origin, new int[] {back.centerX, back.centerZ});
        assertArrayEquals(map.colors, back.colors, "the same painting after a restart");
    }
}
