/*
 * Defines a plot villager whose vanilla brain behaviours are stripped so that outside code drives
 * her, while she keeps her own needs and bookkeeping. Each server tick first handles held items,
 * open chests and meals. For plot residents it then rolls traits, reapplies trait and profession
 * stats every 40 ticks, and advances the sleep clock and the hunger model. Hunger, tiredness,
 * trouble, squad and trait values sit in synced entity data so clients can show them. Timers, walk
 * tracking and work state stay on the server and are mostly not saved. Other code calls the public
 * helpers to record work progress, walking failures, chest use, meals and gathering, and to evict,
 * convert or strip her kit.
 */
package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.dimension.HostileRespawn;
import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.events.HomeHostileHandler;
import com.renrito.exfilcraft.events.TraitAttributeHandler;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.ProfessionStats;
import com.renrito.exfilcraft.squad.ResidentSquad;
import com.renrito.exfilcraft.util.NpcWater;
import com.renrito.exfilcraft.villager.FarmerWork;
import com.renrito.exfilcraft.villager.PlotJobs;
import com.renrito.exfilcraft.villager.PlotVillagerEquipmentMenu;
import com.renrito.exfilcraft.villager.ResidentLevels;
import com.renrito.exfilcraft.villager.ResidentObituary;
import com.renrito.exfilcraft.villager.ResidentTraits;
import com.renrito.exfilcraft.villager.WorkSite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ContainerOpenersCounter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.Tags;

import org.jspecify.annotations.Nullable;

/**
 * A villager living on a player plot. Its brain behaviours are removed; hunger,
 * sleep, traits, levels and work state are kept here and driven from outside.
 */
public class PlotVillagerEntity extends Villager implements ContainerUser {
    /** Trader look; a villager showing it cannot be attacked. */
    private static final EntityDataAccessor<Boolean> DATA_TRADER = SynchedEntityData.defineId(
            PlotVillagerEntity.class, EntityDataSerializers.BOOLEAN);

    /** Ticks left on the orb-pull effect. */
    private int orbPullTicks;

    /** Hunger, from 0 up to {@link #maxHunger()}. */
    private static final EntityDataAccessor<Integer> DATA_HUNGER = SynchedEntityData.defineId(
            PlotVillagerEntity.class, EntityDataSerializers.INT);

    /** Tiredness stage: nights awake, capped at {@link #MAX_TIREDNESS_STAGE}. */
    private static final EntityDataAccessor<Integer> DATA_TIREDNESS = SynchedEntityData.defineId(
            PlotVillagerEntity.class, EntityDataSerializers.INT);
    /**
     * Whether she is retreating; written only through setRetreating, which skips unchanged values.
     */
    private static final EntityDataAccessor<Boolean> DATA_RETREATING = SynchedEntityData.defineId(
            PlotVillagerEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The current Trouble, stored as its ordinal, so reordering the enum changes what synced
     * values mean; it is not written to the save.
     */
    private static final EntityDataAccessor<Integer> DATA_TROUBLE = SynchedEntityData.defineId(
            PlotVillagerEntity.class, EntityDataSerializers.INT);

    /** What is keeping the resident from getting on, if anything. */
    public enum Trouble {
        /** Nothing to report. */
        NONE(null),
        /**
         * Food is lacking; this constant and FOOD_UNREACHABLE are the two that starving() treats
         * as food trouble.
         */
        NO_FOOD("no_food"),
        /** Food chests could not be reached several times in a row. */
        FOOD_UNREACHABLE("food_unreachable"),
        /** A job target could not be reached several times in a row. */
        JOB_UNREACHABLE("job_unreachable");

        /**
         * String key for each trouble; only NONE has a null key.
         */
        private final @Nullable String key;
        Trouble(@Nullable String key) { this.key = key; }
        public @Nullable String key() { return key; }
        /** Whether this trouble is about food. */
        public boolean starving() { return this == NO_FOOD || this == FOOD_UNREACHABLE; }
        /**
         * Maps a synced ordinal back to a constant; any id outside 0..length-1, such as -1 or 4,
         * falls back to NONE rather than throwing.
         */
        public static Trouble byId(int id) {
            Trouble[] all = values();
            return id >= 0 && id < all.length ? all[id] : NONE;
        }
    }

    /**
     * Set on each sleep-clock tick to whether a resident has gone SLEEPLESS_NO_WORK nights awake,
     * so the client can see what tooTiredToWork decides on the server.
     */
    private static final EntityDataAccessor<Boolean> DATA_NEEDS_SLEEP = SynchedEntityData.defineId(
            PlotVillagerEntity.class, EntityDataSerializers.BOOLEAN);

    /** Squad membership, synced to the client. */
    private static final EntityDataAccessor<Boolean> DATA_ENLISTED = SynchedEntityData.defineId(
            PlotVillagerEntity.class, EntityDataSerializers.BOOLEAN);

    /** The squad owner's UUID as a string; empty when there is none. */
    private static final EntityDataAccessor<String> DATA_SQUAD_OWNER = SynchedEntityData.defineId(
            PlotVillagerEntity.class, EntityDataSerializers.STRING);

    /** Encoded base traits, synced to the client. */
    private static final EntityDataAccessor<String> DATA_BASE_TRAITS = SynchedEntityData.defineId(
            PlotVillagerEntity.class, EntityDataSerializers.STRING);

    /** Resident level 0..60, synced to the client. */
    private static final EntityDataAccessor<Integer> DATA_LEVEL = SynchedEntityData.defineId(
            PlotVillagerEntity.class, EntityDataSerializers.INT);

    /** Encoded level traits, synced to the client. */
    private static final EntityDataAccessor<String> DATA_LEVEL_STATS = SynchedEntityData.defineId(
            PlotVillagerEntity.class, EntityDataSerializers.STRING);

    /** Base hunger pool. */
    public static final int MAX_HUNGER = 20;

    /**
     * Food she carries. It is saved with the entity, eaten one item at a time when hunger drops
     * low, and refilled by an interrupted meal. It is dropped on eviction, on conversion, and on a
     * death that does not lead to a hostile respawn.
     */
    private ItemStack fieldFood = ItemStack.EMPTY;

    /**
     * Server copy of the rolled base traits; on the client, baseTraits() returns clientBaseTraits
     * instead.
     */
    private List<ResidentTraits.Trait> baseTraits = List.of();
    /**
     * Makes rollBaseTraits run once per villager; it is saved so a reload does not reroll.
     */
    private boolean baseTraitsRolled;
    /**
     * Server copy of the level, kept in 0..60 by setResidentLevel, which also mirrors it into
     * DATA_LEVEL.
     */
    private int residentLevel;
    /**
     * Experience, never negative; saved but not synced.
     */
    private int residentXp;
    /**
     * Traits earned by level; setLevelTraits keeps this field and DATA_LEVEL_STATS in step.
     */
    private List<ResidentTraits.Trait> levelTraits = List.of();

    /** Client-side caches of the synced traits, kept by onSyncedDataUpdated. */
    private List<ResidentTraits.Trait> clientBaseTraits = List.of();
    private List<ResidentTraits.Trait> clientLevelTraits = List.of();

    /** Set only while {@link #convertDeliberately} runs; other conversions are refused. */
    private boolean sanctionedConversion;

    /**
     * Ticks between reapplications of trait and profession stats; the entity id is added to the
     * time so residents do not all refresh on the same tick.
     */
    private static final int PROFESSION_REFRESH_INTERVAL = 40;

    /**
     * Each night awake adds this much to the exhaustion multiplier: one night gives 2, two give 3,
     * and the cap stops it at 4.
     */
    private static final float SLEEP_DEPRIVATION_PER_NIGHT = 1f;
    private static final float SLEEP_DEPRIVATION_MAX_FACTOR = 4f;

    /** Slowdown per sleepless night, indexed by streak; capped at 50%. */
    private static final float[] SLEEPLESS_SLOWDOWN = {0f, 0f, 0f, 0f, 0.15f, 0.3f, 0.5f};

    /** Nights awake after which a resident is too tired to work. */
    private static final int SLEEPLESS_NO_WORK = 7;

    /**
     * Ticks between hits of starvation damage once she is desperate for sleep; SLEEP_DAMAGE is the
     * amount per hit.
     */
    private static final int SLEEP_DAMAGE_INTERVAL = 2400;
    private static final float SLEEP_DAMAGE = 1f;

    /** Clock change between two ticks beyond which it counts as a jump. */
    private static final long CLOCK_JUMP_TICKS = 1200L;
    /**
     * Penalty used once the streak runs past the end of SLEEPLESS_SLOWDOWN, so seven or more
     * nights stay at 50%.
     */
    private static final float SLEEPLESS_SLOWDOWN_MAX = 0.5f;
    /**
     * Fixed id, so the slowdown modifier can be found, compared and replaced instead of stacking.
     */
    private static final net.minecraft.resources.Identifier SLEEPLESS_MODIFIER =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("exfilcraft", "sleep_deprivation");

    /**
     * Highest synced tiredness stage; the streak is clamped to it for display, while nightsAwake
     * itself keeps counting.
     */
    public static final int MAX_TIREDNESS_STAGE = 3;

    /**
     * Minimum ticks between repeated reports of the same trouble.
     */
    private static final int TROUBLE_NOTICE_INTERVAL = 6000;
    private long troubleNoticeAt = 0L;
    /**
     * Give-ups on job targets before JOB_UNREACHABLE is raised; the count is cleared only by
     * walkArrived.
     */
    private static final int REACH_FAILURES_BEFORE_WARNING = 3;
    private int reachFailures = 0;
    /**
     * Length of one clock day; day indices are the clock floor-divided by this.
     */
    private static final long DAY_LENGTH_TICKS = 24000L;
    private static final double BED_ANCHOR_TOLERANCE = 0.5;
    private static final double BASE_ATTACK = 1.0;
    private static final int FOOD_SCAN_INTERVAL = 20;
    private static final double FOOD_PICKUP_RANGE = 1.5;
    /**
     * Thresholds for walkingStuck: after eight passes without getting WALK_PROGRESS blocks closer
     * than her best, the target is avoided for AVOID_TICKS.
     */
    private static final int WALK_GIVE_UP_PASSES = 8;
    private static final double WALK_PROGRESS = 0.5;
    private static final int AVOID_TICKS = 400;
    /**
     * Failed passes before walkOrderStuck gives up and returns true.
     */
    private static final int STUCK_WARP_PASSES = 30;
    /**
     * strollStalled compares a squared distance with STROLL_STALL_PROGRESS, so staying within one
     * block for 200 ticks counts as a stall.
     */
    private static final int STROLL_STALL_TICKS = 200;
    private static final double STROLL_STALL_PROGRESS = 1.0;
    /**
     * Each give-up counter trips on the call after the limit: the 31st stowGivingUp,
     * supperGivingUp or chaseGivingUp call without a reset returns true.
     */
    private static final int STOW_GIVE_UP_PASSES = 30;
    private static final int SUPPER_GIVE_UP_PASSES = 30;
    private static final int CHASE_GIVE_UP_PASSES = 30;
    private static final int TRACE_LENGTH = 8;
    /**
     * How long an unreachable food chest is skipped; it is also the pause in food seeking after
     * FOOD_FAILURES_BEFORE_QUITTING failures.
     */
    private static final int FOOD_GIVE_UP_TICKS = 200;
    private static final int FOOD_FAILURES_BEFORE_QUITTING = 3;
    /**
     * Ticks a chest stays open after the last useChest call; tick closes it when this runs out.
     */
    private static final int CHEST_OPEN_TICKS = 30;
    /**
     * Radius, measured from her bounding box, within which dropped food on her own plot becomes a
     * food target.
     */
    public static final double FOOD_SEEK_RANGE = 16.0;

    /** Hunger below which she looks for food. */
    private static final int FOOD_SEEK_HUNGER = 18;
    /**
     * Hunger thresholds for hungerStage; each is the inclusive upper bound of its stage.
     */
    private static final int HUNGER_STAGE_TIRED = 12;
    private static final int HUNGER_STAGE_EXHAUSTED = 6;
    private static final int HUNGER_STAGE_SPENT = 0;

    /** Exhaustion per metre walked. */
    private static final float WALK_EXHAUSTION_PER_METER = 0.1f;

    /** A step of this length or more is a teleport, not walking. */
    private static final double MAX_WALK_STEP = 1.0;

    /** Food she will not eat. */
    private static final List<TagKey<Item>> REFUSED_FOODS = List.of(
            Tags.Items.FOODS_RAW_MEAT, Tags.Items.FOODS_RAW_FISH, Tags.Items.FOODS_FOOD_POISONING);
    /**
     * Serial pair last recorded by setAtlasDrawnFor; it is not saved, and Integer.MIN_VALUE means
     * nothing is recorded.
     */
    private int atlasWindowDrawn = Integer.MIN_VALUE;
    private int atlasPhoenixDrawn = Integer.MIN_VALUE;
    /** Serials already paid for; saved with the entity. */
    private int atlasPaidWindow = Integer.MIN_VALUE;
    private int atlasPaidPhoenix = Integer.MIN_VALUE;

    /**
     * These follow the player food model: exhaustion above 4 is paid from saturation first, then
     * from hunger. All three fields are saved.
     */
    private float saturationLevel = 5f;
    private float exhaustionLevel;
    private int foodTickTimer;

    /**
     * Days in a row on which she was awake at the day change; drives tiredness, slowdown,
     * exhaustion scaling and sleep damage.
     */
    private int nightsAwake;
    /** The streak last folded into the move-speed modifier. */
    private int slowdownApplied = -1;
    /**
     * Day index and clock from the last sleep-clock tick; when dayIndexSeeded is false, the next
     * tick reseeds them instead of counting a day.
     */
    private long lastDayIndex;
    private boolean dayIndexSeeded;
    /** Clock value at the previous tick. */
    private long lastClockTime;
    /**
     * Game time of the last disturbance; Long.MIN_VALUE means never, which recentlyDisturbed
     * treats as settled.
     */
    private long disturbedAt = Long.MIN_VALUE;

    /** Game time of the last combat beat. */
    private long combatAt = Long.MIN_VALUE;

    /**
     * Bed she uses at night, stored as an immutable position.
     */
    private @Nullable BlockPos nightBed;
    /**
     * Nearest edible item on her plot, refreshed every 20 ticks while she wants food; foodTarget()
     * drops it once the item is gone.
     */
    private @Nullable ItemEntity foodTarget;
    /**
     * Cached work station for each kind and the game time it was last looked up, both indexed by
     * the WorkSite.Kind ordinal.
     */
    private final WorkSite.Station[] stations = new WorkSite.Station[WorkSite.Kind.ALL.length];
    private final long[] stationCheckedAt = new long[WorkSite.Kind.ALL.length];
    private FarmerWork.@Nullable Field farmField;
    private boolean farmDelivering = false;
    /**
     * State for walkingStuck: the target, passes without progress and best distance so far;
     * avoidTarget is skipped until avoidUntil.
     */
    private @Nullable BlockPos walkTarget;
    private int walkPasses;
    private double walkClosest;
    private @Nullable BlockPos avoidTarget;
    private long avoidUntil;
    /**
     * State for walkOrderStuck: the ordered destination, where she stood when it was set, the best
     * distance and the pass count.
     */
    private boolean orderSet;
    private double orderX;
    private double orderY;
    private double orderZ;
    private double orderFromX;
    private double orderFromY;
    private double orderFromZ;
    /**
     * Anchor point and start time for strollStalled; Long.MIN_VALUE means no anchor yet.
     */
    private long strollStallSince = Long.MIN_VALUE;
    private double strollStallX;
    private double strollStallY;
    private double strollStallZ;
    private double orderClosest;
    private int orderPasses;
    private int stowPasses;
    private int supperPasses;
    /**
     * True after a meal leaves her below full, so wantsToSeekFood keeps her looking until hunger
     * reaches the maximum.
     */
    private boolean eating;
    /**
     * True while a food item she is eating sits in her main hand; tick and completeUsingItem end
     * the meal.
     */
    private boolean mealInHand;
    /**
     * Only the most recent unreachable food chest is remembered; a new failure replaces it.
     */
    private @Nullable BlockPos badFoodChest;
    private long badFoodChestUntil;
    private int foodFailures;
    private long foodRetryAt = Long.MIN_VALUE;
    /** Ring buffer of recent notes, with repeat counts. */
    private final String[] trace = new String[TRACE_LENGTH];
    private final int[] traceCount = new int[TRACE_LENGTH];
    /**
     * Index of the newest note; -1 while the ring is empty.
     */
    private int traceAt = -1;
    /**
     * Whether a job is under way; while it is, workMayLook skips the idle wait.
     */
    private boolean working;
    private long workLookAt = Long.MIN_VALUE;
    private @Nullable UUID workTarget;
    private int chasePasses;
    private int workStep;
    private long workStepAt = Long.MIN_VALUE;
    /**
     * Weapon taken out of her hand by freeHands. It goes back into the hand once the hand is
     * empty, is saved, and is dropped with her kit.
     */
    private ItemStack stowedWeapon = ItemStack.EMPTY;
    /**
     * The one chest she holds open, and the game time at which it closes.
     */
    private @Nullable BlockPos openChest;
    private long openChestUntil;
    /**
     * Bell gathering and player summons exclude each other: starting one clears the other, and
     * each expires only when it is next read.
     */
    private @Nullable BlockPos gatherPos;
    private long gatherUntil;
    private @Nullable UUID summoner;
    private long summonUntil;
    /**
     * Ticks counted toward the next hit of sleep-deprivation damage.
     */
    private int sleepDamageTicks;
    /**
     * Last horizontal position, used for walk exhaustion; while lastWalkSet is false, the first
     * sample is skipped.
     */
    private double lastWalkX = 0.0;
    private double lastWalkZ = 0.0;
    private boolean lastWalkSet = false;
    /**
     * Required path length given to ground navigation.
     */
    private static final float PATH_LENGTH = 64f;

    /** Ticks the combat state holds after the last combat beat. */
    private static final int COMBAT_HOLD_TICKS = 20;

    /**
     * Game times before which another cast or gather is not due; this class only stores and
     * returns them.
     */
    private long castReadyAt;
    private long gatherReadyAt;
    /** Until when the fishing-rod prop may stay in her hand. */
    private long rodPropUntil;
    /**
     * Entity id of the bobber last cast; only stored here.
     */
    private int castBobberId;

    /**
     * Sets up door and gate handling and extra goals; station check times start at Long.MIN_VALUE
     * so every station is due for a lookup at once.
     */
    public PlotVillagerEntity(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        Arrays.fill(stationCheckedAt, Long.MIN_VALUE);
        // Door opening and path length are set only when the navigation is a ground navigation.
        if (getNavigation() instanceof GroundPathNavigation nav) {
            nav.setCanOpenDoors(true);
            nav.setRequiredPathLength(PATH_LENGTH);
        }
        // Lets her through doors and fence gates.
        this.goalSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.OpenDoorGoal(this, true));
        this.goalSelector.addGoal(2, new com.renrito.exfilcraft.villager.OpenFenceGateGoal(this));
        this.goalSelector.addGoal(2, new com.renrito.exfilcraft.villager.OpenRustyDoorGoal(this));
        // Adds the raid goals and the water-floating behaviour on top of the door goals.
        ResidentRaidGoals.register(this);
        NpcWater.ensureFloat(this);
    }

    /**
     * Uses PlotGateNavigation instead of the default navigation; the constructor then configures
     * it.
     */
    @Override
    protected PathNavigation createNavigation(Level level) {
        return new PlotGateNavigation(this, level);
    }

    /**
     * Defaults for a fresh villager: full hunger, no tiredness, trouble NONE, not enlisted, and
     * empty strings for owner and traits.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_TRADER, false);
        entityData.define(DATA_HUNGER, MAX_HUNGER);
        entityData.define(DATA_TIREDNESS, 0);
        entityData.define(DATA_RETREATING, false);
        entityData.define(DATA_TROUBLE, Trouble.NONE.ordinal());
        entityData.define(DATA_NEEDS_SLEEP, false);
        entityData.define(DATA_ENLISTED, false);
        entityData.define(DATA_SQUAD_OWNER, "");
        entityData.define(DATA_BASE_TRAITS, "");
        entityData.define(DATA_LEVEL, 0);
        entityData.define(DATA_LEVEL_STATS, "");
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (!level().isClientSide()) return; // only the client keeps the parsed caches
        // Parsing once per update keeps baseTraits() and levelTraits() cheap on the client.
        if (DATA_BASE_TRAITS.equals(key)) {
            clientBaseTraits = ResidentTraits.parse(entityData.get(DATA_BASE_TRAITS));
        } else if (DATA_LEVEL_STATS.equals(key)) {
            clientLevelTraits = ResidentTraits.parse(entityData.get(DATA_LEVEL_STATS));
        }
    }

    /**
     * Trouble, timers, walk state and the drawn atlas serials are not saved, so they start fresh
     * after a load.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Hunger", getHunger());
        output.putFloat("Saturation", saturationLevel);
        output.putFloat("Exhaustion", exhaustionLevel);
        output.putInt("FoodTimer", foodTickTimer);
        output.putInt("NightsAwake", nightsAwake);
        // Empty stacks are not written; on read, a missing key falls back to ItemStack.EMPTY.
        if (!stowedWeapon.isEmpty()) output.store("StowedWeapon", ItemStack.CODEC, stowedWeapon);
        if (!fieldFood.isEmpty()) output.store("FieldFood", ItemStack.CODEC, fieldFood);
        output.putString("BaseTraits", ResidentTraits.encode(baseTraits));
        output.putBoolean("BaseTraitsRolled", baseTraitsRolled);
        output.putInt("AtlasPaidWindow", atlasPaidWindow);
        output.putInt("AtlasPaidPhoenix", atlasPaidPhoenix);
        output.putInt("ResidentLevel", residentLevel);
        output.putInt("ResidentXp", residentXp);
        output.putString("LevelStats", ResidentTraits.encode(levelTraits));
        output.putBoolean("SquadEnlisted", isEnlisted());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // setHunger clamps the stored value to 0..maxHunger().
        setHunger(input.getIntOr("Hunger", MAX_HUNGER));
        saturationLevel = input.getFloatOr("Saturation", 5f);
        exhaustionLevel = input.getFloatOr("Exhaustion", 0f);
        foodTickTimer = input.getIntOr("FoodTimer", 0);
        nightsAwake = input.getIntOr("NightsAwake", 0);
        stowedWeapon = input.read("StowedWeapon", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        fieldFood = input.read("FieldFood", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        baseTraits = ResidentTraits.parse(input.getStringOr("BaseTraits", ""));
        baseTraitsRolled = input.getBooleanOr("BaseTraitsRolled", false);
        // Publish the restored traits to the synced data.
        entityData.set(DATA_BASE_TRAITS, ResidentTraits.encode(baseTraits));
        levelTraits = ResidentTraits.parse(input.getStringOr("LevelStats", ""));
        entityData.set(DATA_LEVEL_STATS, ResidentTraits.encode(levelTraits));
        atlasPaidWindow = input.getIntOr("AtlasPaidWindow", Integer.MIN_VALUE);
        atlasPaidPhoenix = input.getIntOr("AtlasPaidPhoenix", Integer.MIN_VALUE);
        // setResidentLevel clamps to 0..60 and updates the synced level; setEnlisted writes the
        // flag only when it changes.
        setResidentLevel(input.getIntOr("ResidentLevel", 0));
        setResidentXp(input.getIntOr("ResidentXp", 0));
        setEnlisted(input.getBooleanOr("SquadEnlisted", false));
        // Copies the owner held in persistent data into the synced string.
        syncSquadOwner();
        // Re-seed the sleep clock from the current day after loading.
        dayIndexSeeded = false;
    }

    /**
     * Lets vanilla rebuild the brain, then strips every behaviour, so only this class and outside
     * code move her.
     */
    @Override
    public void refreshBrain(ServerLevel level) {
        // Plot villagers run no brain behaviours.
        super.refreshBrain(level);
        getBrain().removeAllBehaviors();
    }

    /**
     * Writes only on change, so unchanged values are not resent.
     */
    public void setTraderLook(boolean trader) {
        if (isTraderLook() != trader) {
            entityData.set(DATA_TRADER, trader);
        }
    }

    public boolean isTraderLook() {
        return entityData.get(DATA_TRADER);
    }

    /**
     * A villager showing the trader look is never attackable; otherwise vanilla rules apply.
     */
    @Override
    public boolean isAttackable() {
        return !isTraderLook() && super.isAttackable();
    }

    public int getHunger() {
        return entityData.get(DATA_HUNGER);
    }

    /**
     * Clamps to 0..maxHunger(); with a pool of 20, a value of 25 stores 20 and -3 stores 0.
     */
    public void setHunger(int value) {
        entityData.set(DATA_HUNGER, Math.max(0, Math.min(maxHunger(), value)));
    }

    /** Remaining orb-pull effect ticks; 0 = not showing it. */
    public int orbPullTicks() { return orbPullTicks; }
    public void setOrbPullTicks(int ticks) { orbPullTicks = Math.max(0, ticks); }

    /** Hunger pool size: 20 plus profession and trait bonuses, at least 1. */
    public int maxHunger() {
        return Math.max(1, MAX_HUNGER + ProfessionStats.hungerBonus(this)
                + ResidentTraits.hungerBonus(this));
    }

    public boolean isEnlisted() {
        return entityData.get(DATA_ENLISTED);
    }

    public void setEnlisted(boolean enlisted) {
        if (isEnlisted() != enlisted) entityData.set(DATA_ENLISTED, enlisted);
    }

    /** The squad owner's UUID, or null when unset or unreadable. */
    public @Nullable UUID squadOwner() {
        String id = entityData.get(DATA_SQUAD_OWNER);
        if (id.isEmpty()) return null;
        try {
            // A malformed string yields null rather than an exception.
            return UUID.fromString(id);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /** Sets (or clears) the owner in persistent data and the client-synced mirror.
     * Does not touch the enlisted flag. */
    public void setSquadOwner(@Nullable UUID owner) {
        if (owner == null) {
            getPersistentData().remove("exfilcraft:residentOwner");
        } else {
            getPersistentData().putString("exfilcraft:residentOwner", owner.toString());
        }
        syncSquadOwner();
    }

    /**
     * Reads the owner from persistent data and writes it to DATA_SQUAD_OWNER only when it differs;
     * an absent owner becomes the empty string.
     */
    private void syncSquadOwner() {
        String id = getPersistentData().getStringOr("exfilcraft:residentOwner", "");
        if (!id.equals(entityData.get(DATA_SQUAD_OWNER))) entityData.set(DATA_SQUAD_OWNER, id);
    }

    /** The ammunition this weapon would use, as resolved by NeoForge. */
    public ItemStack getProjectile(ItemStack weapon) {
        // For a ranged weapon she first finds a supported projectile she is holding; for any other
        // item, EMPTY is passed to the hook.
        ItemStack held = weapon.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem ranged
                ? net.minecraft.world.item.ProjectileWeaponItem.getHeldProjectile(this,
                        ranged.getSupportedHeldProjectiles(weapon))
                : ItemStack.EMPTY;
        return net.neoforged.neoforge.common.CommonHooks.getProjectile(this, weapon, held);
    }

    public ItemStack getFieldFood() {
        return fieldFood;
    }

    /**
     * A null stack is stored as EMPTY, so the field is never null.
     */
    public void setFieldFood(ItemStack stack) {
        fieldFood = stack == null ? ItemStack.EMPTY : stack;
    }

    /**
     * Depends on the side: the server returns its own list, the client the cache parsed from
     * synced data.
     */
    public List<ResidentTraits.Trait> baseTraits() {
        return level().isClientSide() ? clientBaseTraits : baseTraits;
    }

    /**
     * The server encodes its list on each call; the client returns the synced string.
     */
    public String baseTraitsEncoded() {
        return level().isClientSide() ? entityData.get(DATA_BASE_TRAITS) : ResidentTraits.encode(baseTraits);
    }

    public boolean baseTraitsRolled() { return baseTraitsRolled; }

    /**
     * Reads the synced value, so it works on both sides and, on the server, matches the field
     * after setResidentLevel.
     */
    public int residentLevel() {
        return entityData.get(DATA_LEVEL);
    }

    public int residentXp() {
        return residentXp;
    }

    /** Level-earned traits; the client reads the synced cache. */
    public List<ResidentTraits.Trait> levelTraits() {
        return level().isClientSide() ? clientLevelTraits : levelTraits;
    }

    /** Encoded level-earned traits; the client reads the synced value. */
    public String levelTraitsEncoded() {
        return level().isClientSide() ? entityData.get(DATA_LEVEL_STATS) : ResidentTraits.encode(levelTraits);
    }

    /**
     * Clamps to 0..60 (75 becomes 60) and updates DATA_LEVEL only when the value changed.
     */
    public void setResidentLevel(int value) {
        residentLevel = Mth.clamp(value, 0, 60);
        if (entityData.get(DATA_LEVEL) != residentLevel) entityData.set(DATA_LEVEL, residentLevel);
    }

    public void setResidentXp(int value) {
        residentXp = Math.max(0, value);
    }

    /** Writes the level-earned traits and the client-synced snapshot together. */
    public void setLevelTraits(List<ResidentTraits.Trait> traits) {
        // A null list is stored as empty.
        levelTraits = traits == null ? List.of() : traits;
        entityData.set(DATA_LEVEL_STATS, ResidentTraits.encode(levelTraits));
    }

    /** Rolls this villager's base traits exactly once, applies them, and
     * heals to the (possibly boosted) cap. */
    public void rollBaseTraits(RandomSource random) {
        // If traits were already rolled, even before a reload, they are left alone.
        if (baseTraitsRolled) return;
        baseTraits = ResidentTraits.roll(random);
        baseTraitsRolled = true;
        entityData.set(DATA_BASE_TRAITS, ResidentTraits.encode(baseTraits));
        // Trait effects are applied before healing, so setHealth uses the maximum health the
        // traits give.
        ResidentTraits.apply(this);
        setHealth(getMaxHealth());
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Only traders make ambient villager sounds.
        if (!getPersistentData().getBooleanOr("exfilcraft:trader", false)) return null;
        return super.getAmbientSound();
    }

    /**
     * Persistent flag that marks a plot resident; most of the hunger, sleep, armour and combat
     * rules below apply only when it is set.
     */
    private boolean isResidentServer() {
        return getPersistentData().getBooleanOr("exfilcraft:plotResident", false);
    }

    /**
     * Server-only tick: item and chest housekeeping runs for every plot villager, while trait
     * rolling, stats, retreat, raid goals and hunger run only for residents.
     */
    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel serverLevel)) return;
        // Closes an open chest once its hold time has passed.
        if (openChest != null && serverLevel.getGameTime() >= openChestUntil) closeChest();
        // The rod prop only stays in hand while it is being shown.
        if (isDisplayProp(getMainHandItem()) && serverLevel.getGameTime() > rodPropUntil)
            setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                    net.minecraft.world.item.ItemStack.EMPTY);
        // Returns a stowed weapon whenever the hand is empty again, for example after the prop is
        // cleared above.
        if (!stowedWeapon.isEmpty() && getMainHandItem().isEmpty()) restoreWeapon();
        // Stopping item use here lets the next line put the meal back in the same tick.
        if (mealInHand && isUsingItem() && !ResidentRetreat.mealAllowed(this)) stopUsingItem();
        if (mealInHand && !isUsingItem()) endUnfinishedMeal(serverLevel);
        // Away from the home level, traits are refreshed once every 20 ticks, offset by entity id.
        if (!ModDimensions.isHomeLevel(serverLevel.dimension()) && (tickCount + getId()) % 20 == 0)
            TraitAttributeHandler.refreshResident(this);
        if (!isResidentServer()) return;
        if (!baseTraitsRolled) rollBaseTraits(serverLevel.getRandom());
        // Every 40 ticks, offset by id, trait and profession stats are reapplied; for example, id
        // 5 refreshes at game times 35, 75 and 115.
        if ((serverLevel.getGameTime() + getId()) % PROFESSION_REFRESH_INTERVAL == 0L) {
            ResidentTraits.apply(this);
            ProfessionStats.apply(this);
        }
        ProfessionStats.clericTick(this, serverLevel);
        if (ModDimensions.isRaidLevel(serverLevel.dimension())) {
            // Stand still and face a player who is talking to her.
            MinecraftServer server = serverLevel.getServer();
            // The server may be null, which leaves talker null.
            ServerPlayer talker = server == null ? null : TraderController.talkingPlayer(server, serverLevel, this);
            if (talker != null) {
                getNavigation().stop();
                TraderController.faceToward(this, talker.getX(), talker.getZ());
            }
        }
        // Retreat state and home-target goals update before hunger, which runs last.
        ResidentRetreat.updateState(this);
        ResidentRaidGoals.tickHomeTarget(this);
        tickHunger(serverLevel);
    }

    /**
     * Hunger, saturation and exhaustion along the lines of the player's food
     * data: natural regeneration when fed, starvation damage when empty.
     */
    private void tickHunger(ServerLevel level) {
        // t adds the entity id, so the 20-tick checks of different villagers fall on different
        // ticks.
        long t = level.getGameTime() + getId();
        // The sleep clock runs every tick, before exhaustion is spent, so the deprivation factor
        // is current.
        tickSleepClock(level);
        if (t % 20L == 0L) {
            // Eats food lying within 1.5 blocks whenever she is not full.
            if (getHunger() < maxHunger()) tryEatNearbyFood();
            // Otherwise, below the seek threshold, she eats her carried food; beginMeal splits one
            // item off fieldFood.
            if (getHunger() < ResidentRetreat.mealBelow(this, FOOD_SEEK_HUNGER) && isEdible(fieldFood)
                    && ResidentRetreat.mealAllowed(this))
                beginMeal(fieldFood);
            // Only food lying on her own plot is chased.
            foodTarget = wantsToSeekFood() ? nearestFood(FOOD_SEEK_RANGE, this::onOwnPlot) : null;
        }
        ResidentLevels.gatherOrbs(level, this, t % 20L == 0L);
        tickWalkExhaustion();
        Difficulty difficulty = level.getDifficulty();
        // Each 4 points of exhaustion cost one point of saturation, or one hunger point once
        // saturation is empty; peaceful spares the hunger. Example: exhaustion 4.3 and saturation
        // 0.5 leave exhaustion 0.3 and saturation 0.
        if (this.exhaustionLevel > 4.0F) {
            this.exhaustionLevel -= 4.0F;
            if (this.saturationLevel > 0.0F) {
                this.saturationLevel = Math.max(this.saturationLevel - 1.0F, 0.0F);
            } else if (difficulty != Difficulty.PEACEFUL) {
                this.setHunger(this.getHunger() - 1);
            }
        }

        boolean naturalRegen = level.getGameRules().get(GameRules.NATURAL_HEALTH_REGENERATION);
        boolean hurt = this.getHealth() < this.getMaxHealth();
        int hunger = this.getHunger();
        // Fast regeneration at full hunger: every 10 ticks she heals up to 1 HP and pays the
        // saturation spent as exhaustion. With saturation 3 she heals 0.5 and adds 3 exhaustion
        // before scaling.
        if (naturalRegen && this.saturationLevel > 0.0F && hurt
                && hunger >= this.maxHunger()) {
            ++this.foodTickTimer;
            if (this.foodTickTimer >= 10) {
                float spent = Math.min(this.saturationLevel, 6.0F);
                this.heal(spent / 6.0F);
                this.addExhaustion(spent);
                this.foodTickTimer = 0;
            }
        } else if (naturalRegen && hunger >= FOOD_SEEK_HUNGER && hurt) {
            ++this.foodTickTimer;
            if (this.foodTickTimer >= 80) {
                this.heal(1.0F);
                this.addExhaustion(6.0F);
                this.foodTickTimer = 0;
            }
        } else if (hunger <= HUNGER_STAGE_SPENT) {
            ++this.foodTickTimer;
            if (this.foodTickTimer >= 80) {
                if (this.isAlive() && (this.getHealth() > 10.0F
                        || difficulty == Difficulty.HARD
                        || this.getHealth() > 1.0F && difficulty == Difficulty.NORMAL)) {
                    this.hurtServer(level, level.damageSources().starve(), 1.0F);
                }
                this.foodTickTimer = 0;
            }
        } else {
            this.foodTickTimer = 0;
        }

    }

    /**
     * Walking spends hunger: horizontal distance only, scaled by sleep
     * deprivation.
     */
    private void tickWalkExhaustion() {
        double x = getX();
        double z = getZ();
        if (lastWalkSet) {
            double dx = x - lastWalkX;
            double dz = z - lastWalkZ;
            // Only x and z count, so falling or climbing costs nothing. Example: 0.2 blocks in one
            // tick after two nights awake adds 0.1 × 0.2 × 3 = 0.06 before profession and level
            // scaling.
            double horiz = Math.sqrt(dx * dx + dz * dz);
            // Teleports are not walking.
            if (horiz > 0 && horiz < MAX_WALK_STEP)
                addExhaustion(WALK_EXHAUSTION_PER_METER * (float) horiz
                        * sleepDeprivationFactor());
        }
        lastWalkX = x;
        lastWalkZ = z;
        lastWalkSet = true;
    }

    /** Adds exhaustion scaled by profession and level appetite, capped at 40. */
    private void addExhaustion(float amount) {
        float scaled = amount * ProfessionStats.hungerDrainFactor(this)
                * ResidentLevels.appetiteFactor(residentLevel());
        // The 40 cap keeps long walks from building an endless debt; anything above 40 is dropped.
        exhaustionLevel = Math.min(exhaustionLevel + scaled, 40f);
    }

    /** Damage taken toward the next point of helmet wear. */
    private float helmetWearTally;

    /** Damage taken toward the next point of armour wear. */
    private float armorWearTally;

    /**
     * Body armour wear from damage, for residents only, and skipped when the hostile handler
     * spares combat wear; the tally carries over between hits.
     */
    protected void hurtArmor(DamageSource source, float damage) {
        if (!isResidentServer()) return;
        if (HomeHostileHandler.combatWearSpared(this)) return;
        armorWearTally = spendArmorWear(source, damage, armorWearTally,
                EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);
    }

    /**
     * Same as hurtArmor, but for the helmet alone, with its own tally.
     */
    protected void hurtHelmet(DamageSource source, float damage) {
        if (!isResidentServer()) return;
        if (HomeHostileHandler.combatWearSpared(this)) return;
        helmetWearTally = spendArmorWear(source, damage, helmetWearTally, EquipmentSlot.HEAD);
    }

    /**
     * Wears armour one durability point per configured amount of damage,
     * carrying the remainder in the tally. A non-positive setting uses
     * vanilla wear.
     */
    private float spendArmorWear(DamageSource source, float damage, float tally, EquipmentSlot... slots) {
        // Zero or negative damage leaves the tally unchanged.
        if (damage <= 0) return tally;
        float perPoint = com.renrito.exfilcraft.config.ExfilCraftConfig.RESIDENT_ARMOR_WEAR_PER_POINT.get().floatValue();
        if (perPoint <= 0) {
            doHurtEquipment(source, damage, slots);
            return 0f;
        }
        // Example with 2 damage per point: a 5-damage hit raises the tally to 5, wears 2 points
        // and keeps 1 for the next hit.
        tally += damage;
        int points = (int) (tally / perPoint);
        if (points <= 0) return tally;
        // Multiplying by four gives vanilla equipment wear enough damage for whole points, because
        // vanilla charges a quarter of the damage it is given.
        doHurtEquipment(source, points * 4f, slots);
        return tally - points * perPoint;
    }

    /**
     * Armour slots summed by displayDefence.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Weapon wear is added only when a resident lands a hit on a living target, after
        // vanilla's own hit handling.
        boolean hit = super.doHurtTarget(level, target);
        // Residents wear their weapon on a hit.
        if (hit && isResidentServer() && target instanceof LivingEntity victim)
            getWeaponItem().postHurtEnemy(victim, this);
        return hit;
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Wakes a sleeper before removal, on the server only, so the bed is released.
        if (this.isSleeping() && this.level() instanceof ServerLevel) {
            this.stopSleeping();
        }
        super.remove(reason);
        if (!(level() instanceof ServerLevel serverLevel)) return;
        // Drops cached trait-attribute data for this UUID on every server-side removal.
        TraitAttributeHandler.forget(getUUID());
        // A resident waiting on a hostile respawn stays on the roster.
        if (reason.shouldDestroy()
                && com.renrito.exfilcraft.dimension.PlotResidents.isResident(this)
                && !com.renrito.exfilcraft.dimension.HostileRespawn
                        .pending(serverLevel.getServer(), getUUID())) {
            // The vanish check runs before she is taken off the roster.
            reportIfVanished(serverLevel);
            com.renrito.exfilcraft.dimension.PlotResidents
                    .forget(serverLevel.getServer(), getUUID());
        }
    }

    /** Reports a resident that was removed without dying and without an expected removal. */
    private void reportIfVanished(ServerLevel level) {
        if (removalExpected || isDeadOrDying()) return;
        com.renrito.exfilcraft.villager.ResidentObituary.reportVanished(level.getServer(), this, level);
    }

    /** Set before a deliberate removal so it is not reported as a vanish. */
    private boolean removalExpected;

    /**
     * evict calls this before discard so that remove() sees the flag.
     */
    public void expectRemoval() { removalExpected = true; }

    /**
     * For residents the reach comes from the held item's attack range, or
     * WeaponReach.RESIDENT_DEFAULT when the item has none.
     */
    @Override
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        if (!isResidentServer()) return super.isWithinMeleeAttackRange(target);
        AttackRange range = getMainHandItem().get(DataComponents.ATTACK_RANGE);
        if (range == null) range = com.renrito.exfilcraft.item.WeaponReach.RESIDENT_DEFAULT;
        return range.isInRange(this, target.getHitbox(), 0.0);
    }

    @Override
    protected void doPush(Entity entity) {
        // Players in AFK mode do not push her.
        if (entity instanceof ServerPlayer player
                && ModAttachments.getAfkSettings(player).enabled) return;
        super.doPush(entity);
    }

    @Override
    public boolean isPushable() {
        // Sleepers cannot be pushed; together with keepInBed this holds them on the bed.
        return super.isPushable() && !this.isSleeping();
    }

    @Override
    public void aiStep() {
        // Advance the swing animation.
        updateSwingTime();
        super.aiStep();
        if (!(level() instanceof ServerLevel)) return;
        // Runs after movement, so any drift from this step is undone.
        keepInBed();
    }

    /** Keeps a sleeper on the bed she sleeps in. */
    private void keepInBed() {
        // Acts only while the bed block still stands and is a bed; if the bed is missing she stays
        // where she is.
        if (!isSleeping()) return;
        BlockPos bed = getSleepingPos().orElse(null);
        if (bed == null || !level().getBlockState(bed).isBed(level(), bed, this)) return;
        resetFallDistance();
        double x = bed.getX() + 0.5;
        double y = bed.getY() + 0.6875;
        double z = bed.getZ() + 0.5;
        // Snaps her back only when she is more than half a block off on some axis, and zeroes her
        // motion so she does not slide off again.
        if (Math.abs(getX() - x) < BED_ANCHOR_TOLERANCE
                && Math.abs(getY() - y) < BED_ANCHOR_TOLERANCE
                && Math.abs(getZ() - z) < BED_ANCHOR_TOLERANCE) return;
        setPos(x, y, z);
        setDeltaMovement(0.0, 0.0, 0.0);
    }

    /**
     * Records when something disturbed her; recentlyDisturbed compares against this time.
     */
    public void markDisturbed(ServerLevel level) {
        disturbedAt = level.getGameTime();
    }

    public void noteCombat() {
        combatAt = level().getGameTime();
    }

    /** True within {@link #COMBAT_HOLD_TICKS} of the last combat beat. */
    public boolean inCombat() {
        return combatAt != Long.MIN_VALUE && level().getGameTime() - combatAt <= COMBAT_HOLD_TICKS;
    }

    public @Nullable BlockPos nightBed() {
        return nightBed;
    }

    public void setNightBed(@Nullable BlockPos bed) {
        nightBed = bed == null ? null : bed.immutable();
    }

    /**
     * True for settleTicks ticks after markDisturbed; Long.MIN_VALUE means she was never
     * disturbed.
     */
    public boolean recentlyDisturbed(ServerLevel level, int settleTicks) {
        return disturbedAt != Long.MIN_VALUE && level.getGameTime() - disturbedAt < settleTicks;
    }

    /**
     * For residents, profession magic resistance is applied before vanilla damage. Hostile
     * attackers wake her, and a hit that lands costs exhaustion scaled by sleep deprivation.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        if (isResidentServer()) {
            damage = ProfessionStats.magicResist(this, source, damage);
        }
        // Hostiles wake her up.
        if (source.getEntity() instanceof Enemy) {
            markDisturbed(level);
            if (this.isSleeping()) {
                this.stopSleeping();
            }
        }
        boolean hurt = super.hurtServer(level, source, damage);
        if (hurt && isResidentServer()) {
            addExhaustion(source.getFoodExhaustion() * sleepDeprivationFactor());
        }
        return hurt;
    }

    /**
     * Counts nights spent awake: each new day adds one unless she is asleep,
     * in which case the count resets. Clock jumps only reset, never add.
     */
    private void tickSleepClock(ServerLevel level) {
        // Uses the level's clock rather than game time, so day changes follow the time of day.
        long clock = level.getDefaultClockTime();
        long day = Math.floorDiv(clock, DAY_LENGTH_TICKS);
        // A change of more than 1200 ticks since the last tick counts as a jump, for example a
        // time set from 1000 to 13000.
        boolean warped = dayIndexSeeded && Math.abs(clock - lastClockTime) > CLOCK_JUMP_TICKS;
        lastClockTime = clock;
        // The first tick after creation or load only seeds the day index.
        if (!dayIndexSeeded) {
            lastDayIndex = day;
            dayIndexSeeded = true;
        } else if (warped) {
            // A jump into a later day resets the streak if she is asleep, but never adds to it.
            if (day > lastDayIndex && this.isSleeping()) nightsAwake = 0;
            lastDayIndex = day;
        } else if (day > lastDayIndex) {
            if (this.isSleeping()) {
                nightsAwake = 0;
            } else if (nightsAwake < Integer.MAX_VALUE) {
                nightsAwake++;
            }
            lastDayIndex = day;
        } else if (day < lastDayIndex) {
            // The clock was set back; follow it.
            lastDayIndex = day;
        }
        // The synced stage is clamped at 3, so 5 nights awake shows as stage 3.
        int stage = Math.min(nightsAwake, MAX_TIREDNESS_STAGE);
        if (entityData.get(DATA_TIREDNESS) != stage) entityData.set(DATA_TIREDNESS, stage);
        boolean desperate = isResidentServer() && nightsAwake >= SLEEPLESS_NO_WORK;
        if (entityData.get(DATA_NEEDS_SLEEP) != desperate) entityData.set(DATA_NEEDS_SLEEP, desperate);
        tickSleepDamage(level, desperate);
        // The speed modifier is changed only when the streak changes; slowdownApplied starts at
        // -1, so the first tick always applies it.
        if (slowdownApplied != nightsAwake) {
            applySleeplessSlowdown();
            slowdownApplied = nightsAwake;
        }
    }

    /** Periodic starvation damage while desperate for sleep. */
    private void tickSleepDamage(ServerLevel level, boolean desperate) {
        // Leaving the desperate state clears the counter, so damage starts again a full interval
        // later.
        if (!desperate) {
            sleepDamageTicks = 0;
            return;
        }
        // Starvation damage every 2400 ticks, sent through hurtServer so the resident damage rules
        // apply.
        if (++sleepDamageTicks < SLEEP_DAMAGE_INTERVAL) return;
        sleepDamageTicks = 0;
        hurtServer(level, damageSources().starve(), SLEEP_DAMAGE);
    }

    /**
     * Keeps one movement-speed modifier under SLEEPLESS_MODIFIER, or none when the penalty is
     * zero.
     */
    private void applySleeplessSlowdown() {
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        float penalty = sleeplessSlowdown();
        if (penalty <= 0f) {
            if (speed.getModifier(SLEEPLESS_MODIFIER) != null)
                speed.removeModifier(SLEEPLESS_MODIFIER);
            return;
        }
        AttributeModifier existing = speed.getModifier(SLEEPLESS_MODIFIER);
        // Does not re-add the modifier when the existing one already holds -penalty.
        if (existing != null && Math.abs(existing.amount() + penalty) < 1.0e-5) return;
        speed.removeModifier(SLEEPLESS_MODIFIER);
        // Multiplies total speed by 1 - penalty; five nights awake give 0.3, so her speed drops to
        // 70%. The modifier is transient, so it is rebuilt after a load rather than saved.
        speed.addTransientModifier(new AttributeModifier(SLEEPLESS_MODIFIER, -penalty,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    private float sleeplessSlowdown() {
        if (!isResidentServer()) return 0f;
        // Non-residents never slow down; four nights give 15%, six give 50%, and seven or more
        // stay at 50%.
        if (nightsAwake >= SLEEPLESS_SLOWDOWN.length) return SLEEPLESS_SLOWDOWN_MAX;
        return SLEEPLESS_SLOWDOWN[Math.max(0, nightsAwake)];
    }

    /**
     * True for residents from the seventh night awake.
     */
    public boolean tooTiredToWork() {
        return isResidentServer() && nightsAwake >= SLEEPLESS_NO_WORK;
    }

    public int getNightsAwake() { return nightsAwake; }
    /**
     * Negative values are stored as 0.
     */
    public void setNightsAwake(int nights) { nightsAwake = Math.max(0, nights); }

    /**
     * Counts a dawn that passed while she was dead as a night awake, unless
     * the clock moved by more than the game time did (a clock jump).
     */
    public void chargeDawnWhileDead(ServerLevel level, long clockAtDeath, long gameTimeAtDeath) {
        // Example: she dies at clock 23000 and returns 2000 game ticks later at clock 25000; the
        // difference is 0, and day 0 becoming day 1 adds a night. If the clock moved more than
        // 1200 ticks away from the game time that passed, nothing is added.
        long clock = level.getDefaultClockTime();
        long waited = level.getServer().overworld().getGameTime() - gameTimeAtDeath;
        if (Math.abs(clock - clockAtDeath - waited) > CLOCK_JUMP_TICKS) return;
        if (Math.floorDiv(clock, DAY_LENGTH_TICKS) > Math.floorDiv(clockAtDeath, DAY_LENGTH_TICKS)
                && nightsAwake < Integer.MAX_VALUE)
            nightsAwake++;
    }

    /** Multiplier on spent exhaustion: one more per night awake, capped. */
    private float sleepDeprivationFactor() {
        // Zero nights gives 1, one night gives 2, and three or more give the cap of 4.
        float factor = 1f + nightsAwake * SLEEP_DEPRIVATION_PER_NIGHT;
        return Math.min(factor, SLEEP_DEPRIVATION_MAX_FACTOR);
    }

    /**
     * Cached station for a kind, or null when none was found at the last check.
     */
    public WorkSite.@Nullable Station getStation(WorkSite.Kind kind) {
        return stations[kind.ordinal()];
    }

    public long getStationCheckedAt(WorkSite.Kind kind) {
        return stationCheckedAt[kind.ordinal()];
    }

    /**
     * Stores the result and its check time together, so callers can decide when to look again.
     */
    public void setStation(WorkSite.Kind kind, WorkSite.@Nullable Station station, long now) {
        stations[kind.ordinal()] = station;
        stationCheckedAt[kind.ordinal()] = now;
    }

    public long getCastReadyAt() { return castReadyAt; }
    public void setCastReadyAt(long at) { castReadyAt = at; }

    public long getGatherReadyAt() { return gatherReadyAt; }
    public void setGatherReadyAt(long at) { gatherReadyAt = at; }

    /**
     * Atlas serial pairs: the drawn pair lasts only for the session, the paid pair is saved, and
     * each matches only when both serials equal the stored ones.
     */
    public boolean atlasDrawnFor(int overworldSerial, int phoenixSerial) {
        return atlasWindowDrawn == overworldSerial && atlasPhoenixDrawn == phoenixSerial;
    }

    public void setAtlasDrawnFor(int overworldSerial, int phoenixSerial) {
        atlasWindowDrawn = overworldSerial;
        atlasPhoenixDrawn = phoenixSerial;
    }

    public boolean atlasPaidFor(int overworldSerial, int phoenixSerial) {
        return atlasPaidWindow == overworldSerial && atlasPaidPhoenix == phoenixSerial;
    }

    public void setAtlasPaidFor(int overworldSerial, int phoenixSerial) {
        atlasPaidWindow = overworldSerial;
        atlasPaidPhoenix = phoenixSerial;
    }

    /**
     * Resets the drawn pair, so the next atlasDrawnFor check fails for any serials other than
     * Integer.MIN_VALUE.
     */
    public void clearAtlasDrawn() {
        atlasWindowDrawn = Integer.MIN_VALUE;
        atlasPhoenixDrawn = Integer.MIN_VALUE;
    }

    public @Nullable UUID getWorkTarget() { return workTarget; }

    /**
     * A different target restarts the chase count. Setting a target marks her as working, but
     * clearing it does not end the work; workIdle does that.
     */
    public void setWorkTarget(@Nullable UUID target) {
        if (!Objects.equals(target, workTarget)) chasePasses = 0;
        workTarget = target;
        working = target != null || working;
    }

    /** Ends the current work and waits until {@code nextLook} before looking again. */
    public void workIdle(long nextLook) {
        working = false;
        workTarget = null;
        chasePasses = 0;
        workStep = 0;
        workStepAt = Long.MIN_VALUE;
        workLookAt = nextLook;
    }

    /**
     * While working she may look at any time; when idle, only from workLookAt on.
     */
    public boolean workMayLook(long now) {
        return working || now >= workLookAt;
    }

    public int getWorkStep() { return workStep; }

    /** Advances the work step; never moves it back. */
    public void setWorkStep(int step) {
        // A lower or equal step is ignored; only workIdle resets the step to 0.
        if (step > workStep) {
            workStep = step;
            working = true;
        }
    }

    /**
     * True once the delay set by workStepTaken has passed; because workStepAt starts at
     * Long.MIN_VALUE, the first step is ready at once.
     */
    public boolean workStepReady(long now) {
        return now >= workStepAt;
    }

    /**
     * Schedules the next step that many ticks ahead and marks her as working.
     */
    public void workStepTaken(long now, int ticks) {
        workStepAt = now + ticks;
        working = true;
    }

    /**
     * Counts one chase pass; the 31st pass since the last target change or workIdle returns true.
     */
    public boolean chaseGivingUp() {
        return ++chasePasses > CHASE_GIVE_UP_PASSES;
    }

    /**
     * False while food seeking is paused after repeated unreachable chests.
     */
    public boolean mayLookForFood(long now) {
        return now >= foodRetryAt;
    }

    /**
     * True only for the one chest last marked unreachable, until its avoidance time passes.
     */
    public boolean foodChestAvoided(BlockPos pos, long now) {
        return badFoodChest != null && now < badFoodChestUntil && badFoodChest.equals(pos);
    }

    /** Avoids an unreachable food chest for a while; after repeated failures
     * stops looking for food for a while and reports it. */
    public void foodUnreachable(BlockPos pos, long now) {
        // Example: after three failures in a row with no foodReached between them, food seeking
        // pauses for 200 ticks and FOOD_UNREACHABLE is raised; the count then starts again.
        badFoodChest = pos.immutable();
        badFoodChestUntil = now + FOOD_GIVE_UP_TICKS;
        if (++foodFailures >= FOOD_FAILURES_BEFORE_QUITTING) {
            foodFailures = 0;
            foodRetryAt = now + FOOD_GIVE_UP_TICKS;
            setTrouble(Trouble.FOOD_UNREACHABLE);
        }
    }

    /**
     * Clears the failure count, so the next failure counts from one again; an active trouble is
     * left for clearFoodTrouble.
     */
    public void foodReached() {
        foodFailures = 0;
    }

    /** Records a note in the trace ring; a repeat of the last note bumps its count. */
    public void note(String what) {
        if (traceAt >= 0 && what.equals(trace[traceAt])) {
            traceCount[traceAt]++;
            return;
        }
        // Advances and overwrites the oldest slot once the ring is full; after 8 different notes,
        // the 9th lands at index 0.
        traceAt = (traceAt + 1) % TRACE_LENGTH;
        trace[traceAt] = what;
        traceCount[traceAt] = 1;
    }

    /** Recent notes, oldest first. */
    public List<String> recentNotes() {
        List<String> out = new ArrayList<>();
        if (traceAt < 0) return out;
        // Walks from the slot after the newest, which holds the oldest note or is empty, round to
        // the newest; repeats are printed as "note xN".
        for (int i = 1; i <= TRACE_LENGTH; i++) {
            int at = (traceAt + i) % TRACE_LENGTH;
            if (trace[at] != null)
                out.add(traceCount[at] > 1 ? trace[at] + " x" + traceCount[at] : trace[at]);
        }
        return out;
    }

    public FarmerWork.@Nullable Field getFarmField() { return farmField; }
    public void setFarmField(FarmerWork.@Nullable Field field) { farmField = field; }

    public boolean isFarmDelivering() { return farmDelivering; }

    /**
     * Tracks progress toward a target. After too many passes without getting
     * closer, the target is avoided for a while and true is returned.
     */
    public boolean walkingStuck(BlockPos target, long now) {
        // Distance is measured to the block centre at her own height, so vertical distance is
        // ignored.
        double away = Math.sqrt(distanceToSqr(target.getX() + 0.5, getY(), target.getZ() + 0.5));
        // A new target starts tracking fresh and never counts as stuck on its first pass.
        if (!target.equals(walkTarget)) {
            walkTarget = target.immutable();
            walkPasses = 0;
            walkClosest = away;
            return false;
        }
        // Progress counts only when she gets half a block closer than her best; for example, best
        // 10 and now 9.6 is still a failed pass.
        if (away < walkClosest - WALK_PROGRESS) {
            walkClosest = away;
            walkPasses = 0;
            return false;
        }
        // On the eighth failed pass the target is avoided for 400 ticks and tracking resets.
        if (++walkPasses < WALK_GIVE_UP_PASSES) return false;
        avoidTarget = target.immutable();
        avoidUntil = now + AVOID_TICKS;
        walkTarget = null;
        walkPasses = 0;
        // Every give-up from the third on since the last arrival raises JOB_UNREACHABLE, since the
        // count keeps rising until walkArrived clears it.
        if (++reachFailures >= REACH_FAILURES_BEFORE_WARNING) setTrouble(Trouble.JOB_UNREACHABLE);
        ExfilCraft.LOGGER.info("Plot villager {} controlled by {} at {},{},{} could not reach the {} at {},{},{} \u2014 skipping it for a while",
                getName().getString(), ownerLabel(), getBlockX(), getBlockY(), getBlockZ(),
                level().getBlockState(target).getBlock().getName().getString(),
                target.getX(), target.getY(), target.getZ());
        return true;
    }

    /** Name (or UUID when offline) of the owner of the home dimension she is in. */
    public String ownerLabel() {
        UUID owner = ModDimensions.homeOwner(level().dimension());
        // When the dimension has no home owner, the label is "nobody".
        if (owner == null) return "nobody";
        MinecraftServer server = level().getServer();
        ServerPlayer player = server == null ? null : server.getPlayerList().getPlayer(owner);
        return player != null ? player.getGameProfile().name() : owner.toString();
    }

    /** The avoided target's packed position, or Long.MIN_VALUE when none. */
    public long avoidedKey(long now) {
        return avoidTarget != null && now < avoidUntil ? avoidTarget.asLong() : Long.MIN_VALUE;
    }

    public boolean canAcceptPath() {
        // Paths are accepted only on the ground, in liquid or while riding.
        return onGround() || isInLiquid() || isPassenger();
    }

    /** True while on a climbable with the next path node below her. */
    public boolean descendingClimbable() {
        if (!onClimbable()) return false;
        Path path = getNavigation().getPath();
        // Only an unfinished path counts; with no path she is not descending.
        if (path != null && !path.isDone()) return path.getNextNodePos().getY() < getBlockY();
        return false;
    }

    /**
     * Clears walk tracking, the reach-failure count, a job trouble and any walk order; a food
     * trouble stays.
     */
    public void walkArrived() {
        walkTarget = null;
        walkPasses = 0;
        reachFailures = 0;
        if (trouble() == Trouble.JOB_UNREACHABLE) setTrouble(Trouble.NONE);
        walkOrderCleared();
    }

    /**
     * Tracks progress toward an ordered destination; true after too many
     * passes without getting closer (or, for a new destination, without
     * having moved).
     */
    public boolean walkOrderStuck(double x, double y, double z) {
        // Horizontal distance only, as in walkingStuck.
        double away = Math.sqrt(distanceToSqr(x, getY(), z));
        // A destination within one block of the last one on each axis counts as the same.
        boolean sameDest = orderSet && Math.abs(orderX - x) < 1.0 && Math.abs(orderY - y) < 1.0
                && Math.abs(orderZ - z) < 1.0;
        // A squared distance over 0.25 means she has moved more than half a block from where the
        // order started.
        boolean movedSince = !orderSet || distanceToSqr(orderFromX, orderFromY, orderFromZ) > 0.25;
        // A failed pass is either the same destination without getting half a block closer, or a
        // new destination while she is still within half a block of the start. A new destination
        // resets the best distance but keeps the start point.
        if (orderSet && (sameDest ? !(away < orderClosest - 0.5) : !movedSince)) {
            orderX = x;
            orderY = y;
            orderZ = z;
            if (!sameDest) orderClosest = away;
            // The 30th failed pass clears the order and returns true.
            if (++orderPasses < STUCK_WARP_PASSES) return false;
            walkOrderCleared();
            return true;
        }
        // On the first call, or after progress, tracking restarts from her current position.
        orderSet = true;
        orderX = x;
        orderY = y;
        orderZ = z;
        orderClosest = away;
        orderFromX = getX();
        orderFromY = getY();
        orderFromZ = getZ();
        orderPasses = 0;
        return false;
    }

    public void walkOrderCleared() {
        orderSet = false;
        orderPasses = 0;
    }

    public void walkOrderArrived(double reach) {
        // Clears the order once she is within reach of it; reach is in blocks and is compared
        // squared.
        if (orderSet && distanceToSqr(orderX, orderY, orderZ) <= reach * reach) walkOrderCleared();
    }

    /** True once she has stayed within a block of one spot for too long. */
    public boolean strollStalled(long now) {
        // While she stays within one block (squared distance at most 1) of the anchor, she counts
        // as stalled once 200 ticks pass; moving further sets a new anchor.
        if (strollStallSince != Long.MIN_VALUE
                && !(distanceToSqr(strollStallX, strollStallY, strollStallZ) > STROLL_STALL_PROGRESS))
            return now - strollStallSince >= STROLL_STALL_TICKS;
        strollSettled(now);
        return false;
    }

    public void strollSettled(long now) {
        strollStallSince = now;
        strollStallX = getX();
        strollStallY = getY();
        strollStallZ = getZ();
    }

    public boolean stowGivingUp() {
        // The 31st call since stowSettled returns true.
        return ++stowPasses > STOW_GIVE_UP_PASSES;
    }

    public void stowSettled() {
        stowPasses = 0;
    }

    public boolean supperGivingUp() {
        return ++supperPasses > SUPPER_GIVE_UP_PASSES;
    }

    public void supperSettled() {
        supperPasses = 0;
    }

    /**
     * Empties the main hand: a display prop is dropped from the slot, a weapon
     * is stowed. Anything else stays and the hand is not free.
     */
    public boolean freeHands() {
        ItemStack main = getMainHandItem();
        if (isDisplayProp(main)) {
            setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            return true;
        }
        // An empty hand is already free.
        if (main.isEmpty()) return true;
        // Only one weapon can be stowed; a second weapon stays in her hand.
        if (!stowedWeapon.isEmpty()) return false;
        // Anything that is not a weapon, such as food or a tool, is left in place and the hand
        // stays busy.
        if (!PlotVillagerEquipmentMenu.isWeapon(main)) return false;
        stowedWeapon = main.copy();
        setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        return true;
    }

    public int getCastBobberId() { return castBobberId; }
    public void setCastBobberId(int id) { castBobberId = id; }

    public static boolean isDisplayProp(ItemStack stack) {
        // Props carry DISPLAY_PROP set to true; tick removes them once rodPropUntil passes, and
        // dropAllEquipment skips them.
        return !stack.isEmpty() && stack.getOrDefault(ModDataComponents.DISPLAY_PROP.get(), false);
    }

    /** Puts a one-item copy of her job tool in her main hand as a prop for a short while. */
    public void showRodProp(long now) {
        // The hold time is extended on every call, even when a prop is already shown.
        rodPropUntil = now + 60L;
        ItemStack main = getMainHandItem();
        if (isDisplayProp(main)) return;
        // A weapon in hand is stowed first; anything else that cannot be freed cancels the prop.
        if (!main.isEmpty() && !freeHands()) return;
        if (!getMainHandItem().isEmpty()) return;
        ItemStack prop = getItemBySlot(PlotJobs.SLOT).copy();
        if (prop.isEmpty()) return;
        prop.setCount(1);
        prop.set(ModDataComponents.DISPLAY_PROP.get(), true);
        setItemSlot(EquipmentSlot.MAINHAND, prop);
    }

    /** Puts the stowed weapon back in hand, or drops it if the hand is taken. */
    public void restoreWeapon() {
        // If her hand is taken, the weapon is dropped instead; on the client nothing changes and
        // the weapon stays stowed.
        if (stowedWeapon.isEmpty()) return;
        if (getMainHandItem().isEmpty()) {
            setItemSlot(EquipmentSlot.MAINHAND, stowedWeapon);
        } else {
            if (!(level() instanceof ServerLevel server)) return;
            spawnAtLocation(server, stowedWeapon);
        }
        stowedWeapon = ItemStack.EMPTY;
    }

    /** Opens the container (closing any other) and keeps it open for a short while. */
    public void useChest(Container container, BlockPos pos, long now) {
        // Using the same chest again only extends the hold time, so startOpen is called once per
        // chest.
        if (openChest == null || !openChest.equals(pos)) {
            closeChest();
            container.startOpen(this);
            openChest = pos.immutable();
        }
        openChestUntil = now + CHEST_OPEN_TICKS;
    }

    public void closeChest() {
        if (openChest == null) return;
        if (level() instanceof ServerLevel server) {
            // stopOpen goes to the container found at the stored position; if none is found, the
            // field is simply cleared.
            Container container = WorkSite.chestContainer(server, openChest);
            if (container != null) container.stopOpen(this);
        }
        openChest = null;
    }

    /**
     * Called by the container's opener count to check whether she still has it open.
     */
    public boolean hasContainerOpen(ContainerOpenersCounter container, BlockPos pos) {
        if (openChest == null) return false;
        if (openChest.equals(pos)) return true;
        // The other half of an open double chest counts as open too.
        BlockState state = level().getBlockState(openChest);
        return state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE
                && ChestBlock.getConnectedBlockPos(openChest, state).equals(pos);
    }

    public double getContainerInteractionRange() {
        // Fixed reach of three blocks for containers.
        return 3.0;
    }

    public void setFarmDelivering(boolean delivering) {
        farmDelivering = delivering;
    }

    public void startGather(BlockPos bell, long until) {
        // Gathering to a bell cancels any summons.
        gatherPos = bell.immutable();
        gatherUntil = until;
        summoner = null;
    }

    public @Nullable BlockPos gatherTarget(long now) {
        // Expiry is checked when read: at or past gatherUntil the position is dropped and null is
        // returned.
        if (gatherPos != null && now >= gatherUntil) gatherPos = null;
        return gatherPos;
    }

    public void clearGather() {
        gatherPos = null;
    }

    public void startSummon(UUID player, long until) {
        // A summons cancels any gathering.
        summoner = player;
        summonUntil = until;
        gatherPos = null;
    }

    public @Nullable UUID summoner(long now) {
        if (summoner != null && now >= summonUntil) summoner = null;
        return summoner;
    }

    public void clearSummon() {
        summoner = null;
    }

    public int getTirednessStage() {
        return entityData.get(DATA_TIREDNESS);
    }

    /** Hunger stage 0..3, higher when emptier. */
    public static int hungerStage(int food) {
        // With these thresholds, 20 gives stage 0, 12 gives 1, 6 gives 2, and 0 or less gives 3.
        if (food <= HUNGER_STAGE_SPENT) return 3;
        if (food <= HUNGER_STAGE_EXHAUSTED) return 2;
        if (food <= HUNGER_STAGE_TIRED) return 1;
        return 0;
    }

    public boolean desperatelyNeedsSleep() {
        return entityData.get(DATA_NEEDS_SLEEP);
    }

    public boolean isRetreating() {
        return entityData.get(DATA_RETREATING);
    }

    public void setRetreating(boolean retreating) {
        if (isRetreating() != retreating) entityData.set(DATA_RETREATING, retreating);
    }

    public Trouble trouble() {
        // Decodes the synced ordinal; bad values read as NONE.
        return Trouble.byId(entityData.get(DATA_TROUBLE));
    }

    public boolean cannotFindFood() {
        // True for NO_FOOD and FOOD_UNREACHABLE.
        return trouble().starving();
    }

    /**
     * Sets the current trouble and reports it, at most once per notice
     * interval for the same trouble. A food trouble is not replaced by a
     * non-food one.
     */
    public void setTrouble(Trouble reason) {
        // If the same non-NONE trouble comes again, it falls through to the report throttle; NONE
        // again does nothing. A different trouble replaces the current one, unless a food trouble
        // would be replaced by a non-food one.
        Trouble current = trouble();
        if (reason == current) {
            if (reason == Trouble.NONE) return;
        } else {
            if (current.starving() && !reason.starving() && reason != Trouble.NONE) return;
            entityData.set(DATA_TROUBLE, reason.ordinal());
        }
        // Clearing resets the throttle, so a trouble raised again is reported at once.
        if (reason == Trouble.NONE) {
            troubleNoticeAt = 0L;
            return;
        }
        if (level() instanceof ServerLevel server) {
            long now = server.getGameTime();
            // A changed trouble is reported immediately; a repeat waits out the 6000-tick
            // interval.
            if (reason == current && now < troubleNoticeAt) return;
            troubleNoticeAt = now + TROUBLE_NOTICE_INTERVAL;
            ResidentObituary.reportTrouble(server.getServer(), this, server, reason);
        }
    }

    public void clearFoodTrouble() {
        // Clears food troubles only; a job trouble stays.
        if (trouble().starving()) setTrouble(Trouble.NONE);
    }

    /** Starts eating one item of food lying within reach. */
    private boolean tryEatNearbyFood() {
        ItemEntity item = nearestFood(FOOD_PICKUP_RANGE, e -> true);
        if (item == null) return false;
        ItemStack stack = item.getItem();
        // beginMeal splits one item from this copy, so the item entity's own stack is shrunk
        // separately once the meal has started.
        ItemStack bite = stack.copy();
        if (!beginMeal(bite)) return false;
        stack.shrink(1);
        // The item entity is removed when its last item is taken; otherwise it is updated with the
        // smaller stack.
        if (stack.isEmpty()) {
            item.discard();
        } else {
            item.setItem(stack);
        }
        return true;
    }

    /** Takes one item of the food into her main hand and starts eating it. */
    public boolean beginMeal(ItemStack stack) {
        // Refuses while she is using an item or already eating, for stacks without food, and when
        // her hand cannot be emptied.
        if (isUsingItem() || mealInHand) return false;
        if (stack.isEmpty() || stack.get(DataComponents.FOOD) == null) return false;
        if (!freeHands() || !getMainHandItem().isEmpty()) return false;
        // split(1) takes one item from the caller's stack, so passing fieldFood uses up her
        // carried supply.
        setItemSlot(EquipmentSlot.MAINHAND, stack.split(1));
        mealInHand = true;
        startUsingItem(InteractionHand.MAIN_HAND);
        return true;
    }

    public boolean isEating() {
        return mealInHand;
    }

    @Override
    protected void completeUsingItem() {
        // The used stack is copied first because vanilla completion may consume it.
        ItemStack eaten = getUseItem().copy();
        super.completeUsingItem();
        FoodProperties food = eaten.get(DataComponents.FOOD);
        if (mealInHand && food != null) {
            setHunger(getHunger() + food.nutrition());
            // Saturation is capped at the new hunger value, as in the player model: hunger 2 plus
            // nutrition 2 gives 4, and saturation 3 plus 2.4 = 5.4 is cut to 4.
            saturationLevel = Math.max(0f, Math.min(saturationLevel + food.saturation(), getHunger()));
            // Keep eating until full.
            eating = getHunger() < maxHunger();
        }
        // Always ends the meal state and returns a stowed weapon, even when the item was not food.
        mealInHand = false;
        restoreWeapon();
    }

    /** Puts an interrupted meal back into field food, or drops it. */
    private void endUnfinishedMeal(ServerLevel level) {
        mealInHand = false;
        ItemStack bite = getMainHandItem();
        if (!bite.isEmpty()) {
            setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            // A matching carried stack that is not yet full takes the bite back; an empty carried
            // stack becomes the bite; otherwise the bite is dropped.
            if (ItemStack.isSameItemSameComponents(fieldFood, bite)
                    && fieldFood.getCount() < fieldFood.getMaxStackSize()) {
                fieldFood.grow(bite.getCount());
            } else if (fieldFood.isEmpty()) {
                fieldFood = bite;
            } else {
                spawnAtLocation(level, bite);
            }
        }
        restoreWeapon();
    }

    public boolean isHungry() {
        // Public form of wantsToSeekFood.
        return wantsToSeekFood();
    }

    public static boolean edible(ItemStack stack) {
        return isEdible(stack);
    }

    private boolean wantsToSeekFood() {
        // Non-residents never seek food; while eating she goes on until full, otherwise she starts
        // looking below 18.
        if (!isResidentServer()) return false;
        return getHunger() < (eating ? maxHunger() : FOOD_SEEK_HUNGER);
    }

    public @Nullable ItemEntity foodTarget() {
        // Drops a target that is no longer alive or whose stack is empty.
        if (foodTarget != null && (!foodTarget.isAlive() || foodTarget.getItem().isEmpty())) foodTarget = null;
        return foodTarget;
    }

    private boolean onOwnPlot(ItemEntity item) {
        // Bounds are read as minX, maxX, minZ, maxZ, all inclusive; with no plot, no food counts.
        int[] bounds = TraderController.plotBounds(this);
        if (bounds == null) return false;
        int x = Mth.floor(item.getX());
        int z = Mth.floor(item.getZ());
        return x >= bounds[0] && x <= bounds[1] && z >= bounds[2] && z <= bounds[3];
    }

    public @Nullable ItemEntity nearestFood(double range, Predicate<ItemEntity> accept) {
        ItemEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // Searches her bounding box grown by range on every side, so the search area is a box, not
        // a sphere, and picks the nearest by squared distance.
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(range),
                PlotVillagerEntity::isEdible)) {
            if (!accept.test(item)) continue;
            double distance = distanceToSqr(item);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = item;
            }
        }
        return best;
    }

    private static boolean isEdible(ItemEntity item) {
        return item.isAlive() && isEdible(item.getItem());
    }

    private static boolean isEdible(ItemStack stack) {
        // Edible means any food item that is not in the raw meat, raw fish or food-poisoning tags.
        if (stack.isEmpty() || !stack.has(DataComponents.FOOD)) return false;
        for (TagKey<Item> refused : REFUSED_FOODS) {
            if (stack.is(refused)) return false;
        }
        return true;
    }

    /** Removes her from the plot, leaving her squad and dropping everything she carries. */
    public void evict(ServerLevel level) {
        // Order matters: the flag is set before discard so remove() does not report a vanish, and
        // her kit is dropped before she goes.
        expectRemoval();
        clearEnlistment(level.getServer());
        dropAllEquipment(level);
        discard();
    }

    private void dropAllEquipment(ServerLevel level) {
        // Drops copies, then empties each source, so no stack stays in a field or slot after it
        // has been dropped.
        if (!stowedWeapon.isEmpty()) {
            spawnAtLocation(level, stowedWeapon.copy());
            stowedWeapon = ItemStack.EMPTY;
        }
        if (!fieldFood.isEmpty()) {
            spawnAtLocation(level, fieldFood.copy());
            fieldFood = ItemStack.EMPTY;
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (stack.isEmpty()) continue;
            // Display props are never dropped.
            if (!isDisplayProp(stack)) spawnAtLocation(level, stack.copy());
            setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    private void clearEnlistment(@Nullable MinecraftServer server) {
        // Leaving the squad needs both the enlisted flag and a known owner.
        if (!isEnlisted() || server == null) return;
        UUID owner = ResidentSquad.ownerOf(this);
        if (owner != null) ResidentSquad.unenlist(server, owner, this);
    }

    @Override
    public void die(DamageSource cause) {
        // A resident that will respawn as a hostile keeps her kit.
        if (level() instanceof ServerLevel server && !HostileRespawn.qualifies(this, cause)) releaseKit(server);
        super.die(cause);
    }

    /**
     * Leaves the squad and drops everything, without removing her.
     */
    public void releaseKit(ServerLevel level) {
        clearEnlistment(level.getServer());
        dropAllEquipment(level);
    }

    /** Lightning sets her alight and hurts her, but does not convert her. */
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        // If the increment leaves the fire ticks at exactly 0, she is set alight for eight
        // seconds; lightning damage follows, and she is not converted.
        setRemainingFireTicks(getRemainingFireTicks() + 1);
        if (getRemainingFireTicks() == 0) igniteForSeconds(8f);
        hurtServer(level, damageSources().lightningBolt(), bolt.getDamage());
    }

    @Override
    public <T extends Mob> @Nullable T convertTo(EntityType<T> entityType, ConversionParams params,
            EntitySpawnReason spawnReason, ConversionParams.AfterConversion<T> afterConversion) {
        // Any conversion not started through convertDeliberately returns null, so nothing is
        // converted; a sanctioned one first takes her out of the squad and drops her kit.
        if (!sanctionedConversion) return null;
        if (!isRemoved() && level() instanceof ServerLevel server) {
            clearEnlistment(server.getServer());
            dropAllEquipment(server);
        }
        return super.convertTo(entityType, params, spawnReason, afterConversion);
    }

    /** The only way to convert her; {@link #convertTo} refuses otherwise. */
    public <T extends Mob> @Nullable T convertDeliberately(EntityType<T> entityType, ConversionParams params,
            EntitySpawnReason spawnReason, ConversionParams.AfterConversion<T> afterConversion) {
        // The finally block clears the flag even if conversion throws, so later conversions are
        // refused again.
        sanctionedConversion = true;
        try {
            return convertTo(entityType, params, spawnReason, afterConversion);
        } finally {
            sanctionedConversion = false;
        }
    }

    /** The weapon she fights with: the stowed one if any, else the main hand. */
    public static ItemStack fightingWeapon(LivingEntity entity) {
        if (entity instanceof PlotVillagerEntity pv && !pv.stowedWeapon.isEmpty()) return pv.stowedWeapon;
        return entity.getMainHandItem();
    }

    /**
     * Attack shown for any living entity: the weapon's attack-damage modifiers for the main hand
     * on a base of 1, rounded, plus profession and trait bonuses; a fisherman holding a trident
     * gets 4 more.
     */
    public static int displayAttack(LivingEntity entity) {
        ItemStack main = fightingWeapon(entity);
        // A weapon whose modifiers add 5 gives 6 before bonuses.
        double dmg = main.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY)
                .compute(Attributes.ATTACK_DAMAGE, BASE_ATTACK, EquipmentSlot.MAINHAND);
        int bonus = ProfessionStats.attackBonus(entity);
        bonus += ResidentTraits.attackBonus(entity);
        // Fishermen fight better with a trident.
        if (entity instanceof PlotVillagerEntity pv && ProfessionStats.isFisherman(pv) && main.is(Items.TRIDENT))
            bonus += 4;
        return (int) Math.round(dmg) + bonus;
    }

    public static int displayDefence(LivingEntity entity) {
        // Sums the armour modifiers of the four armour slots, each computed for its own slot,
        // rounds the total, then adds the profession, shield and trait bonuses.
        double armor = 0.0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack piece = entity.getItemBySlot(slot);
            armor += piece.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY)
                    .compute(Attributes.ARMOR, 0.0, slot);
        }
        return (int) Math.round(armor) + ProfessionStats.defenceBonus(entity)
                + ProfessionStats.shieldDefenceBonus(entity) + ResidentTraits.defenceBonus(entity);
    }
}
