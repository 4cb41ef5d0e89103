package com.renrito.exfilcraft.client;

/**
 * Client-side render-state flag marking an Iron Golem as angry.
 */
public interface AngryGolemRenderState {

    /**
     * The exfilcraft$ prefix keeps these from clashing with other members of the implementing
     * class.
     */
    boolean exfilcraft$isAngry();

    void exfilcraft$setAngry(boolean angry);
}
