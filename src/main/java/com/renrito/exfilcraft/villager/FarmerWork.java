package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.data.FertilizedCropData;
import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.events.HomeCropLimitHandler;
import com.renrito.exfilcraft.events.HomeDropsEventHandler;
import com.renrito.exfilcraft.item.FertilizerItem;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.util.NpcWater;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jspecify.annotations.Nullable;

/**
 * A farmer's work inside their plot: harvest ripe crops, plant seed on free
 * farmland, fertilize crops and restock from the station's chests.
 *
 * <p>The sweep is incremental: the field's columns are split into
 * {@link #SLOTS} contiguous bands, and one band is rescanned per call.
 */
public final class FarmerWork {

    /** Half-extent of the swept box around the station marker. */
    private static final int FIELD_RADIUS = 16;
    /**
     * Vertical half-extent of the box. It spans the marker's Y plus and minus 2, which is five
     * layers.
     */
    private static final int FIELD_HEIGHT = 2;

    /** Columns are carved up this many ways; each call scans one. */
    private static final int SLOTS = 8;

    /** Nearest-candidate retries per pick before giving up. */
    private static final int PICK_ATTEMPTS = 8;

    /** Carried items at which the farmer stops harvesting on the way back. */
    private static final int CARRY_LIMIT = 32;

    /** How much seed one trip takes out of a chest. */
    private static final int SEED_TRIP = 16;

    private FarmerWork() {}

    /** One cycle of farming. Returns whether the villager had something to do. */
    public static boolean tick(ServerLevel level, PlotVillagerEntity pv) {
        // In a fluid: float out before anything else.
        if (NpcWater.stranded(pv)) {
            pv.note("farm: in a fluid, floating out first");
            return false;
        }
        // Only farmers run this job. Any other profession gets no work.
        if (!pv.getVillagerData().profession().is(VillagerProfession.FARMER)) return false;

        int[] bounds = TraderController.plotBounds(pv);
        // A villager outside its own plot does no farm work.
        if (bounds == null || !WorkSite.inside(bounds, pv.getBlockX(), pv.getBlockZ())) return false;

        WorkSite.Station station = WorkSite.station(level, pv, bounds, WorkSite.Kind.FARM);
        if (station == null) { pv.note("farm: no chest-and-composter"); return false; }

        // Swap a worn hoe before relying on it.
        if (WorkSite.replaceTool(level, pv, station)) {
            pv.note("farm: swapping a worn hoe");
            // A tool swap uses up the whole cycle.
            return true;
        }

        Field field = field(level, pv, station, bounds);
        // Exactly one band is refreshed per tick, whatever the villager does next.
        sweepNext(level, field, bounds);

        // On the way back in, harvest whatever is ripe along the way, as long as
        // there is room to carry it and the hoe still holds.
        if (pv.isFarmDelivering()) {
            // The ternary binds looser than ||. A spent hoe or a load of CARRY_LIMIT or more skips
            // the ripe search entirely.
            BlockPos crop = PlotJobs.toolSpent(pv) || WorkSite.count(pv) >= CARRY_LIMIT ? null : findRipe(level, field, pv);
            if (crop != null) {
                pv.note("farm: harvesting on the way back");
                return harvest(level, pv, crop);
            }
            pv.note("farm: delivering to the chest");
            return WorkSite.deposit(level, pv, station);
        }

        if (!WorkSite.carrying(pv).isEmpty()) {
            if (!firstSeed(pv).isEmpty()) {
                pv.note("farm: planting");
                return plant(level, pv, field);
            }
            // No seed carried: use carried fertilizer if a crop needs it,
            // otherwise take the load back to the chest.
            if (carriedFertilizer(pv) > 0 && treat(level, pv, field)) {
                pv.note("farm: fertilising");
                return true;
            }
            pv.note("farm: carrying something it cannot use, taking it back");
            // Anything carried that cannot be planted or used for fertilizing is taken back.
            pv.setFarmDelivering(true);
            return true;
        }

        // Empty-handed: harvest unless the hoe is spent, otherwise fetch supplies.
        if (PlotJobs.toolSpent(pv)) pv.note("farm: hoe worn out, not harvesting");
        BlockPos ripe = PlotJobs.toolSpent(pv) ? null : findRipe(level, field, pv);
        if (ripe != null) {
            pv.note("farm: going for a ripe crop");
            return harvest(level, pv, ripe);
        }
        boolean fetched = fetchSupplies(level, pv, station, field);
        pv.note(fetched ? "farm: fetching seed" : "farm: nothing to sow and nothing ripe");
        return fetched;
    }

    /** Break the ripe crop, gather its drops and head back to deliver them. */
    private static boolean harvest(ServerLevel level, PlotVillagerEntity pv, BlockPos crop) {
        if (!WorkSite.within(pv, crop)) return WorkSite.walkTo(pv, crop);
        TraderController.faceToward(pv, crop.getX() + 0.5, crop.getZ() + 0.5);

        BlockState state = level.getBlockState(crop);
        // Fruit counts as ripe by definition - the block existing IS the ripe
        // state - while a plain crop answers to its age property.
        boolean fruit = isHarvestableFruit(level, crop, state);
        // The block may have changed since the sweep. A fruit that lost its stem, or a crop that
        // is not at max age, ends the call with no work done.
        if (!fruit && (!(state.getBlock() instanceof CropBlock grown) || !grown.isMaxAge(state))) return false;

        // Compute the drops with the held tool, apply the home rules, and hand
        // them straight to the villager instead of dropping them in the world.
        List<ItemStack> yield = new ArrayList<>(Block.getDrops(state, level, crop,
                level.getBlockEntity(crop), pv, pv.getItemBySlot(PlotJobs.SLOT)));
        HomeDropsEventHandler.applyHomeRules(level, crop, state, yield);
        // Deal with the fruit's stem before the fruit is removed.
        if (fruit) HomeCropLimitHandler.stripFruitStem(level, crop);
        // Break without drops; the yield is handed over below.
        level.destroyBlock(crop, false, pv);
        for (ItemStack stack : yield) WorkSite.give(pv, stack);
        // One durability point is spent per harvest, after the yield has been handed over.
        pv.getItemBySlot(PlotJobs.SLOT).hurtAndBreak(1, pv, PlotJobs.SLOT);
        ResidentLevels.awardWork(pv, ResidentLevels.Work.HARVEST);
        pv.setFarmDelivering(true);
        pv.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * Plant one seed, from the hand or from the pack, on the nearest free
     * farmland. A seed is moved into the main hand when the hand is free.
     */
    private static boolean plant(ServerLevel level, PlotVillagerEntity pv, Field field) {
        // Use the held seed, or find one in the pack; with none at all, head back.
        int pocket = -1;
        if (!plantable(WorkSite.held(pv))) {
            pocket = firstPlantable(pv.getInventory());
            if (pocket < 0) {
                pv.setFarmDelivering(true);
                return true;
            }
            if (WorkSite.handFree(pv)) {
                // Once the seed is in the hand, pocket is reset to -1 so the rest of the method
                // reads the hand.
                pv.setItemSlot(EquipmentSlot.MAINHAND, pv.getInventory().removeItemNoUpdate(pocket));
                pocket = -1;
            }
        }

        ItemStack sowing = pocket < 0 ? WorkSite.held(pv) : pv.getInventory().getItem(pocket);
        // A seed that needs fertilizer cannot be sown without any: head home.
        if (HomeDropsEventHandler.needsFertilizer(sowing) && carriedFertilizer(pv) == 0) {
            pv.setFarmDelivering(true);
            return true;
        }

        // No free farmland in reach: the job is done, head back.
        BlockPos tilled = findTilled(level, field, pv);
        if (tilled == null) {
            pv.setFarmDelivering(true);
            return true;
        }
        if (!WorkSite.within(pv, tilled)) return WorkSite.walkTo(pv, tilled);
        TraderController.faceToward(pv, tilled.getX() + 0.5, tilled.getZ() + 0.5);

        ItemStack seed = pocket < 0 ? WorkSite.held(pv) : pv.getInventory().getItem(pocket);
        if (!plantable(seed)) return false;
        // The cast holds because plantable checked for a BlockItem whose block is a CropBlock.
        BlockState crop = ((BlockItem) seed.getItem()).getBlock().defaultBlockState();
        // This is checked again here because the ground may have changed since the sweep found the
        // spot.
        if (!crop.canSurvive(level, tilled)) return false;

        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(tilled, crop, 3);
        level.playSound(null, tilled, SoundEvents.CROP_PLANTED, SoundSource.BLOCKS, 1.0F, 1.0F);
        seed.shrink(1);
        // Fertilize the new crop if fertilizer is carried.
        fertilize(level, pv, tilled);
        if (seed.isEmpty()) {
            if (pocket < 0) {
                pv.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                // The seed slot in the hand is emptied before the weapon is restored to it.
                pv.restoreWeapon();
            } else {
                pv.getInventory().setItem(pocket, ItemStack.EMPTY);
            }
        }
        pv.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    /** Walk to a station chest and take a seed trip's worth of seed plus fertilizer. */
    private static boolean fetchSupplies(ServerLevel level, PlotVillagerEntity pv, WorkSite.Station station, Field field) {
        // Refill only what will actually be used.
        boolean space = findTilled(level, field, pv) != null;
        BlockPos untreated = findUntreated(level, field, pv);
        if (!space && untreated == null) return false;

        // Fertilizer across the station decides whether seed that needs it is worth taking.
        int fertilizer = stocked(level, station);

        // Go to the first chest that has seed to take, or fertilizer for an untreated crop.
        for (BlockPos pos : station.chests()) {
            Container chest = WorkSite.chestContainer(level, pos);
            if (chest == null) continue;
            // Seed is looked for only when there is farmland to sow.
            int slot = space ? seedSlot(chest, fertilizer > 0) : -1;
            // A chest is skipped when it has no fitting seed and cannot supply fertilizer to an
            // untreated crop.
            if (slot < 0 && (untreated == null || fertilizer == 0 || firstFertilizer(chest) < 0)) continue;
            // The villager walks first, and taking happens on a later tick once it is in reach,
            // when the chest is chosen again from scratch.
            if (!WorkSite.within(pv, pos)) return WorkSite.walkBeside(level, pv, pos);
            TraderController.faceToward(pv, pos.getX() + 0.5, pos.getZ() + 0.5);
            pv.useChest(chest, pos, level.getGameTime());

            int wanted = SEED_TRIP; // fertilizer to take when no seed is taken
            if (slot >= 0) {
                ItemStack taken = chest.removeItem(slot, SEED_TRIP);
                // An empty removal means nothing was taken, so the trip counts as no work.
                if (taken.isEmpty()) return false;
                // Fertilizer scales to the seed actually taken. If 5 seed are taken, up to 5
                // fertilizer are taken.
                wanted = taken.getCount();
                // Whatever the villager cannot take goes back into the chest.
                WorkSite.give(pv, taken);
                if (!taken.isEmpty()) WorkSite.insert(chest, taken);
            }
            // And a trip's worth of fertilizer alongside.
            takeFertilizer(level, pv, station, wanted);
            // Carrying supplies, the villager now works outward instead of delivering.
            pv.setFarmDelivering(false);
            return true;
        }
        return false;
    }

    /**
     * The slot of the seed to take: a seed that needs fertilizer when fertilizer
     * is available, otherwise the first seed that does not need it.
     */
    private static int seedSlot(Container chest, boolean haveFertilizer) {
        int fallback = -1;
        for (int i = 0; i < chest.getContainerSize(); i++) {
            ItemStack stack = chest.getItem(i);
            if (!plantable(stack)) continue;
            if (HomeDropsEventHandler.needsFertilizer(stack)) {
                // A seed that needs fertilizer is returned at once when fertilizer is available.
                // Otherwise the first seed that does not need it is returned. If fertilizer is
                // lacking and every seed needs it, the result is -1.
                if (haveFertilizer) return i;
            } else if (fallback < 0) {
                fallback = i;
            }
        }
        return fallback;
    }

    /**
     * Take up to {@code want} fertilizer from the station's chests into the pack.
     *
     * @param want how much seed was actually taken, so fertilizer scales to the trip
     */
    private static void takeFertilizer(ServerLevel level, PlotVillagerEntity pv,
                                       WorkSite.Station station, int want) {
        for (BlockPos pos : station.chests()) {
            // Checked before each chest, so no further chests are opened once enough has been
            // taken.
            if (want <= 0) return;
            Container chest = WorkSite.chestContainer(level, pos);
            if (chest == null) continue;
            for (int i = 0; i < chest.getContainerSize() && want > 0; i++) {
                ItemStack stack = chest.getItem(i);
                if (!stack.is(ModItems.FERTILIZER.get())) continue;
                ItemStack taken = chest.removeItem(i, want);
                // The count drops by the whole amount taken, even if part of it is sent back
                // below.
                want -= taken.getCount();
                // What the pack refuses goes straight back into the chest.
                ItemStack left = pv.getInventory().addItem(taken);
                // A full pack ends the whole transfer, not just this chest.
                if (!left.isEmpty()) { WorkSite.insert(chest, left); return; }
            }
        }
    }

    /** Fertilizer across every chest of the station. */
    private static int stocked(ServerLevel level, WorkSite.Station station) {
        int count = 0;
        for (BlockPos pos : station.chests()) {
            Container chest = WorkSite.chestContainer(level, pos);
            if (chest == null) continue;
            for (int i = 0; i < chest.getContainerSize(); i++) {
                ItemStack stack = chest.getItem(i);
                if (stack.is(ModItems.FERTILIZER.get())) count += stack.getCount();
            }
        }
        return count;
    }

    private static int firstFertilizer(Container chest) {
        for (int i = 0; i < chest.getContainerSize(); i++) if (chest.getItem(i).is(ModItems.FERTILIZER.get())) return i;
        return -1;
    }

    /** Put fertilizer on the nearest untreated crop. */
    private static boolean treat(ServerLevel level, PlotVillagerEntity pv, Field field) {
        BlockPos crop = findUntreated(level, field, pv);
        if (crop == null) return false;
        if (!WorkSite.within(pv, crop)) return WorkSite.walkTo(pv, crop);
        TraderController.faceToward(pv, crop.getX() + 0.5, crop.getZ() + 0.5);
        return fertilize(level, pv, crop);
    }

    /**
     * Apply one fertilizer item. The application is tried before the item is
     * spent, so a refused application leaves the fertilizer in the pack.
     */
    private static boolean fertilize(ServerLevel level, PlotVillagerEntity pv, BlockPos pos) {
        Container inventory = pv.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (!inventory.getItem(i).is(ModItems.FERTILIZER.get())) continue;
            // A refused application stops the search without trying other stacks, because each
            // stack would be applied to the same spot.
            if (!FertilizerItem.applyTo(level, pos)) return false;
            inventory.getItem(i).shrink(1);
            // The slot is cleared explicitly once the stack is used up.
            if (inventory.getItem(i).isEmpty()) inventory.setItem(i, ItemStack.EMPTY);
            pv.swing(InteractionHand.MAIN_HAND);
            return true;
        }
        return false;
    }

    /** Fertilizer in the pack, as opposed to what is in the chest. */
    private static int carriedFertilizer(PlotVillagerEntity pv) {
        Container inventory = pv.getInventory();
        int count = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(ModItems.FERTILIZER.get())) count += stack.getCount();
        }
        return count;
    }

    private static ItemStack firstSeed(PlotVillagerEntity pv) {
        if (plantable(WorkSite.held(pv))) return WorkSite.held(pv);
        Container inventory = pv.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) if (plantable(inventory.getItem(i))) return inventory.getItem(i);
        return ItemStack.EMPTY;
    }

    // ------------------------------------------------------------------
    // The sweep.
    // ------------------------------------------------------------------

    public static final class Field {
        private final BlockPos centre;
        private final LongArrayList[] ripe = new LongArrayList[SLOTS];
        /** Farmland with an open air block on top — somewhere to plant. */
        private final LongArrayList[] tilled = new LongArrayList[SLOTS];
        /** Unfertilized crops that need fertilizer. */
        private final LongArrayList[] untreatedNeedy = new LongArrayList[SLOTS];
        /** Other unfertilized crops. */
        private final LongArrayList[] untreated = new LongArrayList[SLOTS];
        /**
         * The band the next sweepNext call will rescan, from 0 to SLOTS - 1.
         */
        private int next;

        Field(BlockPos centre) {
            // An immutable copy, so a mutable marker changed later cannot shift the cached field.
            this.centre = centre.immutable();
            for (int i = 0; i < SLOTS; i++) {
                this.ripe[i] = new LongArrayList();
                this.tilled[i] = new LongArrayList();
                this.untreatedNeedy[i] = new LongArrayList();
                this.untreated[i] = new LongArrayList();
            }
        }
    }

    /** The candidate lists a pick can draw from. */
    private enum Kind { RIPE, TILLED, UNTREATED_NEEDY, UNTREATED }

    private static Field field(ServerLevel level, PlotVillagerEntity pv, WorkSite.Station station, int[] bounds) {
        Field existing = pv.getFarmField();
        // The cached field is reused only while the station marker is unchanged. The plot bounds
        // are not part of this check.
        if (existing != null && existing.centre.equals(station.marker())) return existing;
        Field fresh = new Field(station.marker());
        // A full sweep up front so the first picks see the whole field.
        for (int slot = 0; slot < SLOTS; slot++) sweep(level, fresh, bounds, slot);
        pv.setFarmField(fresh);
        return fresh;
    }

    private static void sweepNext(ServerLevel level, Field field, int[] bounds) {
        sweep(level, field, bounds, field.next);
        // Wraps through 0 to SLOTS - 1, so every band is refreshed once per SLOTS calls.
        field.next = (field.next + 1) % SLOTS;
    }

    /**
     * Rescan one band of columns. The bands are stable slices of the box around
     * the marker; picks still verify each candidate with {@link #valid}.
     */
    private static void sweep(ServerLevel level, Field field, int[] bounds, int slot) {
        int width = 2 * FIELD_RADIUS + 1;
        int left = field.centre.getX() - FIELD_RADIUS;
        // Bands split the box's columns with integer division, so together they cover every column
        // exactly once. With a width of 33 and 8 slots, slot 0 covers columns left+0 to left+3 and
        // slot 7 covers left+28 to left+32. The long cast keeps slot * width from overflowing int.
        int x0 = left + (int) ((long) slot * width / SLOTS);
        int x1 = left + (int) ((long) (slot + 1) * width / SLOTS) - 1;

        LongArrayList ripe = field.ripe[slot];
        LongArrayList tilled = field.tilled[slot];
        LongArrayList needy = field.untreatedNeedy[slot];
        LongArrayList untreated = field.untreated[slot];
        ripe.clear();
        tilled.clear();
        needy.clear();
        untreated.clear();

        FertilizedCropData fertile = FertilizedCropData.get(level);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos under = new BlockPos.MutableBlockPos();

        for (int x = x0; x <= x1; x++) {
            for (int z = field.centre.getZ() - FIELD_RADIUS; z <= field.centre.getZ() + FIELD_RADIUS; z++) {
                // Columns outside the plot are never recorded, even when they fall inside the box.
                if (!WorkSite.inside(bounds, x, z)) continue;
                for (int y = field.centre.getY() - FIELD_HEIGHT; y <= field.centre.getY() + FIELD_HEIGHT; y++) {
                    pos.set(x, y, z);
                    // Unloaded positions are skipped, so the sweep never reads blocks from
                    // unloaded chunks.
                    if (!WorkSite.loaded(level, pos)) continue;
                    BlockState state = level.getBlockState(pos);
                    if (state.getBlock() instanceof CropBlock crop) {
                        // A ripe crop can sit in both the ripe list and an untreated list at once.
                        if (crop.isMaxAge(state)) ripe.add(pos.asLong());
                        // Unfertilized crops are sorted by whether they need fertilizer.
                        if (!fertile.isFertilized(pos)) {
                            (HomeDropsEventHandler.needsFertilizer(state) ? needy : untreated).add(pos.asLong());
                        }
                    } else if (isHarvestableFruit(level, pos, state)) {
                        // Melons/pumpkins have no age property — fruits ARE the
                        // ripe state, so they count like a maxed crop here.
                        ripe.add(pos.asLong());
                    } else if (state.isAir()) {
                        under.set(x, y - 1, z);
                        if (WorkSite.loaded(level, under)
                                && level.getBlockState(under).getBlock() instanceof FarmlandBlock) {
                            tilled.add(pos.asLong());
                        }
                    }
                }
            }
        }
    }

    private static @Nullable BlockPos findRipe(ServerLevel level, Field field, PlotVillagerEntity pv) {
        return pick(level, field, Kind.RIPE, pv, null);
    }

    private static @Nullable BlockPos findTilled(ServerLevel level, Field field, PlotVillagerEntity pv) {
        return pick(level, field, Kind.TILLED, pv, null);
    }

    private static @Nullable BlockPos findUntreated(ServerLevel level, Field field, PlotVillagerEntity pv) {
        // Crops that need fertilizer first.
        BlockPos needy = pick(level, field, Kind.UNTREATED_NEEDY, pv, null);
        // Needy crops take priority. Plain untreated crops are searched only when no needy crop
        // survives validation.
        return needy != null ? needy : pick(level, field, Kind.UNTREATED, pv, null);
    }

    /** Nearest validated candidate to the station marker, with a bounded retry budget. */
    private static @Nullable BlockPos pick(ServerLevel level, Field field, Kind kind,
                                           @Nullable PlotVillagerEntity avoid, @Nullable LongPredicate extra) {
        LongArrayList[] lists = switch (kind) {
            case RIPE -> field.ripe;
            case TILLED -> field.tilled;
            case UNTREATED_NEEDY -> field.untreatedNeedy;
            case UNTREATED -> field.untreated;
        };
        // With no villager given, Long.MIN_VALUE stands for "nothing to avoid". Otherwise the one
        // key the villager reports for this game time is skipped in every attempt.
        long avoided = avoid == null ? Long.MIN_VALUE : avoid.avoidedKey(level.getGameTime());

        for (int attempt = 0; attempt < PICK_ATTEMPTS; attempt++) {
            int bestList = -1;
            int bestIndex = -1;
            long bestKey = 0L;
            double bestDist = Double.MAX_VALUE;
            for (int i = 0; i < lists.length; i++) {
                LongArrayList list = lists[i];
                for (int j = 0; j < list.size(); j++) {
                    long key = list.getLong(j);
                    if (key == avoided) continue;
                    if (extra != null && !extra.test(key)) continue;
                    double dist = distSqr(key, field.centre);
                    // Strict less-than means a tie keeps the first candidate found, which is the
                    // lower band and the earlier index. Distance is measured from the station
                    // marker, not from the villager.
                    if (dist < bestDist) { bestDist = dist; bestKey = key; bestList = i; bestIndex = j; }
                }
            }
            if (bestList < 0) return null;
            BlockPos best = BlockPos.of(bestKey);
            if (valid(level, kind, best)) return best;
            // Stale: drop it and try the next survivor.
            lists[bestList].removeLong(bestIndex);
        }
        return null;
    }

    private static double distSqr(long key, BlockPos centre) {
        double dx = BlockPos.getX(key) - centre.getX();
        double dy = BlockPos.getY(key) - centre.getY();
        double dz = BlockPos.getZ(key) - centre.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    // Both untreated kinds are checked the same way: still an unfertilized crop.
    private static boolean valid(ServerLevel level, Kind kind, BlockPos pos) {
        return switch (kind) {
            case RIPE -> isRipe(level, pos);
            case TILLED -> isTilled(level, pos);
            case UNTREATED_NEEDY, UNTREATED -> isUntreated(level, pos);
        };
    }

    private static boolean isUntreated(ServerLevel level, BlockPos pos) {
        if (!WorkSite.loaded(level, pos)) return false;
        return level.getBlockState(pos).getBlock() instanceof CropBlock
                && !FertilizedCropData.get(level).isFertilized(pos);
    }

    private static boolean isRipe(ServerLevel level, BlockPos pos) {
        if (!WorkSite.loaded(level, pos)) return false;
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state)) return true;
        return isHarvestableFruit(level, pos, state);
    }

    /**
     * A melon/pumpkin block that could actually be harvested: no age property,
     * so "ripe" means "still standing" — but only while a stem is beside it.
     */
    private static boolean isHarvestableFruit(ServerLevel level, BlockPos pos, BlockState state) {
        if (!state.is(Blocks.MELON) && !state.is(Blocks.PUMPKIN)) return false;
        BlockPos.MutableBlockPos neighbour = new BlockPos.MutableBlockPos();
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            neighbour.setWithOffset(pos, dir);
            BlockState side = level.getBlockState(neighbour);
            // An unattached stem counts whatever way it points.
            if (side.getBlock() instanceof StemBlock) return true;
            // An attached stem counts only if it faces this fruit. A stem found to the east has to
            // face west.
            if (side.getBlock() instanceof AttachedStemBlock
                    && side.getValue(BlockStateProperties.HORIZONTAL_FACING) == dir.getOpposite()) return true;
        }
        return false;
    }

    private static boolean isTilled(ServerLevel level, BlockPos pos) {
        if (!WorkSite.loaded(level, pos) || !WorkSite.loaded(level, pos.below())) return false;
        return level.getBlockState(pos).isAir()
                && level.getBlockState(pos.below()).getBlock() instanceof FarmlandBlock;
    }

    private static int firstPlantable(Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (plantable(container.getItem(i))) return i;
        }
        return -1;
    }

    /**
     * Only items that place a CropBlock count. Items that place stem blocks do not.
     */
    private static boolean plantable(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof BlockItem item && item.getBlock() instanceof CropBlock;
    }

    /** The equipment slot the farmer's tool is held in. */
    static EquipmentSlot jobSlot() {
        return PlotJobs.SLOT;
    }
}
