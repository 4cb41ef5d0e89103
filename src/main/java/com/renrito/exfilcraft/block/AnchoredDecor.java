package com.renrito.exfilcraft.block;

/**
 * Marker interface for anchored decorative blocks.
 */
public interface AnchoredDecor {
}
