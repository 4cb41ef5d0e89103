// Stand-in for Minecraft's interface ClientGamePacketListener: the client side of the game protocol.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleMerchantOffers(ClientboundMerchantOffersPacket packet);

    void handleBossUpdate(ClientboundBossEventPacket packet);
}
