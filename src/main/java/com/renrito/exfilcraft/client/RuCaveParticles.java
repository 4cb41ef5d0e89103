/*
 * Wires six cave particle types to their client providers when the particle provider registration
 * event fires, and defines the particles those providers build. Each provider is a record holding
 * the sprite set handed over at registration and builds one particle per spawn. Sparkle, Spore and
 * GroundSpore take their colour from their own code or the position, while the falling, floating
 * and hyacinth providers copy the colour from the ColorParticleOption they receive. Floating
 * spores and hyacinths share Drift and differ only in gravity, size and whether they must stay in
 * water.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SimpleAnimatedParticle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client particle wiring for the cave particles: provider registration plus the particle classes
 * behind them.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class RuCaveParticles {

    private RuCaveParticles() {}

    @SubscribeEvent
    static void onRegisterProviders(RegisterParticleProvidersEvent event) {
        // Each provider's option type has to match its particle type: the first three use
        // SimpleParticleType, and the last three use ColorParticleOption because they read a
        // colour from it.
        event.registerSpriteSet(ModParticles.PRISMARITE_SPARKLE.get(), SparkleProvider::new);
        event.registerSpriteSet(ModParticles.MYCOTOXIC_SPORE.get(), SporeProvider::new);
        event.registerSpriteSet(ModParticles.GROUND_SPORE.get(), GroundSporeProvider::new);
        event.registerSpriteSet(ModParticles.FALLING_SPORE.get(), FallingSporeProvider::new);
        event.registerSpriteSet(ModParticles.FLOATING_SPORE.get(), FloatingSporeProvider::new);
        event.registerSpriteSet(ModParticles.FLOATING_HYACINTH.get(), HyacinthProvider::new);
    }

    /** A glinting prismarite sparkle: an animated particle without gravity. */
    private static class Sparkle extends SimpleAnimatedParticle {

        Sparkle(
                ClientLevel level,
                double x,
                double y,
                double z,
                double xa,
                double ya,
                double za,
                SpriteSet sprites) {
            super(level, x, y, z, sprites, 0.1F);
            xd = xa;
            yd = ya;
            zd = za;
            quadSize *= 0.75F;
            // nextInt(24) yields 0 to 23, so a sparkle lives 48 to 71 ticks.
            lifetime = 48 + random.nextInt(24);
            gravity = 0.0F;
            setAlpha(0.99F);
            // Picks the frame for age 0, so the first frame shows before the first tick.
            setSpriteFromAge(sprites);
        }
    }

    private record SparkleProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd,
                RandomSource random) {
            // The emitter's velocity is passed through unchanged, and only the colour is set here.
            Sparkle particle = new Sparkle(level, x, y, z, xd, yd, zd, this.sprites);
            // The sparkle colour depends on the horizontal position.
            particle.setColor(PrismariteTint.sparkle(x, z));
            return particle;
        }
    }

    /**
     * A mycotoxic spore: rises with negative gravity, ignores collisions and cycles through
     * eight sprite frames.
     */
    private static class Spore extends SingleQuadParticle {

        private final SpriteSet sprites;

        Spore(
                ClientLevel level,
                double x,
                double y,
                double z,
                double xa,
                double ya,
                double za,
                SpriteSet sprites) {
            // Starts on the first sprite. tick replaces it with the age-based frame from then on.
            super(level, x, y, z, sprites.first());
            this.sprites = sprites;
            setSize(0.2F, 0.2F);
            quadSize *= 1.25F;
            // nextInt(20) - 10 ranges from -10 to 9, so the lifetime is 80 to 99 ticks. Math.max
            // keeps it at least one tick.
            lifetime = Math.max(1, 90 + (random.nextInt(20) - 10));
            // Negative gravity lifts the spore each tick. With physics off it passes through
            // blocks instead of stopping on them.
            gravity = -0.075F;
            hasPhysics = false;
            // The emitter's velocity is scaled up tenfold, so 0.01 becomes 0.1 blocks per tick.
            xd = xa * 10.0;
            yd = ya * 10.0;
            zd = za * 10.0;
            setSpriteFromAge(sprites);
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        @Override
        public void tick() {
            super.tick();
            // The frame index cycles 1 to 8, one step per ten ticks: age 35 gives 3 % 8 + 1 = 4,
            // and age 80 wraps back to 1.
            if (!this.removed) {
                // Advance one of the eight frames every ten ticks.
                setSprite(this.sprites.get(age / 10 % 8 + 1, 8));
            }
        }
    }

    private record SporeProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd,
                RandomSource random) {
            return new Spore(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }

    /**
     * A ground spore: pale green tint per instance, slow drifting motion without gravity or
     * collisions, and a short random lifetime.
     */
    private static class GroundSpore extends SingleQuadParticle {

        GroundSpore(
                ClientLevel level,
                double x,
                double y,
                double z,
                double xa,
                double ya,
                double za,
                SpriteSet sprites,
                RandomSource random) {
            // Each ground spore picks a random sprite from the set. It uses the constructor that
            // takes the emitter's velocity.
            super(level, x, y, z, xa, ya, za, sprites.get(random));
            // brightness lies in [0, 0.2), which gives red 0 to 0.2, green 0.7 to 0.95 and blue
            // 0.3 to 0.65. For example, 0.1 gives (0.1, 0.825, 0.475).
            float brightness = this.random.nextFloat() * 0.2F;
            this.rCol = brightness;
            this.gCol = brightness * 1.25F + 0.7F;
            this.bCol = brightness * 1.75F + 0.3F;
            this.setSize(0.02F, 0.02F);
            // The quad is scaled by a random factor from 0.5 to 1.1.
            this.quadSize *= this.random.nextFloat() * 0.6F + 0.5F;
            // The incoming velocity shrinks to about 2 percent (the float value of 0.02 widened to
            // double).
            this.xd *= 0.019999999552965164;
            this.yd *= 0.019999999552965164;
            this.zd *= 0.019999999552965164;
            // The divisor ranges from 0.2 to 1.0, so the lifetime is 20 to 100 ticks. For example,
            // nextFloat 0.5 gives 20 / 0.6, which truncates to 33.
            this.lifetime = (int) (20.0 / (this.random.nextFloat() * 0.8 + 0.2));
        }

        @Override
        public void move(double xa, double ya, double za) {
            // Shifts the bounding box directly with no collision test, so the spore drifts through
            // blocks.
            this.setBoundingBox(this.getBoundingBox().move(xa, ya, za));
            this.setLocationFromBoundingbox();
        }

        @Override
        protected Layer getLayer() {
            return Layer.OPAQUE;
        }

        @Override
        public void tick() {
            // This tick replaces the parent's entirely: no gravity is applied, and the lifetime
            // counter alone decides removal.
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            // The post-decrement compares the old value, so a spore with lifetime 0 is removed on
            // its next tick.
            if (this.lifetime-- <= 0) {
                this.remove();
                return;
            }
            this.move(this.xd, this.yd, this.zd);
            // A 1 percent drag per tick slowly brings the drift to rest.
            this.xd *= 0.99;
            this.yd *= 0.99;
            this.zd *= 0.99;
        }
    }

    private record GroundSporeProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd,
                RandomSource random) {
            return new GroundSpore(level, x, y, z, xd, yd, zd, this.sprites, random);
        }
    }

    /**
     * A falling spore: full brightness, slight gravity. Once grounded it lifts by 0.02, waits
     * five ticks, then fades out over five ticks and is removed.
     */
    private static class FallingSpore extends SingleQuadParticle {

        private int ticksOnGround;

        FallingSpore(ClientLevel level, double x, double y, double z, SpriteSet sprites, RandomSource random) {
            // The sprite is chosen at random. Gravity is stored here but applied by hand in tick.
            super(level, x, y, z, sprites.get(random));
            setSize(0.01F, 0.01F);
            this.gravity = 0.007F;
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        @Override
        protected int getLightCoords(float partialTick) {
            return 240;
        }

        /**
         * This tick does not call the parent's, so age and lifetime do not advance here. The only
         * remove call in this class is the ground timer's.
         */
        @Override
        public void tick() {
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            if (this.removed) {
                return;
            }
            // Gravity builds up in yd every tick. While grounded, yd is not used for movement.
            this.yd -= (double) this.gravity;
            if (this.onGround) {
                this.ticksOnGround++;
                if (this.ticksOnGround == 1) {
                    // On the first grounded tick the spore is lifted 0.02 off the surface.
                    // onGround is set again right after, because the upward move would otherwise
                    // clear it and reset the timer.
                    this.move(0.0, 0.019999999552965164, 0.0);
                    this.onGround = true;
                } else if (this.ticksOnGround >= 5) {
                    // The fade runs from ticks 5 to 10: tick 5 gives alpha 1.0, tick 7 gives 0.6,
                    // and at tick 10 the spore is removed.
                    this.setAlpha(1.0F - (this.ticksOnGround - 5.0F) / 5.0F);
                    if (this.ticksOnGround >= 10) {
                        this.remove();
                    }
                }
            } else {
                // Leaving the ground restarts the timer, so a spore that slides off an edge falls
                // again before any fade.
                this.ticksOnGround = 0;
                this.move(this.xd, this.yd, this.zd);
            }
            if (!this.removed) {
                // A 5 percent drag per tick caps the fall speed that gravity builds up.
                this.xd *= 0.949999988079071;
                this.yd *= 0.949999988079071;
                this.zd *= 0.949999988079071;
            }
        }
    }

    private record FallingSporeProvider(SpriteSet sprites) implements ParticleProvider<ColorParticleOption> {

        @Override
        public Particle createParticle(
                ColorParticleOption options,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd,
                RandomSource random) {
            // The emitter's velocity is not used. Only the option's colour is applied.
            FallingSpore particle = new FallingSpore(level, x, y, z, this.sprites, random);
            particle.setColor(options.getRed(), options.getGreen(), options.getBlue());
            return particle;
        }
    }

    /**
     * A slowly drifting particle without collisions and with a long lifetime. When it needs water
     * it renders at full brightness and is removed once it leaves the fluid.
     */
    private static class Drift extends SingleQuadParticle {

        private final boolean needsWater;

        Drift(
                ClientLevel level,
                double x,
                double y,
                double z,
                double xa,
                double ya,
                double za,
                SpriteSet sprites,
                RandomSource random,
                float gravity,
                boolean needsWater) {
            // Spawns 0.125 below the requested height with a random sprite.
            super(level, x, y - 0.125, z, xa, ya, za, sprites.get(random));
            this.needsWater = needsWater;
            setSize(0.01F, 0.01F);
            // The quad is scaled by a random factor from 0.6 to 1.2.
            this.quadSize *= this.random.nextFloat() * 0.6F + 0.6F;
            // Lives between 500 and 1000 ticks inclusive, unless water removal ends it earlier.
            this.lifetime = Mth.randomBetweenInclusive(random, 500, 1000);
            this.hasPhysics = false;
            // A friction of 1.0 keeps the velocity from decaying, so only the per-instance gravity
            // changes it.
            this.friction = 1.0F;
            this.gravity = gravity;
        }

        @Override
        protected Layer getLayer() {
            return Layer.OPAQUE;
        }

        @Override
        protected int getLightCoords(float partialTick) {
            // Only water-bound drifts use the fixed light value. The rest take the level's light.
            return this.needsWater ? 240 : super.getLightCoords(partialTick);
        }

        @Override
        public void tick() {
            if (this.needsWater) {
                // Samples the fluid 0.25 above the particle. Any fluid counts, and only an empty
                // fluid state removes it.
                boolean outOfWater =
                        level.getFluidState(BlockPos.containing(this.x, this.y + 0.25, this.z)).isEmpty();
                if (outOfWater) {
                    remove();
                }
            }
            super.tick();
        }
    }

    private record FloatingSporeProvider(SpriteSet sprites) implements ParticleProvider<ColorParticleOption> {

        @Override
        public Particle createParticle(
                ColorParticleOption options,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd,
                RandomSource random) {
            // The emitter's velocity is ignored for a fixed (0, -0.8, 0). Zero gravity and no
            // water requirement make this a plain floating spore.
            Drift particle = new Drift(level, x, y, z, 0.0, -0.8, 0.0, this.sprites, random, 0.0F, false);
            particle.setColor(options.getRed(), options.getGreen(), options.getBlue());
            return particle;
        }
    }

    private record HyacinthProvider(SpriteSet sprites) implements ParticleProvider<ColorParticleOption> {

        @Override
        public Particle createParticle(
                ColorParticleOption options,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd,
                RandomSource random) {
            // Gravity of -0.01 makes the hyacinth rise. It is water-bound, and the 2.0 scale
            // doubles its size.
            Drift particle = new Drift(level, x, y, z, 0.0, -0.8, 0.0, this.sprites, random, -0.01F, true);
            particle.scale(2.0F);
            particle.setColor(options.getRed(), options.getGreen(), options.getBlue());
            return particle;
        }
    }
}
