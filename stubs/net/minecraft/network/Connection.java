// Stand-in for Minecraft's class Connection: a network connection (in-memory and silent here).
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;
import org.jetbrains.annotations.Nullable;

public class Connection {
    @Nullable
    private PacketListener packetListener;
    private boolean connected = true;
    private final boolean memory;

    // A remote (dedicated-server) connection.
    public Connection() {
        this(false);
    }

    // memory = true for the in-process connection of an integrated (single-player) game.
    public Connection(boolean memory) {
        this.memory = memory;
    }

    @Nullable
    public PacketListener getPacketListener() {
        return packetListener;
    }

    public void setListener(PacketListener listener) {
        this.packetListener = listener;
    }

    public void send(Packet<?> packet) {
    }

    public boolean isMemoryConnection() {
        return memory;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect(net.minecraft.network.chat.Component reason) {
        connected = false;
        if (packetListener != null) packetListener.onDisconnect(new DisconnectionDetails(reason));
    }

    public void exceptionCaught(io.netty.channel.ChannelHandlerContext ctx, Throwable t) {
    }
}
