/*
 * Opens the NPC dialog and raid atlas screens from payloads and reads back what they draw. Text is
 * collected through DrawnText, and coloured fills through cells, which keeps only the rectangles
 * of one colour. The atlas test then drags and scrolls the screen and measures how the one
 * explored chunk moves and grows.
 */
package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.network.OpenNpcDialogPayload;
import com.renrito.exfilcraft.network.RaidAtlasPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What the NPC dialog and the raid atlas show from the data they were given, and how the atlas pans and zooms. */
class DialogAndAtlasViewsTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    @Test
    void npcDialogListShowsGreetingAndDetailShowsObjectivesAndRewards() {
        join("dialogDetail");
        // One quest row with one objective and two rewards. The detail view lists them with a dash
        // each after the title and description, and empty strings stand for spacer lines.
        var row = new OpenNpcDialogPayload.Row(0, "Fetch iron", "q_iron", true, "The forge is cold.",
                List.of("10 iron ingots"), List.of("5 emeralds", "20 faction points"), false, false);
        receive(new OpenNpcDialogPayload("smith", "Smith", "Well met, traveller.", 42, false, "Pays well", List.of(row), ""));
        Screen s = screen();
        DrawnText list = DrawnText.of(s);
        assertTrue(list.texts.containsAll(List.of("Smith", "Well met, traveller.", "Pays well")), list.texts.toString());
        // The list view shows no Objectives heading until a row is clicked.
        assertFalse(list.has("Objectives"));
        click(s, "Fetch iron");
        DrawnText detail = DrawnText.of(s);
        assertEquals(List.of("Fetch iron", "", "The forge is cold.", "", "Objectives", "- 10 iron ingots", "",
                "Rewards", "- 5 emeralds", "- 20 faction points"), detail.texts);
        click(s, "< Back");
        assertTrue(DrawnText.of(s).has("Well met, traveller."), "Back returns to the list for a plain NPC");
    }

    /** Fills drawn in a given colour, as {x0, y0, x1, y1}. */
    private static List<int[]> cells(Screen s, int color) {
        List<int[]> out = new ArrayList<>();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(s.width, s.height) {
            @Override public void fill(int x0, int y0, int x1, int y1, int c) {
                if (c == color) out.add(new int[] {x0, y0, x1, y1});
            }
        };
        // The mouse at (-1, -1) is off the screen, so no hover state changes what is drawn.
        s.extractRenderState(g, -1, -1, 0f);
        return out;
    }

    @Test
    void atlasOpensFittedOnExploredChunksAndPansAndZoomsAboutTheCursor() {
        join("atlasView");
        // One explored chunk at (0, 0) out of 10,000, and 1 / 10000 is 0.010%. Its colour has zero
        // alpha, but it is drawn with alpha forced to 0xFF.
        receive(new RaidAtlasPayload(10_000, List.of(ChunkPos.asLong(0, 0)), List.of(0x00123456)));
        Screen s = screen();
        assertTrue(DrawnText.of(s).has("Atlas  1 / 10,000 chunks  (0.010%)"));
        List<int[]> c = cells(s, 0xFF123456);
        assertEquals(1, c.size(), "the chunk in its colour, made opaque");
        int[] start = c.get(0);
        assertEquals(6, start[2] - start[0], "a lone chunk opens at the 6 px/chunk cap");
        // The plot side is the smaller screen side minus 80, but never under 64. The plot is
        // centred horizontally, so its middle is the left margin plus half the side.
        int plot = Math.max(64, Math.min(s.width, s.height) - 80);
        double centreX = (s.width - plot) / 2 + plot / 2.0;
        assertEquals(centreX, (start[0] + start[2]) / 2.0, 1.0, "centred on the explored box");

        // Dragging 30 px right with the cursor at the plot centre shifts the chunk 30 px right.
        s.mouseDragged(new MouseButtonEvent(centreX + 30, 100, 0, 0), 30, 0);
        int[] panned = cells(s, 0xFF123456).get(0);
        assertEquals(start[0] + 30, panned[0], 1, "content follows the drag");

        double cy = (s.height - plot) / 2 + 4 + plot / 2.0;
        // One scroll notch at the chunk's middle (its left edge plus half of 6 px) zooms from 6 to
        // 7.2 px per chunk. The chunk's centre must stay within 1.5 px of the cursor.
        s.mouseScrolled(panned[0] + 3, cy, 0, 1);
        int[] zoomed = cells(s, 0xFF123456).get(0);
        assertEquals(8, zoomed[2] - zoomed[0], "one notch in: 7.2 px/chunk, drawn 8 wide");
        assertEquals(panned[0] + 3, (zoomed[0] + zoomed[2]) / 2.0, 1.5, "the chunk under the cursor stays put");
    }

    @Test
    void emptyAtlasSaysBlank() {
        join("atlasBlank");
        // Zero explored chunks give the blank message instead of a map.
        receive(new RaidAtlasPayload(400, List.of(), List.of()));
        assertTrue(DrawnText.of(screen()).texts.containsAll(List.of("Atlas blank.", "Survey, then imprint.")));
    }
}
