package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Bolsters loot rolled in the Deep Dark raid dimension: a Rank 6 book roll, XP bottles,
 * diamonds, a chance at one bonus item, and a small chance at the Nether or Deep Dark
 * portal key. Only fires in {@code raid/deepdark}, and only while the Deep Dark city loot
 * boost config is on.
 */
public class AncientCityLootModifier extends LootModifier {

    public static final MapCodec<AncientCityLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
            .apply(inst, AncientCityLootModifier::new));

    public AncientCityLootModifier(LootItemCondition[] conditions,
                                   int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // The config switch is read on every roll, so turning the boost off takes effect without a
        // reload and leaves the table's loot exactly as rolled.
        if (!ExfilCraftConfig.DEEP_DARK_CITY_LOOT_BOOST.get()) return loot;

        ServerLevel level = context.getLevel();
        if (level == null) return loot;

        // Only the Deep Dark raid dimension. An Ancient City anywhere else is untouched.
        if (!level.dimension().identifier().getPath().equals("raid/deepdark")) return loot;

        RandomSource rng = context.getRandom();

        // Everything below is appended after the table's own items; nothing the table rolled is
        // removed or replaced.
        GearRoll.rollBook(rng, GearTier.RANK6, loot::add);

        // XP to enchant with, and a few precious inputs.
        loot.add(new ItemStack(Items.EXPERIENCE_BOTTLE, 2 + rng.nextInt(6)));
        // nextInt(n) returns 0..n-1, so diamonds come in 1..4 and the XP bottles above in 2..7.
        loot.add(new ItemStack(Items.DIAMOND, 1 + rng.nextInt(4)));

        // The bonus bands are cumulative: echo shards 6% (1..2), enchanted golden apple 8%,
        // emeralds 16% (4..12), diamond block 15%, nothing 55%.
        double bonus = rng.nextDouble();
        if (bonus < 0.06) {
            loot.add(new ItemStack(Items.ECHO_SHARD, 1 + rng.nextInt(2)));
        } else if (bonus < 0.14) {
            loot.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
        } else if (bonus < 0.30) {
            loot.add(new ItemStack(Items.EMERALD, 4 + rng.nextInt(9)));
        } else if (bonus < 0.45) {
            loot.add(new ItemStack(Items.DIAMOND_BLOCK));
        }

        // Region portal keys share one roll: the lowest 5% gives nothing, then 6% for the
        // Nether key and 2% for the Deep Dark key.
        double keyRoll = rng.nextDouble();
        // The key roll is drawn separately from the bonus roll, so a key can come alongside any
        // bonus.
        if (!(keyRoll < 0.05)) {
            if (keyRoll < 0.11) {
                loot.add(new ItemStack(ModItems.NETHER_KEY.get()));
            } else if (keyRoll < 0.13) {
                loot.add(new ItemStack(ModItems.DEEP_DARK_KEY.get()));
            }
        }

        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
