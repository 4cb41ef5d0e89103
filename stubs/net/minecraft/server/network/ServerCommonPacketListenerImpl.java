// Stand-in for Minecraft's class ServerCommonPacketListenerImpl: the server end of a connection.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;

public abstract class ServerCommonPacketListenerImpl implements PacketListener {
    protected final MinecraftServer server;
    protected final Connection connection;
    private final List<Packet<?>> sent = new ArrayList<>();
    private long keepAliveTime = net.minecraft.util.Util.getMillis();

    protected ServerCommonPacketListenerImpl(MinecraftServer server, Connection connection) {
        this.server = server;
        this.connection = connection;
        connection.setListener(this);
    }

    // Packets are recorded (see sentPackets) rather than sent.
    public void send(Packet<?> packet) {
        sent.add(packet);
        connection.send(packet);
    }

    public List<Packet<?>> sentPackets() {
        return sent;
    }

    public Connection getConnection() {
        return connection;
    }

    public void disconnect(Component reason) {
        connection.disconnect(reason);
    }

    public void disconnect(DisconnectionDetails details) {
        connection.disconnect(details.reason());
    }

    // Called each tick: a keep-alive is due every 15 seconds (no packet is actually sent).
    protected void keepConnectionAlive() {
        long now = net.minecraft.util.Util.getMillis();
        if (now - keepAliveTime >= 15000L) keepAliveTime = now;
    }

    public int latency() {
        return 0;
    }
}
