// Stand-in for Minecraft's record ServerboundContainerButtonClickPacket: a button of the open menu's screen was clicked.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundContainerButtonClickPacket(int containerId, int buttonId) implements Packet<ServerGamePacketListener> {
    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handleContainerButtonClick(this);
    }
}
