/*
 * Checks the shipped loot modifier JSON resources against NeoForge's
 * GLOBAL_LOOT_MODIFIER_SERIALIZERS registry. shippedNames lists the .json files under
 * data/exfilcraft/loot_modifiers on the classpath. The first test requires exactly one file per
 * exfilcraft serializer, decodes each through a type-dispatching codec, and compares the codec and
 * the condition count. The second test reads NeoForge's global list and requires it to be
 * non-replacing, free of duplicates, and equal to the shipped file set.
 */
package com.renrito.exfilcraft.loot;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.example.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

/** The shipped global loot modifier files decode with the registered codecs and are all listed. */
class LootModifierDataTest {

    /**
     * Reads a classpath resource as UTF-8 and parses it as JSON; a missing resource fails with its
     * path as the message.
     */
    private static JsonElement read(String resource) throws Exception {
        try (var in = LootModifierDataTest.class.getClassLoader().getResourceAsStream(resource)) {
            assertNotNull(in, resource);
            return JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    private static List<String> shippedNames() throws Exception {
        // Turning the resource URL into a Path needs the resources to sit in a directory on the
        // file system, as they do in a test run.
        Path dir = Path.of(LootModifierDataTest.class.getClassLoader()
                .getResource("data/exfilcraft/loot_modifiers").toURI());
        try (Stream<Path> files = Files.list(dir)) {
            // Drops the five-character ".json" suffix, so "remove_mending.json" becomes
            // "remove_mending". Sorting makes the list comparable with the sorted registry paths.
            return files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json"))
                    .map(n -> n.substring(0, n.length() - 5)).sorted().toList();
        }
    }

    @Test
    void everyModifierFileDecodesWithItsRegisteredType() throws Exception {
        Host.shared();
        var registry = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS;
        // NeoForge's dispatch: "type" names the registered codec, the rest is that codec's fields.
        Codec<IGlobalLootModifier> dispatch = registry.byNameCodec()
                .dispatch(IGlobalLootModifier::codec, Function.identity());
        List<String> names = shippedNames();
        // One file per registered modifier type, named after it.
        assertEquals(registry.keySet().stream().filter(id -> id.getNamespace().equals("exfilcraft"))
                .map(Identifier::getPath).sorted().toList(), names);
        for (String name : names) {
            JsonElement json = read("data/exfilcraft/loot_modifiers/" + name + ".json");
            IGlobalLootModifier modifier = dispatch.parse(JsonOps.INSTANCE, json)
                    .getOrThrow(e -> new AssertionError(name + ": " + e));
            // The decoded modifier's codec must be the same instance registered under the file's
            // own name, so a file whose type names a different serializer fails here.
            assertSame(registry.getValue(Identifier.fromNamespaceAndPath("exfilcraft", name)), modifier.codec(), name);
            // The cast assumes every shipped modifier extends LootModifier. The decoded condition
            // array must be as long as the file's conditions array.
            assertEquals(json.getAsJsonObject().getAsJsonArray("conditions").size(),
                    ((LootModifier) modifier).conditions().length, name);
        }
    }

    @Test
    void globalListNamesExactlyTheShippedFiles() throws Exception {
        var json = read("data/neoforge/loot_modifiers/global_loot_modifiers.json").getAsJsonObject();
        // replace must be false, so this list adds to the entries from other data packs rather
        // than discarding them.
        assertFalse(json.get("replace").getAsBoolean());
        List<String> entries = new ArrayList<>();
        json.getAsJsonArray("entries").forEach(e -> entries.add(e.getAsString()));
        // A TreeSet drops repeats, so equal sizes prove the entries list has no duplicates.
        assertEquals(entries.size(), new TreeSet<>(entries).size(), "no duplicates");
        // shippedNames is already sorted and the shared prefix keeps that order, so it lines up
        // with the TreeSet's sorted view of the entries.
        assertEquals(shippedNames().stream().map(n -> "exfilcraft:" + n).toList(),
                new TreeSet<>(entries).stream().toList());
    }
}
