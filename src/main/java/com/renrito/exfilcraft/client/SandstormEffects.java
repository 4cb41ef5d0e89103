package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModParticles;
import com.renrito.exfilcraft.weather.SandstormManager;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Sandstorm presentation on the client: dust particles, fog tint and fog distance.
 *
 * <p>{@code strength} walks toward a target taken from the sandstorm biome tag and the rain
 * level, a fixed step per tick, so sudden jumps in the synced rain level ramp instead of
 * snapping.</p>
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class SandstormEffects {

    private SandstormEffects() {}

    /** The fog tint: sand (#D2B173). */
    private static final int SAND_COLOR = 0xD2B173;
    /**
     * At full strength the fog colour is pulled 85% of the way toward sand.
     */
    private static final float MAX_BLEND = 0.85F;
    /** Fog distances at full storm; they ease back toward the render distance as strength drops. */
    private static final float STORM_FOG_END = 64.0F;
    /**
     * Near fog plane at full storm.
     */
    private static final float STORM_FOG_START = 6.0F;
    /** Strength change per tick. */
    private static final float RAMP_STEP = 0.025F;

    /** The dimension we last ticked in: strength must not carry over between dimensions. */
    private static String lastDimension = "";

    /**
     * Runs every client tick, even with no level loaded, so that stale storm state is cleared.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        // Leaving the world clears the storm state and the dimension, so the next world starts
        // from clear.
        if (level == null || player == null) {
            ClientSandstormState.clear();
            lastDimension = "";
            return;
        }

        // Dimensions are compared by their identifier string.
        String dimension = level.dimension().identifier().toString();
        if (!dimension.equals(lastDimension)) {
            // New dimension: restart the ramp from clear; `active` is kept.
            lastDimension = dimension;
            ClientSandstormState.strength = 0.0F;
        }

        // Hold strength and particles while the game is paused.
        if (mc.isPaused()) return;

        Camera camera = mc.gameRenderer.mainCamera();
        BlockPos cameraPos = BlockPos.containing(camera.position());
        // The target follows the camera position, not the player.
        float target = targetStrength(level, cameraPos);
        // At 0.025 per tick a full ramp from 0 to 1 takes 40 ticks, in either direction.
        ClientSandstormState.strength = approach(ClientSandstormState.strength, target);

        if (ClientSandstormState.strength > 0.0F) spawnDust(mc, level, cameraPos);
    }

    /**
     * Target strength at the camera: the rain level inside a sandstorm biome, zero elsewhere.
     * Occlusion is not sampled.
     */
    private static float targetStrength(ClientLevel level, BlockPos cameraPos) {
        // The active flag must be set before any target above zero is possible.
        if (!ClientSandstormState.active) return 0.0F;
        // No storm where the camera's chunk isn't loaded.
        if (!level.hasChunkAt(cameraPos)) return 0.0F;
        // Only sandstorm biomes show the storm.
        if (!level.getBiome(cameraPos).is(SandstormManager.SANDSTORM_BIOMES)) return 0.0F;
        // The rain level is clamped to 0..1 because it becomes the strength directly.
        return Mth.clamp(level.getRainLevel(1.0F), 0.0F, 1.0F);
    }

    /**
     * Moves one RAMP_STEP toward the target and never overshoots it.
     */
    private static float approach(float current, float target) {
        if (current < target) return Math.min(target, current + RAMP_STEP);
        if (current > target) return Math.max(target, current - RAMP_STEP);
        return current;
    }

    // --- The visual -------------------------------------------------------

    /** Spawns wind-carried dust in the weather radius around the camera. */
    private static void spawnDust(Minecraft mc, ClientLevel level, BlockPos cameraPos) {
        ParticleStatus particles = mc.options.particles().get();
        // Minimal particles spawns no dust at all.
        if (particles == ParticleStatus.MINIMAL) return;
        double density = ExfilCraftConfig.SANDSTORM_PARTICLE_DENSITY.get();
        if (density <= 0.0) return;

        int radius = mc.options.weatherRadius().get();
        // Example: radius 10 gives a diameter of 21, so a 21 × 21 column area.
        int diameter = 2 * radius + 1;
        float strength = ClientSandstormState.strength;
        // Quadratic in strength, halved on Decreased particles.
        int count = (int) (0.22F * diameter * diameter * strength * strength * density)
                / (particles == ParticleStatus.DECREASED ? 2 : 1);
        // Diameter 21 at strength 1 and density 1 gives 97 particles per tick, or 48 on Decreased.
        // Weak storms can round down to zero.
        if (count <= 0) return;

        float yaw = ClientSandstormState.windYaw * Mth.DEG_TO_RAD;
        double speed = ExfilCraftConfig.SANDSTORM_WIND_SPEED.get();
        // Yaw 0 blows toward +Z and yaw 90 toward −X.
        double windX = -Mth.sin(yaw) * speed;
        double windZ = Mth.cos(yaw) * speed;

        RandomSource random = level.getRandom();
        for (int i = 0; i < count; i++) {
            // Random column in the weather radius, shifted upwind so the dust blows into view.
            double offsetX = random.nextInt(diameter) - radius - windX * 12.0;
            // Columns are shifted 12 ticks of wind travel upwind, so the dust drifts toward the
            // camera.
            double offsetZ = random.nextInt(diameter) - radius - windZ * 12.0;
            BlockPos column = cameraPos.offset(Mth.floor(offsetX), 0, Mth.floor(offsetZ));
            // Unloaded columns are skipped rather than read.
            if (!level.hasChunkAt(column)) continue;
            // No dust outside sandstorm biomes.
            if (!level.getBiome(column).is(SandstormManager.SANDSTORM_BIOMES)) continue;

            BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, column);
            if (ground.getY() <= level.getMinY()) continue; // void / unloaded heightmap
            if (ground.getY() > cameraPos.getY() + 12) continue; // ground well above the camera
            // Spawn from the ground, but no lower than 3 below the camera, up to 7 blocks above that.
            double ceiling = Math.max(ground.getY(), cameraPos.getY() - 3) + random.nextDouble() * 7.0;

            // A random fraction spreads particles within the block, not only at its corner.
            double x = cameraPos.getX() + offsetX + random.nextDouble();
            double y = ceiling;
            double z = cameraPos.getZ() + offsetZ + random.nextDouble();
            // Each particle gets 85%–115% of the wind speed horizontally and a vertical jitter of
            // ±0.03.
            level.addParticle(
                    ModParticles.SANDSTORM_DUST.get(),
                    x, y, z,
                    windX * (0.85 + random.nextDouble() * 0.3),
                    (random.nextDouble() - 0.5) * 0.06,
                    windZ * (0.85 + random.nextDouble() * 0.3));
        }
    }

    // --- The fog ----------------------------------------------------------

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        // The blend scales with strength, up to 0.85 at full storm.
        FogTint.pullToward(event, SAND_COLOR, MAX_BLEND * ClientSandstormState.strength);
    }

    /** Pulls the fog planes in toward the storm distances as strength rises. */
    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        float strength = ClientSandstormState.strength;
        if (strength <= 0.0F) return;
        // Render distance in chunks × 16 gives blocks.
        float clear = Minecraft.getInstance().options.getEffectiveRenderDistance() * 16.0F;
        // Example: clear = 192 at strength 0.5 gives near = 99 and far = 128. The max keeps the
        // planes from dropping below the storm distances when clear is smaller.
        float near = STORM_FOG_START + (1.0F - strength) * Math.max(0.0F, clear - STORM_FOG_START);
        float far = STORM_FOG_END + (1.0F - strength) * Math.max(0.0F, clear - STORM_FOG_END);
        // Math.min only pulls the planes in, never pushing fog further out than what was already
        // set.
        event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(), near));
        event.setFarPlaneDistance(Math.min(event.getFarPlaneDistance(), far));
        // Clamp the sky and cloud fog ends too.
        FogData fog = event.getFogData();
        fog.skyEnd = Math.min(fog.skyEnd, far);
        fog.cloudEnd = Math.min(fog.cloudEnd, far);
    }


    // --- The dust particle ------------------------------------------------

    @SubscribeEvent
    static void onRegisterProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.SANDSTORM_DUST.get(), DustProvider::new);
    }

    /** Builds the wind-blown dust the storm spawns around the camera. */
    private record DustProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z, double xd, double yd, double zd,
                                       RandomSource random) {
            return new Dust(level, x, y, z, xd, yd, zd, sprites.get(random));
        }
    }

    /**
     * A sand-tinted speck that keeps the wind speed it was spawned with: no gravity and no drag,
     * so it streaks across the view and fades out near the end of its life.
     */
    private static final class Dust extends SingleQuadParticle {
        Dust(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
             TextureAtlasSprite sprite) {
            super(level, x, y, z, sprite);
            // Set directly: the spawner already varied the speed per particle.
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.gravity = 0.0F;
            this.friction = 1.0F;
            this.lifetime = 40 + random.nextInt(40);
            float shade = 0.9F + random.nextFloat() * 0.1F;
            setColor(((SAND_COLOR >> 16) & 0xFF) / 255.0F * shade,
                    ((SAND_COLOR >> 8) & 0xFF) / 255.0F * shade,
                    (SAND_COLOR & 0xFF) / 255.0F * shade);
            setAlpha(0.8F);
        }

        @Override
        public void tick() {
            super.tick();
            // The last quarter of its life fades to nothing.
            float left = (lifetime - age) / (float) lifetime;
            setAlpha(Math.min(0.8F, left * 3.2F));
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }
    }
}
