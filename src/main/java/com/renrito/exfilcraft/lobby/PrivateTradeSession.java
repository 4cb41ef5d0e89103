package com.renrito.exfilcraft.lobby;

import net.minecraft.world.item.trading.Merchant;

/**
 * A {@link Merchant} used for lobby trade sessions that can play the trade
 * notification sound.
 */
public interface PrivateTradeSession extends Merchant {

    /** Play the sound that signals a completed trade. */
    void playNotifyTradeSound();
}
