package com.renrito.exfilcraft.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A creeper whose explosion deals half damage, destroys no blocks and teleports every living entity it catches
 * to a random nearby spot. A powered one doubles both the blast radius and the scatter distance.
 */
public class CreenderEntity extends Creeper {

    /** The diameter of the cube every entity in the blast is spread across. */
    private static final float TELEPORT_DIAMETER = 16.0F;
    /** A powered creeper's blast — and its scatter — doubles. */
    private static final float CHARGED_MULTIPLIER = 2.0F;
    /** Tries before giving up on one entity. */
    private static final int TELEPORT_ATTEMPTS = 16;
    /** Fraction of the normal explosion damage dealt to entities. */
    private static final float DAMAGE_FRACTION = 0.5F;

    private static final ExplosionDamageCalculator HALF_DAMAGE = new HalfDamage();

    public CreenderEntity(EntityType<? extends CreenderEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Creeper.createAttributes();
    }

    public void explodeCreeper() {
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        float multiplier = this.isPowered() ? CHARGED_MULTIPLIER : 1.0F;
        // With the vanilla creeper radius of 3, a powered one blasts at 6 and scatters across 32
        // blocks instead of 16.
        float radius = this.explosionRadius * multiplier;
        // No source entity's damage source, no fire, and interaction NONE, so no blocks are
        // destroyed; HALF_DAMAGE scales entity damage.
        serverLevel.explode(this, null, HALF_DAMAGE, this.getX(), this.getY(), this.getZ(),
                radius, false, Level.ExplosionInteraction.NONE);
        // Runs after the blast, so victims take damage and knockback where they stood before being
        // moved.
        this.scatter(serverLevel, radius, TELEPORT_DIAMETER * multiplier);
        this.spawnLingeringCloud();
        this.triggerOnDeathMobEffects(serverLevel, Entity.RemovalReason.KILLED);
        // Mirrors the creeper's own death handling: cloud, death effects, then removal.
        this.discard();
    }

    /**
     * Throws every living entity the blast caught to a random spot inside the surrounding cube.
     */
    private void scatter(ServerLevel level, float radius, float diameter) {
        AABB blast = new AABB(this.getX() - radius, this.getY() - radius, this.getZ() - radius,
                this.getX() + radius, this.getY() + radius, this.getZ() + radius);
        // The box is a cube; the squared-distance test trims it to a sphere around this creeper's
        // position. Victims the blast already killed fail isAlive and are skipped.
        double radiusSqr = radius * radius;
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, blast,
                entity -> entity != this && entity.isAlive() && entity.distanceToSqr(this.getX(), this.getY(), this.getZ()) <= radiusSqr)) {
            teleportRandomly(level, victim, diameter);
        }
    }

    private static void teleportRandomly(ServerLevel level, LivingEntity victim, float diameter) {
        for (int attempt = 0; attempt < TELEPORT_ATTEMPTS; attempt++) {
            // Each axis offset lies in [-diameter/2, diameter/2), so 16 gives up to 8 blocks
            // either way.
            double x = victim.getX() + (victim.getRandom().nextDouble() - 0.5) * diameter;
            // Keep the target height within the level's logical height.
            double y = Mth.clamp(victim.getY() + (victim.getRandom().nextDouble() - 0.5) * diameter,
                    level.getMinY(), level.getMinY() + level.getLogicalHeight() - 1);
            double z = victim.getZ() + (victim.getRandom().nextDouble() - 0.5) * diameter;
            // Dismounts first so the victim is moved on its own rather than left on its vehicle.
            if (victim.isPassenger()) victim.stopRiding();
            Vec3 from = victim.position();
            // randomTeleport fails when it finds no spot to land; after 16 failures the victim
            // stays where it is.
            if (victim.randomTeleport(x, y, z, true)) {
                level.gameEvent(GameEvent.TELEPORT, from, GameEvent.Context.of(victim));
                level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                        SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS);
                // Clears fall distance so the jump is not counted as a fall.
                victim.resetFallDistance();
                victim.resetCurrentImpulseContext();
                return;
            }
        }
    }

    @Override
    public void aiStep() {
        // Particles are client-only; the server skips straight to the creeper logic.
        if (this.level().isClientSide()) {
            this.level().addParticle(ParticleTypes.PORTAL,
                    this.getRandomX(0.5), this.getRandomY() - 0.25, this.getRandomZ(0.5),
                    (this.random.nextDouble() - 0.5) * 2.0, -this.random.nextDouble(), (this.random.nextDouble() - 0.5) * 2.0);
        }
        super.aiStep();
    }

    private static final class HalfDamage extends ExplosionDamageCalculator {

        @Override
        public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
            // Halves only the damage: a hit worth 20 deals 10.
            return super.getEntityDamageAmount(explosion, entity, exposure) * DAMAGE_FRACTION;
        }
    }
}
