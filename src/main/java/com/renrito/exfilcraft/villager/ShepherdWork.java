package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.item.BreedingKibbleItem;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.util.NpcWater;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;

/**
 * A shepherd's work inside their plot: with shears in the job slot, shear every sheep around
 * the loom that has wool and bank the wool in the chests beside the loom; and while the flock is
 * under {@link #FLOCK_CAP}, feed breeding kibble from those chests to pairs of sheep, so the flock
 * grows at home where breeding is otherwise locked.
 */
public final class ShepherdWork {

    /** The flock size below which the shepherd breeds. */
    private static final int FLOCK_CAP = 8;

    private ShepherdWork() {}

    /** One step of shepherding. Returns whether the villager had something to do. */
    public static boolean tick(ServerLevel level, PlotVillagerEntity pv) {
        // Only shepherds run this job. Any other profession gets no work.
        if (!pv.getVillagerData().profession().is(VillagerProfession.SHEPHERD)) return false;
        // In a fluid: float out before anything else.
        if (NpcWater.stranded(pv)) {
            pv.note("shepherd: in a fluid, floating out first");
            return false;
        }
        int[] bounds = TraderController.plotBounds(pv);
        if (bounds == null || !WorkSite.inside(bounds, pv.getBlockX(), pv.getBlockZ())) return false;

        List<AnimalRound.Task<?>> tasks = new ArrayList<>();
        tasks.add(new AnimalRound.Task<>(Sheep.class,
                s -> !s.isBaby() && s.readyForShearing(),
                (l, s) -> shear(l, pv, s),
                ResidentLevels.Work.SHEAR, "shearing"));
        tasks.add(new AnimalRound.Task<>(Sheep.class,
                s -> carriedKibble(pv) > 0 && breedable(s) && flock(level, pv, bounds) < FLOCK_CAP,
                (l, s) -> feed(pv, s),
                ResidentLevels.Work.BREED, "feeding kibble"));

        // With nothing to shear and a flock to grow, first fetch kibble from the store.
        if (fetchKibble(level, pv, bounds)) return true;
        return AnimalRound.work(level, pv, WorkSite.Kind.SHEPHERD, "shepherd", tasks);
    }

    /** Shears the sheep with the job-slot shears and takes the wool it drops. */
    private static boolean shear(ServerLevel level, PlotVillagerEntity pv, Sheep sheep) {
        if (!sheep.readyForShearing()) return false;
        sheep.shear(level, SoundSource.NEUTRAL, pv.getItemBySlot(PlotJobs.SLOT));
        AnimalRound.collectDrops(level, pv, sheep, stack -> stack.is(ItemTags.WOOL));
        return true;
    }

    /** Feeds one carried kibble to the sheep: flagged for a home birth and put in love. */
    private static boolean feed(PlotVillagerEntity pv, Sheep sheep) {
        if (!breedable(sheep) || !takeKibble(pv)) return false;
        sheep.getPersistentData().putBoolean(BreedingKibbleItem.FLAG, true);
        sheep.setInLove(null);
        return true;
    }

    /** An adult sheep off its breeding cooldown, not in love yet, and nobody's. */
    private static boolean breedable(Sheep sheep) {
        return sheep.getAge() == 0 && !sheep.isInLove() && AnimalRound.unclaimed(sheep);
    }

    /** Sheep around the loom. */
    private static int flock(ServerLevel level, PlotVillagerEntity pv, int[] bounds) {
        WorkSite.Station station = pv.getStation(WorkSite.Kind.SHEPHERD);
        if (station == null) return 0;
        return AnimalRound.around(level, station.marker(), bounds, Sheep.class, s -> true).size();
    }

    /**
     * Walks to a store chest with kibble and takes two, when the flock is under the cap, nothing
     * wants shearing, two sheep could breed, and none is carried. True while doing so.
     */
    private static boolean fetchKibble(ServerLevel level, PlotVillagerEntity pv, int[] bounds) {
        if (carriedKibble(pv) > 0 || !pv.workMayLook(level.getGameTime())) return false;
        WorkSite.Station station = WorkSite.station(level, pv, bounds, WorkSite.Kind.SHEPHERD);
        if (station == null) return false;
        if (!AnimalRound.around(level, station.marker(), bounds, Sheep.class,
                s -> !s.isBaby() && s.readyForShearing()).isEmpty()) return false;
        if (flock(level, pv, bounds) >= FLOCK_CAP) return false;
        if (AnimalRound.around(level, station.marker(), bounds, Sheep.class, ShepherdWork::breedable).size() < 2) {
            return false;
        }
        for (BlockPos pos : station.chests()) {
            Container chest = WorkSite.chestContainer(level, pos);
            if (chest == null) continue;
            int slot = -1;
            for (int i = 0; i < chest.getContainerSize() && slot < 0; i++) {
                if (chest.getItem(i).is(ModItems.BREEDING_KIBBLE.get())) slot = i;
            }
            if (slot < 0) continue;
            if (!WorkSite.within(pv, pos)) {
                pv.note("shepherd: fetching breeding kibble");
                return WorkSite.walkBeside(level, pv, pos);
            }
            TraderController.faceToward(pv, pos.getX() + 0.5, pos.getZ() + 0.5);
            pv.useChest(chest, pos, level.getGameTime());
            // One kibble per parent: a pair buys one lamb.
            ItemStack taken = chest.removeItem(slot, 2);
            if (taken.isEmpty()) return false;
            // Whatever the villager cannot carry goes back into the chest.
            ItemStack rest = pv.getInventory().addItem(taken);
            if (!rest.isEmpty()) WorkSite.insert(chest, rest);
            return true;
        }
        return false;
    }

    private static int carriedKibble(PlotVillagerEntity pv) {
        int n = 0;
        Container inventory = pv.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            if (s.is(ModItems.BREEDING_KIBBLE.get())) n += s.getCount();
        }
        return n;
    }

    private static boolean takeKibble(PlotVillagerEntity pv) {
        Container inventory = pv.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(ModItems.BREEDING_KIBBLE.get())) {
                inventory.removeItem(i, 1);
                return true;
            }
        }
        return false;
    }
}
