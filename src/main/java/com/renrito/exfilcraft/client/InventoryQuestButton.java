package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.RequestQuestLogPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Adds a Quest Log button to the vanilla inventory screen; pressing it asks the server for the
 * quest log and opens the quest log screen.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class InventoryQuestButton {
    private InventoryQuestButton() {}

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Only the vanilla inventory screen gets the button.
        if (!(event.getScreen() instanceof InventoryScreen inv)) return;
        int bw = 72;
        int bh = 20;
        int left = inv.getGuiLeft(), top = inv.getGuiTop();
        int iw = inv.getXSize(), ih = inv.getYSize();
        // Just above the inventory panel, right-aligned to it; below the panel when there is
        // no room above. Then clamped to the screen.
        int bx = left + iw - bw;
        // Places the button with a 2-pixel gap above the panel. If that would put it within 2
        // pixels of the screen's top, it moves below the panel instead.
        int by = top - bh - 2;
        if (by < 2) by = top + ih + 2;
        // On narrow or short screens the button is clamped to stay 2 pixels inside the screen
        // edges.
        bx = Math.max(2, Math.min(bx, inv.width - bw - 2));
        by = Math.max(2, Math.min(by, inv.height - bh - 2));
        event.addListener(
                Button
                        .builder(Component.literal("Quest Log"), b -> {
                            // The request goes out first, and the log screen opens at once without
                            // waiting for the reply.
                            ClientPacketDistributor.sendToServer(
                                    new RequestQuestLogPayload());
                            Minecraft.getInstance()
                                    .gui.setScreen(new QuestLogScreen(inv));
                        })
                        .bounds(bx, by, bw, bh)
                        .build());
    }
}
