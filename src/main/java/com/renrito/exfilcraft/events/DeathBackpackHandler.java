package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.raid.DeathBackpack;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.wanted.WantedManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

// When a player dies in a raid, their drops go into a death backpack instead of onto the
// ground. Deaths outside a raid are left alone.
@EventBusSubscriber(modid = "exfilcraft")
public final class DeathBackpackHandler
{
    private DeathBackpackHandler() {}

    // Wanted level captured at death, read when the drops are packed.
    private static final Map<UUID, Integer> WANTED_AT_DEATH = new ConcurrentHashMap<>();

    /**
     * This runs at highest priority on the death event, which fires before the drops event that
     * reads the captured level.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void captureWantedLevel(LivingDeathEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ModDimensions.isRaidLevel(player.level().dimension())) return;
        WANTED_AT_DEATH.put(player.getUUID(), WantedManager.levelOf(player));
    }

    /**
     * This runs at lowest priority so the drops list already holds every other listener's changes
     * before it is packed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void packTheKit(LivingDropsEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The entry is removed before any early return, so it never outlives this death even when
        // no pack is made.
        Integer wanted = WANTED_AT_DEATH.remove(player.getUUID());
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension()))
        {
            ExfilCraft.LOGGER.debug("death-backpack: no pack for {} -- died in {}, not a raid",
                player.getGameProfile().name(), player.level().dimension().identifier());
            return;
        }
        if (event.getDrops().isEmpty())
        {
            ExfilCraft.LOGGER.debug("death-backpack: no pack for {} -- nothing dropped, the kit was kept",
                player.getGameProfile().name());
            return; // nothing dropped: nothing to pack
        }

        // With no captured entry, the pack is placed at wanted level 0. The drops are copied into
        // a new list first, so clearing the event's list below leaves the copy intact.
        if (!DeathBackpack.place(player, event.getDrops().stream().toList(), wanted == null ? 0 : wanted)) return; // placing failed: the drops stay as they are
        event.getDrops().clear(); // the pack holds the drops now
    }
}
