package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.EndRewardChestBlockEntity;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerMetricsData;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.quest.QuestSignal;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.PowerParticleOption;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.DragonFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.EndSpikeFeature;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Owns the Ender Dragon fight in a world's End. Spawns the dragon once, keeps its chunk loaded,
 * drives a per-world boss bar, and—when the dragon dies—places the reward chest near the centre of
 * the island. Cheap when no dragon is tracked.
 */
public final class EndFight {
    private EndFight() {}

    /**
     * Per-world fight state, created on spawn or adoption and dropped when the dragon is gone or
     * the world is cleared.
     */
    private static final class FightState {
        private UUID dragonId;
        private final ServerBossEvent bar;
        /** Dragon-fight state attached to our dragon; refreshed to track the crystals. */
        private RaidDragonFight fight;
        /** Consecutive ticks the dragon has spent perched. */
        private int sittingTicks;
        /** Consecutive ticks the dragon has not moved in a landing or take-off phase. */
        private int stillTicks;
        /** Last sampled position, for the motion check. */
        private Vec3 lastPos;
        /** Ticks into the breath sweep; -1 when not breathing. */
        private int sweepTick = -1;
        /** Ticks until the next crystal refresh. */
        private int crystalScan;
        /** Ticks since the last wing buffet. */
        private int buffetTick;
        /** Ticks in the holding pattern since the last hunt pass. */
        private int strafeTick;
        /** Ticks spent in the current Frenzy dive. */
        private int diveTick;
        /** Point the dragon flies to for the fireball barrage, or null when not barraging. */
        private Vec3 barrageStation;
        /** Fireballs spat so far this salvo; -1 while approaching or when no barrage is running. */
        private int barrageShot = -1;
        /** Ticks spent approaching the station, then ticks since the last spit. */
        private int barrageTick;
        /** A health threshold was crossed; a barrage starts once the dragon is in its holding pattern. */
        private boolean barragePending;
        /** Lowest health tenth already seen, starting at 10; each drop queues a barrage. */
        private int lastHealthTenth = 10;
        /** Ticks since the last breath-trail cloud. */
        private int trailTick;
        /** Ticks counted towards the next crystal re-light. */
        private int relightTick;

        FightState(UUID dragonId, ServerBossEvent bar, RaidDragonFight fight) {
            this.dragonId = dragonId;
            this.bar = bar;
            this.fight = fight;
        }
    }

    /**
     * Memory only, keyed by dimension. After a restart, ensureBar rebuilds the entry from the
     * saved dragon.
     */
    private static final Map<ResourceKey<Level>, FightState> FIGHTS = new HashMap<>();

    /* ------------------------------------------------------------------------------------------
     * Attack-pattern tuning. Harder behaviour switches on as the dragon's health drops.
     * ---------------------------------------------------------------------------------------- */
    /** Ticks into the flaming phase before the breath sweep begins. */
    private static final int SWEEP_START_TICK = 12;
    /** Length of the sweep in ticks; after that the dragon stops turning. */
    private static final int SWEEP_TICKS = 80;
    /** Ticks between breath clouds mid-sweep. */
    private static final int SWEEP_CLOUD_INTERVAL = 8;
    /** Radius of a sweep breath cloud. */
    private static final float SWEEP_CLOUD_RADIUS = 4f;
    /** How long a sweep breath cloud lingers, in ticks. */
    private static final int SWEEP_CLOUD_DURATION = 120;
    /** Max ticks the dragon may hold a perch before it must take off again. */
    private static final int MAX_PERCH_TICKS = 600;
    /** Stuck-dragon watchdog: consecutive motionless ticks in a landing or take-off phase before a
     *  forced lift-off. */
    private static final int STUCK_TICKS = 200;
    /** Squared-movement threshold (blocks²/tick) under which the dragon counts as not moving. */
    private static final double STUCK_EPSILON_SQR = 0.01;
    /** Ticks between crystal refreshes of the fight state. */
    private static final int CRYSTAL_SCAN_INTERVAL = 40;
    /** Health fractions where the harder attack patterns wake up. */
    private static final float RESTLESS_HEALTH = 0.6f;
    private static final float FRENZY_HEALTH = 0.25f;
    /** Restless perch budget: half of MAX_PERCH_TICKS. */
    private static final int RESTLESS_PERCH_TICKS = 300;
    /** Ticks in the holding pattern between strafing passes while Restless. */
    private static final int RESTLESS_STRAFE_INTERVAL = 200;
    /** Ticks in the holding pattern between dives once Frenzied. */
    private static final int FRENZY_DIVE_INTERVAL = 60;
    /** Frenzied dives break off once the dragon is at most this many blocks above the ground. */
    private static final double DIVE_BREAKOFF_ALTITUDE = 18.0;
    /** A dive that hasn't broken off after this many ticks breaks off anyway. */
    private static final int DIVE_MAX_TICKS = 200;

    /** Ticks between wing buffets while perched. */
    private static final int BUFFET_INTERVAL = 100;

    /** Landing shockwave: hits every living entity in range except the dragon itself. */
    private static final double SLAM_RADIUS = 12.0;
    private static final float SLAM_DAMAGE = 8.0f; // 4 hearts
    private static final double SLAM_KNOCKBACK = 1.4;
    private static final double SLAM_LIFT = 0.55;
    /** Lighter wing buffet repeated while perched. */
    private static final double BUFFET_RADIUS = 10.0;
    private static final float BUFFET_DAMAGE = 3.0f; // 1.5 hearts
    private static final double BUFFET_KNOCKBACK = 1.1;
    private static final double BUFFET_LIFT = 0.42;

    /* Breath trail: during an attack run the dragon leaves breath clouds on the ground beneath it. */
    /** Ticks between trail clouds during an attack run. */
    private static final int TRAIL_INTERVAL = 20;
    private static final float TRAIL_CLOUD_RADIUS = 3.0f;
    private static final int TRAIL_CLOUD_DURATION = 60;
    /** No trail cloud while the dragon flies higher than this above the ground. */
    private static final double TRAIL_MAX_ALTITUDE = 24.0;

    /* Fireball barrage: each time health drops below another tenth, the dragon flies to a station
     * above the centre, hovers and spits fireballs at the players in range in turn. */
    /** Fireballs in one salvo. */
    private static final int BARRAGE_SHOTS = 8;
    /** Ticks between successive spits while hovering. */
    private static final int BARRAGE_SHOT_INTERVAL = 20;
    /** Never spit at a player farther than this. */
    private static final double BARRAGE_RANGE = 96.0;
    /** Station altitude (blocks) above the ground at the centre. */
    private static final int BARRAGE_STATION_HEIGHT = 24;
    /** Squared distance (10 blocks) at which the approach counts as having arrived. */
    private static final double BARRAGE_STATION_TOLERANCE_SQR = 100.0;
    /** Cap on the approach; once reached, the dragon hovers and fires wherever it is. */
    private static final int BARRAGE_APPROACH_TICKS = 200;

    /* Crystal re-light: a destroyed spike crystal near the dragon is put back after a while. */
    /** Ticks before a re-light is attempted. */
    private static final int CRYSTAL_RELIGHT_INTERVAL = 6000;
    /** Horizontal range from the dragon within which a spike can be re-lit. */
    private static final double CRYSTAL_RELIGHT_RANGE = 24.0;

    /** Persistent-data flag marking crystals placed by the re-light. */
    public static final String RELIT_TAG = "exfilcraft:relitCrystal";

    /** Column of the reward chest. */
    private static final int REWARD_X = 0;
    private static final int REWARD_Z = 4;

    /**
     * Spawns the dragon over the centre of the arena and starts tracking it with a boss bar, unless
     * the fight has already been spawned, in which case only the bar is rebuilt.
     */
    public static void onFirstDeploy(ServerLevel end, RaidData data) {
        // After a restart the dragon exists but nothing tracks it. If it already died, ensureBar
        // finds none and nothing is spawned again.
        if (data.endFightSpawned()) {
            ensureBar(end); // a dragon is already alive (restart)
            return;
        }
        EndArenaPillars.redress(end);
        EnderDragon dragon = EntityTypes.ENDER_DRAGON.create(end, EntitySpawnReason.EVENT);
        if (dragon == null) {
            ExfilCraft.LOGGER.warn("EndFight: failed to create ender dragon for {}", end.dimension().identifier());
            return;
        }
        // Centre origin, holding pattern.
        dragon.snapTo(0, 128, 0, dragon.getYRot(), dragon.getXRot());
        dragon.setFightOrigin(BlockPos.ZERO);
        dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
        // Keeps the dragon from despawning.
        dragon.setPersistenceRequired();
        end.addFreshEntity(dragon);

        RaidDragonFight fight = attachFight(end, dragon);
        ServerBossEvent bar = new ServerBossEvent(UUID.randomUUID(), Component.literal("Ender Dragon"),
                BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);
        bar.setProgress(1.0F);
        FIGHTS.put(end.dimension(), new FightState(dragon.getUUID(), bar, fight));
        // Set only after a successful spawn, so if creation failed, the next deploy tries again.
        data.setEndFightSpawned(true);
        ExfilCraft.LOGGER.info("EndFight: spawned ender dragon {} for {}", dragon.getUUID(), end.dimension().identifier());
    }

    /** Binds the dragon to a new fight state via {@code setDragonFight} and returns it. */
    private static RaidDragonFight attachFight(ServerLevel end, EnderDragon dragon) {
        // Each call makes a new fight state; any earlier one is no longer used by this class.
        RaidDragonFight fight = new RaidDragonFight(end, dragon.getUUID());
        dragon.setDragonFight(fight);
        return fight;
    }

    /** Called on each tick for the End. Cheap no-op when no dragon is tracked. */
    public static void tick(ServerLevel end) {
        FightState state = FIGHTS.get(end.dimension());
        if (state == null) {
            return;
        }
        Entity e = end.getEntity(state.dragonId);
        if (e instanceof EnderDragon dragon && dragon.isAlive()) {
            // Keep the dragon chunk loaded so it persists and stays visible.
            end.getChunkSource().addTicketWithRadius(TicketType.PORTAL, dragon.chunkPosition(), 3);
            ServerBossEvent bar = state.bar;
            float max = dragon.getMaxHealth();
            // A zero max health shows an empty bar instead of dividing by zero.
            bar.setProgress(max > 0.0F ? dragon.getHealth() / max : 0.0F);

            // crystalScan starts at 0, so the first tick refreshes at once and then every 40
            // ticks.
            if (--state.crystalScan <= 0) {
                state.crystalScan = CRYSTAL_SCAN_INTERVAL;
                state.fight.refreshCrystals(end);
            }
            tickBreathSweep(end, dragon, state);
            // A running barrage owns the dragon's phase; the other patterns only run without one.
            if (!tickFireballBarrage(end, dragon, state)) {
                tickBreathTrail(end, dragon, state);
                tickCrystalRelight(end, dragon, state);
                superviseDragon(end, dragon, state);
            }

            // Mirror the dragon bar to every player currently in the End.
            for (ServerPlayer p : List.copyOf(bar.getPlayers())) {
                if (p.level() != end) bar.removePlayer(p);
            }
            for (ServerPlayer p : end.getServer().getPlayerList().getPlayers()) {
                if (p.level() == end) bar.addPlayer(p);
            }
            return;
        }

        // Dragon gone from tracking. Is it truly dead, or just unloaded/unregistered?
        EnderDragon live = firstLiveDragon(end);
        // Returns without the reward; the next tick looks the dragon up under its new UUID.
        if (live != null) {
            // Alive but stale ref (e.g. chunk unloaded) — re-find it rather than dropping the reward.
            state.dragonId = live.getUUID();
            state.fight = attachFight(end, live); // a new dragon object needs its fight re-bound
            state.lastPos = null;                 // motion reference belongs to the old object
            return;
        }
        // Truly gone: drop the chest and clean up.
        spawnReward(end);
        state.bar.removeAllPlayers();
        FIGHTS.remove(end.dimension());
    }

    /* ------------------------------------------------------------------------------------------
     * The breath sweep: while the dragon sits flaming, it turns 4.5° of yaw per tick and plants a
     * breath cloud ahead of its head every SWEEP_CLOUD_INTERVAL ticks.
     * ---------------------------------------------------------------------------------------- */
    private static void tickBreathSweep(ServerLevel end, EnderDragon dragon, FightState state) {
        if (dragon.getPhaseManager().getCurrentPhase().getPhase() != EnderDragonPhase.SITTING_FLAMING) {
            state.sweepTick = -1; // cast finished (or interrupted) — reset for the next one
            return;
        }
        state.sweepTick++;
        // sweepTick is 0 on the first flaming tick, so turning begins on the 13th tick of the
        // phase.
        int t = state.sweepTick - SWEEP_START_TICK;
        if (t < 0 || t > SWEEP_TICKS) {
            return; // not started yet, or sweep already over
        }
        // The dragon turns while t runs from 0 to 80 inclusive. That is 81 steps of 4.5°, or
        // 364.5° in all.
        dragon.setYRot(Mth.wrapDegrees(dragon.getYRot() + 4.5f));
        // Clouds fall at t = 8, 16 … 80, ten per sweep.
        if (t > 0 && t % SWEEP_CLOUD_INTERVAL == 0) {
            spawnBreathCloud(end, dragon);
        }
    }

    /**
     * Plants a single breath cloud a little ahead of the dragon's head, on the first solid block
     * below it.
     */
    private static void spawnBreathCloud(ServerLevel end, EnderDragon dragon) {
        // Horizontal only, from body to head, so the cloud lands 2.5 blocks ahead of the head in
        // the direction it points.
        Vec3 look = new Vec3(dragon.head.getX() - dragon.getX(), 0.0, dragon.head.getZ() - dragon.getZ()).normalize();
        double x = dragon.head.getX() + look.x * 2.5;
        double z = dragon.head.getZ() + look.z * 2.5;
        double headY = dragon.head.getY(0.5);

        // Drop from head height to the first solid block below; if there is none down to the
        // bottom of the world, fall back to head height.
        double y = headY;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, y, z);
        // If the head itself is inside a block, the loop never runs and the cloud goes on top of
        // that block.
        while (end.isEmptyBlock(cursor)) {
            y -= 1.0;
            if (y < end.getMinY()) {
                y = headY;
                break;
            }
            cursor.set(x, y, z);
        }
        // floor(y) + 1 is the top face of the solid block found, so the cloud sits on it. In the
        // fallback it sits one block above the head's block.
        spawnCloud(end, dragon, x, Mth.floor(y) + 1.0, z, SWEEP_CLOUD_RADIUS, SWEEP_CLOUD_DURATION);
    }

    /** Spawns a dragon-breath cloud owned by the dragon; shared by the sweep and the trail. */
    private static void spawnCloud(ServerLevel end, EnderDragon dragon, double x, double y, double z,
            float radius, int duration) {
        AreaEffectCloud cloud = new AreaEffectCloud(end, x, y, z);
        cloud.setOwner(dragon);
        cloud.setRadius(radius);
        cloud.setDuration(duration);
        cloud.setCustomParticle(PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 1.0F));
        cloud.setPotionDurationScale(0.25F);
        cloud.addEffect(new MobEffectInstance(MobEffects.INSTANT_DAMAGE));
        end.addFreshEntity(cloud);
    }

    /* ------------------------------------------------------------------------------------------
     * The supervisor: perch time limit, perch shockwave and buffets, the Restless and Frenzy hunt
     * passes, and the stuck-dragon watchdog.
     * ---------------------------------------------------------------------------------------- */
    private static void superviseDragon(ServerLevel end, EnderDragon dragon, FightState state) {
        EnderDragonPhase<?> phase = dragon.getPhaseManager().getCurrentPhase().getPhase();
        if (phase == EnderDragonPhase.DYING) {
            // Death animation in progress: don't intervene, and reset the watch state.
            state.sittingTicks = 0;
            state.stillTicks = 0;
            state.lastPos = null;
            return;
        }
        float max = dragon.getMaxHealth();
        // A zero max health reads as full health here, so neither Restless nor Frenzy switches on.
        // The boss bar shows 0 in the same case.
        float health = max > 0.0F ? dragon.getHealth() / max : 1.0F;

        // HOVERING is left out so a hover, such as the barrage's, never spends the perch budget,
        // fires the landing shockwave or drives buffets.
        if (dragon.getPhaseManager().getCurrentPhase().isSitting() && phase != EnderDragonPhase.HOVERING) {
            if (health <= FRENZY_HEALTH) {
                // A Frenzied dragon doesn't perch.
                state.sittingTicks = 0;
                // A Frenzied dragon that lands is sent straight back out, either to strafe or to
                // the holding pattern.
                breakOff(end, dragon);
                return;
            }
            // Only the first perched tick fires the shockwave. Any tick off the perch resets the
            // count, so each landing gets exactly one.
            if (++state.sittingTicks == 1) {
                landingShockwave(end, dragon);
            }
            // Restless dragons take off sooner.
            if (state.sittingTicks > (health <= RESTLESS_HEALTH ? RESTLESS_PERCH_TICKS : MAX_PERCH_TICKS)) {
                state.sittingTicks = 0;
                state.buffetTick = 0;
                dragon.getPhaseManager().setPhase(EnderDragonPhase.TAKEOFF);
                return;
            }
            // buffetTick restarts at 0 with each landing, so the first buffet comes 100 ticks in.
            // That allows up to 6 buffets per full perch, or 3 when Restless.
            if (++state.buffetTick >= BUFFET_INTERVAL) {
                state.buffetTick = 0;
                wingBuffet(end, dragon);
            }
        } else {
            state.sittingTicks = 0;
            state.buffetTick = 0;
            if (health <= FRENZY_HEALTH
                    && (phase == EnderDragonPhase.LANDING_APPROACH || phase == EnderDragonPhase.LANDING)) {
                // Frenzy dive: break off once close to the ground, or after too long.
                state.diveTick++;
                int ground = end.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        dragon.getBlockX(), dragon.getBlockZ());
                // Over the void the heightmap sits at the bottom of the world, so low stays false
                // and only DIVE_MAX_TICKS ends the dive. Example: ground 60 and the dragon at Y 75
                // is 15 blocks up, within 18, so it breaks off.
                boolean low = ground > end.getMinY() + 1
                        && dragon.getY() - ground <= DIVE_BREAKOFF_ALTITUDE;
                if (low || state.diveTick >= DIVE_MAX_TICKS) {
                    state.diveTick = 0;
                    breakOff(end, dragon);
                    state.lastPos = null; // the phase change is ours — don't watchdog it
                }
                // Returning here also keeps the watchdog off for the whole Frenzy dive;
                // DIVE_MAX_TICKS takes its place.
                return;
            }
            state.diveTick = 0;
            // Hunt passes from the holding pattern once Restless.
            if (health <= RESTLESS_HEALTH && phase == EnderDragonPhase.HOLDING_PATTERN) {
                boolean frenzied = health <= FRENZY_HEALTH;
                // Counts consecutive holding-pattern ticks: a pass every 200 when Restless, every
                // 60 once Frenzied.
                if (++state.strafeTick >= (frenzied ? FRENZY_DIVE_INTERVAL : RESTLESS_STRAFE_INTERVAL)) {
                    state.strafeTick = 0;
                    // Frenzy dives towards the ground; Restless strafes the nearest player.
                    if (frenzied) {
                        // The landing approach serves as the dive. The Frenzy branch above breaks
                        // it off before the dragon lands.
                        dragon.getPhaseManager().setPhase(EnderDragonPhase.LANDING_APPROACH);
                    } else {
                        breakOff(end, dragon);
                    }
                    return;
                }
            } else {
                // Leaving the holding pattern restarts the count.
                state.strafeTick = 0;
            }
        }

        // Watchdog: a dragon that stops moving while landing or taking off gets lifted off.
        boolean unbounded = phase == EnderDragonPhase.LANDING
                        || phase == EnderDragonPhase.LANDING_APPROACH
                        || phase == EnderDragonPhase.TAKEOFF;
        Vec3 now = dragon.position();
        // lastPos is replaced every tick, so this measures movement per tick: under 0.1 blocks
        // (the square root of 0.01) counts as still. Lift-off comes on the 201st consecutive still
        // tick.
        if (unbounded && state.lastPos != null && now.distanceToSqr(state.lastPos) < STUCK_EPSILON_SQR) {
            if (++state.stillTicks > STUCK_TICKS) {
                liftOff(end, dragon, state, "motionless in " + phase + " for " + state.stillTicks + " ticks");
                return;
            }
        } else {
            state.stillTicks = 0;
        }
        state.lastPos = now;
    }

    /* ------------------------------------------------------------------------------------------
     * The fireball barrage: health thresholds queue it, the dragon charges to its station, then
     * hovers and spits at the eligible players in turn, re-read before every shot.
     * ---------------------------------------------------------------------------------------- */

    /**
     * Runs the barrage's state machine for this tick: approach the station, hover, spit, finish.
     * Returns {@code true} while the dragon is mid-barrage — the caller then skips its other
     * patterns so they can't change the phase under it.
     */
    private static boolean tickFireballBarrage(ServerLevel end, EnderDragon dragon, FightState state) {
        EnderDragonPhase<?> phase = dragon.getPhaseManager().getCurrentPhase().getPhase();
        if (phase == EnderDragonPhase.DYING) {
            clearBarrage(state);
            return false;
        }
        // Each drop below another tenth of health queues a barrage; it starts from the holding pattern.
        float max = dragon.getMaxHealth();
        float health = max > 0.0F ? dragon.getHealth() / max : 1.0F;
        // Rounding up turns each tenth into a band. Health 0.95 gives ceil(9.5) = 10 and queues
        // nothing, while 0.89 gives 9 and queues one barrage. The recorded tenth only ever falls,
        // so healing back over a line and dropping again never queues a second barrage. Crossing
        // several lines in one tick still queues just one.
        int tenth = (int) Math.ceil(health * 10.0f);
        if (tenth < state.lastHealthTenth) {
            state.lastHealthTenth = tenth;
            state.barragePending = true;
        }
        if (state.barrageStation == null) {
            if (!state.barragePending || phase != EnderDragonPhase.HOLDING_PATTERN) {
                return false;
            }
            // Checked before the queue is consumed. With nobody in range the barrage stays pending
            // and is tried again on the next holding-pattern tick.
            if (barrageTargets(end, dragon).isEmpty()) {
                return false; // nobody to aim at: stays queued
            }
            state.barragePending = false;
            state.barrageStation = barrageStation(end);
            state.barrageShot = -1;
            state.barrageTick = 0;
            // Use the charge phase to fly to the station.
            dragon.getPhaseManager().setPhase(EnderDragonPhase.CHARGING_PLAYER);
            dragon.getPhaseManager().getPhase(EnderDragonPhase.CHARGING_PLAYER)
                    .setTarget(state.barrageStation);
            end.playSound(null, dragon.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL,
                    dragon.getSoundSource(), 5.0F, 1.3F);
            return true;
        }
        if (state.barrageShot < 0) {
            // Approaching the station. If the charge was interrupted, requeue the barrage.
            if (phase != EnderDragonPhase.CHARGING_PLAYER) {
                cancelBarrage(state);
                return false;
            }
            state.barrageTick++;
            // Either arriving within 10 blocks of the station or spending 200 ticks on the
            // approach ends the flight. The hover then starts wherever the dragon is.
            if (state.barrageStation.distanceToSqr(dragon.position()) < BARRAGE_STATION_TOLERANCE_SQR
                    || state.barrageTick >= BARRAGE_APPROACH_TICKS) {
                state.barrageShot = 0;
                state.barrageTick = 0;
                dragon.getPhaseManager().setPhase(EnderDragonPhase.HOVERING);
            }
            return true;
        }
        // Hovering: pick the next target from the eligible pool, then spit on cadence.
        if (phase != EnderDragonPhase.HOVERING) {
            cancelBarrage(state); // knocked out of the hover
            return false;
        }
        List<ServerPlayer> targets = barrageTargets(end, dragon);
        // Losing every target ends the salvo for good. Unlike an interruption, it is not requeued.
        if (targets.isEmpty()) {
            endBarrage(dragon, state);
            return true;
        }
        // barrageShot only advances when a shot is fired, so the aim stays on one player through
        // the 20-tick wait and then moves on to the next. The pool is re-read every tick, so
        // players entering or leaving range shift which index each shot lands on.
        ServerPlayer target = targets.get(state.barrageShot % targets.size());
        faceTarget(dragon, target);
        // The first spit comes 20 ticks into the hover, so a full salvo of 8 shots hovers for 160
        // ticks.
        if (++state.barrageTick >= BARRAGE_SHOT_INTERVAL) {
            state.barrageTick = 0;
            spitFireball(end, dragon, target);
            if (++state.barrageShot >= BARRAGE_SHOTS) {
                endBarrage(dragon, state);
            }
        }
        return true;
    }

    /**
     * Living, non-spectator, non-creative players in the End within range of the dragon, sorted by
     * UUID so that successive calls rotate through them in a stable order.
     */
    private static List<ServerPlayer> barrageTargets(ServerLevel end, EnderDragon dragon) {
        List<ServerPlayer> out = new ArrayList<>();
        double r2 = BARRAGE_RANGE * BARRAGE_RANGE;
        for (ServerPlayer p : end.getServer().getPlayerList().getPlayers()) {
            if (p.level() != end || !p.isAlive() || p.isSpectator() || p.isCreative()) continue;
            if (p.distanceToSqr(dragon.position()) > r2) continue;
            out.add(p);
        }
        out.sort(Comparator.comparing(Entity::getUUID)); // deterministic rotation independent of list order
        return out;
    }

    /** Straight up from the centre, {@link #BARRAGE_STATION_HEIGHT} blocks over the ground. */
    private static Vec3 barrageStation(ServerLevel end) {
        end.getChunk(0, 0); // make sure the centre chunk is loaded before reading its heightmap
        int ground = end.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0);
        // A heightmap at or just above the world bottom means an empty column. The station then
        // hangs 24 blocks above sea level.
        if (ground <= end.getMinY() + 1) {
            ground = end.getSeaLevel(); // nothing solid at the centre: use sea level
        }
        return new Vec3(0.5, ground + BARRAGE_STATION_HEIGHT, 0.5);
    }

    /** Back to the holding pattern. */
    private static void endBarrage(EnderDragon dragon, FightState state) {
        clearBarrage(state);
        dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
    }

    /** The barrage was interrupted: keep it queued so it runs again later. */
    private static void cancelBarrage(FightState state) {
        clearBarrage(state);
        state.barragePending = true;
    }

    private static void clearBarrage(FightState state) {
        state.barrageStation = null;
        state.barrageShot = -1;
        state.barrageTick = 0;
    }

    /** Turns the dragon towards the target (the dragon's yaw points away from its head, hence 180°). */
    private static void faceTarget(EnderDragon dragon, ServerPlayer target) {
        double dx = target.getX() - dragon.getX();
        double dz = target.getZ() - dragon.getZ();
        dragon.setYRot(Mth.wrapDegrees((float) (180.0 - Mth.atan2(dx, dz) * (180.0 / Math.PI))));
    }

    /** Spits one dragon fireball from the head at the target, with the dragon's shoot sound. */
    private static void spitFireball(ServerLevel end, EnderDragon dragon, ServerPlayer target) {
        Vec3 view = dragon.getViewVector(1.0F);
        double sx = dragon.head.getX() - view.x;
        double sy = dragon.head.getY(0.5) + 0.5;
        double sz = dragon.head.getZ() - view.z;
        Vec3 dir = new Vec3(target.getX() - sx, target.getY(0.5) - sy, target.getZ() - sz);
        if (!dragon.isSilent()) {
            end.levelEvent(null, 1017, dragon.blockPosition(), 0);
        }
        DragonFireball ball = new DragonFireball(end, dragon, dir.normalize());
        ball.snapTo(sx, sy, sz, 0.0f, 0.0f);
        end.addFreshEntity(ball);
    }

    /** Strafes the nearest targetable player, or returns to the holding pattern if there is none. */
    private static void breakOff(ServerLevel end, EnderDragon dragon) {
        Player target = end.getNearestPlayer(STRAFE_TARGETING, dragon, dragon.getX(), dragon.getY(), dragon.getZ());
        if (target == null) {
            dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
            return;
        }
        dragon.getPhaseManager().setPhase(EnderDragonPhase.STRAFE_PLAYER);
        dragon.getPhaseManager().getPhase(EnderDragonPhase.STRAFE_PLAYER)
                .setTarget(target);
    }

    /** Combat targeting without a line-of-sight requirement. */
    private static final TargetingConditions STRAFE_TARGETING =
            TargetingConditions.forCombat().ignoreLineOfSight();

    /** Once per perch: a heavy shockwave on landing. */
    private static void landingShockwave(ServerLevel end, EnderDragon dragon) {
        pulse(end, dragon, SLAM_RADIUS, SLAM_DAMAGE, SLAM_KNOCKBACK, SLAM_LIFT);
        end.playSound(null, dragon.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL,
                dragon.getSoundSource(), 3.0F, 0.6F);
        end.sendParticles(ParticleTypes.EXPLOSION, dragon.getX(), dragon.getY(), dragon.getZ(),
                8, 2.0, 0.2, 2.0, 0.0);
    }

    /** Repeating wing buffet while perched, fired on the cadence kept by {@link #superviseDragon}. */
    private static void wingBuffet(ServerLevel end, EnderDragon dragon) {
        pulse(end, dragon, BUFFET_RADIUS, BUFFET_DAMAGE, BUFFET_KNOCKBACK, BUFFET_LIFT);
        end.playSound(null, dragon.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP,
                dragon.getSoundSource(), 3.0F, 0.7F);
    }

    /** Shared shockwave: damages every living entity but the dragon within the radius and pushes the
     *  ones it hurt away from the dragon, scaled by knockback resistance. */
    private static void pulse(ServerLevel end, EnderDragon dragon, double radius,
            float damage, double knockback, double lift) {
        DamageSource src = end.damageSources().mobAttack(dragon);
        double r2 = radius * radius;
        for (LivingEntity e : end.getEntitiesOfClass(LivingEntity.class,
                AABB.ofSize(dragon.position(), radius * 2.0, radius * 2.0, radius * 2.0), LivingEntity::isAlive)) {
            // The search box is a cube, so the distance test trims its corners (up to radius × √3
            // away) back to a sphere. The hurt call comes last, so only entities the damage
            // actually landed on are pushed.
            if (e == dragon || e.distanceToSqr(dragon.position()) > r2 || !e.hurtServer(end, src, damage)) {
                continue;
            }
            // Horizontal push away from the dragon, reduced by knockback resistance.
            double resist = e.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
            double dx = e.getX() - dragon.getX();
            double dz = e.getZ() - dragon.getZ();
            double len = Math.sqrt(dx * dx + dz * dz);
            // Directly under the dragon there is no outward direction, so the entity is only
            // lifted.
            if (len < 0.01) {
                dx = 0.0;
                dz = 0.0;
                len = 1.0;
            }
            // Full knockback resistance (1.0) cancels both the push and the lift. Example for the
            // slam: resistance 0.5 gives 0.7 outward and 0.275 upward.
            e.push((dx / len) * knockback * (1.0 - resist), lift * (1.0 - resist),
                    (dz / len) * knockback * (1.0 - resist));
            // Marks the velocity change so it is sent to the client.
            e.hurtMarked = true;
        }
    }

    /* ------------------------------------------------------------------------------------------
     * The breath trail: during an attack run, a breath cloud on the ground below the dragon every
     * TRAIL_INTERVAL ticks while it flies low enough.
     * ---------------------------------------------------------------------------------------- */
    private static void tickBreathTrail(ServerLevel end, EnderDragon dragon, FightState state) {
        EnderDragonPhase<?> phase = dragon.getPhaseManager().getCurrentPhase().getPhase();
        float max = dragon.getMaxHealth();
        float health = max > 0.0F ? dragon.getHealth() / max : 1.0F;
        boolean attackRun = phase == EnderDragonPhase.STRAFE_PLAYER
                || phase == EnderDragonPhase.CHARGING_PLAYER
                // Frenzy dives count as attack runs too.
                || (health <= FRENZY_HEALTH
                        && (phase == EnderDragonPhase.LANDING_APPROACH || phase == EnderDragonPhase.LANDING));
        if (!attackRun) {
            state.trailTick = 0;
            return;
        }
        // The first cloud comes 20 ticks into a run, and leaving the run resets the count.
        if (++state.trailTick < TRAIL_INTERVAL) {
            return;
        }
        state.trailTick = 0;
        int ground = end.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                dragon.getBlockX(), dragon.getBlockZ());
        if (ground <= end.getMinY() + 1) {
            return; // void below: nothing to scorch
        }
        if (dragon.getY() - ground > TRAIL_MAX_ALTITUDE) {
            return; // flying too high
        }
        // The heightmap gives the first free block above the surface, so the cloud sits on the
        // ground. Example: a dragon at Y 80 over ground 60 is 20 up, within 24, so a cloud is
        // laid.
        spawnCloud(end, dragon, dragon.getX(), ground, dragon.getZ(),
                TRAIL_CLOUD_RADIUS, TRAIL_CLOUD_DURATION);
    }

    /* ------------------------------------------------------------------------------------------
     * The crystal re-light: after CRYSTAL_RELIGHT_INTERVAL ticks, one spike within range of the
     * dragon that has no crystal on top gets a new one.
     * ---------------------------------------------------------------------------------------- */
    private static void tickCrystalRelight(ServerLevel end, EnderDragon dragon, FightState state) {
        // The counter stops at CRYSTAL_RELIGHT_INTERVAL and is reset only when a crystal is
        // placed. Once 6000 ticks have passed, the spike scan runs every tick until some empty
        // spike comes within range.
        if (state.relightTick < CRYSTAL_RELIGHT_INTERVAL) {
            state.relightTick++;
            return;
        }
        double r2 = CRYSTAL_RELIGHT_RANGE * CRYSTAL_RELIGHT_RANGE;
        for (EndSpikeFeature.EndSpike spike : EndSpikeFeature.getSpikesForLevel(end)) {
            double dx = dragon.getX() - (spike.getCenterX() + 0.5);
            double dz = dragon.getZ() - (spike.getCenterZ() + 0.5);
            // Distance is horizontal only. A spike counts as lit while any crystal stands in its
            // top box, whether re-lit or original.
            if (dx * dx + dz * dz > r2 || !end.getEntitiesOfClass(EndCrystal.class, spike.getTopBoundingBox()).isEmpty()) {
                continue;
            }
            EndCrystal crystal = EntityTypes.END_CRYSTAL.create(end, EntitySpawnReason.EVENT);
            if (crystal == null) {
                // The counter is not reset on failure, so the attempt repeats next tick.
                return;
            }
            // One block above the spike's top, centred on its column.
            crystal.snapTo(spike.getCenterX() + 0.5, spike.getHeight() + 1, spike.getCenterZ() + 0.5,
                    end.getRandom().nextFloat() * 360.0f, 0.0f);
            crystal.getPersistentData().putBoolean(RELIT_TAG, true);
            end.addFreshEntity(crystal);
            state.relightTick = 0;
            // Refreshed at once rather than waiting up to 40 ticks for the regular scan.
            state.fight.refreshCrystals(end);
            end.playSound(null, crystal.blockPosition(), SoundEvents.ENDER_EYE_LAUNCH,
                    dragon.getSoundSource(), 4.0F, 1.4F);
            return; // one crystal per re-light
        }
    }

    /**
     * Moves the stuck dragon up to at least 40 blocks above sea level, stops it and puts it back in
     * the holding pattern.
     */
    private static void liftOff(ServerLevel end, EnderDragon dragon, FightState state, String why) {
        // Never moves the dragon down; one already higher keeps its height.
        double y = Math.max(dragon.getY(), end.getSeaLevel() + 40.0);
        dragon.snapTo(dragon.getX(), y, dragon.getZ(), dragon.getYRot(), dragon.getXRot());
        dragon.setDeltaMovement(Vec3.ZERO);
        dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
        state.sittingTicks = 0;
        state.stillTicks = 0;
        state.sweepTick = -1; // abandon any sweep in progress
        state.lastPos = null;
        ExfilCraft.LOGGER.info("EndFight: returned dragon {} to the holding pattern ({}) in {}",
                dragon.getUUID(), why, end.dimension().identifier());
    }

    /** Places the reward chest on the surface near the centre and tells everyone in the End. */
    private static void spawnReward(ServerLevel end) {
        // >> 4 turns block coordinates into chunk coordinates: both 0 and 4 fall in chunk (0, 0).
        end.getChunk(REWARD_X >> 4, REWARD_Z >> 4); // ensure the column's chunk is loaded before reading its heightmap
        // The heightmap gives the first free block above the surface, so the chest stands on top
        // of it.
        int y = end.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, REWARD_X, REWARD_Z);
        BlockPos target = new BlockPos(REWARD_X, y, REWARD_Z);

        if (end.getBlockState(target).is(ModBlocks.END_REWARD_CHEST.get())) {
            return; // chest already placed — nothing more to do
        }
        end.setBlockAndUpdate(target, ModBlocks.END_REWARD_CHEST.get().defaultBlockState());
        // If the block entity is missing, the chest stays placed but is not marked eligible and
        // nobody is credited.
        if (!(end.getBlockEntity(target) instanceof EndRewardChestBlockEntity chest)) {
            ExfilCraft.LOGGER.warn("End reward: block entity missing at {}", target);
            return;
        }
        chest.setEligible(true);
        ExfilCraft.LOGGER.info("End reward chest placed at {} ({})", target, end.dimension().identifier());
        Component msg = Component.literal("The Ender Dragon has fallen. Claim your reward at the center.");
        // Everyone in the End hears of it; only players on the island get the kill credited.
        int islandR = ExfilCraftConfig.REBIRTH_DRAGON_ISLAND_RADIUS.get();
        double islandR2 = (double) islandR * islandR;
        for (ServerPlayer p : end.getServer().getPlayerList().getPlayers()) {
            if (p.level() != end) {
                continue;
            }
            p.sendSystemMessage(msg, false);
            // Horizontal distance from the centre, compared squared. The radius is widened to
            // double first so squaring it cannot overflow an int.
            if (p.getX() * p.getX() + p.getZ() * p.getZ() <= islandR2) {
                PlayerMetricsData metrics = ModAttachments.getMetrics(p);
                metrics.addDragonKill();
                metrics.addBossKill("ender_dragon");
                QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.ENDER_DRAGON, null, true));
            }
        }
    }

    /* ------------------------------------------------------------------------------------------
     * Recovery / lifecycle
     * ---------------------------------------------------------------------------------------- */

    /**
     * Adopts a live dragon as this world's tracked fight if none is tracked yet. Needed after a
     * server restart: the dragon is saved with the world but the tracking map is in memory only.
     */
    public static void ensureBar(ServerLevel end) {
        if (FIGHTS.containsKey(end.dimension())) {
            return;
        }
        EnderDragon dragon = firstLiveDragon(end);
        if (dragon == null) {
            return;
        }
        ServerBossEvent bar = new ServerBossEvent(
                UUID.randomUUID(), Component.literal("Ender Dragon"),
                BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);
        bar.setProgress(1.0F);
        FIGHTS.put(end.dimension(), new FightState(dragon.getUUID(), bar, attachFight(end, dragon)));
        ExfilCraft.LOGGER.info("EndFight: rebuilt boss bar for live dragon {} in {}",
                dragon.getUUID(), end.dimension().identifier());
    }

    /** First live dragon loaded in the End, or null. Searches a generous region around the centre. */
    private static EnderDragon firstLiveDragon(ServerLevel end) {
        for (EnderDragon d : end.getEntitiesOfClass(EnderDragon.class,
                new AABB(BlockPos.ZERO).inflate(2048))) {
            if (d.isAlive()) {
                return d;
            }
        }
        return null;
    }

    /** Drops all tracked fights and hides their bars (dragons persist in the save). */
    public static void clearAll() {
        for (FightState state : FIGHTS.values()) {
            state.bar.removeAllPlayers();
        }
        FIGHTS.clear();
    }

    /** Drop the tracked fight for one world and hide its bar (the dragon, if any, persists). */
    public static void clear(ServerLevel end) {
        FightState state = FIGHTS.remove(end.dimension());
        if (state != null) {
            state.bar.removeAllPlayers();
        }
    }
}
