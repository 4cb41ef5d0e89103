package com.renrito.exfilcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

/**
 * Floating hit numbers over target stands: the damage number pops out of the target, drifts
 * up and scatters outward a little, then fades over about a second at a small, steady size.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class TargetStandNumbers {
    /** Total life of one popup, ms. */
    private static final long LIFE_MS = 1100L;
    /** Fraction of life spent fully opaque before the fade-out starts. */
    private static final float SOLID = 0.55f;
    /** Peak upward travel, blocks. */
    private static final double RISE = 0.9;
    /** Peak outward scatter, blocks, along the spawn direction. */
    private static final double DRIFT = 0.35;
    /** Max horizontal offset of the spawn point from the stand, blocks. */
    private static final double SCATTER = 0.35;
    /** World size of one GUI pixel — small and steady, not distance-scaled. */
    private static final float SCALE = 0.025f;
    /** Hard cap on live popups. */
    private static final int MAX = 64;

    private TargetStandNumbers() {}

    /** Per-frame snapshot stored as level-render-state data for the submit stage. */
    private static final ContextKey<List<Frame>> FRAMES =
        new ContextKey<>(Identifier.fromNamespaceAndPath("exfilcraft", "target_stand_numbers"));

    private record Popup(double x, double y, double z, double dx, double dz,
                         long born, Component text) {}

    private record Frame(double x, double y, double z, Component text, int color) {}

    /**
     * Held in spawn order, oldest first. spawn appends and onExtract removes expired entries.
     */
    private static final List<Popup> LIVE = new ArrayList<>();

    /** Spawn a popup above the stand {@code entityId}, drifting in a random direction from it. */
    public static void spawn(int entityId, float damage) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Entity stand = mc.level.getEntity(entityId);
        if (stand == null) return;

        // Pop right off the stand's surface, in a random horizontal direction.
        RandomSource random = stand.getRandom();
        // angle sets the drift direction and start sets the spawn offset direction. They are drawn
        // independently, so a popup can drift back across the stand.
        double angle = random.nextDouble() * Math.PI * 2.0;
        double start = random.nextDouble() * Math.PI * 2.0;
        double spawnReach = random.nextDouble() * SCATTER;
        double x = stand.getX() + Math.cos(start) * spawnReach;
        double z = stand.getZ() + Math.sin(start) * spawnReach;
        // Raised up to 0.3 blocks above eye height so quick repeat hits do not stack exactly.
        double y = stand.getEyeY() + random.nextDouble() * 0.3;

        // At 64 live popups the oldest is dropped before the new one is added.
        if (LIVE.size() >= MAX) LIVE.removeFirst();
        // %.1f with Locale.ROOT always prints a dot decimal, for example 4.0.
        LIVE.add(new Popup(x, y, z, Math.cos(angle), Math.sin(angle),
            now(), Component.literal(String.format(Locale.ROOT, "%.1f", damage))));
    }

    private static long now() {
        return Util.getMillis();
    }

    /** Drop every popup. */
    public static void clear() {
        LIVE.clear();
    }

    /** Snapshot the live popups into render-state data, dropping expired ones. */
    @SubscribeEvent
    public static void onExtract(ExtractLevelRenderStateEvent event) {
        if (LIVE.isEmpty()) return;
        long now = now();
        List<Frame> frames = new ArrayList<>(LIVE.size());
        // Walks backwards so removing an expired entry does not shift the ones still to visit.
        // Frames therefore come out newest first.
        for (int i = LIVE.size() - 1; i >= 0; i--) {
            Popup popup = LIVE.get(i);
            // life runs from 0 to 1 over 1100 ms. Example: 550 ms gives 0.5.
            float life = (now - popup.born()) / (float) LIFE_MS;
            if (life >= 1f) {
                LIVE.remove(i);
                continue;
            }
            // Ease-out: rises and scatters fast, then settles.
            float ease = 1f - (1f - life) * (1f - life);
            // Opaque for the first 55% (605 ms), then linear down to 0. Example: at life 0.775,
            // alpha is 0.5.
            float alpha = life <= SOLID ? 1f : 1f - (life - SOLID) / (1f - SOLID);
            frames.add(new Frame(
                popup.x() + popup.dx() * DRIFT * ease,
                popup.y() + RISE * ease,
                popup.z() + popup.dz() * DRIFT * ease,
                popup.text(),
                ARGB.color(Mth.ceil(Mth.clamp(alpha, 0f, 1f) * 255f), 0xFFFFFF)));
        }
        // Nothing is stored when every popup expired, so onSubmit reads null and returns.
        if (!frames.isEmpty()) event.getRenderState().setRenderData(FRAMES, frames);
    }

    /** Submit the text quads; they billboard to the camera like nameplates. */
    @SubscribeEvent
    public static void onSubmit(SubmitCustomGeometryEvent event) {
        // Reads only the snapshot taken at extract time and never touches LIVE.
        List<Frame> frames = event.getLevelRenderState().getRenderData(FRAMES);
        if (frames == null || frames.isEmpty()) return;

        Font font = Minecraft.getInstance().font;
        CameraRenderState camera = event.getLevelRenderState().cameraRenderState;
        Vec3 eyes = camera.pos;
        PoseStack poseStack = event.getPoseStack();
        SubmitNodeCollector collector = event.getSubmitNodeCollector();

        for (Frame frame : frames) {
            poseStack.pushPose();
            // Positions are taken relative to the camera eye, which this pose stack treats as its
            // origin.
            poseStack.translate(
                frame.x() - eyes.x,
                frame.y() - eyes.y,
                frame.z() - eyes.z);
            poseStack.mulPose(camera.orientation);
            // Small, fixed GUI-pixel size; flip Y so it reads right-side up.
            poseStack.scale(SCALE, -SCALE, SCALE);
            // Shifted left by half the text width to centre it on the point. Light 0x00F000F0 is
            // full brightness, so numbers stay readable in the dark.
            collector.submitText(poseStack, -font.width(frame.text()) / 2f, 0,
                frame.text().getVisualOrderText(), true,
                Font.DisplayMode.NORMAL, 0x00F000F0, frame.color(), 0, 0);
            poseStack.popPose();
        }
    }
}
