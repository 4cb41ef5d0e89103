package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Applies the raid-specific despawn time to loot a player drops on death in a raid dimension.
 * Each drop's lifespan is shortened to the configured number of seconds and the game tick of the drop is
 * stored in its persistent data, so the expiry still holds when the item entity is loaded again.
 * A configured value of 0 or less leaves vanilla's lifespan in place.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidDeathDropHandler {

    private static final String DROP_TAG = "exfilcraft:death_loot_drop_tick";

    private RaidDeathDropHandler() {}

    /** Applies the raid death-loot lifespan to a single dropped item and records its drop tick. */
    public static void stampRaidDeathDrop(ItemEntity drop, ServerLevel level) {
        int lifespanSeconds = ExfilCraftConfig.RAID_DEATH_LOOT_DESPAWN_SECONDS.get();
        if (lifespanSeconds <= 0) return;
        // 20 ticks per second, e.g. 60 s becomes 1200 ticks.
        drop.lifespan = lifespanSeconds * 20;
        drop.getPersistentData().putLong(DROP_TAG, level.getGameTime());
    }

    /** Reduces item entity lifespan when a player dies in any raid dimension. */
    @SubscribeEvent
    public static void onPlayerRaidDrops(LivingDropsEvent event) {
        int lifespanSeconds = ExfilCraftConfig.RAID_DEATH_LOOT_DESPAWN_SECONDS.get();
        // 0 or less = vanilla lifespan; nothing to change.
        if (lifespanSeconds <= 0) return;
        if (!(event.getEntity() instanceof Player player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;

        int lifespanTicks = lifespanSeconds * 20;
        // All drops from one death share one stamp.
        long dropTick = level.getGameTime();
        for (ItemEntity drop : event.getDrops()) {
            drop.lifespan = lifespanTicks;
            drop.getPersistentData().putLong(DROP_TAG, dropTick);
        }
    }

    /** Discards stamped drops that have outlived the configured time when they are loaded again. */
    @SubscribeEvent
    public static void onDropRejoin(EntityJoinLevelEvent event) {
        // Also runs when a freshly stamped drop first spawns. Its elapsed time is then about zero,
        // so it is kept.
        if (!(event.getEntity() instanceof ItemEntity item)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!item.getPersistentData().contains(DROP_TAG)) return;

        int lifespanSeconds = ExfilCraftConfig.RAID_DEATH_LOOT_DESPAWN_SECONDS.get();
        // The config was turned off after stamping: keep the item and leave the stamp.
        if (lifespanSeconds <= 0) {
            item.setNoPickUpDelay();
            return;
        }

        long dropTick = item.getPersistentData().getLongOr(DROP_TAG, 0L);
        // Elapsed time is measured in level game ticks. E.g. with 300 s (6000 ticks), a drop
        // stamped at tick 10000 is discarded if it joins after tick 16000.
        if ((level.getGameTime() - dropTick) > (lifespanSeconds * 20L)) {
            // Cancelling keeps the entity from joining the level.
            event.setCanceled(true);
            return;
        }

        item.setNoPickUpDelay();
    }
}
