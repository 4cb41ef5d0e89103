// Stand-in for Minecraft's record MapId: the numeric id of a map's saved data.
package net.minecraft.world.level.saveddata.maps;

import com.mojang.serialization.Codec;

public record MapId(int id) {
    public static final Codec<MapId> CODEC = Codec.INT.xmap(MapId::new, MapId::id);

    public String key() {
        return "map_" + id;
    }
}
