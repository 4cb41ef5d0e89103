package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.block.FishTrapBlock;
import com.renrito.exfilcraft.block.FishTrapBlockEntity;
import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.entity.CastBobberEntity;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.item.ThrowEnchants;
import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.util.NpcWater;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A fisherman working her station's fish trap. She empties and baits
 * the trap, and otherwise casts from the bank near it, waits for the
 * catch table to roll, reels in, and banks what she lands.
 */
public final class FishermanWork {
    private FishermanWork() {}

    // How long she idles before looking for work again.
    private static final int IDLE_LOOK_TICKS = 200;

    // A cast soaks anywhere from half a minute to five, and she simply
    // stands with the rod.
    private static final int CATCH_MIN_TICKS = 600;
    private static final int CATCH_MAX_TICKS = 6000;

    // Lure cuts the wait; Luck of the Sea improves the treasure odds.
    private static final int LURE_CUT_TICKS = 1200;
    private static final int TREASURE_ONE_IN = 300;

    // Standing at the trap is close enough to make the catch.
    private static final double TRAP_REACH = 3.0;
    /**
     * Vertical tolerance, in blocks, between her feet and the trap.
     */
    private static final int TRAP_REACH_Y = 3;

    // She stands within this ring of the trap to cast.
    private static final int PERCH_RADIUS = 3;

    // How many columns past the trap's surface the cast may reach.
    private static final int CAST_RANGE = 6;

    private static final int WADE_RANGE = 6;

    // Treasure table for catches that land no gear.
    private static final ResourceKey<LootTable> TREASURE_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE,
                    Identifier.fromNamespaceAndPath("exfilcraft", "gameplay/resident_fishing_treasure"));
    // Gear weights per 10,000 pulls, one per GearTier in declaration order.
    private static final int[] GEAR_PER_10K = {2000, 1000, 500, 250, 100, 50};

    /**
     * bank is where she stands, and water is the surface block the line lands on.
     */
    private record Cast(BlockPos bank, BlockPos water) {}

    public static boolean tick(ServerLevel level, PlotVillagerEntity pv) {
        // Caught in a fluid away from her fishing station: float out
        // before doing any work.
        if (NpcWater.stranded(pv)) {
            WorkSite.Station near = pv.getStation(WorkSite.Kind.FISH);
            // The squared distance is compared, so this is a 6-block radius. Near her station she
            // keeps working even while in fluid.
            boolean atWork = near != null && pv.blockPosition().distSqr(near.marker()) <= 6.0 * 6.0;
            if (!atWork) {
                pv.note("fisherman: in a fluid, floating out first");
                return false;
            }
        }
        if (!pv.getVillagerData().profession().is(VillagerProfession.FISHERMAN))
            return false;
        int[] bounds = TraderController.plotBounds(pv);
        // Without plot bounds there is nowhere to fish.
        if (bounds == null || !WorkSite.inside(bounds, pv.getBlockX(), pv.getBlockZ()))
            return false; // she only fishes on her own plot
        WorkSite.Station station = WorkSite.station(level, pv, bounds, WorkSite.Kind.FISH);
        if (station == null) return false;
        long now = level.getGameTime();
        if (!pv.workMayLook(now)) return false;

        // Swap a worn rod for a spare from the station first.
        if (WorkSite.replaceTool(level, pv, station)) {
            pv.note("fisherman: swap worn rod");
            return true;
        }
        // A spent rod with no spare: idle a while.
        if (PlotJobs.toolSpent(pv)) {
            pv.note("fisherman: rod worn out");
            pv.workIdle(now + IDLE_LOOK_TICKS);
            return false;
        }

        BlockPos trap = station.marker();
        if (!WorkSite.loaded(level, trap)) return false;
        if (!(level.getBlockEntity(trap) instanceof FishTrapBlockEntity trapEntity)) return false;

        // A trap holding a catch rather than bait gets emptied.
        if (!trapEntity.isEmpty() && !trapEntity.isBaited())
            return collect(level, pv, trapEntity, trap, bounds, now);

        // Without bait in hand she skips baiting the trap and falls through to rod fishing, which
        // fetches bait first.
        if (!trapEntity.isBaited() && carrying(pv, ModItems.FISHING_BAIT.get()) > 0)
            return bait(level, pv, trapEntity, trap, bounds, now);

        // The spot is the bank near the trap plus the surface it throws
        // to; null means no bank is in reach.
        Cast cast = fishingSpot(level, trap, bounds);

        // Line out and the soak is over: reel in.
        if (cast != null && pv.getCastReadyAt() > 0 && now >= pv.getCastReadyAt())
            return reelIn(level, pv, cast.water(), trap, bounds, now);

        // Bank any catch first; without bait she fetches some before
        // she will cast at all.
        if (catchCount(pv) > 0) {
            pv.note("fisherman: banking the catch");
            return WorkSite.deposit(level, pv, station);
        }
        if (carrying(pv, ModItems.FISHING_BAIT.get()) == 0) {
            if (stocked(level, station, ModItems.FISHING_BAIT.get()) == 0) {
                pv.note("fisherman: no bait in the store");
                // Clearing the cast time and bobber stops a stale line from reeling in once bait
                // returns.
                pv.setCastReadyAt(0);
                reelInBobber(level, pv);
                pv.workIdle(now + IDLE_LOOK_TICKS);
                return false;
            }
            pv.note("fisherman: fetching bait");
            return fetch(level, pv, station, ModItems.FISHING_BAIT.get());
        }

        if (cast == null) {
            pv.note("fisherman: no bank to cast from");
            pv.workIdle(now + IDLE_LOOK_TICKS);
            return false;
        }

        return fish(level, pv, cast, trap, bounds, now);
    }

    private static boolean fish(ServerLevel level, PlotVillagerEntity pv, Cast cast,
                                BlockPos trap, int[] bounds, long now) {
        if (!atTrap(pv, trap)) {
            pv.note("fisherman: walking to the water");
            return walkToTrap(level, pv, trap, bounds, now);
        }
        // Standing in water while the bank is dry: step onto the bank
        // before casting.
        if (!level.getFluidState(pv.blockPosition()).isEmpty()
                && level.getFluidState(cast.bank()).isEmpty()
                && WorkSite.walkTo(pv, cast.bank())) {
            pv.note("fisherman: wading out to the bank to cast");
            return true;
        }
        BlockPos water = cast.water();
        TraderController.faceToward(pv, water.getX() + 0.5, water.getZ() + 0.5);
        pv.getNavigation().stop();
        pv.showRodProp(now);

        // This is called every fishing tick, and each call extends the bobber's life by 60 ticks.
        // A bobber that despawned or died is replaced.
        refreshBobber(level, pv, water, now);

        // Throw the line; then stand and wait for a bite.
        if (pv.getCastReadyAt() <= 0) {
            pv.setCastReadyAt(now + castSoakTicks(level, pv));
            pv.swing(InteractionHand.MAIN_HAND);
            pv.note("fisherman: casting");
            level.playSound(null, pv.getX(), pv.getY(), pv.getZ(),
                    SoundEvents.FISHING_BOBBER_THROW, SoundSource.NEUTRAL, 0.6F,
                    0.9F + pv.getRandom().nextFloat() * 0.2F);
            level.sendParticles(ParticleTypes.SPLASH,
                    water.getX() + 0.5, water.getY() + 1.0, water.getZ() + 0.5,
                    10, 0.25, 0.0, 0.25, 0.05);
        } else {
            level.sendParticles(ParticleTypes.BUBBLE,
                    water.getX() + 0.5, water.getY() + 0.9, water.getZ() + 0.5,
                    3, 0.15, 0.0, 0.15, 0.0);
        }
        return true;
    }

    private static boolean reelIn(ServerLevel level, PlotVillagerEntity pv, BlockPos water,
                                  BlockPos trap, int[] bounds, long now) {
        if (!atTrap(pv, trap)) {
            pv.note("fisherman: walking back to the line");
            return walkToTrap(level, pv, trap, bounds, now);
        }
        TraderController.faceToward(pv, water.getX() + 0.5, water.getZ() + 0.5);

        // No bait left: the line comes in empty.
        if (carrying(pv, ModItems.FISHING_BAIT.get()) == 0) {
            pv.note("fisherman: out of bait, the line comes in empty");
            pv.setCastReadyAt(0);
            reelInBobber(level, pv);
            return false;
        }

        // Roll the same catch table the trap uses.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(water))
                .withParameter(LootContextParams.TOOL, pv.getItemBySlot(PlotJobs.SLOT))
                .create(LootContextParamSets.FISHING);
        LootTable table = level.getServer().reloadableRegistries().getLootTable(FishTrapBlock.CATCH_LOOT_TABLE);
        List<ItemStack> caught = table.getRandomItems(params).stream()
                .filter(s -> !s.isEmpty()).toList();

        // Reel in either way; an empty pull costs nothing.
        pv.setCastReadyAt(0);
        reelInBobber(level, pv);
        if (caught.isEmpty()) return true;

        // A real catch spends one bait and wears the rod.
        if (!spend(pv, ModItems.FISHING_BAIT.get())) {
            pv.note("fisherman: the bait went missing");
            return false;
        }
        ItemStack rod = pv.getItemBySlot(PlotJobs.SLOT);
        // Each real catch costs one durability.
        rod.hurtAndBreak(1, pv, PlotJobs.SLOT);
        for (ItemStack landed : caught)
            WorkSite.give(pv, landed);
        pv.swing(InteractionHand.MAIN_HAND);
        pv.note("fisherman: reeled one in");
        ResidentLevels.awardWork(pv, ResidentLevels.Work.FISH);
        level.playSound(null, pv.getX(), pv.getY(), pv.getZ(),
                SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.NEUTRAL, 0.6F, 1.0F);
        level.sendParticles(ParticleTypes.SPLASH,
                water.getX() + 0.5, water.getY() + 1.0, water.getZ() + 0.5,
                14, 0.3, 0.05, 0.3, 0.1);
        // Only rod catches apply Luck of the Sea. Trap collection passes false and keeps base
        // odds.
        maybeTreasure(level, pv, water, true);
        return true;
    }

    /** Spawn a bobber over the cast target if none is alive, and keep
     *  the bobber alive a few more seconds. */
    private static void refreshBobber(ServerLevel level, PlotVillagerEntity pv, BlockPos surface, long now) {
        // A missing, dead or non-bobber entity under the stored id leads to a new spawn and an
        // updated id.
        CastBobberEntity bobber = level.getEntity(pv.getCastBobberId()) instanceof CastBobberEntity b && b.isAlive() ? b : null;
        if (bobber == null) {
            bobber = new CastBobberEntity(ModEntities.CAST_BOBBER.get(), level);
            bobber.setOwnerId(pv.getId());
            // 0.85 puts the bobber just under the top of the surface block.
            bobber.setPos(surface.getX() + 0.5, surface.getY() + 0.85, surface.getZ() + 0.5);
            level.addFreshEntity(bobber);
            pv.setCastBobberId(bobber.getId());
        }
        bobber.keep(now + 60L);
    }

    private static void reelInBobber(ServerLevel level, PlotVillagerEntity pv) {
        if (level.getEntity(pv.getCastBobberId()) instanceof CastBobberEntity bobber)
            bobber.discard();
    }

    /** The topmost water block above the trap, climbing at most four
     *  blocks. */
    private static BlockPos waterSurface(ServerLevel level, BlockPos trap) {
        BlockPos pos = trap;
        // This climbs at most four blocks, and any fluid continues the climb. With no fluid above,
        // the trap position itself is returned.
        for (int i = 0; i < 4; i++) {
            BlockPos above = pos.above();
            if (!WorkSite.loaded(level, above) || level.getFluidState(above).isEmpty())
                break;
            pos = above;
        }
        return pos;
    }

    private static boolean collect(ServerLevel level, PlotVillagerEntity pv,
                                   FishTrapBlockEntity trapEntity, BlockPos trap,
                                   int[] bounds, long now) {
        if (!atTrap(pv, trap)) {
            return walkToTrap(level, pv, trap, bounds, now);
        }
        reelInBobber(level, pv); // any line still out comes in
        TraderController.faceToward(pv, trap.getX() + 0.5, trap.getZ() + 0.5);
        // Whatever the trap holds is her haul.
        ItemStack caught = trapEntity.removeItem(0, trapEntity.getItem(0).getCount());
        // An empty take returns true without wearing the rod or awarding work.
        if (caught.isEmpty()) return true;
        // Lifting the catch wears the rod a touch.
        ItemStack rod = pv.getItemBySlot(PlotJobs.SLOT);
        rod.hurtAndBreak(1, pv, PlotJobs.SLOT);
        WorkSite.give(pv, caught);
        pv.swing(InteractionHand.MAIN_HAND);
        pv.note("fisherman: emptied the trap");
        // Emptying the trap counts as fishing work.
        ResidentLevels.awardWork(pv, ResidentLevels.Work.FISH);
        level.playSound(null, trap.getX() + 0.5, trap.getY() + 0.5, trap.getZ() + 0.5,
                SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.NEUTRAL, 0.6F, 1.0F);
        level.sendParticles(ParticleTypes.SPLASH,
                trap.getX() + 0.5, trap.getY() + 1.0, trap.getZ() + 0.5,
                14, 0.3, 0.05, 0.3, 0.1);
        maybeTreasure(level, pv, trap, false);
        return true;
    }

    /**
     * A landed catch may bring up treasure: a gear roll first, and if
     * that lands nothing, a pull from the treasure loot table. She
     * keeps what comes up. On the rod, Luck of the Sea raises the
     * chance.
     */
    private static void maybeTreasure(ServerLevel level, PlotVillagerEntity pv,
                                      BlockPos trap, boolean onTheRod) {
        int luck = onTheRod ? rodEnchant(level, pv, Enchantments.LUCK_OF_THE_SEA) : 0;
        // Luck 0 gives 1 in 300, and Luck III gives 300 / 4 = 75. The floor of 1 keeps nextInt's
        // bound positive for any luck.
        int oneIn = Math.max(1, TREASURE_ONE_IN / (1 + luck));
        if (pv.getRandom().nextInt(oneIn) != 0) return;

        boolean landed = false;
        // Gear first; the treasure table only when no gear comes up.
        ItemStack gear = rollGear(level, pv);
        if (!gear.isEmpty()) {
            WorkSite.give(pv, gear);
            landed = true;
        } else {
            LootParams params = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(trap))
                    .create(LootContextParamSets.CHEST);
            LootTable table = level.getServer().reloadableRegistries().getLootTable(TREASURE_LOOT);
            // The chest context carries only an origin, with no tool or luck.
            for (ItemStack rolled : table.getRandomItems(params, level.getRandom())) {
                if (rolled.isEmpty()) continue;
                WorkSite.give(pv, rolled);
                landed = true;
            }
        }
        // No sound or particles play when both the gear roll and the table come up empty.
        if (!landed) return;

        pv.note("fisherman: TREASURE in the trap");
        level.playSound(null, trap.getX() + 0.5, trap.getY() + 0.5, trap.getZ() + 0.5,
                SoundEvents.PLAYER_LEVELUP, SoundSource.NEUTRAL, 0.4F, 1.5F);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                trap.getX() + 0.5, trap.getY() + 1.0, trap.getZ() + 0.5,
                8, 0.3, 0.3, 0.3, 0.0);
    }

    /** The gear pull: picks a tier by the GEAR_PER_10K weights, or
     *  nothing if the roll falls past them all. */
    private static ItemStack rollGear(ServerLevel level, PlotVillagerEntity pv) {
        // The weights total 3900 of 10000, so 39% of treasure pulls yield gear. The first tier
        // gets 20%, and the other 61% fall through to the treasure table.
        int r = pv.getRandom().nextInt(10000);
        GearTier[] ranks = GearTier.values();
        for (int i = 0; i < GEAR_PER_10K.length; i++) {
            r -= GEAR_PER_10K[i];
            // Tier i needs GearTier to declare at least as many values as GEAR_PER_10K has
            // entries, or this index overruns.
            if (r < 0) return GearRoll.rollGuaranteed(level, pv.getRandom(), ranks[i], GearRoll.Kind.ANY);
        }
        return ItemStack.EMPTY;
    }

    /** Ticks until a bite: a random soak, its upper end cut by Lure. */
    private static int castSoakTicks(ServerLevel level, PlotVillagerEntity pv) {
        int lure = rodEnchant(level, pv, Enchantments.LURE);
        // Example: no Lure gives 600 to 6000. Lure II gives 600 to 3600. Lure V would drop max to
        // 0, so it is floored and the soak is exactly 600.
        int max = Math.max(CATCH_MIN_TICKS, CATCH_MAX_TICKS - lure * LURE_CUT_TICKS);
        return between(pv, CATCH_MIN_TICKS, max);
    }

    // The level of one enchantment on her rod.
    private static int rodEnchant(ServerLevel level, PlotVillagerEntity pv,
                                  ResourceKey<Enchantment> key) {
        return ThrowEnchants.level(level, key, pv.getItemBySlot(PlotJobs.SLOT));
    }

    private static boolean bait(ServerLevel level, PlotVillagerEntity pv,
                               FishTrapBlockEntity trapEntity, BlockPos trap, int[] bounds, long now) {
        if (!atTrap(pv, trap)) {
            return walkToTrap(level, pv, trap, bounds, now);
        }
        if (!spend(pv, ModItems.FISHING_BAIT.get())) {
            pv.note("fisherman: the bait went missing");
            pv.workIdle(now);
            return false;
        }
        TraderController.faceToward(pv, trap.getX() + 0.5, trap.getZ() + 0.5);
        // This overwrites slot 0 with a single bait. It is reached only when the trap is unbaited
        // and, given the collect check, empty.
        trapEntity.setItem(0, new ItemStack(ModItems.FISHING_BAIT.get()));
        pv.swing(InteractionHand.MAIN_HAND);
        pv.note("fisherman: baited the trap");
        ResidentLevels.awardWork(pv, ResidentLevels.Work.TEND);
        level.playSound(null, trap.getX() + 0.5, trap.getY() + 0.5, trap.getZ() + 0.5,
                SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.NEUTRAL, 0.8F, 1.0F);
        pv.workIdle(now);
        return true;
    }

    /** Where she stands and throws - the bank near the trap plus the
     *  water surface the cast lands on, or null if no bank is in
     *  reach. */
    private static @Nullable Cast fishingSpot(
            ServerLevel level, BlockPos trap, int[] bounds) {
        BlockPos perch = perch(level, trap, bounds);
        // This is recomputed on every call, so a changed bank moves the perch and the cast target.
        return perch == null ? null : new Cast(perch, castTarget(level, perch, trap));
    }

    /**
     * Where the line lands: from the water surface above the trap, step
     * further out along the bank-to-trap line and take the farthest
     * open-water surface column. The first column that is not open
     * water ends the run.
     */
    private static BlockPos castTarget(ServerLevel level, BlockPos perch, BlockPos trap) {
        BlockPos surface = waterSurface(level, trap);
        double dx = trap.getX() - perch.getX();
        double dz = trap.getZ() - perch.getZ();
        double len = Math.sqrt(dx * dx + dz * dz);
        // When the perch shares the trap's column there is no direction, so the line lands on the
        // surface above the trap.
        if (len < 0.0001) return surface;
        BlockPos best = surface;
        for (int i = 1; i <= CAST_RANGE; i++) {
            // Unit steps are rounded per column, so diagonals can repeat a column. At 45 degrees,
            // i = 1 gives (1, 1), and i = 2 gives 1.41 rounding to 1, so (1, 1) again.
            int x = surface.getX() + (int) Math.round(dx / len * i);
            int z = surface.getZ() + (int) Math.round(dz / len * i);
            // This is anchored to the trap's surface height, so the run allows only ±1 block of
            // level change along the way.
            BlockPos out = openSurfaceAt(level, x, z, surface.getY());
            if (out == null) break;
            best = out;
        }
        return best;
    }

    /** The open-water surface block at (x, z) within a block of the
     *  given water level - water with open air above it - or null if
     *  there is none or the area is not loaded. */
    private static @Nullable BlockPos openSurfaceAt(
            ServerLevel level, int x, int z, int y) {
        // The same level is preferred, then one block up, then one down.
        for (int dy : new int[] {0, 1, -1}) {
            BlockPos pos = new BlockPos(x, y + dy, z);
            BlockPos above = pos.above();
            // An unloaded column ends the search and, through castTarget, the whole run.
            if (!WorkSite.loaded(level, pos) || !WorkSite.loaded(level, above)) return null;
            if (level.getFluidState(pos).is(Fluids.WATER)
                    && level.getFluidState(above).isEmpty() && !level.getBlockState(above).blocksMotion())
                return pos;
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Positioning: stand beside the trap, not inside it
    // ------------------------------------------------------------------

    private static boolean atTrap(PlotVillagerEntity pv, BlockPos trap) {
        if (!reachesTrap(pv.getX(), pv.getZ(), pv.getBlockY(), trap)) return false;
        // Arrival is recorded whenever the reach check passes, regardless of how she got here.
        pv.walkArrived(); // standing beside the trap counts as arriving
        return true;
    }

    /** Whether a position stands close enough to the trap to fish it. */
    private static boolean reachesTrap(double x, double z, int y, BlockPos trap) {
        if (Math.abs(y - trap.getY()) > TRAP_REACH_Y) return false;
        // Distance to the trap's one-block footprint, measured from its near edge and zero inside
        // it. Standing at trapX + 3.5 gives dx = 2.5, which is within reach.
        double dx = Math.max(0, Math.max(trap.getX() - x, x - (trap.getX() + 1)));
        double dz = Math.max(0, Math.max(trap.getZ() - z, z - (trap.getZ() + 1)));
        return dx * dx + dz * dz <= TRAP_REACH * TRAP_REACH;
    }

    private static boolean walkToTrap(ServerLevel level, PlotVillagerEntity pv,
                                      BlockPos trap, int[] bounds, long now) {
        BlockPos perch = perch(level, trap, bounds);
        if (perch == null) {
            pv.note("fisherman: no bank within reach of the trap");
            pv.workIdle(now + IDLE_LOOK_TICKS);
            return false;
        }
        pv.note("fisherman: walking to the trap");
        return WorkSite.walkTo(pv, perch);
    }

    /** The nearest standable spot in rings around the trap that is
     *  within reach of it and inside the plot. Dry land wins over
     *  water; the first wading spot found is returned only if no dry
     *  spot exists. */
    private static @Nullable BlockPos perch(ServerLevel level, BlockPos trap, int[] bounds) {
        BlockPos wading = null;
        for (int r = 1; r <= PERCH_RADIUS; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Chebyshev ring r has 8r cells, and rings are scanned nearest first.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue; // ring only
                    int x = trap.getX() + dx;
                    int z = trap.getZ() + dz;
                    if (!WorkSite.inside(bounds, x, z)) continue;
                    BlockPos spot = WorkSite.standableColumn(level, x, z, trap.getY() + 1);
                    // Ring 3 corners fall outside the reach. The cell centre at (+3.5, +3.5) is
                    // 2.5 blocks from the trap on each axis, which is about 3.54 and more than
                    // TRAP_REACH. Only edge cells of that ring can qualify.
                    if (spot == null || !reachesTrap(spot.getX() + 0.5, spot.getZ() + 0.5, spot.getY(), trap))
                        continue;
                    // Dry land returns at once, even when a wading spot was found in a nearer
                    // ring.
                    if (level.getFluidState(spot).isEmpty()) return spot;
                    if (wading == null) wading = spot;
                }
            }
        }
        return wading;
    }

    // ------------------------------------------------------------------
    // Stock and materials
    // ------------------------------------------------------------------

    private static boolean fetch(ServerLevel level, PlotVillagerEntity pv,
                                 WorkSite.Station station, Item item) {
        for (BlockPos pos : station.chests()) {
            Container chest = WorkSite.chestContainer(level, pos);
            if (chest == null) continue;
            int slot = -1;
            for (int i = 0; i < chest.getContainerSize() && slot < 0; i++)
                if (chest.getItem(i).is(item)) slot = i;
            if (slot < 0) continue;
            // She walks to the first chest that holds the item and takes from it on a later tick.
            if (!WorkSite.within(pv, pos)) return WorkSite.walkBeside(level, pv, pos);
            TraderController.faceToward(pv, pos.getX() + 0.5, pos.getZ() + 0.5);
            pv.useChest(chest, pos, level.getGameTime());
            // Only one item is taken per fetch.
            WorkSite.give(pv, chest.removeItem(slot, 1));
            return true;
        }
        return false;
    }

    /** How much of the item the station's chests hold. */
    private static int stocked(ServerLevel level, WorkSite.Station station, Item item) {
        int total = 0;
        for (BlockPos pos : station.chests()) {
            Container chest = WorkSite.chestContainer(level, pos);
            if (chest == null) continue;
            for (int i = 0; i < chest.getContainerSize(); i++)
                if (chest.getItem(i).is(item)) total += chest.getItem(i).getCount();
        }
        return total;
    }

    /** Bait in her offhand, her hand, or her pack - counts without
     *  touching anything. */
    private static int carrying(PlotVillagerEntity pv, Item item) {
        int total = 0;
        ItemStack ammo = pv.getItemBySlot(EquipmentSlot.OFFHAND);
        // Offhand bait counts here, but catchCount does not subtract it.
        if (ammo.is(item)) total += ammo.getCount();
        if (WorkSite.held(pv).is(item)) total += WorkSite.held(pv).getCount();
        Container inventory = pv.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++)
            if (inventory.getItem(i).is(item)) total += inventory.getItem(i).getCount();
        return total;
    }

    /** What she carries apart from the bait in her hand and pack. */
    private static int catchCount(PlotVillagerEntity pv) {
        int loose = WorkSite.held(pv).is(ModItems.FISHING_BAIT.get())
                ? WorkSite.held(pv).getCount() : 0;
        Container inventory = pv.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++)
            if (inventory.getItem(i).is(ModItems.FISHING_BAIT.get())) loose += inventory.getItem(i).getCount();
        return WorkSite.count(pv) - loose;
    }

    /** Consume one bait from her offhand if she carries one there,
     *  otherwise from her hand or pack.
     *  Returns {@code false} if there was none. */
    private static boolean spend(PlotVillagerEntity pv, Item item) {
        ItemStack ammo = pv.getItemBySlot(EquipmentSlot.OFFHAND);
        if (ammo.is(item)) {
            ammo.shrink(1);
            // The slot is cleared explicitly once the stack runs out.
            if (ammo.isEmpty()) pv.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            return true;
        }
        ItemStack hand = WorkSite.held(pv);
        if (hand.is(item)) {
            hand.shrink(1);
            if (hand.isEmpty()) {
                pv.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                // When the bait in her main hand runs out, her weapon goes back into that hand.
                pv.restoreWeapon();
            }
            return true;
        }
        Container inventory = pv.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.is(item)) continue;
            stack.shrink(1);
            if (stack.isEmpty()) inventory.setItem(i, ItemStack.EMPTY);
            return true;
        }
        return false;
    }

    private static int between(PlotVillagerEntity pv, int min, int max) {
        // Both ends are inclusive. It needs max >= min, which castSoakTicks ensures with Math.max.
        return min + pv.getRandom().nextInt(max - min + 1);
    }
}
