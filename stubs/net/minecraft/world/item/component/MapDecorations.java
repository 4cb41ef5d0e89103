// Stand-in for Minecraft's record MapDecorations: the markers a map stack carries, by id.
package net.minecraft.world.item.component;

import java.util.HashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;

public record MapDecorations(Map<String, Entry> decorations) {
    public static final MapDecorations EMPTY = new MapDecorations(Map.of());
    // The game's text form: {<id>: {type, x, z, rotation}, ...}.
    public static final Codec<MapDecorations> CODEC = Codec.unboundedMap(Codec.STRING, Entry.CODEC)
            .xmap(MapDecorations::new, MapDecorations::decorations);

    public MapDecorations withDecoration(String id, Entry entry) {
        Map<String, Entry> out = new HashMap<>(decorations);
        out.put(id, entry);
        return new MapDecorations(Map.copyOf(out));
    }

    /** One marker: its type at a world x, z, turned by rotation degrees. */
    public record Entry(Holder<MapDecorationType> type, double x, double z, float rotation) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                MapDecorationType.CODEC.fieldOf("type").forGetter(Entry::type),
                Codec.DOUBLE.fieldOf("x").forGetter(Entry::x),
                Codec.DOUBLE.fieldOf("z").forGetter(Entry::z),
                Codec.FLOAT.fieldOf("rotation").forGetter(Entry::rotation)
        ).apply(i, Entry::new));
    }
}
