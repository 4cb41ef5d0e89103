// Stand-in for Minecraft's class TicketType: a kind of chunk-loading ticket.
package net.minecraft.server.level;

public record TicketType(String name, long timeout, boolean persist) {
    public static final long NO_TIMEOUT = 0L;
    public static final TicketType PLAYER_SPAWN = new TicketType("player_spawn", 20L, false);
    public static final TicketType SPAWN_SEARCH = new TicketType("spawn_search", 1L, false);
    public static final TicketType DRAGON = new TicketType("dragon", NO_TIMEOUT, false);
    public static final TicketType PLAYER_LOADING = new TicketType("player_loading", NO_TIMEOUT, false);
    public static final TicketType PORTAL = new TicketType("portal", 300L, true);
    public static final TicketType ENDER_PEARL = new TicketType("ender_pearl", 40L, false);
    public static final TicketType FORCED = new TicketType("forced", NO_TIMEOUT, true);
    public static final TicketType UNKNOWN = new TicketType("unknown", 1L, false);

    public boolean hasTimeout() {
        return timeout != NO_TIMEOUT;
    }
}
