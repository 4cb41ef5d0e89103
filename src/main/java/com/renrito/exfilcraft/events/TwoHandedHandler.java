package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.TwoHandedWeapon;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Enforces two-handed weapons at the moment the off hand is used: while a
 * {@link TwoHandedWeapon} sits in the main hand, off-hand item use,
 * right-clicks and shield blocking are cancelled.
 *
 * <p>No state lives on the entity; each event re-reads the main hand, so
 * swapping away from the two-handed weapon frees the off hand at once.
 *
 * <p>{@code Totem of Undying} and {@code Totem of Retention} always pass
 * through.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class TwoHandedHandler {

    private TwoHandedHandler() {}

    /** True while {@code entity}'s main hand holds a {@link TwoHandedWeapon},
     *  which removes the off hand from play. */
    public static boolean offhandDisabled(LivingEntity entity) {
        // A null entity counts as having a free off hand. Only the main hand is read, so a
        // two-handed weapon held in the off hand disables nothing.
        return entity != null && entity.getMainHandItem().getItem() instanceof TwoHandedWeapon;
    }

    /** Any off-hand item use: drinking, eating, bow draw, blocking, etc. */
    @SubscribeEvent
    public static void onUseStart(LivingEntityUseItemEvent.Start event) {
        LivingEntity entity = event.getEntity();
        if (!offhandDisabled(entity)) return;
        // This is an identity check: the used stack must be the very stack in the off hand.
        // Main-hand use is a different instance and passes through.
        if (event.getItem() != entity.getOffhandItem()) return;
        if (isExempt(event.getItem())) return;
        event.setCanceled(true);
    }

    /** Right-clicking with an off-hand item. */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Main-hand clicks are never touched, so the two-handed weapon itself keeps working.
        if (event.getHand() != InteractionHand.OFF_HAND) return;
        if (!offhandDisabled(event.getEntity())) return;
        if (isExempt(event.getItemStack())) return;
        event.setCanceled(true);
    }

    /** Right-clicking a block while holding an off-hand item. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Main-hand block clicks pass through; only an off-hand click on a block is stopped.
        if (event.getHand() != InteractionHand.OFF_HAND) return;
        if (!offhandDisabled(event.getEntity())) return;
        if (isExempt(event.getItemStack())) return;
        event.setCanceled(true);
    }

    /** A two-handed wielder's shield never blocks. */
    @SubscribeEvent
    public static void onShieldBlock(LivingShieldBlockEvent event) {
        // Only the main hand is checked. There is no totem exemption here, so any block is refused
        // while a two-handed weapon is held.
        if (offhandDisabled(event.getEntity())) {
            event.setBlocked(false);
        }
    }

    /**
     * Exempt stacks skip the three cancelling handlers above. It is public so other code can apply
     * the same exemption.
     */
    public static boolean isExempt(ItemStack stack) {
        return stack.is(Items.TOTEM_OF_UNDYING) || stack.is(ModItems.TOTEM_OF_RETENTION.get());
    }
}
