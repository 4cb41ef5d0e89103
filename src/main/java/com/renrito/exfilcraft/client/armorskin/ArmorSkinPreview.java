package com.renrito.exfilcraft.client.armorskin;

import com.renrito.exfilcraft.armorskin.ArmorSkins;
import com.renrito.exfilcraft.item.CapeItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * One-shot render of the player with a chosen skin or cape forced onto them.
 * {@code EntityRenderState} is extracted synchronously during {@code createRenderState(player, partial)}, so the
 * override only has to span that call.
 */
public final class ArmorSkinPreview {

    private ArmorSkinPreview() {
    }

    /**
     * These are only non-empty during the createRenderState call in draw; the finally block clears
     * them.
     */
    private static @Nullable String forced;
    private static ItemStack forcedCapeStack = ItemStack.EMPTY;

    /** Tuning for {@link #draw}'s head-follow and drag rotation. */
    private static final float LOOK_DIVISOR = 40.0F;
    /**
     * Used both to scale the drag offsets and to scale the atan head-follow, so changing it
     * changes both at once.
     */
    private static final float LOOK_DEGREES = 20.0F;
    private static final float FRONT_FACING = 180.0F;
    private static final float BACK_FACING = 0.0F;

    /** The skin currently being previewed, or null. */
    public static @Nullable String forcedSkin() {
        return forced;
    }

    /** The cape stack currently being previewed, or empty when none. */
    public static ItemStack forcedCape() {
        return forcedCapeStack;
    }

    /**
     * Draws the player wearing {@code skinId} in {@code (x0, y0)-(x1, y1)}. {@code size} sets the portrait size;
     * {@code dragYaw}/{@code dragPitch} are the drag-to-rotate offsets; the body faces the camera.
     * {@code mouseX/Y} drive the head-follow. Unknown skin ids draw nothing.
     */
    public static void render(GuiGraphicsExtractor g, String skinId, int x0, int y0, int x1, int y1, int size,
                              float dragYaw, float dragPitch, int mouseX, int mouseY) {
        // Unknown ids return here, before any override state is touched.
        if (ArmorSkins.get(skinId) == null) return;
        draw(g, skinId, ItemStack.EMPTY, x0, y0, x1, y1, size, dragYaw, dragPitch, mouseX, mouseY, FRONT_FACING);
    }

    /**
     * Draws the player in {@code (x0, y0)-(x1, y1)} with {@code cape} forced onto their back and no skin override,
     * facing {@link #BACK_FACING}. {@code cape} must be a {@link CapeItem}; anything else is ignored.
     */
    public static void renderCape(GuiGraphicsExtractor g, ItemStack cape, int x0, int y0, int x1, int y1, int size,
                                  float dragYaw, float dragPitch, int mouseX, int mouseY) {
        if (!(cape.getItem() instanceof CapeItem)) return;
        draw(g, null, cape, x0, y0, x1, y1, size, dragYaw, dragPitch, mouseX, mouseY, BACK_FACING);
    }

    private static void draw(GuiGraphicsExtractor g, @Nullable String skinId, ItemStack cape, int x0, int y0, int x1, int y1, int size,
                             float dragYaw, float dragPitch, int mouseX, int mouseY, float facing) {
        AbstractClientPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // The skin/cape overrides span only the createRenderState call that extracts them.
        forced = skinId;
        forcedCapeStack = cape;
        EntityRenderState state;
        try {
            EntityRenderer<? super AbstractClientPlayer, ?> renderer = Minecraft.getInstance()
                    .getEntityRenderDispatcher().getRenderer(player);
            state = renderer.createRenderState(player, 1.0F);
        } finally {
            forced = null;
            forcedCapeStack = ItemStack.EMPTY;
        }

        // Shadow and outline are cleared for the portrait.
        state.shadowPieces.clear();
        state.outlineColor = 0;

        // The half turn about Z is combined with an X tilt from dragPitch. 0.017453292 converts
        // degrees to radians, so dragPitch 1 gives a 20° tilt.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf tilt = new Quaternionf().rotateX(dragPitch * LOOK_DEGREES * 0.017453292F);
        rotation.mul(tilt);

        if (state instanceof LivingEntityRenderState living) {
            float cx = (x0 + x1) / 2.0F;
            float cy = (y0 + y1) / 2.0F;
            // Example: with the mouse 40 px left of centre, atan(1) ≈ 0.785 times 20 gives about
            // 15.7. The atan caps the head turn near ±31.4.
            float lookX = (float) Math.atan((cx - mouseX) / LOOK_DIVISOR) * LOOK_DEGREES;
            float lookY = -(float) Math.atan((cy - mouseY) / LOOK_DIVISOR) * LOOK_DEGREES;
            // The body faces the given facing, offset by the drag; for example, dragYaw 1 adds 20.
            living.bodyRot = facing + dragYaw * LOOK_DEGREES;
            living.yRot = lookX;
            // While fall-flying, the head pitch is held at 0 rather than following the mouse.
            living.xRot = living.pose == Pose.FALL_FLYING ? 0.0F : lookY;
            // This undoes the entity's scale so the player previews at normal size. For example,
            // scale 2 with box height 3.6 becomes 1.8 at scale 1.
            living.boundingBoxWidth /= living.scale;
            living.boundingBoxHeight /= living.scale;
            living.scale = 1.0F;
        }

        // The model is lifted by half its box height plus 0.0625, which centres it vertically in
        // the portrait.
        Vector3f translation = new Vector3f(0.0F, state.boundingBoxHeight / 2.0F + 0.0625F, 0.0F);
        g.entity(state, size, translation, rotation, tilt, x0, y0, x1, y1);
    }

    /** The preview renders live every frame, so there is no state to release. */
    public static void clear() {
    }
}
