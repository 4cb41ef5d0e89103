package com.renrito.exfilcraft.pet;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Moves a player's pets, led and ridden mobs, and Mini with them between their home, the
 * lobby and the raid maps.
 *
 * <p>Travel is always two steps around the player's own teleport: a {@code gather*} call while
 * the player still stands in the old level, then {@link #deliver} (or
 * {@link #deliverInOwnHome}) once they have arrived. Minis do not travel this way; they are
 * found wherever they are and brought over by {@link #reuniteMini}. Residents travel through
 * {@code ResidentDeploy} and are never gathered here.
 */
public final class PetTravel {

    private PetTravel() {}

    /** How far from the player a led, ridden or following pet is picked up. */
    private static final double GATHER_RADIUS = 16.0;

    /** A Mini in the player's level within this distance is already with them. */
    private static final double MINI_REUNITE_RANGE = 16.0;

    /** Rings searched around the landing point for a free column, so pets don't stack. */
    private static final int SPREAD_REACH = 2;

    /**
     * One creature travelling with a player: whether it was on the player's lead and whether
     * the player rode it, so {@link #deliver} can put both back after the move.
     */
    public static final class Companion {
        private Mob entity;
        private final boolean leashed;
        private final boolean mount;

        Companion(Mob entity, boolean leashed, boolean mount) {
            this.entity = entity;
            this.leashed = leashed;
            this.mount = mount;
        }

        /** The creature; after {@link #deliver} the copy that arrived in the new level. */
        public Mob entity() {
            return entity;
        }

        /** Whether it was on the player's lead. */
        public boolean leashed() {
            return leashed;
        }

        /** Whether the player was riding it. */
        public boolean mount() {
            return mount;
        }
    }

    // ── Who travels ─────────────────────────────────────────────────────────

    /** Reach around the player within which led, ridden and following pets are gathered. */
    public static double gatherRadius() {
        return GATHER_RADIUS;
    }

    /** True if {@code e} is on {@code player}'s lead or carries the player (directly or below). */
    public static boolean travelsOnLeadOrRidden(ServerPlayer player, Entity e) {
        if (e == null || e == player) return false;
        if (e instanceof Mob mob && mob.isLeashed() && mob.getLeashHolder() == player) return true;
        return player.isPassenger() && (player.getVehicle() == e || player.getRootVehicle() == e);
    }

    /**
     * The mobs on {@code player}'s lead or under them, the mount first. Minis and residents
     * are left out; they have their own travel.
     */
    public static List<Companion> gatherLeashedOrRidden(ServerPlayer player) {
        Map<UUID, Companion> out = new LinkedHashMap<>();
        // The mount goes first so a deploy cap never leaves the player's own ride behind.
        Entity vehicle = player.getVehicle();
        if (vehicle instanceof Mob mount && travels(mount)) {
            out.put(mount.getUUID(), new Companion(mount, isLedBy(mount, player), true));
        }
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(GATHER_RADIUS), m -> m.isAlive() && travels(m))) {
            if (out.containsKey(mob.getUUID())) continue;
            if (travelsOnLeadOrRidden(player, mob)) {
                out.put(mob.getUUID(), new Companion(mob, isLedBy(mob, player), false));
            }
        }
        return new ArrayList<>(out.values());
    }

    /**
     * Everything that leaves a level with {@code player}: led and ridden mobs, plus every pet
     * they own in that level and every companion recorded for them in it, however far away.
     * Used when the player leaves a raid for good.
     */
    public static List<Companion> gather(ServerPlayer player) {
        Map<UUID, Companion> out = new LinkedHashMap<>();
        for (Companion c : gatherLeashedOrRidden(player)) out.put(c.entity().getUUID(), c);
        if (!(player.level() instanceof ServerLevel level)) return new ArrayList<>(out.values());
        UUID owner = player.getUUID();
        for (Mob mob : level.getEntities(EntityTypeTest.forClass(Mob.class),
                m -> m.isAlive() && travels(m) && owner.equals(ownerOf(m)))) {
            out.putIfAbsent(mob.getUUID(), new Companion(mob, false, false));
        }
        // Led mobs that slipped their lead are still the player's: the raid tracker knows them.
        for (CompanionTracker.Seen seen : CompanionTracker.recordsFor(level, owner)) {
            if (out.containsKey(seen.entity())) continue;
            if (level.getEntity(seen.entity()) instanceof Mob mob && mob.isAlive() && travels(mob)) {
                out.put(mob.getUUID(), new Companion(mob, false, false));
            }
        }
        return new ArrayList<>(out.values());
    }

    /**
     * Inside the player's own home: led and ridden mobs plus their pets that follow them (not
     * told to sit) within {@link #gatherRadius()}. Anywhere else nothing, since only a move
     * within the home takes followers along.
     */
    public static List<Companion> gatherInOwnHome(ServerPlayer player) {
        if (!inOwnHome(player)) return List.of();
        Map<UUID, Companion> out = new LinkedHashMap<>();
        for (Companion c : gatherLeashedOrRidden(player)) out.put(c.entity().getUUID(), c);
        UUID owner = player.getUUID();
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(GATHER_RADIUS),
                m -> m.isAlive() && travels(m) && owner.equals(ownerOf(m)))) {
            // A pet told to sit stays where it was put.
            if (mob instanceof TamableAnimal pet && pet.isOrderedToSit()) continue;
            out.putIfAbsent(mob.getUUID(), new Companion(mob, false, false));
        }
        return new ArrayList<>(out.values());
    }

    /** At most {@code cap} of {@code gathered}, in gathered order (the mount first). */
    public static List<Companion> capTo(List<Companion> gathered, int cap) {
        if (cap <= 0) return new ArrayList<>();
        if (gathered.size() <= cap) return new ArrayList<>(gathered);
        return new ArrayList<>(gathered.subList(0, cap));
    }

    // ── Arrival ─────────────────────────────────────────────────────────────

    /**
     * Lands each companion around the player in the player's current level, puts led ones
     * back on the lead and the player back on their mount. Each {@link Companion#entity()}
     * then names the arrived copy.
     */
    public static void deliver(ServerPlayer player, List<Companion> pets) {
        if (pets.isEmpty() || !(player.level() instanceof ServerLevel dest)) return;
        List<Long> claimed = new ArrayList<>();
        claimed.add(columnKey(player.getBlockX(), player.getBlockZ()));
        Mob mount = null;
        for (Companion c : pets) {
            Mob mob = c.entity();
            // One that died or was removed since it was gathered stays behind.
            if (mob.isRemoved() || !mob.isAlive()) continue;
            // Detached before the move so a lead item is not dropped behind in the old level.
            if (c.leashed()) mob.removeLeash();
            BlockPos spot = c.mount() ? player.blockPosition() : landing(dest, player.blockPosition(), claimed);
            Mob arrived = move(mob, dest, spot);
            if (arrived == null) continue;
            c.entity = arrived;
            if (c.leashed()) arrived.setLeashedTo(player, true);
            if (c.mount()) mount = arrived;
        }
        // Remounted last, once the mount stands where the player is.
        if (mount != null && !player.isPassenger()) player.startRiding(mount, true);
    }

    /**
     * {@link #deliver} for a move within or into the player's own home. If the player did not
     * end up in their own home, the companions stay where they are.
     */
    public static void deliverInOwnHome(ServerPlayer player, List<Companion> pets) {
        if (!inOwnHome(player)) return;
        deliver(player, pets);
    }

    // ── Minis ───────────────────────────────────────────────────────────────

    /**
     * The live Mini {@code owner} has out, or null. {@code prefer} is searched first; the
     * owner's deployed-Mini record is used while they are online, else every level is scanned
     * for a Mini bound to them.
     */
    public static @Nullable AbstractMiniEntity outMini(MinecraftServer server, UUID owner,
                                                       @Nullable ServerLevel prefer) {
        if (server == null || owner == null) return null;
        ServerPlayer online = server.getPlayerList().getPlayer(owner);
        if (online != null) {
            UUID id = ModAttachments.get(online).deployedMiniEntity;
            if (id == null) return null;
            if (prefer != null && prefer.getEntity(id) instanceof AbstractMiniEntity m && m.isAlive()) return m;
            for (ServerLevel level : server.getAllLevels()) {
                if (level.getEntity(id) instanceof AbstractMiniEntity m && m.isAlive()) return m;
            }
            return null;
        }
        if (prefer != null) {
            AbstractMiniEntity m = scanFor(prefer, owner);
            if (m != null) return m;
        }
        for (ServerLevel level : server.getAllLevels()) {
            if (level == prefer) continue;
            AbstractMiniEntity m = scanFor(level, owner);
            if (m != null) return m;
        }
        return null;
    }

    /**
     * Brings {@code player}'s Mini to their side when it is in another level or more than
     * sixteen blocks off. A revoked Mini is discarded instead; one that is not loaded is left
     * to {@link MiniPairing}.
     */
    public static void reuniteMini(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        ServerLevel here = player.level() instanceof ServerLevel l ? l : null;
        AbstractMiniEntity mini = outMini(server, player.getUUID(), here);
        if (mini == null) return;
        if (MiniRecord.isRevoked(mini)) {
            mini.discard();
            return;
        }
        if (mini.level() == player.level()
                && mini.distanceToSqr(player) <= MINI_REUNITE_RANGE * MINI_REUNITE_RANGE) return;
        bringTo(mini, player);
    }

    /**
     * Moves {@code mob} next to {@code player}, across levels if need be. Returns the arrived
     * copy, or null when it could not be moved.
     */
    public static @Nullable Mob bringTo(Mob mob, ServerPlayer player) {
        if (mob == null || !mob.isAlive() || !(player.level() instanceof ServerLevel dest)) return null;
        List<Long> claimed = new ArrayList<>();
        claimed.add(columnKey(player.getBlockX(), player.getBlockZ()));
        Mob arrived = move(mob, dest, landing(dest, player.blockPosition(), claimed));
        if (arrived instanceof AbstractMiniEntity mini) MiniRecord.stampSeen(player, mini);
        return arrived;
    }

    // ── Going home without the owner ────────────────────────────────────────

    /**
     * Sends {@code mob} to its owner's home, landing at the owner's home spawn. False when no
     * owner is known for it or the move failed.
     */
    public static boolean sendHome(MinecraftServer server, Mob mob) {
        if (server == null || mob == null || !mob.isAlive()) return false;
        UUID owner = ownerOf(mob);
        if (owner == null) owner = CompanionTracker.ownerOf(server, mob.getUUID());
        if (owner == null) return false;
        ServerLevel home = HomeDimensionManager.getOrCreateLevel(server, owner);
        ServerPlayer online = server.getPlayerList().getPlayer(owner);
        // An offline owner has no data at hand; the home spawn then falls back to the origin.
        PlayerHomeData data = online == null ? null : ModAttachments.get(online);
        BlockPos spawn = HomeDimensionManager.homeSpawn(home, owner, data);
        List<Long> claimed = new ArrayList<>();
        claimed.add(columnKey(spawn.getX(), spawn.getZ()));
        Mob arrived = move(mob, home, landing(home, spawn, claimed));
        if (arrived == null) return false;
        if (arrived instanceof AbstractMiniEntity mini && online != null) MiniRecord.stampSeen(online, mini);
        return true;
    }

    /**
     * Sends the pets, Minis and recorded companions in {@code raid} home, those of {@code owner}
     * only or of everyone when it is null. A Mini whose owner is online elsewhere goes to them
     * instead. Returns how many were moved.
     */
    public static int sendHomeFromRaid(MinecraftServer server, @Nullable UUID owner, ServerLevel raid) {
        if (server == null || raid == null) return 0;
        Map<UUID, Mob> found = new LinkedHashMap<>();
        for (Mob mob : raid.getEntities(EntityTypeTest.forClass(Mob.class), m -> m.isAlive() && isPetOrMini(m))) {
            UUID o = ownerOf(mob);
            if (o != null && (owner == null || owner.equals(o))) found.put(mob.getUUID(), mob);
        }
        // Led mobs have no owner of their own; the raid tracker remembers whose they are.
        List<UUID> owners = owner != null ? List.of(owner) : trackedOwners(server, raid);
        for (UUID o : owners) {
            for (CompanionTracker.Seen seen : CompanionTracker.recordsFor(raid, o)) {
                if (found.containsKey(seen.entity())) continue;
                if (raid.getEntity(seen.entity()) instanceof Mob mob && mob.isAlive()
                        && !(mob instanceof PlotVillagerEntity)) {
                    found.put(mob.getUUID(), mob);
                }
            }
        }
        int moved = 0;
        for (Mob mob : found.values()) {
            UUID o = ownerOf(mob);
            if (o == null) o = CompanionTracker.ownerOf(server, mob.getUUID());
            ServerPlayer online = o == null ? null : server.getPlayerList().getPlayer(o);
            boolean out = mob instanceof AbstractMiniEntity && online != null && online.level() != raid
                    ? bringTo(mob, online) != null
                    : sendHome(server, mob);
            if (out) {
                moved++;
                CompanionTracker.forget(server, mob.getUUID());
            }
        }
        return moved;
    }

    // ── Ownership and the home rule ─────────────────────────────────────────

    /** The player a tamed pet, tamed horse or Mini belongs to, or null. */
    public static @Nullable UUID ownerOf(Mob mob) {
        if (mob instanceof AbstractMiniEntity mini) return mini.getOwnerUuid();
        if (mob instanceof OwnableEntity owned) {
            if (mob instanceof TamableAnimal pet && !pet.isTame()) return null;
            EntityReference<LivingEntity> ref = owned.getOwnerReference();
            return ref == null ? null : ref.getUUID();
        }
        return null;
    }

    /**
     * Whether vanilla's follow-teleport may pull {@code pet} to its owner. In a home it may only
     * when both stand on the same plot, so pets stay on the plot they were left on.
     */
    public static boolean mayTeleportToOwner(TamableAnimal pet) {
        LivingEntity owner = pet.getOwner();
        if (owner == null || owner.level() != pet.level()) return true;
        if (!ModDimensions.isHomeLevel(pet.level().dimension())) return true;
        UUID homeOwner = ModDimensions.homeOwner(pet.level().dimension());
        MinecraftServer server = pet.level().getServer();
        if (homeOwner == null || server == null) return true;
        ServerPlayer host = server.getPlayerList().getPlayer(homeOwner);
        // Without the host's plot data there is no plot to keep the pet on.
        if (host == null) return true;
        PlayerHomeData data = ModAttachments.get(host);
        return data.plotIndexContaining(pet.getBlockX(), pet.getBlockZ())
                == data.plotIndexContaining(owner.getBlockX(), owner.getBlockZ());
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    /** Residents and Minis have their own travel. */
    private static boolean travels(Mob mob) {
        return !(mob instanceof AbstractMiniEntity) && !(mob instanceof PlotVillagerEntity);
    }

    private static boolean isPetOrMini(Mob mob) {
        return !(mob instanceof PlotVillagerEntity);
    }

    private static boolean isLedBy(Mob mob, ServerPlayer player) {
        return mob.isLeashed() && mob.getLeashHolder() == player;
    }

    private static boolean inOwnHome(ServerPlayer player) {
        return ModDimensions.isHomeLevel(player.level().dimension())
                && player.getUUID().equals(ModDimensions.homeOwner(player.level().dimension()));
    }

    private static List<UUID> trackedOwners(MinecraftServer server, ServerLevel raid) {
        String mapId = com.renrito.exfilcraft.raid.RaidManager.raidMapIdOf(raid.dimension());
        return mapId == null ? List.of() : CompanionTracker.trackedOwners(server, mapId);
    }

    private static @Nullable AbstractMiniEntity scanFor(ServerLevel level, UUID owner) {
        for (AbstractMiniEntity m : level.getEntities(EntityTypeTest.forClass(AbstractMiniEntity.class),
                m -> m.isAlive() && owner.equals(m.getOwnerUuid()))) {
            return m;
        }
        return null;
    }

    /** Moves within the level, or across with a transition; returns the arrived copy or null. */
    private static @Nullable Mob move(Mob mob, ServerLevel dest, BlockPos spot) {
        double x = spot.getX() + 0.5, y = spot.getY(), z = spot.getZ() + 0.5;
        if (mob.isPassenger()) mob.stopRiding();
        if (mob.level() == dest) {
            mob.teleportTo(x, y, z);
            mob.getNavigation().stop();
            return mob;
        }
        Entity arrived = mob.teleport(new TeleportTransition(dest, new Vec3(x, y, z),
                Vec3.ZERO, mob.getYRot(), mob.getXRot(), TeleportTransition.DO_NOTHING));
        return arrived instanceof Mob m ? m : null;
    }

    /** A free standable column around {@code anchor} (claimed in {@code claimed}), else the anchor. */
    private static BlockPos landing(ServerLevel level, BlockPos anchor, List<Long> claimed) {
        for (int r = 1; r <= SPREAD_REACH; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;   // ring only
                    int x = anchor.getX() + dx, z = anchor.getZ() + dz;
                    long key = columnKey(x, z);
                    if (claimed.contains(key)) continue;
                    // Never loads a chunk to look.
                    if (!level.hasChunkAt(new BlockPos(x, anchor.getY(), z))) continue;
                    for (int dy : new int[] {0, -1, 1}) {
                        BlockPos spot = new BlockPos(x, anchor.getY() + dy, z);
                        if (standable(level, spot)) {
                            claimed.add(key);
                            return spot;
                        }
                    }
                }
            }
        }
        return anchor;
    }

    private static boolean standable(ServerLevel level, BlockPos spot) {
        if (spot.getY() <= level.getMinY() + 1 || spot.getY() >= level.getMaxY() - 1) return false;
        if (!level.getFluidState(spot).isEmpty()) return false;
        return !level.getBlockState(spot).blocksMotion()
                && !level.getBlockState(spot.above()).blocksMotion()
                && level.getBlockState(spot.below()).blocksMotion();
    }

    private static long columnKey(int x, int z) {
        // The mask keeps a negative z from sign-extending over x.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }
}
