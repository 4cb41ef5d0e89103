// Stand-in for Minecraft's class PoiManager: the points of interest of a level, by position.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class PoiManager {
    private final Map<BlockPos, PoiRecord> records = new HashMap<>();

    public PoiManager() {
    }

    public void add(BlockPos pos, Holder<PoiType> type) {
        records.put(pos, new PoiRecord(pos, type));
    }

    public void remove(BlockPos pos) {
        records.remove(pos);
    }

    public Optional<Holder<PoiType>> getType(BlockPos pos) {
        PoiRecord r = records.get(pos);
        return r == null ? Optional.empty() : Optional.of(r.getPoiType());
    }

    public boolean existsAtPosition(ResourceKey<PoiType> type, BlockPos pos) {
        PoiRecord r = records.get(pos);
        return r != null && r.getPoiType().is(type);
    }

    public Stream<PoiRecord> getInSquare(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        return records.values().stream()
                .filter(r -> Math.abs(r.getPos().getX() - center.getX()) <= radius
                        && Math.abs(r.getPos().getZ() - center.getZ()) <= radius)
                .filter(r -> type.test(r.getPoiType()) && occupancy.getTest().test(r));
    }

    public Stream<PoiRecord> getInRange(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        double r2 = (double) radius * radius;
        return getInSquare(type, center, radius, occupancy).filter(r -> r.getPos().distSqr(center) <= r2);
    }

    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        return getInRange(type, center, radius, occupancy).map(PoiRecord::getPos)
                .min(Comparator.comparingDouble(p -> p.distSqr(center)));
    }

    /** Takes a ticket of the nearest free point of interest that matches, as a villager claiming it does. */
    public Optional<BlockPos> take(Predicate<Holder<PoiType>> type, java.util.function.BiPredicate<Holder<PoiType>, BlockPos> filter,
            BlockPos center, int radius) {
        return getInRange(type, center, radius, Occupancy.HAS_SPACE)
                .filter(r -> filter.test(r.getPoiType(), r.getPos()))
                .min(Comparator.comparingDouble(r -> r.getPos().distSqr(center)))
                .filter(PoiRecord::acquireTicket)
                .map(PoiRecord::getPos);
    }

    /** Gives back a ticket taken on the point of interest there (a villager's claim ended). */
    public void release(BlockPos pos) {
        PoiRecord r = records.get(pos);
        if (r != null) r.releaseTicket();
    }

    public long getCountInRange(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        return getInRange(type, center, radius, occupancy).count();
    }

    public enum Occupancy {
        HAS_SPACE(PoiRecord::hasSpace),
        IS_OCCUPIED(PoiRecord::isOccupied),
        ANY(r -> true);

        private final Predicate<? super PoiRecord> test;

        Occupancy(Predicate<? super PoiRecord> test) {
            this.test = test;
        }

        public Predicate<? super PoiRecord> getTest() {
            return test;
        }
    }
}
