// Stand-in for Minecraft's class ServerGamePacketListenerImpl: a playing player's connection.
package net.minecraft.server.network;

import java.util.Optional;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundSelectTradePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl implements ServerGamePacketListener {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        super(server, connection);
        this.player = player;
        player.connection = this;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.teleportTo(x, y, z);
    }

    // The picked trade: its cost moves from the inventory into the open trading menu's payment slots.
    @Override
    public void handleSelectTrade(ServerboundSelectTradePacket packet) {
        if (player.containerMenu instanceof MerchantMenu menu && menu.stillValid(player)) {
            menu.setSelectionHint(packet.item());
            menu.tryMoveItems(packet.item());
        }
    }

    // A button of the open menu's screen: the menu takes it, and what it changed goes back to the client.
    @Override
    public void handleContainerButtonClick(ServerboundContainerButtonClickPacket packet) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId == packet.containerId() && menu.stillValid(player) && menu.clickMenuButton(player, packet.buttonId())) {
            menu.broadcastChanges();
        }
    }

    // A chat line from the client: ServerChatEvent (cancel: nobody gets it; the message it leaves is shown), then
    // the line to every player as the chat type shows it.
    public void handleChat(ServerboundChatPacket packet) {
        String text = packet.message().strip();
        if (text.isEmpty()) return;
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text, Component.literal(text)));
        if (event.isCanceled()) return;
        PlayerChatMessage message = new PlayerChatMessage(player.getUUID(), text).withUnsignedContent(event.getMessage());
        player.getServer().getPlayerList().broadcastChatMessage(message, player,
                new ChatType.Bound(null, player.getDisplayName(), Optional.empty()));
    }
}
