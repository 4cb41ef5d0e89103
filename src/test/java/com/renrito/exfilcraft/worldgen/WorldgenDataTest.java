/*
 * Ties the mod's data-pack worldgen to the code. The first test gathers every ResourceKey the code
 * names: biome lists, placement rows, static key fields found by reflection, and each sapling
 * block's tree. For each folder under data/exfilcraft/, it requires the shipped JSON file paths to
 * equal those keys' paths exactly, with no file missing and no extra file. The second test parses
 * every configured-feature file. It decodes mod-typed features with
 * ConfiguredFeature.DIRECT_CODEC, and decodes non-vanilla placers inside vanilla tree features
 * with their own registered codecs. Each test calls Host.shared() first for its side effect of
 * bringing up the host that these lookups use.
 */
package com.renrito.exfilcraft.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.block.RuSaplingBlock;
import com.renrito.exfilcraft.dimension.EndBiomes;
import com.renrito.exfilcraft.dimension.RuBiomes;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModFeatures;
import com.renrito.exfilcraft.shop.HomeBiomeCatalog;
import com.renrito.exfilcraft.worldgen.inject.RuBiomePlacements;
import com.renrito.exfilcraft.worldgen.inject.RuSurfaceRules;
import com.renrito.exfilcraft.worldgen.ru.PalmTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.RuTreeConfig;
import com.renrito.exfilcraft.worldgen.terrain.OasisFeature;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import org.junit.jupiter.api.Test;

/** The data-pack worldgen the code names by id: every key has its file, and the files decode with the mod's codecs. */
class WorldgenDataTest {
    /**
     * Resource prefix shared by every folder lookup; folders are given relative to it, such as
     * "worldgen/biome".
     */
    private static final String ROOT = "data/exfilcraft/";

    /** Paths (without ".json") of the files shipped under data/exfilcraft/<folder>. */
    private static Set<String> shipped(String folder) throws Exception {
        // The folder is found through the class loader, and the assert names the folder if it is
        // absent from the test classpath.
        URL dir = WorldgenDataTest.class.getClassLoader().getResource(ROOT + folder);
        assertNotNull(dir, folder);
        // Path.of on the resource URI works when the resources are a plain directory on disk,
        // which Files.walk then traverses.
        Path root = Path.of(dir.toURI());
        try (Stream<Path> walk = Files.walk(root)) {
            // Builds paths relative to the folder, turns Windows separators into '/', and strips
            // the suffix, so "tree/palm.json" becomes "tree/palm"; the TreeSet sorts it like
            // paths(), so a failed comparison prints both sets in the same order.
            return walk.filter(p -> p.toString().endsWith(".json"))
                    .map(p -> root.relativize(p).toString().replace('\\', '/').replaceAll("\\.json$", ""))
                    .collect(java.util.stream.Collectors.toCollection(java.util.TreeSet::new));
        }
    }

    private static Set<String> paths(java.util.Collection<ResourceKey<?>> keys) {
        Set<String> out = new java.util.TreeSet<>();
        for (ResourceKey<?> k : keys) {
            // Every key must be in the exfilcraft namespace, since only the path is compared
            // against file names.
            assertEquals("exfilcraft", k.identifier().getNamespace(), k.toString());
            out.add(k.identifier().getPath());
        }
        return out;
    }

    /** Static ResourceKey fields of a class (private ones included) whose registry is the given one. */
    private static List<ResourceKey<?>> keysIn(Class<?> owner, ResourceKey<?> registry) throws Exception {
        List<ResourceKey<?>> out = new ArrayList<>();
        for (Field f : owner.getDeclaredFields()) {
            // Skips instance fields and fields whose declared type is anything other than exactly
            // ResourceKey.
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != ResourceKey.class) continue;
            // setAccessible lets private key constants be read as well.
            f.setAccessible(true);
            ResourceKey<?> k = (ResourceKey<?>) f.get(null);
            // A key belongs if its registry id matches the given registry key's identifier, for
            // example the biome registry for Registries.BIOME.
            if (k.registry().equals(registry.identifier())) out.add(k);
        }
        return out;
    }

    @Test
    void theShippedFilesAreExactlyTheKeysTheCodeNames() throws Exception {
        Host.shared();
        // A set, because the same biome key can be named by several of the sources below and must
        // count once.
        Set<ResourceKey<?>> biomes = new LinkedHashSet<>();
        RuBiomes.ALL.forEach(e -> biomes.add(e.key()));
        EndBiomes.ALL.forEach(e -> biomes.add(e.key()));
        // Only the catalog's mod biomes have files here; entries with vanilla ids are skipped.
        HomeBiomeCatalog.ENTRIES.stream().filter(e -> e.id().startsWith("exfilcraft:")).forEach(e -> biomes.add(e.key()));
        // Placement rows hold a bare path, so each one is rebuilt into an exfilcraft biome key
        // before it is added.
        Stream.concat(RuBiomePlacements.OVERWORLD.stream(), RuBiomePlacements.NETHER.stream()).forEach(r -> biomes.add(
                ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("exfilcraft", r.biome()))));
        biomes.addAll(keysIn(RuSurfaceRules.class, Registries.BIOME));
        // 84 is the number of distinct biome keys after deduplication; this catches a source that
        // silently stops contributing keys.
        assertEquals(84, biomes.size());
        assertEquals(paths(biomes), shipped("worldgen/biome"));
        // The dimension-type files must match the keys declared on ModDimensions, and the next
        // line also pins the six names.
        assertEquals(paths(keysIn(ModDimensions.class, Registries.DIMENSION_TYPE)), shipped("dimension_type"));
        assertEquals(Set.of("home", "lobby", "raid", "raid_nether", "raid_end", "raid_deepdark"), shipped("dimension_type"));
        assertEquals(paths(keysIn(RuSurfaceRules.class, Registries.NOISE)), shipped("worldgen/noise"));
        // The noise keys declared in RuSurfaceRules must match exactly three noise files.
        assertEquals(3, shipped("worldgen/noise").size());

        Set<ResourceKey<?>> features = new LinkedHashSet<>(keysIn(OasisFeature.class, Registries.CONFIGURED_FEATURE));
        // The sapling's tree key is held in a private field named "tree" and is read by
        // reflection.
        Field tree = RuSaplingBlock.class.getDeclaredField("tree");
        tree.setAccessible(true);
        // Scans every registered block, and each RuSaplingBlock adds the configured-feature key of
        // the tree it grows.
        for (var holder : ModBlocks.BLOCKS.getEntries())
            if (holder.get() instanceof RuSaplingBlock sapling) features.add((ResourceKey<?>) tree.get(sapling));
        // Guards against the scan finding almost no saplings, which would let the equality below
        // pass on too few keys.
        assertTrue(features.size() > 25, "saplings found: " + features.size());
        assertTrue(features.contains(ModFeatures.ruSaplingFeature("cobalt")));
        assertEquals(paths(features), shipped("worldgen/configured_feature"));
    }

    @Test
    void shippedConfiguredFeaturesDecodeWithTheirRegisteredTypes() throws Exception {
        Host.shared();
        // Walks the same folder the first test compares, so every shipped configured feature is
        // parsed.
        URL dir = getClass().getClassLoader().getResource(ROOT + "worldgen/configured_feature");
        assertNotNull(dir);
        Path root = Path.of(dir.toURI());
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".json")).toList();
        }
        int modTyped = 0, trees = 0;
        for (Path file : files) {
            JsonObject json;
            try (var reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
            // The "type" field decides the path: vanilla tree features have only their placers
            // checked, and all others must be mod features.
            String type = json.get("type").getAsString();
            if (type.equals("minecraft:tree")) {
                // The vanilla tree feature is the host's; the mod's placers inside it must decode with their own codecs.
                JsonObject config = json.getAsJsonObject("config");
                trees++;
                // decodePlacer skips a placer that is absent or vanilla, so only the mod's own
                // placer types are decoded here.
                decodePlacer(BuiltInRegistries.FOLIAGE_PLACER_TYPE, config, "foliage_placer", file);
                decodePlacer(BuiltInRegistries.TRUNK_PLACER_TYPE, config, "trunk_placer", file);
                decodePlacer(BuiltInRegistries.ROOT_PLACER_TYPE, config, "root_placer", file);
                continue;
            }
            // Anything that is not a vanilla tree must use a mod feature type.
            assertTrue(type.startsWith("exfilcraft:"), file + " has type " + type);
            var parsed = ConfiguredFeature.DIRECT_CODEC.parse(JsonOps.INSTANCE, json);
            assertTrue(parsed.error().isEmpty(), file + ": " + parsed.error());
            // The decoded feature must be the very instance registered under the file's type id.
            assertSame(BuiltInRegistries.FEATURE.getValue(Identifier.parse(type)), parsed.getOrThrow().feature(), file.toString());
            modTyped++;
        }
        // Both counts must pass 10, so a walk that found only a few files fails instead of passing
        // quietly.
        assertTrue(modTyped > 10 && trees > 10, modTyped + " mod-typed, " + trees + " trees");

        // The palm the oasis plants decodes to the palm feature with the palm blocks.
        JsonObject palm;
        // The palm file is read by its fixed path relative to the configured-feature folder.
        try (var reader = new InputStreamReader(Files.newInputStream(root.resolve("tree/palm.json")), StandardCharsets.UTF_8)) {
            palm = JsonParser.parseReader(reader).getAsJsonObject();
        }
        ConfiguredFeature<?, ?> cf = ConfiguredFeature.DIRECT_CODEC.parse(JsonOps.INSTANCE, palm).getOrThrow();
        assertInstanceOf(PalmTreeFeature.class, cf.feature());
        RuTreeConfig config = (RuTreeConfig) cf.config();
        // The providers are asked with a null level and a fixed seed; the checks expect them to
        // give the palm log and palm leaves regardless of position.
        assertTrue(config.trunkProvider().getState(null, RandomSource.create(1), BlockPos.ZERO).is(ModBlocks.PALM_LOG.get()));
        assertTrue(config.foliageProvider().getState(null, RandomSource.create(1), BlockPos.ZERO).is(ModBlocks.PALM_LEAVES.get()));
    }

    private static <T> void decodePlacer(Registry<T> registry, JsonObject config, String field, Path file) throws Exception {
        // A config without this placer field is allowed; for example, most trees have no
        // root_placer.
        if (!config.has(field)) return;
        JsonObject placer = config.getAsJsonObject(field);
        Identifier id = Identifier.parse(placer.get("type").getAsString());
        // Vanilla placers are skipped, because only the mod's placer codecs are under test.
        if (id.getNamespace().equals("minecraft")) return;
        T type = registry.getValue(id);
        assertNotNull(type, file + ": unregistered " + field + " " + id);
        // Each placer type exposes its MapCodec through a codec() method called by reflection;
        // codec.codec() turns it into a full Codec that parses the placer object.
        var codec = (com.mojang.serialization.MapCodec<?>) type.getClass().getMethod("codec").invoke(type);
        var parsed = codec.codec().parse(JsonOps.INSTANCE, placer);
        assertTrue(parsed.error().isEmpty(), file + " " + field + ": " + parsed.error());
    }
}
