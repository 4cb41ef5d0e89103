package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.RescueStatusData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionLeaderBanners;
import com.renrito.exfilcraft.faction.FactionPoints;
import com.renrito.exfilcraft.lobby.LobbyVillagers;
import com.renrito.exfilcraft.lobby.MissingMerchant;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.util.NpcWater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.jspecify.annotations.Nullable;

/**
 * Caged prisoners on overworld-content raid maps: the captured Missing Merchant, scouts, and
 * trapped villagers.
 *
 * <p>Prisoners are caged in authored structure cages, in empty pillager tower cages, or in a cage
 * stamped beside a tower. Any interaction frees a prisoner and makes it follow that player; it stops
 * following once the player is farther than {@link #LEASH} away. A prisoner brought within
 * {@link #EXTRACT_PROXIMITY} of its player when they extract is rescued and paid out by
 * {@link #completeRescue}.</p>
 */
public final class PrisonerRescue {

    public static final String TYPE_LOBBY_MERCHANT = "lobby_merchant";
    public static final String TYPE_ESCORT = "escort";
    public static final String TYPE_VILLAGER = "villager";
    /** Quest action recorded for escort and villager rescues. */
    private static final String ESCORT_ACTION = "escort_villager";

    /** Every captive carries this, so freeing, control and persistence key off one read. */
    private static final String TAG = "exfilcraft:rescue_prisoner";
    private static final String TAG_TYPE = "exfilcraft:rescue_type";
    /** The player who freed them — their UUID. Follow ends past {@link #LEASH}. */
    private static final String TAG_OWNER = "exfilcraft:rescue_owner";
    /** Set (and persisted) once the player interacts — the "freed" fact that survives relog. */
    private static final String TAG_FREED = "exfilcraft:rescue_freed";
    private static final String TAG_OX = "exfilcraft:rescue_ox";
    private static final String TAG_OY = "exfilcraft:rescue_oy";
    private static final String TAG_OZ = "exfilcraft:rescue_oz";

    /** How far from their owner they keep following. */
    private static final double LEASH = 24.0;

    /** How close to the extracting player a follower must be to count as rescued. */
    private static final double EXTRACT_PROXIMITY = 8.0;

    /** Faction points for rescuing a captured villager. */
    private static final int VILLAGER_FACTION_POINTS = 25;
    /** Experience bottles given for a villager rescue. */
    private static final int VILLAGER_XP_BOTTLES = 5;

    private static final double STOP_DIST = 4.0;
    /** Calm escort pace. */
    private static final double FOLLOW_SPEED = 0.75;
    private static final double STROLL_SPEED = 0.5;
    private static final int TICK_EVERY = 1;
    /** Largest offset from the tower of a spot tried for a stamped cage. */
    private static final int CAGE_OFFSET = 5;
    /** Random spots tried when stamping a cage beside a tower. */
    private static final int STAMP_TRIES = 8;
    /** Margin, in blocks, around an outpost's box and around an occupied cell. */
    private static final int CAGE_CLEARANCE = 3;
    private static final int MAX_CAGE_PUSH = 96;
    /** Horizontal reach within which a prisoner counts as belonging to a tower. */
    private static final int OUTPOST_SPAN = 48;
    /** Ticks between checks that a stamped cage still stands. */
    private static final int CAGE_HEAL_EVERY = 100;

    private PrisonerRescue() {}

    public static void generate(ServerLevel raid, RaidData data) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (map == null || !map.overworldContent()) return;
        // Whether the merchant is taken is the event's call, not the map's.
        if (map.globalEvents()) MissingMerchant.tryStartEvent(raid.getServer(), raid.getRandom());
        reconcile(raid, data);
    }

    /**
     * Places any prisoners still owed: the captured merchant while its capture is active, villagers
     * on free villager contract sites, and villagers in a configured share of the standing pillager
     * towers. Only what is new this pass is spawned and recorded.
     */
    public static void reconcile(ServerLevel raid, RaidData data) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (map == null || !map.overworldContent()) return;

        // Standing towers only; skip ones with a demanded build still pending.
        List<WorldStructure> towers = new ArrayList<>();
        for (WorldStructure ws : data.worldStructures()) {
            // Only ws entries with kind ordinal 2 are treated as towers, and a tower whose
            // position still has a pending demanded build is left out until that build finishes.
            if (ws.kindOrdinal() == 2 && !DemandBuilds.isPending(raid, ws.x(), ws.z())) towers.add(ws);
        }

        List<ContractSite> anchors = ContractSiteData.get(raid).sites();
        if (towers.isEmpty() && anchors.isEmpty()) return;

        MinecraftServer server = raid.getServer();
        RescueStatusData st = RescueStatusData.get(server);
        // Works on a copy, so the raid data keeps its old list until setRescuePrisoners below.
        List<RescuePrisoner> placed = new ArrayList<>(data.rescuePrisoners());
        boolean hasMerchant = placed.stream().anyMatch(rp -> TYPE_LOBBY_MERCHANT.equals(rp.type()));
        boolean hasVillager = placed.stream().anyMatch(rp -> TYPE_VILLAGER.equals(rp.type()));

        List<WorldStructure> free = new ArrayList<>();
        for (WorldStructure ws : towers) {
            // A tower is free only if no recorded prisoner lies within OUTPOST_SPAN of it on both
            // axes.
            if (placed.stream().noneMatch(rp -> nearTower(rp, ws))) free.add(ws);
        }

        boolean changed = false;

        // The merchant is caged only while its capture event is active.
        if (map.globalEvents() && st.merchantCaptured() && !hasMerchant) {
            // takeSite may remove a tower from free, so the villager placement below cannot pick
            // the merchant's tower. A null site places nothing.
            RescuePrisoner rp = place(raid, takeSite(raid, anchors, placed, free, "merchant"),
                    TYPE_LOBBY_MERCHANT);
            if (rp != null) {
                placed.add(rp);
                hasMerchant = true;
                changed = true;
            }
        }

        // Ordinary captives: fill missing ones, up to the tower share.
        int villagers = 0;
        if (ExfilCraftConfig.TRAPPED_VILLAGER_ENABLED.get()) {
            // A prisoner on every villager contract site that has none yet.
            for (ContractSite cs : anchors) {
                if (!TYPE_VILLAGER.equals(cs.kind()) || occupied(placed, cs)) continue;
                BlockPos at = new BlockPos(cs.x(), cs.y(), cs.z());
                // Skip cells a golem escort has claimed.
                if (GolemEscort.cellClaimedByGolem(raid, at)) continue;
                // Contract sites are treated as authored, so no cage is stamped for them.
                RescuePrisoner rp = place(raid, new Site(at, true), TYPE_VILLAGER);
                if (rp != null) { placed.add(rp); villagers++; changed = true; }
            }

            // Counts villagers caged before this pass, including ones on contract sites from
            // earlier passes, by taking this pass's contract-site placements back out. Those
            // earlier ones therefore count against the tower quota.
            int alreadyCaged = (int) placed.stream().filter(rp -> TYPE_VILLAGER.equals(rp.type()))
                    .count() - villagers;
            // Math.round(float) gives an int. Example: 10 towers at fraction 0.3 round to 3; with
            // 1 already caged, 2 more are wanted. A negative result means no more are needed.
            int want = Math.round(towers.size() * villagerTowerFraction()) - alreadyCaged;
            if (want > 0) {
                // Prefer towers that still have an empty cage of their own.
                List<WorldStructure> withCage = new ArrayList<>();
                List<WorldStructure> withoutCage = new ArrayList<>();
                Map<WorldStructure, BlockPos> cages = new HashMap<>();
                for (WorldStructure ws : free) {
                    BlockPos cage = PillagerTower.findEmptyCage(raid, new BlockPos(ws.x(), ws.y(), ws.z()));
                    if (cage != null) { cages.put(ws, cage); withCage.add(ws); } else withoutCage.add(ws);
                }
                for (int i = 0; i < want; i++) {
                    // Towers with an empty cage of their own are used up before any tower that
                    // needs a stamped cage. takeRandom removes the chosen tower, so no tower is
                    // picked twice.
                    WorldStructure tower = takeRandom(withCage.isEmpty() ? withoutCage : withCage, raid);
                    if (tower == null) break;
                    BlockPos standing = cages.get(tower);
                    Site site = standing != null ? new Site(standing, true) : towerCage(raid, tower);
                    RescuePrisoner rp = place(raid, site, TYPE_VILLAGER);
                    if (rp != null) { placed.add(rp); villagers++; changed = true; }
                }
            }
        }

        hasVillager = placed.stream().anyMatch(rp -> TYPE_VILLAGER.equals(rp.type()));

        // The data is only written and logged when this pass placed something new.
        if (!changed) return;
        data.setRescuePrisoners(placed);
        ExfilCraft.LOGGER.info("PrisonerRescue.reconcile: {} standing tower(s), {} structure cage(s); merchant captured={} caged={}; villagers caged this pass={} (total {})",
                towers.size(), anchors.size(), st.merchantCaptured(), hasMerchant, villagers,
                placed.stream().filter(rp -> TYPE_VILLAGER.equals(rp.type())).count());
    }

    /**
     * What share of the standing pillager towers hide a trapped villager, read off
     * {@link ExfilCraftConfig#TRAPPED_VILLAGER_TOWER_FRACTION} and clamped to [0, 1].
     */
    private static float villagerTowerFraction() {
        // Clamped because the configured value may fall outside [0, 1].
        return (float) Math.max(0.0, Math.min(1.0,
                ExfilCraftConfig.TRAPPED_VILLAGER_TOWER_FRACTION.get()));
    }

    /** Where to put one more prisoner of {@code kind}: a registered anchor nobody occupies, else a free tower. */
    private static @Nullable Site takeSite(ServerLevel raid, List<ContractSite> anchors,
                                           List<RescuePrisoner> placed, List<WorldStructure> freeTowers,
                                           String kind) {
        for (ContractSite cs : anchors) {
            if (cs.kind().equals(kind) && !occupied(placed, cs)) {
                BlockPos at = new BlockPos(cs.x(), cs.y(), cs.z());
                if (GolemEscort.cellClaimedByGolem(raid, at)) continue;
                return new Site(at, true);
            }
        }
        // Prefer a free tower that has an empty cage of its own.
        for (int i = 0; i < freeTowers.size(); i++) {
            WorldStructure ws = freeTowers.get(i);
            BlockPos cage = PillagerTower.findEmptyCage(raid, new BlockPos(ws.x(), ws.y(), ws.z()));
            // Removing the tower from the caller's list keeps later placements in the same pass
            // off it.
            if (cage != null) { freeTowers.remove(i); return new Site(cage, true); }
        }
        WorldStructure tower = takeRandom(freeTowers, raid);
        return tower == null ? null : towerCage(raid, tower);
    }

    private static boolean occupied(List<RescuePrisoner> placed, ContractSite cs) {
        for (RescuePrisoner rp : placed) {
            // Any prisoner within 2 blocks on X and Z occupies the site, whatever its height.
            if (Math.abs(rp.x() - cs.x()) <= 2 && Math.abs(rp.z() - cs.z()) <= 2) return true;
        }
        return false;
    }

    /**
     * A cage for a prisoner at this tower: an empty cage of the tower's own if one has no prisoner,
     * else a spot near the tower, pushed clear of its outpost, where a cage gets stamped.
     */
    private static Site towerCage(ServerLevel raid, WorldStructure tower) {
        // One prisoner to a cell.
        RaidData data = RaidData.get(raid);
        // The filter rejects cells that already have a prisoner within CAGE_CLEARANCE.
        BlockPos found = PillagerTower.findEmptyCage(raid, new BlockPos(tower.x(), tower.y(), tower.z()),
                cell -> prisonerAtCell(data, cell));
        if (found != null) return new Site(found, true);

        BoundingBox outpost = outpostBox(raid, tower);
        for (int attempt = 0; attempt < STAMP_TRIES; attempt++) {
            // Each axis gets an offset from -5 to 5, which is the same reach as CAGE_OFFSET.
            BlockPos spot = pushClear(tower, tower.x() + (raid.getRandom().nextInt(11) - 5),
                    tower.z() + (raid.getRandom().nextInt(11) - 5), outpost);
            if (spot == null) continue;
            int ox = spot.getX(), oz = spot.getZ();
            // Loads the chunk (block coordinate >> 4, which also rounds negatives down) before
            // groundFloorNear reads its blocks.
            raid.getChunk(ox >> 4, oz >> 4);
            BlockPos at = StructureGeometry.groundFloorNear(raid, ox, oz, tower.y());
            if (prisonerAtCell(data, at)) continue;
            // Not where a golem escort is headed.
            if (GolemEscort.cellClaimedByGolem(raid, at)) continue;
            return new Site(at, false);
        }
        // No random spot worked: fall back to a fixed diagonal offset, pushed clear if possible.
        BlockPos last = pushClear(tower, tower.x() + 5, tower.z() + 5, outpost);
        int ox = last != null ? last.getX() : tower.x() + 5;
        int oz = last != null ? last.getZ() : tower.z() + 5;
        raid.getChunk(ox >> 4, oz >> 4);
        return new Site(StructureGeometry.groundFloorNear(raid, ox, oz, tower.y()), false);
    }

    /** The bounding box of the pillager outpost at this tower, or {@code null} if there is none. */
    private static @Nullable BoundingBox outpostBox(ServerLevel raid, WorldStructure tower) {
        StructureStart start = PillagerTower.outpostAt(raid, new BlockPos(tower.x(), tower.y(), tower.z()));
        return start == null ? null : start.getBoundingBox();
    }

    /** Push the spot along the tower-to-spot ray until it leaves {@code box} plus its margin.
     * {@code null} if it is still inside after {@link #MAX_CAGE_PUSH} blocks. */
    private static @Nullable BlockPos pushClear(WorldStructure tower, int ox, int oz, @Nullable BoundingBox box) {
        // Only X and Z of the result are used by callers, so Y is just 0.
        if (box == null || !insideInflated(box, ox, oz)) return new BlockPos(ox, 0, oz);
        double dx = ox - tower.x(), dz = oz - tower.z();
        double len = Math.sqrt(dx * dx + dz * dz);
        // A spot on the tower's own column has no direction to push in, so it is pushed along +X.
        if (len < 1.0) { dx = 1.0; dz = 0.0; len = 1.0; }
        dx /= len; dz /= len;
        for (int pushed = 1; pushed <= MAX_CAGE_PUSH; pushed++) {
            // Steps one block at a time along the unit ray. Example: direction (0.6, 0.8) at step
            // 5 moves +3 on X and +4 on Z.
            int x = ox + (int) Math.round(dx * pushed);
            int z = oz + (int) Math.round(dz * pushed);
            if (!insideInflated(box, x, z)) return new BlockPos(x, 0, z);
        }
        return null;
    }

    private static boolean insideInflated(BoundingBox box, int x, int z) {
        // Both bounds are inclusive and widened by CAGE_CLEARANCE on every side; Y is ignored.
        return x >= box.minX() - CAGE_CLEARANCE && x <= box.maxX() + CAGE_CLEARANCE
                && z >= box.minZ() - CAGE_CLEARANCE && z <= box.maxZ() + CAGE_CLEARANCE;
    }

    /** Is this prisoner within {@link #OUTPOST_SPAN} blocks of the tower on both horizontal axes? */
    private static boolean nearTower(RescuePrisoner rp, WorldStructure ws) {
        // This is a square test, not a circle: a prisoner 48 blocks away on both axes still
        // counts.
        return Math.abs(rp.x() - ws.x()) <= OUTPOST_SPAN
                && Math.abs(rp.z() - ws.z()) <= OUTPOST_SPAN;
    }

    /** Is one of our prisoners within {@link #CAGE_CLEARANCE} blocks of this cell on every axis? */
    public static boolean prisonerAtCell(RaidData data, BlockPos cell) {
        for (RescuePrisoner rp : data.rescuePrisoners()) {
            // This tests a 7-block cube centred on the cell.
            if (Math.abs(rp.x() - cell.getX()) <= CAGE_CLEARANCE
                    && Math.abs(rp.z() - cell.getZ()) <= CAGE_CLEARANCE
                    && Math.abs(rp.y() - cell.getY()) <= CAGE_CLEARANCE) return true;
        }
        return false;
    }

    /** Is this standing tower already holding one of our captives? */
    public static boolean hasPrisonerNearTower(RaidData data, WorldStructure ws) {
        for (RescuePrisoner rp : data.rescuePrisoners()) if (nearTower(rp, ws)) return true;
        return false;
    }

    /** Removes and returns a random tower from the list, or {@code null} if it is empty. */
    private static WorldStructure takeRandom(List<WorldStructure> towers, ServerLevel raid) {
        // This mutates the caller's list.
        return towers.isEmpty() ? null : towers.remove(raid.getRandom().nextInt(towers.size()));
    }

    /**
     * authored means a cage already exists at the spot, so none is stamped. When it is false, a
     * cage is stamped, rebuilt by rebuild and healed by healCage.
     */
    private record Site(BlockPos at, boolean authored) {}

    private static @Nullable RescuePrisoner place(ServerLevel raid, @Nullable Site site, String type) {
        if (site == null) return null;
        spawnCaged(raid, site.at(), type, site.authored());
        ExfilCraft.LOGGER.info("Rescue prisoner ({}) caged at {} ({})", type, site.at(),
                site.authored() ? "the structure's own cage" : "a tower cage");
        // The record is only returned here. It reaches the raid data when reconcile calls
        // setRescuePrisoners.
        return new RescuePrisoner(site.at().getX(), site.at().getY(), site.at().getZ(), type, site.authored());
    }

    /** Respawn every recorded prisoner in its cage. */
    public static void rebuild(ServerLevel raid, RaidData data) {
        for (RescuePrisoner rp : data.rescuePrisoners()) {
            // Stamped cages are built again here as well, because spawnCaged stamps every
            // non-authored site.
            raid.getChunk(rp.x() >> 4, rp.z() >> 4);
            spawnCaged(raid, new BlockPos(rp.x(), rp.y(), rp.z()), rp.type(), rp.authored());
        }
    }

    /**
     * Spawns a prisoner villager at the spot and tags it with its type and cage position. A cage is
     * stamped first unless the site is a structure's own cage.
     */
    private static void spawnCaged(ServerLevel raid, BlockPos at, String type, boolean authored) {
        // Load the column before building and spawning there.
        raid.getChunk(at.getX() >> 4, at.getZ() >> 4);
        // Authored cages arrive as part of the structure.
        if (!authored) StructureGeometry.buildCaptiveCage(raid, at);

        // If the created entity is not a Villager, nothing is spawned and nothing is logged.
        if (EntityTypes.VILLAGER.create(raid, EntitySpawnReason.EVENT) instanceof Villager v) {
            // Centred on the block so the villager stands inside the cell, with a random facing.
            v.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, raid.getRandom().nextFloat() * 360f, 0);
            v.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
            configurePrisoner(v);
            dressAsCapturedMerchant(raid, v, type);

            CompoundTag pd = v.getPersistentData();
            pd.putBoolean(TAG, true);
            pd.putString(TAG_TYPE, type);
            // An empty owner means unclaimed; ownerOf reads it as null.
            pd.putString(TAG_OWNER, "");
            pd.putBoolean(TAG_FREED, false);
            // The cell they were caged in.
            pd.putInt(TAG_OX, at.getX());
            pd.putInt(TAG_OY, at.getY());
            pd.putInt(TAG_OZ, at.getZ());
            // All tags are written before the villager is added, so it enters the world already
            // marked as a prisoner.
            raid.addFreshEntity(v);
        }
    }

    /**
     * A captured merchant is still a merchant — {@link LobbyVillagers#dressAsJob} with the job on
     * record. Only the Missing Merchant is dressed this way.
     */
    private static void dressAsCapturedMerchant(ServerLevel raid, Villager v, String type) {
        if (!TYPE_LOBBY_MERCHANT.equals(type)) return;
        MinecraftServer server = raid.getServer();
        if (server == null) return;
        String job = RescueStatusData.get(server).merchantJob();
        // With no job on record, the merchant stays dressed as it spawned.
        if (!job.isEmpty()) LobbyVillagers.dressAsJob(v, job);
    }

    /** AI on but with no brain behaviours, kept afloat in water, invulnerable and persistent. */
    private static void configurePrisoner(Villager v) {
        if (v.isNoAi()) v.setNoAi(false);
        // tick calls this every pass, so behaviours added later are stripped again.
        v.getBrain().removeAllBehaviors();
        NpcWater.ensureFloat(v);
        v.setInvulnerable(true);
        v.setPersistenceRequired();
    }

    // ----- tick: follow, leash, heal -----

    public static void tick(ServerLevel raid, RaidData data) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (map == null || !map.overworldContent()) return;
        // With TICK_EVERY at 1, this runs every tick.
        if (raid.getGameTime() % TICK_EVERY != 0) return;
        MinecraftServer server = raid.getServer();

        for (Villager v : raid.getEntities(EntityTypeTest.forClass(Villager.class), PrisonerRescue::isPrisoner)) {
            configurePrisoner(v); // re-apply the prisoner setup every pass

            UUID owner = ownerOf(v);
            if (owner != null) {
                ServerPlayer p = server == null ? null : server.getPlayerList().getPlayer(owner);
                // Following needs the owner online, alive, in this level and within LEASH
                // horizontally; height is ignored.
                boolean active = p != null && p.isAlive() && p.level() == raid
                        && horizontal(p.getX(), p.getZ(), v) <= LEASH;
                if (active) { followTick(v, p); continue; }
                // Out of reach or offline: drop the owner. Tell an online owner who outran them.
                boolean outran = p != null && p.isAlive() && p.level() == raid;
                disengage(v);
                // true shows the message in the action bar rather than in chat.
                if (outran) p.sendSystemMessage(Component.literal("The " + displayName(typeOf(v))
                        + " lost you and stopped following."), true);
                continue;
            }

            // Freed but unclaimed: stroll about.
            if (isFreed(v)) { looseTick(v); continue; }

            // Still caged: stand still.
            v.getNavigation().stop();
            // Keyed on the villager's own age, so cage checks for different prisoners fall on
            // different ticks.
            if (v.tickCount % CAGE_HEAL_EVERY == 0) healCage(raid, data, v);
        }
    }

    /**
     * Rebuilds a stamped cage that has gone missing and puts the prisoner back in it. Authored cages
     * and cells with no matching record are left alone.
     */
    private static void healCage(ServerLevel raid, RaidData data, Villager v) {
        CompoundTag pd = v.getPersistentData();
        int ox = pd.getIntOr(TAG_OX, Integer.MIN_VALUE);
        int oy = pd.getIntOr(TAG_OY, Integer.MIN_VALUE);
        int oz = pd.getIntOr(TAG_OZ, Integer.MIN_VALUE);
        // A villager without a recorded cell cannot be healed.
        if (ox == Integer.MIN_VALUE || oy == Integer.MIN_VALUE || oz == Integer.MIN_VALUE) return;
        BlockPos cell = new BlockPos(ox, oy, oz);
        String type = typeOf(v);

        // Only cages we stamped ourselves.
        boolean stamped = false;
        for (RescuePrisoner rp : data.rescuePrisoners()) {
            // Only an exact cell and type match on a stamped record allows a rebuild.
            if (rp.x() == ox && rp.y() == oy && rp.z() == oz && type.equals(rp.type()) && !rp.authored()) {
                stamped = true;
            }
        }
        if (!stamped) return;

        // Any single surviving post counts as standing, so a partly broken cage is not rebuilt.
        if (cageStands(raid, cell)) return;

        StructureGeometry.buildCaptiveCage(raid, cell);
        // Puts the prisoner back in the cell while keeping its facing.
        v.snapTo(cell.getX() + 0.5, cell.getY(), cell.getZ() + 0.5, v.getYRot(), 0);
        ExfilCraft.LOGGER.info("Rescue prisoner ({}) at {} had lost its cage to a later build — re-stamped it",
                type, cell);
    }

    /** Is any dark-oak corner post of the cage around this cell still there? */
    private static boolean cageStands(ServerLevel raid, BlockPos cell) {
        // dx and dz each take only -1 and 2, giving the four corner columns; each is checked 3
        // blocks high, 12 blocks in all.
        for (int dx = -1; dx <= 2; dx += 3) {
            for (int dz = -1; dz <= 2; dz += 3) {
                for (int dy = 0; dy <= 2; dy++) {
                    if (raid.getBlockState(cell.offset(dx, dy, dz))
                            .is(Blocks.DARK_OAK_LOG)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Walk to the player, stopping within {@link #STOP_DIST}. */
    private static void followTick(Villager v, ServerPlayer owner) {
        // Water handling takes over when it applies.
        if (NpcWater.handle(v, owner.getX(), owner.getZ())) return;
        double d = horizontal(owner.getX(), owner.getZ(), v);
        if (d <= STOP_DIST) { v.getNavigation().stop(); return; }
        v.getNavigation().moveTo(owner.getX(), owner.getY(), owner.getZ(), FOLLOW_SPEED);
    }

    /**
     * A freed, unclaimed prisoner now and then strolls to a random spot near where it stands, at a
     * calm speed. Waiting for the current path and a cooldown keep it from re-pathing every tick.
     */
    private static void looseTick(Villager v) {
        if (!v.getNavigation().isDone()) return;                 // still walking
        if (v.tickCount % 100 != 0) return;                      // cooldown — pick a new spot occasionally
        if (!(v.level() instanceof ServerLevel raid)) return;
        // The stroll target is up to 4 blocks away on each axis.
        int rx = v.getBlockX() + raid.getRandom().nextInt(9) - 4;
        int rz = v.getBlockZ() + raid.getRandom().nextInt(9) - 4;
        BlockPos to = StructureGeometry.openColumnFloor(raid, rx, rz);
        v.getNavigation().moveTo(to.getX() + 0.5, to.getY(), to.getZ() + 0.5, STROLL_SPEED);
    }

    /** Drop the leash: clear the owner and stop following. NOT a return-to-cage — they stand here free. */
    private static void disengage(Villager v) {
        // TAG_FREED stays true, so the next tick sends the prisoner to looseTick.
        v.getPersistentData().putString(TAG_OWNER, "");
        v.getNavigation().stop();
    }

    // ----- free it -----

    /** Any interaction frees them and makes them follow this player, unless another player within
     *  {@link #LEASH} is already leading them. */
    public static boolean onInteract(ServerPlayer player, Villager v) {
        if (!isPrisoner(v)) return false;
        if (v.level() instanceof ServerLevel raid) {
            // One prisoner, one follower. A holder who is out of reach loses the claim.
            UUID cur = ownerOf(v);
            // The claim is only contested when someone else holds it. A holder who is offline,
            // dead, elsewhere or past LEASH loses it to this player.
            if (cur != null && !cur.equals(player.getUUID())) {
                MinecraftServer server = raid.getServer();
                ServerPlayer holder = server == null ? null : server.getPlayerList().getPlayer(cur);
                boolean activelyFollowed = holder != null && holder.isAlive() && holder.level() == raid
                        && horizontal(holder.getX(), holder.getZ(), v) <= LEASH;
                if (activelyFollowed) {
                    player.sendSystemMessage(Component.literal("They're already following another survivor."), true);
                    // Returns true so the interaction counts as handled even though nothing
                    // changed.
                    return true;
                }
            }
            if (!isFreed(v)) v.getPersistentData().putBoolean(TAG_FREED, true);
            // Interacting again as the same player just rewrites the same owner.
            v.getPersistentData().putString(TAG_OWNER, player.getUUID().toString());
            player.sendSystemMessage(Component.literal("The " + displayName(typeOf(v))
                    + " is following you. Escort them to an extraction portal."), true);
        }
        // Any prisoner interaction counts as handled, including on a level that is not a
        // ServerLevel.
        return true;
    }

    /**
     * On extraction, rescues every prisoner this player leads that is within
     * {@link #EXTRACT_PROXIMITY} of them. Does nothing off overworld-content maps.
     */
    public static void onPlayerExtract(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel raid)) return;
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (map == null || !map.overworldContent()) return;
        RaidData data = RaidData.get(raid);
        UUID pid = player.getUUID();
        // Rescues are applied after the scan so that discarding and record changes happen outside
        // it.
        List<Villager> rescued = new ArrayList<>();
        for (Villager v : raid.getEntities(EntityTypeTest.forClass(Villager.class), PrisonerRescue::isPrisoner)) {
            // An unowned prisoner gives a null owner, which never equals the player's UUID.
            if (!pid.equals(ownerOf(v))) continue;
            // Only horizontal distance counts; height is ignored.
            if (horizontal(player.getX(), player.getZ(), v) > EXTRACT_PROXIMITY) continue;
            rescued.add(v);
        }
        for (Villager v : rescued) completeRescue(raid, data, v, player);
    }

    /**
     * Removes the rescued prisoner and pays by type: the merchant's rescue goes to
     * {@link MissingMerchant#onRescued}, a scout counts toward the escort quest, a villager is housed
     * and paid and also counts toward the escort quest, and anything else gets the default reward.
     */
    private static void completeRescue(ServerLevel raid, RaidData data, Villager v, ServerPlayer player) {
        String type = typeOf(v);
        // The record is dropped before the discard so rebuild will not respawn this prisoner.
        dropRecord(data, v);
        v.discard();
        player.sendSystemMessage(Component.literal("Rescued the " + displayName(type) + "! You got them out."), false);

        switch (type) {
            case TYPE_LOBBY_MERCHANT -> MissingMerchant.onRescued(raid.getServer(), player);
            // A scout is a quest, so their pay is the quest's.
            case TYPE_ESCORT -> QuestManager.raidAction(player, ESCORT_ACTION);
            case TYPE_VILLAGER -> {
                payVillagerRescue(raid, player);
                QuestManager.raidAction(player, ESCORT_ACTION);
            }
            default -> giveReward(player);
        }
    }

    private static void giveReward(ServerPlayer player) {
        RandomSource rng = player.getRandom();
        // Pays 6 to 12 emeralds and 5 experience levels.
        give(player, new ItemStack(Items.EMERALD, 6 + rng.nextInt(7)));
        player.giveExperienceLevels(5);
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // Whatever does not fit in the inventory is dropped at the player.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    /** Remove this prisoner's record from the raid data. */
    private static void dropRecord(RaidData data, Villager v) {
        CompoundTag pd = v.getPersistentData();
        int ox = pd.getIntOr(TAG_OX, Integer.MIN_VALUE);
        int oy = pd.getIntOr(TAG_OY, Integer.MIN_VALUE);
        int oz = pd.getIntOr(TAG_OZ, Integer.MIN_VALUE);
        String type = typeOf(v);
        List<RescuePrisoner> remaining = new ArrayList<>();
        boolean dropped = false;
        for (RescuePrisoner rp : data.rescuePrisoners()) {
            if (!dropped && rp.x() == ox && rp.z() == oz && type.equals(rp.type())
                    && (oy == Integer.MIN_VALUE || rp.y() == oy)) {
                // Only the first matching record is removed.
                dropped = true; // drop exactly one of a co-located pair
            } else {
                remaining.add(rp);
            }
        }
        // The list is replaced even when no record matched.
        data.setRescuePrisoners(remaining);
    }

    /**
     * A rescued villager moves onto the player's plot if there is room. The player is credited a
     * {@code villagers} activity and faction points, and is given experience bottles.
     */
    private static void payVillagerRescue(ServerLevel raid, ServerPlayer player) {
        MinecraftServer server = raid.getServer();

        // Tell the player whether they were housed.
        if (PlotResidents.house(server, player)) {
            player.sendSystemMessage(Component.literal("They've moved onto your plot."), false);
        } else {
            player.sendSystemMessage(Component.literal("Your plot is full, so they went their own way."
                    + " Expand it to make room for more."), false);
        }

        RaidRoundManager.addActivity(player, "villagers", 1);

        Faction faction = Faction.byId(ModAttachments.get(player).faction);
        // A player with no faction, or no server, earns no faction points, but the rest of the
        // payout still happens.
        if (faction != null && server != null) {
            FactionPoints.add(server, faction, VILLAGER_FACTION_POINTS, player, "villagers");
            FactionLeaderBanners.update(server);
        }

        give(player, new ItemStack(Items.EXPERIENCE_BOTTLE, VILLAGER_XP_BOTTLES));
    }

    // ----- static queries and field access -----

    public static boolean isPrisoner(Villager v) {
        return v.getPersistentData().getBooleanOr(TAG, false);
    }

    public static String typeOf(Villager v) {
        // A prisoner with no stored type reads as a villager.
        return v.getPersistentData().getStringOr(TAG_TYPE, TYPE_VILLAGER);
    }

    public static boolean isRescueType(Entity e, String type) {
        // Only freed prisoners count; a caged one never matches.
        return e instanceof Villager v && isPrisoner(v) && isFreed(v) && typeOf(v).equals(type);
    }

    private static boolean isFreed(Villager v) {
        return v.getPersistentData().getBooleanOr(TAG_FREED, false);
    }

    private static UUID ownerOf(Villager v) {
        String s = v.getPersistentData().getStringOr(TAG_OWNER, "");
        if (s.isEmpty()) return null;
        // A malformed UUID is treated as no owner.
        try { return UUID.fromString(s); } catch (IllegalArgumentException e) { return null; }
    }

    private static double horizontal(double px, double pz, Villager v) {
        double dx = px - v.getX(), dz = pz - v.getZ();
        // Vertical distance is ignored.
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static String displayName(String type) {
        return switch (type) {
            case TYPE_LOBBY_MERCHANT -> "Missing Merchant";
            case TYPE_ESCORT -> "Scout";
            // Villagers and any unknown type share this name.
            default -> "Captured Villager";
        };
    }
}
