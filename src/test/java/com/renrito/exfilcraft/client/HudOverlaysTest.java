/*
 * Renders the HUD layers into a TextRecorder and compares the strings drawn, in order. Each test
 * first feeds payloads through the harness into the client state that the layers read. That state
 * is static, so reset clears every piece these tests touch, and restores the HUD, the tab key and
 * the quest-HUD config, after each test.
 */
package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.LocationTitlePayload;
import com.renrito.exfilcraft.network.QuestLogPayload;
import com.renrito.exfilcraft.network.RaidCountdownPayload;
import com.renrito.exfilcraft.network.RaidHudPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.neoforge.client.gui.GuiLayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The HUD layers, drawn into graphics that keep the text they are given. */
class HudOverlaysTest {

    /** Graphics that record every string drawn. */
    static final class TextRecorder extends GuiGraphicsExtractor {
        /**
         * Strings in the order they were drawn; position, colour and shadow are dropped.
         */
        final List<String> texts = new ArrayList<>();

        TextRecorder() {
            // A fixed 854 by 480 surface, so the layers lay out the same way on every run.
            super(854, 480);
        }

        @Override
        public void text(Font font, String text, int x, int y, int color) {
            // Each text override only records the string and draws nothing, so the result is
            // exactly the text a layer asked for.
            texts.add(text);
        }

        @Override
        public void text(Font font, String text, int x, int y, int color, boolean shadow) {
            texts.add(text);
        }

        @Override
        public void centeredText(Font font, String text, int x, int y, int color) {
            texts.add(text);
        }
    }

    private static List<String> draw(GuiLayer layer) {
        TextRecorder g = new TextRecorder();
        // DeltaTracker.ZERO renders one frame with no partial-tick progress.
        layer.render(g, DeltaTracker.ZERO);
        return g.texts;
    }

    @AfterEach
    void reset() {
        ClientRaidHudState.active = false;
        ClientRaidHudState.countdownSeconds = 0;
        Minecraft.getInstance().gui.hud.setHidden(false);
        Minecraft.getInstance().options.keyPlayerList.setDown(false);
        ClientLocationTitleState.clear();
        ClientSquadReadyState.set(List.of());
        ClientQuestLogState.update(List.of());
        ExfilCraftConfig.QUEST_HUD_ENABLED.set(true);
        ClientHarness.leave();
    }

    @Test
    void raidClockAndDropInCountdown() {
        join("raidHudDraw", RAID);
        RaidHudOverlay hud = new RaidHudOverlay();
        // 1250 ticks at 20 per second is 62.5 seconds, which reads "1:02". The countdown of 5 is
        // drawn after the clock.
        receive(new RaidHudPayload(true, 1250));
        receive(new RaidCountdownPayload(5));
        assertEquals(List.of("1:02", "5"), draw(hud));
        receive(new RaidCountdownPayload(RaidCountdownPayload.HOLDING));
        assertEquals(List.of("1:02", "Deploying"), draw(hud));
        receive(new RaidCountdownPayload(0));
        // A countdown of 0 removes the countdown line, and the negative time of -40 is shown as
        // 0:00 instead of a negative clock.
        receive(new RaidHudPayload(true, -40));
        assertEquals(List.of("0:00"), draw(hud));
        Minecraft.getInstance().options.keyPlayerList.setDown(true);
        assertEquals(List.of(), draw(hud), "hidden while tab is held");
        Minecraft.getInstance().options.keyPlayerList.setDown(false);
        Minecraft.getInstance().gui.hud.setHidden(true);
        assertEquals(List.of(), draw(hud), "hidden with the HUD");
        Minecraft.getInstance().gui.hud.setHidden(false);
        // Joining a non-raid level hides the clock even though the raid HUD state is still active.
        join("raidHudDrawHome");
        assertEquals(List.of(), draw(hud), "no raid clock outside raid levels");
    }

    @Test
    void locationTitleOnlyOutsideRaids() {
        join("locationTitleDraw");
        receive(new LocationTitlePayload("Old Mill"));
        assertEquals(List.of("Old Mill"), draw(new LocationTitleOverlay()));
        join("locationTitleDrawRaid", RAID);
        assertEquals(List.of(), draw(new LocationTitleOverlay()));
    }

    private static QuestLogPayload.Entry pinned(int i, int cur, int target) {
        // A pinned entry (the boolean true) with one "wool" line, whose progress is drawn as
        // cur/target, such as "3/10".
        return new QuestLogPayload.Entry("hud_q" + i, "Quest " + i, List.of(new QuestLogPayload.Line("wool", cur, target)),
                true, "", "", -1, false);
    }

    @Test
    void questTrackerShowsAtMostFivePinnedQuestsWithProgress() {
        join("questTrackerDraw");
        ClientBountyState.pinned = false;
        List<QuestLogPayload.Entry> quests = new ArrayList<>();
        // Six pinned quests and one unpinned: the tracker must stop at five and leave out the
        // unpinned "Loose".
        for (int i = 0; i < 6; i++) quests.add(pinned(i, 3, 10));
        quests.add(new QuestLogPayload.Entry("hud_unpinned", "Loose", List.of(), false, "", "", -1, false));
        receive(new QuestLogPayload(quests));
        List<String> texts = draw(new QuestTrackerHudOverlay());
        assertEquals(5, texts.stream().filter(t -> t.startsWith("Quest ")).count());
        assertTrue(texts.contains("3/10"));
        assertFalse(texts.contains("Loose"));
        // Turning the quest HUD config off must empty the tracker.
        ExfilCraftConfig.QUEST_HUD_ENABLED.set(false);
        assertEquals(List.of(), draw(new QuestTrackerHudOverlay()));
    }
}
