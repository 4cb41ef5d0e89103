/*
 * Draws a GUI preview of a mini item inside a rectangle. It keeps one display entity per mini type
 * and moves it to the player. It builds a fresh render state from that entity's renderer, then
 * overrides body, head and scale so the model turns with the drag angles and looks toward the
 * mouse. Size comes from a per-type fit, measured once from the posed model or, failing that, from
 * the bounding box. Fits are cached with the displays until clear() empties both maps.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.MiniMobEntity;
import com.renrito.exfilcraft.item.MiniItem;
import com.renrito.exfilcraft.mixin.client.LivingEntityRendererScaleInvoker;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.WitherRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public final class MiniPreview {

    private MiniPreview() {}


    /**
     * Larger values make head tracking less sensitive to how far the mouse is from the centre.
     */
    private static final float LOOK_DIVISOR = 40.0F;

    /**
     * Degrees per unit, applied to the atan results and to both drag angles.
     */
    private static final float LOOK_DEGREES = 20.0F;


    /**
     * Share of the box a tall model fills; squat models use SQUAT_FILL instead.
     */
    private static final float FILL = 0.8F;



    private static final float SQUAT_FILL = 0.56F;

    /**
     * A height at least 1.6 times the width counts as tall.
     */
    private static final float TALL_ASPECT = 1.6F;


    /**
     * Per-id multiplier applied after fitting; 9/17 is about 0.53.
     */
    private static final Map<String, Float> SIZE_CORRECTIONS = Map.of(
            "mini_endermite", 9.0F / 17.0F
    );

    /**
     * Measured width, height and vertical centre in model units.
     */
    private record Fit(float width, float height, float centerY) {}

    /**
     * Keyed by entity type; DISPLAYS entries are rebuilt when their level changes, FITS entries
     * only on clear().
     */
    private static final Map<EntityType<?>, AbstractMiniEntity> DISPLAYS = new HashMap<>();
    private static final Map<EntityType<?>, Fit> FITS = new HashMap<>();

    /**
     * Draw a mini's preview into {@code (x0,y0)-(x1,y1)} of the given GUI pass, turned by the drag
     * angles and looking toward the mouse.
     */
    public static void render(GuiGraphicsExtractor g, ItemStack stack,
                              int x0, int y0, int x1, int y1,
                              float dragYaw, float dragPitch, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) return;
        if (!(stack.getItem() instanceof MiniItem mini)) return;

        AbstractMiniEntity display = displayFor(level, mini.miniType());
        if (display == null) return;
        AbstractClientPlayer player = mc.player;
        // Placed at the player with zero rotations; setOldPosAndRot then makes old equal current,
        // so interpolation yields no motion.
        if (player != null) display.snapTo(player.getX(), player.getY(), player.getZ(), 0.0F, 0.0F);
        display.setOldPosAndRot();

        // Modulo keeps the long game time within int range, wrapping every 24000 ticks.
        display.tickCount = (int) (level.getGameTime() % 24000L);

        EntityRenderer<? super AbstractMiniEntity, ?> renderer =
                mc.getEntityRenderDispatcher().getRenderer(display);
        // Partial tick 1.0 uses the current values only.
        EntityRenderState state = renderer.createRenderState(display, 1.0F);
        state.shadowPieces.clear();
        state.outlineColor = 0;


        // A half turn about Z stands the model upright; the tilt adds drag pitch, e.g. dragPitch
        // 0.5 gives 10 degrees.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf tilt = new Quaternionf().rotateX(dragPitch * LOOK_DEGREES * Mth.DEG_TO_RAD);
        rotation.mul(tilt);



        float centerX = (x0 + x1) / 2.0F;
        float centerY = (y0 + y1) / 2.0F;
        // atan bounds the turn to about ±31 degrees; e.g. a mouse 40 px left of centre gives
        // atan(1) × 20 ≈ 15.7 degrees.
        float headYaw = (float) Math.atan((centerX - mouseX) / LOOK_DIVISOR) * LOOK_DEGREES;
        float headPitch = -((float) Math.atan((centerY - mouseY) / LOOK_DIVISOR)) * LOOK_DEGREES;
        // Drag yaw adds to a base of 180; e.g. dragYaw 1 gives 200 degrees.
        float bodyRot = 180.0F + dragYaw * LOOK_DEGREES;
        if (state instanceof LivingEntityRenderState living) {
            living.bodyRot = bodyRot;
            living.yRot = headYaw;
            living.xRot = headPitch;
            // Dividing out scale restores the unscaled box, then scale 1 draws the model full
            // size; e.g. a 0.3 box at scale 0.3 becomes 1.0.
            living.boundingBoxWidth /= living.scale;
            living.boundingBoxHeight /= living.scale;
            living.scale = 1.0F;

            // Both wither head slots follow the body and look level.
            if (living instanceof WitherRenderState wither) {
                wither.yHeadRots[0] = bodyRot;
                wither.yHeadRots[1] = bodyRot;
                wither.xHeadRots[0] = 0.0F;
                wither.xHeadRots[1] = 0.0F;
            }
        } else if (state instanceof MiniEnderDragonRenderState dragon) {
            dragon.bodyYaw = bodyRot;
        }

        // Measured once per type from whichever state is current on first use; later drags or
        // mouse moves do not re-measure.
        Fit fit = FITS.computeIfAbsent(display.getType(), t -> fitFor(renderer, state));
        // E.g. width 0.6 and height 1.8: 1.8 ≥ 0.96, so fill is 0.8.
        float fill = fit.height() >= fit.width() * TALL_ASPECT ? FILL : SQUAT_FILL;
        // The smaller axis fit keeps the model inside the box; e.g. a 100×80 box with fit 0.6×1.8
        // and fill 0.8 gives min(35.6, 133) = 35.6.
        float size = Math.min((y1 - y0) * fill / fit.height(), (x1 - x0) * fill / fit.width());
        if (display instanceof MiniMobEntity generic) {
            size *= SIZE_CORRECTIONS.getOrDefault(generic.row().id(), 1.0F);
        }
        g.entity(state, size, new Vector3f(0.0F, fit.centerY(), 0.0F), rotation, tilt, x0, y0, x1, y1);
    }

    private static Fit fitFor(EntityRenderer<?, ?> renderer, EntityRenderState state) {
        MiniFit.Bounds bounds = measure(renderer, state);
        if (bounds != null && bounds.measured()) {
            float width = bounds.width();
            float height = bounds.spanY();
            if (width > 1.0E-4F && height > 1.0E-4F) return new Fit(width, height, bounds.midY());
        }
        // Falls back to the bounding box, each side at least 0.1, centred at half height plus
        // 0.0625.
        return new Fit(Math.max(0.1F, state.boundingBoxWidth),
                Math.max(0.1F, state.boundingBoxHeight),
                state.boundingBoxHeight / 2.0F + 0.0625F);
    }

    private static MiniFit.@Nullable Bounds measure(EntityRenderer<?, ?> renderer, EntityRenderState state) {
        // Repeats the dragon renderer's flip, scale and -1.501 shift, without its yaw turn.
        if (renderer instanceof MiniEnderDragonRenderer dragon
                && state instanceof MiniEnderDragonRenderState ds) {
            PoseStack pose = new PoseStack();
            pose.scale(-1.0F, -1.0F, 1.0F);
            dragon.applyScale(pose);
            pose.translate(0.0F, -1.501F, 0.0F);
            MiniFit.Bounds bounds = new MiniFit.Bounds();
            bounds.add(dragon.posedRoot(ds), pose);
            return bounds;
        }
        LivingEntityRenderer<?, ?, ?> living = renderer instanceof MiniMobRenderer mob
                ? mob.sourceRenderer()
                : renderer instanceof LivingEntityRenderer<?, ?, ?> self ? self : null;
        if (living != null && state instanceof LivingEntityRenderState ls) {
            PoseStack pose = new PoseStack();
            pose.scale(-1.0F, -1.0F, 1.0F);
            ((LivingEntityRendererScaleInvoker) living).invokeScale(ls, pose);
            // Same flip, renderer scale hook and shift that living renderers apply when drawing,
            // so the bounds match the drawn model.
            pose.translate(0.0F, -1.501F, 0.0F);
            return MiniFit.measure(living, ls, pose);
        }
        return null;
    }

    private static @Nullable AbstractMiniEntity displayFor(Level level,
                                                         EntityType<? extends AbstractMiniEntity> type) {
        AbstractMiniEntity display = DISPLAYS.get(type);
        // Rebuilt when missing or created in another level.
        if (display == null || display.level() != level) {
            display = type.create(level, EntitySpawnReason.LOAD);
            // When creation yields nothing, nothing is cached and the preview draws nothing.
            if (display == null) return null;
            display.setId(-1);
            DISPLAYS.put(type, display);
        }
        return display;
    }

    /**
     * Next render recreates the displays and re-measures the fits.
     */
    public static void clear() {
        DISPLAYS.clear();
        FITS.clear();
    }
}
