/*
 * Registers, on the client, a provider for the runic glyph particle type that builds the vanilla
 * fly-towards-position particle and tints every one the same teal. The event hands the provider
 * the sprite set for this type, and each particle it creates draws a random sprite from that set,
 * while the spawner's position and velocity pass through unchanged.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.FlyTowardsPositionParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class RunicGlyphParticles {

    /** Teal (#22DCD6), as 0..1 floats for the particle tint. */
    private static final float R = 0.13F, G = 0.86F, B = 0.84F;

    private RunicGlyphParticles() {}

    @SubscribeEvent
    static void onRegisterProviders(RegisterParticleProvidersEvent event) {
        // The constructor reference receives the sprite set the event supplies for RUNIC_GLYPH, so
        // the provider holds it for later sprite picks.
        event.registerSpriteSet(ModParticles.RUNIC_GLYPH.get(), TealGlyphProvider::new);
    }

    /** A vanilla fly-towards-position particle, tinted teal. */
    private record TealGlyphProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z, double xd, double yd, double zd,
                                       RandomSource random) {
            FlyTowardsPositionParticle particle =
                    new FlyTowardsPositionParticle(level, x, y, z, xd, yd, zd, sprites.get(random));
            // The tint is applied after construction and overrides whatever colour the particle
            // starts with.
            particle.setColor(R, G, B);
            return particle;
        }
    }
}
