// Stand-in for Minecraft's class ClientPacketListener: the client's connection: the player list, commands and packets.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.world.inventory.MerchantMenu;
import org.jspecify.annotations.Nullable;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Connection connection;
    private final Map<UUID, PlayerInfo> playerInfo = new LinkedHashMap<>();
    private final List<String> sentCommands = new ArrayList<>();
    private final List<String> sentChat = new ArrayList<>();

    public ClientPacketListener() {
        this(new Connection(true));
    }

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    // The open trading menu takes the offers the server sent for it.
    @Override
    public void handleMerchantOffers(ClientboundMerchantOffersPacket packet) {
        var player = Minecraft.getInstance().player;
        if (player != null && player.containerMenu instanceof MerchantMenu menu && menu.containerId == packet.containerId()) {
            menu.setOffers(packet.offers());
            menu.setXp(packet.villagerXp());
            menu.setMerchantLevel(packet.villagerLevel());
            menu.setShowProgressBar(packet.showProgress());
            menu.setCanRestock(packet.canRestock());
        }
    }

    @Override
    public void handleBossUpdate(ClientboundBossEventPacket packet) {
        Minecraft.getInstance().gui.getBossOverlay().update(packet);
    }

    public void addPlayerInfo(PlayerInfo info) {
        playerInfo.put(info.getProfile().id(), info);
    }

    public void removePlayerInfo(UUID id) {
        playerInfo.remove(id);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfo.values();
    }

    public Collection<UUID> getOnlinePlayerIds() {
        return playerInfo.keySet();
    }

    public @Nullable PlayerInfo getPlayerInfo(UUID id) {
        return playerInfo.get(id);
    }

    public @Nullable PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : playerInfo.values()) {
            if (info.getProfile().name().equals(name)) return info;
        }
        return null;
    }

    /** Sends a command (without the leading slash); the stand-in keeps it. */
    public void sendCommand(String command) {
        sentCommands.add(command);
    }

    public void sendChat(String message) {
        sentChat.add(message);
    }

    public List<String> sentCommands() {
        return sentCommands;
    }

    public List<String> sentChat() {
        return sentChat;
    }
}
