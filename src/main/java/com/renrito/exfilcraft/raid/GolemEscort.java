package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionLeaderBanners;
import com.renrito.exfilcraft.faction.FactionPoints;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.squad.SquadManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GolemRandomStrollInVillageGoal;
import net.minecraft.world.entity.ai.goal.MoveBackToVillageGoal;
import net.minecraft.world.entity.ai.goal.OfferFlowerGoal;
import net.minecraft.world.entity.ai.goal.target.DefendVillageTargetGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.jspecify.annotations.Nullable;

/**
 * Iron golems in overworld raid levels.
 *
 * A jailed golem is staked (no AI) in a structure's captive cell anchor ({@link ContractSiteData} "golem")
 * once a player comes within {@value #TRIGGER_RADIUS} blocks. Towers instead get an escort: two pillager
 * guards spawn away from a freshly built cage, the lead guard leashes the golem and walks it to the cage,
 * where it is jailed. One tower per window holds a caged enraged golem that breaks out when a player
 * approaches.
 *
 * Freeing a jailed golem (or killing all of its guards) makes it an ally of the player: it follows them,
 * defends them and hunts creepers and enraged golems, but never attacks its owner's squad. An ally can
 * hand its owner a Golem Poppy once, and can be healed with iron ingots.
 */
public final class GolemEscort {

    /**
     * Set while a golem is being walked to its cell. It is cleared when the golem is jailed or
     * freed.
     */
    public static final String ESCORT_TAG = "exfilcraft:golem_escort";
    /** Caged and staked down plain - a statue, not an ally. */
    public static final String JAIL_TAG = "exfilcraft:golem_jailed";
    /** Freed and in the player's service; {@link #ALLY_OWNER} names who. */
    public static final String ALLY_TAG = "exfilcraft:golem_ally";
    /**
     * Holds the owner's UUID as a string. Empty or missing means an unowned ally.
     */
    private static final String ALLY_OWNER = "exfilcraft:golem_ally_owner";
    /** An ally adopted through {@link #adoptBrought} rather than rescued. */
    public static final String BROUGHT_TAG = "exfilcraft:golem_brought";
    /**
     * Once set it is never cleared here: each ally gives one poppy for life.
     */
    private static final String POPPY_GIVEN = "exfilcraft:golem_poppy_given";
    /**
     * An entity tag rather than persistent data; read by isEscortPillager.
     */
    private static final String ESCORT_PILLAGER_TAG = "exfilcraft:golem_escort_pillager";

    /** Player distance (blocks) within which a jail is armed or an escort launches. */
    private static final int TRIGGER_RADIUS = 40;
    /** Distance from the captive cell at which the escort spawns. */
    private static final int SPAWN_DIST = 22;
    /** Guards per escorted golem. A lead tugs the golem; the second walks beside them. */
    private static final int ESCORT_PILLAGERS = 2;
    /** Lead guard within this many blocks of the cell counts as "back in the pen". */
    private static final double ARRIVE_DIST = 3.0;
    private static final double ESCORT_SPEED = 0.9;
    private static final double ALLY_SPEED = 1.0;
    /** Stand this far off the player; pull in when further. */
    private static final double ALLY_STOP = 5.0;
    /** Target scan range of the owner-defense goal. */
    private static final double DEFEND_RANGE = 32.0;
    /** Radius within which a player may be picked as a golem's owner. */
    private static final double ADOPT_RANGE = 24.0;
    /** Ticks a live escort is given to reach its cell before it is jailed in place regardless. */
    private static final int LIFETIME = 3000;
    /** Run escort/ally/arming logic every N ticks. */
    private static final int TICK_EVERY = 3;

    private GolemEscort() {}

    /**
     * Keyed by dimension id. Each value list is walked and pruned only from tick.
     */
    private static final Map<String, List<Escort>> ESCORTS = new ConcurrentHashMap<>();

    private static final class Escort {
        final UUID golemId;
        final List<UUID> pillagers;
        final BlockPos cell;
        /**
         * Counts advanceEscorts passes since the escort started.
         */
        int ticks;
        Escort(UUID golemId, List<UUID> pillagers, BlockPos cell) {
            this.golemId = golemId;
            this.pillagers = pillagers;
            this.cell = cell;
        }
    }

    /**
     * Untagged golems read false for every flag.
     */
    public static boolean isEscortGolem(IronGolem g) { return g.getPersistentData().getBooleanOr(ESCORT_TAG, false); }
    /**
     * Cleared to false, not removed, when the golem is freed.
     */
    public static boolean isJailed(IronGolem g) { return g.getPersistentData().getBooleanOr(JAIL_TAG, false); }
    public static boolean isAlly(IronGolem g) { return g.getPersistentData().getBooleanOr(ALLY_TAG, false); }
    public static boolean isBrought(IronGolem g) { return g.getPersistentData().getBooleanOr(BROUGHT_TAG, false); }
    /** Any golem this class owns the life of: walking out, staked down, or at your side. */
    public static boolean isManaged(IronGolem g) { return isEscortGolem(g) || isJailed(g) || isAlly(g); }

    private static String key(ServerLevel raid) { return raid.dimension().identifier().toString(); }
    /**
     * x fills the high 32 bits and z the low 32; the mask stops a negative z from sign-extending
     * over x. For example, packed(1, -1) is 0x00000001FFFFFFFF, and (int) (k >> 32) and (int) k
     * recover 1 and -1.
     */
    private static long packed(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    /** World level teardown: drop this raid level's escort entries (ESCORTS is static). */
    public static void clearLevel(ServerLevel raid) {
        // ESCORTS is static and outlives the level object, so a torn-down level's entries would
        // otherwise linger.
        ESCORTS.remove(key(raid));
        // Clearing the trigger marks lets every tower and anchor fire again in the next window.
        GolemJailData.get(raid).clearEscortTriggered();
    }

    /** On a raid level reset, drop every jail record of an overworld-content map. */
    public static void onReset(ServerLevel raid) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        // Non-overworld maps keep no golem jails, so they are left alone.
        if (map == null || !map.overworldContent()) return;
        GolemJailData jd = GolemJailData.get(raid);
        ExfilCraft.LOGGER.info("Golem reset: dropping {} jail record(s)", jd.jails().size());
        jd.clearAll();
    }

    /**
     * Public lifecycle entry: runs only on overworld-content maps, every {@value #TICK_EVERY} ticks.
     */
    public static void tick(ServerLevel raid, RaidData data) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (map == null || !map.overworldContent()) return;
        // Everything below runs one pass per 3 game ticks. Counters kept per pass are scaled by
        // that.
        if (raid.getGameTime() % TICK_EVERY != 0) return;
        List<ServerPlayer> players = raid.players();
        releaseEnragedOnTrigger(raid, players);
        // Jail-arming and escort spawns need a player nearby: skip them outright on an empty raid.
        if (!players.isEmpty()) armGolemAnchors(raid, players);
        if (!players.isEmpty()) startEscortsOnApproach(raid, data, players);
        advanceEscorts(raid);
        tickAllies(raid);
    }

    /**
     * A caged enraged golem breaks free once a player comes within {@value #TRIGGER_RADIUS} blocks:
     * its cage is broken and an enraged golem is spawned at the cell column.
     */
    private static void releaseEnragedOnTrigger(ServerLevel raid, List<ServerPlayer> players) {
        // Iterate a copy: a released golem's record is removed mid-walk.
        GolemJailData jd = GolemJailData.get(raid);
        for (GolemJail j : new ArrayList<>(jd.jails())) {
            // Only enraged records wait for release. Plain jails hold a golem entity and are freed
            // by interaction.
            if (!j.enraged() || !anyPlayerNear(players, j.x(), j.z(), TRIGGER_RADIUS)) continue;
            BlockPos cell = new BlockPos(j.x(), j.y(), j.z());
            StructureGeometry.breakCaptiveCage(raid, cell);
            // Drop it onto its own marker square, centered.
            BlockPos spawnAt = StructureGeometry.openColumnFloor(raid, j.x(), j.z());
            if (EntityTypes.IRON_GOLEM.create(raid, EntitySpawnReason.EVENT) instanceof IronGolem g) {
                // The position is set before finalizeSpawn, and the enraged state is applied
                // before addFreshEntity, so the golem enters the world already enraged.
                g.snapTo(spawnAt.getX() + 0.5, spawnAt.getY(), spawnAt.getZ() + 0.5, raid.getRandom().nextFloat() * 360f, 0f);
                g.finalizeSpawn(raid, raid.getCurrentDifficultyAt(spawnAt), EntitySpawnReason.EVENT, null);
                AngryGolem.applyEnraged(g);
                raid.addFreshEntity(g);
            }
            // The record is dropped even when golem creation failed, so each enraged cell fires at
            // most once.
            jd.remove(j);
            ExfilCraft.LOGGER.info("Enraged golem broke free from its cell at {}", cell);
        }
    }

    /**
     * Stake a jailed golem straight into each structure's "golem" anchor cell once a player is first
     * within {@value #TRIGGER_RADIUS} blocks. Each anchor fires at most once per window.
     */
    private static void armGolemAnchors(ServerLevel raid, List<ServerPlayer> players) {
        // These are the structure-defined captive cells, independent of the tower roll.
        List<ContractSite> anchors = ContractSiteData.get(raid).sitesOfKind("golem");
        if (anchors.isEmpty()) return;
        GolemJailData jd = GolemJailData.get(raid);
        for (ContractSite cs : anchors) {
            long tk = packed(cs.x(), cs.z());
            // A tower key doubles as an anchor key here, so an anchor at a tower's exact x/z
            // shares its trigger mark.
            if (jd.escortTriggered(tk)) continue;
            // This tower already has a jail: skip, no duplicate.
            if (jailNear(raid, jd, cs.x(), cs.z())) { jd.addEscortTriggered(tk); continue; }
            // Like the tower path, an anchor without a player nearby stays unmarked and is
            // retried. Only the outcomes that decide this anchor for good mark it.
            if (!anyPlayerNear(players, cs.x(), cs.z(), TRIGGER_RADIUS)) continue; // arm only when a player is in range
            BlockPos cell = new BlockPos(cs.x(), cs.y(), cs.z());
            // The cell holds a prisoner: no golem here.
            if (PrisonerRescue.prisonerAtCell(RaidData.get(raid), cell)) { jd.addEscortTriggered(tk); continue; }
            // Force the anchor chunk loaded before spawning into it.
            raid.getChunk(cell.getX() >> 4, cell.getZ() >> 4);
            if (EntityTypes.IRON_GOLEM.create(raid, EntitySpawnReason.EVENT) instanceof IronGolem golem) {
                // snapTo FIRST so the position is set before finalizeSpawn.
                golem.snapTo(cell.getX() + 0.5, cell.getY(), cell.getZ() + 0.5, raid.getRandom().nextFloat() * 360f, 0f);
                golem.finalizeSpawn(raid, raid.getCurrentDifficultyAt(cell), EntitySpawnReason.EVENT, null);
                golem.setPlayerCreated(false);
                golem.setPersistenceRequired();
                golem.getNavigation().stop();
                // With no AI it stays a statue in the cell. vetoTarget also keeps it from picking
                // targets.
                golem.setNoAi(true);
                golem.getPersistentData().putBoolean(JAIL_TAG, true);
                raid.addFreshEntity(golem);
                jd.add(new GolemJail(cell.getX(), cell.getY(), cell.getZ(), false));
                jd.addEscortTriggered(tk);
                ExfilCraft.LOGGER.info("Golem jailed in a structure's own cell at {}", cell);
            }
        }
    }

    /**
     * Start an escort toward each tower's cell once a player is near it. Each tower fires at most once
     * per window; the window's enraged tower gets a caged enraged golem instead of an escort.
     */
    private static void startEscortsOnApproach(ServerLevel raid, RaidData data, List<ServerPlayer> players) {
        GolemJailData jd = GolemJailData.get(raid);
        for (WorldStructure ws : data.worldStructures()) {
            // Kind 2 marks towers, as in towerKeyFor.
            if (ws.kindOrdinal() != 2) continue;
            long tk = packed(ws.x(), ws.z());
            if (jd.escortTriggered(tk)) continue;
            // A tower this window did not roll a golem for never sends an escort. See towerGetsGolem.
            if (!towerGetsGolem(raid, ws.x(), ws.z())) { jd.addEscortTriggered(tk); continue; }
            // A tower that already jails a golem gets no second one.
            if (jailNear(raid, jd, ws.x(), ws.z())) { jd.addEscortTriggered(tk); continue; }
            // No trigger mark here: an out-of-range tower is re-checked on later passes until a
            // player arrives.
            if (!anyPlayerNear(players, ws.x(), ws.z(), TRIGGER_RADIUS)) continue;
            // Exactly one enraged golem per window: cage it now; it breaks free when a player approaches.
            if (tk == enragedTowerKey(raid, data)) {
                BlockPos cell = freeJailCellNear(raid, ws);
                StructureGeometry.buildCaptiveCage(raid, cell);
                jd.add(new GolemJail(cell.getX(), cell.getY(), cell.getZ(), true));
                ExfilCraft.LOGGER.info("Guaranteed enraged golem caged at tower ({},{})", ws.x(), ws.z());
                jd.addEscortTriggered(tk);
                continue;
            }
            startEscort(raid, ws);
            jd.addEscortTriggered(tk);
        }
    }

    /** The one enraged-guarding tower for this window, picked at random and cached. Long.MIN_VALUE if none. */
    private static long enragedTowerKey(ServerLevel raid, RaidData data) {
        GolemJailData jd = GolemJailData.get(raid);
        long picked = jd.enragedTower();
        // Long.MIN_VALUE means "not picked yet". With no golem tower this returns it again without
        // caching, so the scan repeats on the next call.
        if (picked != Long.MIN_VALUE) return picked;
        List<Long> candidates = new ArrayList<>();
        for (WorldStructure ws : data.worldStructures()) {
            if (ws.kindOrdinal() != 2) continue;
            // Only a tower that rolled a golem this window may hold its enraged one.
            if (!towerGetsGolem(raid, ws.x(), ws.z())) continue;
            candidates.add(packed(ws.x(), ws.z()));
        }
        if (candidates.isEmpty()) return Long.MIN_VALUE;
        picked = candidates.get(raid.getRandom().nextInt(candidates.size()));
        jd.setEnragedTower(picked);
        ExfilCraft.LOGGER.info("Enraged tower for this window: ({},{}) of {} golem tower(s)", (int) (picked >> 32), (int) picked, candidates.size());
        return picked;
    }

    /** Cell offsets tried, in order, when placing a jail around a tower. */
    private static final int[][] CELL_OFFSETS = {{4, 4}, {-4, 4}, {4, -4}, {-4, -4}, {7, 0}, {0, 7}, {-7, 0}, {0, -7}};
    private static final int OUTPOST_SPAN = 80;
    private static final int TOWER_MATCH_REACH = 96;
    /** Chebyshev radius around a jail's cell that no other jail may take. */
    private static final int CELL_CLAIM = 3;
    /** "No tower in range", as returned by {@link #towerKeyFor}. */
    private static final long NO_TOWER = Long.MIN_VALUE;

    /**
     * Where this tower's golem is caged: the first offset cell with no prisoner and no other jail,
     * else the first offset.
     */
    private static BlockPos freeJailCellNear(ServerLevel raid, WorldStructure tower) {
        RaidData data = RaidData.get(raid);
        GolemJailData.get(raid);
        for (int[] off : CELL_OFFSETS) {
            // Each offset is snapped to a ground floor near the tower's y before the claim checks.
            BlockPos cell = StructureGeometry.groundFloorNear(raid, tower.x() + off[0], tower.z() + off[1], tower.y());
            if (PrisonerRescue.prisonerAtCell(data, cell)) continue;
            if (cellClaimedByGolem(raid, cell)) continue;
            return cell;
        }
        // When all 8 offsets are taken, the first offset is reused even if it is claimed.
        return StructureGeometry.groundFloorNear(raid, tower.x() + 4, tower.z() + 4, tower.y());
    }

    private static void startEscort(ServerLevel raid, WorldStructure tower) {
        BlockPos cell = freeJailCellNear(raid, tower);
        // Build the jail cage now, before the escort arrives.
        StructureGeometry.buildCaptiveCage(raid, cell);
        // The escort spawns on a ring around the cell so it walks in.
        double ang = raid.getRandom().nextDouble() * Math.PI * 2.0;
        // The spawn point is on a 22-block ring around the cell. For example, at an angle of pi/4
        // both offsets are round(15.56) = 16 blocks.
        int sx = cell.getX() + (int) Math.round(Math.cos(ang) * SPAWN_DIST);
        int sz = cell.getZ() + (int) Math.round(Math.sin(ang) * SPAWN_DIST);
        // Force the spawn chunk loaded so the escort lands on the real ground.
        raid.getChunk(sx >> 4, sz >> 4);
        BlockPos start = StructureGeometry.openColumnFloor(raid, sx, sz);
        // The cage is already built when this returns, and the caller marks the tower triggered
        // either way, so a failed creation is not retried.
        if (!(EntityTypes.IRON_GOLEM.create(raid, EntitySpawnReason.EVENT) instanceof IronGolem golem)) return;
        golem.snapTo(start.getX() + 0.5, start.getY(), start.getZ() + 0.5, 0f, 0f);
        golem.finalizeSpawn(raid, raid.getCurrentDifficultyAt(start), EntitySpawnReason.EVENT, null);
        golem.setPlayerCreated(false);
        golem.setPersistenceRequired();
        golem.getPersistentData().putBoolean(ESCORT_TAG, true);
        raid.addFreshEntity(golem);
        // Guards flank the spawn, one block to each side.
        List<UUID> pillagers = new ArrayList<>();
        Pillager leadGuard = null;
        for (int i = 0; i < ESCORT_PILLAGERS; i++) {
            // The first guard goes one block east of the golem and the second one block west, each
            // on its own open column floor.
            BlockPos at = StructureGeometry.openColumnFloor(raid, start.getX() + (i == 0 ? 1 : -1), start.getZ());
            if (!(EntityTypes.PILLAGER.create(raid, EntitySpawnReason.EVENT) instanceof Pillager p)) continue;
            p.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0f, 0f);
            p.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
            p.setPersistenceRequired();
            p.addTag(ESCORT_PILLAGER_TAG);
            RaidMobTuning.applyNightStrength(p, raid);
            raid.addFreshEntity(p);
            StructureGeometry.relocateOffWater(raid, p, at);
            // The lead is the first guard that actually spawned. The leash and advanceEscorts both
            // treat list order as lead order.
            if (leadGuard == null) leadGuard = p;
            pillagers.add(p.getUUID());
        }
        // The lead guard leashes the golem and tugs it along.
        if (leadGuard != null) golem.setLeashedTo(leadGuard, true);
        // Escorts are kept in memory only; nothing here saves them with the level.
        ESCORTS.computeIfAbsent(key(raid), k -> new ArrayList<>()).add(new Escort(golem.getUUID(), pillagers, cell));
        ExfilCraft.LOGGER.info("Golem escort started toward tower ({},{}) -> cell {}", tower.x(), tower.z(), cell);
    }

    private static void advanceEscorts(ServerLevel raid) {
        List<Escort> escorts = ESCORTS.get(key(raid));
        if (escorts == null || escorts.isEmpty()) return;
        Iterator<Escort> it = escorts.iterator();
        while (it.hasNext()) {
            Escort e = it.next();
            // This counts passes, not game ticks. tick() only runs every TICK_EVERY (3) game
            // ticks, so LIFETIME 3000 is about 9000 game ticks, and "% 10" below fires every 30
            // game ticks.
            e.ticks++;
            // An entry whose golem cannot be resolved or is dead is simply dropped. No jail record
            // is written for it.
            if (!(raid.getEntity(e.golemId) instanceof IronGolem golem) || !golem.isAlive()) { it.remove(); continue; }
            // Resolve the live guards; re-bind the leash to the first live guard if it was lost.
            List<Mob> guards = new ArrayList<>();
            for (UUID id : e.pillagers) {
                if (raid.getEntity(id) instanceof Mob m && m.isAlive()) guards.add(m);
            }
            // This also covers an escort whose guards all failed to spawn. It was recorded with an
            // empty guard list, so it frees its golem on the first pass.
            if (guards.isEmpty()) { freeGolem(raid, golem, e.cell); it.remove(); continue; } // guards wiped: the golem goes free
            Mob lead = guards.get(0);
            // If the original lead died, the leash passes to the first surviving guard, but only
            // when nothing holds it now.
            if (golem.getLeashHolder() == null) golem.setLeashedTo(lead, true);

            double ldx = e.cell.getX() + 0.5 - lead.getX(), ldz = e.cell.getZ() + 0.5 - lead.getZ();
            // Arrival is measured from the lead guard to the cell centre, not from the golem. With
            // ARRIVE_DIST 3 the lead must be within 9 squared blocks, horizontally only.
            if (ldx * ldx + ldz * ldz <= ARRIVE_DIST * ARRIVE_DIST) {
                // The lead reached the cage with the golem on its leash: pen it here.
                jailGolem(raid, golem, e); it.remove(); continue;
            }
            // Guards walk to the cell; the golem follows the lead.
            for (Mob m : guards) {
                // Paths are refreshed when navigation finishes and on every tenth pass, so guards
                // keep re-aiming at the cell without re-pathing each pass.
                if (m.getNavigation().isDone() || e.ticks % 10 == 0)
                    m.getNavigation().moveTo(e.cell.getX() + 0.5, e.cell.getY(), e.cell.getZ() + 0.5, ESCORT_SPEED);
            }
            // The golem paths toward the lead's current position, not the cell. The leash and this
            // path keep it following.
            if (golem.getNavigation().isDone() || e.ticks % 10 == 0) golem.getNavigation().moveTo(lead.getX(), lead.getY(), lead.getZ(), ESCORT_SPEED);
            // An escort that runs out of time jails its golem in place.
            if (e.ticks > LIFETIME) { jailGolem(raid, golem, e); it.remove(); }
        }
    }

    /** The guards are dead: unleash the golem and make it an ally of the nearest player, if any. */
    private static void freeGolem(ServerLevel raid, IronGolem golem, BlockPos cell) {
        golem.removeLeash();
        CompoundTag pd = golem.getPersistentData();
        // The tag is cleared explicitly so vetoTarget stops blocking this golem's targeting.
        pd.putBoolean(ESCORT_TAG, false);
        pd.putBoolean(ALLY_TAG, true);
        // The owner must be within 24 blocks of the golem, in 3D. With nobody there the ally is
        // left unowned and gets no rescue rewards, and tickAllies later assigns it to whoever
        // comes near.
        ServerPlayer owner = nearestPlayer(raid, golem.blockPosition());
        if (owner != null) {
            pd.putString(ALLY_OWNER, owner.getUUID().toString());
        }
        // The flags are written before configureAlly and before rewards, so any code those calls
        // reach already sees an ally with its owner.
        configureAlly(golem);
        if (owner != null) {
            owner.sendSystemMessage(Component.literal("You freed the golem! It will fight at your side!"), true);
            onGolemRescued(owner, raid);
        }
    }

    /**
     * Everything a freed golem is worth to its liberator: the collector's activity, faction points,
     * the quest action, the metric, the trophy. Kept in one place for both paths that free a golem.
     */
    private static void onGolemRescued(ServerPlayer player, ServerLevel raid) {
        RaidRoundManager.addActivity(player, "golems", 1L);
        int pts = ExfilCraftConfig.FACTION_GOLEM_RESCUE_POINTS.get();
        // Zero or negative configured points skip faction scoring, but the other rewards still
        // apply.
        if (pts > 0) {
            Faction faction = Faction.byId(ModAttachments.get(player).faction);
            MinecraftServer server = raid.getServer();
            // A player without a faction still gets the activity, quest, metric and advancement.
            if (faction != null && server != null) {
                FactionPoints.add(server, faction, pts, player, "golems");
                FactionLeaderBanners.update(server);
            }
        }
        QuestManager.raidAction(player, "rescue_iron_golem");
        ModAttachments.getMetrics(player).addIronGolemFreed();
        Achievements.grant(player, "exfiltration/break_the_cage");
    }

    /**
     * The player interacted with a jailed golem: it stops being a statue and becomes their ally.
     *
     * @return true when the golem was jailed, so callers short-circuit.
     */
    public static boolean freeJailed(ServerPlayer player, IronGolem golem) {
        if (!isJailed(golem)) return false;
        // Off a ServerLevel the golem is left untouched but true is still returned, because it is
        // jailed and the caller should stop handling the interaction.
        if (!(golem.level() instanceof ServerLevel raid)) return true;
        golem.setNoAi(false);
        CompoundTag pd = golem.getPersistentData();
        pd.putBoolean(JAIL_TAG, false);
        pd.putBoolean(ALLY_TAG, true);
        pd.putString(ALLY_OWNER, player.getUUID().toString());
        configureAlly(golem);
        // Consume the jail record at the golem's cell.
        removeJailNear(raid, golem.blockPosition());
        player.sendSystemMessage(Component.literal("You broke the iron golem free. It'll fight at your side!"), true);
        onGolemRescued(player, raid);
        return true;
    }

    /**
     * Make a brought golem the player's ally: the same tame flags freeing sets, without the rescue
     * rewards. Refuses an angry or roaming golem.
     *
     * @return true when it is now yours.
     */
    public static boolean adoptBrought(ServerPlayer player, IronGolem golem) {
        // An existing ALLY_OWNER is overwritten below, so adopting moves the ally to this player.
        if (AngryGolem.isAngry(golem)
                || AngryGolem.isRoaming(golem)) {
            return false;
        }
        CompoundTag pd = golem.getPersistentData();
        pd.putBoolean(ALLY_TAG, true);
        pd.putBoolean(BROUGHT_TAG, true);
        pd.putString(ALLY_OWNER, player.getUUID().toString());
        // The same ally AI as a freed one.
        configureAlly(golem);
        return true;
    }

    /**
     * Jail a golem found standing in a cage: seal the cell floor, stake it and record the jail.
     * Skipped for prisoner cells, towers without a golem this window, and towers that already jail one.
     *
     * @return true when it was captured.
     */
    public static boolean tryJailNatural(ServerLevel raid, IronGolem golem) {
        // The checks run cheapest-first. Every rejection leaves the golem and the world untouched,
        // and the floor is sealed only after all of them pass.
        if (!isCagedIn(raid, golem.blockPosition())) return false;
        BlockPos cell = golem.blockPosition();
        // A prisoner's cage: don't seat a jailed golem on a prisoner cell.
        if (PrisonerRescue.prisonerAtCell(RaidData.get(raid), cell)) return false;
        // Only a tower that rolled a golem this window jails one. See towerGetsGolem.
        if (!towerGetsGolem(raid, cell.getX(), cell.getZ())) return false;
        // One jail per tower.
        if (jailNear(raid, GolemJailData.get(raid), cell.getX(), cell.getZ())) return false;
        sealCellFloor(raid, cell);
        golem.setPersistenceRequired();
        golem.getNavigation().stop();
        golem.setNoAi(true);
        golem.getPersistentData().putBoolean(JAIL_TAG, true);
        GolemJailData.get(raid).add(new GolemJail(cell.getX(), cell.getY(), cell.getZ(), false));
        ExfilCraft.LOGGER.info("Natural outpost golem caged + recorded at {}", cell);
        return true;
    }

    /** Whether this allay sits at an outpost cage. */
    public static boolean handleCagedAllay(ServerLevel raid, Allay allay) {
        if (!atOutpostCage(raid, allay.blockPosition())) {
            return false;
        }
        return true;
    }

    /**
     * Is this position at an outpost cage? True within 32 blocks of a tower, or with a dark-oak fence
     * in the loaded blocks nearby.
     */
    private static boolean atOutpostCage(ServerLevel raid, BlockPos a) {
        for (WorldStructure tw : RaidData.get(raid).worldStructures()) {
            if (tw.kindOrdinal() != 2) continue;
            int dx = tw.x() - a.getX(), dz = tw.z() - a.getZ();
            // Anywhere within 32 blocks of a tower counts, horizontally only.
            if (dx * dx + dz * dz <= 32 * 32) return true;
        }
        // The fallback scans 7x7 columns from 4 below to 1 above, 294 blocks, in loaded chunks
        // only.
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            for (int dy = -4; dy <= 1; dy++) {
                if (loadedBlockState(raid, a.offset(dx, dy, dz)).is(Blocks.DARK_OAK_FENCE)) return true;
            }
        }
        return false;
    }

    private static void sealCellFloor(ServerLevel raid, BlockPos captive) {
        // Footprint from the cage's own fences and logs; a 3x3 floor if none are loaded nearby.
        int minX = captive.getX(), maxX = captive.getX(), minZ = captive.getZ(), maxZ = captive.getZ();
        boolean found = false;
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            for (int dy = 0; dy <= 2; dy++) {
                BlockPos p = captive.offset(dx, dy, dz);
                // The cage footprint is the bounding box of dark-oak fences and logs in a 5x5
                // area, from the feet up to 2 above. Fences from x-2 to x+2 give a 5x5 floor of 25
                // planks.
                if (loadedBlockState(raid, p).is(Blocks.DARK_OAK_FENCE)
                        || loadedBlockState(raid, p).is(Blocks.DARK_OAK_LOG)) {
                    minX = Math.min(minX, p.getX()); maxX = Math.max(maxX, p.getX());
                    minZ = Math.min(minZ, p.getZ()); maxZ = Math.max(maxZ, p.getZ());
                    found = true;
                }
            }
        }
        // With no cage blocks loaded, the floor is 3x3 around the cell.
        if (!found) { minX = captive.getX() - 1; maxX = captive.getX() + 1; minZ = captive.getZ() - 1; maxZ = captive.getZ() + 1; }
        // Planks replace the layer directly under the golem's feet.
        int y = captive.getY() - 1;
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            BlockPos p = new BlockPos(x, y, z);
            // Planks go only into loaded chunks. Flag 2 sends the change to clients without
            // neighbour updates.
            if (raid.getChunkSource().getChunkNow(p.getX() >> 4, p.getZ() >> 4) != null)
                raid.setBlock(p, Blocks.DARK_OAK_PLANKS.defaultBlockState(), 2);
        }
    }

    /** Take the held poppy: once per golem, for its owner, outside a cage, while the flower pose is up. */
    public static boolean takePoppy(ServerPlayer player, IronGolem golem) {
        if (!isAlly(golem)) return false;
        if (!(golem.level() instanceof ServerLevel raid)) return false;
        CompoundTag pd = golem.getPersistentData();
        // This check runs before anything is given, and the flag is set before the inventory add,
        // so a full inventory still ends the poppy: it is dropped instead.
        if (pd.getBooleanOr(POPPY_GIVEN, false)) return false;
        // An unowned ally stores "", which never equals a UUID string, so nobody can take its
        // poppy until it has an owner.
        if (!player.getUUID().toString().equals(pd.getStringOr(ALLY_OWNER, ""))) return false;
        if (isCagedIn(raid, golem.blockPosition())) return false; // no poppy out of a cage
        // Only hand a poppy while the flower pose is raised.
        if (golem.getOfferFlowerTick() <= 0) return false;
        pd.putBoolean(POPPY_GIVEN, true);
        golem.offerFlower(false);
        ItemStack poppy = new ItemStack(ModItems.GOLEM_POPPY.get());
        if (!player.getInventory().add(poppy)) player.drop(poppy, false);
        player.sendSystemMessage(Component.literal("The golem hands you a Golem Poppy."), true);
        return true;
    }

    /**
     * Heal the golem by 25 with the held item, consuming one. Leaves the stack alone if the golem
     * is already at full health.
     *
     * @return true if it healed and consumed an item.
     */
    public static boolean healWithIngot(ServerPlayer player, IronGolem golem, InteractionHand hand) {
        // The held item is not checked here; the caller decides what heals. heal() caps at max
        // health.
        if (golem.getHealth() >= golem.getMaxHealth()) return false;
        golem.heal(25f);
        // The difference of two [0, 1) floats times 0.2 keeps the pitch in (0.8, 1.2), centred on
        // 1.0.
        float pitch = 1.0f + (golem.getRandom().nextFloat() - golem.getRandom().nextFloat()) * 0.2f;
        golem.level().playSound(null, golem.blockPosition(), SoundEvents.IRON_GOLEM_REPAIR,
                SoundSource.NEUTRAL, 1.0f, pitch);
        if (golem.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.HEART, golem.getX(), golem.getY() + golem.getBbHeight() * 0.7,
                    golem.getZ(), 4, 0.3, 0.3, 0.3, 0);
        }
        // One item is used up only after the heal has happened, which the full-health check above
        // guarantees.
        player.getItemInHand(hand).consume(1, player);
        return true;
    }

    /** Drop a jail record within a few blocks of the golem's cell (it has broken free). */
    private static void removeJailNear(ServerLevel raid, BlockPos pos) {
        GolemJailData jd = GolemJailData.get(raid);
        for (GolemJail j : new ArrayList<>(jd.jails())) {
            int dx = j.x() - pos.getX(), dz = j.z() - pos.getZ();
            // The limit is 3 blocks horizontally, 9 squared, and only the first match is dropped.
            if (dx * dx + dz * dz <= 9) { jd.remove(j); return; }
        }
    }

    private static void jailGolem(ServerLevel raid, IronGolem golem, Escort e) {
        golem.removeLeash();
        golem.getNavigation().stop();
        // Park the golem inside the captive cell.
        golem.snapTo(e.cell.getX() + 1.0, e.cell.getY(), e.cell.getZ() + 1.0, golem.getYRot(), 0f);
        golem.setNoAi(true);
        golem.getPersistentData().putBoolean(ESCORT_TAG, false);
        golem.getPersistentData().putBoolean(JAIL_TAG, true);
        // Guards standing in the cell are moved out of it.
        for (UUID id : e.pillagers) {
            if (raid.getEntity(id) instanceof Mob m && m.isAlive()) {
                evictFromCage(raid, e.cell, m);
            }
        }
        // The record makes this cell visible to jailNear and cellClaimedByGolem, so no later jail
        // lands on it.
        GolemJailData.get(raid).add(new GolemJail(e.cell.getX(), e.cell.getY(), e.cell.getZ(), false));
        ExfilCraft.LOGGER.info("Golem jailed at {}", e.cell);
    }

    /**
     * Keep a mob out of the captive cell: one standing inside the cage footprint is moved about four
     * blocks out from the cell, on the side it stands.
     */
    private static void evictFromCage(ServerLevel raid, BlockPos cell, Mob m) {
        double dx = m.getX() - (cell.getX() + 0.5), dz = m.getZ() - (cell.getZ() + 0.5);
        // The cell footprint is within 2.5 blocks of the cell centre on both axes, a 5x5 square.
        if (Math.abs(dx) > 2.5 || Math.abs(dz) > 2.5) return; // not in the cell footprint
        double len = Math.sqrt(dx * dx + dz * dz);
        // A mob exactly on the centre has no direction, so it is pushed along +x.
        double ux = len < 0.001 ? 1 : dx / len, uz = len < 0.001 ? 0 : dz / len;
        // For example, a mob at dx = 1, dz = 1 has unit vector (0.707, 0.707) and lands at cell +
        // (3, 3). A mob straight east lands at cell + (4, 0).
        BlockPos out = StructureGeometry.openColumnFloor(raid, cell.getX() + (int) Math.round(ux * 4),
                cell.getZ() + (int) Math.round(uz * 4));
        m.getNavigation().stop();
        m.snapTo(out.getX() + 0.5, out.getY(), out.getZ() + 0.5, m.getYRot(), 0f);
    }

    /**
     * Per-tick ally upkeep: re-apply the ally AI, claim an owner for an unowned ally, manage the
     * flower pose, and walk each ally back to its owner when it has drifted off.
     */
    private static void tickAllies(ServerLevel raid) {
        // The scan covers only loaded iron golems carrying ALLY_TAG.
        for (IronGolem g : raid.getEntities(EntityTypeTest.forClass(IronGolem.class), GolemEscort::isAlly)) {
            // Runs every ally every pass so a reload or respawn self-heals.
            configureAlly(g);
            CompoundTag pd = g.getPersistentData();
            String s = pd.getStringOr(ALLY_OWNER, "");
            // An ally without an owner is claimed by the nearest player.
            if (s.isEmpty()) {
                g.offerFlower(false);
                ServerPlayer near = nearestPlayer(raid, g.blockPosition());
                if (near != null) {
                    pd.putString(ALLY_OWNER, near.getUUID().toString());
                }
                continue;
            }
            ServerPlayer owner;
            // A malformed owner string makes this ally skip upkeep on every pass; its flower pose
            // is left as it was.
            try { owner = raid.getServer().getPlayerList().getPlayer(UUID.fromString(s)); }
            catch (IllegalArgumentException ex) { continue; }

            // An owner who is away keeps the ally idle; it neither follows nor claims a new owner.
            if (owner == null || owner.level() != raid) {
                // Owner offline / in another dimension: hold.
                g.offerFlower(false);
                continue;
            }
            // Flower pose: only while idle, out of combat, not in a cage, and before the poppy was taken.
            boolean fighting = g.getTarget() != null && g.getTarget().isAlive();
            boolean gavePoppy = pd.getBooleanOr(POPPY_GIVEN, false);
            boolean caged = isCagedIn(raid, g.blockPosition());
            // This is re-evaluated every pass, so the pose drops as soon as combat, damage, a cage
            // or a taken poppy applies.
            g.offerFlower(!caged && !fighting && g.hurtTime <= 0 && !gavePoppy);
            // A fighting ally keeps its combat path instead of being pulled back to its owner.
            if (fighting) continue;
            // Only re-steer once it has drifted off, and leave room to stand.
            double dx = owner.getX() - g.getX(), dz = owner.getZ() - g.getZ();
            double d2 = dx * dx + dz * dz;
            // Beyond 5 blocks, 25 squared, the ally re-paths when idle or every 30 game ticks. 30
            // is a multiple of TICK_EVERY, so every tenth pass hits it. Within 5 blocks it halts
            // so it doesn't crowd the owner.
            if (d2 > ALLY_STOP * ALLY_STOP) {
                if (g.getNavigation().isDone() || raid.getGameTime() % 30L == 0L)
                    g.getNavigation().moveTo(owner.getX(), owner.getY(), owner.getZ(), ALLY_SPEED);
            } else {
                g.getNavigation().stop();
            }
        }
    }

    /**
     * Give a freed golem its ally mind: drop the village-defense target goal and the village wander /
     * flower goals, clear stale anger, and add the enraged-golem, creeper and owner-defense target goals
     * plus a priority-1 hurt-by-target goal.
     */
    public static void configureAlly(IronGolem golem) {
        // In vanilla an iron golem marked player-created will not target players. Clearing it lets
        // DefendOwnerGoal take a hostile player who hurt the owner.
        golem.setPlayerCreated(false);
        golem.targetSelector.removeAllGoals(g -> g instanceof DefendVillageTargetGoal);
        // Stale anger is cleared only when there is no current target, so an ally that is
        // mid-fight keeps its foe through this per-pass call.
        if (golem.getTarget() == null) {
            golem.setPersistentAngerTarget(null);
            golem.setPersistentAngerEndTime(-1L);
        }
        // A freed golem keeps pace with its owner instead of walking back to a village.
        golem.goalSelector.removeAllGoals(g -> g instanceof MoveBackToVillageGoal
                || g instanceof GolemRandomStrollInVillageGoal
                || g instanceof OfferFlowerGoal);
        // Each goal is added only when absent, so calling this every pass never stacks duplicates.
        boolean hasHunt = golem.targetSelector.getAvailableGoals().stream()
                .anyMatch(w -> w.getGoal() instanceof HuntEnragedGoal);
        if (!hasHunt) golem.targetSelector.addGoal(2, new HuntEnragedGoal(golem));
        boolean hasCreeper = golem.targetSelector.getAvailableGoals().stream()
                .anyMatch(w -> w.getGoal() instanceof HuntCreeperGoal);
        if (!hasCreeper) golem.targetSelector.addGoal(3, new HuntCreeperGoal(golem));
        // Defend the owner: engage what attacks them.
        boolean hasDefend = golem.targetSelector.getAvailableGoals().stream()
                .anyMatch(w -> w.getGoal() instanceof DefendOwnerGoal);
        if (!hasDefend) golem.targetSelector.addGoal(2, new DefendOwnerGoal(golem));
        // Hurt-by-target at priority 1: an ally answers whatever hurts it first.
        boolean selfFirst = golem.targetSelector.getAvailableGoals().stream()
                .anyMatch(w -> w.getGoal() instanceof HurtByTargetGoal
                        && w.getPriority() == 1);
        // Any HurtByTargetGoal at another priority is removed and replaced, so exactly one remains
        // and it sits at priority 1, ahead of the priority 2 and 3 hunts.
        if (!selfFirst) {
            golem.targetSelector.removeAllGoals(g -> g instanceof HurtByTargetGoal);
            golem.targetSelector.addGoal(1, new HurtByTargetGoal(golem));
        }
    }

    /** Targets angry iron golems only. */
    private static final class HuntEnragedGoal extends NearestAttackableTargetGoal<IronGolem> {
        HuntEnragedGoal(IronGolem golem) {
            // mustSee is true, so only enraged golems in line of sight are taken.
            super(golem, IronGolem.class, true,
                    (t, l) -> t instanceof IronGolem ig && AngryGolem.isAngry(ig));
        }
    }

    /** Targets any creeper. */
    private static final class HuntCreeperGoal extends NearestAttackableTargetGoal<Creeper> {
        HuntCreeperGoal(IronGolem golem) { super(golem, Creeper.class, true); }
    }

    /**
     * Engage whatever is attacking the ally's owner (see {@link #attacksOwnerOf}), scanning out to
     * {@link #DEFEND_RANGE}.
     */
    private static final class DefendOwnerGoal extends NearestAttackableTargetGoal<LivingEntity> {
        DefendOwnerGoal(IronGolem golem) {
            // The randomInterval is 10, and mustSee and mustReach are false, so attackers of the
            // owner can be taken even out of sight or off-path.
            super(golem, LivingEntity.class, 10, false, false, (t, l) -> attacksOwnerOf(golem, t));
        }

        /**
         * The scan box is widened to DEFEND_RANGE, 32 blocks, in place of the golem's follow-range
         * attribute.
         */
        @Override protected double getFollowDistance() { return DEFEND_RANGE; }
    }

    /**
     * Is this entity attacking the golem's owner? A non-friendly player counts if it last hurt the
     * owner; an {@code Enemy} mob counts if it targets the owner or last hurt them.
     */
    private static boolean attacksOwnerOf(IronGolem golem, LivingEntity target) {
        ServerPlayer owner = ownerOf(golem);
        // This is false whenever the owner is offline, on another level or unowned, so an ally
        // with no present owner defends nobody.
        if (owner == null || target == owner) return false;
        if (target instanceof Player p) {
            // A player counts only as the owner's last attacker, and never if it is the owner's
            // squad.
            return !isFriendly(golem, p) && owner.getLastHurtByMob() == target;
        }
        // Only Enemy mobs count. Neutral mobs that hurt the owner are not engaged by this goal.
        if (target instanceof Mob m && target instanceof Enemy) {
            return m.getTarget() == owner || owner.getLastHurtByMob() == m;
        }
        return false;
    }

    /** A player is friendly to an ally only when it is the golem's owner or in the owner's squad. */
    public static boolean isFriendly(IronGolem golem, @Nullable Entity target) {
        if (target instanceof Player p) {
            UUID owner = allyOwner(golem);
            if (owner == null) return false;
            UUID id = p.getUUID();
            // Squad membership is resolved from the recorded owner UUID, so it works even while
            // the owner is offline.
            return owner.equals(id) || SquadManager.sameSquad(owner, id);
        }
        return false;
    }

    /** The owner recorded on this golem, or null if none or unparseable. */
    @Nullable
    public static UUID allyOwner(IronGolem golem) {
        String s = golem.getPersistentData().getStringOr(ALLY_OWNER, "");
        if (s.isEmpty()) return null;
        // A malformed owner string is treated like no owner.
        try { return UUID.fromString(s); } catch (IllegalArgumentException ignored) {}
        return null;
    }

    /** The ally's owner, still online and on this level. */
    @Nullable
    private static ServerPlayer ownerOf(IronGolem golem) {
        if (!(golem.level() instanceof ServerLevel raid)) return null;
        UUID id = allyOwner(golem);
        if (id == null) return null;
        ServerPlayer owner = raid.getServer().getPlayerList().getPlayer(id);
        // An owner who is online but in another dimension counts as absent.
        return owner != null && owner.level() == raid ? owner : null;
    }

    /**
     * Is there a dark-oak fence within two blocks around, at or one above the golem's feet, i.e. it is
     * standing in a cage? Unloaded blocks read as air.
     */
    private static boolean isCagedIn(ServerLevel raid, BlockPos pos) {
        // This scans a 5x5 area at feet and head level, 50 blocks. With the cage chunk unloaded it
        // reads as uncaged.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            for (int dy = 0; dy <= 1; dy++) {
                if (loadedBlockState(raid, pos.offset(dx, dy, dz)).is(Blocks.DARK_OAK_FENCE))
                    return true;
            }
        }
        return false;
    }

    /** Read a block only if its chunk is already loaded, else AIR (so presence checks never force-gen). */
    private static BlockState loadedBlockState(ServerLevel raid, BlockPos pos) {
        // getChunkNow returns null for a chunk that isn't loaded, and never loads or generates
        // one.
        LevelChunk c = raid.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return c != null ? c.getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    private static boolean anyPlayerNear(List<ServerPlayer> players, int x, int z, int r) {
        // The distance is horizontal only, to the block centre, with Y ignored. r = 40 gives a
        // limit of 1600 squared.
        double rr = (double) r * r;
        for (ServerPlayer p : players) {
            double dx = p.getX() - (x + 0.5), dz = p.getZ() - (z + 0.5);
            if (dx * dx + dz * dz <= rr) return true;
        }
        return false;
    }

    /**
     * Is there already a jail at this position's tower? A jail counts when it resolves to the same
     * tower key; with no tower in range, any jail within 80 blocks counts.
     */
    private static boolean jailNear(ServerLevel raid, GolemJailData jd, int x, int z) {
        long tower = towerKeyFor(raid, x, z);
        for (GolemJail j : jd.jails()) {
            // A jail counts when it resolves to the same tower, not when it sits near this point.
            // Cells 4 to 7 blocks from their tower map back to it unless another tower is closer.
            if (tower != NO_TOWER) {
                if (towerKeyFor(raid, j.x(), j.z()) == tower) return true;
            } else {
                int dx = j.x() - x, dz = j.z() - z;
                // With no tower in range, any jail within 80 blocks, 6400 squared, blocks a new
                // one.
                if (dx * dx + dz * dz <= 80 * 80) return true;
            }
        }
        return false;
    }

    /**
     * Does this tower hold a golem this window? A per-tower roll against the configured golem tower
     * fraction; positions with no tower in range always do.
     */
    public static boolean towerGetsGolem(ServerLevel raid, int x, int z) {
        long tower = towerKeyFor(raid, x, z);
        // A position with no tower within 96 blocks always holds a golem. Structure anchors away
        // from towers are never filtered out.
        if (tower == NO_TOWER) return true;
        // The configured fraction is clamped to [0, 1], so out-of-range values behave like 0 or 1
        // and take the early returns.
        float share = (float) Math.max(0.0,
                Math.min(1.0, ExfilCraftConfig.GOLEM_TOWER_FRACTION.get()));
        if (share >= 1.0f) return true;
        if (share <= 0.0f) return false;
        // This unpacks the tower key and rolls on the tower's own recorded x/z, not the query
        // point. Every position that resolves to one tower therefore feeds the same inputs to the
        // roll.
        int tx = (int) (tower >> 32), tz = (int) tower;
        return RaidRng.forPos(
                raid, -8306560040656099355L, tx, tz).nextFloat() < share;
    }

    /** Does a recorded jail already hold this cell (within {@value #CELL_CLAIM} blocks on every axis)? */
    public static boolean cellClaimedByGolem(ServerLevel raid, BlockPos cell) {
        for (GolemJail j : GolemJailData.get(raid).jails()) {
            // A box of 3 blocks on every axis, 7x7x7, around each recorded jail.
            if (Math.abs(j.x() - cell.getX()) <= CELL_CLAIM
                    && Math.abs(j.z() - cell.getZ()) <= CELL_CLAIM
                    && Math.abs(j.y() - cell.getY()) <= CELL_CLAIM) {
                return true;
            }
        }
        return false;
    }

    /**
     * The key of the nearest tower within 96 blocks (packed recorded x/z), or {@link #NO_TOWER} if none.
     */
    private static long towerKeyFor(ServerLevel raid, int x, int z) {
        RaidData data = RaidData.get(raid);
        long best = NO_TOWER; long bestDist = 96L * 96L;
        for (WorldStructure tw : data.worldStructures()) {
            if (tw.kindOrdinal() != 2) continue; // towers only
            long dx = tw.x() - x, dz = tw.z() - z;
            long d2 = dx * dx + dz * dz;
            // With "<=", a tie in distance goes to the later tower in the list. Anything farther
            // than 96 blocks, 9216 squared, is ignored.
            if (d2 <= bestDist) { bestDist = d2; best = packed(tw.x(), tw.z()); }
        }
        return best;
    }

    private static ServerPlayer nearestPlayer(ServerLevel raid, BlockPos pos) {
        // The limit is strictly under 24 blocks, 576 squared, measured in 3D from the block's
        // centre.
        ServerPlayer best = null; double bd = 24 * 24.0;
        for (ServerPlayer p : raid.players()) {
            double d = p.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            // With "<", an equal distance keeps the earlier player in raid.players().
            if (d < bd) { bd = d; best = p; }
        }
        return best;
    }

    /** Escorted and jailed golems never pick targets. */
    public static boolean vetoTarget(LivingEntity attacker) {
        // Only escorted and jailed golems are blocked. Allies and untagged golems target normally.
        return attacker instanceof IronGolem g && (isEscortGolem(g) || isJailed(g));
    }

    /** Whether this entity is one of the pillagers escorting a golem. */
    public static boolean isEscortPillager(Entity e) {
        // Escort guards carry an entity tag, not persistent data like the golem flags.
        return e.entityTags().contains(ESCORT_PILLAGER_TAG);
    }

    /** Map overlay: live escorted golems and jailed / enraged golems within the snapshot window. */
    public static void appendMarkers(ServerLevel raid, int ox, int oz, int half,
                                     List<RaidSnapshotPayload.PoiView> pois) {
        List<Escort> escorts = ESCORTS.get(key(raid));
        if (escorts != null) {
            for (Escort e : escorts) {
                if (!(raid.getEntity(e.golemId) instanceof IronGolem g) || !g.isAlive()) continue;
                // Marker coordinates are relative to the snapshot origin and dropped outside the
                // square of half-width half.
                int x = g.getBlockX() - ox, z = g.getBlockZ() - oz;
                if (Math.abs(x) > half || Math.abs(z) > half) continue;
                pois.add(new RaidSnapshotPayload.PoiView(
                        x, z, g.getBlockY(), "Golem Escort", 0xFFB0C4DE));
            }
        }
        for (GolemJail j : GolemJailData.get(raid).jails()) {
            int x = j.x() - ox, z = j.z() - oz;
            if (Math.abs(x) > half || Math.abs(z) > half) continue;
            // Enraged records have no golem entity until release, so they are drawn from the jail
            // record. Released ones are removed from the records and vanish from the map.
            pois.add(new RaidSnapshotPayload.PoiView(
                    x, z, j.y(), j.enraged() ? "Enraged Golem" : "Jailed Golem",
                    j.enraged() ? 0xFFCC3030 : 0xFFB0C4DE));
        }
    }
}
