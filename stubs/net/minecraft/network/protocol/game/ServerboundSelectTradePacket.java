// Stand-in for Minecraft's record ServerboundSelectTradePacket: the trade the player picked in the merchant screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundSelectTradePacket(int item) implements Packet<ServerGamePacketListener> {
    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handleSelectTrade(this);
    }

    public int getItem() {
        return item;
    }
}
