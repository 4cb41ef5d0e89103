/*
 * Sets spawn weights during NeoForge biome modification. For a biome in the configured set, each
 * mob category's spawner list is scanned, and every entry whose entity type is in the mob set is
 * replaced by one with the same spawner data and the configured weight. The codec reads the biome
 * set, mob set and weight from data.
 */
package com.renrito.exfilcraft.worldgen.inject;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

/**
 * Sets the spawn weight of the listed mobs in the listed biomes, across every
 * mob category.
 */
public record SetSpawnWeightBiomeModifier(HolderSet<Biome> biomes, HolderSet<EntityType<?>> mobs, int weight)
        implements BiomeModifier {
    /**
     * intRange rejects a negative weight when decoding, so a configured weight of -1 fails to
     * load, while 0 is accepted.
     */
    public static final MapCodec<SetSpawnWeightBiomeModifier> CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                            Biome.LIST_CODEC.fieldOf("biomes").forGetter(SetSpawnWeightBiomeModifier::biomes),
                            RegistryCodecs.entityTypes().fieldOf("mobs").forGetter(SetSpawnWeightBiomeModifier::mobs),
                            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("weight").forGetter(SetSpawnWeightBiomeModifier::weight))
                    .apply(i, SetSpawnWeightBiomeModifier::new));

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Only the MODIFY phase acts, and biomes outside the configured set are left untouched.
        if (phase != Phase.MODIFY || !biomes.contains(biome)) {
            return;
        }
        for (MobCategory category : builder.getMobSpawnSettings().getSpawnerTypes()) {
            WeightedList.Builder<MobSpawnSettings.SpawnerData> spawners =
                    builder.getMobSpawnSettings().getSpawner(category);
            // collected first so the builder isn't modified while its list is being iterated
            List<Weighted<MobSpawnSettings.SpawnerData>> matched = new ArrayList<>();
            for (Weighted<MobSpawnSettings.SpawnerData> entry : spawners.getList()) {
                // Matching compares the entity type's built-in registry holder against the mob
                // set.
                if (mobs.contains(entry.value().type().builtInRegistryHolder())) {
                    matched.add(entry);
                }
            }
            // A category with no listed mob is left unchanged.
            if (matched.isEmpty()) {
                continue;
            }
            // Each matched entry is removed and added back with the same SpawnerData and the new
            // weight, so any existing weight is overwritten rather than scaled.
            for (Weighted<MobSpawnSettings.SpawnerData> entry : matched) {
                spawners.remove(entry);
                spawners.add(new Weighted<>(entry.value(), weight));
            }
        }
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        return CODEC;
    }

    /**
     * Because this nested class shares its name with net.minecraft.core.RegistryCodecs, the
     * vanilla class has to be written out fully qualified below.
     */
    private static final class RegistryCodecs {
        static Codec<HolderSet<EntityType<?>>> entityTypes() {
            return net.minecraft.core.RegistryCodecs.homogeneousList(Registries.ENTITY_TYPE);
        }
    }
}
