// Stand-in for Minecraft's interface ServerGamePacketListener: the server side of the game protocol.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ServerGamePacketListener extends PacketListener {
    void handleSelectTrade(ServerboundSelectTradePacket packet);

    void handleContainerButtonClick(ServerboundContainerButtonClickPacket packet);
}
