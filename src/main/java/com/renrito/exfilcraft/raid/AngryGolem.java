package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.pathfinder.PathType;

/**
 * The Enraged Golem. Random chunks of a raid map are armed; a player entering
 * one spawns a roaming iron golem a few chunks away, which is then given the
 * enraged goals and stats from the config.
 */
public final class AngryGolem {

    /**
     * Persistent-data key that isAngry reads; it is set to true only by applyEnraged.
     */
    public static final String TAG = "exfilcraft:angry_golem";
    public static final String NAME = "Enraged Golem";
    /**
     * Persistent-data key set when spawnNear creates a golem, separate from TAG.
     */
    public static final String ROAMING = "exfilcraft:enraged_roaming";

    private AngryGolem() {}

    /** True if this golem has been turned hostile on a map. */
    public static boolean isAngry(IronGolem golem) {
        return golem.getPersistentData().getBooleanOr(TAG, false);
    }

    /** True if this golem is an enraged roamer on the open map. */
    public static boolean isRoaming(IronGolem golem) {
        return golem.getPersistentData().getBooleanOr(ROAMING, false);
    }

    /** Picks up to the configured number of random chunks around the map
     *  origin as golem spawn triggers. Runs once per raid. */
    public static void arm(ServerLevel raid, RaidData data) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        // Returns without setting the generated flag, so a map without overworld content is
        // checked again on every call.
        if (map == null || !map.overworldContent()) return;
        // Once generated, arm never runs again for this raid, even if nothing was armed.
        if (data.golemGenerated()) return;
        // A disabled feature still marks the raid as generated, so turning the option on mid-raid
        // arms nothing for this raid.
        if (!ExfilCraftConfig.ANGRY_GOLEM_ENABLED.get()) {
            data.setGolemGenerated(true);
            return;
        }
        int count = ExfilCraftConfig.ANGRY_GOLEM_MAX.get();
        if (count <= 0) {
            data.setGolemGenerated(true);
            return;
        }
        int[] origin = RaidManager.originForPublic(data, map);
        // Half the map width in chunks, at least 1. For example, mapSize 256 gives 128 / 16 = 8,
        // so offsets run from -8 to 8 around the origin chunk.
        int halfChunks = Math.max(1, (map.mapSize() / 2) / 16);
        // The shift converts block to chunk coordinates with floor rounding, so block -1 maps to
        // chunk -1, not 0.
        int ocx = origin[0] >> 4;
        int ocz = origin[1] >> 4;
        RandomSource rng = raid.getRandom();
        List<Long> armed = new ArrayList<>(count);
        // Picks may repeat. onEnterChunk removes every copy of a chunk at once, so a duplicate
        // still yields only one golem.
        for (int i = 0; i < count; i++) {
            int cx = ocx + rng.nextInt(halfChunks * 2 + 1) - halfChunks;
            int cz = ocz + rng.nextInt(halfChunks * 2 + 1) - halfChunks;
            armed.add(ChunkPos.pack(cx, cz));
        }
        data.setGolemArmedChunks(armed);
        data.setGolemGenerated(true);
    }

    /** Called by the entering-section handler when a player enters a chunk. If that chunk is
     *  armed, spawn the Enraged Golem a few chunks away from the player and
     *  remove this chunk from the pending set. */
    public static void onEnterChunk(ServerLevel raid, ServerPlayer player, RaidData data) {
        if (data.golemArmedChunks().isEmpty()) return;
        // The key is packed the same way as in arm, so values match with contains.
        long key = ChunkPos.pack(player.chunkPosition().x(), player.chunkPosition().z());
        if (!data.golemArmedChunks().contains(key)) return;
        // A failed spawn leaves the chunk armed, so entering it again retries.
        if (!spawnNear(raid, player)) return;
        List<Long> survivors = new ArrayList<>();
        for (long k : data.golemArmedChunks()) {
            if (k != key) survivors.add(k);
        }
        data.setGolemArmedChunks(survivors);
    }

    /** Places an Enraged Golem 3-4 chunks from {@code player} onto a dry column. */
    private static boolean spawnNear(ServerLevel raid, ServerPlayer player) {
        RandomSource rng = raid.getRandom();
        // 3-4 chunks (48-64 blocks) out from the player, random direction.
        double ang = rng.nextDouble() * Math.PI * 2.0;
        // Either 48 or 64 blocks.
        double dist = (3 + rng.nextInt(2)) * 16.0;
        // Rounded polar offset. For example, angle 0 at distance 48 lands 48 blocks east on x,
        // with z unchanged.
        int x = player.getBlockX() + (int) Math.round(Math.cos(ang) * dist);
        int z = player.getBlockZ() + (int) Math.round(Math.sin(ang) * dist);
        // Only spawns into an already loaded chunk. Otherwise it fails and the trigger stays
        // armed.
        if (!raid.hasChunk(x >> 4, z >> 4)) return false;
        BlockPos at = StructureGeometry.openColumnFloor(raid, x, z);
        // Tests the block under the floor position for fluid.
        if (!raid.getFluidState(at.below()).isEmpty()) {
            // The open-column floor sits over water; snap to the nearest dry
            // land instead.
            at = StructureGeometry.nearestDryLand(raid, at, 24);
            if (at == null) return false;
        }
        // The instanceof check also covers create returning null.
        if (EntityTypes.IRON_GOLEM.create(raid, EntitySpawnReason.EVENT)
                instanceof IronGolem golem) {
            golem.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                    rng.nextFloat() * 360F, 0);
            golem.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
            // Only the roaming marker is set here. The enraged goals, stats and TAG come from
            // applyEnraged.
            golem.getPersistentData().putBoolean(ROAMING, true);
            raid.addFreshEntity(golem);
            return true;
        }
        return false;
    }

    /** Strips village loyalty, arms the golem, and applies the enraged stats. */
    public static void applyEnraged(IronGolem golem) {
        // Drop village loyalty so it no longer behaves as a player-made guard.
        golem.setPlayerCreated(false);
        golem.getPersistentData().putBoolean(TAG, true);
        golem.setPersistenceRequired();
        // Both flags are overwritten with false on every call, not removed.
        golem.getPersistentData().putBoolean("exfilcraft:golem_jailed", false);
        golem.getPersistentData().putBoolean("exfilcraft:golem_escort", false);
        golem.setNoAi(false);

        // A golem with no custom name compares as null, so it is always renamed.
        if (!NAME.equals(golem.getCustomName() == null
                ? null : golem.getCustomName().getString())) {
            golem.setCustomName(Component.literal(NAME));
        }

        // Only enraged hostility — never targets a supplier.
        if (!hasTarget(golem, EnragedTargetGoal.class)) {
            golem.targetSelector.addGoal(1, new EnragedTargetGoal(golem));
        }
        // Lower priority numbers win: the break-out routine outranks the
        // sonic boom.
        if (!has(golem, GolemSonicBoomGoal.class)) {
            golem.goalSelector.addGoal(1, new GolemSonicBoomGoal(golem));
        }
        if (!has(golem, GolemBreakOutGoal.class)) {
            golem.goalSelector.addGoal(0, new GolemBreakOutGoal(golem));
        }

        // Allow pathing through fences/leaves so targets can't hide behind them.
        golem.setPathfindingMalus(PathType.FENCE, 0.0F);
        golem.setPathfindingMalus(PathType.LEAVES, 0.0F);

        // Apply stats on the base values.
        double cfgHealth = ExfilCraftConfig.ANGRY_GOLEM_HEALTH.get();
        AttributeInstance maxHp = golem.getAttribute(Attributes.MAX_HEALTH);
        // Only heal-to-full when the boosted base actually changes; otherwise
        // re-running this would refill the golem's HP every time.
        boolean freshBoost = maxHp == null || maxHp.getBaseValue() != cfgHealth;
        // Must run before setHealth, because health is clamped to the max health in effect at that
        // moment.
        setBase(golem, Attributes.MAX_HEALTH, cfgHealth);
        if (freshBoost) golem.setHealth(golem.getMaxHealth());
        setBase(golem, Attributes.ATTACK_DAMAGE, ExfilCraftConfig.ANGRY_GOLEM_DAMAGE.get());
        setBase(golem, Attributes.MOVEMENT_SPEED, 0.30);
        // Fully knockback-immune.
        setBase(golem, Attributes.KNOCKBACK_RESISTANCE, 1.0);
        // Wide hunting radius so a roaming golem still finds targets far out.
        setBase(golem, Attributes.FOLLOW_RANGE, 48.0);
    }

    /**
     * Target goal that aggros any visible {@link Mob} or player other than the
     * golem itself, and keeps {@link MasterSupplierEncounter suppliers} off its
     * target list.
     */
    private static final class EnragedTargetGoal extends NearestAttackableTargetGoal<LivingEntity> {
        EnragedTargetGoal(IronGolem golem) {
            // true requires line of sight to the target.
            super(golem, LivingEntity.class, true,
                    (target, level) -> target != golem
                            && (target instanceof Mob || target instanceof Player)
                            && !MasterSupplierEncounter.isSupplier(target));
        }
    }

    /**
     * Searches goalSelector only. Target goals are checked by hasTarget.
     */
    private static boolean has(IronGolem golem, Class<?> goal) {
        return golem.goalSelector.getAvailableGoals().stream()
                .anyMatch(g -> goal.isInstance(g.getGoal()));
    }

    private static boolean hasTarget(IronGolem golem, Class<?> goal) {
        return golem.targetSelector.getAvailableGoals().stream()
                .anyMatch(g -> goal.isInstance(g.getGoal()));
    }

    private static void setBase(IronGolem golem, Holder<Attribute> attr, double value) {
        AttributeInstance inst = golem.getAttribute(attr);
        // Attributes the golem lacks are skipped without error.
        if (inst != null) inst.setBaseValue(value);
    }

}
