package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.DeepDarkPortalBlock;
import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.extraction.ExtractionPortalBlock;
import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * The screen effect while the player's eye is inside either portal block, ramping in over the
 * cast time. Sets the player's portal effect intensity each tick and draws a pulsing full-screen
 * portal sprite overlay.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class PortalOverlay implements GuiLayer {

    private static final Identifier LAYER_ID =
            Identifier.fromNamespaceAndPath("exfilcraft", "portal_overlay");
    /** Peak portal effect intensity. */
    private static final float WARP_MAX = 0.5F;
    /** Peak opacity of the full-screen sprite overlay. */
    private static final float SWIRL_MAX = 0.45F;

    /** Consecutive client ticks the player's eye has been inside a portal. */
    private static int ticksInPortal = 0;

    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Above every other layer, so the tint covers the whole HUD.
        event.registerAboveAll(LAYER_ID, new PortalOverlay());
    }

    /** Progress through the cast time, from 0 on entering the portal to 1 once the cast time has passed. */
    private static float ramp01() {
        // Clamped to at least 1 so a zero or negative rule cannot divide by zero. For example, a
        // cast time of 40 after 20 ticks gives 0.5.
        int cast = Math.max(1, ServerRules.i(ServerRules.Rule.CAST_TIME_TICKS));
        return Math.min(1.0F, (float) ticksInPortal / cast);
    }

    /** True when the player's eye is inside either portal block. */
    public static boolean eyeInExtractionPortal(Minecraft mc) {
        if (mc.player == null || mc.level == null) {
            return false;
        }
        BlockPos eye = BlockPos.containing(mc.player.getX(), mc.player.getEyeY(), mc.player.getZ());
        var block = mc.level.getBlockState(eye).getBlock();
        return block instanceof ExtractionPortalBlock || block instanceof DeepDarkPortalBlock;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !eyeInExtractionPortal(mc)) {
            // Reset on leaving, so re-entering ramps up from zero again.
            ticksInPortal = 0;
            return;
        }
        ticksInPortal++;
        // Reaches the WARP_MAX of 0.5 once the cast time has passed.
        mc.player.portalEffectIntensity = ramp01() * WARP_MAX;
    }

    @Override
    public void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // eyeInExtractionPortal is false when there is no level, so mc.level is non-null below.
        if (mc.gui.hud.isHidden() || mc.getDebugOverlay().showDebugScreen() || !eyeInExtractionPortal(mc)) {
            return;
        }
        // Opacity pulses over a 64-tick cycle on top of the cast ramp.
        float phase = mc.level.getGameTime() / 64.0F;
        // The abs(sin) term keeps pulse between 0.85 and 1.0. It peaks at ticks 16 and 48 of each
        // 64-tick phase.
        float pulse = 0.85F + 0.15F * Math.abs(Mth.sin(phase * (float) Math.PI * 2.0F));
        // At full ramp, opacity swings between about 0.38 and 0.45.
        float mix = ramp01() * SWIRL_MAX * pulse;

        // Full-screen tint with the extraction portal's particle sprite.
        TextureAtlasSprite sprite = mc.getModelManager().getBlockStateModelSet()
                .getParticleMaterial(ModBlocks.EXTRACTION_PORTAL.get().defaultBlockState())
                .sprite();
        // The sprite is stretched over the whole GUI, tinted white with alpha mix.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, 0, 0, g.guiWidth(), g.guiHeight(),
                ARGB.white(mix));
    }
}
