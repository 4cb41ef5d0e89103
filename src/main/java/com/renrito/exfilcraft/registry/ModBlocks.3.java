package com.renrito.exfilcraft.registry;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;

// Registry fields for the wood sets (signs, logs, leaves, saplings, stairs, slabs, fences, doors and more).
public final class ModBlocks {

    /**
     * The string ids are registry names and must stay unique within this register, which rejects a
     * duplicate name. Renaming one detaches the models, loot tables and recipes keyed to the old
     * name, and saves holding the old id lose the block.
     */
    public static final DeferredBlock<Block> COBALT_SIGN = endSign("cobalt_sign", "cobalt", true);

    public static final DeferredBlock<Block> COBALT_WALL_SIGN = endWallSign("cobalt_wall_sign", "cobalt", true);

    public static final DeferredBlock<Block> COBALT_HANGING_SIGN = endHangingSign("cobalt_hanging_sign", "cobalt", true);

    public static final DeferredBlock<Block> COBALT_WALL_HANGING_SIGN = endWallHangingSign("cobalt_wall_hanging_sign", "cobalt", true);

    /**
     * Logs, wood and both stripped forms all go through endLog. Nothing in these fields links a
     * log to its stripped form.
     */
    public static final DeferredBlock<Block> CYPRESS_LOG = endLog("cypress_log");

    public static final DeferredBlock<Block> CYPRESS_WOOD = endLog("cypress_wood");

    public static final DeferredBlock<Block> CYPRESS_PLANKS = endWoodCube("cypress_planks");

    public static final DeferredBlock<Block> STRIPPED_CYPRESS_LOG = endLog("stripped_cypress_log");

    public static final DeferredBlock<Block> STRIPPED_CYPRESS_WOOD = endLog("stripped_cypress_wood");

    /**
     * The particle is built inside a supplier, so ModParticles.STANDARD_LEAVES.get() runs only
     * when ruLeaves calls the supplier, not while this class initialises. A DeferredHolder that is
     * not yet bound fails on get(), so keep every particle argument below wrapped the same way.
     */
    public static final DeferredBlock<Block> CYPRESS_LEAVES = ruLeaves("cypress_leaves", false, () -> ColorParticleOption.create(ModParticles.STANDARD_LEAVES.get(), 0x4f6635), 0.025F);

    /**
     * The second argument repeats the set's name prefix, here "cypress". Every two-argument call
     * in one set passes the same string.
     */
    public static final DeferredBlock<Block> CYPRESS_SAPLING = ruSapling("cypress_sapling", "cypress");

    public static final DeferredBlock<Block> CYPRESS_STAIRS = endStairs("cypress_stairs", "cypress");

    public static final DeferredBlock<Block> CYPRESS_SLAB = endSlab("cypress_slab", "cypress");

    public static final DeferredBlock<Block> CYPRESS_FENCE = endFence("cypress_fence", "cypress");

    public static final DeferredBlock<Block> CYPRESS_FENCE_GATE = endFenceGate("cypress_fence_gate", "cypress");

    public static final DeferredBlock<Block> CYPRESS_DOOR = endDoor("cypress_door", "cypress");

    public static final DeferredBlock<Block> CYPRESS_TRAPDOOR = endTrapdoor("cypress_trapdoor", "cypress");

    public static final DeferredBlock<Block> CYPRESS_BUTTON = endButton("cypress_button", "cypress");

    public static final DeferredBlock<Block> CYPRESS_PRESSURE_PLATE = endPressurePlate("cypress_pressure_plate", "cypress");

    /**
     * Each wood set registers four sign blocks under separate ids: standing, wall, hanging and
     * wall hanging. The wall variants go through their own helpers, not the standing ones.
     */
    public static final DeferredBlock<Block> CYPRESS_SIGN = endSign("cypress_sign", "cypress");

    public static final DeferredBlock<Block> CYPRESS_WALL_SIGN = endWallSign("cypress_wall_sign", "cypress");

    public static final DeferredBlock<Block> CYPRESS_HANGING_SIGN = endHangingSign("cypress_hanging_sign", "cypress");

    public static final DeferredBlock<Block> CYPRESS_WALL_HANGING_SIGN = endWallHangingSign("cypress_wall_hanging_sign", "cypress");

    /**
     * The dead set calls the helper overloads that take a trailing true, as the cobalt signs do.
     * The cypress set and the sets after it use the shorter forms, and what the flag changes is
     * decided inside the helpers.
     */
    public static final DeferredBlock<Block> DEAD_LOG = endLog("dead_log", true);

    public static final DeferredBlock<Block> DEAD_WOOD = endLog("dead_wood", true);

    public static final DeferredBlock<Block> DEAD_PLANKS = endWoodCube("dead_planks", true);

    public static final DeferredBlock<Block> STRIPPED_DEAD_LOG = endLog("stripped_dead_log", true);

    public static final DeferredBlock<Block> STRIPPED_DEAD_WOOD = endLog("stripped_dead_wood", true);

    /**
     * Only dead_leaves passes true as the second ruLeaves argument; every other leaves entry
     * passes false.
     */
    public static final DeferredBlock<Block> DEAD_LEAVES = ruLeaves("dead_leaves", true, () -> ColorParticleOption.create(ModParticles.STANDARD_LEAVES.get(), 0x654630), 0.025F);

    public static final DeferredBlock<Block> DEAD_SAPLING = ruSapling("dead_sapling", "dead");

    public static final DeferredBlock<Block> DEAD_STAIRS = endStairs("dead_stairs", "dead", true);

    public static final DeferredBlock<Block> DEAD_SLAB = endSlab("dead_slab", "dead", true);

    public static final DeferredBlock<Block> DEAD_FENCE = endFence("dead_fence", "dead", true);

    public static final DeferredBlock<Block> DEAD_FENCE_GATE = endFenceGate("dead_fence_gate", "dead", true);

    public static final DeferredBlock<Block> DEAD_DOOR = endDoor("dead_door", "dead", true);

    public static final DeferredBlock<Block> DEAD_TRAPDOOR = endTrapdoor("dead_trapdoor", "dead", true);

    public static final DeferredBlock<Block> DEAD_BUTTON = endButton("dead_button", "dead");

    public static final DeferredBlock<Block> DEAD_PRESSURE_PLATE = endPressurePlate("dead_pressure_plate", "dead", true);

    public static final DeferredBlock<Block> DEAD_SIGN = endSign("dead_sign", "dead", true);

    public static final DeferredBlock<Block> DEAD_WALL_SIGN = endWallSign("dead_wall_sign", "dead", true);

    public static final DeferredBlock<Block> DEAD_HANGING_SIGN = endHangingSign("dead_hanging_sign", "dead", true);

    public static final DeferredBlock<Block> DEAD_WALL_HANGING_SIGN = endWallHangingSign("dead_wall_hanging_sign", "dead", true);

    public static final DeferredBlock<Block> EUCALYPTUS_LOG = endLog("eucalyptus_log");

    public static final DeferredBlock<Block> EUCALYPTUS_WOOD = endLog("eucalyptus_wood");

    public static final DeferredBlock<Block> EUCALYPTUS_PLANKS = endWoodCube("eucalyptus_planks");

    public static final DeferredBlock<Block> STRIPPED_EUCALYPTUS_LOG = endLog("stripped_eucalyptus_log");

    public static final DeferredBlock<Block> STRIPPED_EUCALYPTUS_WOOD = endLog("stripped_eucalyptus_wood");

    /**
     * The last argument goes straight to ruLeaves. Entries using LARGE_LEAVES or PINE_LEAVES pass
     * 0.01F, and those using STANDARD_LEAVES, SMALL_LEAVES or the magnolia particles pass 0.025F.
     */
    public static final DeferredBlock<Block> EUCALYPTUS_LEAVES = ruLeaves("eucalyptus_leaves", false, () -> ColorParticleOption.create(ModParticles.LARGE_LEAVES.get(), 0x6b9022), 0.01F);

    public static final DeferredBlock<Block> EUCALYPTUS_SAPLING = ruSapling("eucalyptus_sapling", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_STAIRS = endStairs("eucalyptus_stairs", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_SLAB = endSlab("eucalyptus_slab", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_FENCE = endFence("eucalyptus_fence", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_FENCE_GATE = endFenceGate("eucalyptus_fence_gate", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_DOOR = endDoor("eucalyptus_door", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_TRAPDOOR = endTrapdoor("eucalyptus_trapdoor", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_BUTTON = endButton("eucalyptus_button", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_PRESSURE_PLATE = endPressurePlate("eucalyptus_pressure_plate", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_SIGN = endSign("eucalyptus_sign", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_WALL_SIGN = endWallSign("eucalyptus_wall_sign", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_HANGING_SIGN = endHangingSign("eucalyptus_hanging_sign", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_WALL_HANGING_SIGN = endWallHangingSign("eucalyptus_wall_hanging_sign", "eucalyptus");

    public static final DeferredBlock<Block> JOSHUA_LOG = endLog("joshua_log");

    public static final DeferredBlock<Block> JOSHUA_WOOD = endLog("joshua_wood");

    public static final DeferredBlock<Block> JOSHUA_PLANKS = endWoodCube("joshua_planks");

    public static final DeferredBlock<Block> STRIPPED_JOSHUA_LOG = endLog("stripped_joshua_log");

    public static final DeferredBlock<Block> STRIPPED_JOSHUA_WOOD = endLog("stripped_joshua_wood");

    public static final DeferredBlock<Block> JOSHUA_SAPLING = ruSapling("joshua_sapling", "joshua");

    public static final DeferredBlock<Block> JOSHUA_STAIRS = endStairs("joshua_stairs", "joshua");

    public static final DeferredBlock<Block> JOSHUA_SLAB = endSlab("joshua_slab", "joshua");

    public static final DeferredBlock<Block> JOSHUA_FENCE = endFence("joshua_fence", "joshua");

    public static final DeferredBlock<Block> JOSHUA_FENCE_GATE = endFenceGate("joshua_fence_gate", "joshua");

    public static final DeferredBlock<Block> JOSHUA_DOOR = endDoor("joshua_door", "joshua");

    public static final DeferredBlock<Block> JOSHUA_TRAPDOOR = endTrapdoor("joshua_trapdoor", "joshua");

    public static final DeferredBlock<Block> JOSHUA_BUTTON = endButton("joshua_button", "joshua");

    public static final DeferredBlock<Block> JOSHUA_PRESSURE_PLATE = endPressurePlate("joshua_pressure_plate", "joshua");

    public static final DeferredBlock<Block> JOSHUA_SIGN = endSign("joshua_sign", "joshua");

    public static final DeferredBlock<Block> JOSHUA_WALL_SIGN = endWallSign("joshua_wall_sign", "joshua");

    public static final DeferredBlock<Block> JOSHUA_HANGING_SIGN = endHangingSign("joshua_hanging_sign", "joshua");

    public static final DeferredBlock<Block> JOSHUA_WALL_HANGING_SIGN = endWallHangingSign("joshua_wall_hanging_sign", "joshua");

    public static final DeferredBlock<Block> KAPOK_LOG = endLog("kapok_log");

    public static final DeferredBlock<Block> KAPOK_WOOD = endLog("kapok_wood");

    public static final DeferredBlock<Block> KAPOK_PLANKS = endWoodCube("kapok_planks");

    public static final DeferredBlock<Block> STRIPPED_KAPOK_LOG = endLog("stripped_kapok_log");

    public static final DeferredBlock<Block> STRIPPED_KAPOK_WOOD = endLog("stripped_kapok_wood");

    public static final DeferredBlock<Block> KAPOK_LEAVES = ruLeaves("kapok_leaves", false, () -> ColorParticleOption.create(ModParticles.LARGE_LEAVES.get(), 0x458727), 0.01F);

    public static final DeferredBlock<Block> KAPOK_SAPLING = ruSapling("kapok_sapling", "kapok");

    public static final DeferredBlock<Block> KAPOK_STAIRS = endStairs("kapok_stairs", "kapok");

    public static final DeferredBlock<Block> KAPOK_SLAB = endSlab("kapok_slab", "kapok");

    public static final DeferredBlock<Block> KAPOK_FENCE = endFence("kapok_fence", "kapok");

    public static final DeferredBlock<Block> KAPOK_FENCE_GATE = endFenceGate("kapok_fence_gate", "kapok");

    public static final DeferredBlock<Block> KAPOK_DOOR = endDoor("kapok_door", "kapok");

    public static final DeferredBlock<Block> KAPOK_TRAPDOOR = endTrapdoor("kapok_trapdoor", "kapok");

    public static final DeferredBlock<Block> KAPOK_BUTTON = endButton("kapok_button", "kapok");

    public static final DeferredBlock<Block> KAPOK_PRESSURE_PLATE = endPressurePlate("kapok_pressure_plate", "kapok");

    public static final DeferredBlock<Block> KAPOK_SIGN = endSign("kapok_sign", "kapok");

    public static final DeferredBlock<Block> KAPOK_WALL_SIGN = endWallSign("kapok_wall_sign", "kapok");

    public static final DeferredBlock<Block> KAPOK_HANGING_SIGN = endHangingSign("kapok_hanging_sign", "kapok");

    public static final DeferredBlock<Block> KAPOK_WALL_HANGING_SIGN = endWallHangingSign("kapok_wall_hanging_sign", "kapok");

    public static final DeferredBlock<Block> LARCH_LOG = endLog("larch_log");

    public static final DeferredBlock<Block> LARCH_WOOD = endLog("larch_wood");

    public static final DeferredBlock<Block> LARCH_PLANKS = endWoodCube("larch_planks");

    public static final DeferredBlock<Block> STRIPPED_LARCH_LOG = endLog("stripped_larch_log");

    public static final DeferredBlock<Block> STRIPPED_LARCH_WOOD = endLog("stripped_larch_wood");

    public static final DeferredBlock<Block> LARCH_LEAVES = ruLeaves("larch_leaves", false, () -> ColorParticleOption.create(ModParticles.PINE_LEAVES.get(), 0x424c2e), 0.01F);

    public static final DeferredBlock<Block> LARCH_SAPLING = ruSapling("larch_sapling", "larch");

    /**
     * Golden larch leaves reuse the PINE_LEAVES particle of LARCH_LEAVES and differ only in the
     * colour int. Red and orange maple leaves do the same with SMALL_LEAVES.
     */
    public static final DeferredBlock<Block> GOLDEN_LARCH_LEAVES = ruLeaves("golden_larch_leaves", false, () -> ColorParticleOption.create(ModParticles.PINE_LEAVES.get(), 0x897237), 0.01F);

    public static final DeferredBlock<Block> LARCH_STAIRS = endStairs("larch_stairs", "larch");

    public static final DeferredBlock<Block> LARCH_SLAB = endSlab("larch_slab", "larch");

    public static final DeferredBlock<Block> LARCH_FENCE = endFence("larch_fence", "larch");

    public static final DeferredBlock<Block> LARCH_FENCE_GATE = endFenceGate("larch_fence_gate", "larch");

    public static final DeferredBlock<Block> LARCH_DOOR = endDoor("larch_door", "larch");

    public static final DeferredBlock<Block> LARCH_TRAPDOOR = endTrapdoor("larch_trapdoor", "larch");

    public static final DeferredBlock<Block> LARCH_BUTTON = endButton("larch_button", "larch");

    public static final DeferredBlock<Block> LARCH_PRESSURE_PLATE = endPressurePlate("larch_pressure_plate", "larch");

    public static final DeferredBlock<Block> LARCH_SIGN = endSign("larch_sign", "larch");

    public static final DeferredBlock<Block> LARCH_WALL_SIGN = endWallSign("larch_wall_sign", "larch");

    public static final DeferredBlock<Block> LARCH_HANGING_SIGN = endHangingSign("larch_hanging_sign", "larch");

    public static final DeferredBlock<Block> LARCH_WALL_HANGING_SIGN = endWallHangingSign("larch_wall_hanging_sign", "larch");

    public static final DeferredBlock<Block> MAGNOLIA_LOG = endLog("magnolia_log");

    public static final DeferredBlock<Block> MAGNOLIA_WOOD = endLog("magnolia_wood");

    public static final DeferredBlock<Block> MAGNOLIA_PLANKS = endWoodCube("magnolia_planks");

    public static final DeferredBlock<Block> STRIPPED_MAGNOLIA_LOG = endLog("stripped_magnolia_log");

    public static final DeferredBlock<Block> STRIPPED_MAGNOLIA_WOOD = endLog("stripped_magnolia_wood");

    public static final DeferredBlock<Block> MAGNOLIA_LEAVES = ruLeaves("magnolia_leaves", false, () -> ColorParticleOption.create(ModParticles.MAGNOLIA_LEAVES.get(), 0x80bd29), 0.025F);

    public static final DeferredBlock<Block> MAGNOLIA_SAPLING = ruSapling("magnolia_sapling", "magnolia");

    /**
     * The blossom leaves supply the registered particle object itself, with no ColorParticleOption
     * around it, so no colour is passed for them. The other leaves pass a packed int colour to
     * ColorParticleOption.create instead.
     */
    public static final DeferredBlock<Block> BLUE_MAGNOLIA_LEAVES = ruLeaves("blue_magnolia_leaves", false, () -> ModParticles.BLUE_MAGNOLIA_LEAVES.get(), 0.025F);

    public static final DeferredBlock<Block> PINK_MAGNOLIA_LEAVES = ruLeaves("pink_magnolia_leaves", false, () -> ModParticles.PINK_MAGNOLIA_LEAVES.get(), 0.025F);

    public static final DeferredBlock<Block> WHITE_MAGNOLIA_LEAVES = ruLeaves("white_magnolia_leaves", false, () -> ModParticles.WHITE_MAGNOLIA_LEAVES.get(), 0.025F);

    public static final DeferredBlock<Block> MAGNOLIA_STAIRS = endStairs("magnolia_stairs", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_SLAB = endSlab("magnolia_slab", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_FENCE = endFence("magnolia_fence", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_FENCE_GATE = endFenceGate("magnolia_fence_gate", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_DOOR = endDoor("magnolia_door", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_TRAPDOOR = endTrapdoor("magnolia_trapdoor", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_BUTTON = endButton("magnolia_button", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_PRESSURE_PLATE = endPressurePlate("magnolia_pressure_plate", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_SIGN = endSign("magnolia_sign", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_WALL_SIGN = endWallSign("magnolia_wall_sign", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_HANGING_SIGN = endHangingSign("magnolia_hanging_sign", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_WALL_HANGING_SIGN = endWallHangingSign("magnolia_wall_hanging_sign", "magnolia");

    public static final DeferredBlock<Block> MAPLE_LOG = endLog("maple_log");

    public static final DeferredBlock<Block> MAPLE_WOOD = endLog("maple_wood");

    public static final DeferredBlock<Block> MAPLE_PLANKS = endWoodCube("maple_planks");

    public static final DeferredBlock<Block> STRIPPED_MAPLE_LOG = endLog("stripped_maple_log");

    public static final DeferredBlock<Block> STRIPPED_MAPLE_WOOD = endLog("stripped_maple_wood");

    public static final DeferredBlock<Block> MAPLE_LEAVES = ruLeaves("maple_leaves", false, () -> ColorParticleOption.create(ModParticles.SMALL_LEAVES.get(), 0x3a5d18), 0.025F);

    public static final DeferredBlock<Block> MAPLE_SAPLING = ruSapling("maple_sapling", "maple");

    public static final DeferredBlock<Block> RED_MAPLE_LEAVES = ruLeaves("red_maple_leaves", false, () -> ColorParticleOption.create(ModParticles.SMALL_LEAVES.get(), 0x8f2320), 0.025F);

    public static final DeferredBlock<Block> ORANGE_MAPLE_LEAVES = ruLeaves("orange_maple_leaves", false, () -> ColorParticleOption.create(ModParticles.SMALL_LEAVES.get(), 0x98541f), 0.025F);

    public static final DeferredBlock<Block> MAPLE_STAIRS = endStairs("maple_stairs", "maple");

    public static final DeferredBlock<Block> MAPLE_SLAB = endSlab("maple_slab", "maple");

    public static final DeferredBlock<Block> MAPLE_FENCE = endFence("maple_fence", "maple");

    public static final DeferredBlock<Block> MAPLE_FENCE_GATE = endFenceGate("maple_fence_gate", "maple");

    public static final DeferredBlock<Block> MAPLE_DOOR = endDoor("maple_door", "maple");

    public static final DeferredBlock<Block> MAPLE_TRAPDOOR = endTrapdoor("maple_trapdoor", "maple");

    public static final DeferredBlock<Block> MAPLE_BUTTON = endButton("maple_button", "maple");

    public static final DeferredBlock<Block> MAPLE_PRESSURE_PLATE = endPressurePlate("maple_pressure_plate", "maple");

    public static final DeferredBlock<Block> MAPLE_SIGN = endSign("maple_sign", "maple");

    public static final DeferredBlock<Block> MAPLE_WALL_SIGN = endWallSign("maple_wall_sign", "maple");

    public static final DeferredBlock<Block> MAPLE_HANGING_SIGN = endHangingSign("maple_hanging_sign", "maple");

    public static final DeferredBlock<Block> MAPLE_WALL_HANGING_SIGN = endWallHangingSign("maple_wall_hanging_sign", "maple");

    public static final DeferredBlock<Block> PALM_LOG = endLog("palm_log");

    public static final DeferredBlock<Block> PALM_WOOD = endLog("palm_wood");

    public static final DeferredBlock<Block> PALM_PLANKS = endWoodCube("palm_planks");

    public static final DeferredBlock<Block> STRIPPED_PALM_LOG = endLog("stripped_palm_log");

    public static final DeferredBlock<Block> STRIPPED_PALM_WOOD = endLog("stripped_palm_wood");

    public static final DeferredBlock<Block> PALM_LEAVES = ruLeaves("palm_leaves", false, () -> ColorParticleOption.create(ModParticles.LARGE_LEAVES.get(), 0x3e9429), 0.01F);

    public static final DeferredBlock<Block> PALM_SAPLING = ruSapling("palm_sapling", "palm");

    public static final DeferredBlock<Block> PALM_STAIRS = endStairs("palm_stairs", "palm");

    public static final DeferredBlock<Block> PALM_SLAB = endSlab("palm_slab", "palm");

}
