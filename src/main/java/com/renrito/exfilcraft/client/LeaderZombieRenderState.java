package com.renrito.exfilcraft.client;

/** Carries "this zombie is a leader zombie" onto the render state. */
public interface LeaderZombieRenderState {
    /**
     * Read by LeaderZombieEyesLayer; a false value draws no leader eyes.
     */
    boolean exfilcraft$isLeaderZombie();

    void exfilcraft$setLeaderZombie(boolean leader);
}
