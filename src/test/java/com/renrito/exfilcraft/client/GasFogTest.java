/*
 * Checks the client gas-fog handler against raid border rules that arrive over the network. Each
 * test joins a level through the harness and receives a RaidBorderRulesPayload. fogAt then runs
 * GasFogHandler.onRenderFog and reads back the near, far and sky fog planes. Fog colour is checked
 * through onComputeFogColor. The rules sit in static client state on RaidBorderRules, so
 * clearRules resets them after every test.
 */
package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.network.RaidBorderRulesPayload;
import com.renrito.exfilcraft.raid.RaidBorderRules;
import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.client.event.ViewportEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Corrosive gas fog: thickens over the last 3 blocks before the raid's play-area edge, or while Suffocating. */
class GasFogTest {

    @AfterEach
    void clearRules() {
        // These client rules are static, so a value left here would carry into whichever test runs
        // next.
        RaidBorderRules.setClientGasOutsideBounds(false);
        RaidBorderRules.setClientPassable(false);
        RaidBorderRules.setClientBounds(0, 0, 0);
        ClientHarness.leave();
    }

    /** Near and far fog planes after the handler, starting from far-away planes. */
    private static float[] fogAt(double x) {
        Minecraft.getInstance().player.setPos(x, 64, 0);
        // Fixing the render distance at 12 chunks (192 blocks) fixes the distance the fog ramp
        // starts from, so the expected plane values are stable.
        Minecraft.getInstance().options.renderDistance().set(12);
        FogData data = new FogData();
        // Every plane starts at 1000, so a plane the handler leaves alone reads back as exactly
        // 1000.
        data.skyEnd = 1000;
        data.cloudEnd = 1000;
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(data, 1000f, 1000f);
        GasFogHandler.onRenderFog(event);
        return new float[] {event.getNearPlaneDistance(), event.getFarPlaneDistance(), data.skyEnd};
    }

    @Test
    void gasFogRampsInOverLastThreeBlocksOfPlayArea() {
        join("gasFogRamp", RAID);
        receive(new RaidBorderRulesPayload(false, true, 0, 0, 100));
        assertArrayEquals(new float[] {1000f, 1000f, 1000f}, fogAt(50), "deep inside: untouched");
        // With the edge at 100, 98.5 lies halfway through the ramp. The expected 97.5 and 120 are
        // the midpoints between 192 and the full-gas 3 and 48.
        assertArrayEquals(new float[] {97.5f, 120f, 120f}, fogAt(98.5), 1e-3f);
        assertArrayEquals(new float[] {3f, 48f, 48f}, fogAt(130), "past the edge: full gas");
        ViewportEvent.ComputeFogColor color = new ViewportEvent.ComputeFogColor(1f, 1f, 1f);
        GasFogHandler.onComputeFogColor(color);
        assertTrue(color.getRed() > 0.85f && color.getBlue() < 0.3f, "white fog pulled 90% toward the gas yellow");
        ViewportEvent.ComputeFogColor night = new ViewportEvent.ComputeFogColor(0f, 0f, 0f);
        GasFogHandler.onComputeFogColor(night);
        assertEquals(0f, night.getRed(), "a dark night is not lifted");
    }

    @Test
    void noGasWhenRuleOffOrOutsideRaidButSuffocatingAlwaysFogs() {
        join("gasFogRuleOff", RAID);
        // The same bounds with the second flag false: well past the edge, the far plane must stay
        // at 1000.
        receive(new RaidBorderRulesPayload(false, false, 0, 0, 100));
        assertEquals(1000f, fogAt(130)[1]);
        LocalPlayer home = join("gasFogHome");
        receive(new RaidBorderRulesPayload(false, true, 0, 0, 100));
        assertEquals(1000f, fogAt(130)[1], "gas rules only hold in raid levels");
        // Suffocating fogs even at x 0, in a home level where the gas rule is ignored.
        home.addEffect(new MobEffectInstance(ModEffects.SUFFOCATING, 100));
        assertEquals(48f, fogAt(0)[1]);
    }
}
