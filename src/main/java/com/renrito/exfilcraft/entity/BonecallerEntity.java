package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.raid.TombObjective;
import com.renrito.exfilcraft.rebirth.BossKills;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.illager.SpellcasterIllager;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Bonecaller — the Restless Tomb's champion: an evoker who raises the dead, rings the living
 * with grasping bones, and draws strength from the undead beside him. His death unlocks the tomb's
 * reward chest.
 *
 * <p>A {@link SpellcasterIllager} boss fight that:
 * <ul>
 *   <li><b>Raises the dead</b> — periodically summons undead (husks, strays, wither skeletons);
 *       a cap on nearby undead makes him stop summoning once the chamber is full.</li>
 *   <li><b>Grasping Bones</b> — beyond a minimum range, rings the target with delayed {@link EvokerFangs}.</li>
 *   <li><b>Blood pact</b> — every 10 ticks he tethers nearby visible UNDEAD, granting them Strength and
 *       Speed; each tethered undead soaks 15% of incoming damage (capped at 90%). He's never captain
 *       ({@link #canBeLeader()} false).</li>
 * </ul>
 */
public class BonecallerEntity extends SpellcasterIllager {
	/** Tag added to every undead he raises. */
	public static final String RAISED_TAG = "exfilcraft_bonecaller_raised";

	/** Synced to clients while any undead is tethered. */
	private static final EntityDataAccessor<Boolean> DATA_WARDED =
		SynchedEntityData.defineId(BonecallerEntity.class, EntityDataSerializers.BOOLEAN);

	/**
	 * Base attributes, applied once through createAttributes() when the entity type is registered.
	 */
	private static final double HEALTH = 80.0D;
	private static final double ARMOR = 4.0D;
	private static final double FOLLOW_RANGE = 32.0D;
	private static final double SPEED = 0.32D;

	/**
	 * The ward reaches 12 blocks beyond his hitbox on every side, rescanned every 10 ticks.
	 */
	private static final double WARD_RADIUS = 12.0D;
	private static final int WARD_INTERVAL = 10;
	/**
	 * Buffs last 60 ticks and are reapplied every 10, so they never lapse while an undead stays
	 * tethered. One that leaves range keeps them for up to 50 more ticks.
	 */
	private static final int BUFF_TICKS = 60;
	private static final int BUFF_AMP = 0; // Strength/Speed I
	/**
	 * Soak scales linearly with the tethered count. 0.15 × 6 = 0.90, so the cap is reached at six
	 * undead.
	 */
	private static final float WARD_SOAK_PER_UNDEAD = 0.15F;
	private static final float WARD_SOAK_MAX = 0.90F;
	private static final float WARD_MIN_DAMAGE = 0.5F;

	private static final int RAISE_COUNT = 3;
	/**
	 * Gates the cast only. With 5 undead standing he may still raise 3, leaving 8 in the room.
	 */
	private static final int RAISE_NEARBY_CAP = 6;
	private static final int RAISE_INTERVAL = 300;
	private static final int RAISE_CAST_TIME = 60;
	/**
	 * Spawn offsets on X and Z each fall in -4..4, from nextInt(9) - 4.
	 */
	private static final int RAISE_SPREAD = 4;
	private static final double RAISE_COUNT_RADIUS = 16.0D;

	private static final int BONES_POINTS = 10;
	private static final double BONES_RADIUS = 2.5D;
	private static final int BONES_CAST_TIME = 40;
	private static final int BONES_INTERVAL = 160;
	/**
	 * Equal to BONES_RADIUS. Within this distance of the target the ring is not cast.
	 */
	private static final double BONES_MIN_DIST = 2.5D;

	/** What he raises, picked uniformly. */
	private static final List<EntityType<? extends Mob>> RAISED = List.of(
		EntityTypes.HUSK, EntityTypes.STRAY, EntityTypes.WITHER_SKELETON);

	/** Undead he currently has tethered (re-scanned every {@link #WARD_INTERVAL} ticks). */
	private final List<LivingEntity> warded = new ArrayList<>();

	public BonecallerEntity(EntityType<? extends BonecallerEntity> type, Level level) {
		super(type, level);
		// Experience dropped on death.
		this.xpReward = 50;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return SpellcasterIllager.createMonsterAttributes()
			.add(Attributes.MAX_HEALTH, HEALTH)
			.add(Attributes.ARMOR, ARMOR)
			.add(Attributes.MOVEMENT_SPEED, SPEED)
			.add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_WARDED, false);
	}

	public boolean isWarded() {
		return this.entityData.get(DATA_WARDED);
	}

	private void setWarded(boolean warded) {
		this.entityData.set(DATA_WARDED, warded);
	}

	@Override
	protected void registerGoals() {
		super.registerGoals();
		this.goalSelector.addGoal(0, new FloatGoal(this));
		// Lower numbers win. The casting goal at 1 keeps him busy while either spell's cast is
		// under way.
		this.goalSelector.addGoal(1, new SpellcasterCastingSpellGoal());
		// Priority 3: raising the dead outranks Grasping Bones.
		this.goalSelector.addGoal(3, new RaiseDeadGoal());
		this.goalSelector.addGoal(4, new GraspingBonesGoal());
		this.goalSelector.addGoal(8, new RandomStrollGoal(this, 0.6D));
		this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 3.0F, 1.0F));
		this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Mob.class, 8.0F));
		// Raiders that hurt him are not retaliated against, and other raiders are alerted to his
		// attacker.
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Raider.class).setAlertOthers());
		// Players must be in line of sight to be picked as targets. Villagers and golems need not
		// be, and a lost target is remembered for 300 ticks.
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal(this, Player.class, true)
			.setUnseenMemoryTicks(300));
		this.targetSelector.addGoal(3, new NearestAttackableTargetGoal(this, AbstractVillager.class, false)
			.setUnseenMemoryTicks(300));
		this.targetSelector.addGoal(3, new NearestAttackableTargetGoal(this, IronGolem.class, false));
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
	                                    EntitySpawnReason reason, SpawnGroupData spawnData) {
		SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);
		// Runs after the vanilla spawn setup, so the boss mark lands on the finished entity.
		BossKills.markBoss(this, "bonecaller");
		return data;
	}

	// =====================================================================
	// Never captain
	// =====================================================================

	@Override
	public boolean canBeLeader() {
		return false;
	}

	// =====================================================================
	// Ward — tether nearby undead, buff their combat stats
	// =====================================================================

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		// Whole ward pass runs only on ticks that are multiples of 10.
		if (this.tickCount % WARD_INTERVAL != 0) {
			return;
		}
		// The list is kept unchanged between scans. hurtServer reads it, so damage soak follows
		// the tethered set from the last scan.
		warded.clear();
		AABB box = this.getBoundingBox().inflate(WARD_RADIUS);
		// The ward is a blood pact with his own kind: it only reaches UNDEAD.
		for (Mob mob : level.getEntitiesOfClass(Mob.class, box, this::wards)) {
			warded.add(mob);
		}
		setWarded(!warded.isEmpty());
		LivingEntity target = this.getTarget();
		for (LivingEntity dead : warded) {
			dead.addEffect(new MobEffectInstance(MobEffects.STRENGTH, BUFF_TICKS, BUFF_AMP));
			dead.addEffect(new MobEffectInstance(MobEffects.SPEED, BUFF_TICKS, BUFF_AMP));
			dead.clearFire(); // keep sun-burning undead from burning
			// Only idle undead are handed his target, so an undead already in its own fight keeps
			// that fight.
			if (dead instanceof Mob deadMob && target != null && deadMob.getTarget() == null) {
				deadMob.setTarget(target); // the dead answer the master's fight
			}
			tether(level, dead);
		}
	}

	/** True for a living undead mob he has line of sight to. */
	private boolean wards(Mob mob) {
		// He is excluded explicitly so he never tethers himself, whatever tags he carries.
		return mob != this && mob.isAlive() && mob.is(EntityTypeTags.UNDEAD) && hasLineOfSight(mob);
	}

	/** Draw a line of soul-fire particles from his eyes to each warded undead's middle. */
	private void tether(ServerLevel level, LivingEntity dead) {
		Vec3 from = this.getEyePosition();
		Vec3 to = dead.position().add(0.0D, dead.getBbHeight() * 0.5D, 0.0D);
		// Splits the line into 8 segments. The loop draws the 7 inner points and skips both ends.
		Vec3 step = to.subtract(from).scale(1.0D / 8.0D);
		for (int i = 1; i < 8; i++) {
			Vec3 p = from.add(step.scale(i));
			level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, p.x, p.y, p.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
	}

	/** The warded dead soak a slice of every hit (capped), down to a floor. */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Counts the tethered set from the last ward scan, not the undead alive at the moment of
		// the hit.
		int linked = warded.size();
		// Damage tagged as bypassing invulnerability skips the soak entirely.
		if (linked > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			float soaked = Math.min(WARD_SOAK_MAX, WARD_SOAK_PER_UNDEAD * linked);
			// Example: 3 tethered undead soak 0.45, so a 10-damage hit lands as 5.5. At the 0.90
			// cap a 2-damage hit becomes 0.2, which the floor raises to 0.5. Every warded hit
			// deals at least 0.5.
			amount = Math.max(WARD_MIN_DAMAGE, amount * (1.0F - soaked));
			// A faint tell at most every half second, so players can read "the ward is up" without a bar.
			if (this.tickCount % 10 == 0) {
				level.playSound(null, this.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
					SoundSource.HOSTILE, 1.0F, 0.6F);
				level.sendParticles(ParticleTypes.SOUL, this.getX(), this.getY(0.6D), this.getZ(),
					12, 0.4D, 0.5D, 0.4D, 0.02D);
			}
		}
		return super.hurtServer(level, source, amount);
	}

	@Override
	public void die(DamageSource cause) {
		// His death unlocks the tomb's reward chest.
		if (this.level() instanceof ServerLevel serverLevel) {
			// The chest unlock runs before the vanilla death handling, and only on the server.
			TombObjective.unlockRewardChest(serverLevel, this.blockPosition());
		}
		super.die(cause);
	}

	// =====================================================================
	// Spells
	// =====================================================================

	/**
	 * Raise the dead — summon up to {@value #RAISE_COUNT} undead near his feet. Gated on the local
	 * undead headcount being under {@value #RAISE_NEARBY_CAP}, so once the room is full he stops
	 * piling bodies in.
	 */
	private class RaiseDeadGoal extends SpellcasterUseSpellGoal {
		@Override
		public boolean canUse() {
			if (!super.canUse()) {
				return false;
			}
			if (BonecallerEntity.this.level() instanceof ServerLevel level) {
				AABB box = BonecallerEntity.this.getBoundingBox().inflate(RAISE_COUNT_RADIUS);
				// Any live undead in range counts toward the cap, including undead he did not
				// raise. He himself is excluded.
				long standing = level.getEntitiesOfClass(Mob.class, box,
					undead -> undead.isAlive() && undead.is(EntityTypeTags.UNDEAD)
						&& undead != BonecallerEntity.this).size();
				return standing < RAISE_NEARBY_CAP;
			}
			// Off the server the spell never starts.
			return false;
		}

		@Override
		protected void performSpellCasting() {
			if (!(BonecallerEntity.this.level() instanceof ServerLevel level)) {
				return;
			}
			RandomSource random = BonecallerEntity.this.getRandom();
			for (int i = 0; i < RAISE_COUNT; i++) {
				// Each of the three raises rolls its type independently.
				EntityType<? extends Mob> type = RAISED.get(random.nextInt(RAISED.size()));
				BlockPos at = BonecallerEntity.this.blockPosition().offset(
					random.nextInt(RAISE_SPREAD * 2 + 1) - RAISE_SPREAD,
					0,
					random.nextInt(RAISE_SPREAD * 2 + 1) - RAISE_SPREAD);
				// A type that fails to create is skipped, so a cast can yield fewer than three
				// raised undead.
				if (type.create(level, EntitySpawnReason.MOB_SUMMONED) instanceof Mob raised) {
					raised.snapTo(at, random.nextFloat() * 360.0F, 0.0F);
					// Spawn setup runs before the tag and target are applied, so it cannot clear
					// them.
					raised.finalizeSpawn(level, level.getCurrentDifficultyAt(at),
						EntitySpawnReason.MOB_SUMMONED, null);
					// Persistent, so raised undead stay in the chamber instead of despawning.
					raised.setPersistenceRequired();
					raised.addTag(RAISED_TAG);
					raised.setTarget(BonecallerEntity.this.getTarget());
					level.addFreshEntity(raised);
					level.sendParticles(ParticleTypes.SOUL,
						at.getX() + 0.5D, at.getY() + 0.5D, at.getZ() + 0.5D,
						20, 0.4D, 0.4D, 0.4D, 0.05D);
				}
			}
			level.playSound(null, BonecallerEntity.this.blockPosition(),
				SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 1.5F, 0.5F);
		}

		@Override
		protected int getCastingTime() {
			return RAISE_CAST_TIME;
		}

		@Override
		protected int getCastingInterval() {
			return RAISE_INTERVAL;
		}

		@Override
		protected SoundEvent getSpellPrepareSound() {
			return SoundEvents.EVOKER_PREPARE_SUMMON;
		}

		@Override
		protected SpellcasterIllager.IllagerSpell getSpell() {
			return IllagerSpell.SUMMON_VEX; // the summon animation
		}
	}

	/**
	 * Grasping Bones — a ring of fang spikes around the target, with alternating warm-ups that give
	 * a dodge window. Reuses {@link EvokerFangs}.
	 */
	private class GraspingBonesGoal extends SpellcasterUseSpellGoal {
		@Override
		public boolean canUse() {
			LivingEntity target = BonecallerEntity.this.getTarget();
			// Needs a live target farther than BONES_MIN_DIST.
			return super.canUse() && target != null
				&& BonecallerEntity.this.distanceTo(target) > BONES_MIN_DIST;
		}

		@Override
		protected void performSpellCasting() {
			LivingEntity target = BonecallerEntity.this.getTarget();
			if (target == null || !(BonecallerEntity.this.level() instanceof ServerLevel level)) {
				return;
			}
			// Ring the target's feet at BONES_RADIUS rather than drawing a line from the caster.
			for (int i = 0; i < BONES_POINTS; i++) {
				// 10 points spaced 36 degrees apart on a 2.5-block circle. Even points rise at
				// once, odd points 5 ticks later.
				double angle = (Math.PI * 2 / BONES_POINTS) * i;
				double x = target.getX() + Math.cos(angle) * BONES_RADIUS;
				double z = target.getZ() + Math.sin(angle) * BONES_RADIUS;
				// Alternate warm-ups so the ring rises in two beats, not as one wall.
				spike(level, x, z, target.getY(), (float) angle, i % 2 == 0 ? 0 : 5);
			}
		}

		private void spike(ServerLevel level, double x, double z, double targetY, float yRot, int warmup) {
			BlockPos probe = BlockPos.containing(x, targetY, z);
			// Probes the target's block and up to two blocks below it. The first block with a
			// sturdy top ends the search, whether or not a fang is placed.
			for (int drop = 0; drop <= 2; drop++) { // look up to two blocks down for solid ground
				BlockPos at = probe.below(drop);
				if (level.getBlockState(at).isFaceSturdy(level, at, Direction.UP)) {
					// No fang is placed if the space above the ground is occupied.
					if (level.isEmptyBlock(at.above())) {
						double y = at.getY()
							+ level.getBlockState(at).getCollisionShape(level, at).max(Direction.Axis.Y);
						level.addFreshEntity(new EvokerFangs(
							level, x, y, z, yRot, warmup, BonecallerEntity.this));
					}
					return;
				}
			}
		}

		@Override
		protected int getCastingTime() {
			return BONES_CAST_TIME;
		}

		@Override
		protected int getCastingInterval() {
			return BONES_INTERVAL;
		}

		@Override
		protected SoundEvent getSpellPrepareSound() {
			return SoundEvents.EVOKER_PREPARE_ATTACK;
		}

		@Override
		protected SpellcasterIllager.IllagerSpell getSpell() {
			return IllagerSpell.FANGS;
		}
	}

	// =====================================================================
	// All vanilla-evoker sounds
	// =====================================================================

	@Override
	public net.minecraft.sounds.SoundEvent getCelebrateSound() {
		return SoundEvents.EVOKER_CELEBRATE;
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return SoundEvents.EVOKER_AMBIENT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.EVOKER_DEATH;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.EVOKER_HURT;
	}

	@Override
	protected SoundEvent getCastingSoundEvent() {
		return SoundEvents.EVOKER_CAST_SPELL;
	}

	/** No raid buffs are applied. */
	public void applyRaidBuffs(ServerLevel level, int wave, boolean isCaptain) {
	}
}
