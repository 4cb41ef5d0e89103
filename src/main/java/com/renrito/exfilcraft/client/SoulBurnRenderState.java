package com.renrito.exfilcraft.client;

/**
 * "Is this mob soul-burning" flag carried by a render state.
 */
public interface SoulBurnRenderState {
	/**
	 * Reports the value last passed to the setter for this render state.
	 */
	boolean exfilcraft$isSoulBurning();

	void exfilcraft$setSoulBurning(boolean soulBurning);
}
