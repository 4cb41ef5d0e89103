package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.network.PlaceMarkerPayload;
import com.renrito.exfilcraft.network.RaidExploredPayload;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.network.RaidSnapshotPayload.MarkerView;
import com.renrito.exfilcraft.network.RaidSnapshotPayload.PoiView;
import com.renrito.exfilcraft.network.RaidSnapshotPayload.Zone;
import com.renrito.exfilcraft.network.RaidSummaryPayload;
import com.renrito.exfilcraft.network.RaidTerrainPayload;
import com.renrito.exfilcraft.network.ServerRulesPayload;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The raid map's clicks and layers, the raid summary card, and the atlas focus card's closing rules. */
class RaidMapScreensTest {

    @AfterEach
    void leaveClient() {
        ServerRules.clearClient();
        RaidMapScreen.OPEN_INTENT = false;
        ClientHarness.leave();
    }

    private static void compassRequired(boolean required) {
        List<Double> values = new ArrayList<>(ServerRules.capture());
        values.set(ServerRules.Rule.RAID_COMPASS_REQUIRED.ordinal(), required ? 1d : 0d);
        receive(new ServerRulesPayload(values));
    }

    private static Screen openMap(int terrainKey, List<Zone> zones, List<PoiView> pois, List<MarkerView> markers) {
        RaidMapScreen.OPEN_INTENT = true;
        receive(new RaidSnapshotPayload(256, 12000, 100, new RaidSnapshotPayload.Player(0, 0, 64, 0f, 0, 0), zones,
                new RaidSnapshotPayload.Extras(List.of(), List.of(), List.of(), pois, terrainKey,
                        new RaidSnapshotPayload.Markers(4, List.of(), markers, List.of()), List.of())));
        return screen();
    }

    /** Screen position of a map offset (x, z) on the square plot the map draws. */
    private static double[] at(Screen s, int x, int z) {
        int plot = Math.max(64, Math.min(s.width, s.height) - 80);
        int left = (s.width - plot) / 2;
        int top = (s.height - plot) / 2 + 4;
        return new double[] {left + (x + 128) / 256.0 * plot, top + (z + 128) / 256.0 * plot};
    }

    private static void clickAt(Screen s, int x, int z) {
        double[] p = at(s, x, z);
        click(s, p[0], p[1]);
    }

    @Test
    void backgroundClickPlacesFreeMarkerWithoutHeight() {
        join("mapFreeMarker", RAID);
        compassRequired(false);
        Screen map = openMap(0, List.of(), List.of(), List.of());
        clickAt(map, -128, 128);
        assertEquals(List.of(new PlaceMarkerPayload(true, -128, Integer.MIN_VALUE, 128, "")),
                sent(PlaceMarkerPayload.class));
    }

    @Test
    void iconClicksSnapMarkerToTheIconWithItsHeightAndTrack() {
        join("mapIconMarker", RAID);
        compassRequired(false);
        Screen map = openMap(0, List.of(new Zone(-64, 64, 70, 200, true)),
                List.of(new PoiView(32, -32, 81, "Trader", 0xFFFFFF, 0, "trader_1")), List.of());
        clickAt(map, -63, 64);
        clickAt(map, 33, -32);
        assertEquals(List.of(new PlaceMarkerPayload(true, -64, 70, 64, ""),
                new PlaceMarkerPayload(true, 32, 81, -32, "trader_1")), sent(PlaceMarkerPayload.class));
    }

    @Test
    void compassRuleBlocksPlacingWithWarningButNotClearing() {
        var player = join("mapCompassRule", RAID);
        compassRequired(true);
        Screen map = openMap(0, List.of(), List.of(), List.of(new MarkerView(40, 40, 0xFF0000)));
        clickAt(map, -100, -100);
        assertTrue(sent(PlaceMarkerPayload.class).isEmpty());
        assertTrue(DrawnText.of(map).has("You need a Raid Compass to place markers"));
        clickAt(map, 40, 40);
        assertEquals(List.of(new PlaceMarkerPayload(false, 0, 0, 0, "")), sent(PlaceMarkerPayload.class),
                "clicking the own marker clears it, compass or not");
        sent().clear();
        player.getInventory().setItem(5, new ItemStack(ModItems.RAID_COMPASS.get()));
        clickAt(map, -100, -100);
        assertEquals(1, sent(PlaceMarkerPayload.class).size());
    }

    @Test
    void scrollTogglesGreyscaleWhichRevealsExploredChunksInColour() {
        join("mapLayers", RAID);
        receive(new RaidTerrainPayload(51, 2, new int[] {1, 2, 3, 4}));
        receive(new RaidExploredPayload(List.of(ChunkPos.asLong(0, 0), ChunkPos.asLong(1, 0), ChunkPos.asLong(5, 2))));
        Screen map = openMap(51, List.of(), List.of(), List.of());
        if (DrawnText.of(map).textures.contains(ClientRaidTerrainState.GREY_TEXTURE_ID)) {
            map.mouseScrolled(0, 0, 0, 1); // the layer choice outlives the screen; start from colour
        }
        assertFalse(DrawnText.of(map).textures.contains(ClientRaidTerrainState.GREY_TEXTURE_ID));
        map.mouseScrolled(0, 0, 0, -1);
        DrawnText grey = DrawnText.of(map);
        assertTrue(grey.has("Greyscale (scroll to toggle)"));
        List<?> after = grey.textures.subList(grey.textures.indexOf(ClientRaidTerrainState.GREY_TEXTURE_ID),
                grey.textures.size());
        assertEquals(2, Collections.frequency(after, ClientRaidTerrainState.TEXTURE_ID),
                "chunks 0-1 of row 0 merge into one colour run, chunk 5 of row 2 is another");
        map.mouseScrolled(0, 0, 0, 1);
        assertTrue(DrawnText.of(map).has("Color (scroll to toggle)"));
    }

    private static RaidSummaryPayload summary(boolean died, int levelsLost, boolean inFaction, boolean kitProtected,
                                              List<ItemStack> lost) {
        return new RaidSummaryPayload(died, "Shot by Marksman", 1250, 7, 0.4f, levelsLost, inFaction,
                inFaction ? List.of(new RaidSummaryPayload.Line("Kills", 10), new RaidSummaryPayload.Line("Extract", 5))
                        : List.of(),
                List.of(new RaidSummaryPayload.Line("Zombie", 4)), List.of(), lost, List.of(), kitProtected);
    }

    @Test
    void summaryCardShowsDeathLevelsLostFactionTallyAndLostKit() {
        join("summaryDied");
        receive(summary(true, 2, true, false, List.of(new ItemStack(Items.IRON_SWORD))));
        DrawnText g = DrawnText.of(screen());
        assertTrue(g.texts.containsAll(List.of("KILLED IN ACTION", "Shot by Marksman", "LEVEL 7", "\u2212 2 LEVELS LOST",
                "Faction Points", "+15", "Kills", "+10", "Zombie", "+4", "Kit Lost")), g.texts.toString());
        assertFalse(g.has("XP this raid"), "levels lost replace the XP line");
    }

    @Test
    void summaryCardShowsXpAndEmptyTalliesOnExtractAndProtectedKitOnDeath() {
        join("summaryExtract");
        receive(summary(false, 0, false, false, List.of()));
        DrawnText g = DrawnText.of(screen());
        assertTrue(g.texts.containsAll(List.of("EXTRACTED", "+1,250 XP this raid", "Activity", "none this raid",
                "Items Gained", "nothing gained")), g.texts.toString());
        assertFalse(g.has("Shot by Marksman"), "no death reason on an extraction");
        receive(summary(true, 0, false, true, List.of()));
        g = DrawnText.of(screen());
        assertTrue(g.texts.containsAll(List.of("KILLED IN ACTION", "+1,250 XP this raid", "Kit Protected")), g.texts.toString());
    }

    @Test
    void theAtlasUsedAtItsFrameOpensTheFramesFocusScreen() {
        var p = operator("atlasFramer");
        net.minecraft.core.BlockPos wall = setDownAhead(p, Items.STONE), stand = p.blockPosition();
        hold(p, Items.STONE); // a second stone on it, so the 3-block panel clears the floor
        standLookingAt(stand, net.minecraft.world.phys.Vec3.atCenterOf(wall).add(0, 0.5, 0));
        key("key.use");
        wall = wall.above();
        hold(p, ModItems.ATLAS_FRAME.get());
        standLookingAt(stand, net.minecraft.world.phys.Vec3.atCenterOf(wall).add(0, 0, -0.5));
        key("key.use");
        host().run("/give @s " + id(ModItems.RAID_ATLAS.get()) + " 2");
        select(p, ModItems.RAID_ATLAS.get());
        key("key.use"); // the empty frame takes one atlas
        key("key.use");
        assertInstanceOf(AtlasFocusScreen.class, screen());
        p.level().getEntitiesOfClass(com.renrito.exfilcraft.entity.AtlasDisplayEntity.class,
                new net.minecraft.world.phys.AABB(wall).inflate(2)).forEach(net.minecraft.world.entity.Entity::discard);
    }

    @Test
    void atlasFocusClosesBeyond64BlocksOrWhenTheDisplayGoes() {
        var player = join("atlasFocusClose");
        var box = new com.renrito.exfilcraft.network.RaidWindowBox(0, 0, 512);
        var display = new com.renrito.exfilcraft.entity.AtlasDisplayEntity(
                com.renrito.exfilcraft.registry.ModEntities.ATLAS_DISPLAY.get(), Minecraft.getInstance().level);
        Minecraft.getInstance().level.addFreshEntity(display);
        var open = new com.renrito.exfilcraft.network.AtlasDisplayDataPayload(display.getId(), true, 4,
                List.of(1L), List.of(0xFF112233), box, box);
        receive(open);
        player.setPos(0, 0, 63);
        screen().tick();
        assertInstanceOf(AtlasFocusScreen.class, screen());
        player.setPos(0, 0, 65);
        screen().tick();
        assertNull(screen());
        player.setPos(0, 0, 0);
        receive(open);
        display.discard();
        screen().tick();
        assertNull(screen());
    }

    @Test
    void mapPicksFaceIconsByMerchantLabelAndSkullsForBunkers() {
        join("mapIcons", RAID);
        RaidMapScreen.OPEN_INTENT = true;
        List<PoiView> pois = List.of(new PoiView(10, 10, 64, "Trader", 0xFFFFFF), new PoiView(20, 10, 64, "Chest Merchant", 0xFFFFFF),
                new PoiView(30, 10, 64, "Archeologist", 0xFFFFFF), new PoiView(40, 10, 64, "Defector", 0xFFFFFF),
                new PoiView(50, 10, 64, "Treasure", 0xFFFFFF));
        List<RaidSnapshotPayload.StructureView> structures = List.of(new RaidSnapshotPayload.StructureView(0, 0, 64, 1, 0, 0),
                new RaidSnapshotPayload.StructureView(5, 0, 64, 2, 0, 4), new RaidSnapshotPayload.StructureView(9, 0, 64, 1, 0, 2));
        receive(new RaidSnapshotPayload(256, 12000, 100, new RaidSnapshotPayload.Player(0, 0, 64, 0f, 0, 0), List.of(),
                new RaidSnapshotPayload.Extras(List.of(), List.of(), structures, pois, 0,
                        new RaidSnapshotPayload.Markers(4, List.of(), List.of(), List.of()), List.of())));
        List<String> icons = DrawnText.of(screen()).textures.stream().map(Object::toString)
                .filter(t -> t.startsWith("exfilcraft:textures/gui/map/")).map(t -> t.substring(28)).toList();
        assertEquals(List.of("bunker_skull.png", "bunker_skull.png", "trader_face.png", "cartographer_face.png",
                "archeologist_face.png", "defector_face.png"), icons);
    }

    @Test
    void atlasFocusWheelZoomsTheDisplayAndSneakCloses() {
        join("atlasFocusZoom");
        var box = new com.renrito.exfilcraft.network.RaidWindowBox(0, 0, 512);
        var display = new com.renrito.exfilcraft.entity.AtlasDisplayEntity(
                com.renrito.exfilcraft.registry.ModEntities.ATLAS_DISPLAY.get(), Minecraft.getInstance().level);
        Minecraft.getInstance().level.addFreshEntity(display);
        receive(new com.renrito.exfilcraft.network.AtlasDisplayDataPayload(display.getId(), true, 10_000,
                List.of(1L), List.of(0xFF112233), box, box));
        Screen focus = screen();
        double before = display.chunkPx, cx = display.centerChunkX;
        display.texDirty = false;
        focus.mouseScrolled(5, 5, 0, 1);
        assertEquals(display.clampZoom(before * 1.2), display.chunkPx, 1e-9);
        assertNotEquals(before, display.chunkPx, "one notch in zooms");
        assertTrue(display.texDirty, "the display texture is redrawn");
        assertEquals(cx, display.centerChunkX, 1e-9, "off the display: zoom about the centre");
        press("key.sneak");
        assertNull(screen());
    }
}
