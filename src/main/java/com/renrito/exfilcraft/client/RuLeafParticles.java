package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.FallingLeavesParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client-only subscriber, so the particle providers are registered only on the client.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class RuLeafParticles {

    private RuLeafParticles() {}

    /**
     * Fall-drift parameters, passed straight through to {@link FallingLeavesParticle}.
     */
    private record Drift(float fall, float side, boolean swirl, boolean flow, float scale, float start) {}

    /** Small leaves: fast, direct fall; their lateral drift is flow-carried instead. */
    private static final Drift FLOWING = new Drift(0.25F, 2.0F, false, true, 1.0F, 0.0F);
    /** Standard leaves: slow, looping swirl. */
    private static final Drift SWIRLING = new Drift(0.07F, 10.0F, true, false, 2.0F, 0.021F);
    /** Large leaves: bigger than the standard, with a tighter swirl and a slightly faster fall. */
    private static final Drift LARGE = new Drift(0.12F, 6.0F, true, false, 2.5F, 0.040F);
    /** Magnolia petal: slow, flowing fall. */
    private static final Drift MAGNOLIA = new Drift(0.1F, 4.0F, false, true, 2.0F, 0.030F);
    /** Pine needle: fast fall with a swirl. */
    private static final Drift PINE = new Drift(0.3F, 3.0F, true, false, 2.0F, 0.0F);

    @SubscribeEvent
    static void onRegisterProviders(RegisterParticleProvidersEvent event) {
        // The five base leaf types take a ColorParticleOption, so whoever spawns them supplies the
        // tint. Each type keeps its own Drift.
        event.registerSpriteSet(ModParticles.SMALL_LEAVES.get(), s -> new Tinted(s, FLOWING));
        event.registerSpriteSet(ModParticles.STANDARD_LEAVES.get(), s -> new Tinted(s, SWIRLING));
        event.registerSpriteSet(ModParticles.LARGE_LEAVES.get(), s -> new Tinted(s, LARGE));
        event.registerSpriteSet(ModParticles.MAGNOLIA_LEAVES.get(), s -> new Tinted(s, MAGNOLIA));
        event.registerSpriteSet(ModParticles.PINE_LEAVES.get(), s -> new Tinted(s, PINE));

        // The coloured magnolia variants carry their colour in the sprite, so they are not tinted.
        event.registerSpriteSet(ModParticles.PINK_MAGNOLIA_LEAVES.get(), s -> new Plain(s, MAGNOLIA));
        event.registerSpriteSet(ModParticles.WHITE_MAGNOLIA_LEAVES.get(), s -> new Plain(s, MAGNOLIA));
        event.registerSpriteSet(ModParticles.BLUE_MAGNOLIA_LEAVES.get(), s -> new Plain(s, MAGNOLIA));
    }

    /** The vanilla leaf with the Ru drift parameters. */
    private static FallingLeavesParticle leaf(ClientLevel level, double x, double y, double z,
                                              SpriteSet sprites, RandomSource random, Drift d) {
        // A sprite is drawn at random from the set for each particle. The Drift components are
        // passed in declaration order, so reordering the record components moves values into
        // different constructor arguments.
        return new FallingLeavesParticle(level, x, y, z, sprites.get(random),
                d.fall(), d.side(), d.swirl(), d.flow(), d.scale(), d.start());
    }

    /** Leaf tinted by the options color. */
    private record Tinted(SpriteSet sprites, Drift drift) implements ParticleProvider<ColorParticleOption> {
        @Override
        public Particle createParticle(ColorParticleOption options, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd, RandomSource random) {
            // The spawner's velocity (xd, yd, zd) is ignored. All motion comes from the Drift.
            FallingLeavesParticle particle = leaf(level, x, y, z, sprites, random, drift);
            // Only the option's RGB is applied; its alpha is not used here.
            particle.setColor(options.getRed(), options.getGreen(), options.getBlue());
            return particle;
        }
    }

    /** Untinted leaf. */
    private record Plain(SpriteSet sprites, Drift drift) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd, RandomSource random) {
            // The option carries no data and the velocity arguments are ignored. Motion comes
            // entirely from the Drift.
            return leaf(level, x, y, z, sprites, random, drift);
        }
    }
}
