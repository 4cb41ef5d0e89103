// Stand-in for Minecraft's class DimensionDataStorage: a level's saved data, made once per type id and found again,
// kept in the dimension's data/<id>.dat files.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.jetbrains.annotations.Nullable;

public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new LinkedHashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    // The dimension's data/ folder (null: nothing is kept on disk).
    @Nullable
    private final Path folder;
    private final SavedData.Context context;
    private final RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, RegistryAccess.builtInWithDynamic());

    public DimensionDataStorage(SavedData.Context context, @Nullable Path folder) {
        this.context = context;
        this.folder = folder;
    }

    public DimensionDataStorage(SavedData.Context context) {
        this(context, null);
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

    // Data set from outside is new to the storage, so the next save writes it.
    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), data);
        types.put(type.id(), type);
        data.setDirty();
    }

    // data/<path>.dat for the game's namespace, data/<namespace>/<path>.dat for others.
    private Path file(Identifier id) {
        String name = id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) ? id.getPath() : id.getNamespace() + "/" + id.getPath();
        return folder.resolve(name + ".dat");
    }

    // Decodes what an earlier save of this dimension wrote for the type, if anything.
    private <T extends SavedData> Optional<T> readSaved(SavedDataType<T> type) {
        if (folder == null || !Files.isRegularFile(file(type.id()))) return Optional.empty();
        try {
            Tag tag = NbtIo.readCompressed(file(type.id()), NbtAccounter.unlimitedHeap()).get("data");
            return tag == null ? Optional.empty() : type.codec().apply(context).parse(ops, tag).result();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read saved data " + type.id(), e);
        }
    }

    /** Writes every entry changed since the last save to its file, through its type's codec, and clears its dirty flag. */
    public void saveAndJoin() {
        for (Map.Entry<Identifier, SavedData> e : cache.entrySet()) {
            SavedDataType<?> type = types.get(e.getKey());
            if (folder == null || type == null || !e.getValue().isDirty()) continue;
            Optional<Tag> tag = encode(type, e.getValue());
            if (tag.isEmpty()) continue;
            CompoundTag file = new CompoundTag();
            file.put("data", tag.get());
            try {
                NbtIo.writeCompressed(file, file(e.getKey()));
            } catch (IOException ex) {
                throw new UncheckedIOException("Could not save saved data " + e.getKey(), ex);
            }
            e.getValue().setDirty(false);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> Optional<Tag> encode(SavedDataType<T> type, SavedData data) {
        return type.codec().apply(context).encodeStart(ops, (T) data).result();
    }

    public void close() {
    }
}
