package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.state.SkeletonRenderState;

/**
 * Render state for {@link CataphractRenderer}, carrying the entity's
 * {@code isDisarmoured} and {@code isUsingShield} flags alongside the skeleton state.
 */
public class CataphractRenderState extends SkeletonRenderState {
    /**
     * Copied from the entity each frame in extractRenderState. When true, the plate layer is
     * skipped.
     */
    public boolean isDisarmoured;
    public boolean isUsingShield;
}
