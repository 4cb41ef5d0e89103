/*
 * Registers on the mod event bus the screen factory that opens AuctionTradeScreen for the auction
 * trade menu type.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModMenus;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class AuctionTradeClient {

	private AuctionTradeClient() {
	}

	public static void register(IEventBus modBus) {
		modBus.addListener((RegisterMenuScreensEvent event) -> event.register(
				ModMenus.AUCTION_TRADE.get(),
				(menu, inventory, title) -> new AuctionTradeScreen(menu, inventory, title)));
	}
}
