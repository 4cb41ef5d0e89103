/*
 * Registers one item decoration for each of the eight dagger items, so their icons show the
 * DaggerItem.bladesLeft count in small white shadowed text near the top right. Registration runs
 * once, when the client fires RegisterItemDecorationsEvent. After that, render is called for
 * stacks of those items as they are drawn.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.item.DaggerItem;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Renders the "blades remaining" number over every dagger tier's
 * item icon, read from {@link DaggerItem#bladesLeft}.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class DaggerCountDecorator {


    /**
     * Text is drawn at 60% size, so every position has to be divided by this factor before
     * drawing.
     */
    private static final float SCALE = 0.6F;


    private static final int RIGHT_EDGE = 17;    // text draws leftwards from here


    private static final int TOP = 1;

    private static final int WHITE = -1;

    private DaggerCountDecorator() {}

    @SubscribeEvent
    public static void onRegisterDecorations(RegisterItemDecorationsEvent event) {
        for (DeferredItem<DaggerItem> dagger : List.of(
                ModItems.WOODEN_DAGGER, ModItems.STONE_DAGGER, ModItems.COPPER_DAGGER,
                ModItems.GOLDEN_DAGGER, ModItems.IRON_DAGGER, ModItems.DIAMOND_DAGGER,
                ModItems.NETHERITE_DAGGER, ModItems.ECHO_DAGGER)) {
            event.register((ItemLike) dagger.get(), DaggerCountDecorator::render);
        }
    }

    private static boolean render(GuiGraphicsExtractor g, Font font, ItemStack stack, int xo, int yo) {
        // A stack whose item isn't a DaggerItem gets no number.
        if (!(stack.getItem() instanceof DaggerItem)) {
            return false;
        }
        String count = String.valueOf(DaggerItem.bladesLeft(stack));
        // Left edge in unscaled GUI pixels. A count 12px wide at full size takes 7.2px once
        // scaled, so at xo = 0 the text starts at 17 - 7.2 = 9.8.
        float x = xo + RIGHT_EDGE - font.width(count) * SCALE;
        g.pose().pushMatrix();
        g.pose().scale(SCALE, SCALE);
        // Counter-scale the position so the text lands on the right
        // pixel, and scale the matrix for size only.
        g.text(font, count, Math.round(x / SCALE), Math.round((yo + TOP) / SCALE), WHITE, true);
        // Restores the matrix, so the scale doesn't carry over into later drawing.
        g.pose().popMatrix();
        return true;
    }
}
