// Stand-in for Minecraft's class SharedConstants: game version constants.
package net.minecraft;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackFormat;

public final class SharedConstants {
    public static final int WORLD_RESOLUTION = 16;
    public static final int TICKS_PER_SECOND = 20;
    public static final int TICKS_PER_MINUTE = 1200;
    public static final int TICKS_PER_GAME_DAY = 24000;
    public static final int MAX_CHAT_LENGTH = 256;
    public static final int DATA_PACK_FORMAT_MAJOR = 94;
    public static final int RESOURCE_PACK_FORMAT_MAJOR = 69;
    public static final int WORLD_VERSION = 4556;
    public static boolean IS_RUNNING_IN_IDE = false;

    private static final GameVersion CURRENT = new GameVersion("1.21", WORLD_VERSION);

    private SharedConstants() {
    }

    public static GameVersion getCurrentVersion() {
        return CURRENT;
    }

    public static int getProtocolVersion() {
        return 774;
    }

    // The running game's version (Minecraft's WorldVersion).
    public record GameVersion(String name, int dataVersion) {
        public PackFormat packVersion(PackType type) {
            return new PackFormat(type == PackType.SERVER_DATA ? DATA_PACK_FORMAT_MAJOR : RESOURCE_PACK_FORMAT_MAJOR, 0);
        }

        public String id() {
            return name;
        }
    }
}
