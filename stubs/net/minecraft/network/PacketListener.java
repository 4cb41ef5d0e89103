// Stand-in for Minecraft's interface PacketListener: receives packets on a connection.
package net.minecraft.network;

public interface PacketListener {
    default boolean isAcceptingMessages() {
        return true;
    }

    default void onDisconnect(DisconnectionDetails details) {
    }
}
