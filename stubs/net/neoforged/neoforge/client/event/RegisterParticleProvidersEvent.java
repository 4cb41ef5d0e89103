// Stand-in for NeoForge's class RegisterParticleProvidersEvent: mod-bus event binding particle types to providers (recorded).
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Providers and sprite-set factories are only stored here, and create is never called, whereas
 * NeoForge hands them to the particle engine.
 */
public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    /** Makes a particle provider from the particle type's sprites. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private final Map<ParticleType<?>, Object> providers = new LinkedHashMap<>();

    public RegisterParticleProvidersEvent() {
    }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration);
    }

    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public Map<ParticleType<?>, Object> getProviders() {
        return providers;
    }
}
