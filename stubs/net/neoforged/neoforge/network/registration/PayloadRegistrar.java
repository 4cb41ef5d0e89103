// Stand-in for NeoForge's class PayloadRegistrar: records payload types with their handlers so the host can dispatch them.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** One registered payload type: its codec and handler. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    /**
     * Registrations go into static maps shared by every registrar and kept for the life of the
     * JVM. The version and optional flag are stored but never read here, whereas NeoForge uses
     * them when negotiating channels with the other side.
     */
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_SERVER = new ConcurrentHashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_CLIENT = new ConcurrentHashMap<>();

    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) {
        this(version, false);
    }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    public String version() {
        return version;
    }

    public PayloadRegistrar versioned(String newVersion) {
        return new PayloadRegistrar(newVersion, optional);
    }

    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_SERVER, new Registration<>(type, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_CLIENT, new Registration<>(type, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        playToServer(type, codec, handler);
        return playToClient(type, codec, handler);
    }

    private static void put(Map<CustomPacketPayload.Type<?>, Registration<?>> map, Registration<?> registration) {
        if (map.putIfAbsent(registration.type(), registration) != null) {
            throw new IllegalStateException("Payload type registered twice: " + registration.type());
        }
    }

    // Host support: runs the server-side handler registered for the payload's type; false if none.
    public static boolean handleOnServer(CustomPacketPayload payload, IPayloadContext context) {
        return dispatch(TO_SERVER, payload, context);
    }

    // Host support: runs the client-side handler registered for the payload's type; false if none.
    public static boolean handleOnClient(CustomPacketPayload payload, IPayloadContext context) {
        return dispatch(TO_CLIENT, payload, context);
    }

    public static Map<CustomPacketPayload.Type<?>, Registration<?>> serverboundRegistrations() {
        return Map.copyOf(TO_SERVER);
    }

    public static Map<CustomPacketPayload.Type<?>, Registration<?>> clientboundRegistrations() {
        return Map.copyOf(TO_CLIENT);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean dispatch(Map<CustomPacketPayload.Type<?>, Registration<?>> map,
            CustomPacketPayload payload, IPayloadContext context) {
        Registration registration = map.get(payload.type());
        if (registration == null) {
            return false;
        }
        // The stub never uses the codec and runs the handler at once on the calling thread,
        // whereas NeoForge decodes with the codec and by default runs handlers on the main thread.
        registration.handler().handle(payload, context);
        return true;
    }
}
