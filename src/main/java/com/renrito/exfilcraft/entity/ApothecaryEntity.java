/*
 * Runs an illager that fights with an axe and splash potions and breaks off to drink brews. The
 * server tick in customServerAiStep drives it all: it counts down a synced drink timer, picks a
 * dose through chooseDose, or turns the axe into a splash potion once the flask cooldown runs out.
 * The goals then decide whether to throw, close to melee or back away. The main-hand item also
 * works as state: an axe means melee and a flask countdown, a splash potion means ready to throw,
 * and a plain potion means a drink is under way. The cooldowns and the vanish flag are saved, but
 * a drink in progress is not.
 */
package com.renrito.exfilcraft.entity;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.creaking.Creaking;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The Apothecary: an illager that fights with an axe up close and throws splash
 * potions at range (slowness, poison, weakness, harming). It drinks invisibility
 * once per fight, and otherwise fire resistance when burning, healing or
 * regeneration when wounded, and swiftness to close a gap. It is immune to
 * poison, slowness and weakness and takes little witch-resistant damage.
 */
public class ApothecaryEntity extends AbstractIllager implements RangedAttackMob {
	/**
	 * Synced to clients so isDrinking gives the same answer on both sides; the server counts it
	 * down from DRINK_TIME to 0, and 0 means not drinking.
	 */
	private static final EntityDataAccessor<Integer> DRINK_TICKS =
			SynchedEntityData.defineId(ApothecaryEntity.class, EntityDataSerializers.INT);
	private static final double HEALTH = 40.0;
	private static final double ARMOR = 2.0;
	private static final double SPEED = 0.35;
	/**
	 * Counted only on ticks when the axe is in hand and no drink is running or starting.
	 */
	private static final int FLASK_COOLDOWN = 160;     // ~8 s between flasks
	private static final int DRINK_TIME = 32;          // ticks to chug
	private static final int DRINK_COOLDOWN = 240;     // 12 s before drinking again
	/**
	 * With 40 max health, a dose comes below 28 health.
	 */
	private static final float DOSE_BELOW = 0.7F;      // health fraction that prompts a drink
	private static final int VANISH_TICKS = 400;       // 20 s of vanish after the dose
	private static final int FORGET_FIGHT_TICKS = 600; // 30 s untargeted before vanish is available again
	private static final float HOLD_GROUND_RANGE = 10.0F; // vanilla Raider stand-off band
	private static final int THROW_INTERVAL = 25;
	private static final float THROW_RANGE = 15.0F;
	/**
	 * Squared distances for distanceToSqr. The chase starts inside 4 blocks and keeps going out to
	 * 6, so a target stepping just past 4 blocks does not end it at once.
	 */
	private static final double MELEE_START_SQR = 16.0; // close in within 4 blocks
	private static final double MELEE_KEEP_SQR = 36.0;
	private static final float RETREAT_DISTANCE = 8.0F;
	private static final double RETREAT_SPEED = 1.1;
	private static final double RETREAT_SPRINT = 1.35;
	/**
	 * For example, 10 witch-resistant damage arrives as 1.5.
	 */
	private static final float BREW_RESISTANCE = 0.15F; // share of witch-resistant damage taken
	private static final Identifier DRINKING_SPEED_ID =
			Identifier.fromNamespaceAndPath("exfilcraft", "apothecary_drinking");
	/**
	 * Added to the base speed of 0.35, this leaves about 0.1 while drinking.
	 */
	private static final AttributeModifier DRINKING_SPEED = new AttributeModifier(
			DRINKING_SPEED_ID, -0.25, AttributeModifier.Operation.ADD_VALUE);

	/**
	 * Starts full, so a new mob waits 160 axe ticks before its first flask.
	 */
	private int flaskCooldown = FLASK_COOLDOWN;
	/**
	 * Starts at zero, so the first fire, heal or swiftness dose can come at once.
	 */
	private int drinkCooldown;
	// The brew being drunk; kept server-side only.
	private Holder<Potion> drinking;
	// One vanish per fight: set by drinking the invisibility dose, cleared after the
	// mob has gone untargeted for FORGET_FIGHT_TICKS.
	private boolean vanishSpent;
	/**
	 * Grows only while the vanish is spent and the mob has no target.
	 */
	private int untargetedTicks;

	public ApothecaryEntity(EntityType<? extends ApothecaryEntity> type, Level level) {
		super(type, level);
		this.xpReward = 10;
	}

	/**
	 * These are base values; DRINKING_SPEED is applied on top of MOVEMENT_SPEED.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return AbstractIllager.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, HEALTH)
				.add(Attributes.ARMOR, ARMOR)
				.add(Attributes.MOVEMENT_SPEED, SPEED);
	}

	@Override
	protected void registerGoals() {
		super.registerGoals();
		// A lower number means higher priority, so floating comes first and the combat goals at
		// 1–5 outrank strolling and looking around.
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(1, new AvoidEntityGoal<>(
				this, Creaking.class, 8.0F, 1.0, 1.2));
		// Placed above hold-ground, melee and throwing, and it only activates while a drink is
		// running.
		this.goalSelector.addGoal(2, new RetreatWhileDrinkingGoal(this));
		this.goalSelector.addGoal(3, new Raider.HoldGroundAttackGoal(this, HOLD_GROUND_RANGE));
		this.goalSelector.addGoal(4, new CloseInMeleeGoal(this, 1.0));
		// Throws every 25 ticks within 15 blocks. FlaskThrowGoal refuses to run unless a splash
		// potion is in hand.
		this.goalSelector.addGoal(5, new FlaskThrowGoal(this, 0.85, THROW_INTERVAL, THROW_RANGE));
		this.goalSelector.addGoal(8, new RandomStrollGoal(this, 0.6));
		this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 3.0F, 1.0F));
		this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Mob.class, 8.0F));
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Raider.class).setAlertOthers());
		// Players and villagers stay remembered for 300 ticks out of sight.
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
				this, Player.class, true).setUnseenMemoryTicks(300));
		// Unlike players, villagers and iron golems are chosen with mustSee false, so no line of
		// sight is needed.
		this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
				this, AbstractVillager.class, false).setUnseenMemoryTicks(300));
		this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
				this, IronGolem.class, false));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		// Must be defined here before isDrinking or the tick can read or write it.
		builder.define(DRINK_TICKS, 0);
	}

	public boolean isDrinking() {
		return entityData.get(DRINK_TICKS) > 0;
	}

	@Override
	protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
		super.populateDefaultEquipmentSlots(random, difficulty);
		// Replaces whatever the base setup put in the main hand. A drop chance of 0 means the axe
		// never drops.
		this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
		this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
	}

	@Override
	public boolean canBeLeader() {
		return false;
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
										DifficultyInstance difficulty,
										EntitySpawnReason reason,
										SpawnGroupData data) {
		SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
		// Called after the base spawn setup so every spawned Apothecary starts with the axe.
		populateDefaultEquipmentSlots(level.getRandom(), difficulty);
		return result;
	}

	/**
	 * Unlike populateDefaultEquipmentSlots, this leaves the drop chance alone. It runs after a
	 * throw, after a drink and when loading an interrupted drink.
	 */
	private void restoreAxe() {
		this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		// Runs before the drink branch, so the forget timer keeps counting even while drinking.
		trackFightEnd();
		int drinkTicks = entityData.get(DRINK_TICKS);
		if (drinkTicks > 0) {
			entityData.set(DRINK_TICKS, drinkTicks - 1);
			// While drinking only count down; the last tick applies the brew, drops
			// the speed penalty and gives the mob its axe back.
			if (drinkTicks - 1 <= 0) finishDrink(level);
			// The base AI step still runs on every path, including during a drink.
			super.customServerAiStep(level);
			return;
		}
		// Only counts down while not drinking. finishDrink sets it to 240, so the wait is measured
		// from the end of the drink.
		if (drinkCooldown > 0) drinkCooldown--;
		Holder<Potion> dose = chooseDose();
		// beginDrink replaces whatever is in hand, including a flask that was readied but not
		// thrown; the axe comes back afterward and the flask wait starts over.
		if (dose != null) {
			beginDrink(level, dose);
			super.customServerAiStep(level);
			return;
		}
		ItemStack held = getMainHandItem();
		// The pre-decrement only runs while the axe is held, so the flask appears on the 160th
		// such tick.
		if (held.is(Items.IRON_AXE) && --flaskCooldown <= 0) {
			setItemSlot(EquipmentSlot.MAINHAND,
					PotionContents.createItemStack(Items.SPLASH_POTION, chooseThrow()));
			flaskCooldown = FLASK_COOLDOWN;
		}
		super.customServerAiStep(level);
	}

	/**
	 * Any tick with a target resets the counter. After the vanish is spent, 600 ticks in a row
	 * without a target make it available again.
	 */
	private void trackFightEnd() {
		if (getTarget() != null) {
			untargetedTicks = 0;
			return;
		}
		if (vanishSpent && ++untargetedTicks >= FORGET_FIGHT_TICKS) {
			vanishSpent = false;
			untargetedTicks = 0;
		}
	}

	/** The dose to chug now, or null. Priority: vanish, fire, heal, close the gap.
	 *  {@link #drinkCooldown} gates every dose except the once-per-fight vanish.
	 */
	private Holder<Potion> chooseDose() {
		// Vanish once per fight, as soon as the mob has a target.
		if (!vanishSpent && getTarget() != null) return Potions.INVISIBILITY;
		// The vanish check sits above this gate, so invisibility ignores drinkCooldown. It still
		// cannot interrupt a running drink, because the tick returns earlier in that case.
		if (drinkCooldown > 0) return null;
		if (isOnFire() && !hasEffect(MobEffects.FIRE_RESISTANCE)) return Potions.FIRE_RESISTANCE;
		// With 40 max health: at 28 or above, no dose; between 14 and 28, regeneration; at 14 or
		// below, healing.
		boolean wounded = getHealth() < getMaxHealth() * DOSE_BELOW;
		if (wounded && !hasEffect(MobEffects.REGENERATION)) {
			return getHealth() <= getMaxHealth() * 0.35F ? Potions.HEALING : Potions.REGENERATION;
		}
		LivingEntity target = getTarget();
		// 100 is 10 blocks squared.
		if (target != null && distanceToSqr(target) > 100.0 && !hasEffect(MobEffects.SPEED)) {
			return Potions.SWIFTNESS;
		}
		return null;
	}

	private void beginDrink(ServerLevel level, Holder<Potion> dose) {
		// Marked spent when the drink starts, so a drink that never finishes still uses up the
		// vanish.
		if (dose == Potions.INVISIBILITY) vanishSpent = true;
		drinking = dose;
		entityData.set(DRINK_TICKS, DRINK_TIME);
		// The plain potion item marks a drink in progress; readAdditionalSaveData checks for it.
		setItemSlot(EquipmentSlot.MAINHAND, PotionContents.createItemStack(Items.POTION, dose));
		AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
		// Keeps the same modifier id from being applied twice.
		if (speed != null && !speed.hasModifier(DRINKING_SPEED_ID)) {
			speed.addTransientModifier(DRINKING_SPEED);
		}
		// Pitch falls between 0.9 and 1.1.
		level.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_DRINK.value(),
				getSoundSource(), 1.0F, 0.9F + random.nextFloat() * 0.2F);
	}

	private void finishDrink(ServerLevel level) {
		if (drinking != null) {
			// The vanish dose lasts VANISH_TICKS; every other brew keeps its own
			// effects and durations.
			boolean vanish = drinking == Potions.INVISIBILITY;
			// For invisibility, each effect is rebuilt with a duration of 400 ticks and keeps its
			// amplifier and display flags. Any other brew is copied as it is.
			for (MobEffectInstance effect : drinking.value().getEffects()) {
				addEffect(vanish
						? new MobEffectInstance(effect.getEffect(), VANISH_TICKS,
								effect.getAmplifier(), effect.isAmbient(),
						effect.isVisible(), effect.showIcon())
						: new MobEffectInstance(effect));
			}
			drinking = null;
		}
		// The cooldown, speed reset and axe run even when no brew is recorded.
		drinkCooldown = DRINK_COOLDOWN;
		AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) speed.removeModifier(DRINKING_SPEED_ID);
		restoreAxe();
		level.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_DRINK.value(),
				getSoundSource(), 0.8F, 1.3F);
	}

	/**
	 * The first matching rule wins. A target 10 blocks away without slowness gets slowness. One 5
	 * blocks away with 20 health and no poison gets poison. One 2 blocks away that is already
	 * poisoned has a 25% chance of weakness, otherwise harming. With no target, harming is
	 * readied.
	 */
	private Holder<Potion> chooseThrow() {
		LivingEntity target = getTarget();
		if (target == null) return Potions.HARMING;
		double dist = distanceTo(target);
		if (dist >= 8.0 && !target.hasEffect(MobEffects.SLOWNESS)) return Potions.SLOWNESS;
		if (target.getHealth() >= 8.0F && !target.hasEffect(MobEffects.POISON)) return Potions.POISON;
		if (dist <= 3.0 && !target.hasEffect(MobEffects.WEAKNESS) && random.nextFloat() < 0.25F) {
			return Potions.WEAKNESS;
		}
		return Potions.HARMING;
	}

	@Override
	public void performRangedAttack(LivingEntity target, float power) {
		// Projectiles are only spawned on the server.
		if (!(level() instanceof ServerLevel level)) return;
		ItemStack held = getMainHandItem();
		// The flask may have been swapped for a drinking potion since the goal started, so no
		// throw happens then.
		if (!held.is(Items.SPLASH_POTION)) return;
		// Adds the target's current per-tick motion on x and z to aim at where it will be next
		// tick.
		Vec3 lead = target.getDeltaMovement();
		double dx = target.getX() + lead.x - getX();
		// Aims 1.1 below the target's eye height, measured from the mob's feet.
		double dy = target.getEyeY() - 1.1 - getY();
		double dz = target.getZ() + lead.z - getZ();
		double flat = Math.sqrt(dx * dx + dz * dz);
		Projectile.spawnProjectileUsingShoot(
				ThrownSplashPotion::new,
				level, held, this, dx, dy + flat * 0.2, dz,
				flat <= 2.0 ? 0.45F : 0.75F, 8.0F);
		playSound(SoundEvents.WITCH_THROW, 1.0F, 0.8F + random.nextFloat() * 0.4F);
		// flaskCooldown was already reset when the flask was readied, so the next flask comes
		// after another 160 axe ticks.
		restoreAxe();
	}

	// Witch-resistant damage is cut down to BREW_RESISTANCE of its amount; all other
	// damage passes untouched.
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (source.is(DamageTypeTags.WITCH_RESISTANT_TO)) amount *= BREW_RESISTANCE;
		return super.hurtServer(level, source, amount);
	}

	// Immune to poison, slowness and weakness.
	@Override
	public boolean canBeAffected(MobEffectInstance effect) {
		// This also means its own slowness, poison and weakness splashes cannot affect it.
		if (effect.getEffect().is(MobEffects.POISON)
			|| effect.getEffect().is(MobEffects.SLOWNESS)
			|| effect.getEffect().is(MobEffects.WEAKNESS)) return false;
		return super.canBeAffected(effect);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		// untargetedTicks and the brew being drunk are not saved.
		output.putInt("ExfilFlaskCooldown", flaskCooldown);
		output.putInt("ExfilDrinkCooldown", drinkCooldown);
		output.putBoolean("ExfilVanishSpent", vanishSpent);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// If a key is missing, the flask wait is full, there is no drink wait, and the vanish is
		// available.
		flaskCooldown = input.getIntOr("ExfilFlaskCooldown", FLASK_COOLDOWN);
		drinkCooldown = input.getIntOr("ExfilDrinkCooldown", 0);
		vanishSpent = input.getBooleanOr("ExfilVanishSpent", false);
		// A drink in progress is not saved, so a leftover drinking potion gives way to the axe.
		if (getMainHandItem().is(Items.POTION)) restoreAxe();
	}

	@Override
	public AbstractIllager.IllagerArmPose getArmPose() {
		// FlaskThrowGoal sets the aggressive flag, so the attacking pose shows while it runs.
		return isAggressive() ? AbstractIllager.IllagerArmPose.ATTACKING : AbstractIllager.IllagerArmPose.NEUTRAL;
	}

	@Override
	public void applyRaidBuffs(ServerLevel level, int wave, boolean isCaptain) {
		// No raid buffs.
	}

	@Override
	public SoundEvent getCelebrateSound() {
		return SoundEvents.EVOKER_CELEBRATE;
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return SoundEvents.ILLUSIONER_AMBIENT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.ILLUSIONER_DEATH;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.ILLUSIONER_HURT;
	}

	/** Backs away from players, but only while drinking. */
	private static class RetreatWhileDrinkingGoal extends AvoidEntityGoal<Player> {
		/**
		 * Typed as ApothecaryEntity to reach isDrinking.
		 */
		private final ApothecaryEntity self;

		RetreatWhileDrinkingGoal(ApothecaryEntity mob) {
			super(mob, Player.class, RETREAT_DISTANCE, RETREAT_SPEED, RETREAT_SPRINT);
			self = mob;
		}

		@Override
		public boolean canUse() {
			// The drinking check comes first, so the base goal's search for nearby players is
			// skipped when the mob is not drinking.
			return self.isDrinking() && super.canUse();
		}

		@Override
		public boolean canContinueToUse() {
			// Stops the moment the drink ends, even partway through fleeing.
			return self.isDrinking() && super.canContinueToUse();
		}
	}

	/** Close in only within melee reach; beyond the start band, hold ground and throw. */
	private static class CloseInMeleeGoal extends MeleeAttackGoal {
		CloseInMeleeGoal(PathfinderMob mob, double speedModifier) {
			// false here means the goal does not keep following a target it cannot see.
			super(mob, speedModifier, false);
		}

		@Override
		public boolean canUse() {
			// For example, a target 3.9 blocks away starts the chase, and the chase lasts until
			// the target is 6 blocks away.
			return super.canUse() && mob.getTarget() != null
					&& mob.distanceToSqr(mob.getTarget()) < MELEE_START_SQR;
		}

		@Override
		public boolean canContinueToUse() {
			return super.canContinueToUse() && mob.getTarget() != null
					&& mob.distanceToSqr(mob.getTarget()) < MELEE_KEEP_SQR;
		}
	}

	/** Flask throw; blocked while drinking or when a flask isn't in hand. */
	private class FlaskThrowGoal extends RangedAttackGoal {
		FlaskThrowGoal(ApothecaryEntity mob, double speedModifier, int interval, float radius) {
			super(mob, speedModifier, interval, radius);
		}

		@Override
		public boolean canUse() {
			// As a non-static inner class, this calls the enclosing mob's isDrinking and
			// getMainHandItem directly.
			return super.canUse() && !isDrinking()
					&& getMainHandItem().is(Items.SPLASH_POTION);
		}

		@Override
		public void start() {
			super.start();
			// Paired with stop, which clears the flag, so the aggressive state lasts exactly as
			// long as the throwing goal.
			setAggressive(true);
		}

		@Override
		public void stop() {
			super.stop();
			setAggressive(false);
		}
	}
}
