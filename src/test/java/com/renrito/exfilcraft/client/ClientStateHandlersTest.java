package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renrito.exfilcraft.network.AuctionDataPayload;
import com.renrito.exfilcraft.network.OpenAuctionPayload;
import com.renrito.exfilcraft.network.OpenPlotShopPayload;
import com.renrito.exfilcraft.network.PlotShopDataPayload;
import com.renrito.exfilcraft.network.RaidTerrainPayload;
import com.renrito.exfilcraft.network.RequestTerrainPayload;
import com.renrito.exfilcraft.network.TargetStandHitPayload;
import com.renrito.exfilcraft.network.TraitRollsPayload;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The S2C handlers that only fill client caches: what the cache then holds, and the open screen they refresh. */
class ClientStateHandlersTest {

    @AfterEach
    void leaveClient() {
        TargetStandNumbers.clear();
        ClientPlotShopState.data = null;
        ClientAuctionState.data = null;
        ClientAuctionState.clearNotice();
        RaidMapScreen.OPEN_INTENT = false;
        ClientHarness.leave();
    }

    /** Runs one frame of the popups (extract, then submit) and returns the texts submitted. */
    static List<String> popupFrame() {
        LevelRenderState state = new LevelRenderState();
        TargetStandNumbers.onExtract(new ExtractLevelRenderStateEvent(state));
        List<String> out = new ArrayList<>();
        SubmitNodeCollector collector = new SubmitNodeCollector() {
            @Override public OrderedSubmitNodeCollector order(int order) { return this; }
            @Override public void submitModel(net.minecraft.client.model.Model<?> m, Object s, PoseStack p,
                    net.minecraft.client.renderer.rendertype.RenderType r, int l, int o, int t,
                    net.minecraft.client.renderer.texture.TextureAtlasSprite sp, int oc,
                    net.minecraft.client.renderer.feature.ModelFeatureRenderer.CrumblingOverlay c) { }
            @Override public void submitItem(PoseStack p, net.minecraft.world.item.ItemDisplayContext d, int l, int o,
                    int oc, int[] tints, List<net.minecraft.client.resources.model.geometry.BakedQuad> q,
                    net.minecraft.client.renderer.item.ItemStackRenderState.FoilType f) { }
            @Override public void submitText(PoseStack p, float x, float y, FormattedCharSequence text, boolean shadow,
                    Font.DisplayMode mode, int light, int color, int bg, int outline) {
                out.add(text.plainText());
            }
        };
        TargetStandNumbers.onSubmit(new SubmitCustomGeometryEvent(state, new PoseStack(), collector));
        return out;
    }

    @Test
    void targetStandHitPopsOneDecimalNumberOverKnownStandCappedAt64() {
        join("standHitPopup");
        // A stand beside the player on the server; the client level gets its copy by the same id.
        var level = client().serverPlayer().level();
        ArmorStand stand = new ArmorStand(EntityTypes.ARMOR_STAND, level);
        stand.setPos(client().serverPlayer().position().add(2, 0, 0));
        level.addFreshEntity(stand);
        try {
            receive(new TargetStandHitPayload(stand.getId(), 4f));
            receive(new TargetStandHitPayload(stand.getId() + 999, 9f));
            receive(new TargetStandHitPayload(stand.getId(), 12.34f));
            List<String> texts = popupFrame();
            assertEquals(2, texts.size(), "a hit on an unknown entity pops nothing: " + texts);
            assertTrue(texts.containsAll(List.of("4.0", "12.3")), texts.toString());
            for (int i = 0; i < 70; i++) receive(new TargetStandHitPayload(stand.getId(), 1f));
            assertEquals(64, popupFrame().size());
        } finally {
            stand.discard();
        }
    }

    @Test
    void raidTerrainBuildsColourAndLumaGreyAtlasesAndStopsTheMapAsking() {
        join("raidTerrainAtlas", RAID);
        receive(new RaidTerrainPayload(31, 2, new int[] {0xFFFF0000, 0xFF00FF00, 0x800000FF, 0xFFFFFFFF}));
        assertTrue(ClientRaidTerrainState.has(31));
        assertTrue(ClientRaidTerrainState.hasGrey(31));
        assertFalse(ClientRaidTerrainState.has(32));
        var tm = Minecraft.getInstance().getTextureManager();
        DynamicTexture colour = (DynamicTexture) tm.getTexture(ClientRaidTerrainState.TEXTURE_ID);
        DynamicTexture grey = (DynamicTexture) tm.getTexture(ClientRaidTerrainState.GREY_TEXTURE_ID);
        assertEquals(0xFF00FF00, colour.getPixels().getPixel(1, 0));
        assertEquals(0xFF4C4C4C, grey.getPixels().getPixel(0, 0), "red keeps 0.299 of its brightness");
        assertEquals(0x801D1D1D, grey.getPixels().getPixel(0, 1), "alpha kept, blue weighs 0.114");
        assertEquals(0xFFFFFFFF, grey.getPixels().getPixel(1, 1));

        RaidMapScreen.OPEN_INTENT = true;
        receive(ClientPayloadHandlersTest.snapshot(31));
        for (int i = 0; i < 20; i++) screen().tick();
        assertTrue(sent(RequestTerrainPayload.class).isEmpty(), "the atlas for this key is already here");

        receive(new RaidTerrainPayload(32, 1, new int[] {0xFF000000}));
        assertFalse(ClientRaidTerrainState.has(31));
        assertNull(colour.getPixels(), "the replaced atlas is released");
        assertEquals(1, ClientRaidTerrainState.resolution);
    }

    static PlotShopDataPayload shopData(boolean factionOnly, int resetSeconds, PlotShopDataPayload.Offer... offers) {
        return new PlotShopDataPayload(3, 9, 30, false, 0, resetSeconds, factionOnly, 0, 0, 0, List.of(offers));
    }

    @Test
    void plotShopDataRefreshesOpenShopOfItsOwnVariantAndAnchorsDailyReset() {
        join("plotShopDataRefresh");
        receive(new OpenPlotShopPayload(false));
        assertTrue(labels(screen()).contains("Open"), "the server answered the shop's request with its catalog");
        long before = System.currentTimeMillis();
        receive(shopData(false, 90, PlotShopDataPayload.Offer.plot(1, "Expand", "", 5, true, true, false, false,
                "", false, "")));
        assertEquals(List.of("Open"), labels(screen()));
        assertTrue(ClientPlotShopState.dailyResetAtMs >= before + 90_000L
                && ClientPlotShopState.dailyResetAtMs <= System.currentTimeMillis() + 90_000L);
        receive(shopData(true, 90, PlotShopDataPayload.Offer.plot(1, "Expand", "", 5, true, true, false, false,
                "", false, "")));
        assertEquals(List.of("Close"), labels(screen()), "a faction-officer catalog is not this shop's");
    }

    static AuctionDataPayload auctionData(int tab, String notice, List<AuctionDataPayload.Row> rows) {
        return new AuctionDataPayload(tab, 0, 1, 50, 2, 1, 24, 5, 0, true, notice, rows);
    }

    @Test
    void auctionDataNoticeHoldsSixSecondsAndServerTabWins() {
        join("auctionDataNotice");
        receive(new OpenAuctionPayload());
        var auction = screen();
        assertFalse(button(auction, "Browse").active);
        receive(auctionData(AuctionDataPayload.TAB_CLAIMS, "Collected 3 items", List.of()));
        assertFalse(button(auction, "Claims").active, "the answered tab becomes the current one");
        assertTrue(button(auction, "Browse").active);
        assertEquals("Collected 3 items", ClientAuctionState.liveNotice());
        receive(auctionData(AuctionDataPayload.TAB_CLAIMS, "", List.of()));
        assertEquals("Collected 3 items", ClientAuctionState.liveNotice(), "an empty notice keeps the last one");
        ClientAuctionState.noticeAtMs -= 6001;
        assertEquals("", ClientAuctionState.liveNotice());
    }

    @Test
    void traitRollsServerTextServesIdsUnknownLocallyLastEntryWins() {
        join("traitRollsText");
        var slots = new TraitRolls.Slots(0, 1, 2);
        var rolls = new TraitRolls.Rolls(false, List.of(2), List.of());
        receive(new TraitRollsPayload(
                List.of(new TraitRollsPayload.Cond("srv_only_cond", "Damp", "old", "", 1.0, "", false),
                        new TraitRollsPayload.Cond("srv_only_cond", "Soaked", "when wet", "", 2.0, "x", true)),
                List.of(new TraitRollsPayload.Stat("srv_only_stat", "Keen", "sharper", "swords", 1, 2, 3, true,
                        false, slots, rolls))));
        try {
            var cond = TraitRolls.conditionText("srv_only_cond");
            assertEquals("Soaked", cond.adjective());
            assertTrue(cond.constant());
            assertEquals("when wet", cond.peakOrDescription());
            var stat = TraitRolls.statText("srv_only_stat");
            assertEquals(2.0, stat.at(2));
            assertEquals(2, stat.bonusSlots(3));
            assertFalse(stat.hasTier(3));
        } finally {
            TraitRolls.acceptFromServer(Map.of(), Map.of());
        }
    }
}
