package com.renrito.exfilcraft.block;

/**
 * Marker for plant blocks that stack into columns.
 */
public interface StackedPlant {
}
