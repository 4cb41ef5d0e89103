/*
 * Keeps companion records in step with live mobs via three server-side event listeners. A mob
 * crossing into a new chunk stamps "last seen" on its owner's mini record if it is a mini, and
 * reports its move if the tracker knows it. A tracked mob removed for good is forgotten, and a
 * successful tame is noted for the tamer.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.pet.CompanionTracker;
import com.renrito.exfilcraft.pet.MiniRecord;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.AnimalTameEvent;

/** Keeps companion records fresh: stamps minis' "last seen" and updates tracked
 *  companions on chunk moves, forgets tracked companions that are discarded or
 *  killed, and notes newly tamed animals. */
@EventBusSubscriber(modid = "exfilcraft")
public final class CompanionTrackHandler {

    private CompanionTrackHandler() {}

    @SubscribeEvent
    public static void onEnteringSection(EntityEvent.EnteringSection event) {
        // Moving between sections inside one chunk changes nothing here, so those events are
        // skipped.
        if (!event.didChunkChange()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Minis: stamp "last seen" onto the online owner's record.
        if (mob instanceof AbstractMiniEntity mini) {
            UUID o = mini.getOwnerUuid();
            // A client level has no server and an offline owner yields no player, so neither case
            // stamps anything.
            if (o != null && mini.level().getServer() != null) {
                ServerPlayer sp = mini.level().getServer().getPlayerList().getPlayer(o);
                if (sp != null) MiniRecord.stampSeen(sp, mini);
            }
        }
        // A mini can also be tracked, so both updates may apply to the same mob.
        if (mob.level() instanceof ServerLevel level && CompanionTracker.isTracked(level.getServer(), mob.getUUID())) {
            CompanionTracker.moved(level, mob);
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Unloading with a chunk or player, or changing dimension, keeps the record.
        if (mob.getRemovalReason() != Entity.RemovalReason.DISCARDED
                && mob.getRemovalReason() != Entity.RemovalReason.KILLED) return;
        if (mob.level().getServer() == null || !CompanionTracker.isTracked(mob.level().getServer(), mob.getUUID())) return;
        CompanionTracker.forget(mob.level().getServer(), mob.getUUID());
    }

    /**
     * LOWEST runs after other listeners, so a tame one of them cancels is skipped.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTame(AnimalTameEvent event) {
        if (event.isCanceled()) return;
        if (event.getTamer() instanceof ServerPlayer owner) {
            CompanionTracker.note(owner, event.getAnimal());
        }
    }
}
