// Stand-in for Minecraft's class DimensionDataStorage: a level's saved data, made once per type id and found again.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.jetbrains.annotations.Nullable;

public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new LinkedHashMap<>();
    private final SavedData.Context context;

    public DimensionDataStorage(SavedData.Context context) {
        this.context = context;
    }

    public DimensionDataStorage() {
        this(new SavedData.Context(null, 0L));
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        SavedData data = cache.get(type.id());
        if (data == null) {
            data = type.constructor().apply(context);
            cache.put(type.id(), data);
        }
        return (T) data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        return (T) cache.get(type.id());
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), data);
    }

    /** Every entry stays in memory; saving only clears the dirty flags. */
    public void saveAndJoin() {
        for (SavedData d : cache.values()) d.setDirty(false);
    }

    public void close() {
    }
}
