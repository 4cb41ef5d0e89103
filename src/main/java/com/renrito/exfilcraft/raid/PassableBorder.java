package com.renrito.exfilcraft.raid;

/**
 * Toggle added to world borders (mixin-implemented) marking whether the
 * border can be passed.
 */
public interface PassableBorder {
    /**
     * Sets the flag that exfilcraft$isPassable reports for this border.
     */
    void exfilcraft$setPassable(boolean passable);
    boolean exfilcraft$isPassable();
}
