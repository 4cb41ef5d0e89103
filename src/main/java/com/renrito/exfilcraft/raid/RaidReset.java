package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Strategy for restoring the raid's backing terrain between raids. {@link RegenReset} is the
 * active implementation.
 */
public interface RaidReset {

    /** The active strategy. */
    RaidReset INSTANCE = new RegenReset();

    /**
     * Make the raid dimension terrain pristine.
     *
     * @param server the server
     * @param level  the raid dimension level to reset
     */
    void resetToPristine(MinecraftServer server, ServerLevel level);

    /**
     * Detach and close the raid dimension level.
     *
     * @param server the server
     * @param level  the raid level to detach and close
     * @return the directory the strategy leaves behind, or null
     */
    Path detachAndClose(MinecraftServer server, ServerLevel level);

    /** Strategy that only logs a warning and restores nothing. */
    final class NoopReset implements RaidReset {
        @Override
        public void resetToPristine(MinecraftServer server, ServerLevel level) {
            // Logs on every call and leaves the terrain exactly as the previous raid left it.
            ExfilCraft.LOGGER.warn("RaidReset is a NO-OP — terrain not yet restored for {}",
                    level.dimension().identifier());
        }
        @Override
        public Path detachAndClose(MinecraftServer server, ServerLevel level) {
            // Nothing is detached or closed here; only the warning is logged.
            ExfilCraft.LOGGER.warn("RaidReset is a NO-OP — terrain not yet restored for {}",
                    level.dimension().identifier());
            // Null is the "no directory" result the interface allows, so callers must handle it.
            return null;
        }
    }
}
