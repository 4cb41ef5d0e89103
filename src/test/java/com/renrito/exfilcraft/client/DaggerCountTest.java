/*
 * Checks the item decoration registered for the iron dagger. The test takes the decorator from the
 * posted RegisterItemDecorationsEvent, renders it onto graphics that record every text call, and
 * compares the counts drawn. A fresh dagger shows DaggerItem.BLADES. After BLADES_SPENT is set to
 * 5, it shows BLADES minus 5.
 */
package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.item.DaggerItem;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The dagger slot decoration: the blades left in the bundle, drawn over the icon. */
class DaggerCountTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    @Test
    void daggerIconShowsBladesLeft() {
        join("daggerCount");
        var decorator = posted(RegisterItemDecorationsEvent.class).getDecorators()
                .get(ModItems.IRON_DAGGER.get()).get(0);
        List<String> drawn = new ArrayList<>();
        // Only text is captured, in call order, so the list lines up with the two renders below.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(854, 480) {
            @Override public void text(Font f, String t, int x, int y, int c, boolean s) { drawn.add(t); }
        };
        ItemStack dagger = new ItemStack(ModItems.IRON_DAGGER.get());
        assertTrue(decorator.render(g, Minecraft.getInstance().font, dagger, 0, 0));
        // Five blades are marked spent, so the second draw must show five fewer than the first.
        dagger.set(ModDataComponents.BLADES_SPENT.get(), 5);
        decorator.render(g, Minecraft.getInstance().font, dagger, 0, 0);
        assertEquals(List.of(String.valueOf(DaggerItem.BLADES), String.valueOf(DaggerItem.BLADES - 5)), drawn);
    }
}
