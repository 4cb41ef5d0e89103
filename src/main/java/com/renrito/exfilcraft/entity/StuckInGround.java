/*
 * Lets callers ask whether an entity is stuck in the ground.
 */
package com.renrito.exfilcraft.entity;

public interface StuckInGround {

    boolean isInGround();
}
