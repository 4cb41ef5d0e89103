// Stand-in for Minecraft's class TagLoader: reads "tags/<registry>/*.json" ({"values": ["id", "#tag", ...]})
// from the data packs and binds the tags (as plain member lists) in a registry.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TagLoader {
    private TagLoader() {
    }

    // Loads every tag file of the registry; "replace": true drops entries of earlier packs. Returns the tag count.
    public static <T> int loadTags(ResourceManager manager, MappedRegistry<T> registry) {
        FileToIdConverter lister = FileToIdConverter.json(Registries.tagsDirPath(registry.key()));
        Map<Identifier, List<String>> raw = new LinkedHashMap<>();
        Set<Identifier> replaced = new LinkedHashSet<>();
        for (Map.Entry<Identifier, List<Resource>> e : manager.listResourceStacks(lister.prefix(),
                id -> id.getPath().endsWith(".json")).entrySet()) {
            Identifier tagId = lister.fileToId(e.getKey());
            List<String> entries = raw.computeIfAbsent(tagId, k -> new ArrayList<>());
            for (Resource r : e.getValue()) {
                try (Reader reader = r.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        entries.clear();
                        replaced.add(tagId);
                    }
                    if (json.has("values")) {
                        for (JsonElement v : json.getAsJsonArray("values")) {
                            // The "required" flag of an object entry is not read, so optional and
                            // required entries are handled alike.
                            entries.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                        }
                    }
                } catch (Exception ex) {
                    // a broken tag file is skipped
                }
            }
        }
        Map<Identifier, Set<Holder<T>>> resolved = new HashMap<>();
        for (Identifier tagId : raw.keySet()) resolve(tagId, raw, replaced, registry, resolved, new LinkedHashSet<>());
        for (Map.Entry<Identifier, Set<Holder<T>>> e : resolved.entrySet()) {
            registry.bindTag(TagKey.create(registry.key(), e.getKey()), e.getValue());
        }
        return resolved.size();
    }

    private static <T> Set<Holder<T>> resolve(Identifier tagId, Map<Identifier, List<String>> raw, Set<Identifier> replaced,
            MappedRegistry<T> registry, Map<Identifier, Set<Holder<T>>> done, Set<Identifier> visiting) {
        Set<Holder<T>> cached = done.get(tagId);
        if (cached != null) return cached;
        Set<Holder<T>> out = new LinkedHashSet<>();
        // A tag that leads back to itself ends here with an empty set, where the game reports the
        // cycle as an error and does not load those tags.
        if (!visiting.add(tagId)) return out;
        // without "replace", files add to what the tag already holds (e.g. the vanilla defaults), also where
        // another tag names it
        if (!replaced.contains(tagId)) registry.getTagOrEmpty(TagKey.create(registry.key(), tagId)).forEach(out::add);
        for (String entry : raw.getOrDefault(tagId, List.of())) {
            boolean isTag = entry.startsWith("#");
            Identifier id = Identifier.tryParse(isTag ? entry.substring(1) : entry);
            if (id == null) continue;
            if (isTag) {
                if (raw.containsKey(id)) out.addAll(resolve(id, raw, replaced, registry, done, visiting));
                else registry.getTagOrEmpty(TagKey.create(registry.key(), id)).forEach(out::add);
            } else {
                // An id that is not in the registry is dropped silently, where the game fails the
                // whole tag unless the entry is marked "required": false.
                registry.get(ResourceKey.create(registry.key(), id)).ifPresent(out::add);
            }
        }
        done.put(tagId, out);
        return out;
    }
}
