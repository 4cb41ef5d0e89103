package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.pet.Companions;

import java.util.List;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * The work round of a resident who tends animals (the butcher and the shepherd): walk up to the
 * nearest animal that needs the job, do it, pause, and go on to the next; bank the take when
 * the hands are full or the round is done, then wait out the gap before the next round.
 *
 * <p>The round lives on the resident (work target, step, pause and next look), so the resident
 * status command can show where it is.
 */
final class AnimalRound {

    private AnimalRound() {}

    /** Pause between two animals. */
    private static final int PAUSE_TICKS = 20;
    /** Wait after a round that worked at least one animal. */
    private static final int ROUND_GAP_TICKS = 1200;
    /** Wait after finding nothing to do. */
    private static final int IDLE_TICKS = 200;
    /** Items carried at which the resident stops to bank. */
    private static final int CARRY_LIMIT = 32;
    /** Squared reach to an animal: 2.5 blocks. */
    private static final double TOUCH_SQR = 2.5 * 2.5;
    /** How far below and above the marker animals are looked for. */
    private static final int HEIGHT = 4;
    /** Half-extent of the box around a worked animal in which its drops are picked up. */
    private static final double PICKUP = 1.5;

    /**
     * One thing the round does to an animal: which animals want it, the act itself (true when it
     * landed), the work it is credited as, and the word the notes use.
     */
    record Task<T extends Animal>(Class<T> type, Predicate<T> wanted, BiPredicate<ServerLevel, T> act,
                                  ResidentLevels.Work work, String doing) {

        @SuppressWarnings("unchecked")
        boolean wants(Animal animal) {
            return type.isInstance(animal) && wanted.test((T) animal);
        }

        @SuppressWarnings("unchecked")
        boolean apply(ServerLevel level, Animal animal) {
            return act.test(level, (T) animal);
        }
    }

    /**
     * One step of the round for a resident of {@code kind} working {@code tasks}, first task
     * first. Returns whether the resident had something to do.
     */
    static boolean work(ServerLevel level, PlotVillagerEntity pv, WorkSite.Kind kind, String name,
                        List<Task<?>> tasks) {
        int[] bounds = TraderController.plotBounds(pv);
        // A villager outside its own plot does no animal work.
        if (bounds == null || !WorkSite.inside(bounds, pv.getBlockX(), pv.getBlockZ())) return false;
        WorkSite.Station station = WorkSite.station(level, pv, bounds, kind);
        if (station == null) { pv.note(name + ": no work block with a chest beside it"); return false; }

        long now = level.getGameTime();
        // An idle wait holds off the whole round, tool swaps and banking included.
        if (!pv.workMayLook(now)) return false;

        if (WorkSite.replaceTool(level, pv, station)) {
            pv.note(name + ": swapping a worn tool");
            return true;
        }

        // Bank when full, and keep banking until deposit() has emptied the hands.
        if (pv.isFarmDelivering() || WorkSite.count(pv) >= CARRY_LIMIT) {
            pv.setFarmDelivering(true);
            pv.note(name + ": banking the take");
            return WorkSite.deposit(level, pv, station);
        }

        if (PlotJobs.toolSpent(pv)) {
            pv.note(name + ": tool worn out");
            return wrapUp(level, pv, station, now, IDLE_TICKS);
        }

        // Standing between two animals.
        if (!pv.workStepReady(now)) return true;

        Animal target = currentTarget(level, pv, tasks);
        if (target == null) target = nearest(level, pv, station.marker(), bounds, tasks);
        if (target == null) {
            // Nothing left to do: bank what the round took, then wait for the next round.
            pv.note(name + ": nothing needs doing");
            return wrapUp(level, pv, station, now, pv.getWorkStep() > 0 ? ROUND_GAP_TICKS : IDLE_TICKS);
        }
        Task<?> task = taskFor(target, tasks);
        pv.setWorkTarget(target.getUUID());

        if (pv.distanceToSqr(target) > TOUCH_SQR) {
            if (pv.chaseGivingUp()) {
                pv.note(name + ": could not catch up with the animal, giving up for now");
                pv.workIdle(now + IDLE_TICKS);
                return false;
            }
            pv.note(name + ": walking to an animal to " + task.doing());
            return WorkSite.walkTo(pv, target.blockPosition());
        }

        TraderController.faceToward(pv, target.getX(), target.getZ());
        if (task.apply(level, target)) {
            pv.note(name + ": " + task.doing());
            pv.getItemBySlot(PlotJobs.SLOT).hurtAndBreak(1, pv, PlotJobs.SLOT);
            ResidentLevels.awardWork(pv, task.work());
            pv.swing(InteractionHand.MAIN_HAND);
        }
        // Done with this animal either way; the next one waits out the pause.
        pv.setWorkTarget(null);
        pv.setWorkStep(pv.getWorkStep() + 1);
        pv.workStepTaken(now, PAUSE_TICKS);
        return true;
    }

    /**
     * Hands the resident what a cull or a shearing just dropped around {@code at}: item entities
     * spawned this tick (not yet ticked) that {@code take} accepts. Older loose items stay put.
     */
    static void collectDrops(ServerLevel level, PlotVillagerEntity pv, Entity at, Predicate<ItemStack> take) {
        AABB box = at.getBoundingBox().inflate(PICKUP);
        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, box,
                e -> e.isAlive() && e.tickCount == 0 && take.test(e.getItem()))) {
            WorkSite.give(pv, drop.getItem().copy());
            drop.discard();
        }
    }

    /** True for an animal that belongs to nobody: not tamed, owned, named, led or anyone's companion. */
    static boolean unclaimed(Animal animal) {
        return !animal.hasCustomName() && !animal.isLeashed() && Companions.ownerOf(animal) == null;
    }

    /** Animals of {@code type} in the resident's round, around its work block and inside its plot. */
    static <T extends Animal> List<T> around(ServerLevel level, BlockPos marker, int[] bounds, Class<T> type,
                                             Predicate<T> filter) {
        int r = ExfilCraftConfig.RESIDENT_JOB_WANDER_RADIUS.get();
        AABB box = new AABB(marker).inflate(r, HEIGHT, r);
        return level.getEntitiesOfClass(type, box, a -> a.isAlive()
                && WorkSite.inside(bounds, a.getBlockX(), a.getBlockZ()) && filter.test(a));
    }

    /** Ends the round: bank what is carried, else wait {@code waitTicks} before looking again. */
    private static boolean wrapUp(ServerLevel level, PlotVillagerEntity pv, WorkSite.Station station,
                                  long now, int waitTicks) {
        if (!WorkSite.carrying(pv).isEmpty()) {
            pv.setFarmDelivering(true);
            return WorkSite.deposit(level, pv, station);
        }
        pv.workIdle(now + waitTicks);
        return false;
    }

    /** The held target, while it still lives here and still wants one of the tasks. */
    private static @Nullable Animal currentTarget(ServerLevel level, PlotVillagerEntity pv, List<Task<?>> tasks) {
        UUID id = pv.getWorkTarget();
        if (id == null) return null;
        return level.getEntity(id) instanceof Animal a && a.isAlive() && taskFor(a, tasks) != null ? a : null;
    }

    /** The nearest animal any task wants; earlier tasks win over later ones. */
    private static @Nullable Animal nearest(ServerLevel level, PlotVillagerEntity pv, BlockPos marker, int[] bounds,
                                            List<Task<?>> tasks) {
        for (Task<?> task : tasks) {
            Animal best = null;
            double bestDist = Double.MAX_VALUE;
            for (Animal a : around(level, marker, bounds, Animal.class, task::wants)) {
                double dist = a.distanceToSqr(pv);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = a;
                }
            }
            if (best != null) return best;
        }
        return null;
    }

    private static @Nullable Task<?> taskFor(Animal animal, List<Task<?>> tasks) {
        for (Task<?> task : tasks) if (task.wants(animal)) return task;
        return null;
    }
}
