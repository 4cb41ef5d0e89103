/*
 * Decodes exfilcraft:set_spawn_weight modifiers from JSON and applies them to a hand-built spawn
 * list. The biomes field is accepted both as a tag reference and as a list of ids. Applying the
 * modifier must change a weight only in the MODIFY phase, only for a biome in its set, and only
 * for the listed mob types. The number of spawn entries must stay the same.
 */
package com.renrito.exfilcraft.worldgen.inject;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.example.Host;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.MobSpawnSettingsBuilder;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;
import org.junit.jupiter.api.Test;

/** The exfilcraft:set_spawn_weight biome modifier. */
class SetSpawnWeightTest {

    private static SetSpawnWeightBiomeModifier decode(String json) {
        // The MapCodec is turned into a full Codec, and getOrThrow fails the test on any decode
        // error.
        return SetSpawnWeightBiomeModifier.CODEC.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    @Test
    void reweightsOnlyListedMobsInListedBiomesDuringModify() {
        var biomes = Host.shared().server().registryAccess().lookupOrThrow(Registries.BIOME);
        var plains = biomes.getOrThrow(Biomes.PLAINS);
        var desert = biomes.getOrThrow(Biomes.DESERT);
        // the biome list from data: a tag of the data-loaded biome registry, or the biomes' ids
        var modifier = decode("{\"biomes\": \"#exfilcraft:sandstorm_biomes\", \"mobs\": \"minecraft:zombie\", \"weight\": 3}");
        // The list form resolves to the plains holder from the registry, showing that ids are
        // decoded against the loaded biomes.
        assertEquals(List.of(plains), decode("{\"biomes\": [\"minecraft:plains\"], \"mobs\": [], \"weight\": 1}")
                .biomes().contents());
        MobSpawnSettingsBuilder spawns = new MobSpawnSettingsBuilder();
        // Two monsters at weight 100, so any change to one weight shows clearly against the other.
        spawns.addSpawn(MobCategory.MONSTER, 100, new MobSpawnSettings.SpawnerData(EntityTypes.ZOMBIE, 1, 4));
        spawns.addSpawn(MobCategory.MONSTER, 100, new MobSpawnSettings.SpawnerData(EntityTypes.SKELETON, 1, 4));
        // The builder wraps the same spawn settings, so changes made by modify are read back from
        // spawns.
        var builder = new ModifiableBiomeInfo.BiomeInfo.Builder(spawns);
        // The ADD phase, and then plains, which is outside the tag, must both leave every weight
        // at 100.
        modifier.modify(desert, BiomeModifier.Phase.ADD, builder);
        modifier.modify(plains, BiomeModifier.Phase.MODIFY, builder);
        assertTrue(spawns.getSpawner(MobCategory.MONSTER).getList().stream().allMatch(w -> w.weight() == 100));
        // The MODIFY phase on desert, which this test expects to be in
        // exfilcraft:sandstorm_biomes, must apply the weight.
        modifier.modify(desert, BiomeModifier.Phase.MODIFY, builder);
        for (Weighted<MobSpawnSettings.SpawnerData> w : spawns.getSpawner(MobCategory.MONSTER).getList()) {
            // The zombie drops to 3, and the unlisted skeleton keeps 100.
            assertEquals(w.value().type() == EntityTypes.ZOMBIE ? 3 : 100, w.weight(), w.value().type().toString());
        }
        // Still two entries: the zombie's weight is replaced, not added as a second entry.
        assertEquals(2, spawns.getSpawner(MobCategory.MONSTER).getList().size());
    }
}
