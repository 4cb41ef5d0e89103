package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Rare hostile drops in raid dimensions, rolled independently on every kill:
 * <ul>
 *   <li><b>Crate keys</b> T1 4% / T2 2% / T3 1%. Tier rolls are independent,
 *       so several can drop from one mob.</li>
 *   <li><b>Rusty Key</b> 2% / <b>Tunnel Key</b> 1%.</li>
 * </ul>
 * On a raid night the rolls repeat according to the configured drop multiplier.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class CrateKeyDropHandler {

    private CrateKeyDropHandler() {}

    /** Index 0 = T1 … 2 = T3. */
    private static final float[] TIER_CHANCE = {0.04F, 0.02F, 0.01F};

    /** Rusty key 2%, tunnel key 1%, independent of tier. */
    private static final float RUSTY_CHANCE = TIER_CHANCE[1];
    /**
     * Both are tied to the tier table, so editing TIER_CHANCE changes the rusty and tunnel key
     * odds too.
     */
    private static final float TUNNEL_CHANCE = TIER_CHANCE[2];

    @SubscribeEvent
    public static void onHostileDrops(LivingDropsEvent event) {
        LivingEntity mob = event.getEntity();
        if (!(mob instanceof Enemy)) return;
        if (!(mob.level() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;

        // On a raid night, roll the whole set once per whole multiple of the
        // configured multiplier.
        int passes = 1;
        // Outside a raid night, or when the multiplier is 1.0 or less, there is exactly one pass.
        double frac = 0;
        double mult = ExfilCraftConfig.RAID_NIGHT_DROP_MULTIPLIER.get();
        if (mult > 1.0 && RaidNightDropHandler.isRaidNight(level)) {
            // For example, a multiplier of 2.5 gives 2 full passes plus a 50% chance of a third.
            passes = (int) Math.floor(mult);
            frac = mult - passes;
        }
        RandomSource rng = mob.getRandom();
        for (int p = 0; p < passes; p++) rollKeys(event, level, mob, rng);
        // The fractional part is the chance of one extra pass.
        if (frac > 0 && rng.nextDouble() < frac) rollKeys(event, level, mob, rng);
    }

    private static void rollKeys(LivingDropsEvent event, ServerLevel level,
                                 LivingEntity mob, RandomSource rng) {
        for (int tier = 1; tier <= 3; tier++) {
            // The tier number is one-based, while the table is indexed from zero.
            if (rng.nextFloat() >= TIER_CHANCE[tier - 1]) continue;
            Item key = ModItems.crateKeyForTier(tier);
            // A tier with no key item is skipped, but its roll has already been drawn from rng.
            if (key == null) continue;
            event.getDrops().add(new ItemEntity(level, mob.getX(), mob.getY() + 0.5, mob.getZ(), new ItemStack(key)));
        }
        if (rng.nextFloat() < RUSTY_CHANCE) {
            event.getDrops().add(new ItemEntity(level, mob.getX(), mob.getY() + 0.5, mob.getZ(), new ItemStack(ModItems.RUSTY_KEY.get())));
        }
        if (rng.nextFloat() < TUNNEL_CHANCE) {
            event.getDrops().add(new ItemEntity(level, mob.getX(), mob.getY() + 0.5, mob.getZ(), new ItemStack(ModItems.TUNNEL_KEY.get())));
        }
    }
}
