// Stand-in for Minecraft's class RecipeManager: the loaded recipes, looked up by type and input.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public RecipeManager() {
    }

    /** Adds a recipe (the data-pack loading step of the host). */
    public void add(RecipeHolder<?> recipe) {
        recipes.add(recipe);
    }

    // Host support: reads every data/<ns>/recipe/<path>.json through its serializer's codec as <ns>:<path>, in
    // place of what was read before, as the server's reload does; a file that does not decode is skipped.
    public void load(ResourceManager manager, HolderLookup.Provider registries) {
        recipes.clear();
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        FileToIdConverter lister = FileToIdConverter.json("recipe");
        ResourceKey<Registry<Recipe<?>>> registry = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe"));
        for (Map.Entry<Identifier, Resource> e : lister.listMatchingResources(manager).entrySet()) {
            try (Reader reader = e.getValue().openAsReader()) {
                Recipe.CODEC.parse(ops, JsonParser.parseReader(reader)).result().ifPresent(recipe ->
                        recipes.add(new RecipeHolder<>(ResourceKey.create(registry, lister.fileToId(e.getKey())), recipe)));
            } catch (Exception ex) {
                // an unreadable file is skipped
            }
        }
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return List.copyOf(recipes);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        for (RecipeHolder<?> r : recipes) if (r.id().equals(key)) return Optional.of(r);
        return Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type,
            I input, Level level) {
        for (RecipeHolder<?> r : recipes) {
            if (r.value().getType() == type && ((Recipe<I>) r.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) r);
            }
        }
        return Optional.empty();
    }
}
