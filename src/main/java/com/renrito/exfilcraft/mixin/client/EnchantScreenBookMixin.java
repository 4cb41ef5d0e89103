/*
 * After the enchanting screen extracts its render state, this mixin checks whether the first menu
 * slot holds a plain book. If it does, the hovered option's tooltip is replaced by one that names
 * the unidentified book that row yields, notes that its enchantments are unknown, and lists the
 * lapis and level costs. Each cost line turns red when the local player lacks that resource,
 * unless the player has infinite materials. At most one row's tooltip is set per frame.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hovering an enchanting option with a book in the slot shows the unidentified
 * book it yields and its costs.
 */
@Mixin(EnchantmentScreen.class)
public abstract class EnchantScreenBookMixin extends AbstractContainerScreen<EnchantmentMenu> {
    /**
     * The super call with nulls only lets the class compile against the extended screen's
     * constructor.
     */
    private EnchantScreenBookMixin() {
        super(null, null, null); // mixin constructor; never invoked
    }

    /**
     * Maps a row index to a book tier: row 0 gives tier 1 and row 1 gives tier 2. Every other
     * index, including 2 or a negative one, falls to tier 3.
     */
    private static Item exfilcraft$bookFor(int row) {
        return switch (row) {
            case 0 -> ModItems.UNIDENTIFIED_BOOK_1.get();
            case 1 -> ModItems.UNIDENTIFIED_BOOK_2.get();
            default -> ModItems.UNIDENTIFIED_BOOK_3.get();
        };
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void exfilcraft$bookTooltip(GuiGraphicsExtractor g, int mx, int my, float partial, CallbackInfo ci) {
        if (minecraft == null || minecraft.player == null) return;
        // Only a vanilla book in slot 0 triggers the custom tooltip; any other item leaves the
        // screen unchanged.
        if (!menu.getSlot(0).getItem().is(Items.BOOK)) return;

        for (int i = 0; i < 3; i++) {
            int cost = menu.costs[i];
            // A cost of zero or less means the row has no offer. The hover box is 108 by 17 pixels
            // at x 60, and rows are 19 pixels apart, so row 2 starts at y 52.
            if (cost <= 0 || !isHovering(60, 14 + 19 * i, 108, 17, mx, my)) continue;

            // The lapis needed is the row number plus one: row 0 needs 1 and row 2 needs 3. It is
            // compared against getGoldCount.
            int lapis = i + 1;
            boolean creative = minecraft.player.hasInfiniteMaterials();
            boolean enoughLevels = creative || minecraft.player.experienceLevel >= cost;
            boolean enoughLapis = creative || menu.getGoldCount() >= lapis;

            List<Component> lines = new ArrayList<>();
            lines.add(new ItemStack(exfilcraft$bookFor(i)).getHoverName());
            lines.add(Component.literal("Enchantments unknown until identified")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            lines.add(Component.empty());
            lines.add(Component.literal(lapis == 1 ? "1 Lapis Lazuli" : lapis + " Lapis Lazuli")
                    .withStyle(enoughLapis ? ChatFormatting.GRAY : ChatFormatting.RED));
            lines.add(Component.literal(cost + " experience levels")
                    .withStyle(enoughLevels ? ChatFormatting.GRAY : ChatFormatting.RED));

            List<FormattedCharSequence> seq = new ArrayList<>();
            for (Component line : lines) seq.add(line.getVisualOrderText());
            g.setTooltipForNextFrame(font, seq, Optional.empty(),
                    DefaultTooltipPositioner.INSTANCE, mx, my, true, null);
            // Returning after the first hovered row keeps one tooltip per frame. Rows cannot
            // overlap because each 17-pixel box sits inside its 19-pixel step.
            return;
        }
    }
}
