package com.renrito.exfilcraft.dimension;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PendingRespawns;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.data.ResidentLedger;
import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.item.ButcherKnifeItem;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityProcessor;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Second life for the non-hostile mobs of a hostile home.
 *
 * <p>A qualifying inhabitant killed by an enemy is saved as NBT when it dies, queued in
 * {@link PendingRespawns}, and put back on its plot once the configured delay has passed.</p>
 */
public final class HostileRespawn {

    /** The queue is scanned every fifth tick rather than every tick. */
    private static final int DRAIN_EVERY = 5;

    /**
     * Clock stamps written into a dead resident's tag, so the dawns it missed while dead can be
     * charged when it comes back.
     */
    private static final String DIED_AT_CLOCK = "exfilcraft:diedAtClock";
    private static final String DIED_AT_GAME_TIME = "exfilcraft:diedAtGameTime";


    private HostileRespawn() {}


    /** How long a dead inhabitant stays gone, in ticks: the configured seconds at twenty ticks a second. */
    public static int delayTicks() {
        // For example, 30 configured seconds gives 600 ticks.
        return ExfilCraftConfig.HOSTILE_RESPAWN_SECONDS.get() * 20;
    }


    /** The configured delay in seconds. */
    public static int delaySeconds() {
        return ExfilCraftConfig.HOSTILE_RESPAWN_SECONDS.get();
    }


    /**
     * A non-enemy mob on a hostile home, killed by an enemy.
     *
     * <p>Never when the delay is disabled, and never for damage that bypasses invulnerability,
     * starvation, or a butcher-knife cull.</p>
     */
    public static boolean qualifies(LivingEntity dead, DamageSource source) {
        // Only a server level can queue a respawn, so a death seen on the client never qualifies.
        if (!(dead.level() instanceof ServerLevel level)) return false;

        // Only non-hostile mobs come back; players, enemies and mini entities are excluded here.
        if (!(dead instanceof Mob) || dead instanceof Enemy || dead instanceof AbstractMiniEntity)
            return false;

        // A configured delay of zero or less turns the feature off; 0 seconds gives 0 ticks.
        if (delayTicks() <= 0) return false;

        if (!ModDimensions.isHomeLevel(level.dimension()) || !PlotModeRegistry.hostileIn(level))
            return false;

        // Deaths through damage that ignores invulnerability are never undone.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;

        if (source.is(DamageTypes.STARVE)) return false;
        // A kill made during a butcher-knife cull is final.
        if (ButcherKnifeItem.isCulling()) return false;

        // A direct attacker decides; without one, the last mob that hurt it does.
        Entity attacker = source.getEntity();
        // A non-enemy direct attacker settles it as no, even if an enemy hurt the mob earlier.
        if (attacker != null) return attacker instanceof Enemy;

        return dead.getLastHurtByMob() instanceof Enemy;
    }


    /** Whether this entity, in a home level, is waiting in the respawn queue. */
    public static boolean pending(Entity e) {
        if (!ModDimensions.isHomeLevel(e.level().dimension())) return false;
        MinecraftServer server = e.level().getServer();
        return server != null && PendingRespawns.get(server).has(e.getUUID());
    }


    /** Whether an id is waiting in the respawn queue. */
    public static boolean pending(MinecraftServer server, UUID id) {
        return server != null && PendingRespawns.get(server).has(id);
    }


    /**
     * Save a dead inhabitant and queue it to come back after the delay.
     *
     * <p>If it cannot be saved it stays dead, and a plot villager's kit is released.</p>
     */
    public static void queue(ServerLevel level, LivingEntity dead) {
        MinecraftServer server = level.getServer();

        CompoundTag tag = snapshot(level, dead);
        if (tag == null) {
            ExfilCraft.LOGGER.error("Hostile-home respawn: could not save {} {}; it stays dead",
                EntityType.getKey(dead.getType()), dead.getUUID());
            if (dead instanceof PlotVillagerEntity resident) resident.releaseKit(level);
            return;
        }

        // Only plot villagers carry death stamps; other mobs come back with no dawn charge.
        if (dead instanceof PlotVillagerEntity) {
            tag.putLong(DIED_AT_CLOCK, level.getDefaultClockTime());
            // Stamped on the overworld clock, the same clock that `due` and the scan use.
            tag.putLong(DIED_AT_GAME_TIME, server.overworld().getGameTime());
        }

        Vec3 at = plotSpawn(level, dead);

        // A resident keeps its owner and plot so it can be recorded again when it returns.
        Optional<UUID> owner = Optional.empty();
        int plot = -1;
        if (dead instanceof Villager v && PlotResidents.isResident(v)) {
            ResidentLedger ledger = ResidentLedger.get(server);
            UUID o = ledger.ownerOf(v.getUUID());
            if (o != null) {
                owner = Optional.of(o);
                plot = ledger.plotOf(o, v.getUUID());
                // When both lookups give a negative plot, the mob still returns but is not
                // recorded as a resident again.
                if (plot < 0) plot = ledger.homePlotOf(o, v.getUUID());
            }
        }

        // Due on the overworld game clock, the clock the scan reads it against.
        long due = server.overworld().getGameTime() + delayTicks();

        PendingRespawns.get(server).add(new PendingRespawns.Entry(
            level.dimension(), dead.getUUID(), tag, due, at, dead.getYRot(), owner, plot));
    }


    /** The entity as NBT without passengers, leash or sleeping position; null if it could not be saved. */
    private static @Nullable CompoundTag snapshot(ServerLevel level, LivingEntity e) {
        try (ProblemReporter.ScopedCollector reporter =
                 new ProblemReporter.ScopedCollector(ExfilCraft.LOGGER)) {
            TagValueOutput out = TagValueOutput.createWithContext(reporter, level.registryAccess());
            // A false result means nothing usable was written, and it is handled like a failed
            // save.
            if (!e.saveAsPassenger(out)) return null;
            CompoundTag tag = out.buildResult();
            // Riders, the leash and the bed position are stripped, so the rebuilt mob comes back
            // alone, unleashed and not sleeping.
            tag.remove("Passengers");
            tag.remove("leash");
            tag.remove("sleeping_pos");
            return tag;
        } catch (RuntimeException ex) {
            ExfilCraft.LOGGER.error("Hostile-home respawn: saving {} failed", e.getUUID(), ex);
            return null;
        }
    }


    /** Where the inhabitant comes back: the spawn of the plot it died on, else the home's spawn point. */
    private static Vec3 plotSpawn(ServerLevel level, LivingEntity e) {
        UUID owner = ModDimensions.homeOwner(level.dimension());
        // If the owner is offline, no PlayerHomeData is passed and the spawn lookups work without
        // it.
        ServerPlayer online = owner == null ? null
            : level.getServer().getPlayerList().getPlayer(owner);
        PlayerHomeData data = online != null ? ModAttachments.get(online) : null;

        HomeDimensionManager.HomeSpawnPoint sp = HomeDimensionManager.plotSpawnContaining(
            level, owner, data, e.getBlockX(), e.getBlockZ());
        // A death outside every plot falls back to the home's spawn point.
        if (sp == null) sp = HomeDimensionManager.homeSpawnPoint(level, owner, data);
        return Vec3.atBottomCenterOf(sp.pos());
    }



    /** Restores due entries whose level and chunk entities are loaded. */
    public static void tick(MinecraftServer server) {
        // Because scans run every fifth server tick, an entry can come back up to four ticks after
        // it is due.
        if (server.getTickCount() % DRAIN_EVERY != 0) return;

        PendingRespawns store = PendingRespawns.get(server);
        if (store.isEmpty()) return;

        long now = server.overworld().getGameTime();
        for (PendingRespawns.Entry e : store.entries()) {
            if (e.due() > now) continue;

            ServerLevel level = server.getLevel(e.dim());
            // An unloaded level or chunk leaves the entry queued for a later scan, so nothing is
            // lost.
            if (level == null) continue;

            long key = ChunkPos.containing(BlockPos.containing(e.pos())).pack();
            if (!level.areEntitiesLoaded(key)) continue;

            // Already in the level: drop the entry if it is alive, otherwise wait for it to go.
            Entity existing = level.getEntity(e.id());
            // A dead copy still in the level keeps the entry until that copy is gone, so the mob
            // is never doubled.
            if (existing != null) {
                if (existing.isAlive()) store.remove(e.id());
                continue;
            }
            // The entry is removed before restoring, so a restore that fails is not retried on
            // every scan.
            store.remove(e.id());
            restore(level, e);
        }
    }


    /**
     * Rebuilds the saved mob at its plot spawn, whole, and re-records it as a resident when it has
     * an owner and plot.
     */
    private static void restore(ServerLevel level, PendingRespawns.Entry e) {
        Entity loaded = EntityType.loadEntityRecursive(e.entity(), level,
            new EntitySpawnRequest(EntitySpawnReason.LOAD, true), EntityProcessor.NOP);
        if (!(loaded instanceof LivingEntity living)) {
            ExfilCraft.LOGGER.error("Hostile-home respawn: could not rebuild {} in {}; it stays dead",
                e.id(), e.dim().identifier());
            e.residentOwner().ifPresent(o -> PlotResidents.forget(level.getServer(), e.id()));
            return;
        }

        // The saved yaw is kept and pitch is reset to level.
        living.snapTo(e.pos().x, e.pos().y, e.pos().z, e.yaw(), 0f);

        // Returned whole, with none of the state its death left behind.
        living.setHealth(living.getMaxHealth());
        living.hurtTime = 0;
        living.deathTime = 0;
        living.clearFire();
        living.resetFallDistance();
        living.setDeltaMovement(Vec3.ZERO);
        living.setAirSupply(living.getMaxAirSupply());

        if (living instanceof Mob mob) mob.setTarget(null);

        // If the level refuses the mob it stays dead, and its resident record is dropped.
        if (!level.addFreshEntity(living)) {
            ExfilCraft.LOGGER.error("Hostile-home respawn: {} was refused by {}; it stays dead",
                e.id(), e.dim().identifier());
            e.residentOwner().ifPresent(o -> PlotResidents.forget(level.getServer(), e.id()));
            return;
        }

        // Effects are cleared only after the level has accepted the entity.
        living.removeAllEffects();

        // Charge the dawns missed while dead; a tag without the stamps charges nothing.
        if (living instanceof PlotVillagerEntity pv && e.entity().contains(DIED_AT_CLOCK)) {
            pv.chargeDawnWhileDead(level,
                e.entity().getLongOr(DIED_AT_CLOCK, 0L),
                e.entity().getLongOr(DIED_AT_GAME_TIME, 0L));
        }

        // Re-recorded only with both an owner and a plot of 0 or more.
        if (living instanceof Villager v && e.residentOwner().isPresent() && e.residentPlot() >= 0) {
            PlotResidents.record(level.getServer(), e.residentOwner().get(), v, e.residentPlot());
        }

        ExfilCraft.LOGGER.debug("Hostile-home respawn: {} {} is back at {}",
            EntityType.getKey(living.getType()), e.id(), BlockPos.containing(e.pos()));
    }
}
