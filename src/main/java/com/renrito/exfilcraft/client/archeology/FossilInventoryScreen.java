package com.renrito.exfilcraft.client.archeology;

import com.renrito.exfilcraft.archeology.screen.FossilInventoryMenu;
import com.renrito.exfilcraft.registry.ModMenus;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * The fossil's inventory screen: one container row over the player inventory, on the generic
 * container panel. Registers itself for {@link ModMenus#FOSSIL_MENU}.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public class FossilInventoryScreen extends AbstractContainerScreen<FossilInventoryMenu> {
    private static final Identifier BACKGROUND =
            Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    /** Height of the panel's title bar and one slot row. */
    private static final int TOP = 17 + 18;

    public FossilInventoryScreen(FossilInventoryMenu menu, Inventory inventory, Component title) {
        // One row: 114 + 18 = 132 px tall.
        super(menu, inventory, title, 176, 114 + 18);
        this.inventoryLabelY = imageHeight - 94;
    }

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.FOSSIL_MENU.get(), FossilInventoryScreen::new);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        // The title bar and the first row, then the player inventory part from v 126.
        g.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0.0F, 0.0F, imageWidth, TOP, 256, 256);
        g.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos + TOP, 0.0F, 126.0F, imageWidth, 96, 256, 256);
    }
}
