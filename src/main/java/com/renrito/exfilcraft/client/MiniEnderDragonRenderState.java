package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Render snapshot for the mini ender dragon.
 */
public class MiniEnderDragonRenderState extends EntityRenderState {
    /** Wing-beat phase. */
    public float flapTime;
    /** Body yaw. */
    public float bodyYaw;
}
