// Stand-in for Minecraft's class MultiPlayerGameMode: the client's side of game-mode actions.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    public void handleCreativeModeItemAdd(ItemStack stack, int slot) {
    }

    // A menu button clicked on the screen goes to the server as the button packet.
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) connection.send(new ServerboundContainerButtonClickPacket(containerId, buttonId));
    }
}
