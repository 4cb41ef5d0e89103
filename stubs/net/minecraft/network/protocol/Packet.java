// Stand-in for Minecraft's interface Packet: a message to a packet listener (not sent anywhere here).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    default void handle(T listener) {
    }

    default boolean isSkippable() {
        return false;
    }
}
