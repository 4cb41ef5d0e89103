// Stand-in for NeoForge's class ClientPacketDistributor: client-to-server payloads; the host may install a sink.
package net.neoforged.neoforge.client.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPacketDistributor {
    private static Consumer<CustomPacketPayload> sink = payload -> { };

    private ClientPacketDistributor() {
    }

    // Host hook: where payloads "sent to the server" go (dropped by default).
    public static void setSink(Consumer<CustomPacketPayload> newSink) {
        sink = newSink;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sink.accept(payload);
        for (CustomPacketPayload extra : payloads) {
            sink.accept(extra);
        }
    }
}
