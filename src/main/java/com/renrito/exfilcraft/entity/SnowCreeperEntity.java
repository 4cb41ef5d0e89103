package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.registry.ModEffects;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.EntityBasedExplosionDamageCalculator;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;

/**
 * A creeper whose explosion deals half damage, {@link ModEffects#FROZEN freezes}
 * every living entity in the blast and turns water source blocks in it to ice.
 * Powered, the blast radius doubles.
 */
public class SnowCreeperEntity extends Creeper {
    private static final float EXPLOSION_RADIUS = 3.0f;
    private static final float CHARGED_MULTIPLIER = 2.0f;

    /** Duration of the frozen effect, in ticks. */
    private static final int FREEZE_TICKS = 60;

    /** Half the vanilla explosion damage. */
    private static final float DAMAGE_SCALE = 0.5f;

    /** On the client, spawn a snowflake roughly one tick in five. */
    private static final int PARTICLE_INTERVAL = 5;

    public SnowCreeperEntity(EntityType<? extends SnowCreeperEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Creeper.createAttributes();
    }

    /** Explodes at half damage, freezes mobs and water in the radius, and removes the creeper. */
    public void explodeCreeper() {
        if (this.level() instanceof ServerLevel serverLevel) {
            // 3 blocks, or 6 when powered.
            float radius = EXPLOSION_RADIUS * (this.isPowered() ? CHARGED_MULTIPLIER : 1.0f);
            // No fire. The custom calculator halves entity damage only.
            serverLevel.explode(this, null, new HalfDamage(this), this.getX(), this.getY(), this.getZ(), radius, false, Level.ExplosionInteraction.MOB);
            // Freezing runs after the blast, so survivors of the explosion come out frozen.
            freeze(serverLevel, radius);
            freezeWater(serverLevel, radius);
            spawnLingeringCloud();
            // Death effects fire before discard removes the creeper.
            this.triggerOnDeathMobEffects(serverLevel, Entity.RemovalReason.KILLED);
            this.discard();
        }
    }

    /**
     * Freezes every living, non-spectator entity within the blast sphere
     * except the creeper itself.
     */
    private void freeze(ServerLevel level, float radius) {
        AABB blast = new AABB(
                this.getX() - radius, this.getY() - radius, this.getZ() - radius,
                this.getX() + radius, this.getY() + radius, this.getZ() + radius);
        // The box is a cube. The squared-distance check trims it to a sphere measured from the
        // creeper's position.
        double radiusSqr = radius * radius;
        List<LivingEntity> caught = level.getEntitiesOfClass(LivingEntity.class, blast,
                e -> e != this && e.isAlive() && !e.isSpectator()
                        && e.distanceToSqr(this.getX(), this.getY(), this.getZ()) <= radiusSqr);
        for (LivingEntity victim : caught) {
            // 60 ticks is 3 seconds at amplifier 0. The creeper is passed as the source of the
            // effect.
            victim.addEffect(new MobEffectInstance(ModEffects.FROZEN, FREEZE_TICKS, 0, false, true, true), this);
        }
    }

    /**
     * Freezes the loaded water source blocks in the blast sphere to ice.
     * Gated by {@code mobGriefing}.
     */
    private void freezeWater(ServerLevel level, float radius) {
        // With mobGriefing off, no water is frozen, but mobs still are.
        if (!level.getGameRules().get(GameRules.MOB_GRIEFING)) {
            return;
        }
        // Radius 3 scans a 7x7x7 cube, cut to the sphere below.
        int r = Mth.ceil(radius);
        double radiusSqr = radius * radius;
        BlockPos centre = this.blockPosition();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radiusSqr) {
                        continue;
                    }
                    at.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    // Unloaded positions are skipped so the blast never loads chunks.
                    if (!level.isLoaded(at)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(at);
                    // Only source blocks turn to ice. Flowing water is left alone.
                    if (state.is(Blocks.WATER) && state.getFluidState().isSource()) {
                        // Copied because the mutable position is reused on the next step of the
                        // loop.
                        level.setBlockAndUpdate(at.immutable(), Blocks.ICE.defaultBlockState());
                    }
                }
            }
        }
    }

    /** Vanilla's entity explosion, at half damage. */
    private static final class HalfDamage extends EntityBasedExplosionDamageCalculator {
        private HalfDamage(Entity source) {
            super(source);
        }

        @Override
        public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
            return super.getEntityDamageAmount(explosion, entity, exposure) * DAMAGE_SCALE;
        }
    }

    /** Spawns falling snowflake particles around the creeper on the client. */
    @Override
    public void aiStep() {
        // Client only. nextInt(5) == 0 gives about one flake every five ticks.
        if (this.level().isClientSide() && this.random.nextInt(PARTICLE_INTERVAL) == 0) {
            this.level().addParticle(ParticleTypes.SNOWFLAKE,
                    this.getRandomX(0.5), this.getRandomY() - 0.25, this.getRandomZ(0.5),
                    (this.random.nextDouble() - 0.5) * 0.2, -this.random.nextDouble() * 0.1,
                    (this.random.nextDouble() - 0.5) * 0.2);
        }
        super.aiStep();
    }
}
