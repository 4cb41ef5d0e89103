// Stand-in for Minecraft's class Noises: keys of the vanilla noise parameters the mod names.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class Noises {
    public static final ResourceKey<NormalNoise.NoiseParameters> SURFACE = create("surface");
    public static final ResourceKey<NormalNoise.NoiseParameters> SURFACE_SECONDARY = create("surface_secondary");
    public static final ResourceKey<NormalNoise.NoiseParameters> SWAMP = create("surface_swamp");
    public static final ResourceKey<NormalNoise.NoiseParameters> POWDER_SNOW = create("powder_snow");
    public static final ResourceKey<NormalNoise.NoiseParameters> NETHERRACK = create("netherrack");
    public static final ResourceKey<NormalNoise.NoiseParameters> NETHER_WART = create("nether_wart");
    public static final ResourceKey<NormalNoise.NoiseParameters> NETHER_STATE_SELECTOR = create("nether_state_selector");
    public static final ResourceKey<NormalNoise.NoiseParameters> GRAVEL = create("gravel");
    public static final ResourceKey<NormalNoise.NoiseParameters> PACKED_ICE = create("packed_ice");
    public static final ResourceKey<NormalNoise.NoiseParameters> ICE = create("ice");

    private Noises() {
    }

    private static ResourceKey<NormalNoise.NoiseParameters> create(String path) {
        return ResourceKey.create(Registries.NOISE, Identifier.withDefaultNamespace(path));
    }
}
