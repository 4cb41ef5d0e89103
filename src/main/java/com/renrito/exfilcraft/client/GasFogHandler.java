package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.raid.RaidBorderRules;
import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.fog.FogData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Renders corrosive-gas zones as an actual fog a few blocks deep around the play-area border. The
 * fog scales with {@link RaidBorderRules#insidePlayArea}: at {@link #GAS_REACH} blocks inside the
 * world is at full draw distance, at the border (or beyond it) it is fully wrapped in a tinted
 * wall — so you can see exactly how deep the gas is encroaching.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class GasFogHandler {

    /** How many blocks of reach the gas wall has measured inward from the border. */
    private static final float GAS_REACH = 3.0F;
    /** Max blend toward the tint at/behind the border. */
    private static final float MAX_BLEND = 0.9F;
    /** Gas fog color (sickly yellow). */
    private static final int GAS_COLOR = 0xE0D820;
    /** Near plane when fully inside the gas. */
    private static final float GAS_FOG_START = 3.0F;
    /** Far plane when fully inside the gas. */
    private static final float GAS_FOG_END = 48.0F;

    private GasFogHandler() {}

    /** 0 = deep in safe zone, 1 = at (or behind) the border / a Suffocating player. */
    private static float gasStrength() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // No fog without a player and level, or for spectators and creative players.
        if (player == null || level == null || player.isSpectator() || player.isCreative()) {
            return 0.0F;
        }
        // Suffocating forces full fog wherever the player stands, even when gasOutsideBounds is
        // false.
        if (player.hasEffect(ModEffects.SUFFOCATING)) {
            return 1.0F;
        }
        if (!RaidBorderRules.gasOutsideBounds(level)) {
            return 0.0F;
        }
        double inside = RaidBorderRules.insidePlayArea(player.getX(), player.getZ());
        // A NaN distance is treated as no gas.
        if (Double.isNaN(inside)) {
            return 0.0F;
        }
        if (inside <= 0.0) {
            return 1.0F;
        }
        // Linear ramp over GAS_REACH: 0 blocks inside gives 1, 1.5 gives 0.5, 3 or more gives 0.
        return (float) Math.max(0.0, 1.0 - inside / GAS_REACH);
    }

    /** The world's own fog far plane: render distance in chunks x 16. */
    private static float worldFogEnd() {
        // Example: 12 chunks gives a far plane of 192 blocks.
        return Minecraft.getInstance().options.getEffectiveRenderDistance() * 16.0F;
    }

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        // At full strength the blend is capped at 0.9, so 10% of the original fog color remains.
        FogTint.pullToward(event, GAS_COLOR, MAX_BLEND * gasStrength());
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        float strength = gasStrength();
        // Outside the gas the fog planes are left exactly as computed.
        if (strength <= 0.0F) {
            return;
        }
        // pull the fog planes in uniformly toward the gas range (shape preserved, depth knowable).
        // Every far plane pulls: terrain, the separate sky render (skyEnd), and the cloud plane —
        // otherwise the empty sky/clouds punch a halo straight through the wall.
        float clear = worldFogEnd();
        // Example: clear 192, strength 0.5 gives start 3 + 0.5 * 189 = 97.5 and end 48 + 0.5 * 144
        // = 120. The max(0, ...) keeps the planes at the gas values when the render distance is
        // shorter.
        float start = GAS_FOG_START + (1.0F - strength) * Math.max(0.0F, clear - GAS_FOG_START);
        float end = GAS_FOG_END + (1.0F - strength) * Math.max(0.0F, clear - GAS_FOG_END);
        // Take the minimum so the gas only brings fog closer and never pushes out a nearer fog.
        event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(), start));
        event.setFarPlaneDistance(Math.min(event.getFarPlaneDistance(), end));
        FogData fog = event.getFogData();
        fog.skyEnd = Math.min(fog.skyEnd, end);
        fog.cloudEnd = Math.min(fog.cloudEnd, end);
    }
}
