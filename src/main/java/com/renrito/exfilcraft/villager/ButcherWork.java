package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.item.ButcherKnifeItem;
import com.renrito.exfilcraft.util.NpcWater;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

/**
 * A butcher's work inside their plot: with the butcher's knife in the job slot, cull the surplus
 * of each kind of animal around the smoker, keeping {@link #KEEP} adults of each kind so the herd
 * can go on, and bank the meat and hides in the chests beside the smoker.
 *
 * <p>Named, led, tamed and owned animals are never culled, nor are young ones.
 */
public final class ButcherWork {

    /** Adults of each kind left standing. */
    private static final int KEEP = 2;

    private ButcherWork() {}

    /** One step of butchering. Returns whether the villager had something to do. */
    public static boolean tick(ServerLevel level, PlotVillagerEntity pv) {
        // Only butchers run this job. Any other profession gets no work.
        if (!pv.getVillagerData().profession().is(VillagerProfession.BUTCHER)) return false;
        // In a fluid: float out before anything else.
        if (NpcWater.stranded(pv)) {
            pv.note("butcher: in a fluid, floating out first");
            return false;
        }
        int[] bounds = TraderController.plotBounds(pv);
        if (bounds == null) return false;
        AnimalRound.Task<Animal> cull = new AnimalRound.Task<>(Animal.class,
                a -> surplus(level, pv, bounds, a),
                (l, a) -> cull(l, pv, a),
                ResidentLevels.Work.CULL, "culling");
        return AnimalRound.work(level, pv, WorkSite.Kind.BUTCHER, "butcher", List.of(cull));
    }

    /** An unclaimed adult of a kind that has more than {@link #KEEP} adults around the smoker. */
    private static boolean surplus(ServerLevel level, PlotVillagerEntity pv, int[] bounds, Animal animal) {
        if (animal.isBaby() || !AnimalRound.unclaimed(animal)) return false;
        WorkSite.Station station = pv.getStation(WorkSite.Kind.BUTCHER);
        if (station == null) return false;
        int adults = AnimalRound.around(level, station.marker(), bounds, Animal.class,
                a -> a.getType() == animal.getType() && !a.isBaby()).size();
        return adults > KEEP;
    }

    /** Kills the animal with the knife's cull and takes what it drops. */
    private static boolean cull(ServerLevel level, PlotVillagerEntity pv, Animal animal) {
        if (!ButcherKnifeItem.cull(level, pv, animal)) return false;
        AnimalRound.collectDrops(level, pv, animal, stack -> true);
        return true;
    }
}
