// Stand-in for NeoForge's class ClientPlayerNetworkEvent: the client player logs in, out, or respawns.
package net.neoforged.neoforge.client.event;

import org.jetbrains.annotations.Nullable;

import net.neoforged.bus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    public ClientPlayerNetworkEvent() {
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn() {
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut() {
        }

        @Nullable
        public Object getConnection() {
            return null;
        }
    }
}
