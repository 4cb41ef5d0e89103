// Stand-in for Minecraft's class FlatLevelGeneratorSettings: a flat world's layers, biome and structure override.
package net.minecraft.world.level.levelgen.flat;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class FlatLevelGeneratorSettings {
    private final List<FlatLayerInfo> layersInfo;
    private final Optional<HolderSet<StructureSet>> structureOverrides;
    private final Holder<Biome> biome;

    public FlatLevelGeneratorSettings(List<FlatLayerInfo> layersInfo, Optional<HolderSet<StructureSet>> structureOverrides,
            Holder<Biome> biome) {
        this.layersInfo = List.copyOf(layersInfo);
        this.structureOverrides = structureOverrides;
        this.biome = biome;
    }

    public FlatLevelGeneratorSettings withBiomeAndLayers(List<FlatLayerInfo> layers,
            Optional<HolderSet<StructureSet>> structureOverrides, Holder<Biome> biome) {
        // Uses nothing of this instance, while Minecraft's copy also keeps its decoration and lake
        // settings.
        return new FlatLevelGeneratorSettings(layers, structureOverrides, biome);
    }

    public List<FlatLayerInfo> getLayersInfo() {
        return layersInfo;
    }

    public Optional<HolderSet<StructureSet>> structureOverrides() {
        return structureOverrides;
    }

    public Holder<Biome> getBiome() {
        return biome;
    }
}
