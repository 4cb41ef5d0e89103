// Stand-in for Minecraft's class MerchantScreen: the vanilla screen for the MerchantMenu, its offers listed as buttons.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSelectTradePacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    private int shown = -1;

    public MerchantScreen(MerchantMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 276, 166);
    }

    // One button an offer, reading "<cost> [+ <cost>] -> <result>"; a sold-out offer's is off.
    @Override
    protected void init() {
        super.init();
        shown = menu.getOffers().size();
        for (int i = 0; i < shown; i++) {
            MerchantOffer offer = menu.getOffers().get(i);
            String cost = count(offer.getCostA()) + (offer.getCostB().isEmpty() ? "" : " + " + count(offer.getCostB()));
            int index = i;
            Button button = addRenderableWidget(Button.builder(Component.literal(cost + " -> " + count(offer.getResult())),
                    b -> select(index)).bounds(leftPos + 5, topPos + 18 + i * 20, 88, 20).build());
            button.active = !offer.isOutOfStock();
        }
    }

    private static String count(ItemStack stack) {
        return stack.getCount() + " " + stack.getHoverName().getString();
    }

    // The offers come after the screen opens: the rows follow them.
    @Override
    protected void containerTick() {
        if (menu.getOffers().size() != shown) rebuildWidgets();
    }

    // As the game's screen does: the payment moves on this side, and the select-trade packet tells the server.
    private void select(int index) {
        menu.setSelectionHint(index);
        menu.tryMoveItems(index);
        if (minecraft.getConnection() != null) minecraft.getConnection().send(new ServerboundSelectTradePacket(index));
    }
}
