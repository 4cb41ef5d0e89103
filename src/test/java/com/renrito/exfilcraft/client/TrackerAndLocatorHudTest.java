/*
 * Tests the HUD layers and the quest log's bounty card by rendering each layer into a Recorder,
 * which logs every string and sprite with its position and colour, and then comparing that log.
 * Server state comes in through receive(...) of payloads or by writing the client state classes
 * directly. Because that state, the HUD config values and the connection are static, each test
 * starts from cleanSquad() and ends with reset(), which puts them back and leaves the client.
 */
package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.config.HudPlacement;
import com.renrito.exfilcraft.config.HudSide;
import com.renrito.exfilcraft.faction.FactionCollectible;
import com.renrito.exfilcraft.network.QuestLogPayload;
import com.renrito.exfilcraft.network.RaidLocatorPayload;
import com.renrito.exfilcraft.network.SquadMatesPayload;
import com.renrito.exfilcraft.network.SquadResidentCountPayload;
import com.renrito.exfilcraft.network.ToggleQuestPinPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.WaypointStyle;
import net.minecraft.resources.Identifier;
import net.minecraft.world.waypoints.WaypointStyleAssets;
import net.neoforged.neoforge.client.gui.GuiLayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The locator bar, squad icons and quest tracker layers, and the quest log's bounty card. */
class TrackerAndLocatorHudTest {

    /** One drawn thing: a string or a sprite/texture id, with where and in which colour. */
    record Drawn(String what, int x, int y, int color) {}

    /**
     * Only the overridden text and blit overloads are logged; any other draw call goes to the
     * parent and leaves no trace in drawn.
     */
    static final class Recorder extends GuiGraphicsExtractor {
        final List<Drawn> drawn = new ArrayList<>();

        Recorder() {
            // A fixed 427x240 canvas makes the positions in the assertions stable; the right-side
            // check compares against 427 / 2.
            super(427, 240);
        }

        @Override public void text(Font f, String t, int x, int y, int c) { drawn.add(new Drawn(t, x, y, c)); }
        @Override public void centeredText(Font f, String t, int x, int y, int c) { drawn.add(new Drawn(t, x, y, c)); }
        /**
         * Sprites drawn without a tint are logged with colour -1, so they are distinct from tinted
         * sprites.
         */
        @Override public void blitSprite(com.mojang.blaze3d.pipeline.RenderPipeline p, Identifier s, int x, int y,
                                         int w, int h) { drawn.add(new Drawn(s.toString(), x, y, -1)); }
        @Override public void blitSprite(com.mojang.blaze3d.pipeline.RenderPipeline p, Identifier s, int x, int y,
                                         int w, int h, int c) { drawn.add(new Drawn(s.toString(), x, y, c)); }
        @Override public void blit(com.mojang.blaze3d.pipeline.RenderPipeline p, Identifier t, int x, int y, float u,
                                   float v, int w, int h, int tw, int th) {
            // Whole-texture blits are logged by texture id and position only; UV and size are
            // ignored.
            drawn.add(new Drawn(t.toString(), x, y, -1));
        }

        List<String> whats() {
            return drawn.stream().map(Drawn::what).toList();
        }
    }

    private static Recorder draw(GuiLayer layer) {
        Recorder g = new Recorder();
        layer.render(g, DeltaTracker.ZERO);
        return g;
    }

    @org.junit.jupiter.api.BeforeEach
    void cleanSquad() {
        // Squad, resident-count and ready states are static, so they are emptied before each test
        // as well as after it.
        ClientSquadState.set(null, Set.of());
        ClientSquadState.setResidentCount(0, 0);
        ClientSquadReadyState.set(List.of());
    }

    @AfterEach
    void reset() {
        cleanSquad();
        ClientRaidLocatorState.set(false, List.of());
        ClientBountyState.pinned = false;
        ClientBountyState.bountyItemId = "";
        ClientBountyState.bountyHeldCount = 0;
        ClientQuestLogState.update(List.of());
        ExfilCraftConfig.QUEST_HUD_SIDE.set(HudSide.RIGHT);
        ExfilCraftConfig.QUEST_HUD_PLACEMENT.set(HudPlacement.TOP);
        ExfilCraftConfig.QUEST_HUD_OPACITY.set(ExfilCraftConfig.QUEST_HUD_OPACITY.getDefault()); // 80, not 100
        // The squad icon test installs its own connection, and it is removed so that later tests
        // do not count its player list.
        Minecraft.getInstance().setConnection(null);
        ClientHarness.leave();
        client().tick(); // no player: count reset
    }

    /** The sprite of the shipped exfilcraft:marker_x waypoint style, as the client loaded it. */
    private static final String MARKER_X_SPRITE = "exfilcraft:hud/locator_bar_dot/marker_x";

    @Test
    void locatorBarShowsCardinalsAheadAndPipsInTheForwardArcOnly() {
        var player = join("locatorBar", RAID);
        var styles = Minecraft.getInstance().gui.hud.getWaypointStyles();
        // Vanilla ships the default style; the stand-in has none of vanilla's assets.
        styles.register(WaypointStyleAssets.DEFAULT, new WaypointStyle(0, 0, List.of(Identifier.parse("test:dot"))));
        player.setPos(0, 64, 0);
        // Yaw 180 faces north (-Z), so the bar is centred on N.
        player.setYRot(180f); // facing north
        // The first point's colour has alpha 0x11, and the drawn pip is expected at 0xFF00FF00.
        // The second point is flagged true and is drawn as the marker_x sprite plus its shadow.
        // The third point is the one the test expects to be left out as behind.
        receive(new RaidLocatorPayload(true, List.of(
                new RaidLocatorPayload.Point(0f, 90f, -20f, 0x1100FF00, false),
                new RaidLocatorPayload.Point(0f, 65f, -30f, 0x123456, true),
                new RaidLocatorPayload.Point(0f, 65f, 30f, 0xFF0000, false))));
        Recorder g = draw(new RaidLocatorBarOverlay());
        List<String> whats = g.whats();
        assertTrue(whats.contains("N"));
        assertFalse(whats.contains("E") || whats.contains("S") || whats.contains("W"), whats.toString());
        assertEquals(1, g.drawn.stream().filter(d -> d.what().equals("test:dot")).count(), "the pip behind is left out");
        // The pip must sit at y 2 with full alpha, whatever its x.
        assertTrue(g.drawn.contains(new Drawn("test:dot", g.drawn.stream().filter(d -> d.what().equals("test:dot"))
                .findFirst().get().x(), 2, 0xFF00FF00)), "alpha forced opaque: " + g.drawn);
        assertEquals(2, g.drawn.stream().filter(d -> d.what().equals(MARKER_X_SPRITE)).count(), "marker and its shadow");
        assertTrue(whats.contains("minecraft:hud/locator_bar_arrow_up"), "the high track gets an up arrow");
        assertFalse(whats.contains("minecraft:hud/locator_bar_arrow_down"));

        // Yaw 135 lies between north (180) and west (90), so both letters fall in the forward arc.
        player.setYRot(135f);
        List<String> turned = draw(new RaidLocatorBarOverlay()).whats();
        assertTrue(turned.contains("N") && turned.contains("W"), turned.toString());
    }

    @Test
    void locatorBarHiddenWithoutCompassStaleDataOrOutsideRaid() {
        join("locatorHidden", RAID);
        // With the first field false, nothing is drawn even though a point is listed.
        receive(new RaidLocatorPayload(false, List.of(new RaidLocatorPayload.Point(0f, 65f, -30f, 1, true))));
        assertEquals(List.of(), draw(new RaidLocatorBarOverlay()).drawn);
        receive(new RaidLocatorPayload(true, List.of()));
        // An enabled bar with no points still draws something, which is the cardinal letters.
        assertFalse(draw(new RaidLocatorBarOverlay()).drawn.isEmpty());
        // Backdating the update by 4001 ms pushes it just past the 4-second staleness limit.
        ClientRaidLocatorState.updatedAtMs -= 4_001L;
        assertEquals(List.of(), draw(new RaidLocatorBarOverlay()).drawn, "older than 4 s");
        // Joining without RAID puts the player outside a raid, where a fresh, enabled payload
        // still draws nothing.
        join("locatorHome");
        receive(new RaidLocatorPayload(true, List.of()));
        assertEquals(List.of(), draw(new RaidLocatorBarOverlay()).drawn);
    }

    @Test
    void squadIconCountsSelfAndListedMatesPlusResidentsAndOwnResidentRow() {
        join("squadIcons");
        UUID online = UUID.randomUUID(), offline = UUID.randomUUID();
        // Only the online mate has a PlayerInfo on this connection; the offline mate is listed in
        // the squad but missing from the player list.
        ClientPacketListener conn = new ClientPacketListener();
        conn.addPlayerInfo(new PlayerInfo(new GameProfile(online, "Mate")));
        Minecraft.getInstance().setConnection(conn);
        assertEquals(List.of(), draw(new SquadStatusHudOverlay()).drawn, "no squad, no residents: nothing");
        receive(new SquadMatesPayload(UUID.randomUUID(), List.of(online, offline)));
        receive(new SquadResidentCountPayload(3, 0));
        assertEquals(List.of("exfilcraft:textures/gui/squad_icon.png", "3", "+", "2"),
                draw(new SquadStatusHudOverlay()).whats());
        receive(new SquadResidentCountPayload(0, 4));
        Recorder g = draw(new SquadStatusHudOverlay());
        assertEquals(List.of("exfilcraft:textures/gui/squad_icon.png", "2",
                "exfilcraft:textures/gui/squad_resident_icon.png", "4"), g.whats());
        // The two rows are 18 pixels apart vertically.
        assertEquals(g.drawn.get(0).y() + 18, g.drawn.get(2).y(), "own-resident row sits under the squad row");
        assertEquals(4, g.drawn.get(0).y(), "no effect icons: at the top margin");
        var player = Minecraft.getInstance().player;
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.SPEED, 200));
        // One helpful effect moves the icons from y 4 to y 28, 24 pixels lower.
        assertEquals(28, draw(new SquadStatusHudOverlay()).drawn.get(0).y(), "under the row of helpful effects");
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.POISON, 200));
        // Adding a harmful effect moves them again, from 28 to 54.
        assertEquals(54, draw(new SquadStatusHudOverlay()).drawn.get(0).y(), "under the harmful row too");
    }

    @Test
    void questTrackerLeadsWithPinnedBountyAndFollowsSideAndOpacity() {
        join("trackerBounty");
        ClientBountyState.bountyItemId = FactionCollectible.STURDY_BONES.id();
        ClientBountyState.bountyHeldCount = 2;
        receive(new QuestLogPayload(List.of(new QuestLogPayload.Entry("tb_q", "Hunt", List.of(
                new QuestLogPayload.Line("wolves", 3, 3)), true, "", "", -1, false))));
        // Unpinned, the bounty is not shown and the pinned quest's title comes first.
        assertEquals("Hunt", draw(new QuestTrackerHudOverlay()).drawn.get(0).what(), "bounty not pinned");
        ClientBountyState.pinned = true;
        ExfilCraftConfig.QUEST_HUD_SIDE.set(HudSide.LEFT);
        ExfilCraftConfig.QUEST_HUD_OPACITY.set(50);
        Recorder g = draw(new QuestTrackerHudOverlay());
        assertEquals(List.of("Faction Bounty", FactionCollectible.STURDY_BONES.displayName(), "x2 held", "Hunt",
                "wolves", "3/3"), g.whats());
        // With the side set to LEFT, the first text lands at x 8.
        assertEquals(8, g.drawn.get(0).x(), "left side: margin plus padding");
        assertEquals(20, g.drawn.get(0).y(), "top placement");
        // Opacity 50 gives alpha 0x80 (128), that is half of 255 rounded up from 127.5.
        assertEquals(0x80, g.drawn.get(0).color() >>> 24, "half opacity");
        ExfilCraftConfig.QUEST_HUD_SIDE.set(HudSide.RIGHT);
        // On the right side the panel starts past the middle of the 427-wide canvas.
        assertTrue(draw(new QuestTrackerHudOverlay()).drawn.get(0).x() > 427 / 2);
    }

    @Test
    void questLogPutsBountyCardAfterPinnedQuestsAndPinsItOnlyLocally() {
        join("questLogBounty");
        ClientBountyState.bountyItemId = FactionCollectible.STURDY_BONES.id();
        receive(new QuestLogPayload(List.of(
                new QuestLogPayload.Entry("qb_loose", "Loose quest", List.of(), false, "", "", -1, false),
                new QuestLogPayload.Entry("qb_pin", "Pinned quest", List.of(), true, "", "", -1, false))));
        Minecraft.getInstance().setScreen(new QuestLogScreen());
        var s = screen();
        List<String> order = DrawnText.of(s).texts.stream()
                .filter(t -> t.equals("Pinned quest") || t.equals("Faction Bounty") || t.equals("Loose quest")).toList();
        assertEquals(List.of("Pinned quest", "Faction Bounty", "Loose quest"), order);

        // The empty quest log makes the bounty card the first entry, so the coordinates below find
        // it at the top of the list.
        receive(new QuestLogPayload(List.of()));
        // These sums copy the screen's layout: a window at most 460x340 with a 40-pixel margin, a
        // card inset by 10 + 12, and a 22-wide pin button 12 pixels from the card's right edge;
        // they must change together with the screen.
        int winW = Math.min(s.width - 40, 460);
        int winH = Math.min(s.height - 40, 340);
        int cardX = (s.width - winW) / 2 + 10 + 12;
        int cardW = winW - 20 - 24;
        int ey = (s.height - winH) / 2 + 30 + 12 + 12 - 2;
        // The click lands 2 pixels inside the pin button's top-left corner.
        click(s, cardX + cardW - 12 - 22 + 2, ey + 2);
        assertTrue(ClientBountyState.pinned);
        // sent(...) returns the payloads the client sent; none is a pin toggle, so the bounty pin
        // stays on the client.
        assertTrue(sent(ToggleQuestPinPayload.class).isEmpty(), "the bounty pin never reaches the server");
    }

    /** Alphas of the full-screen sprite tints the portal layer draws. */
    private static List<Integer> portalTints() {
        List<Integer> alphas = new ArrayList<>();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240) {
            @Override public void blitSprite(com.mojang.blaze3d.pipeline.RenderPipeline p,
                    net.minecraft.client.renderer.texture.TextureAtlasSprite s, int x, int y, int w, int h, int c) {
                // Only atlas-sprite blits that cover exactly the whole 427x240 canvas count as the
                // tint; any other draw call is ignored.
                if (x == 0 && y == 0 && w == 427 && h == 240) alphas.add(c >>> 24);
            }
        };
        new PortalOverlay().render(g, DeltaTracker.ZERO);
        return alphas;
    }

    @Test
    void portalTintCoversScreenOnlyWithEyeInAPortalGrowingOverTheCast() {
        var player = join("portalTint");
        List<Double> rules = new ArrayList<>(com.renrito.exfilcraft.config.ServerRules.capture());
        // A 4-tick cast lets the 6 client ticks below go past a full cast.
        rules.set(com.renrito.exfilcraft.config.ServerRules.Rule.CAST_TIME_TICKS.ordinal(), 4d);
        try {
            receive(new com.renrito.exfilcraft.network.ServerRulesPayload(rules));
            assertEquals(List.of(), portalTints(), "not in a portal");
            var eye = net.minecraft.core.BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
            // The portal block is placed at the eye position, because the tint depends on the eye
            // being inside a portal.
            Minecraft.getInstance().level.setBlock(eye,
                    com.renrito.exfilcraft.registry.ModBlocks.DEEP_DARK_PORTAL.get().defaultBlockState(), 3);
            client().tick();
            List<Integer> early = portalTints();
            for (int i = 0; i < 5; i++) client().tick();
            List<Integer> full = portalTints();
            assertEquals(1, early.size());
            assertEquals(1, full.size());
            assertTrue(early.get(0) < full.get(0), early + " then " + full);
            // 0.45 * 255 = 114.75 rounds to 115, and 0.45 * 0.85 * 255 = 97.54 rounds to 98, so
            // the full alpha must be between 97 and 115.
            assertTrue(full.get(0) <= Math.round(0.45f * 255) && full.get(0) >= Math.round(0.45f * 0.85f * 255) - 1,
                    "full cast: 85-100% of 0.45 opacity, was " + full.get(0));
        } finally {
            com.renrito.exfilcraft.config.ServerRules.clearClient();
        }
    }

    @Test
    void squadReadyLinesCountDownFromReceiptAndGoStaleAfterTwoMinutes() {
        join("squadReadyTtl");
        // With no map list the entry's map id "forest" is shown as is.
        ClientMapListState.entries = List.of();
        receive(new com.renrito.exfilcraft.network.SquadReadyHudPayload(List.of(
                new com.renrito.exfilcraft.network.SquadReadyHudPayload.Entry("forest", 2, 3, 0xFFFFFF, 30, false))));
        // The entry's 30-second countdown is 40 seconds old, so it has to show 0s instead of a
        // negative number.
        ClientSquadReadyState.updatedAtMs -= 40_000L;
        assertEquals(List.of("2/3 ready to deploy at forest (0s)"), draw(new SquadStatusHudOverlay()).whats(),
                "the countdown stops at zero; an unknown map shows its id");
        // Another 81 seconds makes 121 seconds since receipt, past the 120-second limit, so the
        // line is gone and forMap returns null.
        ClientSquadReadyState.updatedAtMs -= 81_000L;
        assertEquals(List.of(), draw(new SquadStatusHudOverlay()).drawn, "stale after 120 s");
        assertNull(ClientSquadReadyState.forMap("forest"));
        ClientSquadReadyState.set(List.of());
    }
}
