package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.network.ServerPayloadHandlers;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestBusiness;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.raid.RaidVillagerQuests;
import com.renrito.exfilcraft.raid.RaidVillagerWander;
import com.renrito.exfilcraft.villager.ResidentRequests;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Right-click handling for <b>quest NPCs</b> (entities with a {@link QuestActors} id): the NPC faces the player and
 * stops navigating, then the player's {@link QuestBusiness} with it is handled — a turn-in, a single offer accepted,
 * or the NPC dialog. NPCs with no quest business fall through to {@link MerchantDoor}. Resident villagers are skipped.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class QuestNpcInteractHandler {

    private QuestNpcInteractHandler() {
    }

    /**
     * HIGH priority runs this before normal-priority handlers, so cancelling here can pre-empt
     * them.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Quest state lives on the server, so the client-side event is ignored.
        if (event.getLevel().isClientSide()) return;
        // Each hand fires a separate EntityInteract; only the main hand is handled.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        String id = QuestActors.idOf(event.getTarget());
        if (id == null) return;
        // Resident villagers are not handled here.
        if (ResidentRequests.isActorId(id)) return;

        // Stop the NPC and turn it toward the player for the conversation.
        facePlayer(event.getTarget(), player);
        // Only Mobs have navigation; other targets are just rotated.
        if (event.getTarget() instanceof Mob mob) mob.getNavigation().stop();
        // Mark the NPC as talking with this player.
        RaidVillagerWander.startTalking(
                event.getTarget().getUUID(), player.getUUID());
        // Hold a wandering trader with this player if nobody is trading with it.
        if (event.getTarget() instanceof WanderingTrader wt && wt.getTradingPlayer() == null)
            wt.setTradingPlayer(player);

        // Raid villager quest actors: drop the player's stale raid villager offers first.
        if (RaidVillagerQuests.isActorId(id))
            RaidVillagerQuests.purgeStale(player);
        QuestBusiness biz = QuestManager.businessAt(player, id);
        if (biz.isEmpty()) {
            // No quest business: let the merchant door take it, cancelling only if it opened.
            if (MerchantDoor.open(player, event.getTarget(), id)) event.setCanceled(true);
            return;
        }
        // Cancelling happens before the dialog check, so flagged actors also suppress the normal
        // interaction.
        event.setCanceled(true); // quest business replaces the normal interaction

        int entityId = event.getTarget().getId();
        // Actors flagged for dialog always get the NPC dialog.
        if (QuestActors.showDialogFor(id)) {
            ServerPayloadHandlers.sendNpcDialog(player, entityId, id, null);
            return;
        }
        // Act immediately on a single clear action, else open the NPC dialog to choose.
        if (!biz.turnins().isEmpty()) {
            QuestManager.turnIn(player, id, biz.turnins().get(0).questId());
            player.sendSystemMessage(Component.literal("Turned in: " + biz.turnins().get(0).label()), true);
        } else if (biz.offers().size() == 1) {
            QuestManager.accept(player, biz.offers().get(0).questId());
        } else {
            ServerPayloadHandlers.sendNpcDialog(player, entityId, id, null);
        }
    }

    /** Turn {@code npc} (and, if living, its head and body) to face {@code player}. */
    public static void facePlayer(Entity npc, ServerPlayer player) {
        double dx = player.getX() - npc.getX();
        double dz = player.getZ() - npc.getZ();
        // Minecraft yaw: 0° = +Z (south), -90° = +X (east) — so the yaw FROM npc TO player is atan2(dz, dx) - 90.
        float yaw = (float) (Mth.atan2(dz, dx) * (180F / Math.PI)) - 90F;
        npc.setYRot(yaw);
        if (npc instanceof LivingEntity le) {
            // For living entities the head and body rotations are set as well as the entity's Y
            // rotation, so all three face the player.
            le.setYHeadRot(yaw);
            le.setYBodyRot(yaw);
        }
    }
}
