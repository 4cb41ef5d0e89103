package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.ButcherKnifeItem;
import com.renrito.exfilcraft.pet.Companions;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Pet safety and the butcher-knife cull trigger.
 *
 * <p><b>Friendly fire:</b> damage from a companion's owner to that companion
 * is cancelled.
 *
 * <p><b>Cull-on-interact:</b> right-clicking an owned animal with the
 * {@link ButcherKnifeItem} culls it. Any other item falls through to normal
 * interaction.
 *
 * <p><b>Cull bypass:</b> while {@link ButcherKnifeItem#isCulling()} is true the
 * friendly-fire check lets damage through.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PetFriendlyFireHandler {

    private PetFriendlyFireHandler() {}

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        // The knife's own damage to a pet must get through, so this exit comes before the owner
        // test below could cancel it.
        if (ButcherKnifeItem.isCulling()) return;        // mid butcher-knife cull — passthrough
        // getEntity is the responsible entity, so a projectile shot by the owner is cancelled too.
        Entity attacker = event.getSource().getEntity();
        // Damage from non-players and self-inflicted damage keep their normal handling.
        if (!(attacker instanceof Player player) || attacker == victim) return;
        UUID owner = Companions.ownerOf(victim);
        if (owner != null && owner.equals(player.getUUID())) {
            event.setCanceled(true);          // owners never hurt their own pets
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        if (!(stack.getItem() instanceof ButcherKnifeItem)) return;
        if (!(event.getTarget() instanceof Animal animal)) return;

        UUID owner = Companions.ownerOf(animal);
        // Another player's animal, or an unowned one, gets the ordinary knife interaction.
        if (owner == null || !owner.equals(player.getUUID())) return;   // not your pet

        // Cancelled on both sides so the animal's normal interaction does not also run; only the
        // server performs the cull.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (player.level() instanceof ServerLevel sl) {
            ButcherKnifeItem.cullWithHeld(sl, player, event.getHand(), animal);
        }
    }
}
