// Stand-in for Minecraft's record MapDecorationType: a kind of map marker.
package net.minecraft.world.level.saveddata.maps;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public record MapDecorationType(String name, boolean showOnItemFrame, int mapColor, boolean explorationMapElement,
                                boolean trackCount) {
    // Saved by its id (minecraft:<name>), read back as the vanilla marker of that name.
    public static final Codec<Holder<MapDecorationType>> CODEC = Identifier.CODEC.comapFlatMap(
            id -> Optional.ofNullable(MapDecorationTypes.byName(id.getPath())).map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Unknown map decoration type " + id)),
            type -> Identifier.withDefaultNamespace(type.value().name()));
}
