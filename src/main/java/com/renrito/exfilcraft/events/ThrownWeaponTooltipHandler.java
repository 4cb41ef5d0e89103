/*
 * Appends two lines to the tooltip of a ThrownWeapon item, unless the stack is flagged
 * display-only. The first is a gold "Throwable" label. The second is a grey usage hint that line
 * picks from whether the weapon winds up and whether the viewer has a blocking item in the
 * offhand.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.DisplayOnly;
import com.renrito.exfilcraft.item.ThrownWeapon;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Adds a "Throwable" line and a usage hint to the tooltip of thrown weapons. */
@EventBusSubscriber(modid = "exfilcraft")
public final class ThrownWeaponTooltipHandler {

    private ThrownWeaponTooltipHandler() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // Display-only stacks get no throwing hint.
        if (DisplayOnly.suppressed(event.getItemStack())) return;
        ItemStack stack = event.getItemStack();
        if (!(stack.getItem() instanceof ThrownWeapon weapon)) return;

        event.getToolTip().add(Component.literal("Throwable").withStyle(ChatFormatting.GOLD));
        event.getToolTip().add(Component.literal(line(weapon, event.getEntity()))
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * An offhand blocking item prefixes the hint with crouching. windsUp chooses holding use over
     * a single use, giving four possible wordings.
     */
    private static String line(ThrownWeapon weapon, LivingEntity viewer) {
        if (hasShield(viewer)) {
            return weapon.windsUp() ? "Crouch and hold use to throw" : "Crouch and use to throw";
        }
        return weapon.windsUp() ? "Hold use to throw" : "Use to throw";
    }

    private static boolean hasShield(LivingEntity viewer) {
        // A null viewer counts as no shield. Any offhand stack carrying the BLOCKS_ATTACKS data
        // component counts as one, not only a vanilla shield.
        return viewer != null && viewer.getOffhandItem().has(DataComponents.BLOCKS_ATTACKS);
    }
}
