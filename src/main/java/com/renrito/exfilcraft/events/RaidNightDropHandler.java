package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Loot bonus for raid-world nights. While it is night in a raid level, every mob that dies
 * there has its loot table rolled extra times, for
 * {@link ExfilCraftConfig#RAID_NIGHT_DROP_MULTIPLIER} rolls in total. Non-whole multipliers
 * add one more roll with the fractional chance.
 *
 * <p>The extra items are added to the drops collection of {@link LivingDropsEvent}.
 * A multiplier {@code <= 1} disables the bonus.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidNightDropHandler {

    private RaidNightDropHandler() {}

    /** Day is 0-12000, night 12000-24000. */
    static boolean isRaidNight(ServerLevel level) {
        // Clock time modulo one day; for example 36000 % 24000 = 12000 counts as night and 35999
        // as day, so night holds on every day, not just the first.
        return level.getDefaultClockTime() % 24_000L >= 12_000L;
    }

    @SubscribeEvent
    public static void onMobDrops(LivingDropsEvent event) {
        double mult = ExfilCraftConfig.RAID_NIGHT_DROP_MULTIPLIER.get();
        // The cheapest check runs first, so a disabled bonus skips every level and loot-table
        // lookup.
        if (mult <= 1.0) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob.level() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        if (!isRaidNight(level)) return;

        // Re-roll this mob's own loot table.
        Optional<ResourceKey<LootTable>> tableKey = mob.getType().getDefaultLootTable();
        // Entity types without a default loot table get no extra rolls.
        if (tableKey.isEmpty()) return;
        LootTable table = level.getServer().reloadableRegistries().getLootTable(tableKey.get());
        if (table == LootTable.EMPTY) return;

        LootParams.Builder builder = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, mob)
                .withParameter(LootContextParams.ORIGIN, mob.position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, event.getSource())
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, event.getSource().getEntity())
                .withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, event.getSource().getDirectEntity());
        // The ENTITY parameter set needs the mob, origin and damage source; attackers are optional
        // because deaths with no entity source have none.
        LootParams params = builder.create(LootContextParamSets.ENTITY);

        // Example: 3.0 gives two extra rolls and a fraction of 0; 2.25 gives one extra roll plus a
        // 25% chance of a second.
        int fullRolls = (int) Math.floor(mult) - 1; // 1.5 → no guaranteed extra, one more at 50%
        double frac = mult - Math.floor(mult);
        // A random value is drawn only when there is a fraction, so whole multipliers never
        // consume one.
        int rolls = fullRolls + (frac > 0 && level.getRandom().nextDouble() < frac ? 1 : 0);
        for (int r = 0; r < rolls; r++) {
            for (ItemStack stack : table.getRandomItems(params, level.getRandom())) {
                if (stack.isEmpty()) continue;
                // Extra stacks join the event's drop list, so lower-priority listeners, such as
                // the raised-dead handler that clears drops, still see and can remove them.
                event.getDrops().add(new ItemEntity(
                        level, mob.getX(), mob.getY() + 0.5, mob.getZ(), stack));
            }
        }
    }
}
