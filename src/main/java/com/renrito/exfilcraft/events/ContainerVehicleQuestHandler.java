package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.quest.QuestManager;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.vehicle.ContainerEntity;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Credits loot-container VEHICLES (chest boats, chest minecarts) to container
 * quests on right-click. A block container is credited by
 * {@link ChestOpenFactionHandler#onRightClickBlock}; this is its twin for
 * vehicles.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ContainerVehicleQuestHandler {

    private ContainerVehicleQuestHandler() {}

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Any container entity counts in any dimension; there is no raid check here.
        if (!(event.getTarget() instanceof ContainerEntity vehicle)) return;
        // A plain click boards a chest boat with a free seat rather than opening it; sneaking, or a
        // boat already taken, opens the chest.
        if (!(event.getTarget() instanceof AbstractMinecart) && !player.isSecondaryUseActive()
                && event.getTarget().getPassengers().isEmpty()) return;
        credit(player, vehicle);
    }

    /** Credits the vehicle's loot table if it is still unopened and a quest wants it. */
    public static void credit(ServerPlayer player, ContainerEntity vehicle) {
        // Null once the vehicle's loot has been generated, so opening it again gives no further
        // credit.
        ResourceKey<LootTable> lt = vehicle.getContainerLootTable();
        if (lt == null) return;
        if (!QuestManager.wantsContainerLoot(player, lt)) return;
        QuestManager.openContainer(player, lt);
    }
}
