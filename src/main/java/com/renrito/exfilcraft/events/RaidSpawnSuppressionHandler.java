package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Spawn control inside raid levels.
 *
 * <ul>
 *   <li>Any spawn over the extraction portal ({@link RaidManager#isOverExtractionPortal}) is
 *       refused, including the mod's own.</li>
 *   <li>Spawns wrapped in {@link #asOwnSpawn(Supplier)} are otherwise let through.</li>
 *   <li>When {@link ExfilCraftConfig#RAID_MANAGED_SPAWNS_ENABLED} is on, natural and
 *       chunk-generation spawns of hostile mobs ({@link Enemy} or the monster category) are
 *       refused.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidSpawnSuppressionHandler {

    private RaidSpawnSuppressionHandler() {}

    /**
     * The flag is per thread, so a spawn running on another thread never sees it; it starts false.
     */
    private static final ThreadLocal<Boolean> OWN_SPAWN = ThreadLocal.withInitial(() -> false);

    /**
     * Runs {@code spawn} with managed-spawn suppression stood down on the calling thread. The
     * flag is set before the call and cleared in {@code finally}.
     */
    public static <T> T asOwnSpawn(Supplier<T> spawn) {
        // The flag is a plain boolean, not a count, so a nested call sets it back to false when it
        // returns.
        OWN_SPAWN.set(true);
        try {
            return spawn.get();
        } finally {
            OWN_SPAWN.set(false);
        }
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (!(event.getLevel().getLevel() instanceof ServerLevel raidLevel)) return;
        if (!ModDimensions.isRaidLevel(raidLevel.dimension())) return;

        BlockPos at = BlockPos.containing(event.getX(), event.getY(), event.getZ());
        // This check comes before the own-spawn check, so spawns inside asOwnSpawn are refused
        // here too.
        if (RaidManager.isOverExtractionPortal(raidLevel, at)) {
            refuse(event); // nothing belongs ON the extraction floor mid-round — even our own
            return;
        }
        if (OWN_SPAWN.get()) return; // inside asOwnSpawn: this listener's own entity, allowed through

        if (!ExfilCraftConfig.RAID_MANAGED_SPAWNS_ENABLED.get()) return;
        EntitySpawnReason reason = event.getSpawnType();
        // Only natural and chunk-generation spawns are managed; spawners, eggs, commands and other
        // reasons pass.
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) return;

        // Either marker is enough: the Enemy interface or the MONSTER spawn category.
        boolean monster = event.getEntity() instanceof Enemy
                || event.getEntity().getType().getCategory() == MobCategory.MONSTER;
        if (!monster) return;

        if (!(event.getLevel().getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;

        refuse(event);
    }

    /** Sets both the spawn-cancelled flag and the event's canceled flag. */
    private static void refuse(FinalizeSpawnEvent event) {
        // Both flags are needed: the canceled flag only skips the mob's own spawn finalization,
        // while spawn-cancelled keeps the mob out of the level.
        event.setSpawnCancelled(true);
        event.setCanceled(true);
    }

    /**
     * A mob whose joining was cancelled while it rides something is dismounted, so its
     * vehicle is not left carrying it.
     */
    @net.neoforged.bus.api.SubscribeEvent(
            priority = net.neoforged.bus.api.EventPriority.LOWEST, receiveCanceled = true)
    public static void freeMountOfRefusedRider(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        // receiveCanceled lets this listener see joins cancelled by any handler, and LOWEST makes
        // it run after they decide. It applies in every level, not only raid levels.
        if (!event.isCanceled()) return;
        // Only mobs are dismounted; other cancelled entities keep their vehicle.
        if (event.getEntity() instanceof Mob mob && mob.isPassenger()) mob.stopRiding();
    }
}
