/*
 * Tests the client side of the sandstorm: the per-tick strength ramp and the fog distances and
 * colour that the handlers derive from it. The fog helper sets ClientSandstormState.strength
 * directly and fixes the render distance. It then runs SandstormEffects.onRenderFog on an event
 * whose distances all start at 1000, so any value that comes back changed was set by the handler.
 * The ramp tests tick the harness client instead and read the same static strength. Because that
 * strength and the camera are shared across tests, the teardown resets both.
 */
package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.network.SandstormPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.fog.FogData;
import net.neoforged.neoforge.client.event.ViewportEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The sandstorm's client side: the strength ramp between ticks, and the fog it draws in and tints. */
class SandstormTest {

    @AfterEach
    void calm() {
        // Strength is zeroed as well as cleared, and the camera moved by the biome test is put
        // back at the origin.
        ClientSandstormState.clear();
        ClientSandstormState.strength = 0f;
        Minecraft.getInstance().gameRenderer.mainCamera().setPosition(net.minecraft.world.phys.Vec3.ZERO);
        ClientHarness.leave();
    }

    private static float[] fog(float strength) {
        ClientSandstormState.strength = strength;
        // Fixed at 12 so the expected far distances do not depend on the client's settings.
        Minecraft.getInstance().options.renderDistance().set(12);
        FogData data = new FogData();
        // Sky and cloud ends start at 1000, like the event's distances, so the test can see
        // whether the handler pulls them in.
        data.skyEnd = 1000;
        data.cloudEnd = 1000;
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(data, 1000f, 1000f);
        SandstormEffects.onRenderFog(event);
        return new float[] {event.getNearPlaneDistance(), event.getFarPlaneDistance(), data.skyEnd, data.cloudEnd};
    }

    @Test
    void fogClosesInWithStrengthAndTintsTowardSand() {
        join("sandFog");
        assertArrayEquals(new float[] {1000f, 1000f, 1000f, 1000f}, fog(0f), "no storm: untouched");
        // At half strength the near plane becomes 99 and every far distance 128. At full strength,
        // below, they become 6 and 64.
        assertArrayEquals(new float[] {99f, 128f, 128f, 128f}, fog(0.5f), 1e-3f);
        assertArrayEquals(new float[] {6f, 64f, 64f, 64f}, fog(1f), 1e-3f);
        // Strength is still 1 from the fog(1f) call above, so white fog should come back tinted.
        ViewportEvent.ComputeFogColor white = new ViewportEvent.ComputeFogColor(1f, 1f, 1f);
        SandstormEffects.onComputeFogColor(white);
        assertTrue(white.getRed() > white.getGreen() && white.getGreen() > white.getBlue() && white.getBlue() < 0.6f,
                "white fog pulled toward sand: " + white.getRed() + "," + white.getGreen() + "," + white.getBlue());
        // At zero strength the colour handler must leave the fog white, blue channel included.
        ClientSandstormState.strength = 0f;
        ViewportEvent.ComputeFogColor calm = new ViewportEvent.ComputeFogColor(1f, 1f, 1f);
        SandstormEffects.onComputeFogColor(calm);
        assertEquals(1f, calm.getBlue());
    }

    @Test
    void strengthEbbsOneStepPerTickAfterTheStormAndRestartsInANewDimension() {
        join("sandRamp");
        client().tick();
        // The payload's false, with strength then forced to 0.5, sets up a target of zero. The
        // first tick lowers the strength by one 0.025 step, giving 0.475.
        receive(new SandstormPayload(false, 90f));
        ClientSandstormState.strength = 0.5f;
        client().tick();
        assertEquals(0.475f, ClientSandstormState.strength, 1e-6f);
        // 0.475 needs 19 steps to reach zero. Thirty ticks shows that it stops there and does not
        // go below.
        for (int i = 0; i < 30; i++) client().tick();
        assertEquals(0f, ClientSandstormState.strength, "never ramps past its target");
        ClientSandstormState.strength = 0.5f;
        // Joining the raid dimension must reset the 0.5 that was set by hand.
        join("sandRampRaid", RAID);
        client().tick();
        assertEquals(0f, ClientSandstormState.strength, "strength does not carry across dimensions");
    }

    @Test
    void strengthRampsUpWithTheRainOnlyWhileTheCameraIsInASandstormBiome() {
        join("sandRampUp");
        var level = Minecraft.getInstance().level;
        var biomes = com.renrito.exfilcraft.example.Host.shared().server().registryAccess()
                .lookupOrThrow(net.minecraft.core.registries.Registries.BIOME);
        Minecraft.getInstance().gameRenderer.mainCamera().setPosition(new net.minecraft.world.phys.Vec3(0.5, 70, 0.5));
        net.minecraft.core.BlockPos camera = new net.minecraft.core.BlockPos(0, 70, 0);
        // The biome is set at the block under the camera position, because the ramp reads the
        // camera's biome, not the player's.
        level.setBiome(camera, biomes.getOrThrow(net.minecraft.world.level.biome.Biomes.DESERT));
        level.setRaining(true);
        receive(new SandstormPayload(true, 0f));
        // Ten ticks at 0.025 each give 0.25, on the way up toward the rain level.
        for (int i = 0; i < 10; i++) client().tick();
        assertEquals(0.25f, ClientSandstormState.strength, 1e-5f, "0.025 a tick toward the rain level");
        level.setRaining(false);
        client().tick();
        assertEquals(0.225f, ClientSandstormState.strength, 1e-5f, "no rain: ebbing");
        level.setRaining(true);
        // Rain is back on but the biome is plains. The strength still falls one step, from 0.225
        // to 0.2.
        level.setBiome(camera, biomes.getOrThrow(net.minecraft.world.level.biome.Biomes.PLAINS));
        client().tick();
        assertEquals(0.2f, ClientSandstormState.strength, 1e-5f, "rain in plains is no sandstorm");
    }
}
