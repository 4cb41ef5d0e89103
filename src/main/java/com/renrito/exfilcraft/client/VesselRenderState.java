/*
 * Skeleton render state plus a per-frame flag marking whether the vessel is possessed.
 */
package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.state.SkeletonRenderState;

public class VesselRenderState extends SkeletonRenderState {
    public boolean isPossessed;
}
