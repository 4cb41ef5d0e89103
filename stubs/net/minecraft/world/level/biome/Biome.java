// Stand-in for Minecraft's class Biome: a biome's climate and mob spawns.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

public class Biome {
    // Inline biomes carry their base temperature and their mob spawns; everything else keeps its default.
    public static final Codec<Biome> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.optionalFieldOf("temperature", 0.5F).forGetter(Biome::getBaseTemperature),
            MobSpawnSettings.CODEC.forGetter(Biome::getMobSettings)
    ).apply(i, Biome::new));
    public static final Codec<Holder<Biome>> CODEC = RegistryFileCodec.create(Registries.BIOME, DIRECT_CODEC);
    public static final Codec<HolderSet<Biome>> LIST_CODEC = RegistryCodecs.homogeneousList(Registries.BIOME);

    private final float baseTemperature;
    // NeoForge's: the settings after the biome modifiers, which the game reads.
    private final ModifiableBiomeInfo modifiableBiomeInfo;

    public Biome(float baseTemperature, MobSpawnSettings mobSettings) {
        this.baseTemperature = baseTemperature;
        this.modifiableBiomeInfo = new ModifiableBiomeInfo(new ModifiableBiomeInfo.BiomeInfo(mobSettings));
    }

    public ModifiableBiomeInfo modifiableBiomeInfo() {
        return modifiableBiomeInfo;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    public MobSpawnSettings getMobSettings() {
        return modifiableBiomeInfo.get().mobSpawnSettings();
    }

    public boolean hasPrecipitation() {
        return true;
    }

    // Height cooling is not simulated: a biome's own temperature decides.
    public boolean coldEnoughToSnow(BlockPos pos, int seaLevel) {
        return baseTemperature < 0.15F;
    }

    public boolean warmEnoughToRain(BlockPos pos, int seaLevel) {
        return !coldEnoughToSnow(pos, seaLevel);
    }
}
