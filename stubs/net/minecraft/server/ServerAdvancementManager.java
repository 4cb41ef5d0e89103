// Stand-in for Minecraft's class ServerAdvancementManager: the loaded advancements ("advancement/*.json"
// of the data packs; criteria and display read, rewards and triggers ignored).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.jetbrains.annotations.Nullable;

/**
 * Each load rebuilds the id-to-holder map and the advancement tree, replacing both wholesale, so
 * lookups see only the last load.
 */
public class ServerAdvancementManager {
    private static final FileToIdConverter LISTER = FileToIdConverter.json("advancement");

    private Map<Identifier, AdvancementHolder> advancements = Map.of();
    private final AdvancementTree tree = new AdvancementTree();

    public ServerAdvancementManager() {
    }

    public void load(ResourceManager manager) {
        Map<Identifier, AdvancementHolder> out = new LinkedHashMap<>();
        for (Map.Entry<Identifier, Resource> e : LISTER.listMatchingResources(manager).entrySet()) {
            Identifier id = LISTER.fileToId(e.getKey());
            try (Reader reader = e.getValue().openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                out.put(id, new AdvancementHolder(id, parse(json)));
            } catch (Exception ex) {
                // a broken advancement file is skipped
            }
        }
        advancements = out;
        tree.clear();
        tree.addAll(out.values());
    }

    private static Advancement parse(JsonObject json) {
        Optional<Identifier> parent = json.has("parent") ? Optional.ofNullable(Identifier.tryParse(json.get("parent").getAsString()))
                : Optional.empty();
        Optional<DisplayInfo> display = Optional.empty();
        if (json.has("display") && json.get("display").isJsonObject()) {
            JsonObject d = json.getAsJsonObject("display");
            display = Optional.of(new DisplayInfo(text(d.get("title")), text(d.get("description")),
                    !d.has("show_toast") || d.get("show_toast").getAsBoolean(),
                    !d.has("announce_to_chat") || d.get("announce_to_chat").getAsBoolean(),
                    d.has("hidden") && d.get("hidden").getAsBoolean()));
        }
        Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        if (json.has("criteria") && json.get("criteria").isJsonObject()) {
            for (Map.Entry<String, JsonElement> c : json.getAsJsonObject("criteria").entrySet()) {
                // Only the trigger name is kept, with an empty name when there is none; the game
                // also decodes each criterion's conditions.
                String trigger = c.getValue().isJsonObject() && c.getValue().getAsJsonObject().has("trigger")
                        ? c.getValue().getAsJsonObject().get("trigger").getAsString() : "";
                criteria.put(c.getKey(), new Criterion<>(trigger));
            }
        }
        return new Advancement(parent, display, criteria);
    }

    /**
     * Reads only a plain string or an object's translate or text key; any other form gives empty
     * text, unlike the game's full component codec.
     */
    private static Component text(@Nullable JsonElement e) {
        if (e == null) return Component.empty();
        if (e.isJsonPrimitive()) return Component.literal(e.getAsString());
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("translate")) return Component.translatable(o.get("translate").getAsString());
            if (o.has("text")) return Component.literal(o.get("text").getAsString());
        }
        return Component.empty();
    }

    @Nullable
    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }

    public AdvancementTree tree() {
        return tree;
    }
}
