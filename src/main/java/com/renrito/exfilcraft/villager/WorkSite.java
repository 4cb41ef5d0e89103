package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.FishTrapBlock;
import com.renrito.exfilcraft.block.TableSawBlock;
import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.registry.ModPoiTypes;
import com.renrito.exfilcraft.registry.ModVillagerProfessions;
import com.renrito.exfilcraft.util.NpcWater;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CartographyTableBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.LoomBlock;
import net.minecraft.world.level.block.SmithingTableBlock;
import net.minecraft.world.level.block.SmokerBlock;
import net.minecraft.world.level.block.StonecutterBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Work sites of plot villagers: the marked block a profession works at, the chests beside it that store its output,
 * and the walking, banking and eating that go on around them.
 */
public final class WorkSite {
    /** Horizontal reach to a block, in blocks. */
    private static final double REACH = 2.0;
    /** Vertical reach to a block, in blocks. */
    private static final int REACH_Y = 2;

    /** Walking speed for work orders. */
    static final double SPEED = 0.65;

    /** Ticks between searches for a site that was not found. */
    private static final int STATION_RESCAN = 100;

    /** How far from a fish trap its store chests may stand. */
    public static final int FISH_STORE_RADIUS = 4;

    /** How far from its destination a stuck villager may be moved. */
    private static final int UNSTICK_RADIUS = 8;
    /**
     * How far up or down from the target height a free spot is searched for.
     */
    private static final int UNSTICK_Y_REACH = 4;

    private WorkSite() {}

    /** The one block a villager of this kind goes looking for, and the job it does there. */
    public enum Kind {
        FARM(PoiTypes.FARMER, VillagerProfession.FARMER, ComposterBlock.class, true),
        BUTCHER(PoiTypes.BUTCHER, VillagerProfession.BUTCHER, SmokerBlock.class, true),
        SHEPHERD(PoiTypes.SHEPHERD, VillagerProfession.SHEPHERD, LoomBlock.class, true),
        FISH(ModPoiTypes.FISH_TRAP_KEY, VillagerProfession.FISHERMAN, FishTrapBlock.class, true),
        SMITH(PoiTypes.TOOLSMITH, VillagerProfession.TOOLSMITH, SmithingTableBlock.class, true),
        MASON(PoiTypes.MASON, VillagerProfession.MASON, StonecutterBlock.class, true),
        SAW(ModPoiTypes.TABLE_SAW_KEY, ModVillagerProfessions.LUMBERJACK, TableSawBlock.class, true),
        // Cartographers work without a store of their own beside the table.
        CARTOGRAPHY(PoiTypes.CARTOGRAPHER, VillagerProfession.CARTOGRAPHER, CartographyTableBlock.class, true, false);

        public static final Kind[] ALL = values();

        private final ResourceKey<PoiType> poi;
        private final ResourceKey<VillagerProfession> profession;
        private final Class<? extends Block> marker;
        /** Whether the site is actively worked. */
        private final boolean worked;
        /** Whether this kind banks its output in chests at its site. */
        private final boolean store;

        Kind(ResourceKey<PoiType> poi, ResourceKey<VillagerProfession> profession, Class<? extends Block> marker, boolean worked) {
            this(poi, profession, marker, worked, true);
        }

        Kind(ResourceKey<PoiType> poi, ResourceKey<VillagerProfession> profession, Class<? extends Block> marker, boolean worked,
                boolean store) {
            this.poi = poi;
            this.profession = profession;
            this.marker = marker;
            this.worked = worked;
            this.store = store;
        }

        /** Whether this kind's site needs chests to bank its output in. */
        public boolean needsStore() {
            return store;
        }

        /**
         * The marker block is loaded and still stands there and, for a fish trap, is still switched on.
         */
        boolean marks(ServerLevel level, BlockPos pos) {
            if (!WorkSite.loaded(level, pos)) return false;
            BlockState state = level.getBlockState(pos);
            if (!marker.isInstance(state.getBlock())) return false;
            // Only a fish trap has the ENABLED state. Other markers skip the getValue call.
            return this != FISH || state.getValue(FishTrapBlock.ENABLED);
        }
    }

    /**
     * Where this villager works and keeps its output, inside its assigned plot: the marker block and the chests that
     * make up its store.
     */
    public record Station(List<BlockPos> chests, BlockPos marker, Kind kind) {
        /** The first chest of the store. */
        public BlockPos chest() {
            // Throws NoSuchElementException on an empty list. Call it only for a kind that needs a
            // store, whose stations always hold at least one chest.
            return chests.getFirst();
        }
    }

    /** Which block this villager's profession works around, if it has one at all. */
    public static @Nullable Kind kindFor(Villager villager) {
        Holder<VillagerProfession> profession = villager.getVillagerData().profession();
        for (Kind kind : Kind.ALL) {
            // The first kind whose profession matches wins. No two kinds in ALL share a
            // profession.
            if (profession.is(kind.profession)) return kind;
        }
        return null;
    }

    /**
     * The site, from cache where we can. A site that was not found is searched for again at most every
     * STATION_RESCAN ticks.
     */
    public static @Nullable Station station(ServerLevel level, PlotVillagerEntity pv, int[] bounds, Kind kind) {
        Station cached = pv.getStation(kind);
        if (cached != null) {
            // When the marker's chunk is not loaded the cached site cannot be checked, so it is
            // kept as it is rather than dropped.
            if (!level.isLoaded(cached.marker())) return cached;
            // Checked again on each use: the marker must still mark and, where a store is needed, a chest must remain.
            if (kind.marks(level, cached.marker())
                    && (!kind.needsStore() || cached.chests().stream().anyMatch(c -> WorkSite.chestContainer(level, c) != null))) return cached;
        }
        // The time is stamped by setStation even when the search finds nothing, so a missing site
        // costs at most one search per STATION_RESCAN ticks.
        if (level.getGameTime() < pv.getStationCheckedAt(kind) + STATION_RESCAN) return null;
        Station found = search(level, pv.blockPosition(), bounds, kind);
        pv.setStation(kind, found, level.getGameTime());
        return found;
    }

    /** The nearest marked block of this kind inside the plot, with its chests. */
    private static @Nullable Station search(ServerLevel level, BlockPos from, int[] bounds, Kind kind) {
        // Bounds are read as [minX, maxX, minZ, maxZ]. The search centre takes its height from the
        // villager, not from the plot.
        BlockPos centre = new BlockPos((bounds[0] + bounds[1]) / 2, from.getY(), (bounds[2] + bounds[3]) / 2);
        // Half the larger plot span plus REACH_Y, so the square covers the whole plot. For bounds
        // x 0..20 and z 0..10 the centre is (10, y, 5) and the radius is 20 / 2 + 2 = 12.
        int radius = Math.max(bounds[1] - bounds[0], bounds[3] - bounds[2]) / 2 + REACH_Y;
        Station best = null;
        double bestDist = Double.MAX_VALUE;
        // The POI square may reach past the plot, so positions are filtered back to the bounds and
        // to loaded chunks before any block is read.
        for (BlockPos pos : level.getPoiManager().getInSquare(h -> h.is(kind.poi), centre, radius, PoiManager.Occupancy.ANY)
                .map(PoiRecord::getPos)
                .filter(p -> inside(bounds, p.getX(), p.getZ()))
                .filter(level::isLoaded)
                .toList()) {
            // A POI record can outlive its block, or a fish trap can be switched off, so the block
            // itself is checked again.
            if (!kind.marks(level, pos)) continue;
            // A fish trap's store is every chest within FISH_STORE_RADIUS; other kinds use the marker's direct neighbours.
            List<BlockPos> chests = !kind.needsStore() ? List.of() : kind == Kind.FISH ? chestsNear(level, pos, bounds) : adjacentChests(level, pos, bounds);
            // A store kind with no chest beside its marker is not a usable site. Kinds without a
            // store keep an empty chest list.
            if (chests.isEmpty() && kind.needsStore()) continue;
            double dist = pos.distSqr(from);
            if (dist < bestDist) {
                bestDist = dist;
                best = new Station(chests, pos.immutable(), kind);
            }
        }
        return best;
    }

    /** The chests standing against this marker, direct neighbours only. */
    private static List<BlockPos> adjacentChests(ServerLevel level, BlockPos marker, int[] bounds) {
        List<BlockPos> found = new ArrayList<>();
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos pos = marker.relative(dir);
            if (!inside(bounds, pos.getX(), pos.getZ())) continue;
            // A double chest is reported by each half, and both positions open the same combined
            // inventory.
            if (chestContainer(level, pos) != null) found.add(pos.immutable());
        }
        return found;
    }

    /** Every chest anywhere in the FISH_STORE_RADIUS box around this marker, nearest first. */
    public static List<BlockPos> chestsNear(ServerLevel level, BlockPos marker, int[] bounds) {
        List<BlockPos> found = new ArrayList<>();
        // This checks a 9 x 9 x 9 box, 729 positions, around the trap, including blocks above and
        // below it.
        for (int dx = -FISH_STORE_RADIUS; dx <= FISH_STORE_RADIUS; dx++) {
            for (int dy = -FISH_STORE_RADIUS; dy <= FISH_STORE_RADIUS; dy++) {
                for (int dz = -FISH_STORE_RADIUS; dz <= FISH_STORE_RADIUS; dz++) {
                    BlockPos pos = marker.offset(dx, dy, dz);
                    if (!inside(bounds, pos.getX(), pos.getZ())) continue;
                    if (chestContainer(level, pos) != null) found.add(pos.immutable());
                }
            }
        }
        // Sorted by squared distance to the marker, not to the villager. The first entry becomes
        // the station's chest().
        found.sort(Comparator.comparingDouble(p -> p.distSqr(marker)));
        return found;
    }

    /**
     * A hungry villager eats its own rations if it has any, otherwise walks to the nearest chest with food in its own
     * store or, failing that, the farm's, and eats there. Returns true while it is eating or on its way.
     */
    public static boolean takeMeal(ServerLevel level, PlotVillagerEntity pv) {
        if (!pv.isHungry()) { pv.clearFoodTrouble(); return false; }
        if (NpcWater.stranded(pv)) return false;
        // Not while carrying cargo.
        if (!carrying(pv).isEmpty()) return false;
        if (PlotVillagerEntity.edible(pv.getFieldFood())) {
            if (!pv.beginMeal(pv.getFieldFood())) return false;
            pv.clearFoodTrouble();
            pv.note("eating its own rations");
            return true;
        }
        long now = level.getGameTime();
        // Throttles food searches between failed attempts.
        if (!pv.mayLookForFood(now)) return false;
        int[] bounds = TraderController.plotBounds(pv);
        // Food is only sought from inside the villager's own plot. Outside it, or with no plot,
        // this gives up quietly.
        if (bounds == null || !inside(bounds, pv.getBlockX(), pv.getBlockZ())) return false;
        // Own store first, then the farm's.
        Kind own = kindFor(pv);
        BlockPos best = own != null && own.needsStore() ? nearestFoodChest(level, pv, bounds, own, now) : null;
        // Skipped when the villager is itself a farmer, because its own search already covered the
        // farm. A villager with no kind goes straight to the farm.
        if (best == null && own != Kind.FARM) best = nearestFoodChest(level, pv, bounds, Kind.FARM, now);
        if (best == null) {
            pv.note("hungry: nothing to eat in its own store or at the farm");
            pv.setTrouble(PlotVillagerEntity.Trouble.NO_FOOD);
            return false;
        }
        Container ownChest = chestContainer(level, best);
        // The chest may have been broken or unloaded since it was picked.
        if (ownChest == null) return false;
        if (!within(pv, best)) {
            pv.note("walking to " + best.toShortString() + " for food");
            // Returns true while walking. It only falls through when walkBeside refuses the path.
            if (walkBeside(level, pv, best)) return true;
            // Remembered as unreachable so the next search looks elsewhere.
            pv.note("CANNOT REACH FOOD at " + best.toShortString() + ", trying elsewhere");
            // Marks this chest as avoided, so nearestFoodChest skips it on the next attempt.
            pv.foodUnreachable(best, now);
            return false;
        }
        TraderController.faceToward(pv, best.getX() + 0.5, best.getZ() + 0.5);
        pv.useChest(ownChest, best, now);
        int slot = firstEdible(ownChest);
        // The chest can be emptied between the search and arrival. In that case no meal and no
        // trouble is recorded.
        if (slot < 0) return false;
        ItemStack meal = ownChest.removeItem(slot, 1);
        if (meal.isEmpty()) return false;
        // A refused meal goes back into the chest.
        if (!pv.beginMeal(meal)) { insert(ownChest, meal); return false; }
        pv.note("eating at " + best.toShortString());
        pv.clearFoodTrouble();
        pv.foodReached();
        // Whatever is still left in the meal stack after beginMeal goes back into the chest.
        if (!meal.isEmpty()) insert(ownChest, meal);
        return true;
    }

    /** The nearest chest of this kind's station holding something edible that the villager is not avoiding. */
    private static @Nullable BlockPos nearestFoodChest(ServerLevel level, PlotVillagerEntity pv, int[] bounds, Kind kind, long now) {
        Station station = station(level, pv, bounds, kind);
        if (station == null) return null;
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : station.chests()) {
            Container chest = chestContainer(level, pos);
            if (chest != null && firstEdible(chest) >= 0 && !pv.foodChestAvoided(pos, now)) {
                // Distance is measured at the villager's own height, so chests on other floors
                // count by horizontal distance only.
                double dist = pv.distanceToSqr(pos.getX() + 0.5, pv.getY(), pos.getZ() + 0.5);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = pos;
                }
            }
        }
        return best;
    }

    /** The first slot holding something edible, or -1. */
    private static int firstEdible(Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (PlotVillagerEntity.edible(container.getItem(i))) return i;
        }
        return -1;
    }

    /**
     * Walks to a store chest with room and banks everything the villager carries there. Returns true while it is
     * walking or banking.
     */
    public static boolean deposit(ServerLevel level, PlotVillagerEntity pv, Station station) {
        // Kinds without a store have no chests to bank at.
        if (station.chests().isEmpty()) return false;
        BlockPos target = chestWithRoom(level, pv, station);
        boolean allFull = target == null;
        // With every chest full it still walks to the first chest. Banking there then leaves a
        // remainder and reports it.
        if (allFull) target = station.chest();
        if (!within(pv, target)) {
            pv.note("walking to " + target.toShortString() + (allFull ? " (every chest is full)" : " to bank"));
            return walkBeside(level, pv, target);
        }
        TraderController.faceToward(pv, target.getX() + 0.5, target.getZ() + 0.5);
        Container chest = chestContainer(level, target);
        if (chest == null) return false;
        pv.useChest(chest, target, level.getGameTime());
        ItemStack inHand = held(pv);
        if (!inHand.isEmpty()) {
            ItemStack left = bank(level, station, pv, inHand, target);
            // Whatever did not fit stays in the main hand.
            pv.setItemSlot(EquipmentSlot.MAINHAND, left);
            // Returns true so the deposit is retried on later calls instead of being treated as
            // done.
            if (!left.isEmpty()) { pv.note("STUCK: chest full, still holding " + left.getItem()); return true; }
        }
        Container inventory = pv.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) continue;
            ItemStack left = bank(level, station, pv, stack, target);
            inventory.setItem(i, left);
            // The unbanked rest stays in its slot. The later slots are left for the next call.
            if (!left.isEmpty()) return true; // every chest is full
        }
        // Reached only once the hand and every inventory slot are empty. This clears the flag that
        // stow() set.
        pv.setFarmDelivering(false);
        pv.restoreWeapon();
        return true;
    }

    /** Puts the stack into the opened chest, then the rest of the store; a farm composts what is left over. */
    private static ItemStack bank(ServerLevel level, Station station, PlotVillagerEntity pv, ItemStack stack, BlockPos first) {
        ItemStack left = stack;
        Container opened = chestContainer(level, first);
        if (opened != null) left = insert(opened, left);
        for (BlockPos pos : station.chests()) {
            // The opened chest was filled first, so it is skipped here.
            if (pos.equals(first)) continue;
            if (left.isEmpty()) break;
            Container chest = chestContainer(level, pos);
            if (chest != null) left = insert(chest, left);
        }
        // Only a farm composts a remainder. Other kinds hand it back to the caller.
        return !left.isEmpty() && station.kind() == Kind.FARM ? compost(level, station, pv, left) : left;
    }

    /** Feeds surplus into the station's Composter. */
    private static ItemStack compost(ServerLevel level, Station station, PlotVillagerEntity pv, ItemStack surplus) {
        BlockState state = level.getBlockState(station.marker());
        if (!(state.getBlock() instanceof ComposterBlock)) return surplus;
        BlockState after = ComposterBlock.insertItem(pv, state, level, surplus, station.marker());
        // Flag 3 both notifies neighbours and sends the change to clients. Nothing is written when
        // the composter state is unchanged.
        if (after != state) level.setBlock(station.marker(), after, 3);
        // This is the same stack object that was passed in. The caller treats whatever is left in
        // it as still unbanked.
        return surplus;
    }

    /** Puts carried work down at a store when knocking off; with no store, or after giving up, pockets it instead. */
    public static boolean stow(ServerLevel level, PlotVillagerEntity pv) {
        if (carrying(pv).isEmpty()) { pv.stowSettled(); return false; }
        if (NpcWater.stranded(pv)) return false;
        int[] bounds = TraderController.plotBounds(pv);
        // A store is only looked for while the villager stands inside its plot. Elsewhere the
        // cargo goes straight into its pocket.
        Station station = bounds != null && inside(bounds, pv.getBlockX(), pv.getBlockZ()) ? anyStation(level, pv, bounds) : null;
        if (station != null && !pv.stowGivingUp()) {
            pv.note("knocking off: putting the work down");
            // Set before deposit() so that a deposit spread over several calls keeps going.
            pv.setFarmDelivering(true); // cleared by deposit() once everything is banked
            if (deposit(level, pv, station)) return true;
            // deposit() returned false, meaning it could not walk there or open the chest, so the
            // cargo is pocketed now.
            pocket(pv);
            return false;
        }
        pv.note(station == null ? "knocking off: nowhere to put this, pocketing it" : "knocking off: gave up banking, pocketing it");
        pocket(pv);
        return false;
    }

    /**
     * Swaps a spent tool for a fresh one from any of the station's chests, putting the worn one back in its place.
     */
    public static boolean replaceTool(ServerLevel level, PlotVillagerEntity pv, Station station) {
        if (!PlotJobs.toolSpent(pv)) return false;
        var profession = PlotJobs.professionKey(pv);
        if (profession == null) return false;
        for (BlockPos pos : station.chests()) {
            Container chest = chestContainer(level, pos);
            if (chest == null) continue;
            int slot = -1;
            // Takes the first slot in the chest holding a fresh tool for this profession.
            for (int i = 0; i < chest.getContainerSize() && slot < 0; i++) if (PlotJobs.freshToolFor(chest.getItem(i), profession)) slot = i;
            if (slot < 0) continue;
            // Walks to the first chest in store order that holds a fresh tool, not to the nearest
            // one.
            if (!within(pv, pos)) return walkBeside(level, pv, pos);
            TraderController.faceToward(pv, pos.getX() + 0.5, pos.getZ() + 0.5);
            pv.useChest(chest, pos, level.getGameTime());
            ItemStack fresh = chest.removeItem(slot, 1);
            if (fresh.isEmpty()) return false;
            ItemStack worn = pv.getItemBySlot(PlotJobs.SLOT);
            pv.setItemSlot(PlotJobs.SLOT, fresh);
            if (!worn.isEmpty()) {
                ItemStack left = insert(chest, worn);
                // A worn tool that does not fit back in the chest goes into the inventory.
                if (!left.isEmpty()) pv.getInventory().addItem(left);
            }
            pv.swing(InteractionHand.MAIN_HAND);
            return true;
        }
        return false;
    }

    /**
     * Stows cargo held by a villager whose own kind does not bank it at a worked store.
     */
    public static boolean stowIdleCargo(ServerLevel level, PlotVillagerEntity pv) {
        Kind own = kindFor(pv);
        // Kinds with a worked store bank their own cargo through deposit(). Only the others are
        // handled here.
        if (own != null && own.worked && own.needsStore()) return false;
        return !carrying(pv).isEmpty() && stow(level, pv);
    }

    /** Any store a villager can bank at: its own kind's first, then any other kind's in the plot. */
    private static @Nullable Station anyStation(ServerLevel level, PlotVillagerEntity pv, int[] bounds) {
        Kind own = kindFor(pv);
        if (own != null && own.needsStore()) {
            Station mine = station(level, pv, bounds, own);
            if (mine != null) return mine;
        }
        for (Kind kind : Kind.ALL) {
            if (kind != own && kind.needsStore()) {
                Station other = station(level, pv, bounds, kind);
                if (other != null) return other;
            }
        }
        return null;
    }

    /** The nearest store chest with room left, or null when all are full. */
    private static @Nullable BlockPos chestWithRoom(ServerLevel level, PlotVillagerEntity pv, Station station) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : station.chests()) {
            Container chest = chestContainer(level, pos);
            if (chest != null && hasRoom(chest)) {
                double dist = pv.distanceToSqr(pos.getX() + 0.5, pv.getY(), pos.getZ() + 0.5);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = pos;
                }
            }
        }
        return best;
    }

    static boolean hasRoom(Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack slot = container.getItem(i);
            if (slot.isEmpty() || slot.getCount() < slot.getMaxStackSize()) return true;
        }
        return false;
    }

    /** Inserts a copy of the stack, topping up matching stacks first and then empty slots; returns what did not fit. */
    public static ItemStack insert(Container container, ItemStack stack) {
        // Works on a copy, so the caller's stack is never changed. The caller must use the
        // returned remainder.
        ItemStack rest = stack.copy();
        // The first pass tops up matching stacks, and the second fills empty slots. For example,
        // 20 items into a chest holding 60 of them with room for 64 goes 4 onto that stack, then
        // 16 into the first empty slot.
        for (int pass = 0; pass < 2 && !rest.isEmpty(); pass++) {
            for (int i = 0; i < container.getContainerSize() && !rest.isEmpty(); i++) {
                ItemStack slot = container.getItem(i);
                if (pass == 0) {
                    if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, rest)) {
                        // The container's limit and the item's limit both cap a slot.
                        int room = Math.min(container.getMaxStackSize(), slot.getMaxStackSize()) - slot.getCount();
                        if (room > 0) {
                            int moved = Math.min(room, rest.getCount());
                            slot.grow(moved);
                            container.setItem(i, slot);
                            rest.shrink(moved);
                        }
                    }
                } else if (slot.isEmpty()) {
                    // The whole remainder fits in one empty slot, because it is never larger than
                    // the stack passed in.
                    container.setItem(i, rest.copy());
                    rest.setCount(0);
                }
            }
        }
        return rest;
    }

    /** The chest or barrel at this position, or null if it is unloaded or something else. */
    public static @Nullable Container chestContainer(ServerLevel level, BlockPos pos) {
        if (!loaded(level, pos)) return null;
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChestBlock chest) {
            // Returns the combined inventory for a double chest. The true argument opens it even
            // when something above would block the lid.
            return ChestBlock.getContainer(chest, state, level, pos, true);
        }
        if (state.getBlock() instanceof BarrelBlock) {
            // A barrel whose block entity is missing counts as no container.
            return level.getBlockEntity(pos) instanceof BarrelBlockEntity barrel ? barrel : null;
        }
        return null;
    }

    /** The main-hand item as cargo: display props and weapons do not count. */
    public static ItemStack held(PlotVillagerEntity pv) {
        ItemStack main = pv.getMainHandItem();
        if (PlotVillagerEntity.isDisplayProp(main)) return ItemStack.EMPTY;
        // Display props and weapons in hand never count as cargo, so banking and carrying checks
        // leave them alone.
        return PlotVillagerEquipmentMenu.isWeapon(main) ? ItemStack.EMPTY : main;
    }

    public static boolean handFree(PlotVillagerEntity pv) {
        return pv.freeHands();
    }

    /** Hands the stack to the villager: into a free hand or onto a matching held stack, the rest into its inventory. */
    public static void give(PlotVillagerEntity pv, ItemStack stack) {
        if (stack.isEmpty()) return;
        ItemStack main = pv.getMainHandItem();
        if (handFree(pv)) {
            // split moves the whole count into the hand and leaves the passed stack empty, so
            // nothing reaches the inventory.
            pv.setItemSlot(EquipmentSlot.MAINHAND, stack.split(stack.getCount()));
        } else if (!PlotVillagerEquipmentMenu.isWeapon(main) && ItemStack.isSameItemSameComponents(main, stack)) {
            // Only the item's own stack limit caps the merge here.
            int room = main.getMaxStackSize() - main.getCount();
            if (room > 0) {
                int moved = Math.min(room, stack.getCount());
                main.grow(moved);
                stack.shrink(moved);
            }
        }
        // The passed stack ends up shrunk by what was handed over, and the rest goes into the
        // inventory. Whatever does not fit there is left in the passed stack.
        if (!stack.isEmpty()) stack.setCount(pv.getInventory().addItem(stack).getCount());
    }

    /** Moves held cargo into the inventory, keeping in hand what does not fit. */
    public static void pocket(PlotVillagerEntity pv) {
        ItemStack inHand = held(pv);
        if (inHand.isEmpty()) return;
        // addItem gives back what did not fit, and that goes back into the hand.
        pv.setItemSlot(EquipmentSlot.MAINHAND, pv.getInventory().addItem(inHand));
    }

    /** The first cargo the villager carries, in hand or inventory, or empty. */
    public static ItemStack carrying(PlotVillagerEntity pv) {
        if (!held(pv).isEmpty()) return held(pv);
        Container inventory = pv.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (!inventory.getItem(i).isEmpty()) return inventory.getItem(i);
        }
        return ItemStack.EMPTY;
    }

    /** Total number of items carried in hand and inventory. */
    public static int count(PlotVillagerEntity pv) {
        Container inventory = pv.getInventory();
        // The hand counts only as cargo, so weapons and props add nothing.
        int n = held(pv).getCount();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            n += inventory.getItem(i).getCount();
        }
        return n;
    }

    /** Walks to a spot beside the target, or to the target itself when there is none. */
    public static boolean walkBeside(ServerLevel level, PlotVillagerEntity pv, BlockPos target) {
        BlockPos spot = standingSpot(level, pv, target);
        if (spot == null) {
            pv.note("NO STANDING SPOT beside " + target.toShortString() + " (walled in?)");
            return walkTo(pv, target);
        }
        return walkTo(pv, spot);
    }

    /** The nearest standable spot beside the target, at its level or one up or down. */
    private static @Nullable BlockPos standingSpot(ServerLevel level, PlotVillagerEntity pv, BlockPos target) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // Same level first, then one down, then one up. On equal distance the first spot found
            // is kept.
            for (int dy : new int[]{0, -1, 1}) {
                BlockPos spot = target.relative(dir).offset(0, dy, 0);
                if (standable(level, spot)) {
                    double dist = pv.distanceToSqr(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = spot.immutable();
                    }
                }
            }
        }
        return best;
    }

    /** Two free blocks over a solid one. */
    public static boolean standable(ServerLevel level, BlockPos spot) {
        // Both the spot and the block under it must be loaded before any state is read.
        if (loaded(level, spot) && loaded(level, spot.below())) {
            return !level.getBlockState(spot).blocksMotion() && !level.getBlockState(spot.above()).blocksMotion()
                    && level.getBlockState(spot.below()).blocksMotion();
        }
        return false;
    }

    /** Orders a walk to the block; false when the villager is stuck or the navigator refuses a path. */
    public static boolean walkTo(PlotVillagerEntity pv, BlockPos pos) {
        if (pv.walkingStuck(pos, pv.level().getGameTime())) return false;
        // Returns true so the caller keeps the order and asks again once the villager has landed.
        if (!pv.canAcceptPath()) {
            pv.note("walk: feet off the ground, holding the order");
            return true;
        }
        if (pv.level() instanceof ServerLevel level) {
            // Checked on every order, so a villager that keeps getting the same order without
            // progress is moved out.
            watchWalkOrder(level, pv, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        }
        boolean accepted = pv.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, SPEED);
        if (!accepted) pv.note("walk: navigator REFUSED a path to " + pos.toShortString());
        return accepted;
    }

    /** Whether the villager is within reach of the block; records the arrival if so. */
    public static boolean within(PlotVillagerEntity pv, BlockPos pos) {
        if (reached(pv, pos)) { pv.walkArrived(); return true; }
        return false;
    }

    /** Within REACH_Y blocks vertically and REACH blocks horizontally of the block's edges. */
    public static boolean reached(PlotVillagerEntity pv, BlockPos pos) {
        if (Math.abs(pv.getBlockY() - pos.getY()) > REACH_Y) return false;
        // Distance to the block's footprint edges, zero when standing over it. A villager at x
        // 12.5 next to a block at x 10 is 12.5 - 11 = 1.5 away.
        double dx = Math.max(0.0, Math.max(pos.getX() - pv.getX(), pv.getX() - (pos.getX() + 1.0)));
        double dz = Math.max(0.0, Math.max(pos.getZ() - pv.getZ(), pv.getZ() - (pos.getZ() + 1.0)));
        // Compared squared, so REACH 2.0 allows a horizontal gap of up to 2 blocks.
        return dx * dx + dz * dz <= REACH * REACH;
    }

    public static boolean loaded(ServerLevel level, BlockPos pos) {
        return level.isLoaded(pos);
    }

    public static boolean inside(int[] bounds, int x, int z) {
        // Bounds are inclusive on all four sides.
        return x >= bounds[0] && x <= bounds[1] && z >= bounds[2] && z <= bounds[3];
    }

    /** Moves the villager out if a walk order has stopped making progress. */
    public static void watchWalkOrder(ServerLevel level, PlotVillagerEntity pv, double x, double y, double z) {
        if (!pv.walkOrderStuck(x, y, z)) return;
        unstick(level, pv, BlockPos.containing(x, y, z));
    }

    /** Teleports a stuck villager to a free spot near its destination, or else near its plot anchor. */
    private static void unstick(ServerLevel level, PlotVillagerEntity pv, BlockPos dest) {
        int[] bounds = TraderController.plotBounds(pv);
        if (bounds == null) return;
        BlockPos spot = freeSpotNear(level, dest, bounds);
        if (spot == null) spot = plotFallback(level, pv, bounds);
        if (spot == null) return;
        double fromX = pv.getX();
        double fromY = pv.getY();
        double fromZ = pv.getZ();
        level.sendParticles(ParticleTypes.POOF, fromX, fromY + 0.5, fromZ, 8, 0.2, 0.3, 0.2, 0.0);
        pv.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, pv.getYRot(), 0.0F);
        // Motion, the path and the stuck record are all cleared, so the villager does not carry on
        // with the old walk from the new spot.
        pv.setDeltaMovement(0.0, 0.0, 0.0);
        pv.getNavigation().stop();
        pv.walkArrived();
        level.sendParticles(ParticleTypes.POOF, spot.getX() + 0.5, spot.getY() + 0.5, spot.getZ() + 0.5, 8, 0.2, 0.3, 0.2, 0.0);
        pv.note("teleported out of a stuck spot");
        ExfilCraft.LOGGER.info("Plot villager stuck at {},{},{} \u2014 moved to {},{},{} (it had stopped getting anywhere)",
                (int) fromX, (int) fromY, (int) fromZ, spot.getX(), spot.getY(), spot.getZ());
    }

    /** The first standable spot in rings of growing radius around the destination, inside the plot. */
    private static @Nullable BlockPos freeSpotNear(ServerLevel level, BlockPos dest, int[] bounds) {
        for (int r = 0; r <= UNSTICK_RADIUS; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only the rim of each square ring is checked. r = 0 is the destination column
                    // itself, and ring r holds 8r columns, up to 8 x 8 = 64 at UNSTICK_RADIUS.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = dest.getX() + dx;
                    int z = dest.getZ() + dz;
                    if (!inside(bounds, x, z)) continue;
                    BlockPos spot = standableColumn(level, x, z, dest.getY());
                    if (spot != null) return spot;
                }
            }
        }
        return null;
    }

    /** A spot at the villager's plot anchor, or the plot centre, falling back to the surface there. */
    private static @Nullable BlockPos plotFallback(ServerLevel level, PlotVillagerEntity pv, int[] bounds) {
        CompoundTag tag = pv.getPersistentData();
        // Without a stored anchor, the plot centre is used.
        int x = tag.getIntOr("exfilcraft:traderAnchorX", (bounds[0] + bounds[1]) / 2);
        int z = tag.getIntOr("exfilcraft:traderAnchorZ", (bounds[2] + bounds[3]) / 2);
        BlockPos spot = standableColumn(level, x, z, pv.getBlockY());
        if (spot != null) return spot;
        // The heightmap is read only when the chunk is already there.
        if (!level.hasChunkAt(new BlockPos(x, level.getMinY(), z))) return null;
        // The heightmap gives the first free block above the top, which is where the villager
        // would stand.
        BlockPos top = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        return standable(level, top) ? top : null;
    }

    /** The nearest standable block in this column within UNSTICK_Y_REACH of fromY, checking downward first. */
    public static @Nullable BlockPos standableColumn(ServerLevel level, int x, int z, int fromY) {
        // The search order is fromY, fromY - 1, fromY + 1, fromY - 2, and so on out to
        // UNSTICK_Y_REACH. fromY itself is tried once.
        for (int d = 0; d <= UNSTICK_Y_REACH; d++) {
            BlockPos down = new BlockPos(x, fromY - d, z);
            if (standable(level, down)) return down;
            if (d != 0) {
                BlockPos up = new BlockPos(x, fromY + d, z);
                if (standable(level, up)) return up;
            }
        }
        return null;
    }
}
