/*
 * In raid levels this modifier rewrites loot from any source, then may append more to container
 * loot. Enchanted books are swapped for tier-rolled books, and TierMaterials.strip runs on rolls
 * without a block state. Rolls that carry an origin but neither an entity nor a block state can
 * also draw from a global chest or barrel table and get gear extras. Books are handled first and
 * the config gate comes later, so books convert even when global loot is off. A thread-local flag
 * keeps the nested table roll from running this logic again.
 */
package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.block.AirDropCrateBlock;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.raid.PhoenixRules;
import com.renrito.exfilcraft.raid.StructureGeometry;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public class RaidGlobalLootModifier extends LootModifier {

    /**
     * Decodes only the base conditions and priority; the modifier has no fields of its own.
     */
    public static final MapCodec<RaidGlobalLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            LootModifier.codecStart(inst).apply(inst, RaidGlobalLootModifier::new));

    /**
     * Per-thread flag, true only while the nested global table is rolled. If that roll runs this
     * modifier again, the inner call returns its loot untouched instead of rolling once more.
     */
    private static final ThreadLocal<Boolean> REENTRANT = ThreadLocal.withInitial(() -> false);
    /**
     * Extra-table ids. A missing table resolves to LootTable.EMPTY, and the check further down
     * then returns with nothing added.
     */
    private static final Identifier CHEST_TABLE = Identifier.fromNamespaceAndPath("exfilcraft", "chests/global");
    private static final Identifier BARREL_TABLE = Identifier.fromNamespaceAndPath("exfilcraft", "barrels/global");

    public RaidGlobalLootModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        if (Boolean.TRUE.equals(REENTRANT.get())) return loot;

        ServerLevel level = context.getLevel();
        // Outside raid levels every stack passes through unchanged, books included.
        if (level == null || !ModDimensions.isRaidLevel(level.dimension())) return loot;

        // Enchanted books from any loot source in a raid level become tiered books
        GearTier tier = null;
        // The tier is worked out lazily on the first book and reused for every later book in this
        // roll. Each book still rolls its own book tier from the shared random, and its count is
        // kept but never below 1.
        for (int i = 0; i < loot.size(); i++) {
            if (loot.get(i).is(Items.ENCHANTED_BOOK)) {
                if (tier == null) tier = sourceTier(level, context);
                ItemStack old = loot.get(i);
                loot.set(i, new ItemStack(
                        GearRoll.bookOfTier(tier.rollBookTier(context.getRandom())),
                        Math.max(1, old.getCount())));
            }
        }
        // Block-break rolls carry BLOCK_STATE and skip this step; container and entity rolls do
        // not.
        if (!context.hasParameter(LootContextParams.BLOCK_STATE)) {
            TierMaterials.strip(level, loot);
        }

        // Only a roll with an origin, no THIS_ENTITY and no BLOCK_STATE goes on to the extra-table
        // path; every other roll ends here.
        if (!context.hasParameter(LootContextParams.ORIGIN)) return loot;
        if (context.hasParameter(LootContextParams.THIS_ENTITY)) return loot;
        if (context.hasParameter(LootContextParams.BLOCK_STATE)) return loot;
        if (!ExfilCraftConfig.GLOBAL_LOOT_ENABLED.get()) return loot;

        Vec3 origin = context.getParameter(LootContextParams.ORIGIN);
        // Floors each coordinate, so an origin of (10.5, 64.5, -3.5) reads the block at (10, 64,
        // -4).
        BlockPos pos = BlockPos.containing(origin);
        BlockState state = level.getBlockState(pos);

        Identifier tableId;
        // Barrels are tested first. Other blocks accepted by StructureGeometry and air-drop crates
        // share the chest table, and any other block at the origin gets no extras.
        if (state.is(Blocks.BARREL)) {
            tableId = BARREL_TABLE;
        } else if (StructureGeometry.isLootChest(state) || state.getBlock() instanceof AirDropCrateBlock) {
            tableId = CHEST_TABLE;
        } else {
            return loot;
        }

        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, tableId);
        LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
        if (table == LootTable.EMPTY) return loot;

        // The nested roll carries only the origin, with no entity.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, origin)
                .create(LootContextParamSets.CHEST);

        // The flag is reset in finally because if a throwing roll left it true, every later roll
        // on this thread would be skipped.
        REENTRANT.set(true);
        try {
            // The seed comes from the outer random, and the items are appended after the existing
            // entries.
            table.getRandomItems(params, context.getRandom().nextLong(), loot::add);
        } finally {
            REENTRANT.set(false);
        }

        // Reached only when the global table existed. A multiplier of zero or less gives no rolls,
        // and every roll uses the same gear tier.
        if (ExfilCraftConfig.GEAR_LOOT_ENABLED.get()) {
            GearTier gearTier = GearTier.forContainer(
                    level, context.getRandom(), pos, context.getQueriedLootTableId());
            int rolls = PhoenixRules.multiplier(level);
            for (int i = 0; i < rolls; i++) {
                GearRoll.rollContainerExtras(level, context.getRandom(), gearTier, loot::add);
            }
        }

        return loot;
    }

    /**
     * Takes the position from ORIGIN, else from the THIS_ENTITY position; with neither it falls
     * back to RANK1.
     */
    private static GearTier sourceTier(ServerLevel level, LootContext context) {
        Vec3 at = context.hasParameter(LootContextParams.ORIGIN)
                ? context.getParameter(LootContextParams.ORIGIN)
                : context.hasParameter(LootContextParams.THIS_ENTITY)
                ? context.getParameter(LootContextParams.THIS_ENTITY).position()
                : null;
        if (at == null) return GearTier.RANK1;
        return GearTier.forContainer(
                level, context.getRandom(), BlockPos.containing(at),
                context.getQueriedLootTableId());
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
