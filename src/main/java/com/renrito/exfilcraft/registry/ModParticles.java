/*
 * Registers the mod's particle types in one deferred register under the exfilcraft namespace,
 * filling each static holder through one of two helpers as the class initialises. The simple
 * helper makes types that carry no options, while the tinted helper makes types whose options are
 * a ColorParticleOption, encoded by that class's own codecs bound to the type. The holders resolve
 * only once the register is attached to the mod event bus.
 */
package com.renrito.exfilcraft.registry;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Particle types. Each one needs a sprite set registered on the client under the same id.
 */
public final class ModParticles {
    private ModParticles() {}

    /**
     * Must stay above every holder: static fields initialise top to bottom, and the helpers call
     * PARTICLES.register, so a register declared lower would still be null and the class would
     * fail to load.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "exfilcraft");

    // ---- Falling leaves. The tinted ones take their colour from the leaves block ----
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> SMALL_LEAVES =
            tinted("small_leaves");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> STANDARD_LEAVES =
            tinted("standard_leaves");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> LARGE_LEAVES =
            tinted("large_leaves");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> MAGNOLIA_LEAVES =
            tinted("magnolia_leaves");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> PINE_LEAVES =
            tinted("pine_leaves");
    /** The coloured magnolia petals carry their colour in the sprite, so they take no tint. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PINK_MAGNOLIA_LEAVES =
            simple("pink_magnolia_leaves");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WHITE_MAGNOLIA_LEAVES =
            simple("white_magnolia_leaves");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLUE_MAGNOLIA_LEAVES =
            simple("blue_magnolia_leaves");

    // ---- Caves and plants ----
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PRISMARITE_SPARKLE =
            simple("prismarite_sparkle");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MYCOTOXIC_SPORE =
            simple("mycotoxic_spore");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GROUND_SPORE =
            simple("ground_spore");
    /**
     * Spores and hyacinth use the tinted helper too, so whoever spawns them must pass a
     * ColorParticleOption naming the colour.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> FALLING_SPORE =
            tinted("falling_spore");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> FLOATING_SPORE =
            tinted("floating_spore");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> FLOATING_HYACINTH =
            tinted("floating_hyacinth");

    // ---- Portals and weather ----
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RUNIC_GLYPH =
            simple("runic_glyph");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SANDSTORM_DUST =
            simple("sandstorm_dust");

    /**
     * The false flag leaves the vanilla override-limiter off, so these particles obey the client's
     * usual particle limits.
     */
    private static DeferredHolder<ParticleType<?>, SimpleParticleType> simple(String name) {
        return PARTICLES.register(name, () -> new SimpleParticleType(false));
    }

    /** A particle whose options carry an ARGB colour, as vanilla's tinted leaves do. */
    private static DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> tinted(String name) {
        // ParticleType is abstract, so an anonymous subclass supplies both codecs; each is built
        // from this, so a decoded option already knows which of these types it belongs to.
        return PARTICLES.register(name, () -> new ParticleType<ColorParticleOption>(false) {
            @Override
            public MapCodec<ColorParticleOption> codec() {
                // Map codec used when the particle is written as data, for example in commands.
                return ColorParticleOption.codec(this);
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, ColorParticleOption> streamCodec() {
                // Network codec used to send the colour with the particle to clients.
                return ColorParticleOption.streamCodec(this);
            }
        });
    }
}
