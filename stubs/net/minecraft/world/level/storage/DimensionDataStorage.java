// Stand-in for Minecraft's class DimensionDataStorage: a level's saved data, made once per type id and found again.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.jetbrains.annotations.Nullable;

public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new LinkedHashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    // What saveAndJoin wrote, by type id (the stand-in's data/*.dat); a later storage of the same
    // dimension may be handed the same map and reads its entries back.
    private final Map<Identifier, Tag> saved;
    private final SavedData.Context context;

    public DimensionDataStorage(SavedData.Context context, Map<Identifier, Tag> saved) {
        this.context = context;
        this.saved = saved;
    }

    public DimensionDataStorage(SavedData.Context context) {
        this(context, new HashMap<>());
    }

    public DimensionDataStorage() {
        this(new SavedData.Context(null, 0L));
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().apply(context);
            cache.put(type.id(), data);
            types.put(type.id(), type);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData data = cache.get(type.id());
        if (data == null) {
            Optional<T> read = readSaved(type);
            if (read.isEmpty()) return null;
            data = read.get();
            cache.put(type.id(), data);
            types.put(type.id(), type);
        }
        return (T) data;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), data);
        types.put(type.id(), type);
    }

    // Decodes what an earlier save of this dimension wrote for the type, if anything.
    private <T extends SavedData> Optional<T> readSaved(SavedDataType<T> type) {
        Tag tag = saved.get(type.id());
        if (tag == null) return Optional.empty();
        return type.codec().apply(context).parse(NbtOps.INSTANCE, tag).result();
    }

    /** Encodes every entry into the saved map (kept in memory) and clears the dirty flags. */
    public void saveAndJoin() {
        for (Map.Entry<Identifier, SavedData> e : cache.entrySet()) {
            SavedDataType<?> type = types.get(e.getKey());
            if (type != null) encode(type, e.getValue()).ifPresent(tag -> saved.put(e.getKey(), tag));
            e.getValue().setDirty(false);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> Optional<Tag> encode(SavedDataType<T> type, SavedData data) {
        return type.codec().apply(context).encodeStart(NbtOps.INSTANCE, (T) data).result();
    }

    public void close() {
    }
}
