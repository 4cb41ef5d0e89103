// Stand-in for Minecraft's class ClientboundMerchantOffersPacket: a trading menu's offers and the merchant's level.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.trading.MerchantOffers;

public record ClientboundMerchantOffersPacket(int containerId, MerchantOffers offers, int villagerLevel, int villagerXp,
        boolean showProgress, boolean canRestock) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleMerchantOffers(this);
    }
}
