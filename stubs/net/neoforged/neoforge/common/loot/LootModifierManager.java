// Stand-in for NeoForge's class LootModifierManager: the global loot modifiers the data packs list, read on reload.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class LootModifierManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    // The list every pack may add to: {"replace": bool, "entries": ["<ns>:<name>", ...]}.
    private static final Identifier LIST = Identifier.fromNamespaceAndPath("neoforge", "loot_modifiers/global_loot_modifiers.json");

    private List<IGlobalLootModifier> modifiers = List.of();

    /**
     * Reads the list from every pack in order (a pack's "replace" drops what the packs below listed), then each
     * listed modifier from data/<ns>/loot_modifiers/<name>.json through the serializer its "type" names.
     */
    public void load(ResourceManager manager, HolderLookup.Provider registries) {
        List<Identifier> names = new ArrayList<>();
        for (Resource list : manager.getResourceStack(LIST)) {
            try (Reader reader = list.openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (json.has("replace") && json.get("replace").getAsBoolean()) names.clear();
                for (JsonElement entry : json.getAsJsonArray("entries")) {
                    Identifier name = Identifier.parse(entry.getAsString());
                    if (!names.contains(name)) names.add(name);
                }
            } catch (Exception e) {
                LOGGER.error("Couldn't read the global loot modifier list from {}", list.sourcePackId(), e);
            }
        }
        Codec<IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.byNameCodec()
                .dispatch(IGlobalLootModifier::codec, Function.identity());
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        List<IGlobalLootModifier> read = new ArrayList<>();
        for (Identifier name : names) {
            Identifier file = name.withPath(p -> "loot_modifiers/" + p + ".json");
            manager.getResource(file).ifPresentOrElse(resource -> {
                try (Reader reader = resource.openAsReader()) {
                    codec.parse(ops, JsonParser.parseReader(reader)).ifSuccess(read::add)
                            .ifError(e -> LOGGER.error("Couldn't decode loot modifier {}: {}", name, e.message()));
                } catch (Exception e) {
                    LOGGER.error("Couldn't read loot modifier {}", name, e);
                }
            }, () -> LOGGER.error("The global loot modifier list names {}, which no pack has", name));
        }
        modifiers = List.copyOf(read);
    }

    public List<IGlobalLootModifier> getAllLootMods() {
        return modifiers;
    }

    /** Passes a roll's items through every modifier in order, with the rolled table's id in the context. */
    public ObjectArrayList<ItemStack> modifyLoot(@Nullable Identifier lootTableId, ObjectArrayList<ItemStack> loot,
            LootContext context) {
        context.setQueriedLootTableId(lootTableId);
        for (IGlobalLootModifier modifier : modifiers) {
            loot = modifier.apply(loot, context);
        }
        return loot;
    }
}
