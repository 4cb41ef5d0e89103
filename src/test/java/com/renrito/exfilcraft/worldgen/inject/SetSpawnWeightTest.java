package com.renrito.exfilcraft.worldgen.inject;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import net.minecraft.core.HolderSet;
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

    @Test
    void reweightsOnlyListedMobsInListedBiomesDuringModify() {
        var biomes = Host.shared().server().registryAccess().lookupOrThrow(Registries.BIOME);
        var plains = biomes.getOrThrow(Biomes.PLAINS);
        var desert = biomes.getOrThrow(Biomes.DESERT);
        var modifier = new SetSpawnWeightBiomeModifier(HolderSet.direct(plains),
                HolderSet.direct(EntityTypes.ZOMBIE.builtInRegistryHolder()), 3);
        MobSpawnSettingsBuilder spawns = new MobSpawnSettingsBuilder();
        spawns.addSpawn(MobCategory.MONSTER, 100, new MobSpawnSettings.SpawnerData(EntityTypes.ZOMBIE, 1, 4));
        spawns.addSpawn(MobCategory.MONSTER, 100, new MobSpawnSettings.SpawnerData(EntityTypes.SKELETON, 1, 4));
        var builder = new ModifiableBiomeInfo.BiomeInfo.Builder(spawns);
        modifier.modify(plains, BiomeModifier.Phase.ADD, builder);
        modifier.modify(desert, BiomeModifier.Phase.MODIFY, builder);
        assertTrue(spawns.getSpawner(MobCategory.MONSTER).getList().stream().allMatch(w -> w.weight() == 100));
        modifier.modify(plains, BiomeModifier.Phase.MODIFY, builder);
        for (Weighted<MobSpawnSettings.SpawnerData> w : spawns.getSpawner(MobCategory.MONSTER).getList()) {
            assertEquals(w.value().type() == EntityTypes.ZOMBIE ? 3 : 100, w.weight(), w.value().type().toString());
        }
        assertEquals(2, spawns.getSpawner(MobCategory.MONSTER).getList().size());
    }
}
