package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Center of the Earth boss — a giant Mother Spider built on {@link CaveSpider}.
 *
 * <p>Arrives by <b>emerging</b>: she rises up through the floor, frozen and invulnerable, and slams
 * once she surfaces. She is <b>tethered</b> to her arena: a {@link MoveTowardsRestrictionGoal}
 * plus setHome keep her near the arena center.
 *
 * <p><b>Attack rotation</b> (weighted) on every hit:
 * <ul>
 *   <li><b>Drop a baby</b> — a spider leaves her belly (her riding pool) or hatches next to her,
 *       against a hard cap ({@link #SPIDER_CAP}) since those broods persist.</li>
 *   <li><b>Throw a spider</b> — a fresh spider is launched at the attacking player.</li>
 *   <li><b>Fire venom globs</b> — {@link VenomGlobEntity} projectiles; triple-shot once enraged.</li>
 *   <li><b>Slam / pounce</b> — a leap that lands as a large shockwave, or a diving pounce at a player
 *       who is out of reach.</li>
 * </ul>
 * Below half HP she <b>enrages</b> (swifter, harder slams, faster spit) and ejects her whole belly.
 * On death she flings a brood and unlocks the center chest.
 */
public class MotherEntity extends CaveSpider {

    /** Tag on every spider she hatches. */
    public static final String BROOD_TAG = "exfilcraft_mother_brood";

    private static final int BELLY_COUNT = 20;
    private static final int SPIDER_CAP = 50;   // hard cap on live cave spiders in the arena (broods persist)
    // Attack rotation weights (cumulative).
    private static final int DROP_WEIGHT = 5, THROW_WEIGHT = 3, SPIT_WEIGHT = 3, POUNCE_WEIGHT = 2;
    private static final int DEATH_BURST = 5;
    // Ground slam.
    private static final double SLAM_RADIUS = 32.0;
    private static final double SLAM_RADIUS_ENRAGED = 40.0;
    private static final float SLAM_DAMAGE = 6.0F;
    private static final float SLAM_DAMAGE_ENRAGED = 9.0F;
    private static final double SLAM_KNOCKBACK = 1.6;
    private static final double SLAM_LIFT = 0.55;
    private static final double JUMP_IMPULSE = 0.9;          // departure vertical (no horizontal)
    private static final double THROW_SPEED = 1.15;
    private static final double SPEED_CALM = 0.22;
    private static final double SPEED_ENRAGED = 0.3;
    // Diving pounce: only at a player out of reach. Horizontal grows with distance and is capped;
    // vertical grows with distance and with the player's height above her, also capped.
    private static final double POUNCE_MIN_DIST = 10.0;      // dist OR rise past this springs
    private static final double POUNCE_MIN_RISE = 6.0;
    private static final double POUNCE_H_BASE = 0.35, POUNCE_H_PER_BLOCK = 0.035, POUNCE_H_MAX = 1.7;
    private static final double POUNCE_V_BASE = 0.6,  POUNCE_V_PER_DIST = 0.02, POUNCE_V_PER_RISE = 0.06, POUNCE_V_MAX = 2.0;

    private static final int SPIT_COOLDOWN = 70;               // enrage -> 35
    private static final int SPIT_COOLDOWN_ENRAGED = 35;
    private static final double SPIT_MIN_DIST = 8.0;           // don't auto-spit at point-blank
    private static final float SPIT_POWER = 1.35F, SPIT_SPREAD = 3.0F;
    private static final double SPIT_ARC_PER_BLOCK = 0.12;
    private static final int SPIT_VOLLEY_ENRAGED = 3;

    // Emerge intro.
    private static final int EMERGE_TICKS = 60;
    private static final double EMERGE_DUST_RADIUS = 5.0;       // dust ring radius around her
    private static final double EMERGE_DARKNESS_RADIUS = 48.0;  // players within this get darkness
    private static final int EMERGE_DARKNESS_TICKS = 140;
    private static final int EMERGE_BURST = 4;

    private boolean slamArmed;
    private boolean slamAirborne;
    private net.minecraft.core.BlockPos arenaCenter;
    private int arenaRadius = 32;
    private double slamRadius = SLAM_RADIUS;
    private float slamDamage = SLAM_DAMAGE;
    private boolean enraged;
    private int spitCooldown = SPIT_COOLDOWN;

    // Emerge: spawn below the floor, rise up through it (invulnerable, no AI).
    private int emergeTicks;
    private double emergeFromY;
    private double emergeToY;

    public MotherEntity(EntityType<? extends MotherEntity> type, Level level) {
        super(type, level);
        this.refreshDimensions();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return CaveSpider.createCaveSpider()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                // Giant: ten times normal size.
                .add(Attributes.SCALE, 10.0);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // The random stroll is removed so she does not wander off. Only the restriction goal below
        // pulls her, back toward home.
        this.goalSelector.removeAllGoals(g -> g instanceof WaterAvoidingRandomStrollGoal);
        this.goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 1.0));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Anchors her to the arena with the arena-sized tether (setHome). */
    public void setArena(BlockPos center, int radius) {
        this.arenaCenter = center;
        this.arenaRadius = radius;
        // The home restriction is what MoveTowardsRestrictionGoal steers back into.
        this.setHomeTo(center, radius);
    }

    /** Health + attack from config, health scaled per extra player. */
    public void applyDifficulty(int playersInArena) {
        // With 0 or 1 player there is no extra. For example, with 120 base and 40 per player, 3
        // players give 200.
        double hp = ExfilCraftConfig.CENTER_MOTHER_HEALTH.get()
                + ExfilCraftConfig.CENTER_MOTHER_HEALTH_PER_PLAYER.get() * Math.max(0, playersInArena - 1);
        AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        // The max health is raised first because setHealth clamps to the current maximum. That way
        // she starts at full config health.
        if (maxHealth != null) maxHealth.setBaseValue(hp);
        this.setHealth((float) hp);
        AttributeInstance attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) attack.setBaseValue(ExfilCraftConfig.CENTER_MOTHER_ATTACK_DAMAGE.get());
    }

    /**
     * Start the rise intro: she's moved just below the floor and guided up ({@link #tickEmerge})
     * while emitting dust, and nearby players get darkness. She's frozen and invulnerable until
     * she breaks the surface, where she slams.
     */
    public void beginEmerge(double floorY) {
        this.emergeToY = floorY;
        // Starting one full height below the floor puts the top of her box level with the floor,
        // so she rises completely through it.
        this.emergeFromY = floorY - this.getBbHeight();
        this.emergeTicks = EMERGE_TICKS;
        setNoAi(true);
        setNoGravity(true);
        setInvulnerable(true);
        snapTo(getX(), emergeFromY, getZ(), getYRot(), getXRot());
        if (level() instanceof ServerLevel sl) {
            sl.playSound(null, blockPosition(), SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 3.0F, 0.7F);
            // Darkness for players near her as she breaches.
            for (ServerPlayer p : sl.players()) {
                if (p.distanceToSqr(this) <= EMERGE_DARKNESS_RADIUS * EMERGE_DARKNESS_RADIUS) {
                    p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, EMERGE_DARKNESS_TICKS, 0));
                }
            }
        }
    }

    public boolean isEmerging() {
        return emergeTicks > 0;
    }

    private void tickEmerge(ServerLevel level) {
        emergeTicks--;
        // Progress runs from 1/60 after the first tick to exactly 1.0 when emergeTicks reaches 0.
        // With 30 ticks left she is halfway, at emergeFromY + 0.5 × her height.
        double progress = 1.0 - (emergeTicks / (double) EMERGE_TICKS);
        // Clearing velocity keeps knockback or movement from drifting her off the scripted rise.
        setDeltaMovement(Vec3.ZERO);
        setPos(getX(), emergeFromY + (emergeToY - emergeFromY) * progress, getZ());
        spawnEmergeDust(level, progress);
        // The dig sound plays five times, at 48, 36, 24, 12 and 0 ticks left.
        if (emergeTicks % 12 == 0) {
            level.playSound(null, blockPosition(), SoundEvents.WARDEN_DIG, SoundSource.HOSTILE, 2.0F, 0.6F);
        }
        if (emergeTicks <= 0) finishEmerge(level);
    }

    /** Block-break spray ringing her as she climbs, growing denser as she surfaces. */
    private void spawnEmergeDust(ServerLevel level, double progress) {
        // Samples the block under the floor at the target height, not under her current position,
        // which is buried. If that block is air, no dust is spawned.
        net.minecraft.world.level.block.state.BlockState below = level.getBlockState(
                BlockPos.containing(getX(), emergeToY - 1.0, getZ()));
        if (below.isAir()) return;
        BlockParticleOption dust = new BlockParticleOption(ParticleTypes.BLOCK, below);
        // Density grows from 6 points at the start to 16 at the surface. Each point lies 1.5 to 5
        // blocks from her.
        int points = 6 + (int) (progress * 10);
        for (int i = 0; i < points; i++) {
            double a = getRandom().nextDouble() * Math.PI * 2;
            double r = EMERGE_DUST_RADIUS * (0.3 + getRandom().nextDouble() * 0.7);
            level.sendParticles(dust, getX() + Math.cos(a) * r, emergeToY + 0.2,
                    getZ() + Math.sin(a) * r, 3, 0.2, 0.3, 0.2, 0.05);
        }
    }

    private void finishEmerge(ServerLevel level) {
        setNoAi(false);
        setNoGravity(false);
        setInvulnerable(false);
        // Snaps to the exact floor height so no rounding leaves her sunk.
        setPos(getX(), emergeToY, getZ());
        level.playSound(null, blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 3.0F, 0.5F);
        level.playSound(null, blockPosition(), SoundEvents.SPIDER_AMBIENT, SoundSource.HOSTILE, 3.0F, 0.4F);
        // This slam uses the calm radius and damage, since she cannot be enraged yet.
        doSlam(level);          // the surfacing shockwave
        // If the belly is already populated, these four come out of it rather than being hatched.
        for (int i = 0; i < EMERGE_BURST; i++) dropBaby(level);  // babies pour out with her
    }

    /** Full belly of pinned spiders, filling her riding pool. */
    public void populateBelly() {
        if (!(level() instanceof ServerLevel sl)) return;
        for (int i = 0; i < BELLY_COUNT; i++) {
            CaveSpider baby = newPinnedSpider(sl);
            if (baby == null) continue;
            baby.snapTo(getX(), getY(), getZ(), 0f, 0f);
            // The spider is added to the level before it starts riding. canAddPassenger caps
            // riders at BELLY_COUNT.
            sl.addFreshEntity(baby);
            baby.startRiding(this, true, true);
        }
    }

    /** A brood spider pinned to her arena so it can't roam the world. */
    private CaveSpider newPinnedSpider(ServerLevel sl) {
        return makePinnedSpider(sl, arenaCenter, arenaRadius);
    }

    /** A brood spider anchored to the arena (when a center is given) that chases players, never
     *  despawns, and carries {@link #BROOD_TAG}. */
    public static CaveSpider makePinnedSpider(ServerLevel sl, net.minecraft.core.BlockPos center, int radius) {
        CaveSpider s = EntityTypes.CAVE_SPIDER.create(sl, EntitySpawnReason.EVENT);
        if (s == null) return null;
        // With no center set, the spider chases players but is not tethered.
        if (center != null) {
            s.setHomeTo(center, radius);
            s.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(s, 1.0));
        }
        s.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(s, Player.class, true));
        s.addTag(BROOD_TAG);
        // Brood spiders never despawn, which is why hatching is capped.
        s.setPersistenceRequired();
        return s;
    }

    /** Cave spiders inside the arena (the mother herself excluded) — the hard-cap check. */
    private int liveBabyCount(ServerLevel sl) {
        AABB arena = arenaBox();
        int n = 0;
        // The box spans the full world height and counts every cave spider inside, tagged or not,
        // riders included. So a full belly of 20 uses up part of the cap of 50.
        for (CaveSpider s : sl.getEntitiesOfClass(CaveSpider.class, arena)) {
            if (!(s instanceof MotherEntity)) n++;
        }
        return n;
    }

    private AABB arenaBox() {
        // Without setArena, the cap box centres on her own position with the default radius of 32.
        double cx = arenaCenter != null ? arenaCenter.getX() : getX();
        double cz = arenaCenter != null ? arenaCenter.getZ() : getZ();
        return new AABB(cx - arenaRadius, level().getMinY(), cz - arenaRadius,
                cx + arenaRadius, level().getMaxY(), cz + arenaRadius);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // While rising, every hit is refused even before vanilla invulnerability is checked. No
        // attack or enrage can fire then.
        if (isEmerging()) return false;   // mid-rise she's untouchable
        if (source.is(DamageTypeTags.IS_PROJECTILE)) {
            // The config fraction is the share removed: 0.25 leaves 75% of projectile damage.
            amount *= (float) (1.0 - ExfilCraftConfig.CENTER_MOTHER_PROJECTILE_RESIST.get());
        }
        boolean hurt = super.hurtServer(level, source, amount);
        // A killing blow still returns true, but isAlive() is false then, so the final hit neither
        // enrages nor triggers an attack.
        if (hurt && isAlive()) {
            // Checked before onHit, so the hit that crosses half health already uses the enraged
            // slam, speed and triple spit. The enraged flag makes this fire once.
            if (!enraged && getHealth() <= getMaxHealth() * 0.5F) enrage(level);
            onHit(level, source);
        }
        return hurt;
    }

    /** Weighted random attack on every hit: drop / throw / spit / slam. Throw and spit need a player
     *  attacker (else a baby drops); the slam slot becomes a pounce at an attacker out of reach. */
    private void onHit(ServerLevel level, DamageSource source) {
        // For projectile damage, getEntity() is the shooter, so arrows still count as a player
        // attacker.
        Player attacker = source.getEntity() instanceof Player p ? p : null;
        // Total weight 13. Rolls 0–4 drop, 5–7 throw, 8–10 spit, 11–12 slam or pounce.
        int roll = getRandom().nextInt(DROP_WEIGHT + THROW_WEIGHT + SPIT_WEIGHT + POUNCE_WEIGHT);
        if (roll < DROP_WEIGHT) {
            dropBaby(level);
        } else if (roll < DROP_WEIGHT + THROW_WEIGHT) {
            if (attacker != null) throwBabyAt(level, attacker); else dropBaby(level);
        } else if (roll < DROP_WEIGHT + THROW_WEIGHT + SPIT_WEIGHT) {
            if (attacker != null) spitAt(level, attacker); else dropBaby(level);
        } else {
            // Out of reach -> a diving pounce at them; otherwise the jump-and-land slam.
            if (attacker != null && isOutOfReach(attacker)) beginPounceAt(attacker);
            else beginSlam();
        }
    }

    /** True if the player has outranged her melee — the gate that turns the slam slot into a pounce. */
    private boolean isOutOfReach(LivingEntity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // Either condition springs the pounce: more than 10 blocks away flat, or more than 6
        // blocks above her.
        return Math.sqrt(dx * dx + dz * dz) > POUNCE_MIN_DIST || (target.getY() - getY()) > POUNCE_MIN_RISE;
    }

    /** One-time phase change at half HP: swifter, harder slams, rapid/triple spit, and a belly purge. */
    private void enrage(ServerLevel level) {
        enraged = true;
        slamRadius = SLAM_RADIUS_ENRAGED;
        slamDamage = SLAM_DAMAGE_ENRAGED;
        net.minecraft.world.entity.ai.attributes.AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.setBaseValue(SPEED_ENRAGED);
        // The next tick can auto-spit at once if her target is more than 8 blocks away.
        spitCooldown = 0; // spit may fire again right away
        // Purge: the whole belly erupts at once.
        for (Entity p : java.util.List.copyOf(getPassengers())) {
            if (p instanceof CaveSpider belly) ejectRider(belly, 0.45);
        }
        level.playSound(null, blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 3.0F, 0.4F);
        level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + getBbHeight() * 0.5, getZ(), 12, 3.0, 1.5, 3.0, 0.0);
    }

    /** Eject one rider, or (once the pool is empty) hatch a fresh pinned spider — capped. */
    private void dropBaby(ServerLevel level) {
        // Riders are ejected before any hatching, and ejection skips the SPIDER_CAP check. A new
        // spider is hatched only once no cave spider is riding her.
        for (Entity p : java.util.List.copyOf(getPassengers())) {
            if (p instanceof CaveSpider belly) { ejectRider(belly, 0.3); return; }
        }
        if (liveBabyCount(level) >= SPIDER_CAP) return; // hard cap on persistent brood spiders
        CaveSpider baby = newPinnedSpider(level);
        if (baby == null) return;
        double a = getRandom().nextDouble() * Math.PI * 2;
        baby.snapTo(getX() + Math.cos(a) * 2, getY(), getZ() + Math.sin(a) * 2, 0f, 0f);
        level.addFreshEntity(baby);
    }

    private void ejectRider(CaveSpider belly, double push) {
        belly.stopRiding();
        double a = getRandom().nextDouble() * Math.PI * 2;
        belly.setDeltaMovement(Math.cos(a) * push, 0.35, Math.sin(a) * push);
    }

    /** Launch a baby arcing at the player — carried by momentum to land wherever it lands. */
    private void throwBabyAt(ServerLevel level, Player target) {
        if (liveBabyCount(level) >= SPIDER_CAP) return; // hard cap on persistent brood spiders
        CaveSpider baby = newPinnedSpider(level);
        if (baby == null) return;
        double sx = getX(), sy = getY() + getBbHeight() * 0.5, sz = getZ();
        baby.snapTo(sx, sy, sz, 0f, 0f);
        net.minecraft.world.phys.Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(sx, sy, sz);
        double dist = to.length();
        net.minecraft.world.phys.Vec3 vel = to.normalize().scale(THROW_SPEED)
                .add(0, Math.min(0.9, dist * 0.05), 0);   // upward arc grows with distance, capped
        baby.setDeltaMovement(vel);
        level.addFreshEntity(baby);
    }

    /** Fire venom glob(s) at the target. */
    private void spitAt(ServerLevel level, LivingEntity target) {
        int globs = enraged ? SPIT_VOLLEY_ENRAGED : 1;
        double sy = getY() + getBbHeight() * 0.75;   // the mouth up on her giant face
        net.minecraft.world.phys.Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0)
                .subtract(getX(), sy, getZ());
        double flat = Math.sqrt(to.x * to.x + to.z * to.z);
        for (int i = 0; i < globs; i++) {
            VenomGlobEntity glob = new VenomGlobEntity(level, this, getRandom().nextBoolean());
            glob.setPos(getX(), sy, getZ()); // launch from her mouth height
            // Aim with extra lift per horizontal block so the glob arcs onto the target.
            glob.shoot(to.x, to.y + flat * SPIT_ARC_PER_BLOCK, to.z, SPIT_POWER, SPIT_SPREAD);
            level.addFreshEntity(glob);
        }
        level.playSound(null, blockPosition(), SoundEvents.LLAMA_SPIT, SoundSource.HOSTILE, 2.0F, 0.5F);
        // Hit-triggered spits also reset the cooldown, which delays the next auto-spit.
        spitCooldown = enraged ? SPIT_COOLDOWN_ENRAGED : SPIT_COOLDOWN;
    }

    /** Leap up; the shockwave lands with her. */
    private void beginSlam() {
        this.setDeltaMovement(getDeltaMovement().x, JUMP_IMPULSE, getDeltaMovement().z);
        slamArmed = true;
    }

    /** Diving leap toward the target; the slam fires when she lands. */
    private void beginPounceAt(LivingEntity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        double flat = Math.sqrt(dx * dx + dz * dz);
        double rise = Math.max(0.0, target.getY() - getY());
        // Example: at 20 blocks away and 4 blocks below the player, h = 0.35 + 0.7 = 1.05 and v =
        // 0.6 + 0.4 + 0.24 = 1.24. h hits its 1.7 cap at about 38.6 blocks.
        double h = Math.min(POUNCE_H_MAX, POUNCE_H_BASE + flat * POUNCE_H_PER_BLOCK);
        double v = Math.min(POUNCE_V_MAX, POUNCE_V_BASE + flat * POUNCE_V_PER_DIST + rise * POUNCE_V_PER_RISE);
        // Avoids dividing by zero when the target is straight above, giving a pure vertical leap.
        if (flat < 0.01) { dx = 0; dz = 0; flat = 1; }
        this.setDeltaMovement(dx / flat * h, v, dz / flat * h);
        // Sends the new velocity to clients right away so the leap shows without lag.
        this.needsSync = true;
        slamArmed = true;
        if (level() instanceof ServerLevel sl) {
            sl.playSound(null, blockPosition(), SoundEvents.SPIDER_AMBIENT, SoundSource.HOSTILE, 2.0F, 0.4F);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;

        // While emerging, the slam latch and auto-spit are skipped entirely.
        if (isEmerging()) { tickEmerge(level); return; }

        // Two-stage latch: armed becomes airborne only after she actually leaves the ground, and
        // the slam fires on the next grounded tick. If the leap never gets her off the ground,
        // slamArmed stays set until she next leaves it.
        if (slamArmed && !onGround()) {
            slamArmed = false;
            slamAirborne = true;
        } else if (slamAirborne && onGround()) {
            slamAirborne = false;
            doSlam(level);
        }

        // Auto-spit on cooldown at a target standing farther than SPIT_MIN_DIST away.
        if (spitCooldown > 0) {
            spitCooldown--;
        } else if (isAlive()) {
            LivingEntity target = this.getTarget();
            if (target != null && target.isAlive() && this.distanceTo(target) > SPIT_MIN_DIST) {
                spitAt(level, target);
            }
        }
    }

    /** On death: ejects the rider pool, flings a burst of fresh brood spiders, then unlocks the
     *  center chest. */
    @Override
    public void die(DamageSource cause) {
        // Runs before super.die so the brood and chest unlock happen while she is still in the
        // level.
        if (this.level() instanceof ServerLevel sl) {
            // Eject the whole pool, then fling the death-burst spawn.
            for (Entity p : java.util.List.copyOf(getPassengers())) {
                if (p instanceof CaveSpider belly) ejectRider(belly, 0.4);
            }
            for (int i = 0; i < DEATH_BURST; i++) {
                // The death burst does not check SPIDER_CAP, so it can push the count past 50.
                CaveSpider baby = makePinnedSpider(sl, arenaCenter, arenaRadius);
                if (baby == null) continue;
                double a = getRandom().nextDouble() * Math.PI * 2;
                baby.snapTo(getX() + Math.cos(a) * 1.5, getY(), getZ() + Math.sin(a) * 1.5,
                        getRandom().nextFloat() * 360f, 0f);
                baby.setDeltaMovement(Math.cos(a) * 0.35, 0.4, Math.sin(a) * 0.35);
                sl.addFreshEntity(baby);
            }
            com.renrito.exfilcraft.raid.CenterObjective.unlockCenterChest(sl);
        }
        super.die(cause);
    }

    private void doSlam(ServerLevel level) {
        Vec3 c = this.position();
        double r2 = slamRadius * slamRadius;
        // The box is grown from her large bounding box, which over-selects. The squared distance
        // from her feet then trims it to a true radius.
        AABB box = this.getBoundingBox().inflate(slamRadius);
        DamageSource src = level.damageSources().mobAttack(this);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            // Her own kind is immune; only grounded targets within the radius are hit.
            if (e == this || e instanceof CaveSpider) continue;
            // Only grounded targets are hit, so anything airborne at impact avoids the slam.
            if (!e.onGround() || e.position().distanceToSqr(c) > r2) continue;
            // Knockback applies only when the damage lands, so invulnerable targets or targets in
            // hurt cooldown are not pushed.
            if (e.hurtServer(level, src, slamDamage)) {
                double resist = e.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
                double dx = e.getX() - this.getX();
                double dz = e.getZ() - this.getZ();
                double len = Math.sqrt(dx * dx + dz * dz);
                if (len < 0.01) { dx = 0; dz = 0; len = 1; }
                // Knockback resistance scales both push components. At 0.5 the push is 0.8
                // horizontal and 0.275 up; at 1.0 there is none.
                double h = SLAM_KNOCKBACK * (1.0 - resist);
                e.push(dx / len * h, SLAM_LIFT * (1.0 - resist), dz / len * h);
            }
        }
        spawnSlamDust(level);
        level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.4F, 0.55F);
    }

    /** A dust-cloud ring expanding outward from her landing point, coloured by the ground she hit. */
    private void spawnSlamDust(ServerLevel level) {
        BlockPos under = this.blockPosition().below();
        var below = level.getBlockState(under);
        BlockParticleOption dust = new BlockParticleOption(ParticleTypes.BLOCK, below);
        double y = this.getY() + 0.1;
        // Rings sit at 4, 10, 16, 22, 28 for the calm 32 radius, and the enraged 40 adds 34 and
        // 40. The point counts are 8, 20, 32, 44, 56, and so on.
        for (int ring = 4; ring <= slamRadius; ring += 6) {
            int points = Math.max(8, ring * 2);
            for (int i = 0; i < points; i++) {
                double a = (Math.PI * 2) * i / points;
                double x = this.getX() + Math.cos(a) * ring;
                double z = this.getZ() + Math.sin(a) * ring;
                level.sendParticles(dust, x, y, z, 3, 0.2, 0.1, 0.2, 0.02);
            }
        }
        level.sendParticles(ParticleTypes.EXPLOSION, this.getX(), y, this.getZ(), 6, 2.0, 0.0, 2.0, 0.0);
    }

    /** Up to BELLY_COUNT riders. */
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // The same BELLY_COUNT that populateBelly fills to.
        return this.getPassengers().size() < BELLY_COUNT;
    }

    /**
     * Scatter riders around her back: a golden-angle disc shifted behind her, so they sit on the
     * body rather than over her front.
     */
    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction callback) {
        if (!this.hasPassenger(passenger)) return;
        List<Entity> riders = this.getPassengers();
        // indexOf cannot be -1 here because of the hasPassenger guard; max is a backstop.
        int idx = Math.max(0, riders.indexOf(passenger));
        int n = Math.max(1, riders.size());
        double yaw = Math.toRadians(this.getYRot());
        double a = idx * GOLDEN_ANGLE + yaw;          // spread + tie the scatter to her facing
        // The square root spreads riders evenly by area across the disc, which reaches 0.18 of her
        // width at most.
        double rr = this.getBbWidth() * BELLY_CLUMP * Math.sqrt((idx + 0.5) / n);
        // Backward direction in world space = (sin(yaw), -cos(yaw)).
        double backX = Math.sin(yaw), backZ = -Math.cos(yaw);
        double backShift = this.getBbWidth() * BELLY_BACK_OFFSET;
        double px = this.getX() + backX * backShift + Math.cos(a) * rr;
        double pz = this.getZ() + backZ * backShift + Math.sin(a) * rr;
        double py = this.getY() + this.getBbHeight() * 0.3; // body band
        callback.accept(passenger, px, py, pz);
    }

    private static final double BELLY_CLUMP = 0.18;    // scatter radius as a fraction of her width (body)
    private static final double BELLY_BACK_OFFSET = 0.32; // how far toward her back (fraction of width)
    /**
     * The golden angle in radians, about 137.5°. It keeps successive riders from lining up.
     */
    private static final double GOLDEN_ANGLE = 2.399963229728653;
}
