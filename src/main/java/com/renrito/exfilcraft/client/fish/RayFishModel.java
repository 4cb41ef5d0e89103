package com.renrito.exfilcraft.client.fish;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;

/**
 * Shared wing animation for the ray models.
 *
 * <p>Each ray parents a left and a right wing to its root. Here we simply
 * flap those wings and leave the rest of the body alone.
 */
public class RayFishModel<T extends LivingEntityRenderState> extends FishModel<T> {

    // Wing flap: a sweep angle (radians) and a beat frequency (radians per tick), tuned per swim state
    // — the wings beat slowly and shallowly in the water but faster and deeper on land.
    private static final float WATER_SWEEP = 0.22f;
    private static final float WATER_SPEED = 0.13f;
    private static final float LAND_SWEEP = 0.45f;
    private static final float LAND_SPEED = 0.28f;

    private final ModelPart leftWing;
    private final ModelPart rightWing;

    /**
     * The root must have children named "left_wing" and "right_wing", or getChild throws.
     */
    public RayFishModel(ModelPart root) {
        super(root);
        this.leftWing = root.getChild("left_wing");
        this.rightWing = root.getChild("right_wing");
    }

    @Override
    public void setupAnim(T renderState) {
        // The base pose is set first; only the wings' zRot is overwritten afterwards.
        super.setupAnim(renderState);
        boolean swimming = renderState.isInWater;
        float sweep = swimming ? WATER_SWEEP : LAND_SWEEP;
        float speed = swimming ? WATER_SPEED : LAND_SPEED;
        // In water this swings ±0.22 rad over about 48 ticks (2π / 0.13); on land it swings ±0.45
        // rad over about 22 ticks.
        float flap = sweep * Mth.sin(renderState.ageInTicks * speed);
        // The signs are opposite, so the two wings mirror each other.
        this.leftWing.zRot = -flap;
        this.rightWing.zRot = flap;
    }
}
