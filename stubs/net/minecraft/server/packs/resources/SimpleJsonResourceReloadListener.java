// Stand-in for Minecraft's class SimpleJsonResourceReloadListener: decodes every "<folder>/*.json" of the data packs.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;

/**
 * A second file for an id is caught and only logged here, keeping the first value, whereas in
 * Minecraft that IllegalStateException is not caught and escapes the scan.
 */
public abstract class SimpleJsonResourceReloadListener<T> extends SimplePreparableReloadListener<Map<Identifier, T>> {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final DynamicOps<JsonElement> ops;
    private final Codec<T> codec;
    private final FileToIdConverter lister;

    protected SimpleJsonResourceReloadListener(Codec<T> codec, FileToIdConverter lister) {
        this(JsonOps.INSTANCE, codec, lister);
    }

    protected SimpleJsonResourceReloadListener(DynamicOps<JsonElement> ops, Codec<T> codec, FileToIdConverter lister) {
        this.ops = ops;
        this.codec = codec;
        this.lister = lister;
    }

    @Override
    protected Map<Identifier, T> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, T> out = new HashMap<>();
        scanDirectory(manager, lister, ops, codec, out);
        return out;
    }

    // Parses each matching file with the codec; bad files are logged and skipped, duplicates rejected.
    public static <T> void scanDirectory(ResourceManager manager, FileToIdConverter lister, DynamicOps<JsonElement> ops,
            Codec<T> codec, Map<Identifier, T> output) {
        for (Map.Entry<Identifier, Resource> e : lister.listMatchingResources(manager).entrySet()) {
            Identifier file = e.getKey();
            Identifier id = lister.fileToId(file);
            try (Reader reader = e.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                codec.parse(ops, json).ifSuccess(value -> {
                    if (output.putIfAbsent(id, value) != null) {
                        throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                    }
                }).ifError(err -> LOGGER.error("Couldn't parse data file '{}' from '{}': {}", id, file, err.message()));
            } catch (IllegalArgumentException | IOException | JsonParseException | IllegalStateException ex) {
                LOGGER.error("Couldn't parse data file '{}' from '{}': {}", id, file, ex.toString());
            }
        }
    }
}
