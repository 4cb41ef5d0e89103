// Stand-in for Minecraft's class Heightmap: the kinds of per-column surface heights a level tracks.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG("WORLD_SURFACE_WG"),
        WORLD_SURFACE("WORLD_SURFACE"),
        OCEAN_FLOOR_WG("OCEAN_FLOOR_WG"),
        OCEAN_FLOOR("OCEAN_FLOOR"),
        MOTION_BLOCKING("MOTION_BLOCKING"),
        MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES");

        private final String serializationKey;

        Types(String serializationKey) {
            this.serializationKey = serializationKey;
        }

        public String getSerializationKey() {
            return serializationKey;
        }

        /**
         * Lower-cases the key here (world_surface_wg); the game returns the upper-case key
         * unchanged.
         */
        public String getSerializedName() {
            return serializationKey.toLowerCase(java.util.Locale.ROOT);
        }
    }
}
