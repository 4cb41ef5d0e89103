package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.RaidRoundManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Routes raid deaths into the round system: a death in a raid level is captured when it
 * happens, and the round is finished when the player respawns.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidRoundHandler {

    private RaidRoundHandler() {}

    /**
     * Captures the death report at high priority: the death message, a snapshot of the
     * non-empty inventory stacks, and whether a totem of retention is held in either hand.
     * Deaths outside raid levels are ignored.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent event) {
        // Only player deaths start the round flow; mob deaths in raid levels are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ModDimensions.isRaidLevel(player.level().dimension())) return;
        // The message is built now, while the damage source and player still describe this death.
        String reason = event.getSource().getLocalizedDeathMessage(player).getString();
        List<ItemStack> kit = new ArrayList<>();
        Inventory inv = player.getInventory();
        // Every slot the inventory reports is scanned; empty slots are left out of the snapshot.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            // The list holds the stacks exactly as returned by getItem; no copy is made here.
            if (!s.isEmpty()) kit.add(s);
        }
        Item totem = ModItems.TOTEM_OF_RETENTION.get();
        // Only the two hands count; a totem anywhere else in the inventory does not protect the
        // kit.
        boolean kitProtected = player.getMainHandItem().is(totem) || player.getOffhandItem().is(totem);
        RaidRoundManager.captureDeath(player, reason, kit, kitProtected);
    }

    /**
     * Finishes the round on respawn for players who died this round; other respawns are
     * ignored.
     */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Respawns after deaths outside raids, or with no death recorded this round, leave round
        // state alone.
        if (RaidRoundManager.diedThisRound(player)) {
            RaidRoundManager.finish(player, true);
        }
    }

}
