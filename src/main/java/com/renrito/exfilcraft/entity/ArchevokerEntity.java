package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.illager.Evoker;
import net.minecraft.world.entity.monster.illager.SpellcasterIllager;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * An Evoker with three spells of its own.
 *
 * <p><strong>Fang Ring</strong> — instead of a line of fangs, every cast
 * raises {@link #RING_POINTS} fangs in a ring around the target's current
 * position.
 *
 * <p><strong>Illusion Field</strong> — below {@link #VANISH_HEALTH_FRACTION}
 * of its max health the Archevoker turns invisible and drops
 * {@link #DECOY_COUNT} decoys around itself for {@link #VANISH_TICKS} ticks.
 * Once no decoy is left alive the real Archevoker is revealed.
 *
 * <p><strong>Minion Summon</strong> — vanilla's vex-summon goal is found by
 * its inner class name on {@link Evoker} and replaced with
 * {@link VexSummonGoal}, which has a longer cast and cooldown.
 */
public class ArchevokerEntity extends Evoker {

    /**
     * Stored as an entity tag, so a decoy stays a decoy across a save and reload even though its
     * caster link does not.
     */
    public static final String DECOY_TAG = "exfilcraft_archevoker_decoy";

    private static final double HEALTH = 100.0;
    private static final double ARMOR = 4.0;
    private static final double FOLLOW_RANGE = 32.0;

    private static final double DECOY_HEALTH = 20.0;

    private static final int RING_POINTS = 12;
    private static final double RING_RADIUS = 3.0;
    private static final int RING_CAST_TIME = 40;
    /**
     * 140 ticks between rings, which is seven seconds.
     */
    private static final int RING_INTERVAL = 140;
    /** Don't bother casting a ring if the target is basically on top of us. */
    private static final double RING_MIN_DIST = 2.5;

    private static final int DECOY_COUNT = 4;
    private static final double DECOY_RING_RADIUS = 3.0;
    /**
     * Decoys live, and the Archevoker stays invisible, for 300 ticks, which is fifteen seconds.
     */
    private static final int VANISH_TICKS = 300;
    private static final int VANISH_INTERVAL = 440;
    private static final int VANISH_CAST_TIME = 40;
    private static final float VANISH_HEALTH_FRACTION = 0.5f;

    /** Radius searched for this Archevoker's decoys. */
    private static final double ILLUSION_RANGE = 48.0;

    private static final int VEX_COUNT = 3;
    private static final int VEX_NEARBY_CAP = 3;
    /** Ticks between vex summons (40 seconds). */
    private static final int VEX_INTERVAL = 800;
    /** 5 seconds channeling the summon. */
    private static final int VEX_CAST_TIME = 100;

    /**
     * Positive while vanished. On a decoy it is the remaining lifetime, and reaching zero removes
     * the decoy.
     */
    private int vanishTicks;

    /** Only ever set on a decoy — points back at the one real Archevoker it
     *  was dropped by. */
    private @Nullable ArchevokerEntity caster;

    public ArchevokerEntity(EntityType<? extends ArchevokerEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean canBeLeader() {
        return false;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Evoker.createAttributes()
                .add(Attributes.MAX_HEALTH, HEALTH)
                .add(Attributes.ARMOR, ARMOR)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE);
    }

    @Override
    protected void registerGoals() {
        // Vanilla goals must be registered first so the removals below can find them.
        super.registerGoals();

        // Drop the inherited avoid goals so it never backs away.
        goalSelector.removeAllGoals(g -> g instanceof AvoidEntityGoal);
        // Drop the inherited fang-line spell; the fang ring takes its place.
        goalSelector.removeAllGoals(g -> g.getClass().getEnclosingClass() == Evoker.class
                && g.getClass().getSimpleName().contains("Attack"));

        // Lower numbers win in the goal selector, so vanish (3) beats the fang ring (4), which
        // beats the vex summon (5).
        goalSelector.addGoal(4, new FangRingGoal());
        goalSelector.addGoal(3, new VanishGoal());

        // Counted before removal only to warn when the name match finds nothing.
        long matched = goalSelector.getAvailableGoals().stream()
                .filter(w -> isVanillaVexSummon(w.getGoal()))
                .count();
        if (matched == 0) {
            ExfilCraft.LOGGER.warn("Archevoker: vanilla vex-summon goal not found to replace "
                    + "— vex cooldown is whatever vanilla uses. Did Evoker's inner "
                    + "goal classes get renamed?");
        }
        // Replace vanilla's vex-summon goal with our own.
        goalSelector.removeAllGoals(ArchevokerEntity::isVanillaVexSummon);
        goalSelector.addGoal(5, new VexSummonGoal());
    }

    public boolean isDecoy() {
        return entityTags().contains(DECOY_TAG);
    }

    /** The real Archevoker behind a decoy, or this one itself. */
    public ArchevokerEntity illusionRoot() {
        // The caster link is not saved, so after a reload a decoy's root is the decoy itself.
        return isDecoy() && caster != null ? caster : this;
    }

    public boolean isVanished() {
        return vanishTicks > 0;
    }

    private void vanish(ServerLevel level) {
        vanishTicks = VANISH_TICKS;
        // Invisibility lasts exactly as long as the vanish and shows no particles.
        addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, VANISH_TICKS, 0, false, false));

        // A random start angle changes the decoy layout on each cast.
        double baseAngle = random.nextDouble() * Math.PI * 2;
        for (int i = 0; i < DECOY_COUNT; i++) {
            // Spacing is a fixed quarter turn, which spreads the decoys evenly only while
            // DECOY_COUNT is 4.
            double angle = baseAngle + (Math.PI / 2) * i;
            // Place each decoy on the ring, moved inward until it has free space.
            double x = getX() + Math.cos(angle) * DECOY_RING_RADIUS;
            double z = getZ() + Math.sin(angle) * DECOY_RING_RADIUS;
            BlockPos at = freeSpot(level, x, z, angle);
            // With no footing on this spoke that decoy is skipped, so fewer than four may appear.
            if (at == null) {
                continue;
            }

            ArchevokerEntity copy = ModEntities.ARCHEVOKER.get().create(level, EntitySpawnReason.MOB_SUMMONED);
            if (copy == null) {
                continue;
            }
            // Decoy status is read from this tag when each goal is checked, because the goals were
            // registered in the constructor before the tag existed.
            copy.addTag(DECOY_TAG);
            // A yaw of the angle minus 90 degrees faces the decoy outward, away from the
            // Archevoker.
            copy.snapTo(at, (float) (Math.toDegrees(angle) - 90), 0);
            copy.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.MOB_SUMMONED, null);
            // Decoys get 20 max health against the real one's 100.
            AttributeInstance maxHealth = copy.getAttribute(Attributes.MAX_HEALTH);
            if (maxHealth != null) {
                maxHealth.setBaseValue(DECOY_HEALTH);
            }
            copy.setHealth((float) DECOY_HEALTH);
            copy.setTarget(getTarget());
            copy.caster = this;
            // This must be positive before the first tick, or tick would fade the decoy at once.
            copy.vanishTicks = VANISH_TICKS;
            level.addFreshEntity(copy);
            level.sendParticles(ParticleTypes.SOUL, x, at.getY() + 1, z, 20, 0.3, 0.6, 0.3, 0.04);
        }
        level.sendParticles(ParticleTypes.SOUL, getX(), getY() + 1, getZ(), 60, 0.6, 0.8, 0.6, 0.05);
        level.playSound(null, blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                SoundSource.HOSTILE, 1.4f, 0.8f);
    }

    /**
     * Walks {@code angle}'s position inward (back toward the Archevoker)
     * until there's a block to stand on and two blocks of air above it.
     * Null if no such spot is found.
     */
    private @Nullable BlockPos freeSpot(ServerLevel level, double x, double z, double angle) {
        // Tries radius 3, then 2, then 1. At each radius it checks the Archevoker's feet height
        // and the two blocks below, so at most nine spots are tried.
        for (double r = DECOY_RING_RADIUS; r >= 1.0; r -= 1.0) {
            double px = getX() + Math.cos(angle) * r;
            double pz = getZ() + Math.sin(angle) * r;
            for (int dy = 0; dy >= -2; dy--) {
                BlockPos at = BlockPos.containing(px, getY() + dy, pz);
                if (level.isEmptyBlock(at) && level.isEmptyBlock(at.above())
                        && !level.isEmptyBlock(at.below())) {
                    return at;
                }
            }
        }
        return null;
    }

    private void reveal(ServerLevel level) {
        // Reveal is reached from death, from timeout and from the last decoy dying. Any call after
        // the first does nothing.
        if (vanishTicks <= 0) {
            return;
        }
        vanishTicks = 0;
        removeEffect(MobEffects.INVISIBILITY);
        level.sendParticles(ParticleTypes.SOUL, getX(), getY() + 1, getZ(), 40, 0.5, 0.8, 0.5, 0.04);
        level.playSound(null, blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                SoundSource.HOSTILE, 1.2f, 0.5f);

        for (ArchevokerEntity copy : level.getEntitiesOfClass(
                ArchevokerEntity.class,
                getBoundingBox().inflate(ILLUSION_RANGE),
                e -> e.isAlive() && e.isDecoy() && e.caster == this)) {
            // Fading discards the decoy without dying, so onDecoyDied is not re-entered from here.
            copy.fade(level);
        }
    }

    /** Called from a decoy's {@link #die} — reveals this Archevoker once no
     *  other decoy of it is left alive. */
    private void onDecoyDied(ServerLevel level, ArchevokerEntity dead) {
        // True when another decoy of this caster is still alive. The dying decoy is excluded
        // explicitly.
        boolean anyLeft = !level.getEntitiesOfClass(
                ArchevokerEntity.class,
                getBoundingBox().inflate(ILLUSION_RANGE),
                e -> e.isAlive() && e != dead && e.isDecoy() && e.caster == this).stream()
                .findAny().isEmpty();
        if (!anyLeft) {
            reveal(level);
        }
    }

    private void fade(ServerLevel level) {
        level.sendParticles(ParticleTypes.SOUL, getX(), getY() + 1, getZ(), 12, 0.3, 0.5, 0.3, 0.02);
        discard();
    }

    @Override
    public void die(DamageSource source) {
        if (level() instanceof ServerLevel level) {
            // A decoy whose caster is dead, or unlinked after a reload, does nothing extra on
            // death.
            if (isDecoy() && caster != null && caster.isAlive()) {
                caster.onDecoyDied(level, this);
            } else if (!isDecoy()) {
                // The real Archevoker's death removes all of its linked decoys.
                reveal(level);
            }
        }
        super.die(source);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }

        // A decoy only lives while its vanish time lasts.
        if (isDecoy() && vanishTicks <= 0) {
            fade(level);
            return;
        }
        if (vanishTicks <= 0) {
            return;
        }
        // Counts down once per server tick. The tick that reaches zero ends the vanish.
        if (--vanishTicks > 0) {
            return;
        }
        if (isDecoy()) {
            fade(level);
        } else {
            // Revealing also fades any decoys still standing.
            reveal(level);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the timer is saved. The caster link is lost on reload.
        output.putInt("ExfilVanishTicks", vanishTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key reads as 0, so an entity saved without it loads visible.
        vanishTicks = input.getIntOr("ExfilVanishTicks", 0);
    }

    // Decoys drop no loot.
    @Override
    protected boolean shouldDropLoot(ServerLevel level) {
        return !isDecoy() && super.shouldDropLoot(level);
    }

    // Decoys give no experience.
    @Override
    public boolean shouldDropExperience() {
        return !isDecoy() && super.shouldDropExperience();
    }

    /** Recognises vanilla's vex-summon goal as an inner class of
     *  {@link Evoker} whose compiled name contains "Summon". */
    private static boolean isVanillaVexSummon(Goal goal) {
        Class<?> c = goal.getClass();
        // Matches any Evoker inner goal whose name contains "Summon". If those classes are
        // renamed, nothing matches and the warning in registerGoals fires.
        return c.getEnclosingClass() == Evoker.class && c.getSimpleName().contains("Summon");
    }

    /** Summons {@link #VEX_COUNT} vexes, but only while fewer than
     *  {@link #VEX_NEARBY_CAP} vexes are alive nearby. */
    private class VexSummonGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        private VexSummonGoal() {
            super(ArchevokerEntity.this);
        }

        @Override
        public boolean canUse() {
            // Decoys share this class and its goals, so each goal has to refuse them itself.
            if (isDecoy()) {
                return false;
            }
            if (!super.canUse()) {
                return false;
            }
            if (!(level() instanceof ServerLevel level)) {
                return false;
            }
            // Counts every live vex within 16 blocks, not only its own. With two nearby a cast
            // still adds three, for five in total.
            return level.getEntitiesOfClass(
                    Vex.class,
                    getBoundingBox().inflate(16.0),
                    e -> e.isAlive()).size() < VEX_NEARBY_CAP;
        }

        @Override
        protected void performSpellCasting() {
            if (!(level() instanceof ServerLevel level)) {
                return;
            }
            for (int i = 0; i < VEX_COUNT; i++) {
                // Each vex appears one block up, anywhere in a 5 by 5 square centred on the
                // caster.
                BlockPos at = blockPosition().offset(
                        -2 + random.nextInt(5),
                        1,
                        -2 + random.nextInt(5));
                Vex vex = EntityTypes.VEX.create(level, EntitySpawnReason.MOB_SUMMONED);
                if (vex == null) {
                    continue;
                }
                vex.snapTo(at, 0.0f, 0.0f);
                vex.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.MOB_SUMMONED, null);
                vex.setOwner(ArchevokerEntity.this);
                vex.setBoundOrigin(at);
                // Lives 30 to 119 seconds.
                vex.setLimitedLife(20 * (30 + random.nextInt(90)));
                level.addFreshEntity(vex);
            }
        }

        @Override
        protected int getCastingTime() {
            return VEX_CAST_TIME;
        }

        @Override
        protected int getCastingInterval() {
            return VEX_INTERVAL;
        }

        @Override
        protected SoundEvent getSpellPrepareSound() {
            return SoundEvents.EVOKER_PREPARE_SUMMON;
        }

        @Override
        protected SpellcasterIllager.IllagerSpell getSpell() {
            return SpellcasterIllager.IllagerSpell.SUMMON_VEX;
        }
    }

    /**
     * Vanish under pressure — at or under half health. Does nothing on a
     * decoy: decoys don't vanish or drop decoys of their own.
     */
    private class VanishGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        private VanishGoal() {
            super(ArchevokerEntity.this);
        }

        @Override
        public boolean canUse() {
            if (isDecoy()) {
                return false;
            }
            // No recast while already vanished.
            if (isVanished()) {
                return false;
            }
            // With 100 max health this allows the cast at 50 or below.
            if (getHealth() > getMaxHealth() * VANISH_HEALTH_FRACTION) {
                return false;
            }
            return super.canUse();
        }

        @Override
        protected void performSpellCasting() {
            if (level() instanceof ServerLevel level) {
                vanish(level);
            }
        }

        @Override
        protected int getCastingTime() {
            return VANISH_CAST_TIME;
        }

        @Override
        protected int getCastingInterval() {
            return VANISH_INTERVAL;
        }

        @Override
        protected SoundEvent getSpellPrepareSound() {
            return SoundEvents.ILLUSIONER_PREPARE_MIRROR;
        }

        @Override
        protected SpellcasterIllager.IllagerSpell getSpell() {
            return SpellcasterIllager.IllagerSpell.DISAPPEAR;
        }
    }

    /**
     * A ring of {@link EvokerFangs} at evenly spaced angles around the
     * target's current position each cast.
     */
    private class FangRingGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        private FangRingGoal() {
            super(ArchevokerEntity.this);
        }

        @Override
        public boolean canUse() {
            if (isDecoy()) {
                return false;
            }
            LivingEntity target = getTarget();
            return super.canUse() && target != null
                    && distanceTo(target) > RING_MIN_DIST;
        }

        @Override
        protected void performSpellCasting() {
            LivingEntity target = getTarget();
            if (target == null || !(level() instanceof ServerLevel level)) {
                return;
            }
            Vec3 centre = target.position();
            for (int i = 0; i < RING_POINTS; i++) {
                // Twelve points sit 30 degrees apart on a radius of 3.
                double angle = (Math.PI * 2 / RING_POINTS) * i;
                double x = centre.x + Math.cos(angle) * RING_RADIUS;
                double z = centre.z + Math.sin(angle) * RING_RADIUS;
                // Alternate two warmup values so the ring rises in two beats.
                int warmup = (i % 2 == 0) ? 0 : 5;
                // EvokerFangs takes its rotation in radians, so the angle is passed unconverted.
                createFang(level, x, z, target.getY(), (float) angle, warmup);
            }
        }

        private void createFang(ServerLevel level, double x, double z,
                                double targetY, float yRot, int warmup) {
            // From the target's height, find the first sturdy floor within
            // two blocks down and stand the fang on top of it.
            BlockPos probe = BlockPos.containing(x, targetY, z);
            double y = 0;
            boolean footing = false;
            // Probes the target's own block and the two below it.
            for (int drop = 0; drop <= 2; drop++) {
                BlockPos at = probe.below(drop);
                if (level.getBlockState(at).isFaceSturdy(level, at, Direction.UP)) {
                    if (level.isEmptyBlock(at.above())) {
                        y = at.getY() + level.getBlockState(at)
                                .getCollisionShape(level, at)
                                .max(Direction.Axis.Y);
                        footing = true;
                    }
                    // The search stops at the first sturdy face even when the space above it is
                    // blocked, which leaves no fang at that point.
                    break;
                }
            }
            // Over a pit or a deep drop the ring simply gets a gap.
            if (!footing) {
                return;
            }
            level.addFreshEntity(new EvokerFangs(
                    level, x, y, z, yRot, warmup, ArchevokerEntity.this));
        }

        @Override
        protected int getCastWarmupTime() {
            // Fangs are raised 20 ticks into the 40-tick cast.
            return 20;
        }

        @Override
        protected int getCastingTime() {
            return RING_CAST_TIME;
        }

        @Override
        protected int getCastingInterval() {
            return RING_INTERVAL;
        }

        @Override
        protected SoundEvent getSpellPrepareSound() {
            return SoundEvents.EVOKER_PREPARE_ATTACK;
        }

        @Override
        protected SpellcasterIllager.IllagerSpell getSpell() {
            return SpellcasterIllager.IllagerSpell.FANGS;
        }
    }
}
