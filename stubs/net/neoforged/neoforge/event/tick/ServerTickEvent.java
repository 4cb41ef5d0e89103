// Stand-in for NeoForge's class ServerTickEvent: posted before and after each server tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public class ServerTickEvent extends Event {
    private final MinecraftServer server;

    public ServerTickEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Always true in this stub; in NeoForge it reports whether the server still has time left in
     * the current tick.
     */
    public boolean hasTime() {
        return true;
    }

    public static class Pre extends ServerTickEvent {

        public Pre(MinecraftServer server) {
            super(server);
        }
    }

    public static class Post extends ServerTickEvent {

        public Post(MinecraftServer server) {
            super(server);
        }
    }
}
